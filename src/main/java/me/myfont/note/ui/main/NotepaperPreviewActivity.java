/*
 * Shows a read-only preview of a note's sections (text and images), its background and an optional
 * signature, then turns that preview into a saved and shareable note. onCreate reads the Article
 * from the intent and builds one row per section through renderCopies, addCopyView and
 * applyTextStyle. A global layout listener waits until the preview's height stops changing, or for
 * one second, and then sets contentLaidOut, paints the background and checks the height. Tapping
 * share goes through onClick and a login check to saveAndShare. That method requires
 * contentLaidOut, uses generating to block a second run, captures screenshotBitmap (also freed by
 * onDestroy), and then writes files, uploads and saves on a worker thread before opening the share
 * screen.
 */
package me.myfont.note.ui.main;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import me.myfont.fontsdk.bean.Font;
import me.myfont.note.NoteApplication;
import me.myfont.note.R;
import me.myfont.note.api.AppPaths;
import me.myfont.note.api2.EssayApi;
import me.myfont.note.api2.FontManager;
import me.myfont.note.model.Article;
import me.myfont.note.model.EssayCopy;
import me.myfont.note.model.TemplateBg;
import me.myfont.note.model.UploadPicture;
import me.myfont.note.ui.BaseActivity;
import me.myfont.note.ui.login.LoginActivity;
import me.myfont.note.util.BitmapUtils;
import me.myfont.note.util.DensityUtil;
import me.myfont.note.util.FileUtil;
import me.myfont.note.util.FontCache;
import me.myfont.note.util.FontUtils;
import me.myfont.note.util.ImageLoader2;
import me.myfont.note.util.Logger;
import me.myfont.note.util.ResourceUtils;
import me.myfont.note.util.ToastUtils;
import me.myfont.note.view.MeetDialog;

/**
 * The activity is its own click listener for the two title-bar buttons; onClick tells them apart
 * by view id.
 */
