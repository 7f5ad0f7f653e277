/*
 * Shows three two-column font grids inside one NestedScrollView: fonts loaded through FontManager
 * when a user is logged in, local fonts from the api2 FontManager, and a recommended list built
 * from store-cached fonts followed by handwriting recommendations. The three lists share one
 * selection: picking a font in one list clears the flags in the others and, when the host is
 * MakeNotepaperActivity, passes the font id to it. Downloads run through the FontDownloadManager
 * singleton; FontDownloadCallback2 objects write progress into myFontItems and the visible item
 * views. A broadcast receiver registered in onCreate triggers either a progress sync or a full
 * refresh. The lifecycle order matters: onAttach stores the context before initData uses it, and
 * bindViews in onCreateView creates the views before refreshFonts in onActivityCreated touches
 * them.
 */
package me.myfont.note.ui.main;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.myfont.fontsdk.bean.Font;
import me.myfont.note.NoteApplication;
import me.myfont.note.R;
import me.myfont.note.adapter.FontMyListAnimAdapter;
import me.myfont.note.adapter.FontRecommendListAnimAdapter;
import me.myfont.note.font.FontActivity;
import me.myfont.note.model.EssayCopy;
import me.myfont.note.model.FontRecommend;
import me.myfont.note.model.NoteFontItem;
import me.myfont.note.model.TempFont;
import me.myfont.note.ui.login.LoginActivity;
import me.myfont.note.ui.user.DownloadCallback;
import me.myfont.note.ui.user.FontDownloadManager;
import me.myfont.note.ui.user.FontManager;
import me.myfont.note.util.AppInstallChecker;
import me.myfont.note.util.AppPreferences;
import me.myfont.note.util.DensityUtil;
import me.myfont.note.util.DeviceInfo;
import me.myfont.note.util.ToastUtils;

/**
 * 字体列表布局.
 */
public class FontListFragment extends Fragment implements View.OnClickListener {

    /**
     * Set in onAttach and used to register the download receiver in initData and to unregister it
     * in onDestroy, so it must be set before onCreate runs.
     */
    private Context context;

    /**
     * The sticky title whose text the scroll listener switches as the user scrolls past each
     * section header.
     */
    private TextView topNameView;

    /**
     * Header of the imported-fonts section; refreshImportFonts hides it when the list is empty,
     * and its bottom edge is the first boundary the scroll listener tests.
     */
    private TextView importNameView;
    /**
     * Its bottom edge is the boundary where the scroll listener switches the title to the store
     * section.
     */
    private TextView storeNameView;

    /**
     * Replaces the personal grid while loading or when there is nothing to show; its Integer tag
     * (1 login, 2 write, 3 retry, 4 loading) tells onClick what a tap should do.
     */
    private TextView statusView;

    /**
     * Kept as fields because the download callbacks turn an adapter position into a child view
     * using this grid and its layout manager.
     */
    private RecyclerView myListView;
    private GridLayoutManager gridLayoutManager;

    /**
     * The adapters hold the same list objects that this fragment mutates, so clearing or refilling
     * a list and then calling notifyDataSetChanged updates the grid.
     */
    private FontMyListAnimAdapter myListAdapter;
    private FontMyListAnimAdapter importListAdapter;
    private FontRecommendListAnimAdapter recommendListAdapter;

    private FontManager fontLoader;

    /**
     * Stores whether downloading over a non-wifi connection has been allowed; the personal-list
     * click handler reads and sets it.
     */
    private AppPreferences downloadSettings;

    private DeviceInfo networkChecker;

    private FontDownloadManager fontDownloadManager; // 字体下载管理
    private FontDownloadReceiver downloadReceiver;

    /**
     * Rebuilt with new item objects on each successful load, so download callbacks must be
     * attached again afterwards (see syncDownloadProgress).
     */
    private ArrayList<NoteFontItem> myFontItems = new ArrayList<>();    // 我的字体列表
    private ArrayList<NoteFontItem> importFontItems = new ArrayList<>(); // 导入字体
    private ArrayList<FontRecommend> recommendFonts = new ArrayList<>(); // 商城字体

