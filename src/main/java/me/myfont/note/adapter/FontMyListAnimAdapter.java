/*
 * Shows the user's fonts as two-column cards in a RecyclerView. Each card has a background picked
 * in rotation, the font's name, a selection overlay, and a download tag with a progress ring.
 * RecyclerView drives the adapter: onCreateViewHolder inflates and sizes a card, onBindViewHolder
 * fills it through bindItem, and onViewAttachedToWindow runs the entry animation through
 * startItemAnimation and runAnimator. Binding reads download state from two sources, the item
 * itself and FontDownloadManager's map of downloading fonts, and the map wins when the font id
 * matches. lastAnimatedPosition and slideDuration are shared by all cards, so the order in which
 * cards attach decides which ones animate.
 */
package me.myfont.note.adapter;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import io.netopen.hotbitmapgg.library.view.RingProgressBar;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Set;

import me.myfont.fontsdk.bean.Font;
import me.myfont.note.R;
import me.myfont.note.model.NoteFontItem;
import me.myfont.note.ui.user.FontDownloadManager;
import me.myfont.note.util.DensityUtil;
import me.myfont.note.util.FontCache;
import me.myfont.note.util.ImageLoader2;
import me.myfont.note.util.Logger;

public class FontMyListAnimAdapter extends RecyclerView.Adapter {


    /**
     * ANIM_DEFAULT and ANIM_ALPHA share the value 1, so passing either to setAnimationType selects
     * the fade-in animation.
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
     * Taken from the first parent in createItemHolder and used by bindItem for image loading, so
     * binding relies on a holder having been created by this adapter first.
     */
    private Context context;

