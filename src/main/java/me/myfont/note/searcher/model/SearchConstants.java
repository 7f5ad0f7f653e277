package me.myfont.note.searcher.model;

/**
 * Keys for search arguments in a Bundle and for the cached search history.
 */
public class SearchConstants {
    public static String CACHE_SEARCH_HISTORY = "cache_search_history";
    public static final String SEARCH_TAG_ID = "search_tag_id";
    public static final String SEARCH_KEY_WORD = "search_key_word";
}
