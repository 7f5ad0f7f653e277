/*
 * Shows a horizontal, non-animated list of stickers for the category passed in the
 * "category_channel" argument and hands a tapped sticker to the host activity's addSticker.
 * Loading starts when the fragment becomes visible: setUserVisibleHint calls showData, which
 * either calls requestData directly or starts loadThread to wait for networkHelper; requestData
 * checks connectivity before loadStickers fetches page 1 through EssayApi. The stickers list lives
 * on the fragment, not the view, so onCreateView rebinds it without a new request. The show*
 * methods each set which of the list, error layout, no-data and reload views is visible, and share
 * one loading dialog through showLoading and dismissLoading.
 */
package me.myfont.note.ui.common;

import android.app.Activity;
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

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import me.myfont.note.R;
import me.myfont.note.adapter.BgListAnimAdapter;
import me.myfont.note.adapter.StickerListAnimAdapter;
import me.myfont.note.api2.EssayApi;
import me.myfont.note.model.CategoryChannel;
import me.myfont.note.model.Sticker;
import me.myfont.note.model.TemplateBg;
import me.myfont.note.ui.BaseFragment;
import me.myfont.note.util.DeviceInfo;
import me.myfont.note.util.Logger;
import me.myfont.note.view.LoadingDialog;

public class BgListFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Lock object for the loading dialog; string literals are interned, so GalleryListFragment's
     * SYNC_LOCK with the same value is the very same object and both fragments serialize on it.
     */
    public static final String SYNC_LOCK = "synchronized";
    private RecyclerView recyclerView;
    private EssayApi stickerRepository;
    private DeviceInfo networkHelper;
    private TextView noDataView;
    private TextView reloadView;
    private CategoryChannel category;
    private Context context;
    /**
     * Page to fetch; loadStickers resets it to 1 and a successful load moves it to 2.
     */
    private int page = 1;
    private boolean loading;
    private View networkErrorLayout;
    /**
     * Never null; its contents are replaced in place so the adapter can keep the same list
     * instance.
     */
    private ArrayList<Sticker> stickers = new ArrayList<>();
    private ArrayList<Sticker> moreStickers = new ArrayList<>();

    private StickerListAnimAdapter adapter;
    private LoadingDialog loadingDialog;
    private Activity activity;
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
        networkHelper = new DeviceInfo(activity);
        stickerRepository = EssayApi.getInstance();
        // Host activity kept for routing sticker taps in onCreateView's click listener.
        this.activity = (Activity) new WeakReference<Activity>(activity).get();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once at creation; loadStickers needs category's id, so the argument must be
        // present.
        category = (CategoryChannel)getArguments().getSerializable("category_channel");
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bg_list, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.fragment_bg_list_xlv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new StickerListAnimAdapter();
        adapter.setAnimationsEnabled(false);
        recyclerView.setAdapter(adapter);

        networkErrorLayout = view.findViewById(R.id.fragment_bg_list_network_error_rl);
        networkErrorLayout.setOnClickListener(this);
        noDataView = (TextView)view.findViewById(R.id.bg_no_data);
        reloadView = (TextView)view.findViewById(R.id.bg_reload_data);
        reloadView.setOnClickListener(this);
        // A view rebuilt after an earlier successful load reuses the fetched stickers instead of
        // asking the server again.
        if(stickers != null && stickers.size() > 0){
            showContent();
            adapter.setStickers(stickers);
            adapter.notifyDataSetChanged();
        } else if (getUserVisibleHint() && loadThread.getState() == Thread.State.NEW) {
            requestData();
        }
        adapter.setOnStickerClickListener(new StickerListAnimAdapter.OnStickerClickListener() {
            @Override
            public void onStickerClick(Sticker sticker, Drawable drawable) {
                // Only these two host types receive the sticker; in any other host activity a tap
                // does nothing.
                if(BgListFragment.this.activity instanceof JigsawActivity){
                    ((JigsawActivity) BgListFragment.this.activity).addSticker(sticker);
                }else if(BgListFragment.this.activity instanceof SinglePictureEditActivity){
                    ((SinglePictureEditActivity) BgListFragment.this.activity).addSticker(sticker);
                }
            }


        });
        return view;
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Becoming hidden triggers nothing; only becoming visible loads or rebinds data.
        if( isVisibleToUser){
            showData();
        }
    }
    /**
     * Stored for itemClickListener, which forwards background selections to it when set.
     */
    private OnBgSelectedListener selectCallback;
    public void setSelectCallback(OnBgSelectedListener callback){
        this.selectCallback = callback;
    }

    private void showData() {
        if(stickers.size() == 0){
            // networkHelper is created in onAttach, so it can still be null if visibility is
            // reported before attachment; loadThread then waits for it.
            if (networkHelper == null) {

                // A Thread can be started only once, and setDaemon must come before start; the
                // state check keeps repeated visibility calls from starting it twice.
                if (loadThread.getState() == Thread.State.NEW) {
                    loadThread.setDaemon(true);
                    loadThread.start();
                }
            } else if (getView() != null) {
                requestData();
            }
        }else{
            adapter.setStickers(stickers);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 请求数据
     */
    private void requestData() {
        // When offline no request is sent; the error layout and reload view are shown instead.
        if (!networkHelper.isNetworkConnected(false)) {
            showNetworkError();
            return;
        }
        loadStickers(true);
    }

    /**
     * 加载贴纸列表
     */
    public void loadStickers(boolean init) {
        // Always restarts at page 1 and replaces the list; the init argument does not change the
        // behaviour.
        page = 1;
        recyclerView.setVisibility(View.VISIBLE);
        stickerRepository.loadStickers(category.getCategoryId(), page,  new EssayApi.StickerListCallback() {
            @Override
            public void onLoaded(int page, ArrayList<Sticker> newStickers) {
                loading = false;
                // The callback's own page parameter shadows the field, so the qualified name is
                // needed to advance the fragment's counter.
                BgListFragment.this.page++;
                showContent();
                // Clears and refills the shared list, so an empty result leaves the list empty
                // with the content view still shown.
                stickers.clear();
                stickers.addAll(newStickers);
                adapter.setStickers(stickers);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String reason) {
                Logger.error(BgListFragment.class.getSimpleName(), reason);
                loading = false;
                showLoadFailed();
            }
        });
    }

    /**
     * Hides every content and status view while the dialog is up.
     */
    private void showLoadingState() {
        showLoading(context);
        recyclerView.setVisibility(View.GONE);
        networkErrorLayout.setVisibility(View.GONE);
        noDataView.setVisibility(View.GONE);
        reloadView.setVisibility(View.GONE);
    }

    private void showContent() {
        dismissLoading();
        networkErrorLayout.setVisibility(View.GONE);
        noDataView.setVisibility(View.GONE);
        reloadView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        // Any state that shows content also ends a pending load.
        loading = false;
    }


    private void showLoadFailed() {
        dismissLoading();
        // The reload view is shown while connected. When offline, the network error is shown.
        if (networkHelper.isNetworkConnected(false)) {
            recyclerView.setVisibility(View.GONE);
            networkErrorLayout.setVisibility(View.VISIBLE);
            reloadView.setVisibility(View.VISIBLE);
        } else {
            showNetworkError();
        }
    }

    /**
     * Reuses the same error layout and reload view as a failed load, but without checking
     * connectivity.
     */
    private void showNetworkError() {
        dismissLoading();
        recyclerView.setVisibility(View.GONE);
        networkErrorLayout.setVisibility(View.VISIBLE);
        reloadView.setVisibility(View.VISIBLE);
    }

    // 等待网络工具初始化后再请求数据
    private Thread loadThread = new Thread() {
        @Override
        public void run() {
            // Polls every 20 ms until onAttach has created networkHelper, then posts requestData
            // to the UI thread because it changes views.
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


    private void showLoading(Context context) {
        try {
            synchronized (SYNC_LOCK) {
                // Creates the dialog once with the context passed in and makes it non-cancelable;
                // later calls only re-show it if it is hidden.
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
                // Dropping the reference makes the next showLoading build a new dialog with its
                // current context.
                loadingDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the reload view is handled; it checks connectivity again before reloading page 1.
        switch (v.getId()) {
            case R.id.bg_reload_data:
                if (!networkHelper.isNetworkConnected(false)) {
                    showNetworkError();
                    return;
                }
                loadStickers(true);
                break;
        }
    }



    /**
     * 背景选中监听器
     */
    public interface OnBgSelectedListener {
        void onBgSelected(TemplateBg template, Drawable background);
    }
    /**
     * 背景选中转发
     */
    private BgListAnimAdapter.OnBgSelectedListener itemClickListener = new BgListAnimAdapter.OnBgSelectedListener(){

        @Override
        public void onBgSelected(TemplateBg template, Drawable background, int position) {
            // Adapts the adapter's three-argument callback to OnBgSelectedListener, dropping the
            // position, and does nothing when no callback was set.
            if(selectCallback != null){
                selectCallback.onBgSelected(template,background);
            }
        }

    };

    /**
     * Adds spacing to the right edge of every item except position 0; with spacing 10, item 0 gets
     * no offset and items 1, 2 and later each get 10 on the right.
     */
    public class BgSpacingDecoration extends RecyclerView.ItemDecoration {
        private int spacing;

        public BgSpacingDecoration(int spacing){
            this.spacing = spacing;
        }
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

            int position = parent.getChildPosition(view);
            // 第一项不加间距
            if (position != 0) {
                outRect.right = spacing;
            }


        }


    }

}
