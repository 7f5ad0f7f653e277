/*
 * Shows the signed-in user's profile header above a paged, pull-to-refresh list of that user's
 * notes, and lets the user edit or delete a note or open the settings and profile screens. Notes
 * come from ArticleDataManager into the shared articles list. Every load, delete and incoming
 * intent changes that list and then hands it to the ArticleAdapter. The loadingNotes flag keeps
 * refresh, load-more and retry requests from overlapping. A scroll listener moves the transparent
 * title bar along with the header, then swaps in a pinned copy of the sticky bar once the header
 * scrolls far enough. Views must be found in initViews and the helpers made in initData before the
 * first load runs.
 */
package me.myfont.note.ui.user;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import me.myfont.note.NoteApplication;
import me.myfont.note.R;
import me.myfont.note.adapter.ArticleAdapter;
import me.myfont.note.api2.ArticleDataManager;
import me.myfont.note.model.Article;
import me.myfont.note.model.User;
import me.myfont.note.ui.BaseActivity;
import me.myfont.note.ui.login.AccountApi;
import me.myfont.note.ui.main.MakeNotepaperActivity;
import me.myfont.note.util.BitmapUtils;
import me.myfont.note.util.DensityUtil;
import me.myfont.note.util.DeviceInfo;
import me.myfont.note.util.ImageLoader2;
import me.myfont.note.util.Logger;
import me.myfont.note.util.SoundUtil;
import me.myfont.note.util.ToastUtils;
import me.myfont.note.view.CircleImageView;
import me.myfont.note.view.LoadingDialog;
import me.myfont.note.view.MeetDialog;

/**
 * 个人界面
 */
