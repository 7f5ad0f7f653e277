/*
 * Shows a full-screen, non-cancelable dialog whose message links to the service agreement and
 * privacy policy screens, with two buttons that call listeners the caller supplies.
 * ProtocolDialogBuilder holds the listeners, and create() adds the layout, styles the message and
 * wires the buttons. Every constructor calls show() at once, so the dialog is already on screen
 * when create() adds its content. Neither button dismisses the dialog itself; the listeners
 * receive the dialog and decide.
 */
package me.myfont.note.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import me.myfont.note.R;
import me.myfont.note.ui.login.AgreementActivity;
import me.myfont.note.ui.user.AboutActivity;

/**
 * Full-screen dialog asking the user to accept the service agreement and privacy policy.
 */
public class ProtocolDialog extends Dialog {

    public ProtocolDialog(Context context) {
        super(context);
        showDialog();
    }

    public ProtocolDialog(Context context, int themeResId) {
        super(context, themeResId);
        showDialog();
    }

    protected ProtocolDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        showDialog();
    }

    /**
     * Because this runs inside each constructor, constructing a ProtocolDialog is enough to
     * display it.
     */
    private void showDialog() {
        super.show();
    }

    public static class ProtocolDialogBuilder {
        private Context context;
        private OnClickListener positiveListener;
        private OnClickListener negativeListener;
        private boolean cancelable;

        public ProtocolDialogBuilder(Context context) {
            this.context = context;
        }

        public ProtocolDialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * OnClickListener here is DialogInterface.OnClickListener, reached through Dialog; its
         * onClick receives the dialog and BUTTON_POSITIVE.
         */
        public ProtocolDialogBuilder setPositiveButton(OnClickListener listener) {
            this.positiveListener = listener;
            return this;
        }

        public ProtocolDialogBuilder setNegativeButton(OnClickListener listener) {
            this.negativeListener = listener;
            return this;
        }

        public ProtocolDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final ProtocolDialog dialog = new ProtocolDialog(context, R.style.DialogStyleFullscreen);
            View layout = inflater.inflate(R.layout.dialog_main_protocol, null);
            // MATCH_PARENT params let the layout fill the full-screen themed window.
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            TextView tvMsg = layout.findViewById(R.id.tv_main_protocol_message);
            TextView tvPositive = layout.findViewById(R.id.tv_main_protocol_positive);
            TextView tvNegative = layout.findViewById(R.id.tv_main_protocol_negative);
            // The link offsets below count back from the end of this text, so editing anything
            // from the first title bracket onward moves the links.
            String mMessage = "欢迎使用手迹秀秀！手迹秀秀非常重视您的隐私和个人信息保护。在您使用手迹秀秀前，请认真阅读《用户服务协议》及《隐私政策》，您同意并接受全部条款后方可开始使用手迹秀秀。";
            SpannableString spannableString = new SpannableString(mMessage);
            // updateDrawState removes the underline without calling super, so the default link
            // color is not applied; the ForegroundColorSpan below supplies the color instead.
            ClickableSpan clickableSpanProtocol = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    //跳转用户服务协议
                    context.startActivity(new Intent(context, AgreementActivity.class));
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setUnderlineText(false);
                }
            };
            ClickableSpan clickableSpanPrivacy = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    //跳转隐私政策
                    Intent intent = new Intent(context, AboutActivity.class);
                    intent.putExtra("show_privacy", "yes");
                    context.startActivity(intent);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setUnderlineText(false);
                }
            };
            // Offsets from the end: the range length-38 to length-30 is 8 characters, the first
            // bracketed title with its brackets. The range length-29 to length-23 is 6 characters,
            // the second bracketed title, skipping the connecting character between them. Both
            // ranges hold only while the 23 characters after the second title stay unchanged.
            spannableString.setSpan(clickableSpanProtocol, spannableString.length() - 38, spannableString.length() - 30, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(clickableSpanPrivacy, spannableString.length() - 29, spannableString.length() - 23, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            //设置颜色
            spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.yellow_f6d11c)), spannableString.length() - 38, spannableString.length() - 30, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The color spans reuse the clickable ranges, so the links appear yellow and without
            // an underline.
            spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.yellow_f6d11c)), spannableString.length() - 29, spannableString.length() - 23, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // ClickableSpan taps fire only with LinkMovementMethod; the transparent highlight
            // hides the color shown while a link is pressed.
            tvMsg.setMovementMethod(LinkMovementMethod.getInstance());
            tvMsg.setHighlightColor(Color.TRANSPARENT);
            tvMsg.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            tvMsg.setLineSpacing(context.getResources().getDimension(R.dimen.width_24), 0f);
            tvMsg.setText(spannableString);
            // The cast requires the parent to supply margin-capable layout params; requestLayout
            // applies the edited margins.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) tvMsg.getLayoutParams();
            params.leftMargin = (int) context.getResources().getDimension(R.dimen.width_30);
            params.rightMargin = (int) context.getResources().getDimension(R.dimen.width_30);
            params.topMargin = (int) context.getResources().getDimension(R.dimen.width_20);
            tvMsg.requestLayout();
            // With no listener set, the button gets no click handler. Because the dialog is not
            // cancelable, the user then cannot dismiss it any other way.
            if (positiveListener != null) {
                tvPositive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                });
            }
            if (negativeListener != null) {
                tvNegative.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    }
                });
            }
            // Blocks dismissal by the back key and by a touch outside the dialog.
            dialog.setCancelable(false);
            return dialog;
        }
    }
}
