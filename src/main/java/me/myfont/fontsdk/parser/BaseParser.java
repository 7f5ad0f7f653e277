package me.myfont.fontsdk.parser;

import org.json.JSONException;

/**
 * Turns the text of an answer into its bean.
 */
public interface BaseParser<T> {

    T parse(String content) throws JSONException;
}
