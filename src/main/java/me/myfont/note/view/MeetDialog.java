/*
 * Builds a centered custom dialog from one layout whose title, icon, message lines and up to two
 * buttons are filled and made visible by setters, most of which return this same instance for
 * chaining. The constructor wires the outer frame so a tap outside the content box dismisses only
 * while the local flag allows it. The close icon dismisses by default until setCloseListener
 * replaces that handler. Button clicks hand the view and this dialog to caller listeners and never
 * dismiss by themselves, so a listener must close the dialog when that is wanted.
 */
package me.myfont.note.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import me.myfont.note.R;
import me.myfont.note.util.DensityUtil;

public class MeetDialog extends Dialog {

    private Context context = null;
    /**
     * Points at this instance; the setters return it so calls can be chained, and the click
     * listeners pass it on as the DialogInterface.
     */
    private MeetDialog dialog = null;
    /**
     * Read by the frame's click handler; defaults to true, so outside taps close the dialog unless
     * turned off.
     */
    private boolean canceledOnTouchOutside = true;

    public MeetDialog(Context context) {
        this(context, R.style.DialogStyleFullscreen);
    }

    public MeetDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        dialog = this;
        dialog.setContentView(R.layout.meet_dialog);
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.CENTER;
        }
        // Outer frame: a tap that lands here counts as outside the content, so it dismisses only
        // when canceledOnTouchOutside is true.
        dialog.findViewById(R.id.meet_dialog_frame__rl).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        if (canceledOnTouchOutside == true) {
                            dialog.dismiss();
                        }
                    }
                });
        // These empty listeners make the content box and the icon clickable, so they consume taps
        // inside them and those taps never reach the frame's dismiss handler.
        dialog.findViewById(R.id.meet_dialog_content__ll).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                    }
                });
        dialog.findViewById(R.id.meet_dialog_icon__iv)
                .setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                    }
                });
        // Default close behaviour; setCloseListener replaces this listener, after which closing is
        // up to the caller.
        dialog.findViewById(R.id.meet_dialog_content_close_iv)
                .setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * 点击对话框外部区域时是否关闭
     */
    @Override
    public void setCanceledOnTouchOutside(boolean canceled) {
        // Only the local flag is updated and the Dialog superclass method is not called, so the
        // frame's click handler is what applies this setting.
        canceledOnTouchOutside = canceled;
    }

    public MeetDialog setTitle(String title) {

        TextView titleView = (TextView) dialog.findViewById(R.id.title);
        // A null or empty title leaves the title view as the layout declared it; otherwise the
        // text is set and the view is shown.
        if (titleView != null && !TextUtils.isEmpty(title)) {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        }

        return dialog;
    }

    public MeetDialog setTitlePadding(int pdp_top) {

        TextView titleView = (TextView) dialog.findViewById(R.id.title);
        // pdp_top is in dp and is converted to pixels, while left, right and bottom padding are
        // reset to 0; for example 12 gives 12dp of top padding only.
        titleView.setPadding(0, DensityUtil.dpToPx(context, pdp_top), 0, 0);

        return dialog;
    }

    public MeetDialog setContentPadding(int pdp_top) {

        LinearLayout content = (LinearLayout) dialog.findViewById(R.id.meet_dialog_contents);
        content.setPadding(0, DensityUtil.dpToPx(context, pdp_top), 0, 0);

        return dialog;
    }

    public MeetDialog setMessageMinHeight(int minHeight) {

        LinearLayout messageContent =
                (LinearLayout) dialog.findViewById(R.id.meet_dialog_message_message__ll);
        // Takes pixels as given, unlike setContentMinHeight, which converts from dp; passing 100
        // here means 100px, there 100dp.
        messageContent.setMinimumHeight(minHeight);

        return dialog;

    }

    public MeetDialog setContentMinHeight(int minHeight) {

        // Looked up through this dialog directly rather than the dialog field; both refer to the
        // same instance.
        LinearLayout content = (LinearLayout) findViewById(R.id.meet_dialog_content__ll);
        content.setMinimumHeight(DensityUtil.dpToPx(context, minHeight));

        return dialog;

    }

    public MeetDialog setIcon(Drawable icon) {

        // A null icon changes nothing; otherwise the drawable becomes the icon view's background
        // and the icon is shown.
        if (dialog != null && icon != null) {
            dialog.findViewById(R.id.meet_dialog_icon__iv).setBackground(icon);
            dialog.findViewById(R.id.meet_dialog_icon__iv).setVisibility(View.VISIBLE);
        }

        return dialog;
    }

    public MeetDialog setCloseVisible(Boolean flag) {

        // GONE rather than INVISIBLE, so the hidden close icon takes no space in the layout.
        if (flag) {
            dialog.findViewById(R.id.meet_dialog_content_close_iv).setVisibility(View.VISIBLE);
        } else {
            dialog.findViewById(R.id.meet_dialog_content_close_iv).setVisibility(View.GONE);
        }

        return dialog;
    }

    public MeetDialog setTitleRes(Integer resId) {

        TextView titleView = (TextView) dialog.findViewById(R.id.title);

        // The resource is resolved before the checks, so an empty string resource leaves the title
        // untouched, just as setTitle does.
        String title = context.getString(resId);
        if (titleView != null && !TextUtils.isEmpty(title)) {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        }

        return dialog;
    }

    public MeetDialog setMessage(String message) {

        TextView messageView = (TextView) dialog.findViewById(R.id.message);
        // The message container is shown only when non-empty text is set; a null or empty message
        // leaves both views unchanged.
        if (messageView != null && !TextUtils.isEmpty(message)) {
            messageView.setText(message);

            LinearLayout messageContent =
                    (LinearLayout) dialog.findViewById(R.id.meet_dialog_message_message__ll);
            messageContent.setVisibility(View.VISIBLE);

        }

        return dialog;
    }

    public MeetDialog setMessageTextSize(String message,float size) {

        TextView messageView = (TextView) dialog.findViewById(R.id.message);
        if (messageView != null && !TextUtils.isEmpty(message)) {
            // size goes to TextView.setTextSize(float), which reads it in scaled pixels.
            messageView.setTextSize(size);
            messageView.setText(message);

            LinearLayout messageContent =
                    (LinearLayout) dialog.findViewById(R.id.meet_dialog_message_message__ll);

            LinearLayout.LayoutParams params =
                    (LinearLayout.LayoutParams) messageContent.getLayoutParams();
            // Both side margins of the message container become 40dp, and requestLayout makes the
            // changed params take effect.
            params.leftMargin = DensityUtil.dpToPx(context, 40.0F);
            params.rightMargin = DensityUtil.dpToPx(context, 40.0F);
            messageContent.requestLayout();

            messageContent.setVisibility(View.VISIBLE);

        }

        return dialog;
    }

    public MeetDialog setMessageSpannable(Spannable message) {

        TextView messageView = (TextView) dialog.findViewById(R.id.message);
        // Same flow as setMessage, but the given text keeps its spans.
        if (messageView != null && !TextUtils.isEmpty(message)) {
            messageView.setText(message);

            LinearLayout messageContent =
                    (LinearLayout) dialog.findViewById(R.id.meet_dialog_message_message__ll);
            messageContent.setVisibility(View.VISIBLE);

        }

        return dialog;
    }

    public MeetDialog setMessage2(String message) {

        // Fills a second message line with its own container; the first message is not touched.
        TextView messageView = (TextView) dialog.findViewById(R.id.message2);
        if (messageView != null && !TextUtils.isEmpty(message)) {
            messageView.setText(message);

            LinearLayout messageContent =
                    (LinearLayout) dialog.findViewById(R.id.meet_dialog_message2_message__ll);
            messageContent.setVisibility(View.VISIBLE);
        }

        return dialog;
    }

    public MeetDialog setMessageRes(Integer resId) {

        TextView messageView = (TextView) dialog.findViewById(R.id.message);

        String message = context.getString(resId);
        if (messageView != null && !TextUtils.isEmpty(message)) {
            messageView.setText(message);

            LinearLayout messageContent =
                    (LinearLayout) dialog.findViewById(R.id.meet_dialog_message_message__ll);
            messageContent.setVisibility(View.VISIBLE);

        }

        return dialog;
    }

    public MeetDialog setMessageResLeft(Integer resId) {

        TextView messageView = (TextView) dialog.findViewById(R.id.message);

        // Unlike setMessageRes, the container is shown before any check and the resource text is
        // set left-aligned even when it is empty.
        LinearLayout messageContent =
                (LinearLayout) dialog.findViewById(R.id.meet_dialog_message_message__ll);
        messageContent.setVisibility(View.VISIBLE);

        if (messageView != null) {
            messageView.setGravity(Gravity.LEFT);
            messageView.setText(context.getString(resId));
        }

        return dialog;
    }

    /**
     * Receives the tapped view and this dialog; the dialog stays open unless the listener
     * dismisses it.
     */
    public interface OnPrimaryClickListener {

        void onClick(View view, DialogInterface meetDialog);

    }

    public void setButton1(String text, Integer textColor,
                           final OnPrimaryClickListener listener) {

        TextView dialogPrimaryBtn = (TextView) dialog.findViewById(R.id.button1);

        if (textColor != null) {
            // textColor is a color resource id resolved to a single color; the Style variants
            // resolve a color state list instead.
            dialogPrimaryBtn.setTextColor(context.getResources().getColor(textColor));
        }
        // This variant shows the fengx1 view alongside the button, whereas setButton1Style hides
        // it.
        dialog.findViewById(R.id.fengx1).setVisibility(View.VISIBLE);
        dialogPrimaryBtn.setVisibility(View.VISIBLE);
        dialogPrimaryBtn.postInvalidate();
        if (!TextUtils.isEmpty(text)) {
            dialogPrimaryBtn.setText(text);
        }
        // Each call replaces any listener set on this button before.
        dialogPrimaryBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                listener.onClick(v, dialog);
            }
        });

    }

    public void setButton1Style(String text, Integer resBackground, Integer textColor,
                                final OnPrimaryClickListener listener) {

        TextView dialogPrimaryBtn = (TextView) dialog.findViewById(R.id.button1);

        if (resBackground != null) {
            // resBackground and textColor are resource ids, and null leaves the current background
            // or color; a color state list lets the text color change with the button's state.
            dialogPrimaryBtn.setBackgroundDrawable(context.getResources()
                    .getDrawable(resBackground));
        }

        if (textColor != null) {
            dialogPrimaryBtn.setTextColor(context.getResources()
                    .getColorStateList(textColor));
        }

        dialog.findViewById(R.id.fengx1).setVisibility(View.GONE);
        dialogPrimaryBtn.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(text)) {
            dialogPrimaryBtn.setText(text);
        }
        dialogPrimaryBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                listener.onClick(v, dialog);
            }
        });

    }

    public void setButton1Res(Integer resId, Integer textColor,
                              final OnPrimaryClickListener listener) {

        TextView dialogPrimaryBtn = (TextView) dialog.findViewById(R.id.button1);

        if (textColor != null) {
            dialogPrimaryBtn.setTextColor(context.getResources().getColor(textColor));
        }
        dialog.findViewById(R.id.fengx1).setVisibility(View.VISIBLE);
        dialogPrimaryBtn.setVisibility(View.VISIBLE);
        // The string is resolved before the empty check, so an empty string resource keeps the
        // layout's default button text.
        if (!TextUtils.isEmpty(context.getString(resId))) {
            dialogPrimaryBtn.setText(context.getString(resId));
        }
        dialogPrimaryBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                listener.onClick(v, dialog);
            }
        });

    }

    /**
     * Same shape as OnPrimaryClickListener, used for the second button.
     */
    public interface OnSecondaryClickListener {

        void onClick(View view, DialogInterface meetDialog);

    }

    public void setButton2Style(String text, Integer resBackground, Integer textColor,
                                final OnSecondaryClickListener listener) {

        TextView dialogSecondaryBtn = (TextView) dialog.findViewById(R.id.button2);

        if (resBackground != null) {
            dialogSecondaryBtn.setBackgroundDrawable(context.getResources()
                    .getDrawable(resBackground));
        }

        if (textColor != null) {
            dialogSecondaryBtn.setTextColor(context.getResources()
                    .getColorStateList(textColor));
        }

        dialogSecondaryBtn.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(text)) {
            dialogSecondaryBtn.setText(text);
        }
        dialogSecondaryBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                listener.onClick(v, dialog);
            }
        });

    }

    public void setButton2(String text, Integer textColor,
                           final OnSecondaryClickListener listener) {

        TextView dialogSecondaryBtn = (TextView) dialog.findViewById(R.id.button2);

        if (textColor != null) {
            dialogSecondaryBtn.setTextColor(context.getResources().getColor(textColor));
        }
        dialogSecondaryBtn.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(text)) {
            dialogSecondaryBtn.setText(text);
        }
        // Only this variant draws the label in fake bold; postInvalidate schedules a redraw so the
        // paint change shows.
        dialogSecondaryBtn.getPaint().setFakeBoldText(true);
        dialogSecondaryBtn.postInvalidate();
        dialogSecondaryBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                listener.onClick(v, dialog);
            }
        });

    }

    public void setButton2Res(Integer resId, Integer textColor,
                              final OnSecondaryClickListener listener) {

        TextView dialogSecondaryBtn = (TextView) dialog.findViewById(R.id.button2);

        if (textColor != null) {
            dialogSecondaryBtn.setTextColor(context.getResources().getColor(textColor));
        }
        dialogSecondaryBtn.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(context.getString(resId))) {
            dialogSecondaryBtn.setText(context.getString(resId));
        }
        dialogSecondaryBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                listener.onClick(v, dialog);
            }
        });

    }

    public interface OnCloseClickListener {
        void onClick(View view, DialogInterface meetDialog);
    }

    /**
     * Replaces the dismissing handler set in the constructor, so the close icon then does only
     * what the listener does.
     */
    public void setCloseListener(final OnCloseClickListener listener) {
        dialog.findViewById(R.id.meet_dialog_content_close_iv).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                listener.onClick(v, dialog);
            }
        });
    }

    /**
     * Hides fengx1 and the button2_v view; button1 itself keeps its current visibility.
     */
    public void hideButtons() {
        dialog.findViewById(R.id.fengx1).setVisibility(View.GONE);
        dialog.findViewById(R.id.button2_v).setVisibility(View.GONE);
    }

}