    /**
     * While true, a card animates only when its position is above lastAnimatedPosition, so cards
     * scrolled back into view stay still.
     */
    private boolean                firstOnly         = true;
    /**
     * Stays off until setAnimationType or setAnimationEnabled(true) is called; while false,
     * startItemAnimation returns at once.
     */
    private boolean                animationEnabled  = false;
    private Interpolator           interpolator      = new LinearInterpolator();
    /**
     * Duration in milliseconds for every animation except the slide-in-from-right one.
     */
    private int                    duration          = 300;
    /**
     * Grows by 100 for each animator run while the ANIM_SLIDE_RIGHT animation is active. It is
     * set back to 150 before each card's animators run.
     */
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
    /**
     * When non-null, startItemAnimation uses it in place of defaultAnimation; setAnimationType
     * sets it back to null.
     */
    private com.chad.library.adapter.base.animation.BaseAnimation customAnimation;
    private com.chad.library.adapter.base.animation.BaseAnimation defaultAnimation = new com.chad.library.adapter.base.animation.AlphaInAnimation();

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.onItemClickListener = mOnItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(NoteFontItem item, int position);
    }

    private OnItemClickListener onItemClickListener;

    /**
     * setItems copies the caller's list into this one, so later additions or removals in the
     * caller's list do not reach it, but the NoteFontItem objects are shared and bindItem writes
     * to them.
     */
    private ArrayList<NoteFontItem> items = new ArrayList<>();
    
    /**
     * Next index into FontRecommendListAnimAdapter.BACKGROUND_RES_IDS for an item that has no
     * background yet; it cycles through 0 to 7.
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
        // The animation starts on attach rather than on bind, so it can play each time a card
        // comes on screen, subject to the firstOnly check.
        onItemAttached(holder);
    }

    public void setItems(ArrayList<NoteFontItem> itemsp) {
        // Replaces the contents and restarts the background rotation at index 0, but does not
        // notify RecyclerView, so the caller has to call a notify method for the change to show.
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
        // Any call also turns animation on and drops customAnimation; a value outside 1 to 5
        // matches no case and keeps the previous defaultAnimation.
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

    public FontMyListViewHolder createItemHolder(ViewGroup parent, int viewType) {
        if (context == null){
            // Only the first parent's context is kept; later parents do not replace it.
            context=parent.getContext();
        }
        // Inflating against the parent without attaching gives the root view layout params from
        // that parent, which the holder's constructor then resizes.
        View view = LayoutInflater.from(context).inflate(R.layout.item_font_my_list, parent, false);
        return new FontMyListViewHolder(view);
    }

    public void bindItem(RecyclerView.ViewHolder holder, final int position) {
        final FontMyListViewHolder viewHolder = (FontMyListViewHolder) holder;
        final NoteFontItem item = items.get(position);
        // Hidden on every bind so a recycled card drops the tag of its previous item;
        // updateProgress below shows it again for states 3 and 4.
        viewHolder.mouldTag.setVisibility(View.GONE);

        // An item keeps the background it was first given because the chosen resource is stored
        // back on it; -1 means none has been chosen yet.
        if (item.getLocalBgResId() != -1) {
            ImageLoader2.loadResource(context, viewHolder.dataImg, item.getLocalBgResId());
        } else {
            // Backgrounds go round the eight entries in bind order: binding three new items gives
            // them entries 0, 1 and 2 and leaves backgroundIndex at 3; after entry 7 it wraps to
            // 0.
            int res = FontRecommendListAnimAdapter.BACKGROUND_RES_IDS[backgroundIndex];
            item.setLocalBgResId(res);
            ImageLoader2.loadResource(context, viewHolder.dataImg, res);
            backgroundIndex++;
            if (backgroundIndex>7){
                backgroundIndex=0;
            }
        }

        Font font=item.getFont();
        // 导入的字体直接用字体文件显示名称
        if (font.getFontId().startsWith("import_font_")) {
            viewHolder.nameImg.setVisibility(View.GONE);
            viewHolder.nameTv.setVisibility(View.VISIBLE);
            // The name is drawn in the imported font itself, loaded through FontCache from the
            // font's local path.
            viewHolder.nameTv.setTypeface(FontCache.loadTypeface(font.getFontLocalPath()));
            viewHolder.nameTv.setText(font.getFontName());
        } else {
            // Other fonts show their name as an image from sdkShowPicUrl, and the text view is
            // hidden so a recycled card does not keep an imported font's text.
            viewHolder.nameImg.setVisibility(View.VISIBLE);
            viewHolder.nameTv.setVisibility(View.GONE);
            Logger.error("cyl","font.sdkShowPicUrl:"+font.sdkShowPicUrl);
            ImageLoader2.loadFontName(context, viewHolder.nameImg, font.sdkShowPicUrl);
        }

        // INVISIBLE rather than GONE hides the overlay but keeps its space in the layout.
        if (item.isSelected()) {
            viewHolder.selectedLayout.setVisibility(View.VISIBLE);
        } else {
            viewHolder.selectedLayout.setVisibility(View.INVISIBLE);
        }

        // The handler captures item and position from this bind; notifyDataSetChanged rebinds
        // every card, so each handler is replaced with current values.
        viewHolder.dataImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 本地字体
                if (item.getFont().isLocal()) {
                    // Clearing every item first leaves exactly one local font selected;
                    // notifyDataSetChanged then rebinds all cards to redraw their overlays.
                    for (NoteFontItem data : items) {
                        data.setSelected(false);
                    }
                    item.setSelected(true);
                    notifyDataSetChanged();
                }
                // The listener is called for non-local fonts too, with no change to the selection.
                if (FontMyListAnimAdapter.this.onItemClickListener != null) {
                    FontMyListAnimAdapter.this.onItemClickListener.onItemClick(item, position);
                }
            }
        });

        // Draws the status from the item's own progress and state first; the loop below can
        // overwrite it.
        updateProgress(viewHolder.rootView,item.getProgress(),item.getFont(),item.getFontState());

        // Each key of the downloading map is checked in turn; when one equals this font's id, the
        // manager's progress and state replace what was just drawn, because updateProgress keeps
        // only the last call's result.
        Set<String> downloadingFontIds = FontDownloadManager.getDownloadingFonts().keySet();
        for (String id : downloadingFontIds) {
            NoteFontItem item2 = FontDownloadManager.getDownloadingFonts().get(id);
            Logger.error("aaa","item2"+item2.getFont().getFontName()+"_"+id+"_"+item.getFont().getFontName());

            if (font.getFontId().equals(id)) {
                Logger.error("aaa","item2"+item2.getFontState());
                updateProgress(viewHolder.rootView,item2.getProgress(),font,item2.getFontState());
            }
        }
    }

    public void onItemAttached(RecyclerView.ViewHolder holder) {
        // Calls RecyclerView.Adapter's own onViewAttachedToWindow; calling the overridden method
        // here would route back into onItemAttached and recurse.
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
        // The test is strictly greater: after setStartPosition(0), position 0 (for example a
        // header) never animates and position 1 does.
        if (viewHolder.getLayoutPosition() > startPosition) {
            // With firstOnly, only positions beyond the furthest one already animated qualify.
            // Without it, every attached item animates again and lastAnimatedPosition follows it.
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
                    slideDuration = 150;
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
        // Only the slide-in-from-right animation uses the growing slideDuration, and each call
        // adds 100 before use: a card with two animators runs the first for 250 ms and the second
        // for 350 ms.
        if (animation instanceof com.chad.library.adapter.base.animation.SlideInRightAnimation) {
            slideDuration = slideDuration + 100;
            anim.setDuration(slideDuration).start();
        } else {
            anim.setDuration(duration).start();
        }
        anim.setInterpolator(interpolator);
    }


    @Override
    public int getItemCount() {
        return items.size();
    }


    /**
     * Holds one card's views and sizes the card on creation.
     */
    class FontMyListViewHolder extends RecyclerView.ViewHolder {
        View      rootView;
        /**
         * Set from the view in the constructor; the null check always passes there because the
         * field starts as null.
         */
        Context   context;
        ImageView dataImg, mouldTag, nameImg;
        TextView  nameTv;
        FrameLayout selectedLayout;

        public FontMyListViewHolder(View view) {
            super(view);
            rootView = view;
            if (context == null){
                context=view.getContext();
            }
            dataImg = view.findViewById(R.id.item_font_my_list_data_img);
            nameImg = view.findViewById(R.id.item_font_my_list_name_img);
            nameTv = view.findViewById(R.id.item_font_my_list_name_tv);
            mouldTag = view.findViewById(R.id.item_font_my_list_mould_tag);
            selectedLayout = view.findViewById(R.id.item_font_my_list_font_selected);
            // 动态修改子item长宽
            float cardWidth = ((float) (DensityUtil.getScreenWidth(context) - DensityUtil.dip2px
                    (context, 14) * 3)) / 2;
            // The width is the screen minus three 14-dp gaps, halved for two columns; the height
            // is 0.47 of the width. With a 1080-px screen and dip2px(14) = 42, that gives (1080 -
            // 126) / 2 = 477 wide and 224 high after the int cast.
            float cardHeight = cardWidth * 0.47f;
            // These params exist because inflate was given the parent, so the sizes apply directly
            // to the card's root view.
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.width = (int) cardWidth;
            layoutParams.height = (int) cardHeight;
            view.setLayoutParams(layoutParams);
        }
    }


    /**
     * 根据字体状态更新item中的状态标记和下载进度
     *
     * @param view      : item的view
     * @param progress  : 下载进度
     * @param font      : 字体对象
     * @param fontState : 字体状态
     */
    @SuppressLint("SetTextI18n")
    public void updateProgress(View view, int progress, Font font,int fontState) {
        Logger.error("aaa","pro:"+font.getFontName()+"_"+progress);
        // The views are looked up under the given root on each call; if any of the three is
        // missing, nothing changes.
        ImageView mouldTagImg = (ImageView) view.findViewById(R.id.item_font_my_list_mould_tag);
        View progressLayout = view.findViewById(R.id.item_font_my_list_font_progress_layout);
        RingProgressBar progressBar = (RingProgressBar) view.findViewById(R.id.item_font_my_list_font_progress);
        if (mouldTagImg == null || progressLayout == null || progressBar == null) return;

        // States 1 and 2 hide the tag and the ring and differ only in the stored progress (0 or
        // 100). State 3 shows both with the given progress, and state 4 shows the waiting tag
        // without the ring. Any other value leaves the views as they were, including whatever a
        // recycled card showed.
        switch (fontState) {
            case 1:
                progressLayout.setVisibility(View.GONE);
                mouldTagImg.setVisibility(View.GONE);
                progressBar.setProgress(0);
                break;
            case 2:
                progressLayout.setVisibility(View.GONE);
                mouldTagImg.setVisibility(View.GONE);
                progressBar.setProgress(100);
                break;
            case 3:
                // 下载中
                mouldTagImg.setVisibility(View.VISIBLE);
                progressLayout.setVisibility(View.VISIBLE);
                mouldTagImg.setImageResource(R.mipmap.font_status_downloading);
                progressBar.setProgress(progress);
                break;
            case 4:
                // 等待下载
                mouldTagImg.setVisibility(View.VISIBLE);
                progressLayout.setVisibility(View.GONE);
                mouldTagImg.setImageResource(R.mipmap.font_status_waiting);
                progressBar.setProgress(0);
                break;
            default:
                break;
        }

    }
}
