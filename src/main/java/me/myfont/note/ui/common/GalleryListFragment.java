/*
 * Shows a three-column grid of images for the category in the "category_channel" argument, with
 * pull-to-refresh and load-more from XRecyclerView, and adds tapped images to the host
 * AlbumsActivity's photo selection. Like the sticker list, visibility drives setUserVisibleHint to
 * initData, then requestData or loadThread, then loadData, which fetches page 1 from
 * ArticleDataManager and replaces images; loadMore appends later pages. The loading flag keeps
 * refresh and load-more from overlapping, and the callbacks clear it. One status panel with three
 * child layouts (network error, retry, no data) replaces the grid on failure. onActivityResult
 * returns an edited image path to the activity's caller.
 */
package me.myfont.note.ui.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import me.myfont.note.R;
import me.myfont.note.adapter.GalleryListAnimAdapter;
import me.myfont.note.api2.ArticleDataManager;
import me.myfont.note.model.CategoryChannel;
import me.myfont.note.model.ImageInfo;
import me.myfont.note.ui.BaseFragment;
import me.myfont.note.util.DensityUtil;
import me.myfont.note.util.DeviceInfo;
import me.myfont.note.util.Logger;
import me.myfont.note.util.SoundUtil;
import me.myfont.note.util.ToastUtils;
import me.myfont.note.view.LoadingDialog;

public class GalleryListFragment extends BaseFragment implements View.OnClickListener {


    private static final String TAG = GalleryListFragment.class.getSimpleName();
    /**
     * 请求code
     */
    public static final int REQUEST_CODE_EDIT = 109;

    /**
     * The cast throws ClassCastException if the host is not AlbumsActivity; the click listener
     * reads that activity's selectedPhotos, from, nextStepButton and photoAdapter directly.
     */
    private AlbumsActivity activity;

    /**
     * 配图列表
     */
    private XRecyclerView listView;
    // 配图列表适配器
    private GalleryListAnimAdapter adapter;
    /**
     * Shared with the adapter; loadData replaces its contents and loadMore appends to them.
     */
    private ArrayList<ImageInfo> images = new ArrayList<>();
    /**
     * Set before a refresh, load-more or retry request and cleared in every callback, so a second
     * gesture during a request is ended at once instead of sending another.
     */
    private boolean loading;
    /**
     * Next page to request; 1 before the first load, 2 after it, and each non-empty load-more adds
     * one.
     */
    private int page = 1;
    private CategoryChannel category;

