/*
 * Shows catchwords as text rows in a RecyclerView. Tapping a row clears the selected flag on every
 * word, marks the tapped word selected, refreshes the list and reports the word to an optional
 * OnWordSelectedListener. A divider is shown under the last row only. When a row is attached it
 * can play an entry animation chosen by setAnimationType, limited by startPosition and
 * lastAnimatedPosition.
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
import android.widget.TextView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

import me.myfont.note.R;
import me.myfont.note.model.CatchWord;

public class CatchWordListAdapter extends RecyclerView.Adapter {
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
     * Takes precedence over defaultAnimation when non-null; setAnimationType sets it back to null.
     */
    private com.chad.library.adapter.base.animation.BaseAnimation customAnimation;

    /**
     * Holds the caller's list object as given; if it is null, getItemCount throws
     * NullPointerException.
     */
    private ArrayList<CatchWord> words;
    private OnWordSelectedListener wordSelectedListener;
    /**
     * Comes from the constructor; inflateViewHolder uses the parent's context only when this is
     * null.
     */
    private Context context;

    /**
     * ANIM_ALPHA and ANIM_ALPHA_ALT are both 1, so either one selects the fade in
     * setAnimationType.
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
     * Called with the tapped word after the selection flags have been updated.
     */
    public interface OnWordSelectedListener {
        void onWordSelected(CatchWord word);
    }


    public CatchWordListAdapter(Context context, ArrayList<CatchWord> words){
        this.context = context;
        this.words = words;
    }

    public void setWordSelectedListener(OnWordSelectedListener wordSelectedListener) {
        this.wordSelectedListener = wordSelectedListener;
    }

    /**
     * Replaces the list without notifying the adapter, so the caller must refresh the view.
     */
    public void setWords(ArrayList<CatchWord> words){
        this.words = words;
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

    public CatchWordViewHolder inflateViewHolder(ViewGroup parent, int viewType) {

        if(context == null){
            context = parent.getContext();
        }

        // attachToRoot is false because RecyclerView adds the row itself.
        View layout = LayoutInflater.from(context).inflate(
                R.layout.catchwords_item, parent, false);

        return new CatchWordViewHolder(layout);
    }


    /**
     * Runs on every bind, so a recycled holder gets fresh text, divider state and a listener that
     * captures this row's word.
     */
    public void bindItem(RecyclerView.ViewHolder holder, final int position) {
        CatchWordViewHolder vh = (CatchWordViewHolder) holder;
        final CatchWord word = words.get(position);
        vh.wordText.setText(word.getWord());

        // Only the final row shows the divider; with 5 words that is position 4. Both branches set
        // visibility because holders are recycled.
        if(position == words.size() -1){
            vh.divider.setVisibility(View.VISIBLE);
        } else
            vh.divider.setVisibility(View.GONE);

        vh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the flag on every word, not just the first match, so afterwards only the
                // tapped word is flagged.
                for(CatchWord word : words){
                    word.setSelected(false);
                }

                word.setSelected(true);
                // The selection changes and the list refreshes even when no listener is set.
                notifyDataSetChanged();

                if(wordSelectedListener != null){
                    wordSelectedListener.onWordSelected(word);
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
     * animated position, so each row animates once. Without it, every attached row animates
     * again.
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
                // Set whenever the checks pass. Without animateFirstOnly it can drop: reattaching
                // row 1 after row 6 sets it to 1.
                lastAnimatedPosition = holder.getLayoutPosition();
            }
        }
    }

    /**
     * The slide-right type runs for slideDuration plus 100 ms: 250 after a reset to 150.
     * Other types use 300 ms.
     */
    private void playAnimator(com.chad.library.adapter.base.animation.BaseAnimation itemAnim, Animator anim, int position) {
        if (itemAnim instanceof com.chad.library.adapter.base.animation.SlideInRightAnimation) {
            anim.setDuration(slideDuration + 100).start();
        } else {
            anim.setDuration(duration).start();
        }
        anim.setInterpolator(interpolator);
    }

    @Override
    public int getItemCount() {
        return words.size();
    }

    /**
     * Caches the word text and the divider view once per holder.
     */
    class CatchWordViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        TextView wordText;
        View divider;

        public CatchWordViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            wordText = (TextView)itemView.findViewById(R.id.catchwords_item_tv);
            divider = itemView.findViewById(R.id.catchwords_item_v);
        }
    }
}
