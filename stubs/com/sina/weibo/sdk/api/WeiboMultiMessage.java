// Stand-in for the Weibo SDK 4.x (not served by any registry): one Weibo share with text, picture
// and link parts.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {

    public TextObject textObject;
    public ImageObject imageObject;
    public BaseMediaObject mediaObject;

    /** A message is valid when it has at least one valid part. */
    public boolean checkArgs() {
        return (textObject != null && textObject.checkArgs())
                || (imageObject != null && imageObject.checkArgs())
                || (mediaObject != null && mediaObject.checkArgs());
    }
}
