/*
 * Shows a preview of the current article's screenshot and lets the user save it or share it
 * through several channels. On creation the article is read from the launching intent, the share
 * helpers are set up, and the handwriting folder is emptied before any views are built.
 * loadPreview then copies the screenshot into that folder with exportImage(false), keeps the
 * copy's path in imagePath, and displays either the whole image or only the top of a tall one.
 * Every share button sends that same copy, while the local save button makes a second copy in the
 * camera folder. Going back empties the handwriting folder again, and share results are passed on
 * to the Tencent SDK in onActivityResult.
 */
package me.myfont.note.ui.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.finalteam.galleryfinal.utils.AppFileProvider;

import com.sina.weibo.sdk.share.WbShareHandler;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import me.myfont.note.NoteApplication;
import me.myfont.note.R;
import me.myfont.note.api.AppPaths;
import me.myfont.note.model.Article;
import me.myfont.note.model.User;
import me.myfont.note.ui.BaseActivity;
import me.myfont.note.ui.user.UserActivity;
import me.myfont.note.util.BitmapUtils;
import me.myfont.note.util.CacheStore;
import me.myfont.note.util.DensityUtil;
import me.myfont.note.util.FileUtil;
import me.myfont.note.util.Logger;
import me.myfont.note.util.ResourceUtils;
import me.myfont.note.util.ShareUtil;
import me.myfont.note.util.ToastUtils;
import me.myfont.note.view.SerrationImageView;

