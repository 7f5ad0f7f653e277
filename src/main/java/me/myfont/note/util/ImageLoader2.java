/*
 * Wraps three image libraries behind static calls. Most methods build Glide RequestOptions
 * (placeholder, transformation, disk-cache mode) and load a URL, resource id or bitmap into an
 * ImageView or target with a cross-fade. loadFontName goes through a lazily built Picasso
 * instance, and loadDefault, loadUniversal, loadUniversalDelayed and preload use Universal Image
 * Loader. Several Glide methods and loadUniversalDelayed set the view tag
 * R.id.expression_pendant_ready to true once the image is ready, which other code can read. Cache
 * size and clearing combine GlideCacheManager and ImageCacheManager. The Universal Image Loader
 * singleton is configured inside loadUniversal, so the other Universal Image Loader methods rely
 * on it having been initialized first.
 */
package me.myfont.note.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.math.BigDecimal;

import me.myfont.note.NoteApplication;
import me.myfont.note.R;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;

public class ImageLoader2 {
  /**
   * Single Picasso instance, created on first use by getPicasso from the application object;
   * volatile lets the double-checked lock there publish a fully built instance to other threads.
   */
  @SuppressLint("StaticFieldLeak")
  private static volatile Picasso picasso;

  /**
   * Glide.with(context) ties the request to the lifecycle Glide derives from that context, and the
   * cross-fade animates from whatever the view showed before.
   */
  public static void loadUrl(Context context, ImageView iv, String url) {
    Glide.with(context)
      .load(url)
      .transition(new com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions().crossFade())
      .into(iv);
  }

  public static void loadResource(Context context, ImageView iv, int resId) {
    Glide.with(context)
      .load(resId)
      .transition(new com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions().crossFade())
      .into(iv);
  }

  public static void loadBitmap(Context context, ImageView iv, Bitmap bitmap) {
    Glide.with(context)
      .load(bitmap)
      .transition(new com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions().crossFade())
      .into(iv);
  }

  public static void loadWithPlaceholder(Context context, ImageView iv, String url, int placeholder) {
    RequestOptions options = new RequestOptions()
      .placeholder(placeholder);
    Glide.with(context)
      .load(url)
      .apply(options)
      .transition(new com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions().crossFade())
      .into(iv);
  }

  /**
   * dontTransform clears any default transformation before CircleTransformation is added, so the
   * circle is the only transformation applied; 2 and the colour resource are passed to it
   * unchanged.
   */
  public static void loadRounded(Context context, ImageView iv, String url, int placeholder) {
    RequestOptions options = new RequestOptions()
      .dontTransform()
      .transform(new CircleTransformation(context, 2,
        context.getResources().getColor(R.color.white_4cfafafa)))
      .placeholder(placeholder);
    Glide
      .with(context)
      .load(url)
      .apply(options)
      .transition(new com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions().crossFade())
      .into(iv);
  }

