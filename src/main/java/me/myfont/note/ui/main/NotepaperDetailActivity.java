/*
 * Shows one saved note as a zoomable image and lets the user save, share, delete or edit it.
 * onCreate reads the Article from the intent, builds the views, then has Glide download the note
 * image to a local file. That file path (localImagePath) gates every later action: save and share
 * copy it into app folders, delete and edit refuse to run without it. The isBusy flag is shared by
 * loading, saving, sharing and deleting so that repeated taps don't overlap. Share results from
 * the Tencent SDK come back through onActivityResult.
 */
package me.myfont.note.ui.main;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import cn.finalteam.galleryfinal.utils.AppFileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.ImageViewState;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

import me.myfont.note.NoteApplication;
import me.myfont.note.R;
import me.myfont.note.api.AppPaths;
import me.myfont.note.api2.ArticleDataManager;
import me.myfont.note.model.Article;
import me.myfont.note.ui.BaseActivity;
import me.myfont.note.util.DeviceInfo;
import me.myfont.note.util.FileUtil;
import me.myfont.note.util.Logger;
import me.myfont.note.util.ShareUtil;
import me.myfont.note.util.ToastUtils;
import me.myfont.note.view.LoadingDialog;
import me.myfont.note.view.MeetDialog;

public class NotepaperDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Result code set just before finishing after a successful delete, so the caller can tell this
     * note is gone.
     */
    public static final int RESULT_DELETED = 1;

    /**
     * Intent extra key under which the caller passes the Serializable Article to display.
     */
    public static final String EXTRA_ARTICLE = "article";

    private Article article;

    private ArticleDataManager noteManager;

    private LoadingDialog loadingDialog;
    /**
     * Editor screen whose unfinished draft the user agreed to discard; it stays null unless that
     * confirmation was given, and it is reloaded only once the new note's detail has loaded.
     */
    private MakeNotepaperActivity draftToDrop;
    /**
     * Set while a download, save, share or delete is running; each of those returns at once while
     * it is true, and each path clears it when it finishes or fails.
     */
    private boolean isBusy;

    //note viewer
    private SubsamplingScaleImageView noteImageView;
    private ImageView loadingImageView;
    /**
     * Absolute path of the downloaded note image; it stays null until a download succeeds, so an
     * empty value means save, share, delete and edit must refuse.
     */
    private String localImagePath;
    private View closeButton;
    private View shareButton;
    private View deleteDivider, deleteButton;
    private View editButton;
    private View saveButton;
    /**
     * Starts true so that the toggleControls(true) call in initViews flips it to false and hides
     * the controls while the image loads.
     */
    private boolean controlsVisible = true;

    //share
    private View shareRootView;
    private ShareUtil shareHelper;
    private WbShareHandler weiboShareHandler;
    /**
     * Copy of the note image made for sharing; once set, later shares reuse it instead of copying
     * again, and the share buttons pass it to ShareUtil.
     */
    private String shareImagePath;

    //network
    private DeviceInfo networkHelper;
    private View networkStatusView;
    private View networkStatusRoot;
    private View networkStatusLookLayout;
    private View networkStatusLoadLayout;
    private View networkStatusNoDataLayout;
    private ImageView collectionNoDataIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Full-screen mode is requested before super.onCreate, and so before setContentView runs
        // in initViews.
        setFullScreen();
        super.onCreate(savedInstanceState);

        initData();
        initViews();
        // loadImage needs networkHelper from initData and the views from initViews, so it must run
        // last.
        loadImage();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("NotepaperDetailActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("NotepaperDetailActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // A dialog still showing when the activity is destroyed would leak its window, so the
        // loading dialog from openEditor is dismissed first.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
        // Frees the bitmap tiles held by the subsampling view.
        noteImageView.recycle();
    }

    private void initData() {
        article = (Article) getIntent().getSerializableExtra(EXTRA_ARTICLE);
        noteManager = ArticleDataManager.getInstance();
        networkHelper = new DeviceInfo(this);
        shareHelper = new ShareUtil(this);
        weiboShareHandler = new WbShareHandler(this);
        // The Weibo handler is registered up front so the Weibo share button can use it without
        // further setup.
        weiboShareHandler.registerApp();
    }

    private void initViews() {
        setContentView(R.layout.activity_notepaper_detail);

        closeButton = findViewById(R.id.activity_notepaper_detail_close);
        closeButton.setOnClickListener(this);

        shareButton = findViewById(R.id.activity_notepaper_detail_share);
        shareButton.setOnClickListener(this);

        deleteButton = findViewById(R.id.activity_notepaper_detail_delete);
        deleteButton.setOnClickListener(this);
        deleteDivider = findViewById(R.id.activity_notepaper_detail_delete_divider);

        editButton = findViewById(R.id.activity_notepaper_detail_edit);
        editButton.setOnClickListener(this);

        saveButton = findViewById(R.id.activity_notepaper_detail_save);
        saveButton.setOnClickListener(this);

        loadingImageView = (ImageView)findViewById(R.id.imageview_loading_notepaper);
        loadingImageView.setVisibility(View.VISIBLE);
        // The spinner is a frame animation set as the view background; setOneShot(false) makes it
        // loop until a load callback stops it.
        AnimationDrawable animationDrawable = (AnimationDrawable)loadingImageView.getBackground();
        animationDrawable.setOneShot(false);
        animationDrawable.start();

        shareRootView = findViewById(R.id.activity_notepaper_detail_share_root);
        shareRootView.setOnClickListener(this);
        findViewById(R.id.activity_notepaper_detail_share_wxc_iv).setOnClickListener(this);
        findViewById(R.id.activity_notepaper_detail_share_wx_iv).setOnClickListener(this);
        findViewById(R.id.activity_notepaper_detail_share_qq_iv).setOnClickListener(this);
        findViewById(R.id.activity_notepaper_detail_share_qq_zone_iv).setOnClickListener(this);
        findViewById(R.id.activity_notepaper_detail_share_weibo_iv).setOnClickListener(this);
        findViewById(R.id.activity_notepaper_detail_share_cancel).setOnClickListener(this);

        noteImageView = (SubsamplingScaleImageView)findViewById(R.id.activity_notepaper_detail_image);
        noteImageView.setOnClickListener(this);
        // Trace: controlsVisible goes from true to false, so every control is hidden, then the
        // true argument shows the close button again so the user can leave during loading.
        toggleControls(true);

        initNetworkViews();
    }

    /**
     * Looks up the offline panel and its three sub-layouts; their buttons either open Wi-Fi
     * settings or retry loadImage, and a second close button leaves the screen.
     */
    private void initNetworkViews() {
        networkStatusView = findViewById(R.id.activity_notepaper_detail_network_status);
        networkStatusRoot = findViewById(R.id.network_status_root);
        networkStatusLookLayout = findViewById(R.id.network_status_look_ll);
        findViewById(R.id.network_status_look_button_iv).setOnClickListener(this);
        findViewById(R.id.network_status_look_button_tv).setOnClickListener(this);
        networkStatusLoadLayout = findViewById(R.id.network_status_load_ll);
        findViewById(R.id.network_status_load_button_iv).setOnClickListener(this);
        networkStatusNoDataLayout = findViewById(R.id.network_status_no_data_ll);
        findViewById(R.id.network_status_no_data_button_tv).setOnClickListener(this);
        collectionNoDataIcon = (ImageView) findViewById(R.id.collection_nodata_iv);
        findViewById(R.id.activity_notepaper_detail_close_net).setOnClickListener(this);
    }

    /**
     * Downloads the note image to a local file and shows it; with no network it shows the offline
     * panel instead, and it ignores calls made while isBusy is set.
     */
    private void loadImage() {
        if (!networkHelper.isNetworkConnected(false)) {
            showNetworkError();
            // This return happens before isBusy is set, so the retry buttons on the offline panel
            // can call loadImage again.
            return;
        }

        if (isBusy) {
            return;
        }
        isBusy = true;

        // downloadOnly plus preload fetches the image into Glide's cache as a File without binding
        // it to a view; the listener below does all display work.
        Glide.with(this)
                .downloadOnly()
                .load(article.getNoteUrl())
                .listener(new RequestListener() {
                    // Called for a finished download through onResourceReady; it stores the cached
                    // file's path and hands it to the subsampling view.
                    public boolean onImageFileReady(final File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
                        // Skips all view work once the activity is finishing, since the download
                        // can complete after the user has left.
                        if (isFinishing()) return false;

                        localImagePath = resource.getAbsolutePath();

                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // With inJustDecodeBounds set, decodeFile only fills the image size into
                        // options and allocates no bitmap.
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(localImagePath, options);

                        // Opens the image at scale 0.5, centred on source point (0, 0), with
                        // orientation 0.
                        noteImageView.setImage(ImageSource.uri(localImagePath), new ImageViewState(0.5f, new PointF(0, 0), 0));

                        AnimationDrawable animationDrawable = (AnimationDrawable)loadingImageView.getBackground();
                        if (animationDrawable != null) {
                            animationDrawable.stop();
                        }
                        loadingImageView.setVisibility(View.GONE);
                        // Trace: controlsVisible was false after initViews, so this flips it to
                        // true and shows all controls once the image is on screen.
                        toggleControls(false);
                        hideNetworkError();
                        isBusy = false;
                        // Returning false leaves Glide to continue its normal handling of the
                        // result.
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
                        if (isFinishing()) return false;

                        AnimationDrawable animationDrawable = (AnimationDrawable)loadingImageView.getBackground();
                        if (animationDrawable != null) {
                            animationDrawable.stop();
                        }
                        loadingImageView.setVisibility(View.GONE);
                        noteImageView.setImage(ImageSource.resource(R.mipmap.common_bg), new ImageViewState(1f, new PointF(0, 0), 0));
                        noteImageView.setOnClickListener(null);
                        noteImageView.setZoomEnabled(false);
                        noteImageView.setQuickScaleEnabled(false);
                        // The toast says the download failed and to try again later;
                        // localImagePath stays unset, so save, share, delete and edit will refuse.
                        ToastUtils.showMakeEditToast(NoteApplication.getInstance(), "下载失败，请稍后再试");
                        isBusy = false;
                        hideNetworkError();
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                        // Glide reports the downloaded File here; the cast is valid because the
                        // request was built with downloadOnly.
                        return onImageFileReady((File)resource, model, target, dataSource, isFirstResource);
                    }
                })
                .preload();
    }

    /**
     * Only the Wi-Fi/retry layout is shown; the load and no-data layouts are hidden so only one
     * status variant appears at a time.
     */
    private void showNetworkError() {
        networkStatusView.setVisibility(View.VISIBLE);
        networkStatusRoot.setVisibility(View.VISIBLE);
        networkStatusLookLayout.setVisibility(View.VISIBLE);
        networkStatusLoadLayout.setVisibility(View.GONE);
        networkStatusNoDataLayout.setVisibility(View.GONE);
    }

    private void hideNetworkError() {
        networkStatusView.setVisibility(View.GONE);
        networkStatusRoot.setVisibility(View.GONE);
    }

    /**
     * Flips controlsVisible and applies it to all six controls; passing true keeps the close
     * button visible even when the rest are hidden, and passing false lets an image tap hide it
     * too.
     */
    private void toggleControls(boolean preventHideCloseButton) {
        controlsVisible = !controlsVisible;

        closeButton.setVisibility(controlsVisible ? View.VISIBLE : View.GONE);
        shareButton.setVisibility(controlsVisible ? View.VISIBLE : View.GONE);
        deleteButton.setVisibility(controlsVisible ?  View.VISIBLE : View.GONE);
        deleteDivider.setVisibility(controlsVisible ?  View.VISIBLE : View.GONE);
        editButton.setVisibility(controlsVisible ? View.VISIBLE : View.GONE);
        saveButton.setVisibility(controlsVisible ? View.VISIBLE : View.GONE);

        if (preventHideCloseButton) {
            closeButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Copies the downloaded note into the camera folder under a unique name, then asks the media
     * scanner to index it so it shows up in the gallery.
     */
    private void saveImage() {
        if (isBusy) return;
        isBusy = true;

        if (TextUtils.isEmpty(localImagePath)) {
            ToastUtils.showMakeEditToast(NoteApplication.getInstance(), "便签下载失败，无法保存");
            isBusy = false;
            return;
        }

        // System.nanoTime gives each copy a new name, so saving the same note twice makes two
        // files instead of overwriting one.
        String copyToPath = AppPaths.CAMERA_DIR + "/" + "meet" + System.nanoTime() + ".jpg";
        FileUtil.createFileWithParents(copyToPath);
        FileUtil.copyFile(localImagePath, copyToPath);

        // Without this broadcast the file would exist on disk but might not appear in gallery apps
        // until the next media scan.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(AppFileProvider.getUriForIntent(this, intent, new File(copyToPath)));
        sendBroadcast(intent);

        ToastUtils.showMakeEditToast(NoteApplication.getInstance(), "保存成功");
        isBusy = false;
    }

    /**
     * Makes a share copy of the note in the article folder once, stores its path in
     * shareImagePath, then shows the share panel; later taps only reopen the panel.
     */
    private void shareImage() {
        if (isBusy) return;
        isBusy = true;

        if (TextUtils.isEmpty(localImagePath)) {
            ToastUtils.showMakeEditToast(NoteApplication.getInstance(), "便签下载失败，无法保存");
            isBusy = false;
            return;
        }

        // Reuses the earlier copy, so a second share writes no new file.
        if (!TextUtils.isEmpty(shareImagePath)) {
            shareRootView.setVisibility(View.VISIBLE);
        } else {
            String copyToPath = AppPaths.ARTICLE_DIR + "/" + "meet" + System.nanoTime() + ".jpg";
            FileUtil.createFileWithParents(copyToPath);
            FileUtil.copyFile(localImagePath, copyToPath);
            shareImagePath = copyToPath;
            shareRootView.setVisibility(View.VISIBLE);
        }
        isBusy = false;
    }

    /**
     * Asks the user to confirm, then has ArticleDataManager update the article's status; on
     * success it returns RESULT_DELETED and finishes.
     */
    private void deleteNote() {
        if (isBusy) return;
        // isBusy stays set while the dialog is open and while the status update runs; it is
        // cleared by the cancel button or by either callback.
        isBusy = true;

        if (TextUtils.isEmpty(localImagePath)) {
            ToastUtils.showMakeEditToast(NoteApplication.getInstance(), "便签下载失败，无法删除");
            isBusy = false;
            return;
        }

        final MeetDialog dialog = new MeetDialog(this);
        dialog.setTitle("您确定要删除这张便签吗?");
        // Dialog is shown with no close icon and can't be dismissed by Back or an outside tap, so
        // only one of its two buttons can end it and clear isBusy.
        dialog.setContentMinHeight(143);
        dialog.setCloseVisible(false);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setButton1("删除", null, new MeetDialog.OnPrimaryClickListener() {
            @Override
            public void onClick(View view, DialogInterface dialogInterface) {
                dialog.dismiss();

                noteManager.updateArticleStatus(article, new ArticleDataManager.ArticleStatusCallback() {
                    @Override
                    public void onSuccess() {
                        isBusy = false;

                        ToastUtils.showMakeEditToast(NoteApplication.getInstance(), "删除成功");
                        setResult(RESULT_DELETED);
                        finish();
                    }

                    @Override
                    public void onFailure(String errorMessage) {
                        isBusy = false;

                        ToastUtils.showMakeEditToast(NoteApplication.getInstance(), "删除失败，请稍后再试");
                    }
                });
            }
        });
        dialog.setButton2Style("取消", null, null, new MeetDialog.OnSecondaryClickListener() {
            @Override
            public void onClick(View view, DialogInterface dialogInterface) {
                dialogInterface.dismiss();

                isBusy = false;
            }
        });
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        // Dispatches taps from the toolbar, the note image, the share panel and the offline panel,
        // all of which registered this activity as their listener.
        switch (v.getId()) {
            case R.id.activity_notepaper_detail_close: {
                onBackPressed();
                break;
            }
            case R.id.activity_notepaper_detail_image: {
                toggleControls(false);
                break;
            }
            case R.id.activity_notepaper_detail_close_net: {
                onBackPressed();
                break;
            }
            case R.id.activity_notepaper_detail_share: {
                MobclickAgent.onEvent(this, "c_share");
                shareImage();
                break;
            }
            case R.id.activity_notepaper_detail_delete: {
                MobclickAgent.onEvent(this, "c_delete");
                deleteNote();
                break;
            }
            case R.id.activity_notepaper_detail_edit: {
                MobclickAgent.onEvent(this, "c_edit");
                // Editing needs the note to have downloaded; this returns without touching the
                // editor when localImagePath is empty.
                if (TextUtils.isEmpty(localImagePath)) {
                    ToastUtils.showMakeEditToast(NoteApplication.getInstance(), "便签下载失败，无法编辑");
                    isBusy = false;
                    return;
                }

                final MakeNotepaperActivity makeActivity = NoteApplication.getInstance().findMakeNotepaperActivity();
                // Another note may already be open in MakeNotepaperActivity. In that case the user
                // must confirm, and reload() runs once the note detail has loaded so that the
                // unfinished content is dropped.
                if (makeActivity.isDefaultArticle()) {
                    // Clears any draft marked on an earlier, unfinished attempt, so no editor gets
                    // reloaded by mistake.
                    draftToDrop = null;
                    openEditor(article);
                } else {
                    final MeetDialog dialog = new MeetDialog(this);
                    dialog.setMessage("您当前有未完成的编辑，确定继续编辑该便签，未完成内容将丢失。");
                    dialog.setCloseVisible(false);
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setButton1("编辑", null, new MeetDialog.OnPrimaryClickListener() {
                        @Override
                        public void onClick(View view, DialogInterface dialogInterface) {
                            dialogInterface.dismiss();

                            draftToDrop = makeActivity;
                            openEditor(article);
                        }
                    });
                    dialog.setButton2Style("取消", null, null, new MeetDialog.OnSecondaryClickListener() {
                        @Override
                        public void onClick(View view, DialogInterface dialogInterface) {
                            dialogInterface.dismiss();
                        }
                    });
                    dialog.show();
                }
                break;
            }
            case R.id.activity_notepaper_detail_save: {
                MobclickAgent.onEvent(this, "c_save");
                saveImage();
                break;
            }

            // Tapping the dim area around the share panel closes it, the same as the cancel
            // button.
            case R.id.activity_notepaper_detail_share_root: {
                shareRootView.setVisibility(View.GONE);
                break;
            }
            case R.id.activity_notepaper_detail_share_wxc_iv: {
                // These buttons only become reachable after shareImage has set shareImagePath and
                // made the panel visible.
                shareHelper.shareImagePathToWeChat(shareImagePath, 1);
                break;
            }
            case R.id.activity_notepaper_detail_share_wx_iv: {
                shareHelper.shareImagePathToWeChat(shareImagePath, 0);
                break;
            }
            case R.id.activity_notepaper_detail_share_qq_iv: {
                shareHelper.shareImageToQQ(shareImagePath);
                break;
            }
            case R.id.activity_notepaper_detail_share_qq_zone_iv: {
                shareHelper.shareImageToQzone(shareImagePath);
                break;
            }
            case R.id.activity_notepaper_detail_share_weibo_iv: {
                // Uses the WbShareHandler registered in initData.
                shareHelper.shareToWeiboWithImagePath(shareImagePath, weiboShareHandler, null);
                break;
            }
            case R.id.activity_notepaper_detail_share_cancel: {
                shareRootView.setVisibility(View.GONE);
                break;
            }

            case R.id.network_status_look_button_iv: {
                // Only this button leaves the app; the other status buttons retry loadImage in
                // place.
                DeviceInfo.openWifiSettings(this);
                break;
            }
            case R.id.network_status_look_button_tv: {
                loadImage();
                break;
            }
            case R.id.network_status_load_button_iv: {
                loadImage();
                break;
            }
            case R.id.network_status_no_data_button_tv: {
                loadImage();
                break;
            }
        }
    }

    /**
     * Loads the full note through ArticleDataManager behind a loading dialog that can't be
     * cancelled, then opens MakeNotepaperActivity with the result.
     */
    private void openEditor(final Article article) {
        // With no network it returns after a toast, before any dialog is shown, so loadingDialog
        // is not created.
        if (!networkHelper.isNetworkConnected(false)) {
            ToastUtils.showApplicationToast("网络已断开连接，暂时无法获取");
            return;
        }

        loadingDialog = new LoadingDialog(this);
        loadingDialog.setCancelable(false);
        loadingDialog.setMessage("正在读取...");
        loadingDialog.show();

        noteManager.loadNoteDetail(article, new ArticleDataManager.ArticleDetailCallback() {
            @Override
            public void onSuccess(Article article) {
                loadingDialog.dismiss();
                // The discarded draft is reloaded only after the new note loads, so a failed load
                // leaves the unfinished draft in place.
                if (draftToDrop != null) {
                    draftToDrop.reload();
                    draftToDrop = null;
                }

                Intent intent = new Intent(NotepaperDetailActivity.this, MakeNotepaperActivity.class);
                intent.putExtra("article", article);
                // The same loaded Article is passed under both keys; the editor receives it twice.
                intent.putExtra("article_clone", article);
                startActivity(intent);
            }

            @Override
            public void onFailure(String errorMessage) {
                loadingDialog.dismiss();

                // On failure the editor is not opened and draftToDrop is left as it was.
                ToastUtils.showApplicationToast("获取失败，请稍后尝试");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Share results from the Tencent SDK come back through this activity's result, so every
        // result is passed to the SDK with a listener that logs it.
        Tencent.onActivityResultData(requestCode, resultCode, intent, new TencentUiListener());
        // For this request code and these result codes the intent is also passed to
        // handleResultData.
        if (requestCode == 10100 && (resultCode == 10103 || resultCode == 10104 || resultCode == 11103)) {
            Tencent.handleResultData(intent, new TencentUiListener());
        }
    }

    /**
     * Only logs the outcome of a Tencent share under the ShareUtil tag; the user gets no on-screen
     * feedback from it.
     */
    private class TencentUiListener implements IUiListener {
        @Override
        public void onComplete(Object o) {
            Logger.error(ShareUtil.class.getSimpleName(), "BaseUiListener doComplete");
        }

        @Override
        public void onError(UiError uiError) {
            Logger.error(ShareUtil.class.getSimpleName(), "BaseUiListener onError:" + "code:" + uiError.errorCode + ", msg:" + uiError.errorMessage + ", detail:" + uiError.errorDetail);
        }

        @Override
        public void onCancel() {
            Logger.error(ShareUtil.class.getSimpleName(), "BaseUiListener onCancel");
        }
    }
}
