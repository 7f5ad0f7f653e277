/*
 * Sends articles and images to QQ, QQ Zone, WeChat and Sina Weibo through each platform's SDK.
 * Each share method first checks that the target app is installed; if it is not, it shows a short
 * toast and returns. Otherwise it fills the platform's request from the Article or image and hands
 * it to the SDK. Article shares take title and description from the article, falling back to the
 * default title and content loaded in the constructor; setShareTitle replaces that fallback title.
 * QQ results come back through a shared listener that logs and shows toasts.
 */
package me.myfont.note.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.connect.share.QzoneShare;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

import me.myfont.note.NoteApplication;
import me.myfont.note.R;
import me.myfont.note.model.Article;

public class ShareUtil {
    private Activity activity;
    private static final String logTag = "ShareUtil";
    /**
     * Created and registered in the constructor. The Weibo share methods below send through a
     * handler passed in by the caller instead of this one.
     */
    private WbShareHandler weiboShareHandler;
    private QzoneShare qzoneShare;
    private String shareTitle;

    /**
     * app默认内容信息
     */
    private String shareContent;

    /**
     * 默认分享图片地址
     */
    private static final String defaultImageUrl = "http://cdn.notes.example/share/share_icon.png";
    /**
     * Decoded once from resources and reused as the thumbnail for WeChat article shares and Weibo
     * webpage objects.
     */
    private Bitmap shareThumb;

    /**
     * Registers with Weibo and WeChat up front, then loads the default title, content and
     * thumbnail used when an article lacks its own.
     */
    public ShareUtil(Activity activity) {
        this.activity = activity;
        // 创建微博分享接口实例
        weiboShareHandler = new WbShareHandler(activity);
        // 注册到新浪微博
        weiboShareHandler.registerApp();
        // 注册到微信
        IWXAPI weixinApi = WXAPIFactory.createWXAPI(NoteApplication.getInstance(), "YOUR_WECHAT_APP_ID");
        weixinApi.registerApp("YOUR_WECHAT_APP_ID");

        shareTitle = activity.getString(R.string.share_default_title);
        shareContent = activity.getString(R.string.share_default_content);
        shareThumb = BitmapFactory.decodeResource(activity.getResources(), R.mipmap.share_icon);
    }

