/*
 * Shows a modal loading indicator: show() swaps the base progress dialog's content for an inflated
 * custom view holding a message text and a frame-animated image, and dismiss() stops that
 * animation and drops the image background before closing. The message and the animating flag are
 * only read in show(), so they must be set before it to take effect.
 */
package me.myfont.note.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import me.myfont.note.R;

public class LoadingDialog extends ProgressDialog {

    private Context context;
    private ImageView loadingImage;
    private AnimationDrawable animation;
    private boolean animating = true;
    private CharSequence message;

    public LoadingDialog(Context context) {
        this(context, R.style.DialogMeetStyle);
    }

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    /**
     * Kept locally because the custom layout has its own text view, which is filled from this
     * value on the next show().
     */
    @Override
    public void setMessage(CharSequence message) {
        super.setMessage(message);
        this.message = message;
    }

    public void setAnimating(boolean animating) {
        this.animating = animating;
    }

    @Override
    public void show() {
        super.show();
        View view = LayoutInflater.from(context)
                .inflate(R.layout.progress_dialog_common, null);

        TextView inputProgressText =
                (TextView) view.findViewById(R.id.progress_dialog_common_tv);
        if (!TextUtils.isEmpty(message))
            inputProgressText.setText(message);
        loadingImage = (ImageView) view.findViewById(R.id.progress_dialog_common_iv);

        loadingImage.setBackgroundResource(R.drawable.progress_dialog_common_loading);
        if (animating) {
            // The background resource must be an animation list for this cast to work; when
            // animating is false the image is hidden and no animation is started.
            animation = (AnimationDrawable) loadingImage.getBackground();
            animation.start();
        } else {
            loadingImage.setVisibility(View.GONE);
        }

        this.setContentView(view);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void dismiss() {
        if (animation != null) {
            animation.stop();
        }
        if (loadingImage != null) {
            loadingImage.setBackgroundDrawable(null);
        }
        super.dismiss();
    }

}
