// Stand-in for the GalleryFinal library (not served by any registry): holds the picker configuration.
// The app has its own picker screens, so opening the gallery only stores the config and callback.
package cn.finalteam.galleryfinal;

import java.util.List;

import cn.finalteam.galleryfinal.model.PhotoInfo;

public class GalleryFinal {
    private static CoreConfig coreConfig;
    private static FunctionConfig functionConfig;
    private static ThemeConfig themeConfig;
    private static OnHanlderResultCallback callback;
    private static int requestCode;

    protected GalleryFinal() {
    }

    public static void init(CoreConfig config) {
        coreConfig = config;
        themeConfig = config.getThemeConfig();
        functionConfig = config.getFunctionConfig();
    }

    public static CoreConfig getCoreConfig() {
        return coreConfig;
    }

    public static FunctionConfig getFunctionConfig() {
        return functionConfig;
    }

    public static ThemeConfig getGalleryTheme() {
        if (themeConfig == null) {
            themeConfig = ThemeConfig.DEFAULT;
        }
        return themeConfig;
    }

    public static void openGallerySingle(int reqCode, FunctionConfig config, OnHanlderResultCallback cb) {
        open(reqCode, config, cb, false);
    }

    public static void openGalleryMuti(int reqCode, FunctionConfig config, OnHanlderResultCallback cb) {
        open(reqCode, config, cb, true);
    }

    private static void open(int reqCode, FunctionConfig config, OnHanlderResultCallback cb, boolean muti) {
        if (coreConfig == null || coreConfig.getImageLoader() == null) {
            if (cb != null) {
                cb.onHanlderFailure(reqCode, "GalleryFinal is not initialised");
            }
            return;
        }
        if (config == null) {
            if (cb != null) {
                cb.onHanlderFailure(reqCode, "FunctionConfig is null");
            }
            return;
        }
        if (muti && config.getMaxSize() <= 0) {
            if (cb != null) {
                cb.onHanlderFailure(reqCode, "max size must be positive");
            }
            return;
        }
        // The library starts its photo-select screen at this point; this stub only records the
        // request, so onHanlderSuccess is never called from here.
        config.mutiSelect = muti;
        functionConfig = config;
        requestCode = reqCode;
        callback = cb;
    }

    public interface OnHanlderResultCallback {
        void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList);

        void onHanlderFailure(int requestCode, String errorMsg);
    }
}
