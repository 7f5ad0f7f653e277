/*
 * Builds a centered confirmation dialog from the confirm_dialog layout and configures it through
 * chained setters. create() makes a tap on the outer frame dismiss the dialog and stores the new
 * dialog in the static instance field. Every setter reads its views from that static field, not
 * from the receiver, so chain setters straight after create() and before any other ConfirmDialog
 * is created. onStart and onStop keep the field pointing at the dialog most recently started.
 * Title, message and button views are switched to visible only when a setter gets usable input.
 */
package me.myfont.note.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import me.myfont.note.R;

/**
 * 通用确认或提醒弹窗
 */
public class ConfirmDialog extends Dialog {

    /**
     * The dialog most recently created or started, and the target of every setter. onStop clears
     * it only if it still refers to the stopping dialog, so a newer dialog's reference survives an
     * older one stopping.
     */
    private static ConfirmDialog instance;
    /**
     * Context given at construction; the setters use it to resolve string, color and drawable
     * resource ids.
     */
    private Context context = null;

    /**
     * Callback for the first button. A click does not dismiss the dialog by itself; the
     * implementation receives the dialog and must dismiss it if that is wanted.
     */
    public interface OnButton1ClickListener {
        /**
         * 点击回调事件
         *
         * @param v      v
         * @param dialog dialog
         */
        void onClick2(View v, DialogInterface dialog);
    }

    /**
     * Callback for the second button, with the same rule: the dialog stays open unless the
     * implementation dismisses it.
     */
    public interface OnButton2ClickListener {
        /**
         * 点击回调事件
         *
         * @param v      v
         * @param dialog dialog
         */
        void onClick3(View v, DialogInterface dialog);
    }

    /**
     * The constructor create() uses, with the translucent style; it is private, so instances come
     * only from create().
     */
    private ConfirmDialog(Context context, int themeResId) {
        super(context, themeResId);

        this.context = context;
    }

    private ConfirmDialog(Context context) {
        super(context);

        this.context = context;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Re-registers this dialog whenever it starts, so setters called while it is showing
        // target it even if another dialog was created meanwhile.
        ConfirmDialog.instance = this;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Guards against an older dialog clearing a newer one's reference. Once the field is null,
        // every setter except setIcon dereferences it and throws NullPointerException.
        if (ConfirmDialog.instance == this) {
            ConfirmDialog.instance = null;
        }
    }

