// Stand-in for the QsBase library (not served by any registry): image requests, handed on to Glide.
package com.qsmaxmin.qsbase.common.utils;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.request.RequestOptions;

public class ImageHelper {

    public Builder createRequest() {
        return new Builder();
    }

    public static class Builder {
        private Object  model;
        private boolean fitCenter;

        /**
         * With ignoreParamsKey the cache key drops the query string, so the same picture with other
         * parameters (signatures, time stamps) is loaded from the cache.
         */
        public Builder load(String url, boolean ignoreParamsKey) {
            if (ignoreParamsKey && url != null && url.startsWith("http")) {
                model = new NoParamsUrl(url);
            } else {
                model = url;
            }
            return this;
        }

        public Builder load(String url) {
            return load(url, false);
        }

        public Builder fitCenter() {
            fitCenter = true;
            return this;
        }

        public void into(ImageView imageView) {
            if (imageView == null) return;
            Context context = imageView.getContext();
            if (context instanceof Activity && ((Activity) context).isDestroyed()) return;
            RequestOptions options = new RequestOptions();
            if (fitCenter) options = options.fitCenter();
            Glide.with(context).load(model).apply(options).into(imageView);
        }
    }

    private static class NoParamsUrl extends GlideUrl {
        NoParamsUrl(String url) {
            super(url);
        }

        @Override public String getCacheKey() {
            String key = super.getCacheKey();
            int index = key.indexOf('?');
            return index < 0 ? key : key.substring(0, index);
        }
    }
}
