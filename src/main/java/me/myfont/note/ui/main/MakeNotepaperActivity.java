/*
 * Runs the notepaper editor: an Article made of an ordered list of EssayCopy blocks (text or
 * image), an optional signature and a background is loaded from the intent or the local cache and
 * shown as inflated item views inside contentLayout. Each EssayCopy holds its own selected flag
 * and a reference to its bound view, and most edits change the list and then call renderItems to
 * rebuild every item view. Text and image edits go out to TextEditActivity and AlbumsActivity, and
 * pendingCopy records which block started the request so onActivityResult can edit that block or
 * append a new one. The static notepaperBgId is shared state that is saved and restored around
 * re-editing an existing article. Actions that need storage access request the permission first
 * and are run again from onRequestPermissionsResult.
 */
package me.myfont.note.ui.main;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import me.myfont.note.NoteApplication;
import me.myfont.note.R;
import me.myfont.note.model.Article;
import me.myfont.note.model.EssayCopy;
import me.myfont.note.model.TemplateBg;
import me.myfont.note.model.User;
import me.myfont.note.ui.BaseActivity;
import me.myfont.note.ui.common.AlbumsActivity;
import me.myfont.note.ui.login.LoginActivity;
import me.myfont.note.ui.user.UserActivity;
import me.myfont.note.ui.user.UserInfoActivity;
import me.myfont.note.util.AppPreferences;
import me.myfont.note.util.BitmapUtils;
import me.myfont.note.util.CacheStore;
import me.myfont.note.util.DensityUtil;
import me.myfont.note.util.DeviceInfo;
import me.myfont.note.util.FontUtils;
import me.myfont.note.util.ImageLoader2;
import me.myfont.note.util.KeyboardUtils;
import me.myfont.note.util.Logger;
import me.myfont.note.util.ResourceUtils;
import me.myfont.note.util.SoundUtil;
import me.myfont.note.util.ToastUtils;
import me.myfont.note.view.BorderRelativeLayout;
import me.myfont.note.view.CircleImageView;
import me.myfont.note.view.MeetDialog;

/**
 * 笔记本编辑
 */
public class MakeNotepaperActivity extends BaseActivity implements OnClickListener {

    /**
     * Request codes for startActivityForResult. onActivityResult switches on them, and pendingCopy
     * tells it whether to edit an existing block or append a new one.
     */
    public static final int REQUEST_CODE_ALBUM = 2; //启动相册的代码
    public static final int REQUEST_CODE_TEXT_EDIT = 3;

    /**
     * Passed to TextOptionFragment in bindArticle as both its default size and its notepaper size.
     */
    public static final float DEFAULT_FONT_SIZE = 25; //默认字体大小
    /**
     * Intent extra key for the baseline article that onBackPressed compares with the working
     * article through Article.isEditChange to decide whether to warn about lost changes.
     */
    public static final String ARTICLE_CLONE_KEY = "article_clone";
    /**
     * Colour of the default signature text built in createDefaultArticle.
     */
    public static final String GREY_FONT_COLOR = "#808080";
    /**
     * Font id given to new text blocks and to the signature. applyTextStyle also writes it back
     * into a block whose own font id cannot be resolved to a Typeface.
     */
    public static String DEFAULT_FONT_ID = "8aad0aa05d16fc6a015d170366410000";

    /**
     * Static, so every instance of this activity shares it. loadArticle overwrites it with the
     * loaded article's background id, and savedBgId keeps the earlier value while an existing
     * article is re-edited.
     */
    public static String notepaperBgId;

    /**
     * Set on every block's text view on API 21 and later, so that view can take part in
     * shared-element transitions.
     */
    public static final String TRANSITION_NAME = "transition";


    /**
     * 默认的字体大小
     */
    private static final float BODY_FONT_SIZE = 25; //默认字体大小
    /**
     * Body text colour that appendCopy gives new text blocks, and that onActivityResult applies
     * when the placeholder template is first filled in.
     */
    private static final String BODY_FONT_COLOR = "#202020";

    /**
     * Callback for addKeyboardListener. It fires only when the judged keyboard state flips;
     * condition is true when the keyboard is considered shown, and keyboardHeight is the estimated
     * height in pixels.
     */
    interface KeyboardListener {
        void onKeyboardChanged(boolean condition, int keyboardHeight);
    }

    /**
     * Stores whether the guide has been seen. It is created in loadArticle, so initGuide works
     * only after loadArticle has run.
     */
    private AppPreferences guideManager;

    /**
     * Its tag under R.id.guide_image_number holds the current guide step, from 1 to 3.
     */
    private ImageView guideImage;
    private TextView bgOptionTab; // 背景选项卡
    private TextView textOptionTab; // 文本选项卡
    private TextView fontOptionTab; // 字体选项卡
    private LinearLayout bgOptionLayout; // 背景选择器
    private LinearLayout textOptionLayout; // 文本选择器
    private FrameLayout fontOptionLayout; // 字体选择器
    /**
     * Looked up by tag on the first bindArticle call and reused on later calls.
     */
    private TextOptionFragment textOptionFragment;
    private CircleImageView avatarView;
    private LinearLayout contentLayout;
    private View contentStubView;
    private ScrollView contentScroll;
    private ImageView addSignButton;
    /**
     * Set by openTextEditor and openImageAlbum, then read and cleared in onActivityResult. A null
     * value there means the result should become a new block appended at the end.
     */
    private EssayCopy pendingCopy; //点击添加模块时的临时模块
    private Article article;
    private Article articleClone; //用于对比修改是否更换
    /**
     * Kept true for 150 ms after a block is selected, so quick repeated taps do not start
     * overlapping selection animations.
     */
    private boolean processingSelection;
    private LinearLayout paperLayout;
    /**
     * Enabled only while refreshSaveButton finds at least one block with defaultSectionType 0.
     */
    private View saveButton;
    /**
     * Value of notepaperBgId taken just before loadArticle replaces it for an existing article.
     * onBackPressed puts it back.
     */
    private String savedBgId;

    @Override
    public void onBackPressed() {
        // A non-empty unId marks the re-editing of an existing article. For those, the shared
        // background id goes back to what it was before loadArticle changed it, and this happens
        // before the change check below.
        if (!TextUtils.isEmpty(article.getUnId())) {
            // 重新编辑原笔记本后，重置背景图片id。
            notepaperBgId = savedBgId;
        }
        // The discard dialog appears only when the working article differs from the clone taken
        // from the intent. It cannot be cancelled by touch or back, and only its confirm button
        // leaves the screen.
        if (Article.isEditChange(article, articleClone)) {
            // 发生了修改
            final MeetDialog dialog = new MeetDialog(this);
            dialog.setMessage("确定返回，更改内容将丢失。");
            dialog.setCloseVisible(false);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setButton1Style("确定", null, null, new MeetDialog.OnPrimaryClickListener() {
                @Override
                public void onClick(View view, DialogInterface dialogInterface) {
                    dialog.dismiss();
                    // Calls the superclass directly, because calling this.onBackPressed would run
                    // the change check and show the dialog again.
                    MakeNotepaperActivity.super.onBackPressed();
                }
            });
            dialog.setButton2Style("取消", null, null, new MeetDialog.OnSecondaryClickListener() {
                @Override
                public void onClick(View view, DialogInterface dialogInterface) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run first: it creates inflater and guideManager and sets article, and initViews,
        // bindArticle and initGuide all read these.
        loadArticle(getIntent());
        initViews();
        bindArticle();
        initGuide();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // 展示头像
        if (article != null && TextUtils.isEmpty(article.getUnId())) {
            User user = NoteApplication.getInstance().getCurrentUser();
            if (user.isLogin()) {
                // 用户已登录
                article.setNick(user.getNick());
                String picture = user.getPicture();
                article.setPicture(picture);
                // The article keeps the original picture URL. Only the URL handed to the image
                // loader has https replaced by http.
                picture = picture.startsWith("https") ? picture.replace("https", "http") : picture;
                ImageLoader2.loadWithPlaceholder(this, avatarView, picture, R.mipmap.default_user_portrait);
            } else {
                ImageLoader2.loadResource(this, avatarView, R.mipmap.btn_usercenter);
            }

        }
        // 刷新字体列表的登录状态
        FontListFragment fontListFragment = (FontListFragment) getSupportFragmentManager().findFragmentByTag(
                "activity_make_notepaper_font");
        // Called on every start so the font list shows login changes made on other screens.
        fontListFragment.updateLoginState();
    }

    @Override
    protected void onStop() {
        // 关闭输入法
        if (signSendLayout.getVisibility() == View.VISIBLE) {
            KeyboardUtils.hideKeyboard(signEditText, this);
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (signSendLayout.getVisibility() == View.VISIBLE) {
                        signSendLayout.setVisibility(View.GONE);
                    }
                }
            }, 200);
        }
        super.onStop();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reuses the views made in onCreate and only rebinds them. reload passes an empty Intent,
        // which makes loadArticle fall back to the cached article or the default article.
        loadArticle(intent);
        bindArticle();
        // 刷新背景选择器
        refreshBgSelect();
    }

    /**
     * 初始化引导页
     */
    private void initGuide() {
        // The guide starts at step 1. The listener moves it from 1 to 2 to 3 and then hides it.
        guideImage = (ImageView) findViewById(R.id.activity_main_guide_iv);
        guideImage.setTag(R.id.guide_image_number, 1);
        // The seen flag is saved only when step 3 is reached, so a user who leaves at step 1 or 2
        // sees the guide again on the next launch.
        if (!guideManager.isMainGuideStatus()) {
            guideImage.setVisibility(View.VISIBLE);
            guideImage.setOnClickListener(guideClickListener);
        } else {
            guideImage.setVisibility(View.GONE);
        }
    }

