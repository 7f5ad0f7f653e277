/*
 * Lists Sticker entries in a RecyclerView. It loads each pendant image through ImageLoader2 and
 * passes a tapped sticker, with the Drawable it currently shows, to an OnStickerClickListener.
 * Each bound root view carries its Sticker as a tag. A tap is refused with a toast until the image
 * view carries a true ready flag. Animation on attach is enabled by setAnimationType; with
 * firstOnly, lastAnimatedPosition limits each item to one animation while scrolling down.
 */
package me.myfont.note.adapter;

import android.animation.Animator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

import me.myfont.note.R;
import me.myfont.note.model.Sticker;
import me.myfont.note.util.ImageLoader2;
import me.myfont.note.util.ToastUtils;

/**
 *
 * 普通功能的适配器，带动画效果
 */
public class StickerListAnimAdapter extends RecyclerView.Adapter {
    /**
     * Cached from the first parent in createItemHolder; bindItem and the not-ready toast both use
     * it.
     */
    private Context context;
    //是否只有第一屏有动画
    private boolean firstOnly = true;
    //是否有动画
    private boolean animationsEnabled = false;
    //动画效果
    private Interpolator interpolator = new LinearInterpolator();
    private com.chad.library.adapter.base.animation.BaseAnimation defaultAnimator;
    private com.chad.library.adapter.base.animation.BaseAnimation customAnimator;
    //动画持续时间
    private int animationDuration = 300;
    //动画延迟时间
    private int animationDelay = 150;
    /**
     * -1 until the first animation; with firstOnly, only larger positions animate after that.
     */
    private int lastAnimatedPosition = -1;
    /**
     * Items at or below this position never animate; the default -1 lets all of them through.
     */
    private int animationStartPosition = -1;
    private OnStickerClickListener onStickerClickListener;
    private ArrayList<Sticker> stickers = new ArrayList<>();

    public static final int ANIM_ALPHA_IN = 1;
    public static final int ANIM_ALPHA = 1;//实际就是alpha_in，书写少了
    public static final int ANIM_SCALE_IN = 2;//图片由小变大效果
    public static final int ANIM_SLIDE_IN_BOTTOM = 3;//图片从底部滑入效果
    public static final int ANIM_SLIDE_IN_LEFT = 4;//图片从左边滑入效果
    public static final int ANIM_SLIDE_IN_RIGHT = 5;

    @Retention(RetentionPolicy.SOURCE)
    public @interface AnimationType {

    }

