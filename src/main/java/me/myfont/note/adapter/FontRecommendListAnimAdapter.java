/*
 * Shows recommended fonts as two-column cards in a RecyclerView, with single selection and an
 * entry animation as cards attach. Type 1 items show a bundled image resource and may show a tag.
 * Type 2 items get a rotating background from BACKGROUND_RES_IDS plus a name image from the store
 * font's URL. RecyclerView's onCreateViewHolder, onBindViewHolder and onViewAttachedToWindow hand
 * off to createItemHolder, bindItem and startItemAnimation. Clicking a card selects it alone,
 * rebinds every card and passes the item to the registered listener.
 */
package me.myfont.note.adapter;

import android.animation.Animator;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

import me.myfont.note.R;
import me.myfont.note.model.FontRecommend;
import me.myfont.note.util.DensityUtil;
import me.myfont.note.util.ImageLoader2;

public class FontRecommendListAnimAdapter extends RecyclerView.Adapter {


    /**
     * ANIM_DEFAULT and ANIM_ALPHA share the value 1, so either selects the fade-in animation.
     */
    public static final int ANIM_DEFAULT      = 1;
    public static final int ANIM_ALPHA        = 1;
    public static final int ANIM_SCALE        = 2;
    public static final int ANIM_SLIDE_BOTTOM = 3;
    public static final int ANIM_SLIDE_LEFT   = 4;
    public static final int ANIM_SLIDE_RIGHT  = 5;

    //动画类型
    @Retention(RetentionPolicy.SOURCE)
    public @interface AnimationType {
    }

    /**
     * bindItem wraps backgroundIndex back to 0 after index 7, so this array must keep at least
     * eight entries; FontMyListAnimAdapter reads it for the same rotation.
     */
    public static final int[] BACKGROUND_RES_IDS=new int[]{R.mipmap.bg_font_list_0,R.mipmap.bg_font_list_1,R.mipmap.bg_font_list_2,R.mipmap.bg_font_list_3,R.mipmap.bg_font_list_4,R.mipmap.bg_font_list_5,R.mipmap.bg_font_list_6,R.mipmap.bg_font_list_7};

    /**
     * Taken from the first parent in createItemHolder and used by bindItem for image loading.
     */
    private Context context;

    /**
     * While true, only cards above lastAnimatedPosition animate, so cards scrolled back into view
     * stay still.
     */
    private boolean                firstOnly         = true;
    /**
     * Stays off until setAnimationType or setAnimationEnabled(true) is called.
     */
    private boolean                animationEnabled  = false;
    private Interpolator           interpolator      = new LinearInterpolator();
    private int                    duration          = 300;
    private int                    slideDuration     = 150;
    /**
     * Position of the last card that ran its animation; the starting -1 lets position 0 animate
     * first.
     */
    private int                    lastAnimatedPosition = -1;
    /**
     * Cards at or below this position never animate; the default -1 leaves every position
     * eligible.
     */
    private int                    startPosition        = -1;
    private com.chad.library.adapter.base.animation.BaseAnimation customAnimation;
    private com.chad.library.adapter.base.animation.BaseAnimation defaultAnimation = new com.chad.library.adapter.base.animation.AlphaInAnimation();

    public void setOnRecommendClickListener(OnRecommendClickListener mOnRecommendClickListener) {
        this.onRecommendClickListener = mOnRecommendClickListener;
    }

    public interface OnRecommendClickListener {
        void onItemClick(FontRecommend item);
    }

    private OnRecommendClickListener onRecommendClickListener;