    /**
     * 引导页点击事件监听器
     */
    private OnClickListener guideClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.activity_main_guide_iv) {
                // The step number comes from the view tag. Any other value, or a click on another
                // view, does nothing.
                int guideNumber = (int) v.getTag(R.id.guide_image_number);
                switch (guideNumber) {
                    case 1:
                        guideImage.setTag(R.id.guide_image_number, 2);
                        guideImage.setImageResource(R.mipmap.guide_main_step_2);
                        break;
                    case 2:
                        guideImage.setTag(R.id.guide_image_number, 3);
                        guideImage.setImageResource(R.mipmap.guide_main_step_3);
                        // Saved at the point step 3 is shown, before the user dismisses it.
                        guideManager.setMainGuideStatus(true);
                        break;
                    case 3:
                        guideImage.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * 刷新背景选择器
     */
    private void refreshBgSelect() {
        // Run after onNewIntent loads a different article, so the background selector refreshes
        // its first tab to match the new state.
        BgSelectFragment bgSelectFragment = (BgSelectFragment) getSupportFragmentManager().findFragmentByTag(
                "activity_make_notepaper");
        bgSelectFragment.refreshFirstTab();
    }

    // 读取本地备份数据
    private void loadArticle(Intent data) {
        // Also creates inflater and guideManager, which later methods need. That is why onCreate
        // and onNewIntent call this before binding.
        inflater = LayoutInflater.from(this);
        CacheStore cs = CacheStore.get(this);
        guideManager = new AppPreferences(this);
        User user = NoteApplication.getInstance().getCurrentUser();
        article = (Article) data.getSerializableExtra("article");
        articleClone = (Article) data.getSerializableExtra(ARTICLE_CLONE_KEY);
        // Resolution order: the "article" extra first, then the first entry of the cached list
        // stored under "notepaper" plus the user id, and finally a new default article. The clone
        // is only ever read from the intent.
        if (article == null) {
            ArrayList<Article> temp = (ArrayList<Article>) cs.getAsObject("notepaper" + user.getUserId());
            if (temp != null && temp.size() > 0) {
                article = temp.get(0);
            } else {
                article = createDefaultArticle();
            }
        }
        // savedBgId has to be captured here, before the next line overwrites the shared id with
        // this article's background.
        if (!TextUtils.isEmpty(article.getUnId())) {
            // 原笔记本重新编辑
            savedBgId = notepaperBgId;
        }
        notepaperBgId = article.getNotepaperBg().getBgId(); // 默认背景
    }

    /**
     * Builds the starting article: one placeholder text block and a disabled signature prefilled
     * from the current user's nick. isDefaultArticle compares against a fresh result of this
     * method, so changing this template also changes what counts as an unedited article.
     */
    public static Article createDefaultArticle() {
        // 创建模板
        Article article = new Article();
        User user = NoteApplication.getInstance().getCurrentUser();
        article.setNick(user.getNick());
        article.setPicture(user.getPicture());
        // 模块列表
        ArrayList<EssayCopy> defaultArticles = new ArrayList<>();
        article.setEssayCopyList(defaultArticles);

        article.setFontId(DEFAULT_FONT_ID);
        // 背景
        TemplateBg bg = new TemplateBg();
        // A local background is drawn by setBackground from its colour string only. Here that is
        // white.
        bg.setLocal(true);
        bg.setBgId("60000001"); //默认笔记本的id
        bg.setLocalResId(ResourceUtils.getMipmapId("notepaper_bg_1"));
        bg.setColor("#ffffff");
        article.setNotepaperBg(bg);
        // 初始化签名
        EssayCopy sign = new EssayCopy();
        sign.setDefaultSectionType(0);
        // sectionType 2 makes the signature a text block, which getSelectedCopy and the font and
        // text panels expect. defaultSectionType 0 keeps it out of the placeholder handling.
        sign.setSectionType(2);
        sign.setFontColor(GREY_FONT_COLOR);
        sign.setFontSize(19);
        sign.setFontId(DEFAULT_FONT_ID);
        sign.setAlignType(1);
        String nick = article.getNick();
        // With no nick the signature is empty. addSign fills it from the user later if someone is
        // logged in.
        sign.setCopyInfo(TextUtils.isEmpty(nick) ? "" : "来自：" + nick);
        article.setSign(sign);
        article.setSignEnabled(false);
        // 设置纯文字默认模板
        EssayCopy textTemp = new EssayCopy();
        // defaultSectionType 2 marks the placeholder. addItemView gives it a fixed 132dp height
        // and tap-to-edit, the text and font panels refuse it, and refreshSaveButton ignores it,
        // so a fresh article cannot be previewed until this block is edited.
        textTemp.setSectionType(2);
        textTemp.setDefaultSectionType(2);
        textTemp.setAlignType(0);
        textTemp.setFontColor("#999999");
        textTemp.setFontSize(25);
        textTemp.setFontId(DEFAULT_FONT_ID);
        textTemp.setCopyInfo("请输入文字");
        defaultArticles.add(textTemp);
        return article;
    }

    /**
     * Screen y of the title bar's bottom edge and of the bottom option bar's top, each measured
     * once after layout. addItemView scrolls a selected item into view when it falls outside this
     * band. Both stay 0 until their posted runnables have run.
     */
    private int topBoundary;
    private int bottomBoundary;

    // 初始化控件
    private void initViews() {
        setContentView(R.layout.activity_make_notepaper);
        final View titleView = findViewById(R.id.activity_make_notepaper_title_rl);
        // Posted so the title view has been laid out and its screen position and height are real
        // values.
        titleView.post(new Runnable() {
            @Override
            public void run() {
                int[] location = new int[2];
                titleView.getLocationOnScreen(location);
                topBoundary = location[1] + titleView.getHeight();
            }
        });
        View home = findViewById(R.id.activity_make_notepaper_title_back_rl);
        avatarView = (CircleImageView) findViewById(R.id.activity_make_notepaper_title_back_iv);
        home.setOnClickListener(this);
        // An existing article shows a back arrow instead of the avatar. handleTitleBack treats the
        // same condition as a back press, and onStart skips loading the user's avatar for it.
        if (article != null && !TextUtils.isEmpty(article.getUnId())) {
            avatarView.setImageResource(R.mipmap.go_back); // 笔记本邮件详情点击+进入笔记本编辑。
        }
        saveButton = findViewById(R.id.activity_make_notepaper_title_right_rl);
        saveButton.setOnClickListener(this);
        // 修改按钮文字颜色
        TextView right = (TextView) findViewById(R.id.activity_make_notepaper_title_right_tv);
        right.setTextColor(resolveColor(R.color.yellow_f6d11b));

        contentScroll = (ScrollView) findViewById(R.id.activity_make_notepaper_sv);

        // 绑定根布局
        paperLayout = (LinearLayout) findViewById(R.id.activity_make_notepaper_root);
        ImageView addImage = (ImageView) findViewById(R.id.make_notepaper_item_button_add_pic);
        addImage.setOnClickListener(this);
        ImageView addText = (ImageView) findViewById(R.id.make_notepaper_item_button_add_text);
        addText.setOnClickListener(this);
        // 签名部分集合
        signRoot = findViewById(R.id.make_notepaper_sign_root);
        signRoot.setOnClickListener(this);
        signBorderLayout = (BorderRelativeLayout) findViewById(R.id.make_notepaper_sign_brl);
        signDeleteButton = (ImageView) findViewById(R.id.make_notepaper_sign_delete_iv);
        signDeleteButton.setOnClickListener(this);
        signEditButton = (ImageView) findViewById(R.id.make_notepaper_sign_edit_iv);
        signTextView = (TextView) findViewById(R.id.make_notepaper_sign_text_tv);
        addSignButton = (ImageView) findViewById(R.id.make_notepaper_add_sign);
        addSignButton.setOnClickListener(this);

        // 签名发送栏
        signSendLayout = (RelativeLayout) findViewById(R.id.activity_make_notepaper_sign_send_root_rl);
        findViewById(R.id.activity_make_notepaper_sign_send_top_view).setOnClickListener(this);
        signEditText = (EditText) findViewById(R.id.activity_make_notepaper_sign_et);
        // Multi-line input with no horizontal scrolling, so a long signature wraps inside the bar.
        signEditText.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE); // 多行输入
        signEditText.setSingleLine(false);
        signEditText.setHorizontallyScrolling(false);
        signEditText.addTextChangedListener(signTextWatcher);
        signWarnText = (TextView) findViewById(R.id.activity_make_notepaper_sign_warn_tv);
        // The counter starts at 0 of 50, and signTextWatcher updates it on each change.
        signWarnText.setText(getString(R.string.article_photo_indication, "0", "50"));
        TextView send = (TextView) findViewById(R.id.activity_make_notepaper_sign_send_tv);
        send.setOnClickListener(this);
        // Whenever the keyboard is judged hidden, the signature bar is hidden too, so closing the
        // keyboard with the system back key also closes the bar.
        addKeyboardListener(this, new KeyboardListener() {
            @Override
            public void onKeyboardChanged(boolean show, int keyboardHeight) {
                if (!show) {
                    signSendLayout.setVisibility(View.GONE);
                }
            }
        });

        // 底部操作弹窗
        final View bottomOptionLayoutView = findViewById(R.id.activity_make_single_bottom_option_layout);
        // Posted for the same reason as the title bar: the bottom bar's position is read only
        // after layout.
        bottomOptionLayoutView.post(new Runnable() {
            @Override
            public void run() {
                int[] location = new int[2];
                bottomOptionLayoutView.getLocationOnScreen(location);
                bottomBoundary = location[1];
            }
        });
        bottomOptionTopView = findViewById(R.id.activity_make_single_bottom_option_top_view);
        bottomOptionTopView.setOnClickListener(this);
        this.bgOptionTab = (TextView) findViewById(R.id.activity_make_single_bottom_option_bg);
        this.bgOptionTab.setOnClickListener(this);
        this.textOptionTab = (TextView) findViewById(R.id.activity_make_single_bottom_option_text);
        this.textOptionTab.setOnClickListener(this);
        this.fontOptionTab = (TextView) findViewById(R.id.activity_make_single_bottom_option_font);
        this.fontOptionTab.setOnClickListener(this);
        this.bgOptionLayout = (LinearLayout) findViewById(R.id.activity_make_single_bottom_option_bg_layout);
        this.textOptionLayout = (LinearLayout) findViewById(R.id.activity_make_single_bottom_option_text_layout);
        this.fontOptionLayout = (FrameLayout) findViewById(R.id.activity_make_single_bottom_option_font_layout);
        this.contentLayout = (LinearLayout) findViewById(R.id.activity_make_notepaper_content_ll);
        // 注册最后一项布局的交互点击
        this.contentStubView = findViewById(R.id.activity_make_notepaper_content_delete_stub);
        // renderItems sets this stub's tag to the last block, and itemClickListener treats a click
        // on the stub as a request to delete that block.
        this.contentStubView.setOnClickListener(itemClickListener);
    }

    /**
     * 将article对象绑定到界面控件
     */
    private void bindArticle() {
        // The fragment is found and set up once. After that, repeated binds from onNewIntent reuse
        // it and its listener.
        if (textOptionFragment == null) {
            textOptionFragment = (TextOptionFragment) getSupportFragmentManager().findFragmentByTag(
                    "activity_make_notepaper_text_option");
            textOptionFragment.setDefaultFontSize(MakeNotepaperActivity.DEFAULT_FONT_SIZE);
            textOptionFragment.setNotepaperFontSize(MakeNotepaperActivity.DEFAULT_FONT_SIZE);
            textOptionFragment.setTextPropertyListener(textOptionListener);
        }

        // 签名底部处理
        signRoot.setTag(article.getSign());
        article.getSign().setBindView(signRoot);
        signRoot.setVisibility(article.isSignEnabled() ? View.VISIBLE : View.GONE);
        addSignButton.setVisibility(article.isSignEnabled() ? View.GONE : View.VISIBLE);
        EssayCopy sign = article.getSign();
        String copyInfo = sign.getCopyInfo();
        signTextView.setText(copyInfo);
        signEditText.setText(copyInfo);
        signEditText.setSelection(signEditText.length());
        // The article-wide font goes onto the signature first. applyTextStyle below then applies
        // the signature's own font id, which replaces it whenever that id is set.
        if (!TextUtils.isEmpty(article.getFontId())) {
            Typeface typeface = NotepaperPreviewActivity.getFontTypeface(this, article.getFontId());
            if (typeface != null) {
                FontUtils.applyTypeface(signTextView, typeface);
            }
        }
        // 应用签名样式
        applyTextStyle(sign, signTextView);
        // 同步签名选中状态
        setSignSelected(sign.isSelected());

        renderItems(article.getEssayCopyList(), contentLayout);

        paperLayout.setBackgroundResource(0); // 需要清空背景

        final TemplateBg bg = article.getNotepaperBg();

        // Both branches post the same call after 800 ms. setBackground decides between a local
        // background and a remote one.
        if (bg.isLocal()) {
            // 本地背景
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    setBackground(bg, null);
                }
            }, 800);
        } else {
            // 网络背景
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    setBackground(bg, null);
                }
            }, 800);
        }
        // 刷新高亮编辑按钮
        refreshSaveButton();
        // 刷新字体样式界面
        applyTextStyle(getSelectedCopy(), getSelectedTextView());

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("MakeNotepaperActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MakeNotepaperActivity");
        MobclickAgent.onPause(this);
    }

    private LayoutInflater inflater;
    private View bottomOptionTopView;

    /**
     * 展示item列表
     */
    private void renderItems(ArrayList<EssayCopy> list, LinearLayout parent) {
        parent.removeAllViews();
        if (list != null && list.size() > 0) {
            int len = list.size();
            for (int i = 0; i < len; i++) {
                EssayCopy copy = list.get(i);
                addItemView(i, len, copy, parent);
                if (i == len - 1) {
                    contentStubView.setTag(copy);
                }
            }
        }
    }

    /**
     * Inflates one block's view and tags each control with its EssayCopy so the shared click
     * listener can find it. The image and image-edit views use the keyed tag
     * make_section_item_add_image instead. i and len decide which move and delete controls show,
     * and the block at i - 1 decides whether this item shows the gap buttons that act for it.
     */
    private void addItemView(final int i, final int len, EssayCopy copy,
                             final LinearLayout parent) {
        View itemView = inflater.inflate(R.layout.make_notepaper_content_item, null);
        View itemRoot = itemView.findViewById(R.id.make_notepaper_content_item_root);
        // This back-reference is how styleSelectedItem, loadImageIntoItem, isImageReady and
        // getSelectedTextView find the view later. Every render replaces it.
        copy.setBindView(itemRoot);
        itemRoot.setTag(copy);
        itemRoot.setOnClickListener(itemClickListener);
        final BorderRelativeLayout bindLayout = (BorderRelativeLayout) itemView
                .findViewById(R.id.make_notepaper_content_item_brl);

        View deleteButton = itemView.findViewById(R.id.make_notepaper_content_item_delete_iv);
        deleteButton.setTag(copy);
        deleteButton.setOnClickListener(itemClickListener);
        final ImageView image = (ImageView) itemView
                .findViewById(R.id.make_notepaper_content_item_image_iv);
        image.setTag(R.id.make_section_item_add_image, copy);

        final ImageView imageEditButton = (ImageView) itemView
                .findViewById(R.id.make_notepaper_content_item_image_edit_iv);
        imageEditButton.setTag(R.id.make_section_item_add_image, copy);
        imageEditButton.setOnClickListener(itemClickListener);
        TextView text = (TextView) itemView.findViewById(R.id.make_notepaper_content_item_text_tv);
        text.setTag(copy);
        if (Build.VERSION.SDK_INT >= 21) {
            text.setTransitionName(TRANSITION_NAME);
        }
        String copyInfo = copy.getCopyInfo();
        // A null or empty copyInfo is passed to indentParagraph as an empty string.
        text.setText(NotepaperPreviewActivity.indentParagraph(TextUtils.isEmpty(copyInfo) ? "" : copyInfo));
        View moveUp = itemView.findViewById(R.id.make_notepaper_content_item_up_iv);
        moveUp.setTag(copy);
        moveUp.setOnClickListener(itemClickListener);
        View moveDown = itemView.findViewById(R.id.make_notepaper_content_item_down_iv);
        moveDown.setTag(copy);
        moveDown.setOnClickListener(itemClickListener);
        final ImageView editButton = (ImageView) itemView
                .findViewById(R.id.make_notepaper_content_item_edit_iv);
        editButton.setTag(copy);
        editButton.setOnClickListener(itemClickListener);
        // 往上缝隙刷新
        View editStubButton = itemView.findViewById(R.id.make_notepaper_content_item_edit_stub_iv);
        editStubButton.setTag(copy);
        editStubButton.setOnClickListener(itemClickListener);
        View upStubButton = itemView.findViewById(R.id.make_notepaper_content_item_up_stub_iv);
        upStubButton.setTag(copy);
        upStubButton.setOnClickListener(itemClickListener);

        // sectionType 1 is an image block: its text view is hidden and the edit button shows the
        // zoom icon.
        if (copy.getSectionType() == 1) {
            // 图文部分处理
            text.setVisibility(View.GONE);
            editButton.setImageResource(R.mipmap.item_zoom);
            editButton.setVisibility(View.VISIBLE);

            image.setVisibility(View.VISIBLE);
            if (copy.isSelected()) {
                imageEditButton.setVisibility(View.VISIBLE);
            } else {
                imageEditButton.setVisibility(View.GONE);
            }
            // defaultSectionType 1 is an image placeholder. It shows the add-picture artwork at a
            // fixed 170dp height and hides the image edit button even when selected.
            if (copy.getDefaultSectionType() == 1) {
                // 转为图片展示
                imageEditButton.setVisibility(View.GONE);
                image.setImageResource(R.mipmap.single_add_pic);
                image.getLayoutParams().height = DensityUtil.dip2px(this, 170);
                image.requestLayout();
                image.setOnClickListener(itemClickListener);
            }
            // An image is loaded only when the block has a URL or path. A stored zoom means the
            // user has already resized it, so it is reloaded at that zoom.
            if (!TextUtils.isEmpty(copy.getCopyUrl())) {
                // 加载图片
                if (copy.getImageZoom() != 0) {
                    // 已调整过大小
                    loadImageIntoItem(copy, true);
                } else {
                    // 尚未调整大小，需要初步按照宽度比例调整
                    float imageWidth = copy.getImageWidth();
                    float imageHeight = copy.getImageHeight();
                    // A width or height of 0 means the size is unknown, and the image then loads
                    // with no target size.
                    if (imageWidth != 0 && imageHeight != 0) {
                        // The available width is the screen width minus 32dp. Wider images are
                        // requested at that width, with the height scaled by the same ratio.
                        // Example: on a 1080 px screen at density 3 the width is 1080 − 96 = 984,
                        // so a 1968×1000 image loads at 984×500.
                        float activityWidth = DensityUtil.getScreenWidth(this) - DensityUtil.dip2px(this, 32);
                        if (imageWidth > activityWidth) {
                            ImageLoader2.loadSized(this, image, copy.getCopyUrl(), R.mipmap.draft_item_bg,
                                    (int) activityWidth,
                                    (int) (activityWidth / imageWidth * imageHeight));
                        } else {
                            // 可以完整展示
                            ImageLoader2.loadPlaceholder(this, image, copy.getCopyUrl(), R.mipmap.draft_item_bg);
                        }
                    } else {
                        // 尺寸未知，直接加载
                        ImageLoader2.loadPlaceholder(this, image, copy.getCopyUrl(), R.mipmap.draft_item_bg);
                    }
                }
            }
        } else {
            // 文字类
            text.setVisibility(View.VISIBLE);
            editButton.setImageResource(R.mipmap.item_edit);
            editButton.setVisibility(View.VISIBLE);
            image.setVisibility(View.GONE);
            imageEditButton.setVisibility(View.GONE);
            applyTextStyle(copy, text);
        }
        // The border follows selection. The placeholder template below then turns its border on
        // whatever its selection state.
        bindLayout.setShowBorder(copy.isSelected());
        // The placeholder text template gets a fixed 132dp height. Unless it is marked temp, its
        // text opens the editor when tapped and its border always shows.
        if (copy.getDefaultSectionType() == 2) {
            // 默认文字模板
            ViewGroup.LayoutParams params = text.getLayoutParams();
            params.height = DensityUtil.dip2px(this, 132);
            text.requestLayout();
            if (!copy.isTemp()) {
                text.setOnClickListener(itemClickListener);
                bindLayout.setShowBorder(true);
            }

        }
        if (copy.isSelected()) {
            // A lone selected block cannot be deleted or moved. Its delete and up buttons are
            // INVISIBLE, which keeps their space, and down is GONE. Otherwise up is hidden at
            // index 0 and down at the last index.
            if (len == 1) {
                // 一共就一个而且是选中，这里是该项选中态
                deleteButton.setVisibility(View.INVISIBLE);
                moveUp.setVisibility(View.INVISIBLE);
                moveDown.setVisibility(View.GONE);
            } else {
                deleteButton.setVisibility(View.VISIBLE);
                if (i == 0) {
                    moveUp.setVisibility(View.INVISIBLE);
                }
                if (i == len - 1) {
                    moveDown.setVisibility(View.GONE);
                }
            }
            // 防止重叠挡住
            final View target = itemView;
            // After 20 ms, if the item is not fully between topBoundary and bottomBoundary, the
            // scroll view jumps to the item's top. For the last item the jump is repeated 100 ms
            // later.
            target.postDelayed(new Runnable() {
                @Override
                public void run() {
                    int[] location = new int[2];
                    target.getLocationOnScreen(location);
                    int top = location[1];
                    int bottom = location[1] + target.getHeight();
                    if (top > topBoundary && bottom < bottomBoundary) return;
                    contentScroll.scrollTo(0, target.getTop());
                    if (i == len - 1) {
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                contentScroll.scrollTo(0, target.getTop());
                            }
                        }, 100);
                    }
                }
            }, 20);
        } else {
            // Unselected blocks hide every control, including the edit button.
            moveUp.setVisibility(View.GONE);
            moveDown.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
            editButton.setVisibility(View.GONE);
        }
        // 往上的缝隙
        editStubButton.setVisibility(View.GONE);
        upStubButton.setVisibility(View.GONE);
        // Gap buttons sit on the item just below a selected block and act for that block. The edit
        // gap appears only when the selected block above is text, while the move gap appears for
        // either kind.
        if (i > 0 && i < len) {
            EssayCopy prev = article.getEssayCopyList().get(i - 1);
            if (prev.isSelected()) {
                // 显示缝隙
                if (prev.getSectionType() == 2) {
                    editStubButton.setVisibility(View.VISIBLE);
                }
                upStubButton.setVisibility(View.VISIBLE);
            }
        }
        parent.addView(itemView);
    }

    /**
     * 应用字体
     */
    public void applyTextStyle(EssayCopy copy, TextView tv) {
        // Copies a block's style onto a TextView: fake bold, a −0.2 skew for italic, underline,
        // gravity from alignType, colour, size in sp, and typeface. If the font id does not
        // resolve, the block's fontId is changed to DEFAULT_FONT_ID, so this method can change the
        // model as well as the view.
        if (copy == null || tv == null) {
            Logger.error("note", "refreshTextProperty error");
            return;
        }
        boolean bold = copy.getIsBold() == 1;
        boolean italic = copy.getIsItalic() == 1;
        boolean underline = copy.getIsUnderline() == 1;
        int alignType = copy.getAlignType();
        String fontColor = copy.getFontColor();

        if (bold) {
            tv.getPaint().setFakeBoldText(true);
        } else {
            tv.getPaint().setFakeBoldText(false);
        }
        if (italic) {
            tv.getPaint().setTextSkewX(-0.2f);
        } else {
            tv.getPaint().setTextSkewX(0);
        }
        if (underline) {
            tv.getPaint().setUnderlineText(true);
        } else {
            tv.getPaint().setUnderlineText(false);
        }

        // Setting the same text again makes the view lay out and redraw with the paint flags
        // changed above, since changing the paint does not do that by itself.
        tv.setText(tv.getText());
        // alignType 0 is start, 2 is top and centre, and any other value, such as the 1 used by
        // the default signature, is end.
        if (alignType == 0) {
            tv.setGravity(Gravity.START);
        } else if (alignType == 2) {
            tv.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        } else {
            tv.setGravity(Gravity.END);
        }

        try {
            // A colour string that cannot be parsed is logged, and the text view keeps its
            // previous colour.
            tv.setTextColor(Color.parseColor(fontColor));
        } catch (Exception e) {
            Logger.error("note", "parseColor error :" + fontColor);
        }
        tv.setTextSize(copy.getFontSize());
        // An empty font id leaves the view's current typeface in place.
        if (!TextUtils.isEmpty(copy.getFontId())) {
            Typeface typeface = NotepaperPreviewActivity.getFontTypeface(this, copy.getFontId());
            if (typeface != null) {
                FontUtils.applyTypeface(tv, typeface);
            } else {
                // 字体不可用，按照默认字体处理。
                copy.setFontId(MakeNotepaperActivity.DEFAULT_FONT_ID);
                FontUtils.applyTypeface(tv, NotepaperPreviewActivity.getFontTypeface(this, copy.getFontId()));
            }
        }
    }

    /**
     * 为笔记本增加模块
     */
    private void appendCopy(EssayCopy copy) {
        // Text blocks are reset to the body defaults here, which replaces any style they came
        // with. The 100-block limit is checked by addImage and addText before the picker opens,
        // not here.
        if (copy.getSectionType() == 2) {
            // 文本模块的特殊初始化
            copy.setAlignType(0);
            copy.setFontColor(BODY_FONT_COLOR);
            copy.setFontSize(BODY_FONT_SIZE);
            copy.setFontId(DEFAULT_FONT_ID);
        }
        article.getEssayCopyList().add(copy);
        renderItems(article.getEssayCopyList(), contentLayout);
        setSignSelected(false);
        // 等待布局渲染完成之后，滚动
        contentScroll.postDelayed(new Runnable() {
            @Override
            public void run() {
                contentScroll.smoothScrollTo(0, contentScroll.getChildAt(0)
                        .getHeight());
            }
        }, 100);
        // 刷新编辑按钮
        refreshSaveButton();
    }

    /**
     * One listener serves every control on every item. Each case reads the EssayCopy from the view
     * tag and branches on the view id.
     */
    private OnClickListener itemClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // 单击了一项
            switch (v.getId()) {
                // A tap on an unselected block moves the selection to it. A tap on a block that is
                // already selected opens the editor for text and does nothing for images.
                case R.id.make_notepaper_content_item_root: {
                    // 点击了其中的一项
                    EssayCopy tag = (EssayCopy) v.getTag();
                    if (tag != null) {
                        if (tag.isSelected()) {
                            if (tag.getSectionType() == 2) {
                                // 进行其编辑
                                View editView = v.findViewById(R.id.make_notepaper_content_item_edit_iv);
                                // The edit button carries the same EssayCopy tag, so
                                // openTextEditor can read the block from it.
                                openTextEditor(editView);
                            }
                        } else {
                            // 选中项
                            if (processingSelection) {
                                return;
                            }
                            processingSelection = true;
                            for (EssayCopy copy : article.getEssayCopyList()) {
                                if (copy.isSelected()) {
                                    copy.setSelected(false);
                                }
                            }
                            tag.setSelected(true);
                            // 做一次动画
                            for (EssayCopy copy : article.getEssayCopyList()) {
                                View itemView = copy.getBindView();
                                styleSelectedItem(itemView);
                            }
                            setSignSelected(false);
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    processingSelection = false;
                                }
                            }, 150);

                        }
                    }
                    break;
                }
                // Only placeholder text views get this listener, from addItemView, so a tap there
                // goes straight to the editor without selecting first.
                case R.id.make_notepaper_content_item_text_tv: {
                    // 点击文字直接进入编辑
                    openTextEditor(v);
                    break;
                }
                // The per-item delete button and the stub after the last item share the same
                // confirmation path.
                case R.id.make_notepaper_content_item_delete_iv:
                case R.id.activity_make_notepaper_content_delete_stub: {
                    // 删除某项
                    confirmDeleteItem(v);
                    break;
                }
                case R.id.make_notepaper_content_item_up_iv: {
                    // 上移某项
                    moveItemUp(v);
                    break;
                }
                case R.id.make_notepaper_content_item_down_iv:
                    // 下移某项
                    moveItemDown(v);
                    break;
                case R.id.make_notepaper_content_item_image_edit_iv: {
                    // 处理图文编辑
                    openImageAlbum(v);
                    break;
                }
                case R.id.make_notepaper_content_item_edit_iv:
                case R.id.make_notepaper_content_item_edit_stub_iv: {
                    EssayCopy tag = (EssayCopy) v.getTag();
                    if (v.getId() == R.id.make_notepaper_content_item_edit_stub_iv) {
                        //缝隙上面的编辑键
                        int index = article.getEssayCopyList().indexOf(tag);
                        // The stub buttons sit on the item below a selected one and act for the
                        // item above it. index is at least 1 because stubs are shown only for i >
                        // 0. The stub then acts as that item's own edit button.
                        tag = article.getEssayCopyList().get(index - 1);
                        v = tag.getBindView();
                    }
                    // Only the selected block can be zoomed or edited from here.
                    if (!tag.isSelected()) {
                        return;
                    }
                    // 编辑图片尺寸或文字
                    if (tag.getSectionType() == 1) {
                        // 调整图片尺寸
                        if (isImageReady(tag)) {
                            // Remote images must finish loading first, because calculateImageZoom
                            // measures the image view's current width.
                            zoomImage(tag);
                        } else {
                            ToastUtils.showApplicationToast("请等待图片加载完毕");
                        }
                    } else if (tag.getSectionType() == 2) {
                        // 进行其编辑
                        openTextEditor(v);
                    }
                    break;
                }
                case R.id.make_notepaper_content_item_up_stub_iv: {
                    // 编辑缝隙上面的上移键
                    EssayCopy tag = (EssayCopy) v.getTag();
                    // The up gap belongs to the item below the selected block, so it moves the
                    // selected block (index − 1) down, which swaps the two.
                    int index = article.getEssayCopyList().indexOf(tag);
                    tag = article.getEssayCopyList().get(index - 1);
                    moveItemDown(tag.getBindView());
                    break;
                }
                default:
                    break;
            }
        }

    };

    /**
     * 打开文本编辑框
     */
    private void openTextEditor(View v) {
        // The block is kept in pendingCopy so the result edits it in place. Only the returned
        // copyInfo and temp flag are read back from the editor's copy.
        EssayCopy tag = (EssayCopy) v.getTag();
        if (tag != null) {
            pendingCopy = tag;
            Intent intent = new Intent(this, TextEditActivity.class);
            intent.putExtra("ArticleSection", tag);
            startActivityForResult(intent, REQUEST_CODE_TEXT_EDIT);
        }
    }

    /**
     * 开启相册选取图片
     */
    private void openImageAlbum(View v) {
        // The album result will replace this block's image, or clear it if "delete" comes back.
        EssayCopy tag = (EssayCopy) v.getTag(R.id.make_section_item_add_image);
        if (tag != null) {
            pendingCopy = tag;
            startActivityForResult(new Intent(this, AlbumsActivity.class), REQUEST_CODE_ALBUM);
        }
    }

    private void confirmDeleteItem(final View v) {
        // The dialog cannot be cancelled with back. On confirm the tagged block is removed from
        // the list and the list is rebuilt.
        final MeetDialog dialog = new MeetDialog(this, R.style.DialogStyleTranslucent);
        dialog.setTitle("您确定要删除该模块吗？");
        dialog.setContentMinHeight(143);
        dialog.setCloseVisible(false);
        dialog.setCancelable(false);
        dialog.setButton1("删除", null, new MeetDialog.OnPrimaryClickListener() {
            @Override
            public void onClick(View view, DialogInterface dialogInterface) {
                dialog.dismiss();
                EssayCopy tag = (EssayCopy) v.getTag();
                if (tag != null) {
                    // 删除
                    article.getEssayCopyList().remove(tag);
                    renderItems(article.getEssayCopyList(), contentLayout);
                    refreshSaveButton();
                }
            }
        });
        dialog.setButton2Style(getString(R.string.cancel), null, null, new MeetDialog.OnSecondaryClickListener() {
            @Override
            public void onClick(View view, DialogInterface dialogInterface) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void moveItemDown(View v) {
        // Swaps the block with the one after it. The toast appears when the block lands in the
        // last slot. Example: with five blocks, moving index 3 shows the toast and leaves the
        // block at index 4.
        EssayCopy tag = (EssayCopy) v.getTag();
        if (tag != null) {
            ArrayList<EssayCopy> list = article.getEssayCopyList();
            int index = list.indexOf(tag);
            if (index == list.size() - 2) {
                ToastUtils.showMakeEditToast(MakeNotepaperActivity.this,
                        "已移动到正文末尾");
            }
            EssayCopy item = list.get(index + 1);
            list.set(index + 1, tag);
            list.set(index, item);
            renderItems(list, contentLayout);
        }
    }

    private void moveItemUp(View v) {
        // Swaps the block with the one before it. The toast appears when the block lands at index
        // 0, which is when it starts at index 1.
        EssayCopy tag = (EssayCopy) v.getTag();
        if (tag != null) {
            ArrayList<EssayCopy> list = article.getEssayCopyList();
            int index = list.indexOf(tag);
            if (index == 1) {
                ToastUtils.showMakeEditToast(MakeNotepaperActivity.this,
                        "已移动到正文首位");
            }
            EssayCopy item = list.get(index - 1);
            list.set(index - 1, tag);
            list.set(index, item);
            renderItems(list, contentLayout);
        }
    }

    private EditText signEditText;
    private TextView signWarnText;
    private RelativeLayout signSendLayout;
    private View signRoot;
    private TextView signTextView;
    private ImageView signEditButton;
    private ImageView signDeleteButton;

    private void selectSignWithAnimation() {
        // 选中签名并播放动画
        setSignSelected(true);
        // Clears any running animation before starting the 100 ms selection animation, so repeated
        // taps restart it.
        signRoot.clearAnimation();
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.make_notepaper_item_selected);
        anim.setDuration(100);
        signRoot.setAnimation(anim);
        anim.start();
    }

    // 设置选中状态
    private void setSignSelected(boolean selected) {
        ((EssayCopy) signRoot.getTag()).setSelected(selected);
        // The selected flag lives on the EssayCopy tagged on signRoot. bindArticle sets that tag,
        // so this method works only after bindArticle has run.
        signBorderLayout.setShowBorder(selected);
        signDeleteButton.setVisibility(selected ? View.VISIBLE : View.GONE);
        signEditButton.setVisibility(selected ? View.VISIBLE : View.GONE);
    }

    private BorderRelativeLayout signBorderLayout;

    /**
     * 进入选中状态，刷新各个按钮
     */
    private void styleSelectedItem(View v) {
        // Restyles an already rendered block without inflating it again. It chooses the icon, sets
        // control visibility from selection and position, and hides gap buttons. For the selected
        // block it then plays openAnim, whose end callback shows the gap buttons on the next item.
        if (v == null) {
            return;
        }
        EssayCopy tag = (EssayCopy) v.getTag();
        if (tag == null) {
            return;
        }
        final BorderRelativeLayout border = (BorderRelativeLayout) v.findViewById(R.id.make_notepaper_content_item_brl);
        View deleteButton = v.findViewById(R.id.make_notepaper_content_item_delete_iv);
        ImageView imageEditButton = (ImageView) v.findViewById(R.id.make_notepaper_content_item_image_edit_iv);
        View moveUp = v.findViewById(R.id.make_notepaper_content_item_up_iv);
        View moveDown = v.findViewById(R.id.make_notepaper_content_item_down_iv);
        ImageView editButton = (ImageView) v.findViewById(R.id.make_notepaper_content_item_edit_iv);
        View editStubButton = v.findViewById(R.id.make_notepaper_content_item_edit_stub_iv);
        View upStubButton = v.findViewById(R.id.make_notepaper_content_item_up_stub_iv);
        // 是否选中区分选中部分
        border.setShowBorder(tag.isSelected());
        deleteButton.setVisibility(View.VISIBLE);
        moveUp.setVisibility(View.VISIBLE);
        moveDown.setVisibility(View.VISIBLE);
        editButton.setVisibility(View.VISIBLE);
        imageEditButton.setVisibility(View.VISIBLE);
        // Image versus text is decided here by a non-empty copyUrl, while addItemView uses
        // sectionType.
        if (!TextUtils.isEmpty(tag.getCopyUrl())) {
            // 可放大缩小或变化
            editButton.setImageResource(R.mipmap.item_zoom);
            editButton.setVisibility(View.VISIBLE);
            if (tag.isSelected()) {
                imageEditButton.setVisibility(View.VISIBLE);
            } else {
                imageEditButton.setVisibility(View.GONE);
            }
        } else {
            // 可编辑
            editButton.setImageResource(R.mipmap.item_edit);
            editButton.setVisibility(View.VISIBLE);
            imageEditButton.setVisibility(View.GONE);
        }
        int size = article.getEssayCopyList().size();
        final int index = article.getEssayCopyList().indexOf(tag);
        if (tag.isSelected()) {
            if (size == 1) {
                // 一共就一个而且是选中，这里是该项选中态
                deleteButton.setVisibility(View.INVISIBLE);
                moveUp.setVisibility(View.INVISIBLE);
                moveDown.setVisibility(View.GONE);
            } else {
                deleteButton.setVisibility(View.VISIBLE);
                if (index == 0) {
                    moveUp.setVisibility(View.INVISIBLE);
                }
                if (index == size - 1) {
                    moveDown.setVisibility(View.GONE);
                }
            }
        } else {
            deleteButton.setVisibility(View.GONE);
            moveUp.setVisibility(View.GONE);
            moveDown.setVisibility(View.GONE);
            editButton.setVisibility(View.GONE);
            imageEditButton.setVisibility(View.GONE);
        }
        // Gap buttons are cleared on every item. Only openAnim's end callback turns them on again,
        // so they appear once the 100 ms animation finishes.
        editStubButton.setVisibility(View.GONE);
        upStubButton.setVisibility(View.GONE);

        if (tag.isSelected()) {
            openAnim(v, size, index);
        }
    }

    private void openAnim(View v, final int size, final int index) {
        // Scales from 95% to full size over 100 ms. For a tall view the vertical start is 1 −
        // 0.05·width/height, so both axes shrink by about the same number of pixels. Example: a
        // 1000×2000 view starts at scaleY 0.975, which is 50 px short in each direction.
        float width = v.getWidth();
        float height = v.getHeight();
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(v, "scaleX", 0.95f, 1.0f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(v, "scaleY", height > width ? (1 - 0.05f * width / height) : 0.95f, 1.0f);
        AnimatorSet set = new AnimatorSet();
        set.setDuration(100);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The last block has no item below it to hold the gap buttons, so nothing is shown
                // then.
                if (index + 1 < size) {
                    View nextView = article.getEssayCopyList().get(index + 1).getBindView();
                    ImageView editStubButton = (ImageView) nextView.findViewById(R.id.make_notepaper_content_item_edit_stub_iv);
                    View upStubButton = nextView.findViewById(R.id.make_notepaper_content_item_up_stub_iv);
                    editStubButton.setVisibility(View.VISIBLE);
                    upStubButton.setVisibility(View.VISIBLE);
                }
            }
        });
        set.playTogether(scaleX, scaleY);
        set.start();
    }

    public String getFontId() {
        // Returns null before an article has been loaded.
        return article != null ? article.getFontId() : null;
    }

    private boolean isImageReady(EssayCopy tag) {
        // Local paths count as ready. For http URLs the image view must hold Boolean true under
        // expression_pendant_ready, and no tag or any other value counts as not loaded.
        if (tag.getCopyUrl().startsWith("http")) {
            View v = tag.getBindView().findViewById(R.id.make_notepaper_content_item_image_iv);
            Object ready = v.getTag(R.id.expression_pendant_ready);
            if (ready == null || (!(ready instanceof Boolean)) || !((Boolean) ready)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 图片尺寸调节
     */
    private void zoomImage(EssayCopy tag) {
        // Each tap steps the zoom down 1.0 → 0.85 → 0.7 → 0.55 → 0.4 and wraps from 0.4 back to
        // 1.0. With no stored zoom, the displayed width picks the starting step, which is then
        // advanced at once. Example: zoom 0 and an image at 60% of the border width gives 0.55,
        // which is stored as 0.4. Values outside the five steps are stored unchanged.
        float zoom = tag.getImageZoom();
        if (zoom == 0) {
            // 还未调整
            zoom = calculateImageZoom(tag);
        }
        if (zoom == 0.4f) {
            tag.setImageZoom(1.0f);
        } else if (zoom == 0.55f) {
            tag.setImageZoom(0.4f);
        } else if (zoom == 0.7f) {
            tag.setImageZoom(0.55f);
        } else if (zoom == 0.85f) {
            tag.setImageZoom(0.7f);
        } else if (zoom == 1.0f) {
            tag.setImageZoom(0.85f);
        } else {
            tag.setImageZoom(zoom);
        }
        loadImageIntoItem(tag, false);
    }

    /**
     * 将图片加载到item中,根据缩放值
     */
    private void loadImageIntoItem(final EssayCopy tag, final boolean withPlaceHolder) {
        // Posted so the border has its laid-out width. The target width is border width × zoom,
        // and the height keeps the image's aspect ratio. Example: border 900 px, zoom 0.7 and a
        // 1200×800 image give 630×420.
        final View rootView = tag.getBindView();
        final BorderRelativeLayout border = (BorderRelativeLayout) rootView.findViewById(R.id.make_notepaper_content_item_brl);
        final ImageView image = (ImageView) rootView
                .findViewById(R.id.make_notepaper_content_item_image_iv);
        image.post(new Runnable() {
            @Override
            public void run() {

                float scale = tag.getImageZoom();
                float temp = border.getWidth() * scale;
                int targetWidth = (int) temp;
                float realWidth = tag.getImageWidth();
                float realHeight = tag.getImageHeight();
                int targetHeight = (int) (realHeight * temp / realWidth);
                Drawable b;
                // The initial load uses the draft background as its placeholder. Zoom steps
                // instead use an empty ALPHA_8 bitmap of the new width and the view's current
                // height.
                if (withPlaceHolder) {
                    b = getResources().getDrawable(R.mipmap.draft_item_bg);
                } else {
                    Bitmap bitmap = Bitmap.createBitmap(targetWidth, image.getHeight(), Bitmap.Config.ALPHA_8);
                    b = new BitmapDrawable(getResources(), bitmap);
                }

                ImageLoader2.loadZoomed(MakeNotepaperActivity.this, image,
                        tag.getCopyUrl(), b, targetWidth, targetHeight);
            }
        });
    }

    /**
     * 计算图片缩放比例
     */
    private float calculateImageZoom(EssayCopy tag) {
        // When no width is stored, only the file's bounds are decoded from copyUrl as a local
        // path, and the result is saved on the block.
        int realWidth = tag.getImageWidth();
        int realHeight = tag.getImageHeight();
        if (realWidth == 0) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(tag.getCopyUrl(), options);
            realWidth = options.outWidth;
            realHeight = options.outHeight;
            tag.setImageWidth(realWidth);
            tag.setImageHeight(realHeight);
        }
        View rootView = tag.getBindView();
        final BorderRelativeLayout border = (BorderRelativeLayout) rootView.findViewById(R.id.make_notepaper_content_item_brl);
        ImageView image = (ImageView) rootView
                .findViewById(R.id.make_notepaper_content_item_image_iv);
        float zoom = 0;
        int keeperWidth = border.getWidth();
        float current = image.getWidth();
        float compare = current / keeperWidth;
        // The displayed image width relative to the border width picks the nearest step: below
        // 0.48 gives 0.4, below 0.62 gives 0.55, below 0.78 gives 0.7, below 0.9 gives 0.85, and
        // anything else gives 1.0. A zero border width makes the ratio infinite or NaN, and both
        // fall through to 1.0.
        if (compare >= 0f && compare < 0.48) {
            zoom = 0.4f;
        } else if (compare >= 0.48 && compare < 0.62) {
            zoom = 0.55f;
        } else if (compare >= 0.62 && compare < 0.78) {
            zoom = 0.7f;
        } else if (compare >= 0.78 && compare < 0.9) {
            zoom = 0.85f;
        } else {
            zoom = 1.0f;
        }
        return zoom;
    }

    @Override
    public void onClick(View v) {
        // Handles screen-level clicks: the title bar, the add buttons, the signature, the three
        // bottom tabs, and the overlay views that close a panel or the signature bar.
        switch (v.getId()) {
            case R.id.activity_make_notepaper_title_back_rl:
                // 标题栏头像的返回键
                handleTitleBack();
                break;
            case R.id.activity_make_notepaper_title_right_rl:
                previewArticle();
                break;
            case R.id.make_notepaper_item_button_add_text:
                addText();
                break;
            case R.id.make_notepaper_sign_delete_iv:
                confirmDeleteSign();
                break;
            case R.id.make_notepaper_sign_root:
                editSign();
                break;
            case R.id.make_notepaper_item_button_add_pic:
                addImage();
                break;
            case R.id.make_notepaper_add_sign:
                addSign();
                break;
            case R.id.activity_make_single_bottom_option_bg:
                toggleBgPanel();
                break;
            case R.id.activity_make_single_bottom_option_font:
                toggleFontPanel();
                break;
            case R.id.activity_make_single_bottom_option_text:
                toggleTextPanel();
                break;
            // The overlay above the panels closes all three. The font layout is set INVISIBLE
            // rather than GONE, as the toggles also do.
            case R.id.activity_make_single_bottom_option_top_view:
                // 关闭那个弹出层
                bgOptionLayout.setVisibility(View.GONE);
                bgOptionTab.setTextColor(resolveColor(R.color.grey_e6e6e6));
                textOptionLayout.setVisibility(View.GONE);
                textOptionTab.setTextColor(resolveColor(R.color.grey_e6e6e6));
                fontOptionLayout.setVisibility(View.INVISIBLE);
                fontOptionTab.setTextColor(resolveColor(R.color.grey_e6e6e6));
                bottomOptionTopView.setVisibility(View.INVISIBLE);
                break;
            case R.id.activity_make_notepaper_sign_send_top_view:
                // Same close sequence as onStop: hide the keyboard, then hide the bar 200 ms later
                // if it is still visible.
                KeyboardUtils.hideKeyboard(signEditText, this);
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (signSendLayout.getVisibility() == View.VISIBLE) {
                            signSendLayout.setVisibility(View.GONE);
                        }
                    }
                }, 200);
                break;
            case R.id.activity_make_notepaper_sign_send_tv:
                String signText = signEditText.getText().toString();
                // An empty signature is refused with a toast. Otherwise the text is stored, the
                // signature is enabled, and it becomes the only selected item.
                if (TextUtils.isEmpty(signText)) {
                    ToastUtils.showToast(this, "签名不能为空");
                    return;
                }
                signTextView.setText(signText);
                article.getSign().setCopyInfo(signText);
                KeyboardUtils.hideKeyboard(signEditText, this);
                // The signature is enabled only here, when text is sent. Closing the bar without
                // sending leaves it disabled.
                article.setSignEnabled(true);
                signRoot.setVisibility(article.isSignEnabled() ? View.VISIBLE : View.GONE);
                addSignButton.setVisibility(article.isSignEnabled() ? View.GONE : View.VISIBLE);
                if (article.isSignEnabled()) {
                    for (EssayCopy copy : article.getEssayCopyList()) {
                        if (copy.isSelected()) {
                            copy.setSelected(false);
                        }
                    }
                    // 做一次动画
                    for (EssayCopy copy : article.getEssayCopyList()) {
                        View itemView = copy.getBindView();
                        styleSelectedItem(itemView);
                    }
                    setSignSelected(true);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Codes 2001 to 2006 name the action to run again once storage access is granted.
     * onRequestPermissionsResult accepts any code above 2000 and below 3000.
     */
    static final int REQUEST_BG_PERMISSION = 2000;
    static final int REQUEST_BG_PERMISSION_HOME = REQUEST_BG_PERMISSION + 1;
    static final int REQUEST_BG_PERMISSION_PREVIEW = REQUEST_BG_PERMISSION + 2;
    static final int REQUEST_BG_PERMISSION_ADD_IMAGE = REQUEST_BG_PERMISSION + 3;
    static final int REQUEST_BG_PERMISSION_BG = REQUEST_BG_PERMISSION + 4;
    static final int REQUEST_BG_PERMISSION_TEXT = REQUEST_BG_PERMISSION + 5;
    static final int REQUEST_BG_PERMISSION_FONT = REQUEST_BG_PERMISSION + 6;

    // 背景
    private void toggleBgPanel() {
        // The panels exclude each other. Opening one highlights its tab, greys the other two,
        // hides their layouts and shows the overlay, while tapping the open tab closes it.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_BG_PERMISSION_BG);
        } else {
            // 背景选项面板
            MobclickAgent.onEvent(this, "m_bottomBg");
            if (bgOptionLayout.getVisibility() == View.VISIBLE) {
                // 关闭
                bgOptionLayout.setVisibility(View.GONE);
                bgOptionTab.setTextColor(resolveColor(R.color.grey_e6e6e6));
                bottomOptionTopView.setVisibility(View.INVISIBLE);
            } else {
                bottomOptionTopView.setVisibility(View.VISIBLE);
                bgOptionTab.setTextColor(resolveColor(R.color.yellow_f6d11b));
                textOptionTab.setTextColor(resolveColor(R.color.grey_e6e6e6));
                fontOptionTab.setTextColor(resolveColor(R.color.grey_e6e6e6));
                textOptionLayout.setVisibility(View.GONE);
                bgOptionLayout.setVisibility(View.VISIBLE);
                fontOptionLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    // 文字
    private void toggleTextPanel() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_BG_PERMISSION_TEXT);
        } else {
            MobclickAgent.onEvent(this, "m_bottomText");
            // Needs a selected text block or a selected signature from getSelectedCopy. Temp
            // blocks and the placeholder template are refused with a toast before the panel
            // toggles.
            EssayCopy selectedCopy = getSelectedCopy();
            if (selectedCopy == null) {
                ToastUtils.showMakeEditToast(MakeNotepaperActivity.this,
                        getString(R.string.please_select_textview));
            } else {
                if (selectedCopy.isTemp()) {
                    ToastUtils.showMakeEditToast(MakeNotepaperActivity.this,
                            getString(R.string.please_edit_textView));
                    return;
                }
                if (selectedCopy.getDefaultSectionType() == 2) {
                    ToastUtils.showMakeEditToast(MakeNotepaperActivity.this,
                            getString(R.string.please_select_textview));
                    return;
                }
                if (textOptionLayout.getVisibility() == View.VISIBLE) {
                    // 关闭
                    textOptionLayout.setVisibility(View.GONE);
                    textOptionTab.setTextColor(resolveColor(R.color.grey_e6e6e6));
                    bottomOptionTopView.setVisibility(View.INVISIBLE);
                    return;
                }
                // The fragment gets the selected block, and its style edits come back through
                // textOptionListener.
                textOptionFragment.setSelectedCopy(selectedCopy);
                bottomOptionTopView.setVisibility(View.VISIBLE);
                bgOptionTab.setTextColor(resolveColor(R.color.grey_e6e6e6));
                textOptionTab.setTextColor(resolveColor(R.color.yellow_f6d11b));
                fontOptionTab.setTextColor(resolveColor(R.color.grey_e6e6e6));
                textOptionLayout.setVisibility(View.VISIBLE);
                bgOptionLayout.setVisibility(View.GONE);
                fontOptionLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    // 字体
    private void toggleFontPanel() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_BG_PERMISSION_FONT);
        } else {
            MobclickAgent.onEvent(this, "m_fontText");
            EssayCopy selectedCopy = getSelectedCopy();
            if (selectedCopy == null) {
                ToastUtils.showMakeEditToast(this,
                        getString(R.string.please_select_textview));
            } else {
                if (selectedCopy.isTemp()) {
                    ToastUtils.showMakeEditToast(this,
                            getString(R.string.please_edit_textView));
                    return;
                }
                if (selectedCopy.getDefaultSectionType() == 2) {
                    ToastUtils.showMakeEditToast(this,
                            getString(R.string.please_select_textview));
                    return;
                }
                if (fontOptionLayout.getVisibility() == View.VISIBLE) {
                    fontOptionLayout.setVisibility(View.INVISIBLE);
                    fontOptionTab.setTextColor(resolveColor(R.color.grey_e6e6e6));
                    bottomOptionTopView.setVisibility(View.INVISIBLE);
                    return;
                }
                FontListFragment fontListFragment = (FontListFragment) getSupportFragmentManager().findFragmentByTag(
                        "activity_make_notepaper_font");
                // Marks the selected block's current font in the list before showing it.
                fontListFragment.updateSelectedFont(selectedCopy.getFontId()); // 显示选中的字体
                bottomOptionTopView.setVisibility(View.VISIBLE);
                fontOptionLayout.setVisibility(View.VISIBLE);
                bgOptionTab.setTextColor(resolveColor(R.color.grey_e6e6e6));
                textOptionTab.setTextColor(resolveColor(R.color.grey_e6e6e6));
                fontOptionTab.setTextColor(resolveColor(R.color.yellow_f6d11b));
                textOptionLayout.setVisibility(View.GONE);
                bgOptionLayout.setVisibility(View.GONE);
            }
        }
    }

    // 弹出底部编辑框
    private void editSign() {
        // The first tap selects the signature and clears block selection. A tap while it is
        // selected opens the input bar with the current text and shows the keyboard 50 ms later,
        // once the bar is visible.
        EssayCopy tag = (EssayCopy) signRoot.getTag();
        if (tag.isSelected()) {
            signEditText.setText(tag.getCopyInfo());
            signEditText.setSelection(signEditText.length());
            signSendLayout.setVisibility(View.VISIBLE);
            signSendLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    KeyboardUtils.showKeyboard(MakeNotepaperActivity.this, signEditText);
                }
            }, 50);
        } else {
            for (EssayCopy copy : article.getEssayCopyList()) {
                if (copy.isSelected()) {
                    copy.setSelected(false);
                }
            }
            // 做一次动画
            for (EssayCopy copy : article.getEssayCopyList()) {
                View itemView = copy.getBindView();
                styleSelectedItem(itemView);
            }
            selectSignWithAnimation();
        }
    }

    private TextWatcher signTextWatcher = new TextWatcher() {
        // Holds the full text from just before each change, so an insertion containing emoji can
        // be undone by restoring it.
        String temp;

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            int len = s.length();
            // The counter always shows the current length against 50, whatever the check below
            // decides.
            signWarnText.setText(getString(R.string.article_photo_indication,
                    len + "", "50"));
            // Only insertions of two or more chars that grow the text are checked. That covers
            // pastes and emoji, which take a surrogate pair. Single typed characters and deletions
            // only refresh the counter.
            if (count < 2 || count <= before) return;
            CharSequence inputData = s.subSequence(start, start + count);
            User user = NoteApplication.getInstance().getCurrentUser();
            // Text containing the logged-in user's nick skips the emoji check, so a nick with
            // emoji can still be inserted.
            if (user.isLogin() && inputData.toString().contains(user.getNick())) {
                return;
            }
            if (UserInfoActivity.containsEmoji(inputData.toString())) {
                ToastUtils.showToast(MakeNotepaperActivity.this, "不支持输入Emoji表情符号");
                // setText calls this watcher again, but the restored text is shorter than the text
                // it replaces, so that second call stops at the length check.
                signEditText.setText(temp);
                signEditText.setSelection(signEditText.length());
            }

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            temp = s.toString();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }

    };

    private void confirmDeleteSign() {
        // Clears the text and disables the signature, so the add button shows again. addSign
        // rebuilds a default line the next time it is used.
        final MeetDialog dialog = new MeetDialog(this, R.style.DialogStyleTranslucent);
        dialog.setTitle("您真的要删除该签名吗？");
        dialog.setContentMinHeight(143);
        dialog.setCloseVisible(false);
        dialog.setCancelable(false);
        dialog.setButton1("删除", null, new MeetDialog.OnPrimaryClickListener() {
            @Override
            public void onClick(View view, DialogInterface dialogInterface) {
                dialog.dismiss();
                ((EssayCopy) signRoot.getTag()).setCopyInfo("");
                signEditText.setText("");
                article.setSignEnabled(false);
                signRoot.setVisibility(article.isSignEnabled() ? View.VISIBLE : View.GONE);
                addSignButton.setVisibility(article.isSignEnabled() ? View.GONE : View.VISIBLE);
            }
        });
        dialog.setButton2Style(getString(R.string.cancel), null, null, new MeetDialog.OnSecondaryClickListener() {
            @Override
            public void onClick(View view, DialogInterface dialogInterface) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    // 添加签名
    private void addSign() {
        MobclickAgent.onEvent(this, "m_addSign");
        EssayCopy sign = (EssayCopy) signRoot.getTag();
        User user = NoteApplication.getInstance().getCurrentUser();
        // An empty signature becomes "来自：" plus the nick when someone is logged in. A signature
        // that still starts with that prefix is refreshed to the current nick, and any other
        // custom text is left alone.
        if (TextUtils.isEmpty(sign.getCopyInfo())) {
            // 默认为标题栏头像的用户昵称
            if (user.isLogin()) {
                sign.setCopyInfo("来自：" + user.getNick());
            } else {
                // 无用户
                sign.setCopyInfo("");
            }
        } else {
            if (sign.getCopyInfo().startsWith("来自：") && user.isLogin()) {
                // 刷新标题栏头像昵称
                sign.setCopyInfo("来自：" + user.getNick());
            }
        }
        signEditText.setText(sign.getCopyInfo());
        signEditText.setSelection(signEditText.length());
        signSendLayout.setVisibility(View.VISIBLE);
        signSendLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyboardUtils.showKeyboard(MakeNotepaperActivity.this, signEditText);
            }
        }, 50);
    }

    // 添加图片
    private void addImage() {
        // Checks storage permission, then the 100-block limit, then opens the album. pendingCopy
        // is not set here, so onActivityResult appends the chosen image as a new block.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_BG_PERMISSION_ADD_IMAGE);
        } else {
            MobclickAgent.onEvent(this, "m_addImage");
            if (article.getEssayCopyList().size() >= 100) {
                ToastUtils.showMakeEditToast(this, "模块数量已达上限");
                return;
            }
            startActivityForResult(new Intent(MakeNotepaperActivity.this, AlbumsActivity.class),
                    REQUEST_CODE_ALBUM);
        }
    }

    // 添加文本
    private void addText() {
        MobclickAgent.onEvent(this, "m_addText");
        // Sends an empty block to the editor without setting pendingCopy, so the returned text is
        // appended. No storage permission is asked for on this path.
        if (article.getEssayCopyList().size() >= 100) {
            ToastUtils.showMakeEditToast(this, "模块数量已达上限");
            return;
        }
        EssayCopy copy = new EssayCopy();
        copy.setCopyInfo("");
        Intent intent = new Intent(this, TextEditActivity.class);
        intent.putExtra("ArticleSection", copy);
        startActivityForResult(intent, REQUEST_CODE_TEXT_EDIT);
    }

    private void previewArticle() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_BG_PERMISSION_PREVIEW);
        } else {
            // 笔记本预览
            Intent notepaperPreviewIntent = new Intent(this, NotepaperPreviewActivity.class);
            // Passes the whole article as a serializable extra. The preview gets its own copy, so
            // this screen's state is untouched.
            notepaperPreviewIntent.putExtra("article", article);
            startActivity(notepaperPreviewIntent);
        }
    }

    /**
     * 处理标题栏头像的响应
     */
    private void handleTitleBack() {
        // For a re-edited article the avatar acts as back. Otherwise it opens the user centre when
        // logged in, or login with fromActivity 6.
        if (article != null && !TextUtils.isEmpty(article.getUnId())) {
            onBackPressed();
        } else {
            MobclickAgent.onEvent(this, "m_login");
            SoundUtil.playSound(SoundUtil.menuClickSoundId);
            User user = NoteApplication.getInstance().getCurrentUser();
            if (user != null && user.isLogin()) {
                startActivity(new Intent(MakeNotepaperActivity.this, UserActivity.class));
            } else {
                Intent intent = new Intent(MakeNotepaperActivity.this,
                        LoginActivity.class);
                intent.putExtra("fromActivity", 6);
                startActivity(intent);
            }
        }
    }

    /**
     * 设置背景
     */
    public void setBackground(TemplateBg bg, Drawable drawable) {
        // The article's background is replaced first. A local background sets only its colour. A
        // remote one uses the URL, or the thumbnail URL if that is empty, and is decoded from the
        // image loader's disk cache if present, else taken from the given drawable, else
        // downloaded and applied once it arrives.
        article.setNotepaperBg(bg);
        if (bg.isLocal()) {
            int color;
            try {
                color = Color.parseColor(bg.getColor());
                paperLayout.setBackgroundColor(color);
            } catch (Exception e) {
                Logger.error("note", "selectBg color : error ");
            }
        } else {
            String url = bg.getBgUrl();
            if (TextUtils.isEmpty(url)) {
                url = bg.getBgThum();
            }
            if (TextUtils.isEmpty(url)) {
                Logger.error("note", "selectBg bgUrl : null ");
                return;
            }
            File bgFile = ImageLoader.getInstance().getDiskCache().get(url);
            if (bgFile != null && bgFile.exists()) {
                // 已经缓存过这个背景
                if (!TextUtils.isEmpty(bgFile.getAbsolutePath())) {
                    Bitmap bitmap = BitmapFactory.decodeFile(bgFile.getAbsolutePath());
                    Point point = DensityUtil.getScreenSize(this);
                    bitmap = BitmapUtils.scaleBitmap(bitmap, point.x,
                            point.y);
                    BitmapDrawable bd = new BitmapDrawable(getResources(), bitmap);
                    // Each bitmap is scaled to the screen size, then clamped horizontally and
                    // repeated vertically, so a paper taller than the screen tiles downwards.
                    bd.setTileModeXY(Shader.TileMode.CLAMP,
                            Shader.TileMode.REPEAT);
                    bd.setDither(true);
                    setViewBackground(paperLayout, bd);
                }
            } else if (drawable != null) {
                // A non-null drawable must be a BitmapDrawable. bindArticle always passes null.
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                Point point = DensityUtil.getScreenSize(this);
                bitmap = BitmapUtils.scaleBitmap(bitmap, point.x,
                        point.y);
                BitmapDrawable bd = new BitmapDrawable(getResources(), bitmap);
                bd.setTileModeXY(Shader.TileMode.CLAMP,
                        Shader.TileMode.REPEAT);
                bd.setDither(true);
                setViewBackground(paperLayout, bd);
            } else {
                ImageLoader2.preload(url, new ImageLoader2.UrlLoadListener() {
                    @Override
                    public void onLoaded(String key) {
                        // Skips the work when the download finishes after the activity has started
                        // finishing.
                        if (isFinishing()) return;
                        File bgFile = ImageLoader.getInstance().getDiskCache().get(key);
                        // 确认已缓存，重新拉取
                        if (bgFile != null && bgFile.exists()) {
                            Bitmap bitmap = BitmapFactory.decodeFile(bgFile.getAbsolutePath());
                            Point point = DensityUtil.getScreenSize(MakeNotepaperActivity.this);
                            bitmap = BitmapUtils.scaleBitmap(bitmap, point.x,
                                    point.y);
                            BitmapDrawable bd = new BitmapDrawable(getResources(), bitmap);
                            bd.setTileModeXY(Shader.TileMode.CLAMP,
                                    Shader.TileMode.REPEAT);
                            bd.setDither(true);
                            setViewBackground(paperLayout, bd);
                        }
                    }

                    @Override
                    public void onDone() {
                        Logger.error("note", "获取背景失败");
                    }
                });
            }
        }
    }

    public void onFontSelected(String id) {
        // 更换字体
        if (TextUtils.isEmpty(id)) {
            Logger.error("note", "fontClick : null");
            return;
        }
        EssayCopy selectedCopy = getSelectedCopy();
        selectedCopy.setFontId(id);

        // 应用样式
        applyTextStyle(selectedCopy, getSelectedTextView());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK drops pendingCopy, so a cancelled picker leaves no stale
        // target behind.
        if (resultCode != RESULT_OK) {
            pendingCopy = null;
            return;
        }
        switch (requestCode) {
            case REQUEST_CODE_ALBUM:
                if (data != null) {
                    String imagePath = data.getStringExtra("imagePath");
                    if (!TextUtils.isEmpty(imagePath)) {
                        // The album can return the string "delete" for an existing block, which
                        // clears that block's image and keeps the block.
                        if (imagePath.equals("delete") && pendingCopy != null) {
                            // 删除
                            pendingCopy.setCopyUrl("");
                            pendingCopy = null;
                            renderItems(article.getEssayCopyList(), contentLayout);
                        } else {
                            // Replacing an image in place moves the selection to that block and
                            // ends its placeholder state. It also resets the zoom, so the next
                            // zoom tap measures again through calculateImageZoom.
                            if (pendingCopy != null) {
                                for (EssayCopy copy : article.getEssayCopyList()) {
                                    copy.setSelected(false);
                                }
                                pendingCopy.setSelected(true);
                                pendingCopy.setDefaultSectionType(0);
                                pendingCopy.setImageZoom(0);
                                pendingCopy.setCopyUrl(imagePath);
                                pendingCopy = null;
                                renderItems(article.getEssayCopyList(), contentLayout);
                                setSignSelected(false);

                            } else {
                                if (!TextUtils.isEmpty(imagePath)) {
                                    EssayCopy copy = new EssayCopy();
                                    copy.setCopyUrl(imagePath);
                                    copy.setSectionType(1);
                                    for (EssayCopy copy1 : article.getEssayCopyList()) {
                                        copy1.setSelected(false);
                                    }
                                    copy.setSelected(true);
                                    appendCopy(copy);
                                }
                            }
                        }
                    }
                }
                break;
            case REQUEST_CODE_TEXT_EDIT: {
                // 文本编辑
                EssayCopy copy = (EssayCopy) data.getSerializableExtra("ArticleSection");
                if (copy != null) {
                    if (pendingCopy != null) {
                        //原地编辑
                        if (pendingCopy.getDefaultSectionType() == 2) {
                            // 选中转移
                            for (EssayCopy copy1 : article.getEssayCopyList()) {
                                copy1.setSelected(false);
                            }
                            pendingCopy.setSelected(true);
                            pendingCopy.setTemp(copy.isTemp());
                            if (!pendingCopy.isTemp()) {
                                // 注入默认字体样式
                                pendingCopy.setFontColor(BODY_FONT_COLOR);
                                pendingCopy.setDefaultSectionType(0);
                            }
                            refreshSaveButton();
                        }
                        pendingCopy.setCopyInfo(copy.getCopyInfo());
                        pendingCopy = null;
                        renderItems(article.getEssayCopyList(), contentLayout);
                        setSignSelected(false);
                    } else {
                        //增加编辑
                        copy.setSectionType(2);
                        for (EssayCopy copy1 : article.getEssayCopyList()) {
                            copy1.setSelected(false);
                        }
                        copy.setSelected(true);
                        appendCopy(copy);
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    public EssayCopy getSelectedCopy() {
        // Returns the last selected text block. An enabled, selected signature takes priority over
        // it, image blocks are never returned, and the result is null when none of these match.
        EssayCopy selectedCopy = null;
        for (EssayCopy copy : article.getEssayCopyList()) {
            if (copy.isSelected() && copy.getSectionType() == 2) {
                selectedCopy = copy;
            }
        }
        EssayCopy signCopy = article.getSign();
        if (article.isSignEnabled() && signCopy.isSelected()) {
            selectedCopy = signCopy;
        }
        return selectedCopy;
    }

    public TextView getSelectedTextView() {
        // Unlike getSelectedCopy it does not filter by sectionType. It returns the text view of
        // the last selected block, or the signature's view when the signature is enabled and
        // selected, and null otherwise.
        TextView selectedTv = null;
        for (EssayCopy copy : article.getEssayCopyList()) {
            if (copy.isSelected()) {
                selectedTv = (TextView) copy.getBindView().findViewById(R.id.make_notepaper_content_item_text_tv);
            }
        }

        //签名处理
        EssayCopy signCopy = article.getSign();
        if (article.isSignEnabled() && signCopy.isSelected()) {
            selectedTv = (TextView) signCopy.getBindView().findViewById(R.id.make_notepaper_sign_text_tv);
        }
        return selectedTv;
    }

    // 是否有已编辑的模块，刷新预览按钮
    private void refreshSaveButton() {
        // Preview is enabled as soon as any block has defaultSectionType 0, meaning it is no
        // longer a placeholder. An empty list leaves it disabled.
        boolean hasEdit = false;
        for (EssayCopy copy : article.getEssayCopyList()) {
            if (copy.getDefaultSectionType() == 0) {
                hasEdit = true;
                break;
            }
        }
        TextView editBtn = (TextView) findViewById(R.id.activity_make_notepaper_title_right_tv);
        if (hasEdit) {
            //有
            editBtn.setTextColor(resolveColor(R.color.yellow_f6d11b));
            saveButton.setEnabled(true);
        } else {
            editBtn.setTextColor(resolveColor(R.color.gray_cccccc));
            saveButton.setEnabled(false);
        }
    }

    // 是默认模板
    public boolean isDefaultArticle() {
        // A fresh default article is built for every comparison, so the answer depends on the
        // current user's nick at the time of the call.
        return !Article.isEditChange(createDefaultArticle(), article);
    }

    public void reload() {
        // An empty intent makes loadArticle use the cached article or the default one.
        onNewIntent(new Intent());
    }

    private TextOptionFragment.TextPropertyListener textOptionListener = new TextOptionFragment.TextPropertyListener() {
        @Override
        public void onCopyChanged(EssayCopy copy) {
            // The old size in sp is compared with the new fontSize, and only a change in size
            // forces the parent to lay out again.
            float oldSize = DensityUtil.px2sp(MakeNotepaperActivity.this, getSelectedTextView().getTextSize());
            applyTextStyle(copy, getSelectedTextView());
            if (oldSize != copy.getFontSize()) {
                View v = (View) getSelectedTextView().getParent();
                v.requestLayout();
                v.invalidate();
            }
        }
    };

    /**
     * Runs the task that clears the double-back flag in onKeyDown.
     */
    private Timer timer = new Timer();
    private boolean keyboardVisible;

    public void addKeyboardListener(final Activity activity, final KeyboardListener listener) {
        // Judges the keyboard from global layout: if the visible window frame is less than 80% of
        // the screen height, the keyboard counts as shown. Example: a 2000 px screen with a 1200
        // px frame gives 0.6, so it is shown, and the height passed on is 2000 − 1200 − the status
        // bar height.
        final View decorView = activity.getWindow().getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Rect rect = new Rect();
                        decorView.getWindowVisibleDisplayFrame(rect);
                        int visibleHeight = rect.bottom - rect.top;
                        int screenHeight = DeviceInfo.getScreenHeight(MakeNotepaperActivity.this);
                        int height = screenHeight - visibleHeight - DensityUtil.getStatusBarHeight(MakeNotepaperActivity.this);
                        boolean visible = (visibleHeight / (double) screenHeight) < 0.8;
                        if (visible != keyboardVisible) {
                            listener.onKeyboardChanged(visible, height);
                        }
                        keyboardVisible = visible;
                    }
                });
    }

    private int resolveColor(int colorId) {
        return ResourceUtils.getColor2(this, colorId);
    }

    private void setViewBackground(View view, Drawable drawable) {
        ResourceUtils.setBackground(view, drawable);
    }

    /**
     * Static, so the armed state is shared by every instance of this activity until the timer
     * clears it.
     */
    private static Boolean BACK_PRESSED_ONCE = false;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When a new article is being edited, super.onKeyDown is never called, so the back key
        // does not reach onBackPressed. Back needs two presses within 1.5 s: the first shows a
        // toast and arms the flag, and the second exits the app.
        if (article != null && !TextUtils.isEmpty(article.getUnId())) {
            // 重新编辑原笔记本后，按返回键直接退出。
            return super.onKeyDown(keyCode, event);
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!BACK_PRESSED_ONCE) {
                BACK_PRESSED_ONCE = true;
                ToastUtils.showToast(this, getString(R.string.click_exit_app));
                TimerTask exitTask = new TimerTask() {

                    @Override
                    public void run() {
                        BACK_PRESSED_ONCE = false;
                    }
                };
                timer.schedule(exitTask, 1500);
            } else {
                NoteApplication.getInstance().exitApp();
            }
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The permission is checked again instead of reading grantResults. When it is granted, the
        // action that matches the request code runs again.
        if (requestCode > REQUEST_BG_PERMISSION && requestCode < 3000) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ToastUtils.showToast(this, "为了正常使用文本编辑、插入图片等功能，请允许手迹秀秀使用存储权限。");
            } else {
                // 回调内容
                switch (requestCode) {
                    case REQUEST_BG_PERMISSION_ADD_IMAGE:
                        addImage();
                        break;
                    case REQUEST_BG_PERMISSION_BG:
                        toggleBgPanel();
                        break;
                    case REQUEST_BG_PERMISSION_FONT:
                        toggleFontPanel();
                        break;
                    case REQUEST_BG_PERMISSION_HOME:
                        handleTitleBack();
                        break;
                    case REQUEST_BG_PERMISSION_PREVIEW:
                        previewArticle();
                        break;
                    case REQUEST_BG_PERMISSION_TEXT:
                        toggleTextPanel();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
