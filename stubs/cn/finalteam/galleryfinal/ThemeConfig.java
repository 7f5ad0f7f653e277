// Stand-in for the GalleryFinal library (not served by any registry): picker theme; only the
// check-mark icon is read by the app.
package cn.finalteam.galleryfinal;

import java.io.Serializable;

public class ThemeConfig implements Serializable {
    /** The library's own check drawable is not part of this build; the framework check mark is used. */
    public static final ThemeConfig DEFAULT = new ThemeConfig(android.R.drawable.checkbox_on_background);

    private final int iconCheck;

    private ThemeConfig(int iconCheck) {
        this.iconCheck = iconCheck;
    }

    public int getIconCheck() {
        return iconCheck;
    }
}
