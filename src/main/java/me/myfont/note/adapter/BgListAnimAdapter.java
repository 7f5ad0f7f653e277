/*
 * Feeds a RecyclerView with background tiles, each showing an image and a selection badge. It
 * reports a tap on an unselected tile whose image is ready to an OnBgSelectedListener, passing the
 * tile's drawable and position. setBgList marks the entry matching
 * MakeNotepaperActivity.notepaperBgId as selected. bindItem loads either a bundled resource or a
 * remote URL and stores a readiness flag as a view tag, which the click handler reads later. When
 * a row is attached it can play an entry animation chosen by setAnimationType, limited by
 * startPosition and lastAnimatedPosition.
 */
package me.myfont.note.adapter;

import android.animation.Animator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

import me.myfont.note.R;
import me.myfont.note.model.TemplateBg;
import me.myfont.note.ui.main.MakeNotepaperActivity;
import me.myfont.note.util.ImageLoader2;
import me.myfont.note.util.ToastUtils;

public class BgListAnimAdapter extends RecyclerView.Adapter {
    /**
     * When true, the default, animateItem plays a row only if its layout position is greater than
     * lastAnimatedPosition.
     */
    private boolean animateFirstOnly = true;
    /**
     * Entry animations stay off until setAnimationType or setAnimationEnabled(true) is called.
     */
    private boolean animationEnabled = false;
    private Interpolator interpolator = new LinearInterpolator();
    private int duration = 300;
    private int slideDuration = 150;
    /**
     * Layout position of the last row that passed the animation checks; starting at -1 lets row 0
     * qualify.
     */
    private int lastAnimatedPosition = -1;
    /**
     * Rows at or below this layout position never animate; -1 lets every row animate.
     */
    private int startPosition = -1;
    private com.chad.library.adapter.base.animation.BaseAnimation defaultAnimation = new com.chad.library.adapter.base.animation.AlphaInAnimation();
    /**
     * When non-null, animateItem and playAnimator use this instead of defaultAnimation;
     * setAnimationType sets it back to null.
     */
    private com.chad.library.adapter.base.animation.BaseAnimation customAnimation;

    /**
     * Starts empty, so getItemCount returns 0 before setBgList is called.
     */
    private ArrayList<TemplateBg> bgList = new ArrayList<>();
    private OnBgSelectedListener bgSelectedListener;
    /**
     * Taken from the first parent in inflateViewHolder; bindItem uses it for image loading and the
     * toast.
     */
    private Context context;

