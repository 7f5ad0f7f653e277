/*
 * Describes one request as mutable state that a caller fills before sending. It holds the address,
 * the method string, a parameter holder and the parser that turns the answer text into a bean. No
 * field is validated.
 */
package me.myfont.fontsdk.bean;

import me.myfont.fontsdk.parser.BaseParser;

/**
 * One SDK HTTP request: address, method, parameters and the parser of its answer.
 */
public class HttpRequest {

    private String uri;
    /**
     * Created with the request, so getParams is never null unless setParams(null) is called.
     */
    private FontHttpPrams params = new FontHttpPrams();
    private String httpMethod;
    private BaseParser<?> baseParser;

    public HttpRequest() {
    }

    public HttpRequest(String uri) {
        this.uri = uri;
    }

    /**
     * Returns this so calls can be chained, unlike the other setters, which return nothing.
     */
    public HttpRequest setUri(String uri) {
        this.uri = uri;
        return this;
    }

    public String getUri() {
        return uri;
    }

    public void setParams(FontHttpPrams params) {
        this.params = params;
    }

    public FontHttpPrams getParams() {
        return params;
    }

    public void setHttpMethod(String httpMethod) {
        this.httpMethod = httpMethod;
    }

    public String getHttpMethod() {
        return httpMethod;
    }

    public void setBaseParser(BaseParser<?> baseParser) {
        this.baseParser = baseParser;
    }

    public BaseParser<?> getBaseParser() {
        return baseParser;
    }

    @Override
    public String toString() {
        return "HttpRequest{" + httpMethod + " " + uri + ", params=" + params + "}";
    }
}
