package me.myfont.fontsdk.exception;

/**
 * A failed request or download; the status is 208 (failed).
 */
public class DownloadException extends Exception {

    private final int status;

    public DownloadException(int status, String msg) {
        super(msg);
        this.status = status;
    }

    public DownloadException(int status, String msg, Throwable cause) {
        super(msg, cause);
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
