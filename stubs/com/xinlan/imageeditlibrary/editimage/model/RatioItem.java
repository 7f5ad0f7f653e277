// Stand-in for the image-edit library (not served by any registry): RatioItem, a
// named crop ratio (width / height; not positive = free).
package com.xinlan.imageeditlibrary.editimage.model;

public class RatioItem {
    private final String text;
    private final Float ratio;

    public RatioItem(String text, Float ratio) {
        this.text = text;
        this.ratio = ratio;
    }

    public Float getRatio() {
        return ratio;
    }
}