    /**
     * 新建
     *
     * @param context context
     * @return ConfirmDialog
     */
    public static ConfirmDialog create(Context context) {
        // The static field is assigned before any setter can run; the frame's dismiss listener
        // captures the local final copy.
        final ConfirmDialog dialog = ConfirmDialog.instance = new ConfirmDialog(context, R.style.DialogStyleTranslucent);

        ConfirmDialog.instance.setContentView(R.layout.confirm_dialog);

        // Centers the dialog window on screen.
        WindowManager.LayoutParams mParams = ConfirmDialog.instance.getWindow().getAttributes();
        mParams.gravity = Gravity.CENTER;

        // A tap on the outer frame, outside the content, dismisses the dialog.
        ConfirmDialog.instance.findViewById(R.id.confirm_dialog_frame__rl).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // This empty listener makes the content clickable, so it consumes taps; without it a tap
        // inside the content would fall through to the frame and dismiss the dialog.
        ConfirmDialog.instance.findViewById(R.id.confirm_dialog_content__ll).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });
        // Same reason as the content listener: it keeps taps on the icon from reaching the frame.
        ConfirmDialog.instance.findViewById(R.id.confirm_dialog_icon__iv).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });

        return ConfirmDialog.instance;
    }

    /**
     * 设置标题
     *
     * @param title title
     * @return ConfirmDialog
     */
    public ConfirmDialog setTitle(String title) {
        // A null or empty title leaves the title view untouched, visibility included. setTitleRes
        // writes the same view, so whichever is called last wins.
        TextView textView = ConfirmDialog.instance.findViewById(R.id.title);
        if (textView != null && !TextUtils.isEmpty(title)) {
            textView.setText(title);
            textView.setVisibility(View.VISIBLE);
        }

        return ConfirmDialog.instance;
    }
    /**
     * 设置图标
     *
     * @param iconRes iconRes
     * @return ConfirmDialog
     */
    public ConfirmDialog setIcon(Integer iconRes) {
        // The only setter that checks the static field for null. With a null field or a null icon
        // it changes nothing and returns the current field, which may be null.
        if (ConfirmDialog.instance != null && iconRes != null) {
            ConfirmDialog.instance.findViewById(R.id.confirm_dialog_icon__iv).setBackgroundResource(iconRes);
            ConfirmDialog.instance.findViewById(R.id.confirm_dialog_icon__iv).setVisibility(View.VISIBLE);
        }
        return ConfirmDialog.instance;
    }
    /**
     * 设置标题
     *
     * @param titleRes titleRes
     * @return ConfirmDialog
     */
    public ConfirmDialog setTitleRes(Integer titleRes) {
        TextView textView = ConfirmDialog.instance.findViewById(R.id.title);
        // titleRes is unboxed here, so a null id throws NullPointerException. An id that resolves
        // to an empty string leaves the title view untouched.
        String title = context.getString(titleRes);
        if (textView != null && !TextUtils.isEmpty(title)) {
            textView.setText(title);
            textView.setVisibility(View.VISIBLE);
        }

        return ConfirmDialog.instance;
    }

    /**
     * 设置警告信息
     *
     * @param message message
     * @return ConfirmDialog
     */
    public ConfirmDialog setMessage(String message) {
        // Makes the enclosing container visible rather than the TextView itself. Null or empty
        // text changes nothing. The four setters that write R.id.message share that view, so the
        // last call decides the text.
        TextView textView = ConfirmDialog.instance.findViewById(R.id.message);
        if (textView != null && !TextUtils.isEmpty(message)) {
            textView.setText(message);
            ConfirmDialog.instance.findViewById(R.id.confirm_dialog_message_message__ll).setVisibility(View.VISIBLE);
        }

        return ConfirmDialog.instance;
    }

    /**
     * 设置警告信息
     *
     * @param message message
     * @return ConfirmDialog
     */
    public ConfirmDialog setSpannableMessage(Spannable message) {
        // Same rules as setMessage, but it takes styled text. TextUtils.isEmpty checks the length,
        // so a zero-length Spannable changes nothing.
        TextView textView = ConfirmDialog.instance.findViewById(R.id.message);
        if (textView != null && !TextUtils.isEmpty(message)) {
            textView.setText(message);
            ConfirmDialog.instance.findViewById(R.id.confirm_dialog_message_message__ll).setVisibility(View.VISIBLE);
        }

        return ConfirmDialog.instance;
    }

    /**
     * 设置警告信息
     *
     * @param message message
     * @return ConfirmDialog
     */
    public ConfirmDialog setMessage2(String message) {
        // A second, independent message line with its own container; it never touches
        // R.id.message.
        TextView textView = ConfirmDialog.instance.findViewById(R.id.message2);
        if (textView != null && !TextUtils.isEmpty(message)) {
            textView.setText(message);
            ConfirmDialog.instance.findViewById(R.id.confirm_dialog_message2_message__ll).setVisibility(View.VISIBLE);
        }

        return ConfirmDialog.instance;
    }

    /**
     * 设置警告信息
     *
     * @param messageRes messageRes
     * @return ConfirmDialog
     */
    public ConfirmDialog setMessageRes(Integer messageRes) {
        TextView textView = ConfirmDialog.instance.findViewById(R.id.message);
        // messageRes is unboxed, so a null id throws; an empty resolved string changes nothing.
        String message = context.getString(messageRes);
        if (textView != null && !TextUtils.isEmpty(message)) {
            textView.setText(message);
            ConfirmDialog.instance.findViewById(R.id.confirm_dialog_message_message__ll).setVisibility(View.VISIBLE);
        }

        return ConfirmDialog.instance;
    }

    /**
     * 设置警告信息
     *
     * @param messageRes messageRes
     * @return ConfirmDialog
     */
    public ConfirmDialog setLeftAlignedMessageRes(Integer messageRes) {
        TextView textView = ConfirmDialog.instance.findViewById(R.id.message);
        // Unlike the other message setters, this one shows the container and sets the text without
        // an emptiness check. It switches the message view to left gravity, which stays for later
        // message setters on the same dialog.
        ConfirmDialog.instance.findViewById(R.id.confirm_dialog_message_message__ll).setVisibility(View.VISIBLE);
        if (textView != null) {
            textView.setGravity(Gravity.LEFT);
            textView.setText(context.getString(messageRes));
        }

        return ConfirmDialog.instance;
    }

    /**
     * 显示确认按钮
     *
     * @param button1 button1
     * @param onButton1ClickListener onButton1ClickListener
     */
    public void setButton1( String button1, Integer textColorRes, final OnButton1ClickListener onButton1ClickListener) {
        // Bold variant: it shows divider fengx1, forces fake-bold text and resolves textColorRes
        // as a single color. A null or empty label keeps the layout's existing text. The listener
        // must be non-null, because each click calls it without a check.
        TextView textView = ConfirmDialog.instance.findViewById(R.id.button1);
        if (textColorRes != null) {
            textView.setTextColor(context.getResources().getColor(textColorRes));
        }
        ConfirmDialog.instance.findViewById(R.id.fengx1).setVisibility(View.VISIBLE);
        textView.setVisibility(View.VISIBLE);
        textView.getPaint().setFakeBoldText(true);
        // The fake-bold flag changes only the paint, so this redraw is needed when the label is
        // left unchanged and setText does not run.
        textView.postInvalidate();

        if (!TextUtils.isEmpty(button1)) {
            textView.setText(button1);
        }

        textView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onButton1ClickListener.onClick2(v, ConfirmDialog.this);
            }
        });
    }

    /**
     * 显示确认按钮
     *
     * @param button1         button1
     * @param backgroundColor backgroundColor
     * @param onButton1ClickListener onButton1ClickListener
     */
    public void setButton1( String button1, Integer backgroundColor, Integer textColorRes, final OnButton1ClickListener onButton1ClickListener) {
        // Filled variant: backgroundColor is a drawable resource id, and textColorRes is resolved
        // as a ColorStateList so the text color can follow the view's state. Divider fengx1 is
        // hidden instead of shown, and the text weight is left as laid out.
        TextView textView = ConfirmDialog.instance.findViewById(R.id.button1);
        if (backgroundColor != null) {
            textView.setBackgroundDrawable(context.getResources().getDrawable(backgroundColor));
        }
        if (textColorRes != null) {
            textView.setTextColor(context.getResources().getColorStateList(textColorRes));
        }
        ConfirmDialog.instance.findViewById(R.id.fengx1).setVisibility(View.GONE);
        textView.setVisibility(View.VISIBLE);

        if (!TextUtils.isEmpty(button1)) {
            textView.setText(button1);
        }

        textView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onButton1ClickListener.onClick2(v, ConfirmDialog.this);
            }
        });
    }

    /**
     * 显示确认按钮
     *
     * @param button1         button1Res
     * @param textColorRes 颜色
     * @param onButton1ClickListener onButton1ClickListener
     */
    public void setButton1(Integer button1, Integer textColorRes, final OnButton1ClickListener onButton1ClickListener) {
        // The label is a string resource id, unboxed, so a null id throws. It shows fengx1 like
        // the bold variant but leaves the text weight as the layout sets it.
        TextView textView = ConfirmDialog.instance.findViewById(R.id.button1);
        if (textColorRes != null) {
            textView.setTextColor(context.getResources().getColor(textColorRes));
        }
        ConfirmDialog.instance.findViewById(R.id.fengx1).setVisibility(View.VISIBLE);
        textView.setVisibility(View.VISIBLE);

        if (!TextUtils.isEmpty(context.getString(button1))) {
            textView.setText(context.getString(button1));
        }

        textView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onButton1ClickListener.onClick2(v, ConfirmDialog.this);
            }
        });
    }

    /**
     * 显示取消按钮
     *
     * @param button2         button2
     * @param backgroundColor backgroundColor
     * @param onButton2ClickListener onButton2ClickListener
     */
    public void setButton2(String button2, Integer backgroundColor, Integer textColorRes, final OnButton2ClickListener onButton2ClickListener) {
        // Same background and ColorStateList handling as the filled setButton1. It leaves fengx1
        // and button2_v as they are.
        TextView textView = ConfirmDialog.instance.findViewById(R.id.button2);
        if (backgroundColor != null) {
            textView.setBackgroundDrawable(context.getResources().getDrawable(backgroundColor));
        }
        if (textColorRes != null) {
            textView.setTextColor(context.getResources().getColorStateList(textColorRes));
        }
        textView.setVisibility(View.VISIBLE);

        if (!TextUtils.isEmpty(button2)) {
            textView.setText(button2);
        }

        textView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onButton2ClickListener.onClick3(v, ConfirmDialog.this);
            }
        });
    }

    /**
     * 显示取消按钮
     *
     * @param button2         button2
     * @param textColorRes 颜色
     * @param onButton2ClickListener onButton2ClickListener
     */
    public void setButton2(String button2, Integer textColorRes, final OnButton2ClickListener onButton2ClickListener) {
        // Bold variant for the second button: one color from textColorRes, fake-bold text, and
        // postInvalidate so the weight change is drawn even when the label is unchanged.
        TextView textView = ConfirmDialog.instance.findViewById(R.id.button2);
        if (textColorRes != null) {
            textView.setTextColor(context.getResources().getColor(textColorRes));
        }
        textView.setVisibility(View.VISIBLE);

        if (!TextUtils.isEmpty(button2)) {
            textView.setText(button2);
        }
        textView.getPaint().setFakeBoldText(true);
        textView.postInvalidate();
        textView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onButton2ClickListener.onClick3(v, ConfirmDialog.this);
            }
        });
    }

    /**
     * 显示取消按钮
     *
     * @param button2         button2
     * @param textColorRes 颜色
     * @param onButton2ClickListener onButton2ClickListener
     */
    public void setButton2(Integer button2,Integer textColorRes,  final OnButton2ClickListener onButton2ClickListener) {
        // The label comes from a string resource id; a null id throws on unboxing, and the text
        // weight is left as laid out.
        TextView textView = ConfirmDialog.instance.findViewById(R.id.button2);
        if (textColorRes != null) {
            textView.setTextColor(context.getResources().getColor(textColorRes));
        }
        textView.setVisibility(View.VISIBLE);

        if (!TextUtils.isEmpty(context.getString(button2))) {
            textView.setText(context.getString(button2));
        }

        textView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onButton2ClickListener.onClick3(v, ConfirmDialog.this);
            }
        });
    }

    /**
     * 隐藏按钮间分隔线
     */
    public void hideDividers() {
        // The bold and resource-label setButton1 variants make fengx1 visible, so call this after
        // them or the divider shows again.
        ConfirmDialog.instance.findViewById(R.id.fengx1).setVisibility(View.GONE);
        ConfirmDialog.instance.findViewById(R.id.button2_v).setVisibility(View.GONE);
    }
}
