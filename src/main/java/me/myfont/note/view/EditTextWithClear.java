/*
 * Keeps the clear icon in a field and moves it into and out of the right compound drawable slot as
 * focus and text change. A finger lifted over that slot empties the field. One TextWatcher drives
 * both the icon and the count listener.
 */
package me.myfont.note.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

import me.myfont.note.R;

/**
 * An input field with a clear icon at its right end (shown while it has focus and text) that
 * reports its character count on every change.
 */
public class EditTextWithClear extends AppCompatEditText {

    public interface OnTextNumberChangeListener {
        void onTextNumberChanged(int count);
    }

    private Drawable clearIcon;
    private OnTextNumberChangeListener textNumberChangeListener;

    public EditTextWithClear(Context context) {
        this(context, null);
    }

    public EditTextWithClear(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public EditTextWithClear(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The XML right drawable is used as the icon when one is set.
        clearIcon = getCompoundDrawables()[2];
        if (clearIcon == null && !isInEditMode()) {
            // The built-in icon is skipped in the layout editor preview.
            clearIcon = getResources().getDrawable(R.mipmap.mobile_clear);
        }
        if (clearIcon != null) {
            // setCompoundDrawables uses each drawable's bounds as they are, so the bounds are set
            // here once, to the icon's own size.
            clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
        }
        setClearIconVisible(false);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Text changed by code while the field has no focus leaves the icon hidden.
                setClearIconVisible(hasFocus() && s.length() > 0);
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (textNumberChangeListener != null) {
                    // Reports the full length after each change, so clearing the field with the
                    // icon reports 0.
                    textNumberChangeListener.onTextNumberChanged(s.length());
                }
            }
        });
    }

    public void setOnTextNumberChangeListener(OnTextNumberChangeListener listener) {
        this.textNumberChangeListener = listener;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // Losing focus always hides the icon; gaining focus shows it only when there is already
        // text.
        setClearIconVisible(focused && getText() != null && getText().length() > 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a finger lift counts, and only while the icon is shown, because a hidden icon
        // leaves the slot null.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
            // The icon's area: between the start of the right padding and the inner padding.
            boolean onIcon = event.getX() > (getWidth() - getTotalPaddingRight())
                    && event.getX() < (getWidth() - getPaddingRight());
            if (onIcon) {
                // Emptying the field fires the watcher, which hides the icon and reports 0.
                setText("");
            }
        }
        // The event still goes on to the field's own touch handling.
        return super.onTouchEvent(event);
    }

    private void setClearIconVisible(boolean visible) {
        Drawable[] drawables = getCompoundDrawables();
        // Only the right slot changes; the left, top and bottom drawables stay as they are.
        setCompoundDrawables(drawables[0], drawables[1], visible ? clearIcon : null, drawables[3]);
    }
}
