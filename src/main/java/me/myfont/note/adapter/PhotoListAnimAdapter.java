/*
 * Shows PhotoInfo entries in a RecyclerView grid of square thumbnails, loads them through
 * ImageLoader2 and reports taps to an OnPhotoClickListener. Holders are inflated with a thumbnail
 * sized to a third of the screen width, then bound from a private copy of the photo list. When a
 * holder attaches to the window, animateItemIfNeeded uses animationsEnabled,
 * animationStartPosition, firstOnly and lastAnimatedPosition to decide whether to play the chosen
 * BaseAnimation's animators. applyAnimator then gives those animators their duration and
 * interpolator. Animation stays off until setAnimationType or setAnimationsEnabled(true) is
 * called.
 */
package me.myfont.note.adapter;

import android.animation.Animator;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;
import cn.finalteam.galleryfinal.widget.GFImageView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

import me.myfont.note.R;
import me.myfont.note.util.DensityUtil;
import me.myfont.note.util.ImageLoader2;

/**
 * 普通功能的适配器，带动画效果
 */
public class PhotoListAnimAdapter extends RecyclerView.Adapter {
    /**
     * Taken from the first parent in createItemHolder and used by bindItem for image loading, so
     * binding relies on a holder having been created first.
     */
    private Context context;
    //是否只有第一屏有动画
    private boolean firstOnly = true;
    //是否有动画
    private boolean animationsEnabled = false;
    //动画效果
    private Interpolator interpolator = new LinearInterpolator();
    /**
     * Played whenever customAnimator is null; it starts as alpha-in and is replaced by
     * setAnimationType.
     */
    private com.chad.library.adapter.base.animation.BaseAnimation defaultAnimator;
    private com.chad.library.adapter.base.animation.BaseAnimation customAnimator;
    //动画持续时间
    private int animationDuration = 300;
    //动画延迟时间
    private int animationDelay = 150;
    /**
     * The highest layout position animated so far. The initial -1 lets position 0 pass the
     * firstOnly check on first attach.
     */
    private int lastAnimatedPosition = -1;
    /**
     * Only positions strictly greater than this animate; the default -1 lets every position
     * through.
     */
    private int animationStartPosition = -1;
    private OnPhotoClickListener onItemClickListener;
    /**
     * The adapter's own list, refilled by setPhotos; the caller's list object is not kept.
     */
    private ArrayList<PhotoInfo> photos = new ArrayList<>();

    public static final int ANIM_ALPHA_IN = 1;
    public static final int ANIM_ALPHA = 1;//实际就是alpha_in，书写少了
    public static final int ANIM_SCALE_IN = 2;//图片由小变大效果
    public static final int ANIM_SLIDE_IN_BOTTOM = 3;//图片从底部滑入效果
    public static final int ANIM_SLIDE_IN_LEFT = 4;//图片从左边滑入效果
    public static final int ANIM_SLIDE_IN_RIGHT = 5;

    /**
     * Retained only in source, so it marks setAnimationType's argument without any runtime check,
     * and any int is accepted.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface AnimationType {

    }

    public PhotoListAnimAdapter() {
        defaultAnimator = new com.chad.library.adapter.base.animation.AlphaInAnimation();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Holders must be PhotoItemHolders; any other holder throws ClassCastException in bindItem.
        bindItem(holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        animateAttachedItem(holder);
    }

    /**
     * 监听事件处理
     *
     * @param onItemClickListener
     */
    public void setOnItemClickListener(OnPhotoClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Replaces the contents in place without notifying, so the caller must call
     * notifyDataSetChanged afterwards. Passing null makes addAll throw after the old contents are
     * already cleared.
     */
    public void setPhotos(ArrayList<PhotoInfo> photos) {
        this.photos.clear();
        this.photos.addAll(photos);
    }

    /**
     * 通过类型设置动画，如果需要其他方式自定义动画的，自己写吧
     *
     * @param type
     */
    public void setAnimationType(@AnimationType int type) {
        // Any type turns animation on and drops customAnimator. A value outside 1 to 5 keeps the
        // previous defaultAnimator but still enables animation.
        animationsEnabled = true;//这个animationsEnabled控制标记表示有动画
        customAnimator = null;

        switch (type) {
            case ANIM_ALPHA_IN:
                defaultAnimator = new com.chad.library.adapter.base.animation.AlphaInAnimation();
                break;
            case ANIM_SCALE_IN:
                defaultAnimator = new com.chad.library.adapter.base.animation.ScaleInAnimation();
                break;
            case ANIM_SLIDE_IN_BOTTOM:
                defaultAnimator = new com.chad.library.adapter.base.animation.SlideInBottomAnimation();
                break;
            case ANIM_SLIDE_IN_LEFT:
                defaultAnimator = new com.chad.library.adapter.base.animation.SlideInLeftAnimation();
                break;
            case ANIM_SLIDE_IN_RIGHT:
                defaultAnimator = new com.chad.library.adapter.base.animation.SlideInRightAnimation();
                // applyAnimator runs each slide-in-right animator for this plus 100. Choosing
                // this type again sets it back to 150.
                animationDelay = 150;
            default:
                break;
        }
    }

    /**
     * 设置是不是整个列表所有的元素都是动画，否则只有第一屏是动画
     *
     * @param firstOnly
     */
    public void setFirstOnly(boolean firstOnly) {
        this.firstOnly = firstOnly;
    }

    /**
     * Positions at or below start never animate: with start 2, items from position 3 onward do.
     */
    public void setStartPosition(int start) {
        this.animationStartPosition = start;
    }

    /**
     * 设置是否启动动画标记
     *
     * @param animationsEnabled
     */
    public void setAnimationsEnabled(boolean animationsEnabled) {
        this.animationsEnabled = animationsEnabled;
    }

    class PhotoItemHolder extends RecyclerView.ViewHolder {
        Context itemContext;
        View rootView;
        GFImageView thumbView;
        ImageView checkView;

        public PhotoItemHolder(View rootView) {
            super(rootView);

            this.rootView = rootView;
            // In a new holder, itemContext is always null at this point, so it always takes the
            // root view's context.
            if (itemContext == null) {
                itemContext = rootView.getContext();
            }

            thumbView = (GFImageView) rootView.findViewById(R.id.iv_thumb);
            checkView = (ImageView) rootView.findViewById(R.id.iv_check);

            // Fits three thumbnails per row after removing six 5dp gaps from the screen width. At
            // a width of 1080 and a dip2px result of 15, (1080 − 90) / 3 gives 330 for both width
            // and height. The cast below needs the thumbnail's layout params to be FrameLayout
            // ones.
            int thumbLen = (int) (((float) DensityUtil.getScreenWidth(itemContext) - DensityUtil.dip2px(itemContext, 5.0F) * 6) / 3.0F);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) thumbView.getLayoutParams();
            params.width = thumbLen;
            params.height = thumbLen;
            thumbView.setLayoutParams(params);
        }

    }