public class UserActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Log tag used by the Logger calls in the note-loading callbacks.
     */
    public static final String USER_ACTIVITY_TAG = "userActivity";
    /**
     * Monitor object for showLoadingDialog and hideLoadingDialog. It is a string literal, so any
     * other code that synchronizes on the same interned string shares this lock.
     */
    public static final String SYNC_LOCK = "synchronized";

    /**
     * Boolean extra that makes backing out of this screen bring MakeNotepaperActivity to the
     * front. It is read in initData and read again from every intent passed to onNewIntent.
     */
    public static final String EXTRA_RESTART_MAIN = "is_restart_main_activity";

    /**
     * Request code that, paired with result code 1, removes pendingArticle from the list in
     * onActivityResult.
     */
    public static final int REQUEST_EDIT = 1;
    /**
     * Request code for SettingsActivity. A result code of 2 on it finishes this activity.
     */
    public static final int REQUEST_SETTINGS = 2;

    /**
     * 头部
     */

    // 标题视图
    private RelativeLayout titleLayout;
    private TextView rightTitleText;
    
    // 顶部用户信息区域
    private RelativeLayout userInfoLayout; // 整个用户信息区
    private ImageView headerBgView; // header背景
    private CircleImageView portraitView;
    /**
     * Original URL of the portrait last loaded. Comparing against it lets refreshUserInfo skip
     * reloading the portrait and rebuilding the blurred background on every resume when the
     * picture is unchanged.
     */
    private String lastPortraitUrl;
    private TextView nickText;
    private TextView signatureText;

    // 吸顶
    private LinearLayout stickyHeader; // 吸顶布局
    /**
     * Copy of the sticky bar that lives in the activity layout rather than in the list header. It
     * is shown once the header's own stickyHeader would scroll under the title area.
     */
    private LinearLayout stickyHeaderView; // 吸顶view

    /**
     * Note removed from the list when the REQUEST_EDIT request returns result 1. It is reset to
     * null after every activity result.
     */
    private Article pendingArticle;

    private boolean restartMainActivity;
    private XRecyclerView noteList;
    private ArticleAdapter noteAdapter;
    /**
     * Used for every connectivity check before a request is sent.
     */
    private DeviceInfo networkUtil;

    private ArticleDataManager dataManager;

    /**
     * True while a first-page or next-page request is in flight. It is cleared in every success
     * and failure callback, and also in showNoteList.
     */
    private boolean loadingNotes;
    private LoadingDialog loadingDialog;
    private LoadingDialog readingDialog;
    /**
     * Editor whose unfinished content is dropped by calling reload once the next note detail
     * loads. It is null when there is nothing to drop.
     */
    private MakeNotepaperActivity draftToDrop;

    // 各种异常状态
    private View networkStatusRoot;
    private View networkLookLayout;
    private View networkLoadLayout;
    private View networkNoDataLayout;
    private ImageView noDataImage;

    private LinearLayout headerLayout;
    /**
     * Number of header views added to the list. The scroll math subtracts it from adapter
     * positions, so it must match the addHeaderView calls in initViews.
     */
    private int headerCount;

    /**
     * Next page to request. fetchNotes sets it to 1 and moves it to 2 on success, and each
     * non-empty load-more adds one.
     */
    private int pageIndex = 1;

    /**
     * Distance in pixels the content has scrolled past the top, as computed in the scroll
     * listener.
     */
    private int scrollOffset = 0;

    /**
     * List backing the adapter. After showEmptyState it holds a single placeholder article whose
     * unId is "-1".
     */
    private List<Article> articles = new ArrayList<>();

    private Boolean listCleared = false;

    /**
     * Action 1 edits the note and action 2 asks to delete it. Any other action id is ignored.
     */
    private ArticleAdapter.OnArticleActionListener itemClickListener = new ArticleAdapter.OnArticleActionListener() {
        @Override
        public void onArticleAction(int actionId, final Article article) {
            switch (actionId) {
                case 1:
                    MobclickAgent.onEvent(UserActivity.this, "m_list_edit");
                    final MakeNotepaperActivity makeNotepaperActivity = NoteApplication.getInstance().findMakeNotepaperActivity();
                    // Opens the note directly only when an editor exists and holds the default
                    // article. When no editor exists at all, the confirmation branch runs too, and
                    // draftToDrop becomes null there, so nothing is reloaded.
                    if (makeNotepaperActivity != null && makeNotepaperActivity.isDefaultArticle()) {
                        // Clears any editor left over from an earlier prompt, so openNoteForEdit
                        // does not reload it.
                        draftToDrop = null;
                        openNoteForEdit(article);
                    } else {
                        // 提示用户编辑中的内容将会丢失
                        final MeetDialog dialog = new MeetDialog(UserActivity.this);
                        dialog.setMessage("您当前有未完成的编辑，确定继续编辑该便签，未完成内容将丢失。");
                        dialog.setCloseVisible(false);
                        dialog.setCancelable(false);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setButton1("编辑", null, new MeetDialog.OnPrimaryClickListener() {
                            @Override
                            public void onClick(View v, DialogInterface dialogInterface) {
                                dialog.dismiss();
                                // The editor, if any, is reloaded once the note detail has
                                // loaded, which drops its unfinished content.
                                draftToDrop = makeNotepaperActivity;
                                openNoteForEdit(article);
                            }
                        });
                        dialog.setButton2Style("取消", null, null, new MeetDialog.OnSecondaryClickListener() {
                            @Override
                            public void onClick(View v, DialogInterface dialogInterface) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }
                    break;
                case 2:
                    MobclickAgent.onEvent(UserActivity.this, "c_delete");
                    confirmDeleteNote(article);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Each path ends the list's refresh or load-more indicator itself when it sends no request.
     * Otherwise the request's callback ends it.
     */
    private XRecyclerView.LoadingListener refreshListener = new XRecyclerView.LoadingListener() {
        @Override
        public void onRefresh() {
            if (!networkUtil.isNetworkConnected(false)) {
                Toast.makeText(UserActivity.this, R.string.toast_network_failed, Toast.LENGTH_SHORT).show();
                noteList.refreshComplete();
                return;
            }
            // A refresh that arrives while a load is running only ends the indicator. A new
            // refresh restores the title bar and hides the pinned bar, because the list is back at
            // its top.
            if (!loadingNotes) {
                pageIndex = 1;
                loadingNotes = true;

                fetchNotes(false);
                titleLayout.setVisibility(View.VISIBLE);
                stickyHeaderView.setVisibility(View.GONE);
            } else {
                noteList.refreshComplete();
            }
            // The profile is fetched again on every connected refresh, even when the note reload
            // was skipped because a load was already running.
            refreshUserProfile();
        }

        @Override
        public void onLoadMore() {
            if (!networkUtil.isNetworkConnected(false)) {
                Toast.makeText(UserActivity.this, R.string.toast_network_failed, Toast.LENGTH_SHORT).show();
                noteList.loadMoreComplete();
                return;
            }
            if (loadingNotes) {
                noteList.loadMoreComplete();
            } else {
                loadingNotes = true;
                loadMoreNotes();
            }
        }

        @Override
        public void onRetryLoadMore() {
            if (!networkUtil.isNetworkConnected(false)) {
                Toast.makeText(UserActivity.this, R.string.toast_network_failed, Toast.LENGTH_SHORT).show();
                noteList.loadMoreComplete();
                return;
            }

            if (loadingNotes) {
                noteList.loadMoreComplete();
            } else {
                loadingNotes = true;
                loadMoreNotes();
            }
        }
    };

    @Override
    public void onBackPressed() {
        // FLAG_ACTIVITY_CLEAR_TOP brings an existing editor in the task forward and removes the
        // activities above it, so the editor is what remains once this screen finishes.
        if (restartMainActivity) {
            Intent intent = new Intent(this, MakeNotepaperActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setFullScreen();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);
        // Order matters: bindUserInfoClick needs userInfoLayout from initViews, and loadNotes
        // needs networkUtil from initData plus the list and status views from initViews.
        initViews();
        initData();
        bindUserInfoClick();
        loadNotes();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the two URLs of the first note with the same unId are updated; other fields and
        // unmatched notes stay as they are. restartMainActivity is re-read from each new intent
        // and becomes false when the extra is absent.
        Article newArticle = (Article) intent.getSerializableExtra("article");
        restartMainActivity = intent.getBooleanExtra(EXTRA_RESTART_MAIN, false);
        if (newArticle != null) {
            for (int i = 0; i < articles.size(); i++) {
                Article article = articles.get(i);
                if (newArticle.getUnId().equals(article.getUnId())) {
                    article.setNoteUrl(newArticle.getNoteUrl());
                    article.setNoteListUrl(newArticle.getNoteListUrl());
                    noteAdapter.setArticles(articles);
                    noteAdapter.notifyDataSetChanged();
                    return;
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("UserActivity");
        // Re-reads the current user on every resume, so nick or portrait changes saved while this
        // screen was paused appear on return.
        refreshUserInfo();
    }

    @Override
    protected void onDestroy() {
        // Dismisses dialogs that are still showing before the window goes away, which would
        // otherwise leak the dialog windows.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        if (readingDialog != null && readingDialog.isShowing()) {
            readingDialog.dismiss();
        }
        super.onDestroy();
    }

    private void initViews() {
        titleLayout = (RelativeLayout) findViewById(R.id.title_layout_rl);
        titleLayout.setBackgroundColor(0x00000000);// 背景设为透明
        titleLayout.bringToFront();// 把标题视图放到最前

        View backView = findViewById(R.id.title_back_rl);
        backView.setVisibility(View.VISIBLE);
        backView.setOnClickListener(this);

        RelativeLayout titleRightRl = (RelativeLayout) findViewById(R.id.title_right_rl);
        titleRightRl.setVisibility(View.VISIBLE);
        titleRightRl.setOnClickListener(this);
        rightTitleText = (TextView) findViewById(R.id.title_right_tv);
        rightTitleText.setTextColor(getResources().getColor(R.color.gray_cccccc));
        rightTitleText.setTextSize(14);
        rightTitleText.setText(R.string.mine_setting);
        int paddingRight = 13;
        rightTitleText.setPadding(0, 0, paddingRight, 0);
        Drawable rightDrawable = getResources().getDrawable(
                R.mipmap.mine_setting);
        rightDrawable.setBounds(0, 0,
                rightDrawable.getMinimumWidth(),
                rightDrawable.getMinimumHeight());
        rightTitleText.setCompoundDrawables(rightDrawable, null, null,
                null);
        rightTitleText
                .setCompoundDrawablePadding(DensityUtil.dp2px(this, 4.0F));

        // The header is inflated with no parent and added below as a list header, so it scrolls
        // together with the notes.
        headerLayout = (LinearLayout) View.inflate(this, R.layout.user_header_layout, null);
        userInfoLayout = (RelativeLayout) headerLayout.findViewById(R.id.fragment_main_user_info_rl);
        headerBgView = (ImageView) headerLayout.findViewById(R.id.header_bg);
        portraitView = (CircleImageView) headerLayout.findViewById(R.id.fragment_user_portrait);
        nickText = (TextView) headerLayout.findViewById(R.id.activity_mine_user_nick_tv);
        signatureText = (TextView) headerLayout.findViewById(R.id.activity_mine_user_signature_tv);
        // 不显示签名
        signatureText.setVisibility(View.GONE);

        stickyHeader = (LinearLayout) headerLayout.findViewById(R.id.ll_sticky_header);
        stickyHeaderView = (LinearLayout) findViewById(R.id.ll_sticky_header_view);
        stickyHeaderView.bringToFront();

        noteList = (XRecyclerView) findViewById(R.id.user_note_xrv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        noteList.setLayoutManager(layoutManager);
        noteList.setRefreshProgressStyle(22);
        noteList.setLoadingMoreProgressStyle(7);
        noteList.setArrowImageView(R.mipmap.iconfont_downgrey);
        noteList.setRefreshHeaderTopHeight(-100);   // 头部普通状态下稍微上移一些
        noteList.setRefreshIndicatorSize(DensityUtil.dp2px(this, 20.0F), DensityUtil.dp2px(this, 20.0F));
        noteList.setLoadingListener(refreshListener);

        // Exactly one header view is added, on the next line.
        headerCount = 1;
        noteList.addHeaderView(headerLayout);
        noteAdapter = new ArticleAdapter(this);
        noteAdapter.setListener(itemClickListener);
        noteList.setAdapter(noteAdapter);

        noteList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // firstIndex + 1 equals the first visible position, so itemView is the first
                // visible view.
                int firstIndex = layoutManager.findFirstVisibleItemPosition() - headerCount;
                View itemView = layoutManager.findViewByPosition(firstIndex + 1);

                // Example: with a header measuring 600px, firstIndex 0 and itemView.getTop() of
                // -420, scrollOffset is 0 * 600 + 420 = 420.
                scrollOffset = firstIndex * headerLayout.getMeasuredHeight() - itemView.getTop();

                // With a header of 600, a sticky bar of 100 and a title of 150, the thresholds are
                // 350 and 500. An offset of 200 leaves the title at rest, 420 moves it by 600 -
                // 100 - 150 - 420 = -70, and 520 pins the bar.
                if (scrollOffset < headerLayout.getMeasuredHeight() - stickyHeader.getMeasuredHeight() - titleLayout.getMeasuredHeight()) {
                    // 标题在原位置显示
                    titleLayout.setTranslationY(0);
                    titleLayout.setVisibility(View.VISIBLE);
                    stickyHeaderView.setVisibility(View.GONE);
                } else if (scrollOffset < headerLayout.getMeasuredHeight() - stickyHeader.getMeasuredHeight()) {
                    // 随着滑动，标题跟着移动
                    int offset = headerLayout.getMeasuredHeight() - stickyHeader.getMeasuredHeight() - titleLayout.getMeasuredHeight() - scrollOffset;
                    titleLayout.setTranslationY(offset);
                    titleLayout.setVisibility(View.VISIBLE);
                    stickyHeaderView.setVisibility(View.GONE);
                } else {
                    // 吸顶
                    titleLayout.setVisibility(View.GONE); // 进入吸顶时，需要保持标题在原位置隐藏
                    titleLayout.setTranslationY(0);
                    stickyHeaderView.setVisibility(View.VISIBLE);
                }
            }
        });
        initNetworkStatusViews();
    }

    private void bindUserInfoClick() {
        userInfoLayout.setOnClickListener(this);
    }

    private void initData() {
        restartMainActivity = getIntent().getBooleanExtra(EXTRA_RESTART_MAIN, false);

        dataManager = ArticleDataManager.getInstance();
        networkUtil = new DeviceInfo(this);
    }

    private void initNetworkStatusViews() {
        networkStatusRoot = findViewById(R.id.network_status_root);

        networkLookLayout = findViewById(R.id.network_status_look_ll);
        findViewById(R.id.network_status_look_button_iv).setOnClickListener(this);
        findViewById(R.id.network_status_look_button_tv).setOnClickListener(this);

        networkLoadLayout = findViewById(R.id.network_status_load_ll);
        findViewById(R.id.network_status_load_button_iv).setOnClickListener(this);

        networkNoDataLayout = findViewById(R.id.network_status_no_data_ll);
        findViewById(R.id.network_status_no_data_button_tv).setOnClickListener(this);
        noDataImage = (ImageView) findViewById(R.id.collection_nodata_iv);
    }

    /**
     * Does nothing unless a user is logged in. Nick and signature are always rewritten, but the
     * portrait and background are rebuilt only for a new, non-empty picture URL.
     */
    private void refreshUserInfo() {
        User user = NoteApplication.getInstance().getCurrentUser();
        if (user == null || !user.isLogin()) {
            return;
        }
        nickText.setText(user.getNick());
        signatureText.setText(user.getSignature());

        String pictureUrl = user.getPicture();
        if (!TextUtils.isEmpty(pictureUrl) && !pictureUrl.equals(lastPortraitUrl)) {
            lastPortraitUrl = pictureUrl;
            if (pictureUrl.startsWith("https")) {
                pictureUrl = pictureUrl.replace("https", "http");
            }

            // Shows the default portrait until the picture arrives.
            ImageLoader2.loadWithPlaceholder(this, portraitView, pictureUrl, R.mipmap.default_user_portrait);

            final String url = pictureUrl;
            // Loads the same URL a second time as a bitmap at its original size, since
            // Integer.MIN_VALUE is Glide's SIZE_ORIGINAL, to build the blurred header background.
            Glide.with(this)
                    .asBitmap()
                    .load(url)
                    .into(new SimpleTarget<Bitmap>(Integer.MIN_VALUE, Integer.MIN_VALUE) {
                        @Override
                        public void onResourceReady(final Bitmap resource, Transition<? super Bitmap> transition) {

                            // 在后台线程生成模糊背景
                            new Thread() {
                                @Override
                                public void run() {
                                    Bitmap drawBgBmp = resource;
                                    // When the bitmap reports no config, it is drawn onto a fresh
                                    // ARGB_8888 bitmap of the same size, so the blur receives an
                                    // ARGB_8888 bitmap.
                                    if (resource.getConfig() == null) {
                                        drawBgBmp = BitmapUtils.mergeBitmaps(
                                                Bitmap.createBitmap(resource.getWidth(), resource.getHeight(), Bitmap.Config.ARGB_8888), resource, 0, 0);
                                    }

                                    // Activity.isDestroyed exists only from API 17. Below that the
                                    // header background is left unchanged.
                                    if (Build.VERSION.SDK_INT >= 17) {
                                        if (!drawBgBmp.isRecycled() && !UserActivity.this.isDestroyed()) {
                                            // Blurs with radius 40. Destruction is checked before
                                            // and after the blur because it runs off the main
                                            // thread and the activity can be destroyed in between.
                                            final Bitmap bgBmp = net.qiujuer.genius.blur.StackBlur.blurNativelyPixels(drawBgBmp, 40, false);
                                            if (!UserActivity.this.isDestroyed()) {
                                                UserActivity.this.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        headerBgView.setImageBitmap(bgBmp);
                                                    }
                                                });
                                            }
                                        }
                                    }
                                }
                            }.start();

                        }
                    });
        }
    }

    /**
     * When offline, shows a toast and sends nothing. Otherwise it shows a non-cancelable reading
     * dialog while the full note detail loads, and either outcome dismisses it.
     */
    private void openNoteForEdit(final Article article) {
        if (!networkUtil.isNetworkConnected(false)) {
            ToastUtils.showApplicationToast("网络已断开连接，暂时无法获取");
            return;
        }

        readingDialog = new LoadingDialog(this);
        readingDialog.setCancelable(false);
        readingDialog.setMessage("正在读取...");
        readingDialog.show();
        dataManager.loadNoteDetail(article, new ArticleDataManager.ArticleDetailCallback() {
            @Override
            public void onSuccess(Article result) {
                readingDialog.dismiss();
                // The pending editor is reloaded only after the detail arrives, so a failed load
                // keeps its unfinished content.
                if (draftToDrop != null) {
                    draftToDrop.reload();
                    draftToDrop = null;
                }
                Intent editIntent = new Intent(UserActivity.this, MakeNotepaperActivity.class);
                editIntent.putExtra("article", result);
                // The loaded note is passed under two keys, "article" and "article_clone".
                editIntent.putExtra("article_clone", result);
                startActivity(editIntent);
            }

            @Override
            public void onFailure(String errorMessage) {
                readingDialog.dismiss();
                ToastUtils.showApplicationToast("获取失败，请稍后尝试");
            }
        });
    }

    /**
     * Asks for confirmation in a dialog that cannot be cancelled by back or by an outside touch.
     * Only the delete button sends a request.
     */
    private void confirmDeleteNote(final Article article) {
        final MeetDialog dialog = new MeetDialog(this);
        dialog.setTitle("您确定要删除这张便签吗?");
        dialog.setContentMinHeight(143);
        dialog.setCloseVisible(false);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setButton1("删除", null, new MeetDialog.OnPrimaryClickListener() {
            @Override
            public void onClick(View v, DialogInterface dialogInterface) {
                dialog.dismiss();

                // Deletion goes through updateArticleStatus. The local list changes only after the
                // server reports success, and a failure leaves the list untouched.
                dataManager.updateArticleStatus(article, new ArticleDataManager.ArticleStatusCallback() {
                    @Override
                    public void onSuccess() {
                        ToastUtils.showMakeEditToast(NoteApplication.getInstance(), "删除成功");
                        articles.remove(article);

                        noteAdapter.setArticles(articles);
                        noteAdapter.notifyDataSetChanged();

                        // Removing the last note shows the empty state, which adds the placeholder
                        // item.
                        if (articles.size() == 0) {
                            showEmptyState();
                        }
                    }

                    @Override
                    public void onFailure(String errorMessage) {
                        ToastUtils.showMakeEditToast(NoteApplication.getInstance(), "删除失败，请稍后再试");
                    }
                });
            }
        });
        dialog.setButton2Style("取消", null, null, new MeetDialog.OnSecondaryClickListener() {
            @Override
            public void onClick(View v, DialogInterface dialogInterface) {
                dialogInterface.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Reuses notes already held in memory. Otherwise it starts the first-page load behind a
     * blocking dialog.
     */
    private void loadNotes() {
        if (articles.size() == 0) {
            startInitialLoad();
        } else {
            noteAdapter.setArticles(articles);
            noteAdapter.notifyDataSetChanged();
        }
    }

    /**
     * When offline, shows the no-network panel instead of requesting. loadingNotes is set before
     * the request so refresh and load-more are refused meanwhile.
     */
    private void startInitialLoad() {
        if (!networkUtil.isNetworkConnected(false)) {
            showNoNetwork();
            return;
        }
        loadingNotes = true;
        fetchNotes(true);
    }

    /**
     * showLoading is true for the first load and for retries, which use the blocking dialog. It is
     * false for pull-to-refresh, which instead ends the refresh indicator and plays the refresh
     * sound.
     */
    private void fetchNotes(final boolean showLoading) {
        if (showLoading) {
            showLoadingDialog(UserActivity.this);
        }

        pageIndex = 1;
        // Resets the end-of-list flag so load-more works again after a refresh.
        noteList.setNoMore(false);
        noteList.setVisibility(View.VISIBLE);
        Logger.error("aaa", "do getNotePaperList");
        dataManager.loadUserArticles(pageIndex, new ArticleDataManager.ArticleArrayListCallback() {
            @Override
            public void onSuccess(ArrayList<Article> articleList) {
                if (showLoading) {
                    hideLoadingDialog();
                }
                if (!showLoading) {
                    noteList.refreshComplete();
                    SoundUtil.playSound(SoundUtil.refreshCompleteSoundId);
                }
                loadingNotes = false;

                // The first page has loaded, so the next load-more asks for page 2.
                pageIndex++;
                // Replaces the list entirely, dropping earlier pages and any empty-state
                // placeholder.
                articles.clear();
                articles.addAll(articleList);
                Logger.error(USER_ACTIVITY_TAG, articles.toString() + "");

                noteAdapter.setArticles(articles);
                noteAdapter.notifyDataSetChanged();
                showNoteList();

                // A page shorter than 20 is taken as the last one. For example, 12 notes end
                // paging, while 20 notes allow a load-more for page 2.
                if (articleList.size() < 20) {
                    noteList.setNoMore(true);
                }
                // An empty first page switches to the empty state.
                if (articles.size() == 0) {
                    showEmptyState();
                }
            }

            @Override
            public void onFailure(String errorMessage) {
                Logger.error(USER_ACTIVITY_TAG, errorMessage);
                loadingNotes = false;

                if (!showLoading) {
                    noteList.refreshComplete();
                    SoundUtil.playSound(SoundUtil.refreshCompleteSoundId);
                }

                // If the device is offline by now, showNetworkError only hides the dialog and
                // leaves the current views as they are.
                showNetworkError();
            }
        });
    }

    /**
     * Fetches the account and copies the nick and the value of getPictureSecond into the stored
     * current user. It then saves that user and redraws the header. Failures are ignored.
     */
    private void refreshUserProfile() {
        new AccountApi().fetchUser(new AccountApi.UserCallback() {
            @Override
            public void onSuccess(User user) {
                User currentUser = NoteApplication.getInstance().getCurrentUser();
                currentUser.setNick(user.getNick());
                currentUser.setPicture(user.getPictureSecond());
                NoteApplication.getInstance().saveUser(currentUser);

                refreshUserInfo();
            }

            @Override
            public void onFailure(String message) {
            }
        });
    }

    /**
     * Requests pageIndex and appends the results. An empty page marks the end of the list without
     * advancing pageIndex, and a failure puts the list into its failed load-more state.
     */
    private void loadMoreNotes() {
        dataManager.loadUserArticles(pageIndex, new ArticleDataManager.ArticleArrayListCallback() {
            @Override
            public void onSuccess(ArrayList<Article> articleList) {
                noteList.loadMoreComplete();
                loadingNotes = false;

                if (articleList.size() == 0) {
                    noteList.setNoMore(true);
                    return;
                }
                pageIndex++;
                articles.addAll(articleList);
                noteAdapter.setArticles(articles);
                noteAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String errorMessage) {
                loadingNotes = false;
                noteList.loadMoreFailed();
            }
        });
    }

    /**
     * Empties the shared list and the adapter, and sets listCleared.
     */
    private void clearNotes() {
        listCleared = true;

        if (noteAdapter != null) {
            articles.clear();
            noteAdapter.setArticles(articles);
            noteAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Hides any status panel and leaves the list's empty state. It also clears loadingNotes.
     */
    private void showNoteList() {
        hideLoadingDialog();

        networkStatusRoot.setVisibility(View.GONE);
        noteList.setVisibility(View.VISIBLE);

        noteList.exitEmptyState();
        loadingNotes = false;
    }

    /**
     * Hides both the list and the status panel while the loading dialog shows.
     */
    private void showLoadingState() {
        showLoadingDialog(UserActivity.this);
        noteList.setVisibility(View.GONE);
        networkStatusRoot.setVisibility(View.GONE);
    }

    /**
     * Shows the retry panel for a request that failed while the network was up. If the device is
     * offline, it returns after hiding the dialog.
     */
    private void showNetworkError() {
        hideLoadingDialog();
        if (!networkUtil.isNetworkConnected(false)) {
            return;
        }

        noteList.setVisibility(View.GONE);
        networkStatusRoot.setVisibility(View.VISIBLE);
        networkLookLayout.setVisibility(View.GONE);
        networkLoadLayout.setVisibility(View.VISIBLE);
        networkNoDataLayout.setVisibility(View.GONE);
    }

    /**
     * Shows the offline panel, whose image button opens Wi-Fi settings and whose text button
     * retries.
     */
    private void showNoNetwork() {
        hideLoadingDialog();

        noteList.setVisibility(View.GONE);
        networkStatusRoot.setVisibility(View.VISIBLE);
        networkLookLayout.setVisibility(View.VISIBLE);
        networkLoadLayout.setVisibility(View.GONE);
        networkNoDataLayout.setVisibility(View.GONE);
    }

    /**
     * Keeps the list visible in its empty state by appending a placeholder article with unId "-1".
     * Callers run it only when the list is already empty, so the placeholder is the single item.
     */
    private void showEmptyState() {
        hideLoadingDialog();

        noteList.setVisibility(View.VISIBLE);
        noteList.enterEmptyState();

        // 空列表占位项
        Article article = new Article();
        article.setUnId("-1");
        articles.add(article);
        noteAdapter.setArticles(articles);
        noteAdapter.notifyDataSetChanged();
    }

    /**
     * Creates the dialog lazily with the given context, or shows it again if it exists but is
     * hidden. Any exception is printed and ignored.
     */
    private void showLoadingDialog(Context context) {
        try {
            synchronized (SYNC_LOCK) {
                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialog(context);
                    loadingDialog.setCancelable(false);
                    loadingDialog.show();
                } else if (!loadingDialog.isShowing()) {
                    loadingDialog.show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the field to null after dismissing, so the next showLoadingDialog builds a new dialog.
     */
    private void hideLoadingDialog() {
        try {
            synchronized (SYNC_LOCK) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                loadingDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 1 on REQUEST_EDIT removes pendingArticle, if set, and falls back to the
        // empty state when nothing is left.
        switch (resultCode) {
            case 1:
                switch (requestCode) {
                    case REQUEST_EDIT:
                        if (pendingArticle != null) {
                            articles.remove(pendingArticle);
                            noteAdapter.setArticles(articles);
                            noteAdapter.notifyDataSetChanged();
                            if (articles.size() == 0) {
                                showEmptyState();
                            }
                        }
                        break;
                }
                break;
        }
        // Cleared after every result, matching or not.
        pendingArticle = null;

        // Result code 2 from the settings screen closes this screen as well.
        switch (resultCode) {
            case 2:
                switch (requestCode) {
                    case REQUEST_SETTINGS:
                        finish();
                        break;
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back_rl:
                onBackPressed();
                break;

            case R.id.title_right_rl:
                startActivityForResult(
                        new Intent(UserActivity.this,
                                SettingsActivity.class), REQUEST_SETTINGS);
                break;

            case R.id.fragment_main_user_info_rl:
                MobclickAgent.onEvent(UserActivity.this, "m_edit");
                startActivity(new Intent(UserActivity.this, UserInfoActivity.class));
                break;
            case R.id.network_status_look_button_iv:
                // Opens the device's Wi-Fi settings from the offline panel.
                DeviceInfo.openWifiSettings(this);
                break;

            // All three retry controls reload the first page behind the blocking dialog. When the
            // device is still offline, they show the no-network panel again instead.
            case R.id.network_status_look_button_tv:
            case R.id.network_status_load_button_iv:
            case R.id.network_status_no_data_button_tv:
                if (!networkUtil.isNetworkConnected(false)) {
                    showNoNetwork();
                    return;
                }

                loadingNotes = true;
                fetchNotes(true);
                break;

            default:
                break;
        }
    }

}
