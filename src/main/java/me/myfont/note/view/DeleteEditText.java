/*
 * An edit text that shows a clear icon at its right end while it has focus and holds text, and
 * empties itself when that icon is tapped; it can also play a short horizontal shake. initView
 * registers the view as its own focus and text listener. Both callbacks route through
 * setClearIconVisible, which swaps only the right compound drawable. The hasFocus field, set in
 * onFocusChange, decides whether text edits may show the icon.
 */
package me.myfont.note.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;

import me.myfont.note.R;

/**
 * 带删除按钮的输入框
 */
public class DeleteEditText extends AppCompatEditText implements TextWatcher, View.OnFocusChangeListener {


    private Drawable clearIcon;

    private boolean hasFocus; // 判断是否獲取焦點

    public DeleteEditText(Context context) {
        this(context, null);
    }

    public DeleteEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public DeleteEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * 初始化视图
     */
    private void initView() {
        // In the layout editor preview setup is skipped, so clearIcon stays unset and no listeners
        // are attached.
        if (isInEditMode()) {
            return;
        }
        setCompoundDrawablePadding(10); // 图标和文字的间距 10px
        // Index 2 is the right drawable; one given in XML is reused as the clear icon, otherwise
        // the default resource is loaded.
        clearIcon = getCompoundDrawables()[2]; // 获得删除图标的引用
        if (clearIcon == null) {
            clearIcon = getResources().getDrawable(
                    R.mipmap.mobile_clear);
        }
        // setCompoundDrawables draws nothing without bounds, so the icon is sized to its intrinsic
        // width and height.
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
        setOnFocusChangeListener(this);
        addTextChangedListener(this);
        // Starts hidden; the icon appears only once focus and non-empty text coincide.
        setClearIconVisible(false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            Drawable drawableRight = getCompoundDrawables()[2];
            if (drawableRight != null) {
                // The hit zone is the band between the text area's right edge and the right
                // padding, which is where the right drawable and its compound padding sit.
                boolean touchable = event.getX() > (getWidth() - getTotalPaddingRight()) && (event.getX() < (getWidth() - getPaddingRight()));
                if (touchable) {
                    // Clearing the text fires onTextChanged, which hides the icon while focused.
                    setText("");
                }
            }
        }

        return super.onTouchEvent(event);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        this.hasFocus = hasFocus;
        if (this.hasFocus) {
            setClearIconVisible(getText().length() > 0);
        } else {
            setClearIconVisible(false);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (hasFocus) {
            // Text changes made while unfocused leave the icon as it was.
            setClearIconVisible(s.length() > 0);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    /**
     * 设置清除图标的显示与隐藏
     *
     */
    protected void setClearIconVisible(boolean visible) {
        Drawable right = visible ? clearIcon : null;
        // Left, top and bottom drawables are passed back unchanged, so only the right slot is
        // toggled.
        setCompoundDrawables(getCompoundDrawables()[0],
                getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
    }

    /**
     * 开始晃动动画
     *
     */
    public void startShakeAnimation() {
        //执行动画
        this.setAnimation(createShakeAnimation(5));
    }

    /**
     * 晃动动画
     */
    public static Animation createShakeAnimation(int counts) {
        // Moves 10 px to the right and back; CycleInterpolator repeats the swing counts times
        // within the 1000 ms, so counts 5 gives five swings of 200 ms each.
        Animation translateAnimation = new TranslateAnimation(0, 10, 0, 0);
        translateAnimation.setInterpolator(new CycleInterpolator(counts)); //来回晃动
        translateAnimation.setDuration(1000);
        return translateAnimation;
    }
}
