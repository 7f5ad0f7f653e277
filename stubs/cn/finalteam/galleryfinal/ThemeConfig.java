// Stand-in for the GalleryFinal library (not served by any registry): picker theme; only the
// check-mark icon is read by the app.
package cn.finalteam.galleryfinal;

import java.io.Serializable;

public class ThemeConfig implements Serializable {
    /**
     * The library's own check drawable is not part of this build. The app sets it on every photo,
     * picked or not, so the framework's empty box is used: a plain mark that claims no selection.
     */
    public static final ThemeConfig DEFAULT = new ThemeConfig(android.R.drawable.checkbox_off_background);

    private final int iconCheck;

    private ThemeConfig(int iconCheck) {
        this.iconCheck = iconCheck;
    }

    public int getIconCheck() {
        return iconCheck;
    }
}