    /**
     * Guards loadMyFonts against overlapping requests; every branch of the load callback and the
     * logged-out path reset it, otherwise no later load could run.
     */
    private boolean isLoading = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initData();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_font_list, container, false);
        bindViews(rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The views already exist at this point, so the first load can show the loading text in
        // statusView.
        refreshFonts(true);
    }

    @Override
    public void onResume() {
        super.onResume();

        MobclickAgent.onPageStart("FontListFragment");
    }

    @Override
    public void onPause() {
        super.onPause();

        MobclickAgent.onPageEnd("FontListFragment");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Callbacks are detached before the receiver is unregistered; the receiver was registered
        // in initData, so both calls depend on onCreate having run.
        cancelDownloads();
        context.unregisterReceiver(downloadReceiver);
    }

    private void initData() {
        fontLoader = new FontManager();
        fontDownloadManager = FontDownloadManager.getInstance();
        networkChecker = new DeviceInfo(context);
        downloadSettings = new AppPreferences(context);

        downloadReceiver = new FontDownloadReceiver();
        // Download broadcasts with this action reach FontDownloadReceiver, which either syncs
        // progress or reloads everything depending on its "flag" extra.
        context.registerReceiver(downloadReceiver, new IntentFilter("me.myFont.show.fontDownloadReceiver"));
    }

    private void bindViews(View rootView) {

        // 顶部栏滚动标题
        topNameView = (TextView) rootView.findViewById(R.id.fragment_font_list_top_name);

        importNameView = (TextView) rootView.findViewById(R.id.fragment_font_list_import_name);
        storeNameView = (TextView) rootView.findViewById(R.id.fragment_font_list_store_name);

        // 字体列表滚动监听
        NestedScrollView nsv = (NestedScrollView) rootView.findViewById(R.id.fragment_font_list_nsv);
        // Switches the top title as each section header scrolls past.
        nsv.setOnScrollChangeListener(scrollListener);

        // One 14dp gap in pixels is shared by all three grids' spacing decorations.
        int spacing = DensityUtil.dp2px(getContext(), 14.0F);

        // 我的字体列表
        myListView = (RecyclerView) rootView.findViewById(R.id.fragment_font_list_my_list);
        gridLayoutManager = new GridLayoutManager(getContext(), 2);
        myListView.setLayoutManager(gridLayoutManager);
        // With nested scrolling off, the outer NestedScrollView scrolls all three grids as one
        // page, and its scroll position is what the title logic reads.
        myListView.setNestedScrollingEnabled(false); // 禁用嵌套滚动
        myListView.addItemDecoration(new ItemSpacingDecoration(spacing));
        myListAdapter = new FontMyListAnimAdapter();
        myListAdapter.setOnItemClickListener(myListClickListener);
        myListAdapter.setItems(myFontItems);
        myListView.setAdapter(myListAdapter);

        // 导入字体列表
        RecyclerView importListView = (RecyclerView) rootView.findViewById(R.id.fragment_font_list_import_list);
        GridLayoutManager importGridLayoutManager = new GridLayoutManager(getContext(), 2);
        importListView.setLayoutManager(importGridLayoutManager);
        importListView.setNestedScrollingEnabled(false); // 禁用嵌套滚动
        importListView.addItemDecoration(new ItemSpacingDecoration(spacing));
        importListAdapter = new FontMyListAnimAdapter();
        importListAdapter.setOnItemClickListener(importListClickListener);
        importListAdapter.setItems(myFontItems);
        importListView.setAdapter(importListAdapter);

        // 商城推荐字体列表
        RecyclerView recommendListView = (RecyclerView) rootView.findViewById(R.id.fragment_font_list_store_list);
        GridLayoutManager recommendGridLayoutManager = new GridLayoutManager(getContext(), 2);
        recommendListView.setLayoutManager(recommendGridLayoutManager);
        recommendListView.setNestedScrollingEnabled(false); // 禁用嵌套滚动
        recommendListView.addItemDecoration(new ItemSpacingDecoration(spacing));
        recommendListAdapter = new FontRecommendListAnimAdapter();
        recommendListAdapter.setItems(recommendFonts);
        recommendListAdapter.setOnRecommendClickListener(recommendClickListener);
        recommendListView.setAdapter(recommendListAdapter);

        statusView = (TextView) rootView.findViewById(R.id.fragment_font_list_my_list_status);
        statusView.setOnClickListener(this);

        rootView.findViewById(R.id.fragment_font_list_recommend_footer_root).setOnClickListener(this);
    }

    /**
     * 设置顶部栏标题.
     *
     * @param title 标题
     */
    private void setTopTitle(String title) {
        // Skips setText when the title has not changed, because this runs on every scroll event.
        if (!title.equals(topNameView.getText())) {
            topNameView.setText(title);
        }
    }

    /**
     * 刷新所有数据，包括我的字体、导入字体、商城字体.
     */
    private void refreshFonts(boolean isFirst) {
        // The first load uses source 1 and shows the loading text; later refreshes use source 2
        // and leave the current grid visible while loading.
        if (isFirst) {
            loadMyFonts(1, true);
        } else {
            loadMyFonts(2, false);
        }
        refreshImportFonts();
        refreshRecommendFonts();
    }

    // 移除我的字体的下载回调
    private void cancelDownloads() {
        // Finds every active download whose font id matches an item in the personal list and
        // removes its callback, so the manager stops calling into this fragment after onDestroy.
        for (String key : FontDownloadManager.getDownloadingFonts().keySet()) {
            Font font = FontDownloadManager.getDownloadingFonts().get(key).getFont();
            for (NoteFontItem item : myFontItems) {
                Font fi = item.getFont();
                if (fi != null && font != null && font.getFontId().equals(fi.getFontId())) {
                    fontDownloadManager.removeDownloadCallback(font.getFontId());
                }
            }
        }
    }

    /**
     * 加载我的字体数据.
     */
    private void loadMyFonts(int source, boolean showLoading) {
        // A call made while a load is pending is dropped, not queued; for example, a reload from a
        // finished download during the first load does nothing.
        if (isLoading) {
            return;
        }
        isLoading = true;

        // With showLoading the grid is hidden and the status text shown; without it the grid stays
        // visible until the result arrives.
        myListView.setVisibility(showLoading ? View.GONE : View.VISIBLE);
        statusView.setVisibility(showLoading ? View.VISIBLE : View.GONE);

        if (showLoading) {
            statusView.setText("加载中...");
            // Tag 4 has no case in onClick, so tapping the loading text does nothing.
            statusView.setTag(4);
        }

        // When no user is logged in the list is cleared and a login prompt is shown, without
        // calling FontManager.
        if (NoteApplication.getInstance().getCurrentUser().isLogin()) { // 如果已登录，加载我的字体数据
            fontLoader.getMyFontList(getActivity(), source, new FontManager.FontListCallback() {
                @Override
                public void onLoaded(List<Font> fontList) {
                    // An empty result goes to the "no personal fonts" prompt (tag 2), not to the
                    // failure branch.
                    if (fontList.size() > 0) {
                        myFontItems.clear();
                        for (Font font : fontList) {

                            // 更新字体状态（已安装本地/未安装）
                            fontLoader.refreshFontStatus(font);

                            // Type 0 is the only type the click listeners act on.
                            NoteFontItem item = new NoteFontItem(0);
                            item.setFont(font);

                            // Local fonts get state 2 and others state 1; onProgress only redraws
                            // an item view while its state is 3, a value taken from the download
                            // manager's entry.
                            if (font.isLocal()) {
                                item.setFontState(2);
                            } else {
                                item.setFontState(1);
                            }
                            myFontItems.add(item);
                        }
                        // Marks the first local font whose id equals the font of the activity's
                        // selected copy; the break leaves any later match unmarked.
                        if (getActivity() instanceof MakeNotepaperActivity) {
                            MakeNotepaperActivity activity = (MakeNotepaperActivity) getActivity();
                            if (activity != null) {
                                EssayCopy copy = activity.getSelectedCopy();
                                if (copy != null) {
                                    for (int i = 0; i < myFontItems.size(); i++) {
                                        NoteFontItem item = myFontItems.get(i);
                                        Font font = item.getFont();
                                        if (font != null && font.isLocal) {
                                            if (font.getFontId().equals(copy.getFontId())) {
                                                item.setSelected(true);
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        statusView.setVisibility(View.GONE);
                        myListView.setVisibility(View.VISIBLE);
                        myListAdapter.setItems(myFontItems);
                        myListAdapter.notifyDataSetChanged();
                        // The items were just rebuilt, so any running download is matched again
                        // and given a callback bound to the new item and index.
                        syncDownloadProgress();
                    } else {
                        myFontItems.clear();
                        myListAdapter.setItems(myFontItems);
                        myListAdapter.notifyDataSetChanged();
                        statusView.setVisibility(View.VISIBLE);
                        statusView.setText(Html.fromHtml("您还没有个人字体,快去<u><font color=\"#CCAC12\">写一个</font></u>～"));
                        statusView.setTag(2);
                    }
                    // Reset only after the result is applied, so a reload requested during this
                    // callback can still be dropped.
                    isLoading = false;
                }

                @Override
                public void onFailed() {
                    // On failure the list is emptied and tag 3 turns the status text into a retry
                    // button.
                    myFontItems.clear();
                    myListAdapter.setItems(myFontItems);
                    myListAdapter.notifyDataSetChanged();
                    statusView.setVisibility(View.VISIBLE);
                    statusView.setText(Html.fromHtml("加载失败，点击<u><font color=\"#CCAC12\">刷新</font></u>试试～"));
                    statusView.setTag(3);
                    isLoading = false;
                }
            });

        } else { // 未登录显示提示信息
            // Clearing the list here keeps the grid from showing another account's fonts after
            // logout.
            myFontItems.clear();
            myListAdapter.setItems(myFontItems);
            myListAdapter.notifyDataSetChanged();
            statusView.setVisibility(View.VISIBLE);
            statusView.setText(Html.fromHtml("您还没有登录,快去<u><font color=\"#CCAC12\">登录</font></u>～"));
            statusView.setTag(1);
            isLoading = false;
        }
    }

    /**
     * 刷新导入字体数据.
     */
    private void refreshImportFonts() {
        importFontItems.clear();
        // This is the api2 FontManager singleton, not fontLoader; its local fonts are wrapped as
        // type 0 items with no font state set.
        List<Font> fontList = me.myfont.note.api2.FontManager.getInstance().getLocalFonts();
        for (Font font : fontList) {
            NoteFontItem item = new NoteFontItem(0);
            item.setFont(font);
            importFontItems.add(item);
        }
        // Same preselection as the personal list: the first local font whose id equals the
        // selected copy's font id.
        if (getActivity() instanceof MakeNotepaperActivity) {
            MakeNotepaperActivity activity = (MakeNotepaperActivity) getActivity();
            if (activity != null) {
                EssayCopy copy = activity.getSelectedCopy();
                if (copy != null) {
                    for (int i = 0; i < importFontItems.size(); i++) {
                        NoteFontItem item = importFontItems.get(i);
                        Font font = item.getFont();
                        if (font != null && font.isLocal) {
                            if (font.getFontId().equals(copy.getFontId())) {
                                item.setSelected(true);
                                break;
                            }
                        }
                    }
                }
            }
        }
        importListAdapter.setItems(importFontItems);
        importListAdapter.notifyDataSetChanged();

        // The header hides when there are no imported fonts; the scroll listener then treats a
        // zero bottom edge as the header being absent.
        importNameView.setVisibility(importFontItems.size() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * 刷新商城推荐字体数据.
     */
    private void refreshRecommendFonts() {

        // 获取商城最近访问字体
        ArrayList<Font> fonts = fontLoader.getStoreCacheFonts();
        // Skips the rebuild only when the current list has exactly ten more entries than the store
        // cache; for example, 3 cached fonts and 13 entries returns early, while the first call (0
        // entries) never returns here.
        if (fonts.size() == recommendFonts.size() - 10) { // 如果最近访问字体数量没有变化，直接返回
            return;
        }

        // Store entries are shown in the reverse of the order getStoreCacheFonts returns.
        Collections.reverse(fonts);

        ArrayList<FontRecommend> recommendStorefonts = new ArrayList<>();
        for (Font font : fonts) {
            FontRecommend recommend = new FontRecommend();
            // Type 2 entries carry a store Font and type 1 entries a TempFont; the selection code
            // and the click listener branch on this type.
            recommend.setType(2);
            recommend.setStoreFont(font);
            recommendStorefonts.add(recommend);
        }

        // 获取手写推荐字体列表
        ArrayList<TempFont> tempFonts = me.myfont.note.api2.FontManager.getInstance().getRecommendFonts();
        ArrayList<FontRecommend> recommendLocalFonts = new ArrayList<>();
        for (TempFont font : tempFonts) {
            FontRecommend recommend = new FontRecommend();
            recommend.setType(1);
            recommend.setLocalFont(font);
            recommendLocalFonts.add(recommend);
        }

        // The list object is refilled in place rather than replaced, because the adapter already
        // holds this reference; store entries come first, then handwriting ones.
        recommendFonts.clear();
        recommendFonts.addAll(recommendStorefonts);
        recommendFonts.addAll(recommendLocalFonts);
        if (getActivity() instanceof MakeNotepaperActivity) {
            MakeNotepaperActivity activity = (MakeNotepaperActivity) getActivity();
            if (activity != null) {
                EssayCopy copy = activity.getSelectedCopy();
                if (copy != null) {
                    for (FontRecommend recommend : recommendFonts) {
                        if (recommend.getType() == 1) {
                            // A handwriting font's id is converted with mode 2 before comparison;
                            // when the conversion returns null the entry's selected flag is left
                            // as it was.
                            String fontId = me.myfont.note.api2.FontManager.convertFontId(recommend.getLocalFont().getFontId(), 2);
                            if (fontId != null) {
                                if (fontId.equals(copy.getFontId())) {
                                    recommend.setSelected(true);
                                } else {
                                    recommend.setSelected(false);
                                }
                            }
                        } else {
                            if (recommend.getStoreFont().getFontId().equals(copy.getFontId())) {
                                recommend.setSelected(true);
                            } else {
                                recommend.setSelected(false);
                            }
                        }
                    }
                }
            }
        }
        recommendListAdapter.setItems(recommendFonts);
        recommendListAdapter.notifyDataSetChanged();
    }

    /**
     * 更新登录状态.
     */
    public void updateLoginState() {
        // Does nothing before onCreateView has created statusView.
        if (statusView != null) {
            boolean isLogin = NoteApplication.getInstance().getCurrentUser().isLogin();
            // The right side is true unless the login prompt is showing. Example: the user logs in
            // while the prompt is visible, so true != false triggers a load with the loading text;
            // the user logs out while the list is visible, so false != true reloads, which shows
            // the prompt. When state and screen agree, nothing happens.
            if (isLogin != (statusView.getVisibility() != View.VISIBLE || !statusView.getText().toString().contains("登录"))) {
                loadMyFonts(1, isLogin);
            }
        }
    }

    /**
     * 更新选中字体.
     */
    public void updateSelectedFont(String fontId) {
        // Only the recommended and personal lists are updated here; the imported list keeps its
        // flags.
        if (getActivity() instanceof MakeNotepaperActivity) {

            // Guards against calls made before bindViews has created the adapters.
            if (recommendFonts != null && recommendListAdapter != null && myListAdapter != null) {
                for (FontRecommend recommend : recommendFonts) {
                    if (recommend.getType() == 1) {
                        String id = me.myfont.note.api2.FontManager.convertFontId(recommend.getLocalFont().getFontId(), 2);
                        if (id != null) {
                            if (id.equals(fontId)) {
                                recommend.setSelected(true);
                            } else {
                                recommend.setSelected(false);
                            }
                        }
                    } else {
                        if (recommend.getStoreFont().getFontId().equals(fontId)) {
                            recommend.setSelected(true);
                        } else {
                            recommend.setSelected(false);
                        }
                    }
                }
                recommendListAdapter.notifyDataSetChanged();

                for (NoteFontItem item : myFontItems) {
                    Font font = item.getFont();
                    // Non-local items and local items with another id are always deselected, so at
                    // most the items with a matching id stay selected.
                    if (font != null && font.isLocal) {
                        if (font.getFontId().equals(fontId)) {
                            item.setSelected(true);
                        } else {
                            item.setSelected(false);
                        }
                    } else {
                        item.setSelected(false);
                    }
                    myListAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_font_list_my_list_status: {
                // The tag is null until loadMyFonts first sets it, so an early tap is ignored.
                Integer tag = (Integer) v.getTag();
                if (tag == null) {
                    return;
                }
                switch (tag) {
                    case 3: { // 点击刷新
                        // Retry is skipped when there is no connection; the status text stays as
                        // it is.
                        if (!networkChecker.isNetworkConnected(false)) {
                            return;
                        }
                        loadMyFonts(1, true);
                        break;
                    }
                    case 1: { // 点击去登录
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        // The login screen receives 7 under "fromActivity".
                        intent.putExtra("fromActivity", 7);
                        startActivity(intent);
                        break;
                    }
                    case 2: { // 点击写字
                        // Opens the installed handwriting app by its package name, or otherwise
                        // opens the download URL from resources in a browser.
                        if (AppInstallChecker.isAppInstalled(context)) {
                            AppInstallChecker.launchApp(context, "com.handwriting.makefont");
                        } else {
                            Uri uri = Uri.parse(getString(R.string.download_app_url));
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                        }
                        break;
                    }
                }
                break;
            }
            // The recommended-list footer opens FontActivity.
            case R.id.fragment_font_list_recommend_footer_root: { // 跳转到商城页面
                Intent intent = new Intent(getContext(), FontActivity.class);
                startActivity(intent);
                break;
            }
        }
    }

    /**
     * 字体列表滚动监听.
     */
    private NestedScrollView.OnScrollChangeListener scrollListener = new NestedScrollView.OnScrollChangeListener() {
        @Override
        public void onScrollChange(NestedScrollView nestedScrollView, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
            // Header bottoms act as scroll thresholds. Example: import bottom 800 and store bottom
            // 1600 give "personal" at scrollY 500, "import" at 1000 and "store" at 1700.
            int importTop = importNameView.getBottom();
            int storeTop = storeNameView.getBottom();

            if (importTop != 0) {
                if (scrollY < importTop) {
                    setTopTitle("个人字体");
                } else if (scrollY >= importTop && scrollY < storeTop) {
                    setTopTitle("导入字体");
                } else {
                    setTopTitle("商城字体(本地)");
                }
            } else { // 导入字体标题未布局时只区分个人字体与商城字体
                // Without an import header only the store boundary matters: scrollY 1700 with a
                // store bottom of 1600 shows the store title, and 1600 or less shows the personal
                // title.
                if (scrollY > storeTop) {
                    setTopTitle("商城字体(本地)");
                } else {
                    setTopTitle("个人字体");
                }
            }
        }
    };

    /**
     * 我的字体列表点击事件.
     */
    private FontMyListAnimAdapter.OnItemClickListener myListClickListener = new FontMyListAnimAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(NoteFontItem item, final int position) {
            // Only type 0 items react; a local font is selected and the other two lists are
            // cleared, and a non-local font starts the download flow.
            if (item.type == 0) {
                Font font = item.getFont();
                if (font.isLocal()) {
                    // 选中我的字体
                    for (NoteFontItem fontItem : importFontItems) {
                        fontItem.setSelected(false);
                    }
                    importListAdapter.setItems(importFontItems);
                    importListAdapter.notifyDataSetChanged();

                    for (FontRecommend recommend : recommendFonts) {
                        recommend.setSelected(false);
                    }
                    recommendListAdapter.setItems(recommendFonts);
                    recommendListAdapter.notifyDataSetChanged();

                    if (getActivity() instanceof MakeNotepaperActivity) {
                        ((MakeNotepaperActivity) getActivity()).onFontSelected(font.getFontId());
                    }
                } else { // 下载字体
                    // Wifi downloads right away. Mobile data downloads if allowed earlier.
                    // Otherwise, if connected, a warning dialog is shown, and confirming saves the
                    // permission and downloads. With no connection a toast is shown.
                    boolean need4GDownload = downloadSettings.isNeed4GDownload();
                    if (networkChecker.isWifiConnected()) {
                        // The item is looked up again by position in myFontItems rather than taken
                        // from the click argument.
                        startDownload(myFontItems.get(position), position);
                    } else if (networkChecker.isNetworkConnected(false) && need4GDownload) {
                        startDownload(myFontItems.get(position), position);
                    } else if (networkChecker.isNetworkConnected(false)) {
                        fontLoader.showBackWarnDialog(getActivity(), new FontManager.ConfirmCallback() {
                            @Override
                            public void onConfirm() {
                                downloadSettings.setNeed4GDownload(true);
                                startDownload(myFontItems.get(position), position);
                            }
                        });
                    } else {
                        ToastUtils.showToast(getActivity(), "网络不给力啊");
                    }
                }
            }
        }
    };

    /**
     * 导入字体列表点击事件.
     */
    private FontMyListAnimAdapter.OnItemClickListener importListClickListener = new FontMyListAnimAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(NoteFontItem item, int position) {
            if (item.type == 0) {
                Font font = item.getFont();
                // Non-local imported items are ignored on click.
                if (font.isLocal()) {
                    // 选中导入字体
                    for (NoteFontItem fontItem : myFontItems) {
                        fontItem.setSelected(false);
                    }
                    myListAdapter.setItems(myFontItems);
                    myListAdapter.notifyDataSetChanged();

                    for (FontRecommend recommend : recommendFonts) {
                        recommend.setSelected(false);
                    }
                    recommendListAdapter.setItems(recommendFonts);
                    recommendListAdapter.notifyDataSetChanged();

                    if (getActivity() instanceof MakeNotepaperActivity) {
                        ((MakeNotepaperActivity) getActivity()).onFontSelected(font.getFontId());
                    }
                }
            }
        }
    };

    /**
     * 商城推荐字体列表点击事件.
     */
    private FontRecommendListAnimAdapter.OnRecommendClickListener recommendClickListener = new FontRecommendListAnimAdapter.OnRecommendClickListener() {
        @Override
        public void onItemClick(FontRecommend recommend) {
            // 选中推荐字体
            for (NoteFontItem fontItem : myFontItems) {
                fontItem.setSelected(false);
            }
            myListAdapter.setItems(myFontItems);
            myListAdapter.notifyDataSetChanged();

            for (NoteFontItem fontItem : importFontItems) {
                fontItem.setSelected(false);
            }
            importListAdapter.setItems(importFontItems);
            importListAdapter.notifyDataSetChanged();

            // fontId stays null for a type other than 1 or 2, or when the conversion returns null,
            // and is still passed to onFontSelected.
            if (getActivity() instanceof MakeNotepaperActivity) {
                MakeNotepaperActivity activity = (MakeNotepaperActivity) getActivity();
                String fontId = null;
                if (recommend.getType() == 1) {
                    fontId = me.myfont.note.api2.FontManager.convertFontId(recommend.getLocalFont().getFontId(), 2);
                } else if (recommend.getType() == 2) {
                    fontId = recommend.getStoreFont().getFontId();
                }
                activity.onFontSelected(fontId);
            }
        }
    };

    /**
     * RecyclerView条目间距.
     */
    private class ItemSpacingDecoration extends RecyclerView.ItemDecoration {

        /**
         * The gap in pixels: even (left-column) items get it on the left, odd items get half of it
         * on the left and all of it on the right, and every row except the last gets it at the
         * bottom.
         */
        int spacing;

        ItemSpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int itemCount = parent.getAdapter().getItemCount();
            int position = parent.getChildAdapterPosition(view);
            // The even/odd test assumes two columns, matching the span count of 2 in bindViews.
            if (position % 2 == 0) {
                // Example with 5 items: position 4 is the last item and gets no bottom gap, while
                // positions 2 and 3 keep one. With 4 items, position 2 equals itemCount - 2, so
                // the final row has no bottom gap.
                if (position == itemCount - 1 || position == itemCount - 2) {
                    outRect.set(spacing, 0, 0, 0);
                } else {
                    outRect.set(spacing, 0, 0, spacing);
                }
            } else {
                if (position == itemCount - 1) {
                    // Example with spacing 28: an odd item gets 14 on the left and 28 on the
                    // right, so the two columns look evenly split.
                    outRect.set(spacing / 2, 0, spacing, 0);
                } else {
                    outRect.set(spacing / 2, 0, spacing, spacing);
                }
            }
        }
    }

    class FontDownloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra defaults to 0, which only syncs progress; any other value reloads
            // all three lists without the loading text.
            int flag = intent.getIntExtra("flag", 0);
            if (flag == 0) {
                syncDownloadProgress();
            } else {
                refreshFonts(false);
            }
        }
    }

    private class FontDownloadCallback2 extends DownloadCallback {

        /**
         * Every callback method reads the fragment through this reference and stops when it has
         * been cleared.
         */
        private final WeakReference<FontListFragment> fragmentRef;
        private Font font;
        private NoteFontItem item;
        private int position;

        /**
         * If the fragment reference is already empty, the constructor returns early and font and
         * item stay null.
         */
        FontDownloadCallback2(NoteFontItem item, int position, FontListFragment listFragment) {
            fragmentRef = new WeakReference<>(listFragment);

            FontListFragment fragment = fragmentRef.get();
            if (fragment == null) return;
            this.position = position;
            // A position past the end is clamped to the last index, which is -1 for an empty list;
            // onProgress checks for that.
            if (this.position >= fragment.myFontItems.size()) {
                this.position = fragment.myFontItems.size() - 1;
            }
            this.item = item;
            font = item.getFont();
            if (item.type == 0) {
                // Child views are indexed from the first visible item. Example: position 7 with
                // first visible 4 gives child 3; getChildAt returns null for an off-screen item,
                // and the update is skipped.
                View itemView = fragment.myListView.getChildAt(this.position - fragment.gridLayoutManager.findFirstVisibleItemPosition());
                if (itemView != null) {
                    fragment.myListAdapter.updateProgress(itemView, item.getProgress(), font, item.getFontState());
                }
            }
        }

        @Override
        @SuppressLint("SetTextI18n")
        public void onProgress(long bytesRead, long totalBytes, int progress) {
            FontListFragment fragment = fragmentRef.get();
            if (fragment == null) return;
            if (position >= fragment.myFontItems.size()) {
                position = fragment.myFontItems.size() - 1;
            }
            // Progress is always stored on the item at this position, but the view is redrawn only
            // while it is on screen and the item's state is 3.
            if (position >= 0) {
                fragment.myFontItems.get(position).setProgress(progress);
                View itemView = fragment.myListView.getChildAt(position - fragment.gridLayoutManager.findFirstVisibleItemPosition());
                if (itemView != null) {
                    if (this.item.type == 0) {
                        if (this.item.getFontState() == 3)
                            fragment.myListAdapter.updateProgress(itemView, progress, font, item.getFontState());
                    }
                }
            }
        }

        @Override
        public void onCompleted() {
            if (font != null) {
                // The font is added to the application's list before the fragment check, so this
                // happens even after the fragment is gone.
                NoteApplication.getFonts().add(font);
            }

            FontListFragment fragment = fragmentRef.get();
            if (fragment == null) return;

            // A reload without the loading text picks up the new local state; the isLoading guard
            // can drop it if a load is pending.
            fragment.loadMyFonts(2, false);
        }

        @Override
        public void onFailed(Exception e) {
            FontListFragment fragment = fragmentRef.get();
            if (fragment == null) return;
            fragment.loadMyFonts(2, false);
            // font comes from the item set in the constructor and is used here without a null
            // check.
            ToastUtils.showToast(fragment.getActivity(), font.getFontName() + "下载失败");
            e.printStackTrace();
        }
    }

    /**
     * 同步下载进度.
     */
    private void syncDownloadProgress() {
        // Entries are matched by map key against each item's font id; cancelDownloads matches by
        // the entry font's id instead.
        for (String key : FontDownloadManager.getDownloadingFonts().keySet()) {
            Font font = FontDownloadManager.getDownloadingFonts().get(key).getFont();
            NoteFontItem item = FontDownloadManager.getDownloadingFonts().get(key);
            for (int i = 0; i < myFontItems.size(); i++) {
                Font fi = myFontItems.get(i).getFont();
                if (fi != null && font != null && key.equals(fi.getFontId())) {
                    // Copies the manager's progress and state onto the item so the grid shows the
                    // current download, then registers a callback bound to this item and index.
                    myFontItems.get(i).setProgress(item.getProgress());
                    myFontItems.get(i).setFontState(item.getFontState());

                    fontDownloadManager.addDownloadCallback(font.getFontId(), new FontDownloadCallback2(myFontItems.get(i), i, this));
                }
            }
        }
    }

    /**
     * 开始字体下载
     */
    private void startDownload(NoteFontItem item, int position) {
        // Cleared when an active download already has this font id, so a second tap does not start
        // a duplicate download.
        boolean flag = true;
        for (String key : FontDownloadManager.getDownloadingFonts().keySet()) {
            Font font = FontDownloadManager.getDownloadingFonts().get(key).getFont();
            if (font == null || item.getFont() == null) continue;
            if (font.getFontId().equals(item.getFont().getFontId())) {
                flag = false;
            }
        }
        if (!flag) {
            return;
        }

        // After queuing the download, the loops below copy the manager's progress and state onto
        // this exact item, so the grid starts from the manager's values.
        FontDownloadManager.getInstance().addDownload(item.getFont(), item.getFont().getFontId(), true);
        for (String key : FontDownloadManager.getDownloadingFonts().keySet()) {
            Font font = FontDownloadManager.getDownloadingFonts().get(key).getFont();
            NoteFontItem itemDownload = FontDownloadManager.getDownloadingFonts().get(key);
            for (NoteFontItem noteFontItem : myFontItems) {
                Font fi = noteFontItem.getFont();
                // The identity check (noteFontItem == item) limits the copy to the clicked item,
                // even if another item has the same font id.
                if (fi != null && font != null && noteFontItem == item && font.getFontId().equals(fi.getFontId())) {
                    item.setProgress(itemDownload.getProgress());
                    item.setFontState(itemDownload.getFontState());
                }
            }
        }
        // Each start registers a new callback bound to the given item and position.
        fontDownloadManager.addDownloadCallback(item.getFont().getFontId(), new FontDownloadCallback2(item, position, this));
    }
}
