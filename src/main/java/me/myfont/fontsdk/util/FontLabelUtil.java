/*
 * Turns a font's label list into JSON text with Gson and parses that text back into a list.
 */
package me.myfont.fontsdk.util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import me.myfont.fontsdk.bean.Font;

/**
 * Stores a font's label list in one text column (as a JSON array).
 */
public class FontLabelUtil {

    private FontLabelUtil() {
    }

    public static String labelListToString(Font font) {
        // Returns null when there is nothing to store, whether the font or its list is missing.
        if (font == null || font.getFontLabelList() == null) {
            return null;
        }
        return new Gson().toJson(font.getFontLabelList());
    }

    public static List<String> parseLabelList(String text) {
        // Empty text, unparsable text and the JSON literal null all give a new empty list, so
        // callers never receive null.
        if (text == null || text.length() == 0) {
            return new ArrayList<String>();
        }
        try {
            List<String> labels = new Gson().fromJson(text, new TypeToken<ArrayList<String>>() {
            }.getType());
            return labels != null ? labels : new ArrayList<String>();
        } catch (JsonParseException e) {
            return new ArrayList<String>();
        }
    }
}