  /**
   * DATA disk caching keeps the fetched source, so ZoomTransform runs again from the cached
   * original for each requested size instead of reusing a scaled copy.
   */
  public static void loadZoomed(final Context context, final ImageView iv, final String url, Drawable defImage, final int width, final int height) {
    RequestOptions options = new RequestOptions()
      .diskCacheStrategy(DiskCacheStrategy.DATA)
      .dontTransform()
      .transform(new ZoomTransform(width, height))
      .placeholder(defImage);
    if (!url.startsWith("http")) { // 非网络图片，加签名
      // Only a source whose string does not start with "http", such as a local path, gets
      // ZoomKey(width, height) as its signature, which then becomes part of its cache keys.
      options.signature(new ZoomKey(width, height));
    }
    Glide.with(context)
      .load(url)
      .apply(options)
      .transition(new com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions().crossFade())
      .listener(new RequestListener<Drawable>() {
        @Override
        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
          // Returning false leaves failure handling to Glide, so the placeholder stays in place
          // and nothing is set on the tag.
          return false;
        }

        @Override
        public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
          // The tag marks that the drawable has arrived; returning false still lets Glide put the
          // drawable into iv.
          iv.setTag(R.id.expression_pendant_ready, true);
          return false;
        }
      })
      .into(iv);
  }

  /**
   * Unlike loadZoomed, the ZoomKey signature is added for every source, including http URLs, and
   * the scaling is done by ZoomNotePreviewTransform.
   */
  public static void loadZoomedSigned(final Context context, final ImageView iv,final String url, Drawable defImage,final int width, final int height) {
    RequestOptions options = new RequestOptions()
      .diskCacheStrategy(DiskCacheStrategy.DATA)
      .signature(new ZoomKey(width, height))
      .dontTransform()
      .transform(new ZoomNotePreviewTransform(width, height))
      .placeholder(defImage);
    Glide.with(context)
      .load(url)
      .apply(options)
      .transition(new com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions().crossFade())
      .listener(new RequestListener<Drawable>() {
        @Override
        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
          return false;
        }

        @Override
        public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
          iv.setTag(R.id.expression_pendant_ready, true);
          return false;
        }
      })
      .into(iv);
  }

  /**
   * A null or empty url returns before any request is made; Logger.error does nothing, so the
   * failure is silent.
   */
  public static void loadFontName(Context context, ImageView iv, String url) {
    if (TextUtils.isEmpty(url)) {
      Logger.error("cyl", "displayFontNameImageView imgUrl is empty .");
      return;
    }
    getPicasso().load(url)
      .transform(new FontNameTransform())
      .into(iv);
  }

  public static void loadPlaceholder(Context context, final ImageView iv, final String url, int placeholder) {
    RequestOptions options = new RequestOptions()
      .dontTransform()
      .placeholder(placeholder);
    Glide.with(context)
      .load(url)
      .apply(options)
      .transition(new com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions().crossFade())
      .listener(new RequestListener<Drawable>() {
        @Override
        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
          return false;
        }

        @Override
        public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
          iv.setTag(R.id.expression_pendant_ready, true);
          return false;
        }
      })
      .into(iv);
  }

  /**
   * RESOURCE caches the decoded result rather than the source bytes; with dontTransform and no
   * other transformation, that result is the decoded image itself.
   */
  public static void loadCached(final Context context, final ImageView iv, final String url, int placeholder) {
    RequestOptions options = new RequestOptions()
      .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
      .dontTransform()
      .placeholder(placeholder);
    Glide.with(context)
      .load(url)
      .apply(options)
      .transition(new com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions().crossFade())
      .listener(new RequestListener<Drawable>() {
        @Override
        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
          return false;
        }

        @Override
        public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
          iv.setTag(R.id.expression_pendant_ready, true);
          return false;
        }
      })
      .into(iv);
  }

  /**
   * Same options and listener as loadPlaceholder: no transformation, a placeholder, and the ready
   * tag set on success.
   */
  public static void loadPlain(final Context context, final ImageView iv, final String url, int placeholder) {
    RequestOptions options = new RequestOptions()
      .dontTransform()
      .placeholder(placeholder);
    Glide.with(context)
      .load(url)
      .apply(options)
      .transition(new com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions().crossFade())
      .listener(new RequestListener<Drawable>() {
        @Override
        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
          return false;
        }

        @Override
        public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
          iv.setTag(R.id.expression_pendant_ready, true);
          return false;
        }
      })
      .into(iv);
  }

  /**
   * override decodes at exactly width by height, whatever size the ImageView measures.
   */
  public static void loadSized(final Context context, final ImageView iv, final String url, int placeholder, int width, int height) {
    RequestOptions options = new RequestOptions()
      .override(width, height)
      .placeholder(placeholder);
    Glide.with(context)
      .load(url)
      .apply(options)
      .transition(new com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions().crossFade())
      .listener(new RequestListener<Drawable>() {
        @Override
        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
          return false;
        }

        @Override
        public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
          iv.setTag(R.id.expression_pendant_ready, true);
          return false;
        }
      })
      .into(iv);
  }

  /**
   * The caller's SimpleTarget receives the drawable and decides how to show it; no view is touched
   * here.
   */
  public static void loadTarget(Context context, String url, int placeholder, SimpleTarget pm) {
    RequestOptions options = new RequestOptions()
      .placeholder(placeholder);
    Glide.with(context)
      .load(url)
      .apply(options)
      .transition(new com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions().crossFade())
      .into(pm);
  }

  public static void loadIntoLayout(Context context, final ImageView imageView, String url, int defImage) {
    RequestOptions options = new RequestOptions()
      .placeholder(defImage);
    Glide.with(context)
      .load(url)
      .apply(options)
      .transition(new com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions().crossFade())
      .into(new SimpleTarget<Drawable>() {
        @Override
        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
          Logger.error("cyl", "resource:" + resource.getIntrinsicHeight());
          imageView.setImageDrawable(resource);
          // The cast requires the ImageView's parent to be a LinearLayout, otherwise it throws
          // ClassCastException.
          LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imageView.getLayoutParams();
          // Only the height follows the drawable's intrinsic height; the width keeps its layout
          // value.
          lp.height = resource.getIntrinsicHeight();
          imageView.setLayoutParams(lp);
        }
      });
  }

  public static void loadTransformed(Context context, ImageView iv, String url, int defImage, int radius) {
    RequestOptions options = new RequestOptions()
      .transform(new RoundedCornersTransformation(context, radius));
    // 0 is never a valid resource id, so it means "no placeholder" here; loadResourceTransformed
    // below always sets one.
    if (defImage != 0) {
      options.placeholder(defImage);
    }
    Glide.with(context)
      .load(url)
      .apply(options)
      .transition(new com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions().crossFade())
      .into(iv);
  }

  public static void loadResourceTransformed(Context context, ImageView iv, int res, int defImage, int radius) {
    RequestOptions options = new RequestOptions()
      .transform(new RoundedCornersTransformation(context, radius))
      .placeholder(defImage);
    Glide.with(context)
      .load(res)
      .apply(options)
      .transition(new com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions().crossFade())
      .into(iv);
  }

  /**
   * asBitmap comes before load so the target receives a Bitmap instead of a Drawable; there is no
   * placeholder or cross-fade.
   */
  public static void loadBitmapTarget(Context context, String url, SimpleTarget<Bitmap> pm) {
    Glide.with(context)
      .asBitmap()
      .load(url)
      .into(pm);
  }

  public static void loadWithDrawable(Context context, ImageView imageView, String url, Drawable drawable) {
    RequestOptions options = new RequestOptions()
      .placeholder(drawable);
    Glide.with(context)
      .load(url)
      .apply(options)
      .transition(new com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions().crossFade())
      .into(imageView);
  }

  /**
   * Empties the caches of both managers, so calling this at startup begins with nothing cached.
   */
  public static void init(Context context) {
    GlideCacheManager.getInstance().clearAllCache(context);
    ImageCacheManager.getInstance().clearAllCache(context);
  }

  public static String getCacheSize(Context context) {
    GlideCacheManager glideCache = GlideCacheManager.getInstance();
    ImageCacheManager imageLoaderCache = ImageCacheManager.getInstance();
    // formatSize treats the sum of the two cache sizes as a byte count.
    return formatSize(glideCache.getCacheSize(context) + imageLoaderCache.getCacheLength(context));
  }

  /**
   * Steps through units by dividing by 1024 and prints two decimals, rounding half up. Example:
   * 500 bytes gives 0.49 KB, which is under 1, so "0KB"; 1536 bytes gives 1.5 KB, so "1.50KB";
   * 5242880 bytes gives 5 MB, so "5.00MB".
   */
  private static String formatSize(double size) {
    double kb = size / 1024;
    if (kb < 1) {
      return "0KB";
    }
    double mb = kb / 1024;
    if (mb < 1) {
      BigDecimal bd = new BigDecimal(Double.toString(kb));
      return bd.setScale(2, BigDecimal.ROUND_HALF_UP)
        .toPlainString() + "KB";
    }
    double gb = mb / 1024;
    if (gb < 1) {
      BigDecimal bd = new BigDecimal(Double.toString(mb));
      return bd.setScale(2, BigDecimal.ROUND_HALF_UP)
        .toPlainString() + "MB";
    }
    double tb = gb / 1024;
    if (tb < 1) {
      BigDecimal bd = new BigDecimal(Double.toString(gb));
      return bd.setScale(2, BigDecimal.ROUND_HALF_UP)
        .toPlainString() + "GB";
    }

    // Values of 1024 GB or more are reported in TB.
    BigDecimal bd = new BigDecimal(tb);
    return bd.setScale(2, BigDecimal.ROUND_HALF_UP)
      .toPlainString() + "TB";
  }

  /**
   * 使用图片加载器加载图片
   */
  public static void loadDefault(Context context, ImageView view, String bitmapUrl, int defImage) {
    // A null listener means neither success nor failure is reported back.
    loadUniversal(context, view, bitmapUrl, defImage, null);
  }

  /**
   * Callbacks fired by loadUniversal when Universal Image Loader finishes or fails; onSuccess
   * comes from onLoadingComplete.
   */
  public interface ImageStateListener {
    void onSuccess();

    void onFailure();
  }

  /**
   * 使用图片加载器加载图片
   */
  public static void loadUniversal(Context context, ImageView view, String bitmapUrl, int defImage, ImageStateListener imageStateListener) {
    // An empty or null URL returns here, so neither listener callback fires and defImage is not
    // shown.
    if (TextUtils.isEmpty(bitmapUrl)) {
      Logger.error(ImageLoader2.class.getSimpleName(), "displayImageByImageLoader imgUrl : null");
      return;
    }
    ImageLoader imageLoader = ImageLoader.getInstance();

    DisplayImageOptions options = new DisplayImageOptions.Builder()
      .showImageOnLoading(defImage)
      .showImageForEmptyUri(defImage)
      .showImageOnFail(defImage)
      .cacheInMemory(true).cacheOnDisk(true)
      .build();
    // 本地路径转为file://地址
    if (!bitmapUrl.startsWith("http://") && !bitmapUrl.startsWith("https://")) {
      bitmapUrl = "file://" + bitmapUrl;
    }

    // Configures the singleton on every call, before displayImage, which needs a configured
    // ImageLoader; cached decoded images are capped at 480 by 800.
    imageLoader.init(new ImageLoaderConfiguration.Builder(context).memoryCacheExtraOptions(480, 800).diskCacheExtraOptions(480, 800, null).build());

    // 显示图片
    imageLoader.displayImage(bitmapUrl, view, options, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {

      @Override
      public void onLoadingFailed(String s, View view, FailReason failReason) {
        // The listener may be null, as loadDefault passes, so each callback checks first.
        if (imageStateListener!=null) {
          imageStateListener.onFailure();
        }
      }

      @Override
      public void onLoadingComplete(String paramString, View paramView, Bitmap paramBitmap) {
        if (imageStateListener!=null){
          imageStateListener.onSuccess();
        }
      }

      @Override
      public void onLoadingStarted(String paramString, View paramView) {

      }

      @Override
      public void onLoadingCancelled(String paramString, View paramView) {

      }
    });
  }

  /**
   * 使用图片加载器加载图片， 进行延时
   */
  public static void loadUniversalDelayed(final Context context, ImageView view, String bitmapUrl, int defImage) {
    // No empty-URL check and no init here; an empty URI shows defImage through
    // showImageForEmptyUri, and ImageLoader must already be initialized, for example by an earlier
    // loadUniversal call.
    ImageLoader.getInstance().displayImage(bitmapUrl, view, new DisplayImageOptions.Builder()
      .showImageOnLoading(defImage)
      .showImageForEmptyUri(defImage)
      .showImageOnFail(defImage)
      .cacheInMemory(true).cacheOnDisk(true)
      .build(), new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {

      @Override
      public void onLoadingComplete(String loadedUri, final View loadedView, Bitmap loadedImage) {
          // The ready tag is set 100 ms after the bitmap is displayed rather than at once;
          // failures and cancellations never set it.
          loadedView.postDelayed(new Runnable() {
            @Override
            public void run() {
              loadedView.setTag(R.id.expression_pendant_ready, true);
            }
          }, 100);
      }

      @Override
      public void onLoadingStarted(String imageUri, View loadingView) {
      }

      @Override
      public void onLoadingFailed(String imageUri, View loadingView, FailReason failReason) {
      }

      @Override
      public void onLoadingCancelled(String imageUri, View loadingView) {
      }
    });
  }

  /**
   * 使用图片加载器进行预加载
   */

  public static void preload(String url, final UrlLoadListener listener) {
    // loadImage fetches into the memory and disk caches without a view; only success reaches
    // listener.onLoaded with the loaded URI, failures are ignored, and onDone is never called from
    // here.
    ImageLoader.getInstance().loadImage(url, new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build(), new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
      @Override
      public void onLoadingStarted(String imageUri, View view) {
      }

      @Override
      public void onLoadingComplete(String loadedUri, View view, Bitmap loadedImage) {
        listener.onLoaded(loadedUri);
      }

      @Override
      public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
      }

      @Override
      public void onLoadingCancelled(String imageUri, View view) {
      }
    });
  }

  public interface UrlLoadListener {
    void onLoaded(String url);

    void onDone();
  }

  /**
   * Double-checked locking on Picasso.class: the first null check skips the lock once the instance
   * exists, and the second stops two threads from both building one.
   */
  private static Picasso getPicasso() {
    if (picasso == null) {
      synchronized (Picasso.class) {
        if (picasso == null) {
          picasso = new Picasso.Builder(NoteApplication.getInstance())
            .downloader(new OkHttp3Downloader(new OkHttpClient.Builder().addInterceptor(new Interceptor() {
              @NonNull
              @Override
              public Response intercept(@NonNull Interceptor.Chain chain) throws IOException {
                return chain.proceed(chain.request().newBuilder().build());
              }
            }).build()))
            .build();
        }
      }
    }
    return picasso;
  }
}
