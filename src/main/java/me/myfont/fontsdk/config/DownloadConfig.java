package me.myfont.fontsdk.config;

/**
 * How many parts one download is split into, and the largest allowed number.
 */
public class DownloadConfig {

    private int threadNum = 3;
    private int maxThreadNum = 3;

    public int getThreadNum() {
        return threadNum;
    }

    public int getMaxThreadNum() {
        return maxThreadNum;
    }
}
