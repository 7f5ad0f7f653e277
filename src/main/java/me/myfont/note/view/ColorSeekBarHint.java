/*
 * Installs its own change listener on the SeekBar and forwards the user's drags to a
 * ColorProgressListener. The text that listener returns goes into a popup that follows the thumb,
 * tinted with that text parsed as a colour. The popup and its text view are created on the first
 * hint and then reused. The popup is hidden when tracking stops and when the view leaves its
 * window.
 */
package me.myfont.note.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * A colour slider. While the user drags it, the listener turns the progress into a colour and
 * returns its text, which is shown as a hint above the thumb. The thumb is always a
 * GradientDrawable, so callers can recolour it.
 */
public class ColorSeekBarHint extends SeekBar {

    /**
     * Implementations override one of the two progress methods (both names are in use); the other
     * one forwards to it.
     */
    public interface ColorProgressListener {
        /** @return the hint text for this progress (the chosen colour) */
        default String onProgressChanged(ColorSeekBarHint seekBar, int progress) {
            // The two defaults call each other, so an implementation that overrides neither would
            // recurse without end.
            return onProgressChange(seekBar, progress);
        }

        default String onProgressChange(ColorSeekBarHint seekBar, int progress) {
            return onProgressChanged(seekBar, progress);
        }

        void onStopTrackingTouch(ColorSeekBarHint seekBar);
    }

    private static final int THUMB_SIZE_DP = 20;

    private ColorProgressListener progressListener;
    private PopupWindow hintPopup;
    private TextView hintView;

    public ColorSeekBarHint(Context context) {
        this(context, null);
    }

    public ColorSeekBarHint(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.seekBarStyle);
    }

    public ColorSeekBarHint(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // A themed thumb of any other kind is replaced by a 20 dp white oval with a 1 dp light
        // grey outline.
        if (!(getThumb() instanceof GradientDrawable)) {
            GradientDrawable thumb = new GradientDrawable();
            thumb.setShape(GradientDrawable.OVAL);
            int size = dp(THUMB_SIZE_DP);
            thumb.setSize(size, size);
            thumb.setColor(Color.WHITE);
            thumb.setStroke(dp(1), Color.LTGRAY);
            setThumb(thumb);
        }
        // This takes SeekBar's single listener slot. A later setOnSeekBarChangeListener call from
        // outside would replace it, which would stop both the hints and the forwarding.
        super.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only the user's moves choose a colour; progress set by code only shows it.
                if (fromUser && progressListener != null) {
                    showHint(progressListener.onProgressChanged(ColorSeekBarHint.this, progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The hint goes away before the listener hears that the drag ended.
                hideHint();
                if (progressListener != null) {
                    progressListener.onStopTrackingTouch(ColorSeekBarHint.this);
                }
            }
        });
    }

    public void setOnProgressChangeListener(ColorProgressListener listener) {
        this.progressListener = listener;
    }

    private void showHint(String text) {
        // A null text shows nothing. Without a window token the view is not attached, and the
        // popup could not be shown.
        if (text == null || getWindowToken() == null) {
            return;
        }
        if (hintPopup == null) {
            hintView = new TextView(getContext());
            hintView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            hintView.setTextColor(Color.WHITE);
            hintView.setPadding(dp(6), dp(2), dp(6), dp(2));
            hintPopup = new PopupWindow(hintView, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, false);
            // The popup is neither touchable nor focusable, so the drag keeps going to the seek
            // bar.
            hintPopup.setTouchable(false);
        }
        hintView.setText(text);
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(dp(4));
        try {
            // Text that Color.parseColor rejects gets a dark grey background instead.
            bg.setColor(Color.parseColor(text));
        } catch (IllegalArgumentException e) {
            bg.setColor(Color.DKGRAY);
        }
        hintView.setBackground(bg);
        // The text view is measured with no limits, so its width and height are known before it is
        // placed.
        hintView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        int[] location = new int[2];
        getLocationInWindow(location);
        Drawable thumb = getThumb();
        Rect bounds = thumb != null ? thumb.getBounds() : new Rect();
        // Thumb bounds are relative to the padded track shifted by the thumb offset. Take the view
        // at window x 10, left padding 16, offset 10, thumb centre 110 and a 60 px wide hint: 10 +
        // 16 - 10 + 110 - 30 = 96, which centres the hint over the thumb.
        int x = location[0] + getPaddingLeft() - getThumbOffset() + bounds.centerX() - hintView.getMeasuredWidth() / 2;
        // The hint's bottom sits 4 dp above the seek bar's top.
        int y = location[1] - hintView.getMeasuredHeight() - dp(4);
        try {
            if (hintPopup.isShowing()) {
                // Passing -1 keeps the popup's current width and height.
                hintPopup.update(x, y, -1, -1);
            } else {
                hintPopup.showAtLocation(this, Gravity.NO_GRAVITY, x, y);
            }
        } catch (RuntimeException e) {
            // The window is going away; the hint is only decoration.
        }
    }

    private void hideHint() {
        if (hintPopup != null && hintPopup.isShowing()) {
            try {
                hintPopup.dismiss();
            } catch (RuntimeException ignored) {
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The popup is dismissed before detaching, so it does not outlive the window it was shown
        // over.
        hideHint();
        super.onDetachedFromWindow();
    }

    private int dp(float value) {
        // Rounds to the nearest pixel: 4 dp at density 2.625 is 10.5, which becomes 11.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
