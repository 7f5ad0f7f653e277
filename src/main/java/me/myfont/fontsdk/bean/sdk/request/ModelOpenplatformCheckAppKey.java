/*
 * Carries the app-key check with appKey and bundleId under parMap rather than searchMap.
 */
package me.myfont.fontsdk.bean.sdk.request;

import me.myfont.fontsdk.bean.BaseModelReq;

/**
 * Request body posted as JSON (app-key check).
 */
public class ModelOpenplatformCheckAppKey extends BaseModelReq {

    /**
     * Created with the request; both values start null.
     */
    public ParMap parMap = new ParMap();

    public static class ParMap implements java.io.Serializable {
        public String appKey;
        public String bundleId;
    }
}