public class NotepaperShareActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Used by every share button; its share title is set once in initData.
     */
    private ShareUtil shareHelper;

    /**
     * Registered in initData and passed to the Weibo share call, so registration happens before
     * any share.
     */
    private WbShareHandler shareHandler;

    /**
     * Path of the copy made by loadPreview in the handwriting folder; it stays null until then,
     * and every share case reads it.
     */
    private String imagePath;

    // 当前文章
    private Article article;

    @Override
    public void onBackPressed() {
        // Needs the intent to carry an "article" extra, because article is dereferenced here
        // without a null check.
        if (!TextUtils.isEmpty(article.getUnId())) {
            // 有 unId 时跳转到个人主页面
            Intent intent = new Intent(this, UserActivity.class);
            intent.putExtra("is_restart_main_activity", true);
            intent.putExtra("article", article);
            startActivity(intent);
        } else {
            // CLEAR_TOP returns to a MakeNotepaperActivity already in the task and removes the
            // activities above it.
            Intent intent = new Intent(this, MakeNotepaperActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        // Deletes the preview copy and any other files in the handwriting folder before this
        // screen finishes, so copies do not build up across visits.
        ensureOutputDir();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData must run first, because loadPreview inside initViews reads article and writes
        // into the folder that initData has just emptied.
        initData();
        initViews();
    }

    private void initData() {
        article = (Article) getIntent().getSerializableExtra("article");

        shareHelper = new ShareUtil(this);
        shareHelper.setShareTitle("手迹秀秀，分享你的每时每刻。");

        // 注册分享
        shareHandler = new WbShareHandler(this);
        shareHandler.registerApp();

        // Empties the folder before loadPreview writes this screen's copy, so that copy ends up as
        // the only file left there.
        ensureOutputDir();
    }

    private void ensureOutputDir() {
        // 移除原有目录的文件
        FileUtil.clearDirectory(AppPaths.handwritingDir);
    }

    private void initViews() {
        setContentView(R.layout.activity_notepaper_share);

        // 顶部返回
        View titleLayout = findViewById(R.id.title_back_rl);
        findViewById(R.id.title_back_iv).setBackgroundResource(R.mipmap.go_back);
        titleLayout.setBackgroundColor(resolveColor(R.color.transparent));
        titleLayout.setOnClickListener(this);
        titleLayout.setVisibility(View.VISIBLE);

        // 顶部查看便签
        View rightLayout = findViewById(R.id.title_right_rl);
        rightLayout.setBackgroundColor(resolveColor(R.color.transparent));
        rightLayout.setVisibility(View.VISIBLE);
        rightLayout.setOnClickListener(this);

        TextView rightTextView = (TextView) findViewById(R.id.title_right_tv);
        rightTextView.setTextColor(resolveColor(R.color.yellow_f6d11b));
        rightTextView.setTextSize(14);
        rightTextView.setText("查看便签集");
        // Overrides the VISIBLE set above, hiding the note collection entry from users who are not
        // logged in.
        rightLayout.setVisibility(!NoteApplication.getInstance().getCurrentUser().isLogin() ? View.GONE : View.VISIBLE);

        // 事件
        findViewById(R.id.activity_notepaper_share_local_iv).setOnClickListener(this);
        findViewById(R.id.activity_notepaper_share_wxc_iv).setOnClickListener(this);
        findViewById(R.id.activity_notepaper_share_wx_iv).setOnClickListener(this);
        findViewById(R.id.activity_notepaper_share_qq_iv).setOnClickListener(this);
        findViewById(R.id.activity_notepaper_share_qq_zone_iv).setOnClickListener(this);
        findViewById(R.id.activity_notepaper_share_weibo_iv).setOnClickListener(this);

        // 图片
        SerrationImageView showIv = findViewById(R.id.activity_notepaper_share_show_iv);
        loadPreview(showIv);
    }

    private void loadPreview(SerrationImageView showIv) {
        // Each call makes a fresh copy and a media scan broadcast, but imagePath only takes the
        // copy's path while it is still empty.
        String fromPath = exportImage(false);
        if (TextUtils.isEmpty(imagePath)) {
            imagePath = fromPath;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);

        try {
            BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(imagePath, false);
            int width = decoder.getWidth();
            int height = decoder.getHeight();

            BitmapFactory.Options options2 = new BitmapFactory.Options();
            // RGB_565 uses 2 bytes per pixel instead of the 4 used by ARGB_8888, which halves the
            // memory a long image needs but drops the alpha channel.
            options2.inPreferredConfig = Bitmap.Config.RGB_565;

            Rect rect = new Rect();
            // An image counts as tall when its height is more than twice its width. At width 1080
            // and height 2500, 2500 - 2160 = 340 > 0, so only rows 0 to 1080 plus 265 dp in pixels
            // are decoded (1875 if that converts to 795 px). At height 2000 the result is -160,
            // and the full image is decoded.
            if (height - width * 2 > 0) {
                // 长图只显示顶部区域，并显示锯齿边
                rect.left = 0;
                rect.right = width;
                rect.top = 0;
                rect.bottom = width + DensityUtil.dpToPx(this, 265);

                // The serrated edge marks that the preview was cut off.
                showIv.setShowSerration(true);
            } else {
                rect.left = 0;
                rect.right = width;
                rect.top = 0;
                rect.bottom = height;
            }

            Bitmap bitmap = decoder.decodeRegion(rect, options2);
            Logger.error("preview", "decodeRegion size:" + BitmapUtils.formatBitmapSizeMb(bitmap));
            showIv.setImageBitmap(bitmap);

            // Frees the decoder after its single region decode; the decoded bitmap stays valid for
            // the view.
            decoder.recycle();
        } catch (IOException e) {
            Logger.error("preview", "BitmapRegionDecoder e:" + e.getMessage());
        }
    }

    @NonNull
    private String exportImage(boolean saveToCamera) {
        Intent scannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);

        String fromPath = article.getScreenshot();
        String toPath;
        if (saveToCamera) {
            toPath = AppPaths.cameraDir + "/meet" + System.nanoTime() + ".jpg";
        } else {
            toPath = AppPaths.handwritingDir + "/meet" + System.nanoTime() + ".jpg";
        }
        FileUtil.createFileWithParents(toPath);

        FileUtil.copyFile(fromPath, toPath);
        // The scan intent's data is the URI that AppFileProvider returns for the new file.
        Uri data = AppFileProvider.getUriForIntent(this, scannerIntent, new File(toPath));
        scannerIntent.setData(data);
        this.sendBroadcast(scannerIntent);
        return toPath;
    }

    /**
     * Stores an empty list under "notepaper" plus the user id, even when nothing was stored
     * before, so later reads of that key get an empty list rather than null. It is synchronized on
     * the class so concurrent callers do not interleave.
     */
    public synchronized static void clearNotepaperCache(Context context) {
        User currentUser = NoteApplication.getInstance().getCurrentUser();
        CacheStore noteStore = CacheStore.getInstance(context);
        ArrayList<Article> temp = (ArrayList<Article>) noteStore.get("notepaper" + currentUser.getUserId());
        if (temp == null) {
            temp = new ArrayList<>();
        }
        temp.clear();
        noteStore.put("notepaper" + currentUser.getUserId(), temp);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back_rl:
                onBackPressed();
                break;
            case R.id.title_right_rl: // 查看便签集
                Intent intent = new Intent(this, UserActivity.class);
                intent.putExtra("is_restart_main_activity", true);
                intent.putExtra("article", article);
                startActivity(intent);
                break;

            case R.id.activity_notepaper_share_local_iv:
                // Makes a separate copy in the camera folder; imagePath is left unchanged, so
                // sharing still uses the handwriting copy.
                exportImage(true);
                ToastUtils.showMakeEditToast(NoteApplication.getInstance(), "保存成功");
                break;
            case R.id.activity_notepaper_share_wxc_iv:
                // 朋友圈
                shareHelper.shareImagePathToWeChat(imagePath, 1);
                break;
            case R.id.activity_notepaper_share_wx_iv:
                // 微信朋友
                shareHelper.shareImagePathToWeChat(imagePath, 0);
                break;
            case R.id.activity_notepaper_share_qq_iv:
                shareHelper.shareImageToQQ(imagePath);
                break;
            case R.id.activity_notepaper_share_qq_zone_iv:
                shareHelper.shareImageToQzone(imagePath);
                break;
            case R.id.activity_notepaper_share_weibo_iv:
                // Passes the handler registered in initData, with null as the third argument.
                shareHelper.shareToWeiboWithImagePath(imagePath, shareHandler, null);
                break;
        }
    }

    @Override
    protected void onActivityResult(int rc, int rs, Intent data) {
        super.onActivityResult(rc, rs, data);
        // Every result is forwarded to the Tencent SDK with a new listener that only logs.
        Tencent.onActivityResultData(rc, rs, data, new ShareUiListener());

        // QQ / QQ空间分享的返回结果
        if (rc == 10100) {
            if (rs == 10103 || rs == 10104 || rs == 11103) {
                Tencent.handleResultData(data, new ShareUiListener());
            }
        }
    }

    /**
     * Reports share outcomes only to the log; the user sees no feedback.
     */
    private class ShareUiListener implements IUiListener {
        @Override
        public void onComplete(Object o) {
            Logger.error(ShareUtil.class.getSimpleName(), "BaseUiListener doComplete");
        }

        @Override
        public void onError(UiError uiError) {
            Logger.error(ShareUtil.class.getSimpleName(), "BaseUiListener onError:code:" + uiError.errorCode + ", msg:" + uiError.errorMessage + ", detail:" + uiError.errorDetail);
        }

        @Override
        public void onCancel() {
            Logger.error(ShareUtil.class.getSimpleName(), "BaseUiListener onCancel");
        }
    }

    private int resolveColor(int id) {
        return ResourceUtils.getColor2(this, id);
    }
}
