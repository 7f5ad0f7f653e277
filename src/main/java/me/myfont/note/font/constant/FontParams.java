/*
 * Holds the bundle keys and request-code values that the font screens write into a group detail
 * fragment's arguments.
 */
package me.myfont.note.font.constant;

public class FontParams {

    public static final String KEY_REQUEST_CODE = "request_code";
    public static final String KEY_GROUP_ID = "font_group_id";
    public static final String KEY_GROUP_NAME = "font_group_name";
    public static final String KEY_FONT_COUNT = "font_count";

    public static final int REQUEST_CODE_OTHER = 2;
    public static final int REQUEST_CODE_FONT_DETAIL = 4;
}