public class NotepaperPreviewActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Deserialized from the "article" extra. The save thread changes it (screenshot path,
     * list-image URL, section URLs and sizes), and then it is passed on to the share screen.
     */
    private Article article;
    /**
     * The view that is captured into the screenshot and given the notepaper background. Its
     * measured height drives the length checks.
     */
    private LinearLayout contentRoot;
    private LayoutInflater inflater;
    /**
     * Used only for saveNote; the picture uploads call EssayApi.getInstance() directly.
     */
    private EssayApi pictureUploader;
    /**
     * Captured lazily at the full size of contentRoot and reused while it is not recycled. The
     * logged-in save path recycles it after use, and onDestroy recycles it only when no save is
     * running.
     */
    private Bitmap screenshotBitmap;
    /**
     * Set on the UI thread once the layout listener decides the height has settled. saveAndShare
     * refuses to run until it is true.
     */
    private boolean contentLaidOut;
    private View rightTitleView;
    /**
     * Makes sure the length dialog is shown at most once, even if both the settled-height branch
     * and the one-second timer reach checkContentHeight.
     */
    private boolean lengthWarningShown;
    /**
     * Set when the preview is taller than 40000 px; after that a share click only keeps the button
     * disabled.
     */
    private boolean contentTooLong;
    /**
     * True from the start of saveAndShare until a success or failure is handled on the UI thread.
     * It blocks a second save and keeps onDestroy from recycling the bitmap the worker is still
     * reading.
     */
    private boolean generating = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: initViews reads article and inflater, which initData sets.
        initData();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The screenshot can be large, so it is freed with the activity rather than left to the
        // collector, unless the share thread is still using it.
        if (!generating && screenshotBitmap != null && !screenshotBitmap.isRecycled()) {
            screenshotBitmap.recycle();
            screenshotBitmap = null;
        }
    }

    private void initData() {
        Intent intent = getIntent();
        // There is no null check, so a missing extra makes initViews fail when it reads the
        // section list.
        article = (Article) intent.getSerializableExtra("article");
        inflater = LayoutInflater.from(this);
        pictureUploader = EssayApi.getInstance();
    }

    private void initViews() {
        setContentView(R.layout.activity_notepaper_preview);

        // 设置标题 事件
        View topBar = findViewById(R.id.activity_notepaper_preview_title_rl);
        topBar.setBackgroundResource(R.color.black_2e2e2e);
        View back = findViewById(R.id.title_back_rl);
        findViewById(R.id.title_back_iv).setBackgroundResource(R.mipmap.go_back);
        back.setBackgroundColor(resolveColor(R.color.transparent));
        back.setOnClickListener(this);
        back.setVisibility(View.VISIBLE);

        TextView mTitleCenterTv = (TextView) findViewById(R.id.title_center_tv);
        mTitleCenterTv.setTextColor(resolveColor(R.color.grey_f0f0f0));
        mTitleCenterTv.setTextSize(18);
        mTitleCenterTv.setText(R.string.preview);

        rightTitleView = findViewById(R.id.title_right_rl);
        rightTitleView.setBackgroundColor(resolveColor(R.color.transparent));
        rightTitleView.setVisibility(View.VISIBLE);
        rightTitleView.setOnClickListener(this);
        TextView mTitleRightTv = (TextView) findViewById(R.id.title_right_tv);
        mTitleRightTv.setTextColor(resolveColor(R.color.yellow_f6d11b));
        mTitleRightTv.setTextSize(14);
        mTitleRightTv.setText(R.string.share);

        LinearLayout mContentLl = (LinearLayout) findViewById(R.id.activity_notepaper_preview_content_ll);
        // Sections are rendered in list order, so the preview follows getEssayCopyList exactly.
        ArrayList<EssayCopy> list = article.getEssayCopyList();
        renderCopies(list, mContentLl);

        // 署名
        TextView mSignTv = (TextView) findViewById(R.id.activity_notepaper_preview_sign_tv);
        // The signature uses the same styling path as text rows. When it is hidden, the content
        // list gets a 25dp bottom margin instead.
        if (article.isSignEnabled()) {
            mSignTv.setVisibility(View.VISIBLE);
            EssayCopy sign = article.getSign();
            mSignTv.setText(sign.getCopyInfo());
            applyTextStyle(sign, mSignTv);
        } else {
            mSignTv.setVisibility(View.GONE);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContentLl.getLayoutParams();
            lp.bottomMargin = DensityUtil.dp2px(this, 25);
            mContentLl.requestLayout();
        }

        // 截屏的View
        contentRoot = (LinearLayout) findViewById(R.id.activity_notepaper_preview_root);

        // 高度稳定或 1 秒内不再变化后，设置背景并检测长度
        contentRoot.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // Holds the listener itself so the Runnable inside the TimerTask can unregister it;
            // inside that Runnable, "this" would refer to the Runnable.
            ViewTreeObserver.OnGlobalLayoutListener l;
            // Height seen at the previous callback, starting at 0. A first callback at, say, 1200
            // px records 1200 and starts the timer; a later callback that also reads 1200 counts
            // as settled.
            int h;
            // The pending one-second fallback. Each new height cancels it and replaces it.
            Timer t;

            @Override
            public void onGlobalLayout() {
                if (l == null)
                    l = this;
                int h1 = contentRoot.getHeight();

                // Two equal heights in a row mean layout has stopped changing, so the fallback is
                // cancelled and the work runs at once.
                if (h == h1) {
                    if (t != null) {
                        t.cancel();
                        t.purge();
                    }
                    contentLaidOut = true;
                    contentRoot.getViewTreeObserver().removeOnGlobalLayoutListener(l);
                    applyBackground(contentRoot, article.getNotepaperBg());
                    checkContentHeight(contentRoot);
                    return;
                }
                h = h1;
                if (t != null) {
                    t.cancel();
                    t.purge();
                }

                // If no further layout pass comes within 1000 ms, the current height is accepted
                // anyway. The TimerTask runs on the Timer's own thread, so the view work is posted
                // back to the UI thread.
                t = new Timer();
                t.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Cancelling ends the Timer's background thread once its single
                                // task has fired.
                                t.cancel();
                                contentRoot.getViewTreeObserver().removeOnGlobalLayoutListener(l);
                                contentLaidOut = true;

                                applyBackground(contentRoot, article.getNotepaperBg());
                                checkContentHeight(contentRoot);
                            }
                        });
                    }
                }, 1000);

            }
        });

        // Share is disabled for the first second regardless of layout. saveAndShare still checks
        // contentLaidOut on its own.
        rightTitleView.setEnabled(false);
        rightTitleView.postDelayed(new Runnable() {
            @Override
            public void run() {
                rightTitleView.setEnabled(true);
            }
        }, 1000);
    }

    /**
     * 检测 长图
     *
     * @param sourceView
     */
    private synchronized void checkContentHeight(View sourceView) {
        if (!lengthWarningShown) {
            int height = sourceView.getHeight();
            if (height > 40000) { // 最大4W
                lengthWarningShown = true;
                contentTooLong = true;
                // Title text turns white to show the disabled state; onClick also checks
                // contentTooLong, so a re-enabled view would still not share.
                rightTitleView.setEnabled(false);
                TextView mTitleRightTv = (TextView) findViewById(R.id.title_right_tv);
                mTitleRightTv.setTextColor(resolveColor(R.color.white));

                final MeetDialog dialog = new MeetDialog(this, R.style.DialogStyleTranslucent);

                dialog.setMessageTextSize("您的便签过长，很抱歉无法进行保存或分享。", 18);
                dialog.setCloseVisible(false);
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setButton2Style("知道了", null, null,
                        new MeetDialog.OnSecondaryClickListener() {
                            @Override
                            public void onClick(View view, DialogInterface dialog1) {
                                dialog.dismiss();
                            }
                        });
                dialog.show();
            } else if (height > 30000) { // 警告3W
                lengthWarningShown = true;

                final MeetDialog dialog = new MeetDialog(this, R.style.DialogStyleTranslucent);

                dialog.setMessageTextSize("您的便签过长，可能导致保存异常或分享失败。", 18);
                dialog.setCloseVisible(false);
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setButton2Style("知道了", null, null,
                        new MeetDialog.OnSecondaryClickListener() {
                            @Override
                            public void onClick(View view, DialogInterface dialog1) {
                                dialog.dismiss();
                            }
                        });
                dialog.show();

            }
        }

    }

    /**
     * Clears old rows first so a repeated call does not duplicate them. A null or empty list
     * leaves the container empty.
     */
    private void renderCopies(ArrayList<EssayCopy> list, LinearLayout llContentRoot) {
        llContentRoot.removeAllViews();

        if (list == null || list.size() <= 0) {
            return;
        }
        int size = list.size();
        for (int i = 0; i < size; i++) {
            EssayCopy copy = list.get(i);
            addCopyView(copy, llContentRoot);
        }
    }

    private void addCopyView(EssayCopy copy, LinearLayout llContentRoot) {
        View view = inflater.inflate(R.layout.notepaper_preview_content_item, null);
        View item = view.findViewById(R.id.notepaper_preview_content_item_root);
        // Binding the row to its section lets loadScaledImage and saveAndShare later find the
        // row's image view starting from the section alone.
        copy.setBindView(item);
        item.setTag(copy);

        ImageView mImageIv = (ImageView) view.findViewById(R.id.notepaper_preview_content_item_image_iv);
        TextView mTextTv = (TextView) view.findViewById(R.id.notepaper_preview_content_item_text_tv);

        // Section type 1 is an image row; every other type is shown as text.
        if (copy.getSectionType() == 1) {
            mTextTv.setVisibility(View.GONE);
            mImageIv.setVisibility(View.VISIBLE);

            float zoom = copy.getImageZoom();
            // A non-zero zoom means the width is a fraction of the container. That needs a
            // measured container, so the load is deferred to loadScaledImage.
            if (zoom != 0) { // 按比例缩放
                loadScaledImage(copy);
            } else {
                float w = copy.getImageWidth();
                float h = copy.getImageHeight();
                // Without stored dimensions the image is loaded at whatever size the loader
                // chooses.
                if (w == 0 || h == 0) { // 正常
                    // 下载
                    ImageLoader2.loadPlaceholder(this, mImageIv,
                            copy.getCopyUrl(), R.mipmap.draft_item_bg);
                } else { // 限制宽度
                    // Example: a 1080 px screen at density 3 gives maxW = 1080 − 96 = 984. A
                    // 1500×1000 image then loads at 984 wide and (984/1500)×1000 = 656 high,
                    // keeping its aspect ratio.
                    float maxW = DensityUtil.getScreenWidth(this) - DensityUtil.dp2px(this, 32);

                    if (w > maxW) {
                        int limitW = (int) maxW;
                        int limitH = (int) ((maxW / w) * h);
                        ImageLoader2.loadSized(this, mImageIv,
                                copy.getCopyUrl(), R.mipmap.draft_item_bg,limitW,limitH);
                    } else { // 正常
                        ImageLoader2.loadPlaceholder(this, mImageIv,
                                copy.getCopyUrl(), R.mipmap.draft_item_bg);
                    }
                }
            }
        } else {
            mTextTv.setVisibility(View.VISIBLE);
            mImageIv.setVisibility(View.GONE);

            // textview
            String copyInfo = copy.getCopyInfo();
            // Null text becomes "" so indentParagraph, which needs a non-null string, can run.
            copyInfo = TextUtils.isEmpty(copyInfo) ? "" : copyInfo;
            if (copy.getDefaultSectionType() == 2) {
                copyInfo = "";
            }
            copyInfo = indentParagraph(copyInfo);

            mTextTv.setText(copyInfo);

            // The article-wide font is applied first. applyTextStyle then applies the section's
            // own font if it has one, so that one wins.
            if (!TextUtils.isEmpty(article.getFontId())) {
                Typeface typeFace = getFontTypeface(this, article.getFontId());
                if (typeFace != null) {
                    FontUtils.applyTypeface(mTextTv, typeFace);
                }
            }

            applyTextStyle(copy, mTextTv);
        }

        // Checked for image rows too, but it always sizes the text view.
        if (copy.getDefaultSectionType() == 2) { // 长文本
            LayoutParams lp = mTextTv.getLayoutParams();
            lp.height = DensityUtil.dp2px(this, 132);
            mTextTv.requestLayout();
        }

        llContentRoot.addView(view);
    }

    /**
     * Looks for the font in this order and returns the first match, or null. First it checks
     * bundled assets under "fonts" named "prefix_key.ext" whose key equals the converted id. Then
     * it checks downloaded fonts, the store cache, FontManager's local fonts and the application's
     * font list, matching the raw fontId in each. Example: the asset "a_123.ttf" splits to "a" and
     * "123.ttf", giving key "123". A name with more or fewer than one underscore is skipped.
     */
    public static Typeface getFontTypeface(Context context, String fontId) {
        String fontIdKey = FontManager.convertFontId(fontId, 1);
        try {
            AssetManager assets = context.getResources().getAssets();
            // Listing the assets can throw IOException. The catch below then returns null without
            // trying the later sources.
            String[] list = assets.list("fonts");
            Typeface tf = null;
            boolean exist = false;
            for (String str : list) {
                String[] fontName = str.split("_");
                if (fontName.length == 2) {
                    String[] split = fontName[1].split("\\.");
                    String s = split[0];
                    if (s.equals(fontIdKey)) {
                        tf = Typeface.createFromAsset(context.getResources().getAssets(),
                                "fonts/" + str);
                        exist = true;
                        break;
                    }
                }
            }
            if (exist) {
                return tf;
            }

            // 从已下载的字体中，查询到对应的字体
            List<Font> downloadFont = new me.myfont.note.ui.user.FontManager().getCacheFonts(context, 0);

            for (Font font : downloadFont) {
                if(fontId.equals(font.getFontId())) {
                    String fontLocalPath = font.getFontLocalPath();
                    if (fontLocalPath != null) { // 使用磁盘字体
                        return FontCache.loadTypeface(fontLocalPath);
                    }
                }
            }

            // 从缓存中的字体查询到对应的字体
            List<Font> cacheFonts = new me.myfont.note.ui.user.FontManager().getStoreCacheFonts();

            for (Font font : cacheFonts) {
                if(fontId.equals(font.getFontId())) {
                    String fontLocalPath = font.getFontLocalPath();
                    if (!TextUtils.isEmpty(fontLocalPath)) { // 使用磁盘字体
                        return FontCache.loadTypeface(fontLocalPath);
                    }
                }
            }

            // 从本地的字体查询到对应的字体
            FontManager fm = FontManager.getInstance();
            List<Font> localFonts = fm.getLocalFonts();

            for (Font font : localFonts) {
                if(fontId.equals(font.getFontId())) {
                    String fontLocalPath = font.getFontLocalPath();
                    if (!TextUtils.isEmpty(fontLocalPath)) { // 使用磁盘字体
                        return FontCache.loadTypeface(fontLocalPath);
                    }
                }
            }

            // 从应用持有的字体查询到对应的字体
            List<Font> systemFonts = NoteApplication.getFonts();

            for (Font font : systemFonts) {
                if(fontId.equals(font.getFontId())) {
                    String fontLocalPath = font.getFontLocalPath();
                    if (!TextUtils.isEmpty(fontLocalPath)) { // 使用磁盘字体
                        return FontCache.loadTypeface(fontLocalPath);
                    }
                }
            }

            return null;

        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @NonNull
    public static String indentParagraph(String copyInfo) {
        boolean next = true;
        int count = 0;
        while (next) {
            if (copyInfo.startsWith("  ")) {
                copyInfo = copyInfo.substring(2, copyInfo.length());
                count++;
            } else {
                next = false;
                if (count > 0) {
                    String spaces = "";
                    for (int i = 0; i < count; i++) {
                        spaces = "　" + spaces; // 注意2字空格为：　
                    }
                    copyInfo = spaces + copyInfo;
                }
            }
        }
        return copyInfo;
    }


    /**
     * Runs in a post on the image view, so the container has been laid out and its width is known.
     * The width is containerWidth × zoom, and the height keeps the stored aspect ratio. Example: a
     * 900 px container at zoom 0.5 gives width 450; a stored 1000×600 image then gives height 600
     * × 450 / 1000 = 270.
     */
    private void loadScaledImage(final EssayCopy copy) {
        final View bindView = copy.getBindView();
        final RelativeLayout mImageBrl = (RelativeLayout) bindView
                .findViewById(R.id.notepaper_preview_content_item_brl);
        final ImageView iv = (ImageView) bindView.findViewById(R.id.notepaper_preview_content_item_image_iv);
        iv.post(new Runnable() {
            @Override
            public void run() {
                float w = copy.getImageZoom();
                int brlW = mImageBrl.getWidth();

                float width = brlW * w;
                float height = copy.getImageHeight() * width / copy.getImageWidth();

                ImageLoader2.loadZoomedSigned(NotepaperPreviewActivity.this, iv, copy.getCopyUrl(),
                        getResources().getDrawable(R.mipmap.draft_item_bg), (int) width, (int) height);
            }
        });

    }

    /**
     * A flag value of 1 means on. Each paint flag is set or cleared explicitly, so nothing carries
     * over from earlier styling. Italic is simulated with a -0.2 skew. Setting the text again
     * after the paint changes makes the view redraw with the new flags.
     */
    private void applyTextStyle(EssayCopy copy, TextView textTv) {

        boolean bold = copy.getIsBold() == 1;
        boolean italic = copy.getIsItalic() == 1;
        boolean underline = copy.getIsUnderline() == 1;

        int alignType = copy.getAlignType();
        String fontColor = copy.getFontColor();
        if (bold) {
            textTv.getPaint().setFakeBoldText(true);
        } else {
            textTv.getPaint().setFakeBoldText(false);
        }

        if (italic) {
            textTv.getPaint().setTextSkewX(-0.2f);// 斜体
        } else {
            textTv.getPaint().setTextSkewX(0);
        }

        if (underline) {
            textTv.getPaint().setUnderlineText(true);
        } else {
            textTv.getPaint().setUnderlineText(false);
        }
        textTv.setText(textTv.getText());

        // Alignment 0 is start and 2 is centred at the top; any other value, 1 included, aligns to
        // the end.
        if (alignType == 0) { // left
            textTv.setGravity(Gravity.START);
        } else if (alignType == 2) { // center
            textTv.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        } else { // right
            textTv.setGravity(Gravity.END);
        }

        try {
            // A malformed or missing colour string makes parseColor throw. The error is only
            // logged and the view keeps its current colour.
            textTv.setTextColor(Color.parseColor(fontColor));
        } catch (Exception e) {
            Logger.error("cyl", "parseColor error :" + fontColor);
        }

        // The single-argument setTextSize treats the value as sp.
        textTv.setTextSize(copy.getFontSize());

        if (!TextUtils.isEmpty(copy.getFontId())) {
            Typeface typeFace = getFontTypeface(this, copy.getFontId());
            if (typeFace != null) {
                FontUtils.applyTypeface(textTv, typeFace);
            }
        }
    }

    /**
     * Must run after layout because it crops to view.getHeight(), which is why only the layout
     * listener calls it. A local background is a solid colour. A remote one uses bgUrl, or bgThum
     * when bgUrl is empty. If both are empty, the article's background is rewritten as local white
     * and applied again. The image comes from the image loader's disk cache, or is preloaded into
     * it first.
     */
    private void applyBackground(final View view, TemplateBg bg) {
        if (bg.isLocal()) {
            view.setBackgroundColor(Color.parseColor(bg.getColor()));
        } else {
            final String bgUrl = bg.getBgUrl();
            String bgThum = bgUrl;
            if (TextUtils.isEmpty(bgUrl)) {
                bgThum = bg.getBgThum();
            }
            if (TextUtils.isEmpty(bgThum)) {
                Logger.error("cyl", "selectBg bgUrl : null ");
                // 设置默认
                bg.setLocal(true);
                bg.setColor("#ffffff");
                bg.setCategoryId(999999);
                bg.setBgId("0");
                // The recursion ends after one step because bg is now local.
                applyBackground(view, bg);
                return;
            }
            File file = ImageLoader.getInstance().getDiskCache().get(bgThum);
            if (file != null && file.exists()) {
                if (!TextUtils.isEmpty(file.getAbsolutePath())) {
                    Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                    Point phone = DensityUtil.getScreenSize(this);
                    bitmap = BitmapUtils.scaleBitmap(bitmap, phone.x, phone.y);
                    // Example: an image scaled to 1080×1920 on a 1500 px tall view keeps only its
                    // top 1500 rows. A shorter image repeats down the view because of the REPEAT
                    // tile mode.
                    if (bitmap.getHeight() > view.getHeight()) { // 截取 顶部
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), view.getHeight());
                    }
                    BitmapDrawable bd = new BitmapDrawable(getResources(), bitmap);
                    // CLAMP horizontally stretches the edge pixels if the view is wider; REPEAT
                    // vertically tiles the image down a long note.
                    bd.setTileModeXY(Shader.TileMode.CLAMP, Shader.TileMode.REPEAT);
                    bd.setDither(true);
                    setViewBackground(view, bd);
                }
            } else {
                ImageLoader2.preload(bgThum, new ImageLoader2.UrlLoadListener() {
                    @Override
                    public void onLoaded(String url) {
                        // The preload can finish after the user leaves, so the view is not touched
                        // once the activity is finishing.
                        if (isFinishing()) return;
                        File file = ImageLoader.getInstance().getDiskCache().get(url);
                        if (file != null && file.exists()) {
                            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                            Point phone = DensityUtil.getScreenSize(NotepaperPreviewActivity.this);
                            bitmap = BitmapUtils.scaleBitmap(bitmap, phone.x, phone.y);
                            if (bitmap.getHeight() > view.getHeight()) { // 截取 顶部
                                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), view.getHeight());
                            }
                            BitmapDrawable bd = new BitmapDrawable(getResources(), bitmap);
                            bd.setTileModeXY(Shader.TileMode.CLAMP, Shader.TileMode.REPEAT);
                            bd.setDither(true);
                            setViewBackground(view, bd);
                        }
                    }

                    @Override
                    public void onDone() {
                        Logger.error("cyl", "获取背景失败");
                    }
                });
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back_rl:
                onBackPressed();
                break;
            case R.id.title_right_rl:
                // Content over 40000 px never reaches saving.
                if (contentTooLong) {
                    rightTitleView.setEnabled(false);
                    return;
                }

                // Logged-in users save directly. Others can either continue without logging in, in
                // which case the worker takes its offline branch, or go to the login screen with
                // fromActivity set to 5.
                if (NoteApplication.getInstance().getCurrentUser().isLogin()) {
                    saveAndShare();
                } else {
                    final MeetDialog dialog = new MeetDialog(this, R.style.DialogStyleTranslucent);
                    dialog.setMessage(getString(R.string.no_login_warn));
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setButton1("不想登录", null,
                            new MeetDialog.OnPrimaryClickListener() {
                                @Override
                                public void onClick(View view, DialogInterface dialog1) {
                                    dialog.dismiss();
                                    saveAndShare();
                                }
                            });

                    // 去登录
                    dialog.setButton2Style("去登录", null, null,
                            new MeetDialog.OnSecondaryClickListener() {
                                @Override
                                public void onClick(View view, DialogInterface dialog1) {
                                    dialog.dismiss();
                                    MobclickAgent.onEvent(NotepaperPreviewActivity.this, "p_login");
                                    Intent intent = new Intent(NotepaperPreviewActivity.this, LoginActivity.class);
                                    intent.putExtra("fromActivity", 5);
                                    startActivity(intent);
                                }
                            });
                    dialog.show();
                }
                break;
        }
    }

    private void saveAndShare() {
        // The screenshot would be wrong before the background is painted and the height checked,
        // both of which happen when layout settles.
        if (!contentLaidOut) {
            ToastUtils.showMakeEditToast(this, "请等待便签加载完毕");
            return;
        }
        if (generating) {
            return;
        }
        generating = true;

        // 判断是否所有的 图片生成
        ArrayList<EssayCopy> list = article.getEssayCopyList();
        // Every image row that has a remote http URL must carry Boolean true under the ready tag
        // on its image view; a missing or false tag aborts. Rows with local paths are skipped here
        // because the worker uploads them later.
        for (EssayCopy copy : list != null ? list : new ArrayList<EssayCopy>()) {
            if(copy.getDefaultSectionType() == 0 && copy.getSectionType() == 1) {
                String copyUrl = copy.getCopyUrl();
                if(TextUtils.isEmpty(copyUrl) || !copyUrl.startsWith("http")) {
                    continue;
                }
                ImageView iv = (ImageView) copy.getBindView().findViewById
                        (R.id.notepaper_preview_content_item_image_iv);

                Object tag = iv.getTag(R.id.expression_pendant_ready);
                if(tag != null && tag instanceof Boolean) {
                    boolean ready = (Boolean) tag;
                    if(!ready) {
                        generating = false;
                        ToastUtils.showPublishToast(this, "生成失败，请重试");
                        return;
                    }
                } else {
                    generating = false;
                    ToastUtils.showPublishToast(this, "生成失败，请重试");
                    return;
                }
            }
        }


        // Reuses a capture that is still alive. Otherwise it captures contentRoot at its current
        // full width and height.
        if (null == screenshotBitmap || screenshotBitmap.isRecycled()) {
            screenshotBitmap = BitmapUtils.convertViewToBitmap(contentRoot,
                    contentRoot.getWidth(), contentRoot.getHeight());
        }

        if (null == screenshotBitmap) {
            generating = false;
            ToastUtils.showPublishToast(this, "生成失败，请重试");
            return;
        }

        final ProgressDialog progressDialog = new ProgressDialog(NotepaperPreviewActivity.this, R.style.DialogPublishStyle);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.show();
        View view = LayoutInflater.from(NotepaperPreviewActivity.this)
                .inflate(R.layout.progress_dialog_publish, null);
        ImageView progressIv = (ImageView) view.findViewById(R.id.progress_dialog_publish_iv);
        final AnimationDrawable anim = (AnimationDrawable) progressIv.getBackground();
        anim.start();

        progressDialog.setContentView(view);

        // The worker thread saves the screenshot as a JPEG under 1 MB. Logged-out users go
        // straight to sharing it. For logged-in users it saves a square list image, uploads the
        // list image or the screenshot and any local section images, then calls saveNote. Each
        // failure dismisses the dialog and clears generating on the UI thread.
        new Thread() {
            @Override
            public void run() {
                boolean success = false;
                // 生成截图
                if (!screenshotBitmap.isRecycled()) {
                    String screenshotUrl = AppPaths.articleDir + "/notepaper.jpg.jp";

                    File file = null;
                    try {
                        file = FileUtil
                                .createFileWithParents(screenshotUrl);
                        BitmapUtils.saveBitmapAsJpegUnder1MB(screenshotBitmap, file);
                    } catch (OutOfMemoryError e) {
                        Logger.error("cyl", "compressArticleBmpToFile OutOfMemoryError:" + e.getMessage());
                        System.gc();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                                generating = false;
                                ToastUtils.showPublishToast(NotepaperPreviewActivity.this, "内存不足，生成失败");
                            }
                        });
                        return;
                    }

                    article.setScreenshot(screenshotUrl);

                    // Logged-out path: no upload and no saveNote. The share screen receives the
                    // local screenshot path.
                    if (!NoteApplication.getInstance().getCurrentUser().isLogin()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                                generating = false;
                                if (!TextUtils.isEmpty(article.getManuscriptId())) {
                                    NotepaperShareActivity.clearNotepaperCache(NotepaperPreviewActivity.this);
                                }

                                Intent intent = new Intent(NotepaperPreviewActivity.this, NotepaperShareActivity.class);
                                intent.putExtra("article", article);
                                startActivity(intent);
                            }
                        });
                        return;
                    } else {
                        // 生成截取的列表长图
                        int width = screenshotBitmap.getWidth();
                        // Only a screenshot taller than it is wide gets a list image, which is its
                        // top square. Example: 1080×5000 becomes 1080×1080.
                        if (screenshotBitmap.getHeight() > width) { // 长图
                            Bitmap list = Bitmap.createBitmap(screenshotBitmap, 0, 0,
                                    width, width);
                            String listUrl = AppPaths.articleDir + "/notepaper_list.jpg.jp";
                            File save = FileUtil
                                    .createFileWithParents(listUrl);
                            BitmapUtils.saveBitmapAsJpegUnder1MB(list, save);
                            article.setNoteListUrl(listUrl);
                            list.recycle();
                        }

                        // Freed here so the next attempt recaptures at 664. onDestroy leaves it
                        // alone while this thread runs.
                        screenshotBitmap.recycle();
                        screenshotBitmap = null;
                    }
                }

                // Read once, before any upload. Once a local list image has been uploaded, the
                // local variable still holds the local path, so the full-screenshot upload below
                // runs only when the article has no list URL at all.
                String noteListUrl = article.getNoteListUrl();
                if (!TextUtils.isEmpty(noteListUrl)
                        && !noteListUrl.startsWith("http://") && !noteListUrl.startsWith("https://")) {
                    /**
                     * 上传长图
                     */
                    UploadPicture up = EssayApi.getInstance()
                            .uploadPicture(noteListUrl);

                    if (!up.isSuccess()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                                generating = false;
                                ToastUtils.showPublishToast(NotepaperPreviewActivity.this, "生成失败，请重试");
                            }
                        });
                        return;
                    }
                    // The local path is replaced with the server's original URL so saveNote stores
                    // a remote address.
                    article.setNoteListUrl(up.getOriginal());
                }

                if (TextUtils.isEmpty(noteListUrl)) {
                    String noteNurl = article.getScreenshot();
                    if (!TextUtils.isEmpty(noteNurl)
                            && !noteNurl.startsWith("http://") && !noteNurl.startsWith("https://")) {
                        /**
                         * 上传截图
                         */
                        UploadPicture up = EssayApi.getInstance()
                                .uploadPicture(noteNurl);

                        if (!up.isSuccess()) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressDialog.dismiss();
                                    generating = false;
                                    ToastUtils.showPublishToast(NotepaperPreviewActivity.this, "生成失败，请重试");
                                }
                            });
                            return;
                        }
                        // This sets noteUrl, not the screenshot field, so article.getScreenshot()
                        // keeps the local path.
                        article.setNoteUrl(up.getOriginal());
                    }

                }

                /**
                 * copys 图片表判断
                 */
                ArrayList<EssayCopy> list = article.getEssayCopyList();
                // Any section URL not starting with "http" is treated as a local file and
                // uploaded. Its URL and size are replaced with what the server returns. A single
                // failure aborts the whole save.
                if (list != null && list.size() > 0) {
                    for (EssayCopy copy1 : list) {
                        String url = copy1.getCopyUrl();
                        if (!TextUtils.isEmpty(url) && !url.startsWith("http")) {
                            UploadPicture up = EssayApi.getInstance()
                                    .uploadPicture(url);
                            if (!up.isSuccess()) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressDialog.dismiss();
                                        generating = false;
                                        ToastUtils.showPublishToast(NotepaperPreviewActivity.this, "生成失败，请重试");
                                    }
                                });
                                return;
                            }
                            copy1.setCopyUrl(up.getOriginal());
                            copy1.setImageWidth(up.getWidth());
                            copy1.setImageHeight(up.getHeight());
                        }
                    }
                }

                // Runs synchronously on this worker thread after all uploads have finished.
                success = pictureUploader.saveNote(article);

                final boolean finalSuccess = success;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Share stays disabled after a success; only the failure branch turns it
                        // back on.
                        rightTitleView.setEnabled(false);
                        progressDialog.dismiss();
                        generating = false;

                        if (finalSuccess) {
                            // Clears the share screen's cached note only when the article has a
                            // manuscript id.
                            if (!TextUtils.isEmpty(article.getManuscriptId())) {
                                NotepaperShareActivity.clearNotepaperCache(NotepaperPreviewActivity.this);
                            }
                            /**通知制作界面更新*/
                            MakeNotepaperActivity activity = NoteApplication
                                    .getInstance().findMakeNotepaperActivity();
                            // The editing screen reloads only when its article is not the default
                            // one.
                            if (!activity.isDefaultArticle()) {
                                activity.reload();
                            }
                            Intent intent = new Intent(NotepaperPreviewActivity.this, NotepaperShareActivity.class);
                            intent.putExtra("article", article);
                            startActivity(intent);
                        } else {
                            ToastUtils.showPublishToast(NotepaperPreviewActivity.this, "生成失败，请重新生成");
                            rightTitleView.setEnabled(true);
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Resolves a colour resource id to a colour value through the shared resource helper.
     */
    private int resolveColor(int id) {
        return ResourceUtils.getColor2(this, id);
    }

    /**
     * Background assignment is delegated to the resource helper for every drawable background set
     * here.
     */
    private void setViewBackground(View v, Drawable drawable) {
        ResourceUtils.setBackground(v, drawable);
    }
}
