/*
 * Shows one font's detail page in a WebView above a download button whose label follows loadState.
 * onCreate reads the font name and id from the intent, builds the views and starts loading;
 * startLoad shows a blocking dialog while FontManager fetches the font's details. Success loads
 * the font's share page and sets the button to download, to edit when the font is already in the
 * store cache, or attaches a listener to a download already running. Entering state 2 starts a
 * download through FontDownloadManager, whose FontDownloadListener callbacks move the state on to
 * 3 or back to 1. onDestroy dismisses the dialog and removes this font's download callback.
 */
package me.myfont.note.ui.main;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import me.myfont.fontsdk.bean.Font;
import me.myfont.note.NoteApplication;
import me.myfont.note.R;
import me.myfont.note.api.ApiUrls;
import me.myfont.note.api2.FontManager;
import me.myfont.note.model.NoteFontItem;
import me.myfont.note.ui.BaseActivity;
import me.myfont.note.ui.user.DownloadCallback;
import me.myfont.note.ui.user.FontDownloadManager;
import me.myfont.note.util.DensityUtil;
import me.myfont.note.util.DeviceInfo;
import me.myfont.note.util.ResourceUtils;
import me.myfont.note.util.ToastUtils;
import me.myfont.note.view.LoadingDialog;

public class FontDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * A new dialog is created on every startLoad, so a retry replaces the previous one.
     */
    private LoadingDialog loadingDialog;

    private DeviceInfo networkChecker;

    /**
     * Both intent extras are read as strings; the id is used for the detail fetch, the share URL
     * and download-callback keys.
     */
    public static final String EXTRA_FONT_NAME = "fontName";
    public static final String EXTRA_FONT_ID = "fontId";

    private FontManager fontRepository;

    //显示服务器字体的view及其子项
    private View contentView;
    private View networkStatusRoot;
    private View networkLookView;
    private View networkLoadView;
    private WebView webView;
    /**
     * Holds only the intent's name and id until a successful fetch replaces it with the detailed
     * Font.
     */
    private Font font = new Font();
    private TextView loadInfoView;

    // 1：可下载，2：下载中，3：已下载，可去编辑
    private int loadState = 1;
    private ProgressBar progressBar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: initViews titles the screen with the name set in initData, and startLoad
        // writes into the views initViews finds.
        super.onCreate(savedInstanceState);
        initData();
        initViews();
        startLoad();
    }

    @Override
    protected void onDestroy() {
        // A dialog still showing is dismissed before the activity is torn down.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // Unregisters the callback kept under this font's id so download events stop updating this
        // screen's views.
        cancelDownload();
        super.onDestroy();
    }

    private void initData() {
        String fontName = getIntent().getStringExtra(EXTRA_FONT_NAME);
        String fontId = getIntent().getStringExtra(EXTRA_FONT_ID);
        font.setFontName(fontName);
        font.setFontId(fontId);
        fontRepository = FontManager.getInstance();
        networkChecker = new DeviceInfo(this);
    }


    @SuppressLint("SetJavaScriptEnabled")
    private void initViews() {
        setContentView(R.layout.activity_font_detail);
        findViewById(R.id.activity_font_detail_title_rl).setBackgroundResource(R.color.black_2e2e2e);
        View goBack = findViewById(R.id.title_back_rl);
        findViewById(R.id.title_back_iv).setBackgroundResource(R.mipmap.go_back);
        goBack.setBackgroundColor(getColorCompat(R.color.transparent));
        goBack.setOnClickListener(this);
        goBack.setVisibility(View.VISIBLE);
        TextView tvTitle = (TextView) findViewById(R.id.title_center_tv);
        tvTitle.setTextColor(getColorCompat(R.color.grey_f0f0f0));
        tvTitle.setTextSize(18);
        tvTitle.setText(font.getFontName());
        webView = (WebView) this.findViewById(R.id.activity_font_detail_web_view);
        webView.getSettings().setJavaScriptEnabled(true); // 设置WebView属性，能够执行Javascript脚本
        WebSettings webSettings = webView.getSettings();
        // LOAD_CACHE_ELSE_NETWORK serves cached resources even when expired and goes to the
        // network only on a cache miss.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setAppCacheEnabled(true);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // Returning false keeps the WebView's default console-message handling.
                return false;
            }
        });

        // Setting any WebViewClient keeps page navigation inside this WebView; the overrides here
        // only call through to the defaults.
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);

            }
        });

        View buyState = findViewById(R.id.activity_font_detail_load_rl);
        buyState.setOnClickListener(this);
        loadInfoView = (TextView) findViewById(R.id.activity_font_detail_load_tv);
        progressBar = (ProgressBar) findViewById(R.id.activity_font_detail_load_pb);
        // A maximum of 100 matches the percentage passed to FontDownloadListener.onProgress.
        progressBar.setMax(100);
        contentView = findViewById(R.id.activity_font_detail_content);
        networkStatusRoot = findViewById(R.id.network_status_root);

        // Shown when there is no network: the icon opens Wi-Fi settings and the text button
        // retries.
        networkLookView = findViewById(R.id.network_status_look_ll);
        findViewById(R.id.network_status_look_button_iv).setOnClickListener(this);
        findViewById(R.id.network_status_look_button_tv).setOnClickListener(this);

        // Shown when the detail fetch failed; its button retries the load.
        networkLoadView = findViewById(R.id.network_status_load_ll);
        findViewById(R.id.network_status_load_button_iv).setOnClickListener(this);
    }



    private void startLoad() {
        // Without a network the load is not attempted and the no-network view is shown instead.
        if (!networkChecker.isNetworkConnected(false)) {
            showNetworkUnavailable();
            return;
        }
        loadingDialog = new LoadingDialog(FontDetailActivity.this, R.style.CommonDialog);
        // The dialog cannot be dismissed by the user; both callback paths dismiss it themselves.
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setMessage("加载中");
        loadingDialog.show();
        fontRepository.fetchFontDetail(font.getFontId(), new FontManager.FontDetailCallback() {
            @Override
            public void onFontLoaded(Font fontWithDetail) {
                loadingDialog.dismiss();
                showContent();
                font = fontWithDetail;
                font.setFrom(5);
                String url = ApiUrls.FONT_SHARE_URL + font.getFontId();
                webView.loadUrl(url);
                // State 1 is the default and is replaced by 3 when the store cache holds a font
                // with the same id.
                setLoadState(1);
                // This FontManager is the one in the user package, separate from the api2
                // FontManager held in fontRepository.
                me.myfont.note.ui.user.FontManager fontManager = new me.myfont.note.ui.user.FontManager();
                for (Font storeFont : fontManager.getStoreCacheFonts()) {
                    if (storeFont.getFontId().equals(font.getFontId())) {
                        setLoadState(3);
                        break;
                    }
                }
                // If this font is already downloading, the new listener's constructor takes its
                // state from the running item. States 3 and 4 give state 2, and startDownload then
                // finds the font in the downloading map and starts nothing new. State 5 gives 1,
                // and any other state leaves the one set above.
                for (String key : FontDownloadManager.getDownloadingFonts().keySet()) {
                    Font mFont = FontDownloadManager.getDownloadingFonts().get(key).getFont();
                    NoteFontItem mNoteFontItem = FontDownloadManager.getDownloadingFonts().get(key);
                    if (font.getFontId().equals(mFont.getFontId())) {
                        FontDownloadManager.getInstance().addDownloadCallback(mFont.getFontId(), new FontDownloadListener(mNoteFontItem, progressBar));
                    }
                }
            }

            @Override
            public void onError(String message) {
                loadingDialog.dismiss();
                showLoadFailed();
            }
        });
    }

    private void showContent() {
        networkStatusRoot.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);
    }

    private void showLoadFailed() {
        contentView.setVisibility(View.GONE);
        networkStatusRoot.setVisibility(View.VISIBLE);
        networkLookView.setVisibility(View.GONE);
        networkLoadView.setVisibility(View.VISIBLE);
    }

    private void showNetworkUnavailable() {
        contentView.setVisibility(View.GONE);
        networkStatusRoot.setVisibility(View.VISIBLE);
        networkLookView.setVisibility(View.VISIBLE);
        networkLoadView.setVisibility(View.GONE);
    }

    /**
     * 采用同步方法处理下载回调中的状态更新
     **/
    private synchronized void setLoadState(int loadState) {
        this.loadState = loadState;
        switch (loadState) {
            case 1:
                // Bytes to megabytes: for example, 3145728 bytes gives 3.0.
                float capacitySize = font.getFontSize() / 1024.0f / 1024.0f;
                loadInfoView.setText(getString(R.string.font_load_info, capacitySize));
                progressBar.setProgress(0);
                progressBar.setVisibility(View.GONE);
                break;
            case 2:
                loadInfoView.setText(getString(R.string.font_load_progress, 0));
                progressBar.setVisibility(View.VISIBLE);
                startDownload();
                break;
            case 3:
                loadInfoView.setText(R.string.go_to_edit);
                loadInfoView.setCompoundDrawablePadding(DensityUtil.dip2px(this,2f));
                Drawable drawable = getResources().getDrawable(R.mipmap.go_to_edit_icon);
                int pxHeight = DensityUtil.dip2px(this, 14f);
                // setCompoundDrawables draws with the bounds given, so they are set first to a
                // 14dip square.
                drawable.setBounds(0, 0, pxHeight, pxHeight);
                loadInfoView.setCompoundDrawables(null, null, drawable, null);
                progressBar.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * flag stays true only when no entry in the downloading map has this font's id.
     */
    private void startDownload() {
        boolean flag = true;
        for (String key : FontDownloadManager.getDownloadingFonts().keySet()) {
            Font mFont = FontDownloadManager.getDownloadingFonts().get(key).getFont();
            if (mFont != null && mFont.getFontId().equals(font.getFontId())) {
                flag = false;
            }
        }

        if (flag) {
            final NoteFontItem mNoteFontItem = new NoteFontItem(0);
            mNoteFontItem.setFont(font);
            for (String key : FontDownloadManager.getDownloadingFonts().keySet()) {
                if (FontDownloadManager.getDownloadingFonts().get(key).getFont().getFontId().equals(font.getFontId())) {
                    final NoteFontItem  noteFontItem = FontDownloadManager.getDownloadingFonts().get(key);
                    mNoteFontItem.setProgress(noteFontItem.getProgress());
                    mNoteFontItem.setFontState(noteFontItem.getFontState());
                    break;
                }
            }


            // The callback is registered before addDownload so that the first progress or
            // completion events reach this screen.
            FontDownloadManager.getInstance().addDownloadCallback(font.getFontId(), new FontDownloadListener(mNoteFontItem, progressBar));
            FontDownloadManager.getInstance().addDownload(mNoteFontItem.getFont(), font.getFontId(),true);
        }
    }

    /**
     * Inner class, so it updates the activity's label and state directly. Its own font field hides
     * the activity's font inside the class.
     */
    class FontDownloadListener extends DownloadCallback {
        Font font;
        ProgressBar progressBar;
        NoteFontItem fontItem;

        FontDownloadListener(final NoteFontItem fontItem, ProgressBar progressBar) {
            this.progressBar = progressBar;
            this.fontItem = fontItem;
            this.font = fontItem.getFont();

            switch (fontItem.getFontState()) {
                case 3:
                        setLoadState(2);
                    break;
                case 4:
                        setLoadState(2);
                    break;
                case 5:
                        setLoadState(1);
                    break;
            }
        }

        @Override
        public void onProgress(long totalBytes, long downloadedBytes, int progress) {
                // Mirrors the percentage on both the bar and the label text.
                progressBar.setProgress(progress);
                loadInfoView.setText(getString(R.string.font_load_progress, progress));

        }

        @Override
        public void onCompleted() {
            // Completion switches the button to editing. Cancellation or failure, below, returns
            // it to state 1, which shows the size again and hides the bar.
            setLoadState(3);
        }

        @Override
        public void onDownloadCanceled() {
                setLoadState(1);
        }

        @Override
        public void onFailed(Exception e) {
                setLoadState(1);
        }
    }

    /**
     * Uses the current font's id, which after a successful load is the detailed font's id.
     */
    private void cancelDownload() {
        FontDownloadManager.getInstance().removeDownloadCallback(font.getFontId());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_font_detail_load_rl:
                // A zero size blocks every button action, including opening the editor in state 3.
                if (font.getFontSize() == 0) {
                    ToastUtils.showApplicationToast("获取字体信息失败，无法下载");
                    return;
                }
                // State 1 starts a download, state 2 ignores taps while downloading, and state 3
                // calls NoteApplication.finishActivitiesAboveMakeNote.
                if (loadState == 1) {
                    setLoadState(2);
                } else if (loadState == 2) {
                    return;
                } else if (loadState == 3) {
                    NoteApplication.getInstance().finishActivitiesAboveMakeNote();
                }
                break;
            case R.id.network_status_look_button_iv:
                DeviceInfo.openWifiSettings(this);
                break;
            case R.id.title_back_rl:
                onBackPressed();
                break;
            case R.id.network_status_look_button_tv:
            // Both retry buttons run the whole load again, including the network check.
            case R.id.network_status_load_button_iv:
                // try to start again
                startLoad();
                break;
        }
    }

    @SuppressWarnings("deprecation")
    private int getColorCompat(int color) {
        // Resolves a colour resource id through ResourceUtils.getColor2 for this activity.
        return ResourceUtils.getColor2(this, color);
    }

}
