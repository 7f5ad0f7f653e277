/*
 * Shares a Font to QQ, QQ Zone or WeChat through the Tencent SDKs. Each share method first checks
 * that the target app is installed, and if it is not, shows a toast and returns. It then builds
 * the SDK request, a Bundle for QQ or a SendMessageToWX.Req for WeChat, and sends it. The
 * constructor registers the WeChat app id once, yet each WeChat method creates and registers its
 * own IWXAPI again before sending. QQ results go to QQShareListener, which only logs them.
 */
package me.myfont.note.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXFileObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;

import me.myfont.fontsdk.bean.Font;
import me.myfont.note.NoteApplication;
import me.myfont.note.R;

public class ThirdPartyShare {
    private Activity activity;

    /**
     * The stored activity is used for the install checks, toasts, string lookups and as the QQ
     * share host. WeChat registration uses the application context.
     */
    public ThirdPartyShare(Activity act){
        activity=act;
        final IWXAPI wxapi = WXAPIFactory.createWXAPI(NoteApplication.getInstance(), "YOUR_WECHAT_APP_ID");
        wxapi.registerApp("YOUR_WECHAT_APP_ID");
    }

    /**
     *分享到qq
     */
    public void shareToQQ(Font font) {
        Logger.error("aaa", "font.getShareUrl();"+font.getShareUrl());
        Logger.error("aaa", "shareShortPath_"+font.getShareUrl());

        // The install check runs before the SDK is touched, so a missing QQ ends with a toast and
        // no request.
        if (!AppInstallChecker.isQQInstalled(activity)) {
            Toast.makeText(activity, R.string.share_uninstall_app_qq, Toast.LENGTH_SHORT).show();
            return;
        }
        // The share bundle carries the font's share URL, a fixed title, the app name and a cflag
        // of 2, and the result is reported to a fresh QQShareListener.
        Tencent mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", NoteApplication.getInstance());
        Bundle bundle = new Bundle();
        bundle.putString("targetUrl",  font.getShareUrl());
        bundle.putString("title", activity.getString(R.string.more_fonts_share_title));
        bundle.putString("appName", activity.getString(R.string.app_name));
        bundle.putInt("cflag", 2);
        mTencent.shareToQQ(activity, bundle, new QQShareListener());
    }


    /**
     * 分享到QQ空间
     */
    public void shareToQZone(Font font) {
        // Uses the same shareToQQ call as the QQ path; only the bundle differs: req_type 0, cflag
        // 1, the QZone warning string as title, and no appName.
        Logger.error("aaa", "font.getShareUrl();"+font.getShareUrl()+"_"+font.shareShortPath);

        if (!AppInstallChecker.isQQInstalled(activity)) {
            Toast.makeText(activity, R.string.share_uninstall_app_qq, Toast.LENGTH_SHORT).show();
            return;
        }
        Tencent mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", NoteApplication.getInstance());
        Bundle bundle = new Bundle();
        bundle.putInt("req_type", 0);
        bundle.putString("targetUrl",  font.getShareUrl());
        bundle.putString("title", activity.getString(R.string.share_to_qq_zone_warn));
        bundle.putInt("cflag", 1);

        mTencent.shareToQQ(activity, bundle, new QQShareListener());
    }

    /**
     * 分享到微信，sence 为 1 时分享到朋友圈
     */
    public void shareToWeChat(Font font, final int sence) {
        Logger.error("aaa", "font.getShareUrl();"+font.getShareUrl());
        if (!AppInstallChecker.isWeChatInstalled(activity)) {
            Toast.makeText(activity, R.string.share_uninstall_app_wx, Toast.LENGTH_SHORT).show();
            return;
        }
        WXWebpageObject webpage = new WXWebpageObject();
        // Falls back to shareShortPath when getShareUrl returns null, so the webpage always gets
        // one of the two.
        if (font.getShareUrl() == null)
            webpage.webpageUrl = font.shareShortPath;
        else
            webpage.webpageUrl = font.getShareUrl();
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = activity.getString(R.string.more_fonts_share_title);
        msg.description = activity.getString(R.string.more_fonts_share_content, font.getFontName());
        // Decodes the share_ico mipmap and center-crops it to a 100x100 thumbnail for the message.
        Bitmap thumb = BitmapFactory.decodeResource(activity.getResources(), R.mipmap.share_ico);
        Bitmap bmp = ThumbnailUtils.extractThumbnail(thumb, 100, 100);
        msg.setThumbImage(bmp);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds, as a string, tags the request.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // A sence of 1 posts to the WeChat timeline; any other value, 0 included, sends to a chat
        // session.
        if (sence == 1)
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        else
            req.scene = SendMessageToWX.Req.WXSceneSession;
        IWXAPI api = WXAPIFactory.createWXAPI(NoteApplication.getInstance(), "YOUR_WECHAT_APP_ID");
        api.registerApp("YOUR_WECHAT_APP_ID");
        api.sendReq(req);
    }

    public void shareToWeibo(Font font) {

    }

    public void shareToOther(Font font) {

    }

    /**
     * The install check runs before the null check, so a null font with WeChat missing still shows
     * the toast. After that the file must exist and be at most 10 MB.
     */
    public void shareFileToWeChat(Font font) {
        if (!AppInstallChecker.isWeChatInstalled(activity)) {
            Toast.makeText(activity, R.string.share_uninstall_app_wx, Toast.LENGTH_SHORT).show();
            return;
        }
        if (font == null)
            return;
        File file = new File(font.getFontLocalPath());
        if (!file.exists()) {
            Toast.makeText(activity, "本地文件不存在！", Toast.LENGTH_SHORT).show();
            return;
        }
        // Converts bytes to megabytes. For example, 12,582,912 bytes gives 12.0, which is over 10
        // and is refused, while exactly 10.0 passes because the test is a strict greater-than.
        double length = file.length();
        length=length/1024.0/1024.0;
        if (length>10.00) {
            ToastUtils.showToast(activity,"文件过大");
            return;
        }

        // Sends the local font file to a chat session only, with the font name as title and a
        // fixed description string.
        WXFileObject fileObj = new WXFileObject();
        fileObj.setFilePath(font.getFontLocalPath());// 设置文件路径
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = fileObj;
        msg.description = "wxMediaMessage.description";
        msg.title = font.getFontName();
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        IWXAPI api = WXAPIFactory.createWXAPI(NoteApplication.getInstance(), "YOUR_WECHAT_APP_ID");
        api.registerApp("YOUR_WECHAT_APP_ID");
        api.sendReq(req);
    }

    /**
     * Logs each QQ share outcome under ShareUtil's simple class name and gives the user no
     * feedback. Being static, it keeps no reference to the outer instance.
     */
    private static class QQShareListener implements IUiListener {
        @Override
        public void onComplete(Object o) {
            Logger.error(ShareUtil.class.getSimpleName(), "BaseUiListener doComplete");
        }

        @Override
        public void onError(UiError uiError) {
            Logger.error(ShareUtil.class.getSimpleName(), "BaseUiListener onError:" + "code:" + uiError.errorCode
                    + ", msg:"
                    + uiError.errorMessage + ", detail:" + uiError.errorDetail);
        }

        @Override
        public void onCancel() {
            Logger.error(ShareUtil.class.getSimpleName(), "BaseUiListener onCancel");
        }
    }

}
