/*
 * Reads a page of fonts from an answer whose data object holds the content list.
 */
package me.myfont.fontsdk.bean.sdk.prase;

import java.io.Serializable;
import java.util.List;

import me.myfont.fontsdk.bean.BaseModelPrase;
import me.myfont.fontsdk.bean.Font;

/**
 * A page of fonts: data.content.
 */
public class FontList extends BaseModelPrase {

    /**
     * Stays null when the answer lacks it, as does data.content, so each level needs a null check.
     */
    public Data data;

    public static class Data implements Serializable {
        private static final long serialVersionUID = 1L;
        public List<Font> content;
    }
}