    /**
     * Parent of the three status layouts; the show* methods make at most one child visible.
     */
    private View networkStatusRoot;
    private View networkLookLayout;
    private View networkLoadLayout;
    private View networkNoDataLayout;
    private DeviceInfo networkHelper;
    public static final String SYNC_LOCK = "synchronized";
    private LoadingDialog loadingDialog;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (AlbumsActivity) new WeakReference<Activity>(activity).get();
        networkHelper = new DeviceInfo(activity);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gallery_list, container, false);
        initViews(view);
        // Rebinds images kept on the fragment when the view is recreated, and turns load-more off
        // again if the stored first page was short.
        if (images != null && images.size() > 0) {
            showContent();
            adapter.setItems(images);
            adapter.notifyDataSetChanged();
            // Fewer than 21 items is treated as the last page: with 15 images load-more is
            // disabled, with 21 it stays on.
            if (images.size() < 21) {
                listView.setNoMore(true);
            }
        } else if (getUserVisibleHint() && loadThread.getState() == Thread.State.NEW) {
            requestData();
        }
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once at creation; every request uses this category's id, so the argument must be
        // present.
        category = (CategoryChannel) getArguments().getSerializable("category_channel");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            initData();
        }

    }

    // 等待网络工具初始化后再请求数据
    private Thread loadThread = new Thread() {
        @Override
        public void run() {
            // Polls every 20 ms until onAttach has created networkHelper, then runs requestData on
            // the UI thread because it changes views.
            while (networkHelper == null) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    requestData();
                }
            });

        }
    };

    private void initData() {
        if (images.size() == 0) {
            if (networkHelper == null) {
                // A Thread can be started only once and setDaemon must come before start; the NEW
                // check makes repeated visibility calls start it once.
                if (loadThread.getState() == Thread.State.NEW) {
                    loadThread.setDaemon(true);
                    loadThread.start();
                }

            } else if (getView() != null) {
                // requestData touches views from initViews, so it runs here only when the view
                // exists; otherwise onCreateView makes the request.
                requestData();
            }
        } else {
            showContent();
            adapter.setItems(images);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Also clears loading, so any path that shows content ends a pending request.
     */
    private void showContent() {
        dismissLoading();
        networkStatusRoot.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        loading = false;
    }

    /**
     * 请求数据
     */
    private void requestData() {
        // Offline, no request is sent and the network error panel is shown.
        if (!networkHelper.isNetworkConnected(false)) {
            showNetworkErrorState();
            return;
        }
        loadData(true);
    }

    /**
     * 加载配图列表
     *
     * @param isFirstLoad true 时显示加载框，false 时为下拉刷新
     */
    public void loadData(final boolean isFirstLoad) {
        // A pull-to-refresh passes false, so the header's own indicator is used instead of the
        // dialog.
        if (isFirstLoad) {
            showLoadingState();
        }
        page = 1;
        // Load-more is turned back on before each reload because a previous short or empty page
        // may have disabled it.
        listView.setNoMore(false);
        listView.setVisibility(View.VISIBLE);

        ArticleDataManager.getInstance().loadImageList(page, category.getCategoryId(), new ArticleDataManager.ImageListCallback() {
            @Override
            public void onSuccess(List<ImageInfo> imageList) {
                loading = false;
                // After the first page the counter is 2, which is the page loadMore asks for next.
                page++;
                showContent();
                // The reload replaces the list rather than adding to it.
                images.clear();
                images.addAll(imageList);
                adapter.setItems(images);
                adapter.notifyDataSetChanged();
                // Only a pull-to-refresh has a header to collapse and plays the completion sound.
                if (!isFirstLoad) {
                    listView.refreshComplete();
                    SoundUtil.playSound(SoundUtil.refreshCompleteSoundId);
                }
                if (imageList.size() < 21) {
                    listView.setNoMore(true);
                }
                // An empty first page shows the no-data panel, overriding the grid that
                // showContent just made visible.
                if (images.size() == 0) {
                    showNoData();
                }
            }

            @Override
            public void onFailure(String msg) {
                loading = false;
                Logger.error(GalleryListFragment.class.getSimpleName(), msg);
                // A failed refresh also collapses the header before the failure panel is shown.
                if (!isFirstLoad) {
                    listView.refreshComplete();
                    SoundUtil.playSound(SoundUtil.refreshCompleteSoundId);
                }
                showLoadFailed();
            }
        });
    }

    /**
     * 加载失败
     */
    private void showLoadFailed() {
        dismissLoading();
        // The retry panel appears while connected. When offline, the network error is shown.
        if (networkHelper.isNetworkConnected(false)) {
            listView.setVisibility(View.GONE);
            networkStatusRoot.setVisibility(View.VISIBLE);
            networkLookLayout.setVisibility(View.GONE);
            networkLoadLayout.setVisibility(View.VISIBLE);
            networkNoDataLayout.setVisibility(View.GONE);
        } else {
            showNetworkErrorState();
        }
    }

    /**
     * Hides both the grid and the status panel while the dialog is up.
     */
    private void showLoadingState() {
        showLoading(activity);
        listView.setVisibility(View.GONE);
        networkStatusRoot.setVisibility(View.GONE);
    }

    /**
     * 没有内容
     */
    private void showNoData() {
        // Shows only the no-data child of the status panel, which has its own retry button.
        dismissLoading();
        listView.setVisibility(View.GONE);
        networkStatusRoot.setVisibility(View.VISIBLE);
        networkLookLayout.setVisibility(View.GONE);
        networkLoadLayout.setVisibility(View.GONE);
        networkNoDataLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Shows only the network error child, whose image opens the Wi-Fi settings and whose text
     * retries.
     */
    private void showNetworkErrorState() {
        dismissLoading();
        listView.setVisibility(View.GONE);
        networkStatusRoot.setVisibility(View.VISIBLE);
        networkLookLayout.setVisibility(View.VISIBLE);
        networkLoadLayout.setVisibility(View.GONE);
        networkNoDataLayout.setVisibility(View.GONE);
    }

    private void initViews(View view) {
        listView = (XRecyclerView) view.findViewById(R.id.fragment_gallery_list_xrv);
        // Three columns; activity is set in onAttach, so this must run after attachment.
        GridLayoutManager layoutManager = new GridLayoutManager(activity, 3);
        listView.setLayoutManager(layoutManager);
        // 5 dp spacing, applied by SpaceItemDecoration.
        SpaceItemDecoration divider = new SpaceItemDecoration(DensityUtil.dpToPx(activity, 5.0F));
        listView.addItemDecoration(divider);
        listView.setRefreshProgressStyle(22);
        listView.setLoadingMoreProgressStyle(7);
        listView.setArrowImageView(R.mipmap.iconfont_downgrey);
        listView.setRefreshHeaderTopHeight(-50);
        listView.setRefreshIndicatorSize(DensityUtil.dpToPx(activity, 10.0F), DensityUtil.dpToPx(activity, 10.0F));
        // loadMoreListener handles both pull-to-refresh and load-more.
        listView.setLoadingListener(loadMoreListener);
        adapter = new GalleryListAnimAdapter();
        adapter.setOnImageClickListener(itemClickListener);
        listView.setAdapter(adapter);
        // Must run before any show* method, since those methods change the status views found
        // here.
        initNetworkViews(view);
    }

    private void initNetworkViews(View view) {
        networkStatusRoot = view.findViewById(R.id.network_status_root);
        networkLookLayout = view.findViewById(R.id.network_status_look_ll);
        view.findViewById(R.id.network_status_look_button_iv).setOnClickListener(this);
        view.findViewById(R.id.network_status_look_button_tv).setOnClickListener(this);
        networkLoadLayout = view.findViewById(R.id.network_status_load_ll);
        view.findViewById(R.id.network_status_load_button_iv).setOnClickListener(this);
        networkNoDataLayout = view.findViewById(R.id.network_status_no_data_ll);
        view.findViewById(R.id.network_status_no_data_button_tv).setOnClickListener(this);
    }

    private class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        int space;

        SpaceItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Each item gets space on its left and right and twice that below; with 5 dp,
            // neighbouring columns sit 10 dp apart (5 + 5) and rows 10 dp apart.
            outRect.set(space, 0, space, (space) * 2);
        }
    }

    /**
     * 配图列表点击监听
     */
    private GalleryListAnimAdapter.OnImageClickListener itemClickListener = new GalleryListAnimAdapter.OnImageClickListener() {

        @Override
        public void onImageClick(ImageInfo imageInfo) {

            // Only an image already in ImageLoader's disk cache can be selected, and its cached
            // file path becomes the photo path.
            File bgFile = ImageLoader.getInstance().getDiskCache().get(imageInfo.getImageUrl());
            if (bgFile != null && bgFile.exists()) {
                int mSelectCount = 0;

                // Counts real photos only; entries marked as the add-image placeholder are
                // skipped.
                for (PhotoInfo info : activity.selectedPhotos) {
                    if (!info.isAddImageIcon()) {
                        mSelectCount++;
                    }
                }
                // At most 6 real photos can be selected; a tap with 6 already chosen only shows a
                // toast.
                if (mSelectCount >= 6) {
                    ToastUtils.showToast(activity, getString(R.string.select_max_tips));
                    return;
                }

                PhotoInfo photoInfo = new PhotoInfo();
                photoInfo.setPhotoId(imageInfo.getImageId());
                photoInfo.setPhotoPath(bgFile.getAbsolutePath());

                // 单选模式：直接选中并确认
                if (activity.from != null && (activity.from.equals("portrait") || activity.from.equals("MakeTitleCoverActivity"))) {
                    // In these modes one image is chosen: the selection is replaced and the
                    // next-step button is clicked for the user.
                    activity.selectedPhotos.clear();
                    photoInfo.setUsedPhotoPath(photoInfo.getPhotoPath());
                    activity.selectedPhotos.add(photoInfo);
                    activity.nextStepButton.performClick();
                    return;
                }
                // Removes the trailing add-image placeholder before appending the new photo.
                for (PhotoInfo info : activity.selectedPhotos) {
                    if (info.isAddImageIcon()) {
                        // The loop breaks right after removing, since continuing a for-each over a
                        // list it just changed would throw ConcurrentModificationException.
                        activity.selectedPhotos.remove(info);
                        break;
                    }

                }
                photoInfo.setUsedPhotoPath(photoInfo.getPhotoPath());
                activity.selectedPhotos.add(photoInfo);

                // The placeholder comes back while there is room: with 4 photos plus placeholder,
                // the tap leaves 5 photos plus a new placeholder; with 5 it leaves 6 photos and no
                // placeholder.
                if (activity.selectedPhotos.size() < 6) {
                    PhotoInfo photoInfo2 = new PhotoInfo();
                    photoInfo2.setAddImageIcon(true);
                    activity.selectedPhotos.add(photoInfo2);
                }
                // The host's photo adapter and selection state are refreshed after the list
                // changes.
                activity.photoAdapter.notifyDataSetChanged();
                activity.refreshSelectionState();
            } else {
                ToastUtils.showToast(activity, "请等待图片加载完毕");
            }
        }
    };

    private XRecyclerView.LoadingListener loadMoreListener = new XRecyclerView.LoadingListener() {

        @Override
        public void onRefresh() {
            // Offline, the refresh header is collapsed at once and a toast is shown.
            if (!networkHelper.isNetworkConnected(false)) {
                Toast.makeText(activity, R.string.toast_network_failed, Toast.LENGTH_SHORT).show();
                listView.refreshComplete();
                return;
            }
            // A refresh during another request just collapses the header; otherwise it reloads
            // page 1 without the dialog.
            if (!loading) {
                page = 1;
                loading = true;
                loadData(false);
            } else {
                listView.refreshComplete();
            }

        }

        @Override
        public void onLoadMore() {
            if (!networkHelper.isNetworkConnected(false)) {
                Toast.makeText(activity, R.string.toast_network_failed, Toast.LENGTH_SHORT).show();
                listView.loadMoreComplete();
                return;
            }
            // Ignores load-more while any request is pending, ending the footer at once.
            if (loading) {
                listView.loadMoreComplete();
                return;
            }
            loading = true;
            loadMore();
        }

        @Override
        public void onRetryLoadMore() {
            // Retrying a failed load-more follows the same checks as onLoadMore and asks for the
            // same page again.
            if (!networkHelper.isNetworkConnected(false)) {
                Toast.makeText(activity, R.string.toast_network_failed, Toast.LENGTH_SHORT).show();
                listView.loadMoreComplete();
                return;
            }
            if (loading) {
                listView.loadMoreComplete();
                return;
            }
            loading = true;
            loadMore();
        }
    };

    /**
     * 加载更多
     */
    private void loadMore() {
        // Asks for the current page value, which only advances on a non-empty result.
        ArticleDataManager.getInstance().loadImageList(page, category.getCategoryId(), new ArticleDataManager.ImageListCallback() {
            @Override
            public void onSuccess(List<ImageInfo> imageList) {
                listView.loadMoreComplete();
                loading = false;
                // An empty page ends paging: load-more is turned off and page is left unchanged.
                if (imageList.size() == 0) {
                    listView.setNoMore(true);
                    return;
                }
                // Non-empty results are appended, so 21 images on page 2 make 42 items and set
                // page to 3.
                page++;
                images.addAll(imageList);
                adapter.setItems(images);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String msg) {
                // A failed page leaves page unchanged, so onRetryLoadMore asks for the same page.
                loading = false;
                listView.loadMoreFailed();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // This image opens the system Wi-Fi settings instead of retrying.
            case R.id.network_status_look_button_iv:
                DeviceInfo.openWifiSettings(activity);
                break;

            case R.id.network_status_look_button_tv:
            case R.id.network_status_load_button_iv:
            case R.id.network_status_no_data_button_tv:
                // Every retry button checks connectivity again and shows the network error panel
                // if still offline.
                if (!networkHelper.isNetworkConnected(false)) {
                    showNetworkErrorState();
                    return;
                }
                // Marked loading so a pull or load-more gesture during the retry is ignored; the
                // callbacks clear it.
                loading = true;
                loadData(true);
                break;
        }
    }

    private void showLoading(Context context) {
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

    private void dismissLoading() {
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
        super.onActivityResult(requestCode, resultCode, data);
        // Only REQUEST_CODE_EDIT results are handled, and only with RESULT_OK, where data is read
        // without a null check.
        switch (requestCode) {
            case REQUEST_CODE_EDIT:
                //编辑完成，返回结果
                if (resultCode == Activity.RESULT_OK) {
                    // An edited image's path comes from "extra_output" and is also shown in a
                    // toast; otherwise "file_path" is used.
                    String temp = data.getStringExtra("extra_output");
                    if (data.getBooleanExtra("image_is_edit", false)) {
                        Toast.makeText(activity, temp, Toast.LENGTH_LONG).show();
                    } else {
                        temp = data.getStringExtra("file_path");
                    }
                    Intent intent = new Intent();
                    // The chosen path goes back to the host's caller as "imagePath", and the host
                    // activity is finished.
                    intent.putExtra("imagePath", temp);
                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.finish();
                }
                break;
            default:
                break;
        }
    }
}
