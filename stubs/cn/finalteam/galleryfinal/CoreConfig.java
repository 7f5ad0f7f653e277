// Stand-in for the GalleryFinal library (not served by any registry): core settings (image loader,
// theme, function config, scroll pause listener, item animation).
package cn.finalteam.galleryfinal;

import android.content.Context;

/**
 * Holds picker settings built through Builder: the context, image loader and theme come from its
 * constructor, the setters add a function config and scroll listener, and build() copies them,
 * replacing a null theme with ThemeConfig.DEFAULT.
 */
public class CoreConfig {
    private final Context context;
    private final ImageLoader imageLoader;
    private final ThemeConfig themeConfig;
    private final FunctionConfig functionConfig;
    private final PauseOnScrollListener pauseOnScrollListener;
    private final int animRes;

    private CoreConfig(Builder builder) {
        this.context = builder.context;
        this.imageLoader = builder.imageLoader;
        this.themeConfig = builder.themeConfig != null ? builder.themeConfig : ThemeConfig.DEFAULT;
        this.functionConfig = builder.functionConfig;
        this.pauseOnScrollListener = builder.pauseOnScrollListener;
        this.animRes = builder.animRes;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    /** Item animation resource, 0 = none. */
    public int getAnimation() {
        return animRes;
    }

    ThemeConfig getThemeConfig() {
        return themeConfig;
    }

    FunctionConfig getFunctionConfig() {
        return functionConfig;
    }

    public static class Builder {
        private Context context;
        private ImageLoader imageLoader;
        private ThemeConfig themeConfig;
        private FunctionConfig functionConfig;
        private PauseOnScrollListener pauseOnScrollListener;
        private int animRes;

        public Builder(Context context, ImageLoader imageLoader, ThemeConfig themeConfig) {
            this.context = context;
            this.imageLoader = imageLoader;
            this.themeConfig = themeConfig;
        }

        public Builder setFunctionConfig(FunctionConfig config) {
            this.functionConfig = config;
            return this;
        }

        public Builder setPauseOnScrollListener(PauseOnScrollListener listener) {
            this.pauseOnScrollListener = listener;
            return this;
        }

        public CoreConfig build() {
            return new CoreConfig(this);
        }
    }
}