    /**
     * Values accepted by setAnimationType; ANIM_ALPHA and ANIM_ALPHA_ALT are both 1, so either one
     * selects the fade.
     */
    public static final int ANIM_ALPHA = 1;
    public static final int ANIM_ALPHA_ALT = 1;
    public static final int ANIM_SCALE = 2;
    public static final int ANIM_SLIDE_BOTTOM = 3;
    public static final int ANIM_SLIDE_LEFT = 4;
    public static final int ANIM_SLIDE_RIGHT = 5;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        onAttachedItem(holder);
    }

    /**
     * Source-only marker on setAnimationType's parameter; it declares no members and does not
     * limit which ints are passed.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface AnimationType {

    }

    /**
     * Receives the tapped entry, the drawable its image view shows at tap time, and the position
     * captured when the row was bound.
     */
    public interface OnBgSelectedListener {
        void onBgSelected(TemplateBg bg, Drawable imgDrawable, int position);
    }


    /**
     * Keeps the caller's list object and flags only the first entry whose id equals notepaperBgId;
     * if none match, nothing is flagged. Each entry checked must have a non-null id because equals
     * is called on it. Earlier flags are not cleared and no refresh is sent, so the caller must
     * notify the adapter.
     */
    public void setBgList(ArrayList<TemplateBg> bgList){
         this.bgList = bgList;
        for(TemplateBg bg : bgList){
            if(bg.getBgId().equals(MakeNotepaperActivity.notepaperBgId)){
                bg.setSelected(true);
                break;
            }
        }
    }

    public void setBgSelectedListener(OnBgSelectedListener bgSelectedListener) {
        this.bgSelectedListener = bgSelectedListener;
    }

    /**
     * Also turns animation on and drops any custom animation; a value outside 1 to 5 keeps the
     * previous defaultAnimation.
     */
    public void setAnimationType(@AnimationType int type) {
        animationEnabled = true;
        customAnimation = null;
        switch (type) {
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
                // Resets the base that playAnimator adds 100 to for this animation type.
                slideDuration = 150;
                break;
        }
    }

    public void setAnimateFirstOnly(boolean animateFirstOnly) {
        this.animateFirstOnly = animateFirstOnly;
    }

    public void setStartPosition(int startPosition) {
        this.startPosition = startPosition;
    }

    public void setAnimationEnabled(boolean animationEnabled) {
        this.animationEnabled = animationEnabled;
    }

    public BgViewHolder inflateViewHolder(ViewGroup parent, int viewType) {

        if(context == null){
            context = parent.getContext();
        }

        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View layout = LayoutInflater.from(context).inflate(
                R.layout.fragment_bg_list_item, parent, false);

        return new BgViewHolder(layout);
    }


    /**
     * Runs on every bind. A recycled holder gets a new click listener that captures this row's
     * entry and position, then its image, readiness tag and badge are set again.
     */
    public void bindItem(RecyclerView.ViewHolder holder, final int position) {
        BgViewHolder vh = (BgViewHolder) holder;
        final TemplateBg bg = bgList.get(position);

        vh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the tile that is already selected does nothing, and the listener is not
                // called.
                if(bg.isSelected()){
                    return;
                }

                // With no listener set, taps change nothing, not even the selection.
                if(bgSelectedListener != null){
                    ImageView iv = (ImageView)v.findViewById(R.id.fragment_bg_list_item_iv);
                    // the tag marks that the image is available
                    Boolean ok = (Boolean) iv.getTag(R.id.expression_pendant_ready);
                    // A missing tag counts the same as false, so the tile is treated as not ready.
                    if(ok != null && ok) {
                        // Clears the first selected entry found. This loop variable hides the
                        // captured bg, so the tapped entry is marked separately afterwards.
                        for(TemplateBg bg : bgList){
                            if(bg.isSelected()){
                                bg.setSelected(false);
                                break;
                            }
                        }

                        bg.setSelected(true);
                        // A full refresh redraws both the old and the new badge and rebinds the
                        // listeners with fresh positions.
                        notifyDataSetChanged();
                        Drawable imgDrawable = iv.getDrawable();
                        bgSelectedListener.onBgSelected(bg, imgDrawable, position);
                    } else {
                        // An image that is not ready yet leaves the selection as it is and shows a
                        // toast instead.
                        ToastUtils.showToast(context, "图片未加载，请稍后再试");
                    }
                }
            }
        });

        if(bg.isLocal()){
            ImageLoader2.loadResource(context, vh.bgImage, bg.getLocalResId());
            // Bundled resources count as ready at once.
            vh.bgImage.setTag(R.id.expression_pendant_ready, true);
        } else {
            String url = bg.getBgUrl();
            // Falls back to the thumbnail URL when the full URL is null or empty.
            if(TextUtils.isEmpty(url)) {
                url = bg.getBgThum();
            }

            // At bind time the ready flag is true only if Universal Image Loader's disk cache
            // returns an existing file for url.
            File cacheFile = ImageLoader.getInstance().getDiskCache().get(url);
            if(cacheFile != null && cacheFile.exists() && !TextUtils.isEmpty(cacheFile.getAbsolutePath())) {
                vh.bgImage.setTag(R.id.expression_pendant_ready, true);
            } else {
                vh.bgImage.setTag(R.id.expression_pendant_ready, false);
            }

            ImageLoader2.loadUniversalDelayed(context, vh.bgImage, url, R.mipmap.bg_preview_load);
        }

        // The badge is set in both directions because a recycled holder may still show the
        // previous row's state.
        if(bg.isSelected()){
            vh.statusImage.setVisibility(View.VISIBLE);
        } else
            vh.statusImage.setVisibility(View.GONE);



    }

    /**
     * Calls the superclass attach hook, then the entry animation; onViewAttachedToWindow goes
     * through here.
     */
    public void onAttachedItem(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        animateItem(holder);
    }

    /**
     * Plays only for layout positions above startPosition. With animateFirstOnly a row must also
     * be above the last animated position, which only grows, so each row animates once. Without
     * it, every attached row replays the animation.
     */
    private void animateItem(RecyclerView.ViewHolder holder) {
        if (animationEnabled && holder.getLayoutPosition() > startPosition) {
            if (!animateFirstOnly || holder.getLayoutPosition() > lastAnimatedPosition) {
                if (!animateFirstOnly || holder.getLayoutPosition() > lastAnimatedPosition) {
                    Animator[] anims;

                    if (customAnimation != null) {
                        anims = customAnimation.getAnimators(holder.itemView);
                    } else {
                        anims = defaultAnimation.getAnimators(holder.itemView);
                    }

                    for (Animator anim : anims) {
                        // The animation may return several animators; each one is timed and
                        // started separately.
                        playAnimator(customAnimation != null ? customAnimation : defaultAnimation, anim, holder.getLayoutPosition());
                    }
                }
                // Updated every time the checks pass. With animateFirstOnly off it can move down:
                // reattaching row 2 after row 9 sets it to 2.
                lastAnimatedPosition = holder.getLayoutPosition();
            }
        }
    }

    /**
     * For the slide-right type each animator gets slideDuration plus 100 ms, so 250 ms after a
     * reset to 150. Every other type uses a fixed 300 ms.
     */
    protected void playAnimator(com.chad.library.adapter.base.animation.BaseAnimation itemAnim, Animator anim, int position) {
        if (itemAnim instanceof com.chad.library.adapter.base.animation.SlideInRightAnimation) {
            anim.setDuration(slideDuration + 100).start();
        } else {
            anim.setDuration(duration).start();
        }
        anim.setInterpolator(interpolator);
    }

    @Override
    public int getItemCount() {
        return bgList.size();
    }

    /**
     * Looks up the tile image and the status badge once per holder so that binds do not search the
     * view tree again.
     */
    class BgViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        ImageView bgImage;
        ImageView statusImage;

        public BgViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            bgImage = (ImageView)itemView.findViewById(R.id.fragment_bg_list_item_iv);
            statusImage = (ImageView) itemView.findViewById(R.id.fragment_bg_list_item_status_iv);
        }
    }
}