    /**
     * create Item Holder
     *
     * @param parent
     * @param viewType
     * @return
     */
    public PhotoItemHolder createItemHolder(ViewGroup parent, int viewType) {
        if (context == null) {
            context = parent.getContext();
        }

        // Inflates with attachToRoot false so that RecyclerView adds the view itself.
        View rootView = LayoutInflater.from(context).inflate(R.layout.gf_adapter_photo_list_item, parent, false);
        return new PhotoItemHolder(rootView);
    }

    /**
     * 加载数据内容
     *
     * @param holder
     * @param position
     */
    public void bindItem(RecyclerView.ViewHolder holder, int position) {
        PhotoItemHolder photoHolder = (PhotoItemHolder) holder;
        final PhotoInfo photo = photos.get(position);
        // A camera entry shows a fixed drawable and skips the animation and check icon, but it
        // still gets the click listener below.
        if (photo.isCanmera()) {
            ImageLoader2.loadResource(context, photoHolder.thumbView, R.drawable.albums_default_photo);
        } else {
            final String path = photo.getPhotoPath();
            ImageLoader2.loadWithPlaceholder(context, photoHolder.thumbView, path, R.drawable.ic_gf_default_photo);
            // Clears any animation left on a recycled view. A new one is set only when
            // GalleryFinal.getCoreConfig().getAnimation() is positive.
            photoHolder.rootView.setAnimation(null);
            if (GalleryFinal.getCoreConfig().getAnimation() > 0) {
                photoHolder.rootView.setAnimation(AnimationUtils.loadAnimation(context, GalleryFinal.getCoreConfig().getAnimation()));
            }

            // The check icon comes from the current GalleryFinal theme at bind time.
            photoHolder.checkView.setImageResource(GalleryFinal.getGalleryTheme().getIconCheck());
        }
        // The listener captures this binding's photo, so a tap reports the entry shown when the
        // cell was last bound. With no listener set, taps do nothing.
        photoHolder.thumbView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onPhotoClick(photo);
                }
            }
        });

    }

    /**
     * 条目附加到窗口时按需执行动画
     *
     * @param holder
     */
    public void animateAttachedItem(RecyclerView.ViewHolder holder) {
        // Runs the base adapter's attach handling before deciding on animation.
        super.onViewAttachedToWindow(holder);
        animateItemIfNeeded((RecyclerView.ViewHolder) holder);
    }

    private void animateItemIfNeeded(RecyclerView.ViewHolder holder) {
        // With firstOnly, only positions beyond lastAnimatedPosition pass, so each item animates
        // once while scrolling down. Without it, every attached item animates again, whichever
        // way the list scrolls.
        if (animationsEnabled && holder.getLayoutPosition() > animationStartPosition) {
            if (!firstOnly || holder.getLayoutPosition() > lastAnimatedPosition) {
                if (!firstOnly || holder.getLayoutPosition() > lastAnimatedPosition) {
                    com.chad.library.adapter.base.animation.BaseAnimation animationAdapter;
                    if (customAnimator != null) {
                        animationAdapter = customAnimator;
                    } else {
                        animationAdapter = defaultAnimator;
                    }

                    // Starts every animator the chosen BaseAnimation builds for the item's root
                    // view.
                    for (Animator anim : animationAdapter.getAnimators(holder.itemView)) {
                        applyAnimator(animationAdapter, anim, holder.getLayoutPosition());
                    }
                }
                // Recorded even when firstOnly is off, so turning firstOnly on later only animates
                // positions past the furthest one seen.
                lastAnimatedPosition = holder.getLayoutPosition();
            }
        }
    }

    private void applyAnimator(com.chad.library.adapter.base.animation.BaseAnimation animationAdapter, Animator anim, int layoutPosition) {
        // Slide-in-right animators run for animationDelay plus 100. Starting from 150, each
        // runs 250ms; all other animators use the fixed 300ms.
        if (animationAdapter instanceof com.chad.library.adapter.base.animation.SlideInRightAnimation) {
            anim.setDuration(animationDelay + 100).start();
        } else {
            anim.setDuration(animationDuration).start();
        }
        anim.setInterpolator(interpolator);
    }

    /**
     * Counts the private copy, so the count changes only through setPhotos.
     */
    @Override
    public int getItemCount() {
        return photos.size();
    }

    public interface OnPhotoClickListener {
        void onPhotoClick(PhotoInfo photo);
    }

}
