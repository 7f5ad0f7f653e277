// Stand-in for the Weibo SDK 4.x (not served by any registry): the text part of a Weibo share.
package com.sina.weibo.sdk.api;

public class TextObject extends BaseMediaObject {

    public String text;

    @Override
    public boolean checkArgs() {
        return text != null && text.length() > 0;
    }
}