    /**
     * Affects later QQ and QQ Zone image shares, and any article whose own title is empty, because
     * getArticleTitle falls back to this field.
     */
    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    /**
     * 分享文章到qq
     */
    public void shareArticleToQQ(Article article) {
        if (!AppInstallChecker.isQQInstalled(activity)) {
            Toast.makeText(activity, R.string.share_uninstall_app_qq, Toast.LENGTH_SHORT).show();
            return;
        }
        // createInstance is called on every share. The link card uses the article's H5 link,
        // always the fixed default image URL, and the article's title and summary or the defaults.
        Tencent mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity);
        Bundle params = new Bundle();
        params.putString("targetUrl", article.getH5Link());
        params.putString("title", getArticleTitle(article));
        params.putString("imageUrl", defaultImageUrl);
        params.putString("summary", getArticleDescription(article));
        params.putString("appName", activity.getString(R.string.app_name));
        params.putInt("cflag", 2);
        mTencent.shareToQQ(activity, params, new QQShareListener());
    }

    public void shareImageToQQ(String localImagePath) {
        if (!AppInstallChecker.isQQInstalled(activity)) {
            Toast.makeText(activity, R.string.share_uninstall_app_qq, Toast.LENGTH_SHORT).show();
            return;
        }
        Tencent mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity);
        Bundle params = new Bundle();
        params.putString("imageLocalUrl", localImagePath);
        // Uses shareTitle directly, because there is no article here to take a title from.
        params.putString("title", this.shareTitle);
        params.putString("appName", activity.getString(R.string.app_name));
        params.putInt("req_type", 5);
        params.putInt("cflag", 2);
        mTencent.shareToQQ(activity, params, new QQShareListener());
    }

    /**
     * 分享图片到qq空间
     */
    public void shareImageToQzone(String imageLocalPath) {
        if (!AppInstallChecker.isQQInstalled(activity)) {
            Toast.makeText(activity, R.string.share_uninstall_app_qq, Toast.LENGTH_SHORT).show();
            return;
        }
        Tencent mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity);
        Bundle params = new Bundle();
        params.putInt("req_type", 5);
        params.putString("imageLocalUrl", imageLocalPath);
        params.putString("title", shareTitle);
        params.putInt("cflag", 1);
        // The same local path is sent twice: as imageLocalUrl and as the only entry of the
        // imageUrl list.
        ArrayList<String> imageUrls = new ArrayList<>();
        imageUrls.add(imageLocalPath);
        params.putStringArrayList("imageUrl", imageUrls);
        mTencent.shareToQQ(activity, params, new QQShareListener());
    }

    /**
     * 分享文章到qq空间
     */
    public void shareArticleToQzone(Article article) {
        if (!AppInstallChecker.isQQInstalled(activity)) {
            Toast.makeText(activity, R.string.share_uninstall_app_qq, Toast.LENGTH_SHORT).show();
            return;
        }
        Tencent mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity);
        final Bundle params = new Bundle();
        params.putInt("req_type", 0);
        params.putString("targetUrl", article.getH5Link());
        params.putString("title", getArticleTitle(article));
        params.putString("summary", getArticleDescription(article));
        params.putString("imageUrl", defaultImageUrl);
        params.putInt("cflag", 1);
        mTencent.shareToQQ(activity, params, new QQShareListener());
    }

    /**
     * 分享Bitmap图片到微信
     */
    public void shareBitmapToWeChat(Bitmap bitmap, int whichShare) {
        if (!AppInstallChecker.isWeChatInstalled(activity)) {
            Toast.makeText(activity, R.string.share_uninstall_app_wx, Toast.LENGTH_SHORT).show();
            return;
        }
        // The bitmap goes into the message as the image data, and no thumbnail is set.
        WXImageObject imageObject = new WXImageObject(bitmap);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imageObject;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransactionId("wx");
        req.message = msg;
        // A whichShare of 1 posts to the WeChat timeline; any other value sends to a chat session.
        if (whichShare == 1) {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        } else {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        }
        // Each send calls createWXAPI and registerApp again with the application context, rather
        // than reusing the API from the constructor.
        IWXAPI iwxapi = WXAPIFactory.createWXAPI(NoteApplication.getInstance(), "YOUR_WECHAT_APP_ID");
        iwxapi.registerApp("YOUR_WECHAT_APP_ID");
        iwxapi.sendReq(req);
    }

    // 分享本地图片文件到微信
    public void shareImagePathToWeChat(String gifFilePath, int whichShare) {
        if (!AppInstallChecker.isWeChatInstalled(activity)) {
            Toast.makeText(activity, R.string.share_uninstall_app_wx, Toast.LENGTH_SHORT).show();
            return;
        }
        // Here the image is referenced by file path instead of bitmap data; the same
        // timeline-or-session rule on whichShare follows.
        WXImageObject imageObject = new WXImageObject();
        imageObject.setImagePath(gifFilePath);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imageObject;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransactionId("wx");
        req.message = msg;
        if (whichShare == 1) {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        } else {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        }
        IWXAPI iwxapi = WXAPIFactory.createWXAPI(NoteApplication.getInstance(), "YOUR_WECHAT_APP_ID");
        iwxapi.registerApp("YOUR_WECHAT_APP_ID");
        iwxapi.sendReq(req);
    }

    /**
     * isShareCircle follows the same rule: 1 selects the timeline and anything else a chat
     * session. The message carries the H5 link, the article title and description or the defaults,
     * and the shared thumbnail.
     */
    public void shareArticleToWeChat(Article article, int isShareCircle) {
        if (!AppInstallChecker.isWeChatInstalled(activity)) {
            Toast.makeText(activity, R.string.share_uninstall_app_wx, Toast.LENGTH_SHORT).show();
            return;
        }
        final WXWebpageObject webPage = new WXWebpageObject();
        webPage.webpageUrl = article.getH5Link();
        WXMediaMessage msg = new WXMediaMessage(webPage);
        msg.title = getArticleTitle(article);
        msg.description = getArticleDescription(article);
        msg.setThumbImage(shareThumb);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransactionId("webpage");
        req.message = msg;
        if (isShareCircle == 1) {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        } else {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        }
        IWXAPI iwxapi = WXAPIFactory.createWXAPI(NoteApplication.getInstance(), "YOUR_WECHAT_APP_ID");
        iwxapi.registerApp("YOUR_WECHAT_APP_ID");
        iwxapi.sendReq(req);
    }

    /**
     * 分享到新浪微博
     */
    public void shareToWeibo(WbShareHandler weiboShareHandler, Bitmap shareBmp, Article article) {
        if (!AppInstallChecker.isWeiboInstalled(activity)) {
            Toast.makeText(activity, R.string.share_uninstall_app_weibo, Toast.LENGTH_SHORT).show();
            return;
        }
        // Each part is optional. A null bitmap leaves out the image, and a null article leaves out
        // both text and webpage, so with both null an empty message is sent.
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        if (shareBmp != null) {
            weiboMessage.imageObject = buildImageObject(shareBmp);
        }
        if (article != null) {
            weiboMessage.textObject = buildTextObject(article);
            weiboMessage.mediaObject = buildWebpageObject(article);
        }
        // Sends through the caller's handler rather than the weiboShareHandler set up in the
        // constructor.
        weiboShareHandler.shareMessage(weiboMessage, true);
    }

    /**
     * 分享到新浪微博
     */
    public void shareToWeiboWithImagePath(String imagePath, WbShareHandler weiboShareHandler, Article article) {
        if (!AppInstallChecker.isWeiboInstalled(activity)) {
            Toast.makeText(activity, R.string.share_uninstall_app_weibo, Toast.LENGTH_SHORT).show();
            return;
        }
        // Behaves like shareToWeibo, but the image is referenced by path. Only a null path omits
        // it; an empty string is still set.
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        if (imagePath != null) {
            weiboMessage.imageObject = buildImageObjectFromPath(imagePath);
        }
        if (article != null) {
            weiboMessage.textObject = buildTextObject(article);
            weiboMessage.mediaObject = buildWebpageObject(article);
        }
        weiboShareHandler.shareMessage(weiboMessage, true);
    }

    /**
     * Appends the current time in milliseconds to the type. For example, type "wx" at 1234 ms
     * gives "wx1234", and a null type yields only the digits. Two calls with the same type in the
     * same millisecond produce the same id.
     */
    private String buildTransactionId(String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : ((type + System.currentTimeMillis()));
    }

    /**
     * 判断图片是否为Gif
     */
    private boolean isGifPath(String bitmapPath) {
        // Matches only an all-lowercase or all-uppercase extension, so a path ending in ".Gif" is
        // not recognised.
        return bitmapPath.endsWith(".gif") || bitmapPath.endsWith(".GIF");
    }

    /**
     * 分享到微博的文本对象
     */
    private TextObject buildTextObject(Article article) {
        // The Weibo text object carries the description as its text and the article's H5 link as
        // actionUrl.
        TextObject textObject = new TextObject();
        textObject.text = getArticleDescription(article);
        textObject.title = getArticleTitle(article);
        textObject.actionUrl = article.getH5Link();
        return textObject;
    }


    private ImageObject buildImageObject(Bitmap bitmap) {
        ImageObject imageObject = new ImageObject();
        imageObject.setImageObject(bitmap);
        return imageObject;
    }

    private ImageObject buildImageObjectFromPath(String imagePath) {
        ImageObject imageObject = new ImageObject();
        imageObject.imagePath = imagePath;
        return imageObject;
    }

    /**
     * A null or empty essay title falls back to shareTitle. For example, an article titled "" is
     * shared under the default or last-set title.
     */
    private String getArticleTitle(Article article) {
        if (!TextUtils.isEmpty(article.getEssayTitle())) {
            return article.getEssayTitle();
        }
        return this.shareTitle;
    }

    /**
     * 分享到微博的文章对象
     */
    private WebpageObject buildWebpageObject(Article article) {
        WebpageObject mediaObject = new WebpageObject();
        mediaObject.title = getArticleTitle(article);
        mediaObject.description = getArticleDescription(article);
        mediaObject.actionUrl = article.getH5Link();
        // A new GUID on each call gives every webpage object its own identifier.
        mediaObject.identify = Utility.generateGUID();
        mediaObject.setThumbImage(shareThumb);
        mediaObject.defaultText = getArticleTitle(article);

        return mediaObject;
    }

    /**
     * Uses the article's copy info when it is non-empty, otherwise the default content read in the
     * constructor.
     */
    private String getArticleDescription(Article article) {
        if (!TextUtils.isEmpty(article.getCopyInfo())) {
            return article.getCopyInfo();
        }
        return this.shareContent;
    }

    /**
     * Shared by all four QQ and QQ Zone shares. Success and error each log and show a toast
     * through the application context, while cancel only logs.
     */
    private static class QQShareListener implements IUiListener {
        @Override
        public void onComplete(Object o) {
            Logger.error(ShareUtil.class.getSimpleName(), "BaseUiListener doComplete");
            ToastUtils.showToast(NoteApplication.getInstance(), NoteApplication.getInstance().getString(R.string.share_success));
        }

        @Override
        public void onError(UiError e) {
            Logger.error(ShareUtil.class.getSimpleName(), "BaseUiListener onError:" + "code:" + e.errorCode + ", msg:"
                    + e.errorMessage + ", detail:" + e.errorDetail);
            ToastUtils.showToast(NoteApplication.getInstance(), NoteApplication.getInstance().getString(R.string.share_failed));
        }

        @Override
        public void onCancel() {
            Logger.error(ShareUtil.class.getSimpleName(), "BaseUiListener onCancel");
        }
    }

    // Reserved
    public static void reserved() {
    }

    public void unusedHook(String s) {
    }
}
