package me.myfont.fontsdk.bean;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Headers, GET parameters and the JSON body of one SDK request.
 */
public class FontHttpPrams {

    private final Map<String, String> requestProperties = new LinkedHashMap<>();
    private final Map<String, String> getParams = new LinkedHashMap<>();
    private BaseModelReq requestBody;

    /** A missing value is sent as an empty header, never as a bare name. */
    public void addRequestProperty(String key, String value) {
        requestProperties.put(key, value == null ? "" : value);
    }

    public Map<String, String> getRequestProperties() {
        return requestProperties;
    }

    public void setGETParams(String key, String value) {
        getParams.put(key, value);
    }

    public Map<String, String> getGETParams() {
        return getParams;
    }

    public void setRequestBody(BaseModelReq requestBody) {
        this.requestBody = requestBody;
    }

    public BaseModelReq getRequestBody() {
        return requestBody;
    }

    @Override
    public String toString() {
        return "FontHttpPrams{headers=" + requestProperties.keySet() + ", get=" + getParams + ", body=" + requestBody + "}";
    }
}