    public StickerListAnimAdapter() {
        defaultAnimator = new com.chad.library.adapter.base.animation.AlphaInAnimation();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Any holder that is not a StickerItemHolder throws ClassCastException (in bindItem).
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
     * Keeps the caller's list object itself, not a copy, and does not notify. Any change must be
     * followed by notifyDataSetChanged, and null must not be passed, because getItemCount reads
     * the list directly.
     */
    public void setStickers(ArrayList<Sticker> stickers) {
        this.stickers = stickers;
    }

    public void setOnStickerClickListener(OnStickerClickListener onStickerClickListener) {
        this.onStickerClickListener = onStickerClickListener;
    }

    /**
     * 通过类型设置动画，如果需要其他方式自定义动画的，自己写吧
     * @param type
     */
    public void setAnimationType(@AnimationType int type) {
        // Any type enables animation and clears customAnimator; an unknown value keeps the current
        // defaultAnimator.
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
     * @param firstOnly
     */
    public void setFirstOnly(boolean firstOnly) {
        this.firstOnly = firstOnly;
    }

    /**
     * With start 2, only positions 3 and up animate.
     */
    public void setStartPosition(int start) {
        this.animationStartPosition = start;
    }


    /**
     * 设置是否启动动画标记
     * @param animationsEnabled
     */
    public void setAnimationsEnabled(boolean animationsEnabled) {
        this.animationsEnabled = animationsEnabled;
    }

    class StickerItemHolder extends RecyclerView.ViewHolder {
        View rootView;
        ImageView stickerView;

        public StickerItemHolder(View view) {
            super(view);
            rootView = view;
            stickerView=(ImageView)view.findViewById(R.id.fragment_bg_list_item_iv);
        }
    }

    /**
     * create
     * @param parent
     * @param viewType
     * @return
     */
    public StickerItemHolder createItemHolder(ViewGroup parent, int viewType) {
        if (context == null){
            context = parent.getContext();
        }
        // Inflates with attachToRoot false so that RecyclerView attaches the view.
        View rootView = LayoutInflater.from(context).inflate(R.layout.fragment_bg_sticker_list_item, parent, false);
        return new StickerItemHolder(rootView);
    }

    /**
     * 加载数据内容
     *
     * @param holder
     * @param position
     */
    public void bindItem(RecyclerView.ViewHolder holder, int position) {
        StickerItemHolder item=(StickerItemHolder)holder;
        Sticker sticker=stickers.get(position);

        Sticker tagSticker=sticker;
        // The tap handler reads the Sticker from this tag, so it always gets the sticker last
        // bound to this view, even after recycling.
        item.rootView.setTag(R.id.music_info,tagSticker);
        item.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Sticker sticker=(Sticker)view.getTag(R.id.music_info);
                if (sticker != null) {
                    if (onStickerClickListener != null) {
                        // Finds the image view again from the tapped root rather than going
                        // through the holder.
                        ImageView stickerImageView=(ImageView)view.findViewById(R.id.fragment_bg_list_item_iv);
                            Boolean stickerImageReady=(Boolean)stickerImageView.getTag(R.id.expression_pendant_ready);
                            // A missing or false flag under expression_pendant_ready means the
                            // image is not ready, so the tap only shows a toast and the listener
                            // is not called.
                            if(stickerImageReady==null||!stickerImageReady){
                                ToastUtils.showToast(context,"图片未加载，请稍后再试");
                                return;
                            }
                            // The Drawable currently on screen is passed on as it is, without
                            // being reloaded from the URL.
                            Drawable stickerDrawable=stickerImageView.getDrawable();
                        onStickerClickListener.onStickerClick(sticker,stickerDrawable);
                    }
                }
            }
        });
        String url=sticker.getPendantUrl();
        // The sticker_holder mipmap is passed as the placeholder for the pendant URL.
        ImageLoader2.loadUniversalDelayed(context,item.stickerView,url,R.mipmap.sticker_holder);
    }

    /**
     * 条目附加到窗口时按需执行动画
     * @param holder
     */
    public void animateAttachedItem(RecyclerView.ViewHolder holder) {
        // Runs the base attach handling first, then the animation decision.
        super.onViewAttachedToWindow(holder);
        animateItemIfNeeded((RecyclerView.ViewHolder)holder);
    }

    private void animateItemIfNeeded(RecyclerView.ViewHolder holder) {
        // With firstOnly, positions 0 to 4 attach in order and each one animates, which leaves
        // lastAnimatedPosition at 4. If position 2 later reattaches, 2 > 4 fails and it stays
        // still. With firstOnly off, every attach above the start position animates.
        if (animationsEnabled && holder.getLayoutPosition() > animationStartPosition) {
            if (!firstOnly || holder.getLayoutPosition() > lastAnimatedPosition) {
                if (!firstOnly || holder.getLayoutPosition() > lastAnimatedPosition) {
                    com.chad.library.adapter.base.animation.BaseAnimation animationAdapter;
                    if (customAnimator != null) {
                        animationAdapter = customAnimator;
                    } else {
                        animationAdapter = defaultAnimator;
                    }

                    for (Animator anim : animationAdapter.getAnimators(holder.itemView)) {
                        applyAnimator(animationAdapter, anim, holder.getLayoutPosition());
                    }
                }
                // Recorded even when firstOnly is off, so switching firstOnly on later skips
                // positions already passed.
                lastAnimatedPosition = holder.getLayoutPosition();
            }
        }
    }

    protected void applyAnimator(com.chad.library.adapter.base.animation.BaseAnimation animationAdapter, Animator anim, int layoutPosition) {
        // Slide-in-right animators run for animationDelay plus 100: 250ms from the initial 150.
        // Other animators use 300ms.
        if (animationAdapter instanceof com.chad.library.adapter.base.animation.SlideInRightAnimation) {
            anim.setDuration(animationDelay + 100).start();
        } else {
            anim.setDuration(animationDuration).start();
        }
        anim.setInterpolator(interpolator);
    }


    @Override
    public int getItemCount() {

        return stickers.size();
    }



    /**
     * Receives the tagged sticker and the image view's Drawable as they were at tap time.
     */
    public interface OnStickerClickListener{
        void onStickerClick(Sticker sticker,Drawable stickerDrawable);
    }

}
