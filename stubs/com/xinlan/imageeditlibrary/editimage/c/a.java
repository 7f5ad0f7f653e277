// Stand-in for the image-edit library (not served by any registry): RatioItem (shrunk name a), a
// named crop ratio (width / height; not positive = free).
package com.xinlan.imageeditlibrary.editimage.c;

public class a {
    private final String text;
    private final Float ratio;

    public a(String text, Float ratio) {
        this.text = text;
        this.ratio = ratio;
    }

    /** getRatio() */
    public Float b() {
        return ratio;
    }
}