    /**
     * setItems copies the caller's list into this one, while the FontRecommend objects stay shared
     * and bindItem writes their selection and background back to them.
     */
    private ArrayList<FontRecommend> items = new ArrayList<>();
    /**
     * Next index into BACKGROUND_RES_IDS for a type 2 item with no background yet; it cycles
     * through 0 to 7.
     */
    private int backgroundIndex = 0;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem(holder, position);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        onItemAttached(holder);
    }

    /**
     * Replaces the contents and restarts the background rotation, without notifying RecyclerView;
     * the caller has to notify for the change to show.
     */
    public void setItems(ArrayList<FontRecommend> itemsp) {
        items.clear();
        items.addAll(itemsp);
       backgroundIndex=0;
    }

    /**
     * Change the default animation.
     *
     * @param animationType Can be one of {@link #ANIM_ALPHA}, {@link #ANIM_SCALE},
     *                      {@link #ANIM_SLIDE_BOTTOM},{@link #ANIM_SLIDE_LEFT},{@link #ANIM_SLIDE_RIGHT}
     */
    public void setAnimationType(int animationType) {
        // Any call also turns animation on and drops customAnimation; a value outside 1 to 5 keeps
        // the previous defaultAnimation.
        animationEnabled = true;
        customAnimation = null;

        switch (animationType) {
            case ANIM_ALPHA:
                defaultAnimation = new com.chad.library.adapter.base.animation.AlphaInAnimation();
                break;
            case ANIM_SCALE:
                defaultAnimation = new com.chad.library.adapter.base.animation.ScaleInAnimation();
                break;
            case ANIM_SLIDE_BOTTOM:
                defaultAnimation = new com.chad.library.adapter.base.animation.SlideInBottomAnimation();
                break;
            case ANIM_SLIDE_LEFT:
                defaultAnimation = new com.chad.library.adapter.base.animation.SlideInLeftAnimation();
                break;
            case ANIM_SLIDE_RIGHT:
                defaultAnimation = new com.chad.library.adapter.base.animation.SlideInRightAnimation();
                // Resets the slide duration that runAnimator adds 100 to.
                slideDuration = 150;
                break;
        }
    }

    /**
     * In the case the animation is only shown for the first time.
     *
     * @param firstOnly true if the animation will only be executed the first time.
     */
    public void setFirstOnly(boolean firstOnly) {
        this.firstOnly = firstOnly;
    }

    /**
     * Define from which position the animation will start.
     * This can be helpful if you have a Header and you don't want to animate it.
     *
     * @param position the staring position of the animation.
     */
    public void setStartPosition(int position) {
        startPosition = position;
    }

    public void setAnimationEnabled(boolean animationEnabled) {
        this.animationEnabled = animationEnabled;
    }

    public FontRecommendViewHolder createItemHolder(ViewGroup parent, int viewType) {
        if (context == null){
            context=parent.getContext();
        }
        // Inflating against the parent without attaching gives the root view layout params, which
        // the holder's constructor resizes.
        View view = LayoutInflater.from(context).inflate(R.layout.item_font_recommend_list, parent, false);
        return new FontRecommendViewHolder(view);
    }

    public void bindItem(RecyclerView.ViewHolder holder, final int position) {
        final FontRecommendViewHolder viewHolder = (FontRecommendViewHolder) holder;
        final FontRecommend item = items.get(position);
        // Hidden on every bind so a recycled card loses an earlier tag; it is shown again only for
        // type 1 items whose local font also has type 1.
        viewHolder.mouldTag.setVisibility(View.GONE);
        // 显示本地的图片资源
        if (item.getType() == 1) {
            // Type 1 items draw the resource id of their local font and hide the name image.
            ImageLoader2.loadResource(context, viewHolder.dataImg, item.getLocalFont().getRes());
            if (item.getLocalFont().getType() == 1) {
                viewHolder.mouldTag.setVisibility(View.VISIBLE);
            }
            viewHolder.nameImg.setVisibility(View.GONE);
        } else if (item.getType() == 2) {
            // A type 2 item keeps its first background because the chosen resource is stored back
            // on it; -1 means none yet.
            if (item.getLocalBgResId() != -1) {
                ImageLoader2.loadResource(context, viewHolder.dataImg, item.getLocalBgResId());
            } else {
                // With three new type 2 items bound in order, they get entries 0, 1 and 2 and
                // backgroundIndex becomes 3; after entry 7 it wraps to 0.
                int res = BACKGROUND_RES_IDS[backgroundIndex];
                item.setLocalBgResId(res);
                ImageLoader2.loadResource(context, viewHolder.dataImg, res);
                backgroundIndex++;
                if (backgroundIndex>7){
                    backgroundIndex=0;
                }
            }
            //加载库里的字体
            viewHolder.nameImg.setVisibility(View.VISIBLE);
            // Made visible again because a recycled type 1 card had hidden it.
            ImageLoader2.loadFontName(context, viewHolder.nameImg, item.getStoreFont().showPicUrl);
        }
        // Reached for every type; an item whose type is neither 1 nor 2 leaves both images as the
        // recycled card had them.
        if (item.isSelected()) {
            viewHolder.selectedLayout.setVisibility(View.VISIBLE);
        } else {
            viewHolder.selectedLayout.setVisibility(View.INVISIBLE);
        }
        viewHolder.dataImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every item is cleared before this one is set, so exactly one stays selected
                // whatever its type; notifyDataSetChanged then rebinds all cards to redraw the
                // overlays.
                for (FontRecommend data : items) {
                    data.setSelected(false);
                }
                item.setSelected(true);
                notifyDataSetChanged();
                // Unlike the font list's listener, this one receives only the item, not its
                // position.
                if (FontRecommendListAnimAdapter.this.onRecommendClickListener != null) {
                    FontRecommendListAnimAdapter.this.onRecommendClickListener.onItemClick(item);
                }
            }
        });

    }

    public void onItemAttached(RecyclerView.ViewHolder holder) {
        // Calls RecyclerView.Adapter's own onViewAttachedToWindow; calling the overridden method
        // here would recurse through onItemAttached.
        super.onViewAttachedToWindow(holder);
        startItemAnimation(holder);
    }

    /**
     * Launch the animation on the ViewHolder.
     */
    private void startItemAnimation(RecyclerView.ViewHolder viewHolder) {
        if (!animationEnabled) {
            return;
        }
        // The test is strictly greater: after setStartPosition(0), position 0 never animates and
        // position 1 does.
        if (viewHolder.getLayoutPosition() > startPosition) {
            if (!firstOnly || viewHolder.getLayoutPosition() > lastAnimatedPosition) {
                if (!firstOnly || viewHolder.getLayoutPosition() > lastAnimatedPosition) {
                    //执行添加动画
                    Animator[] animators;
                    com.chad.library.adapter.base.animation.BaseAnimation animation;
                    // A set customAnimation takes precedence over the default.
                    if (customAnimation != null) {
                        animation = customAnimation;
                    } else {
                        animation = defaultAnimation;
                    }
                    animators = animation.getAnimators(viewHolder.itemView);
                    for (Animator anim : animators) {
                        runAnimator(animation, anim, viewHolder.getLayoutPosition());
                    }
                }
                //记录动画最后执行的位置
                lastAnimatedPosition = viewHolder.getLayoutPosition();
            }
        }
    }

    private void runAnimator(com.chad.library.adapter.base.animation.BaseAnimation animation, Animator anim, int position) {
        if (animation instanceof com.chad.library.adapter.base.animation.SlideInRightAnimation) {
            // Each animator lasts 100 longer than slideDuration: 250 after a reset to 150.
            anim.setDuration(slideDuration + 100).start();
        } else {
            // All other animations run for the fixed 300 ms duration.
            anim.setDuration(duration).start();
        }
        anim.setInterpolator(interpolator);
    }


    @Override
    public int getItemCount() {
        return items.size();
    }


    /**
     * Holds one card's views and sizes the card on creation; the context check always passes
     * because the field starts as null.
     */
    class FontRecommendViewHolder extends RecyclerView.ViewHolder {
        View      rootView;
        Context   context;
        ImageView dataImg, mouldTag, nameImg;
        FrameLayout selectedLayout;

        public FontRecommendViewHolder(View view) {
            super(view);
            rootView = view;
            if (context == null){
                context=view.getContext();
            }
            dataImg = view.findViewById(R.id.item_font_recommend_list_data_img);
            nameImg = view.findViewById(R.id.item_font_recommend_list_name_img);
            mouldTag = view.findViewById(R.id.item_font_recommend_list_mould_tag);
            selectedLayout = view.findViewById(R.id.item_font_recommend_list_font_selected);

            // 动态修改子item长宽
            float cardWidth = ((float) (DensityUtil.getScreenWidth(context) - DensityUtil.dip2px
                    (context, 14) * 3)) / 2;
            // The width is the screen minus three 14-dp gaps, halved; the height is 0.47 of it.
            // With a 1080-px screen and dip2px(14) = 42, that gives 477 by 224 after the int
            // casts.
            float cardHeight = cardWidth * 0.47f;
            // These params exist because inflate was given the parent.
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.width = (int) cardWidth;
            layoutParams.height = (int) cardHeight;
            view.setLayoutParams(layoutParams);
        }
    }
}
