/*
 * Shows a full-screen popup of share targets for an Article and sends each tap to a ShareUtil.
 * Both show methods first store the activity, article, Weibo share handler and a new ShareUtil in
 * fields. onClick later reads those fields, so a show method must run before any click arrives. A
 * touch listener on the popup's root closes it when a touch is lifted above the share panel. The
 * inner WeiboAuthListener reports Weibo auth results with toasts.
 */
package me.myfont.note.util;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.share.WbShareHandler;

import me.myfont.note.R;
import me.myfont.note.model.Article;

public class ShareDialog implements View.OnClickListener{

    private PopupWindow popupWindow;
    private Activity activity;
    private WbShareHandler shareHandler;
    private ShareUtil shareHelper;
    private Article article;

    /**
     * Each call replaces the stored article, handler, helper and popup, so onClick always acts on
     * the most recently shown dialog. The id must name a view in act, because that view anchors
     * showAtLocation.
     */
    public void showShareDialog(int id, Activity act, Article article, WbShareHandler mShareHandler, final SsoHandler sinaSsoHandler) {

        shareHelper = new ShareUtil(act);
        activity = act;
        this.article = article;
        this.shareHandler = mShareHandler;

        LayoutInflater inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final View view = inflater.inflate( R.layout.dialog_share, null );

        // Both sizes are MATCH_PARENT, so the popup covers the whole window. The area outside the
        // panel belongs to the root view, and that is where the touch listener acts.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

        popupWindow.setFocusable(true);
        popupWindow.showAtLocation((View) act.findViewById(id), Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
        ImageView qqIV = (ImageView) view.findViewById(R.id.dialog_share_qq_iv);
        qqIV.setOnClickListener(this);
        view.findViewById(R.id.dialog_share_qq_zone_iv).setOnClickListener(this);
        view.findViewById(R.id.dialog_share_wxc_iv).setOnClickListener(this);
        ((ImageView) view.findViewById(R.id.dialog_share_wx_iv)).setOnClickListener(this);
        ((ImageView) view.findViewById(R.id.dialog_share_weibo_iv)).setOnClickListener(this);
        ((TextView) view.findViewById(R.id.dialog_share_cancel)).setOnClickListener(this);

        // The listener compares where a touch is lifted with the top of share_layout, using 100 px
        // if that layout is missing. For example, with the panel top at 1200, lifting at y=800
        // dismisses the popup and lifting at y=1300 keeps it. Only ACTION_UP is checked, so a drag
        // that starts inside the panel and ends above it also dismisses. Returning true consumes
        // every touch that reaches the root.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.share_layout);
                int top = 100;
                if(linearLayout != null){
                    top = linearLayout.getTop();
                }
                int y=(int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < top) {
                        popupWindow.dismiss();
                    }
                }
                return true;
            }
        });
    }

    /**
     * Works like showShareDialog but adds a poster button. Whether haibaoPath is null decides both
     * the layout, dialog_share_detail or dialog_share_detail2, and which poster view id is looked
     * up.
     */
    public void showDetailShareDialog(String haibaoPath,int id, Activity act, Article article, WbShareHandler mShareHandler, final SsoHandler sinaSsoHandler) {

        shareHelper = new ShareUtil(act);
        activity = act;
        this.article = article;
        this.shareHandler = mShareHandler;

        LayoutInflater inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = haibaoPath==null?inflater.inflate( R.layout.dialog_share_detail, null ):inflater.inflate( R.layout.dialog_share_detail2, null );
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setFocusable(true);
        popupWindow.showAtLocation((View) act.findViewById(id), Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
        // The poster view id must belong to the layout inflated just above; otherwise findViewById
        // returns null and setting the listener throws.
        ImageView haibao = haibaoPath==null?(ImageView) view.findViewById(R.id.dialog_share_haibao_iv):(ImageView)view.findViewById(R.id.dialog_share_haibao_iv2);
        haibao.setOnClickListener(this);
        ImageView qqIV = (ImageView) view.findViewById(R.id.dialog_share_qq_iv);
        qqIV.setOnClickListener(this);
        view.findViewById(R.id.dialog_share_qq_zone_iv).setOnClickListener(this);
        view.findViewById(R.id.dialog_share_wxc_iv).setOnClickListener(this);
        ((ImageView) view.findViewById(R.id.dialog_share_wx_iv)).setOnClickListener(this);
        ((ImageView) view.findViewById(R.id.dialog_share_weibo_iv)).setOnClickListener(this);
        ((TextView) view.findViewById(R.id.dialog_share_cancel)).setOnClickListener(this);

        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.share_layout);
                int top = 100;
                if(linearLayout != null){
                    top = linearLayout.getTop();
                }
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < top) {
                        popupWindow.dismiss();
                    }
                }
                return true;
            }
        });
    }

    /**
     * Each share target calls the stored ShareUtil and then dismisses the popup. WeChat chat
     * passes scene 0 and the WeChat timeline button passes 1. Cancel and both poster buttons only
     * dismiss. Unknown ids do nothing.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.dialog_share_cancel:
                popupWindow.dismiss();
                break;
            case R.id.dialog_share_wx_iv:
                shareHelper.shareArticleToWeChat(article, 0);
                popupWindow.dismiss();
                break;
            case R.id.dialog_share_wxc_iv:
                shareHelper.shareArticleToWeChat(article, 1);
                popupWindow.dismiss();
                break;
            case R.id.dialog_share_qq_iv:
                shareHelper.shareArticleToQQ(article);
                popupWindow.dismiss();
                break;
            case R.id.dialog_share_qq_zone_iv:
                shareHelper.shareArticleToQzone(article);
                popupWindow.dismiss();
                break;
            // Passes the stored Weibo share handler, null as the second argument, and the article.
            case R.id.dialog_share_weibo_iv:

                //分享到微博
                shareHelper.shareToWeibo(shareHandler,null, article);
                popupWindow.dismiss();
                break;
            case R.id.dialog_share_haibao_iv:
                popupWindow.dismiss();
                break;
            case R.id.dialog_share_haibao_iv2:
                popupWindow.dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * onSuccess posts its toast through runOnUiThread, so the toast runs on the main thread
     * whatever thread delivers the callback. cancel does nothing.
     */
    private class WeiboAuthListener implements WbAuthListener{
        @Override
        public void onSuccess(Oauth2AccessToken token) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showToast(activity, "分享成功");
                }
            });

        }

        @Override
        public void cancel() {

        }

        @Override
        public void onFailure(WbConnectErrorMessage errorMessage) {

            // Shows the SDK's error text for the long toast duration.
            Toast.makeText(activity, errorMessage.getErrorMessage(), Toast.LENGTH_LONG).show();

        }
    }
}
