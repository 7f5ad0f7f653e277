/*
 * Shows a horizontal list of background images for the one category passed in the arguments, and
 * forwards a tapped background, stamped with that category's id, to a BgSelectListener. Loading
 * follows visibility. setUserVisibleHint calls ensureDataLoaded, which loads at once, re-binds
 * cached items, or starts loadThread when the hint arrives before onAttach has created
 * networkChecker. loadThread waits for networkChecker and then loads on the UI thread. One
 * category id takes its items from repository.getNotepaperBgs() without the network, and the
 * others are fetched through EssayApi.loadTemplateBgs. The view switches between list, network
 * error and reload states as requests succeed or fail.
 */
package me.myfont.note.ui.main;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import me.myfont.note.R;
import me.myfont.note.adapter.BgListAnimAdapter;
import me.myfont.note.api2.EssayApi;
import me.myfont.note.model.CategoryChannel;
import me.myfont.note.model.TemplateBg;
import me.myfont.note.ui.BaseFragment;
import me.myfont.note.util.DensityUtil;
import me.myfont.note.util.DeviceInfo;
import me.myfont.note.util.Logger;
import me.myfont.note.view.LoadingDialog;

/**
 * 背景图列表
 */
public class BgListFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Shared monitor for showLoadingDialog and dismissLoadingDialog; as a static constant it is
     * one lock across every instance of this fragment.
     */
    public static final String LOCK = "synchronized";
    private Context context;
    /**
     * Page number sent to loadTemplateBgs; fetchBgPage sets it to 1 before each request and
     * onLoaded advances it to 2.
     */
    private int page = 1;
    private boolean loading;
    private View networkErrorView;
    private BgListAnimAdapter adapter;
    private RecyclerView recyclerView;
    private TextView noDataView, reloadView;
    private EssayApi repository;
    private DeviceInfo networkChecker;
    private CategoryChannel category;
    private BgSelectListener selectListener;
    /**
     * Cached items; the list outlives the view, so onCreateView can re-bind it without a new
     * request when the view is rebuilt.
     */
    private ArrayList<TemplateBg> bgList = new ArrayList<>();
    private LoadingDialog loadingDialog;
    /**
     * Before forwarding, stamps the current category id on the chosen background; a tap is dropped
     * while no BgSelectListener is set.
     */
    private BgListAnimAdapter.OnBgSelectedListener itemClickListener = new BgListAnimAdapter.OnBgSelectedListener() {
        @Override
        public void onBgSelected(TemplateBg bg, Drawable drawable, int position) {
            if (selectListener != null) {
                bg.setCategoryId(category.getCategoryId());
                selectListener.onBgSelected(bg, drawable);
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // networkChecker also serves as the sign that onAttach has run; loadThread polls it until
        // it is non-null.
        networkChecker = new DeviceInfo(context);
        repository = EssayApi.getInstance();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the CategoryChannel the creator supplies under "category_channel"; every loader
        // and markSelectedBg read its id.
        category = (CategoryChannel) getArguments().getSerializable("category_channel");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bg_list, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.fragment_bg_list_xlv);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Adds the right-hand gaps between items described in SpacingItemDecoration.
        recyclerView.addItemDecoration(new SpacingItemDecoration());
        adapter = new BgListAnimAdapter();
        adapter.setBgSelectedListener(itemClickListener);
        adapter.setAnimationEnabled(false);
        recyclerView.setAdapter(adapter);
        networkErrorView = view.findViewById(R.id.fragment_bg_list_network_error_rl);
        networkErrorView.setOnClickListener(this);
        noDataView = (TextView) view.findViewById(R.id.bg_no_data);
        reloadView = (TextView) view.findViewById(R.id.bg_reload_data);
        reloadView.setOnClickListener(this);
        // Re-binds cached items when the view is recreated; otherwise loads only if already
        // visible and loadThread has not been started, because a started thread calls
        // loadCategoryBgs itself.
        if (bgList != null && bgList.size() > 0) {
            showBgList();
            adapter.setBgList(bgList);
            adapter.notifyDataSetChanged();
        } else if (getUserVisibleHint() && loadThread.getState() == Thread.State.NEW) {
            loadCategoryBgs();
        }
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive before onAttach or onCreateView; ensureDataLoaded covers both cases.
        if (isVisibleToUser) ensureDataLoaded();
    }

    public void setBgSelectListener(BgSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    private void ensureDataLoaded() {
        // An empty list means nothing is loaded yet; with items it only recomputes the selection
        // mark and re-binds.
        if (bgList.size() == 0) {
            if (networkChecker == null) {// 尚未初始化时由后台线程等待后加载
                // A Thread can be started only once; a second start throws
                // IllegalThreadStateException. It is therefore started only while still NEW.
                if (loadThread.getState() == Thread.State.NEW) {
                    loadThread.setDaemon(true);
                    loadThread.start();
                }
            } else if (getView() != null) {
                loadCategoryBgs();
            }
        } else {
            markSelectedBg();
            adapter.setBgList(bgList);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 刷新列表
     */
    public void refreshList() {
        // Selection flags are recomputed first so the adapter draws the current mark; the adapter
        // is null before onCreateView.
        markSelectedBg();
        if (adapter != null) {
            adapter.setBgList(bgList);
            adapter.notifyDataSetChanged();
        }
    }

    private void loadCategoryBgs() {
        // This category id takes items straight from the repository with no network check; addAll
        // appends, and callers reach here only with an empty list.
        if (category.getCategoryId() == -99) {
            bgList.addAll(repository.getNotepaperBgs());
            showBgList();
            adapter.setBgList(bgList);
            adapter.notifyDataSetChanged();
            return;
        }//信纸实现
        if (!networkChecker.isNetworkConnected(false)) {
            showNetworkError();
            return;
        } else {
            fetchBgPage(true);
        }
    }

    public void fetchBgPage(boolean reset) {
        // Always requests page 1, and onLoaded replaces the whole list rather than appending, so
        // each call reloads the first page.
        page = 1;
        recyclerView.setVisibility(View.VISIBLE);
        repository.loadTemplateBgs(category.isNotepaper(), category.getCategoryId(), page, new EssayApi.TemplateBgListCallback() {
            @Override
            public void onLoaded(int newPage, ArrayList<TemplateBg> list) {
                loading = false;
                page++;
                showBgList();
                bgList.clear();
                bgList.addAll(list);
                adapter.setBgList(bgList);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String errorMessage) {
                // On failure the dialog is dismissed; when offline, the network error and reload
                // views are shown too.
                Logger.error(BgListFragment.class.getSimpleName(), errorMessage);
                loading = false;
                if (networkChecker.isNetworkConnected(false)) {
                    dismissLoading();
                } else {
                    showNetworkError();
                }
            }
        });
    }

    private void showLoading() {
        showLoadingDialog(context);
        recyclerView.setVisibility(View.GONE);
        networkErrorView.setVisibility(View.GONE);
        noDataView.setVisibility(View.GONE);
        reloadView.setVisibility(View.GONE);
    }

    /**
     * Hides the dialog and every other state view, then shows the list; this is where a successful
     * load closes the loading dialog.
     */
    private void showBgList() {
        dismissLoadingDialog();
        networkErrorView.setVisibility(View.GONE);
        noDataView.setVisibility(View.GONE);
        reloadView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        loading = false;
    }

    private void dismissLoading() {
        dismissLoadingDialog();
    }

    private void showNetworkError() {
        dismissLoadingDialog();
        recyclerView.setVisibility(View.GONE);
        networkErrorView.setVisibility(View.VISIBLE);
        reloadView.setVisibility(View.VISIBLE);
    }

    /**
     * Creates and shows a non-cancelable dialog on first use, or re-shows an existing hidden one;
     * any exception from showing is printed and ignored.
     */
    private void showLoadingDialog(Context context) {
        try {
            synchronized (LOCK) {
                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialog(context);
                    loadingDialog.setCancelable(false);
                    loadingDialog.show();
                } else {
                    if (!loadingDialog.isShowing()) loadingDialog.show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses and drops the dialog, so the next showLoadingDialog builds a fresh one; with no
     * dialog it only clears the field.
     */
    private void dismissLoadingDialog() {
        try {
            synchronized (LOCK) {
                if (loadingDialog != null) loadingDialog.dismiss();
                loadingDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        // Only the reload text starts a fetch; with no connection the error state is shown again.
        if (view.getId() == R.id.bg_reload_data) {
            if (networkChecker.isNetworkConnected(false)) {
                fetchBgPage(true);
            } else {
                showNetworkError();
            }
        }
    }

    /**
     * Polls every 20 ms until onAttach has set networkChecker, then runs loadCategoryBgs on the UI
     * thread; ensureDataLoaded starts it at most once, as a daemon so it does not keep the process
     * alive.
     */
    private Thread loadThread = new Thread() {
        @Override
        public void run() {
            while (networkChecker == null) {
                try {
                    sleep(20);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadCategoryBgs();
                }
            });
        }
    };

    /**
     * Gives each item a 10 dp right gap except the last in bgList, so nothing trails the final
     * item; with a single item position 0 matches first and it still gets the gap.
     */
    private class SpacingItemDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            if (position == 0) {
                outRect.set(0, 0, DensityUtil.dpToPx(context, 10), 0);
            } else if (position == bgList.size() - 1) {
                outRect.set(0, 0, 0, 0);
            } else {
                outRect.set(0, 0, DensityUtil.dpToPx(context, 10), 0);
            }
        }
    }

    public interface BgSelectListener {
        void onBgSelected(TemplateBg templateBg, Drawable drawable);
    }

    public void markSelectedBg() {
        // Needs both data and an adapter, so it returns early before onCreateView or while the
        // list is empty.
        if (bgList == null || bgList.size() <= 0 || adapter == null) return;
        // Clears every flag, then only in the category with id -99 marks the item whose id equals
        // MakeNotepaperActivity.notepaperBgId; in other categories nothing stays selected.
        for (TemplateBg bg : bgList) {
            bg.setSelected(false);
            if (category.getCategoryId() == -99) {//信纸分类
                if (bg.getBgId().equals(MakeNotepaperActivity.notepaperBgId)) {//标注当前选中项
                    bg.setSelected(true);
                }
            }
        }
    }
}
