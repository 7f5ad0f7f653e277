/*
 * Lists fonts in a RecyclerView, showing each font's name and its size in megabytes. In edit mode
 * each row shows a selected or unselected marker, and a tap toggles that font's selected flag,
 * refreshes the list and reports the font to an OnFontSelectedListener. setFonts copies the
 * caller's entries into the adapter's own list. When a row is attached it can play an entry
 * animation chosen by setAnimationType, limited by startPosition and lastAnimatedPosition.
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
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

import me.myfont.note.R;
import me.myfont.note.model.FontManageInfo;

public class FontManagerAnimAdapter extends RecyclerView.Adapter {
    private boolean animateFirstOnly = true;
    /**
     * Off until setAnimationType or setAnimationEnabled(true) is called.
     */
    private boolean animationEnabled = false;
    private Interpolator interpolator = new LinearInterpolator();
    private int duration = 300;
    private int slideDuration = 150;
    /**
     * Starting at -1 lets row 0 pass the once-only check.
     */
    private int lastAnimatedPosition = -1;
    /**
     * Rows at or below this layout position never animate.
     */
    private int startPosition = -1;
    private com.chad.library.adapter.base.animation.BaseAnimation defaultAnimation = new com.chad.library.adapter.base.animation.AlphaInAnimation();
    /**
     * Used instead of defaultAnimation when non-null; setAnimationType sets it back to null.
     */
    private com.chad.library.adapter.base.animation.BaseAnimation customAnimation;

    /**
     * The adapter's own list, filled only by setFonts; it starts empty, so the count is 0 until
     * then.
     */
    private ArrayList<FontManageInfo> fonts = new ArrayList<>();
    private OnFontSelectedListener fontSelectedListener;
    private Context context;

    /**
     * ANIM_ALPHA and ANIM_ALPHA_ALT are both 1, so either one selects the fade.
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


    @Retention(RetentionPolicy.SOURCE)
    public @interface AnimationType {

    }

    /**
     * Called with the entry after its selected flag has already been flipped.
     */
    public interface OnFontSelectedListener {
        void onFontSelected(FontManageInfo fontInfo);
    }

    /**
     * Copies the entries, so later changes to the caller's list do not change the row count, but
     * the entry objects themselves are shared. A null argument makes addAll throw, and no refresh
     * is sent.
     */
    public void setFonts(ArrayList<FontManageInfo> fonts){
        this.fonts.clear();
        this.fonts.addAll(fonts);
    }


    public void setFontSelectedListener(OnFontSelectedListener fontSelectedListener) {
        this.fontSelectedListener = fontSelectedListener;
    }

    /**
     * Also enables animation and drops any custom animation; a value outside 1 to 5 keeps the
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

    public FontViewHolder inflateViewHolder(ViewGroup parent, int viewType) {

        if(context == null){
            context = parent.getContext();
        }

        // attachToRoot is false because RecyclerView adds the row itself.
        View layout = LayoutInflater.from(context).inflate(
                R.layout.font_manager_list_item, parent, false);

        return new FontViewHolder(layout);
    }


    /**
     * Runs on every bind; name, size, marker and click listener are all reset because holders are
     * recycled.
     */
    public void bindItem(RecyclerView.ViewHolder holder, final int position) {
        FontViewHolder vh = (FontViewHolder) holder;
        final FontManageInfo info = fonts.get(position);
        vh.nameText.setText(info.getFont().getFontName());
        // Type 1 reads getFontSize and types 2 and 3 read getFileSize; any other type shows 0.
        // Dividing by float literals keeps the fraction, so 1572864 gives 1.5.
        float sizeMB = 0;
        if(info.getType() == 1){
            sizeMB = info.getFont().getFontSize() / 1024F / 1024F ;
        } else if(info.getType() == 2
                || info.getType() == 3){
            sizeMB = info.getFont().getFileSize() / 1024f / 1024f;
        }
        // The number's format comes from the font_size string resource.
        vh.sizeText.setText(context.getString(R.string.font_size, sizeMB));

        // The marker shows only in edit mode, and its image is switched to match the selected
        // flag.
        if(info.isEdit()){
            vh.selectStatusImage.setVisibility(View.VISIBLE);
            if(info.isSelected()){
                vh.selectStatusImage.setImageResource(R.mipmap.font_manager_selected);
            } else {
                vh.selectStatusImage.setImageResource(R.mipmap.font_manager_unselected);
            }
        } else{
            vh.selectStatusImage.setVisibility(View.GONE);
        }

        vh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Outside edit mode a tap does nothing.
                if(!info.isEdit()){
                    return;
                }

                // Without a listener a tap does not toggle the selection.
                if(fontSelectedListener != null){
                    info.setSelected(!info.isSelected());
                    // A full refresh redraws the marker from the flag that was just flipped.
                    notifyDataSetChanged();
                    fontSelectedListener.onFontSelected(info);
                }
            }
        });
    }

    /**
     * Calls the superclass attach hook, then the entry animation.
     */
    public void onAttachedItem(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        animateItem(holder);
    }

    /**
     * Plays only above startPosition. With animateFirstOnly a row must also be above the last
     * animated position, so each row animates once. Without it, every attached row replays.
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

                    // Each animator from the chosen animation is timed and started separately.
                    for (Animator anim : anims) {
                        playAnimator(customAnimation != null ? customAnimation : defaultAnimation, anim, holder.getLayoutPosition());
                    }
                }
                // Set whenever the checks pass. With animateFirstOnly off it can move down:
                // reattaching row 0 after row 8 sets it to 0.
                lastAnimatedPosition = holder.getLayoutPosition();
            }
        }
    }

    /**
     * For the slide-right type each animator gets slideDuration plus 100 ms: 250 after a reset to
     * 150. Other types use 300 ms.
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
        return fonts.size();
    }

    /**
     * Caches the marker, name and size views once per holder.
     */
    class FontViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        ImageView selectStatusImage;
        TextView nameText;
        TextView sizeText;

        public FontViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            selectStatusImage = (ImageView) itemView.findViewById(R.id.font_manager_list_item_select_status);
            nameText = (TextView)itemView.findViewById(R.id.font_manager_list_item_name);
            sizeText = (TextView)itemView.findViewById(R.id.font_manager_list_item_size);
        }
    }
}
