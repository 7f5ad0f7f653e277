/*
 * Builds JSON parsers, each bound to one bean class, all sharing one Gson instance.
 */
package me.myfont.fontsdk.parser;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import org.json.JSONException;

/**
 * Makes JSON parsers for the answer beans.
 */
public class ParserFactory {

    /**
     * One static instance is enough because Gson instances are thread-safe.
     */
    private static final Gson GSON = new Gson();

    public <T> BaseParser<T> create(final Class<T> cls) {
        return new BaseParser<T>() {
            @Override
            public T parse(String content) throws JSONException {
                try {
                    // An empty or null answer yields null instead of an exception.
                    return GSON.fromJson(content, cls);
                } catch (JsonParseException e) {
                    // Callers catch only JSONException; the Gson cause is dropped and only its
                    // message is kept.
                    throw new JSONException("Cannot parse " + cls.getSimpleName() + ": " + e.getMessage());
                }
            }
        };
    }
}
