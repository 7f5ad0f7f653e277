/*
 * Shows the device's photos in a three-column grid, with a camera tile first, and feeds picks into
 * the host AlbumsActivity's selectedPhotos list. onCreateView sets up the grid and then init,
 * which configures GalleryFinal and starts loadPhotos. loadPhotos scans photo folders on a worker
 * thread and fills the grid on the UI thread. A click opens the camera, sends one photo to
 * SinglePictureEditActivity, or adds it to the multi-selection, depending on the tile and
 * GalleryFinal's mode. onActivityResult hands the chosen image path back through the activity's
 * result and finishes it.
 */
package me.myfont.note.ui.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.finalteam.galleryfinal.CoreConfig;
import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.ImageLoader;
import cn.finalteam.galleryfinal.PauseOnScrollListener;
import cn.finalteam.galleryfinal.ThemeConfig;
import cn.finalteam.galleryfinal.model.PhotoFolderInfo;
import cn.finalteam.galleryfinal.model.PhotoInfo;
import cn.finalteam.galleryfinal.utils.Utils;
import cn.finalteam.galleryfinal.widget.GFImageView;
import cn.finalteam.galleryfinal.widget.HorizontalListView;
import cn.finalteam.toolsfinal.io.FileUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import me.myfont.note.NoteApplication;
import me.myfont.note.R;
import me.myfont.note.adapter.EditPhotoListAdapter;
import me.myfont.note.adapter.PhotoListAnimAdapter;
import me.myfont.note.api.AppPaths;
import me.myfont.note.ui.BaseFragment;
import me.myfont.note.util.DensityUtil;
import me.myfont.note.util.Logger;
import me.myfont.note.util.ToastUtils;

public class AlbumsFragment extends BaseFragment {
    private static final String TAG = "AlbumsFragment";
    public static final String EXTRA_IMAGE_PATH = "imagePath";
    public static final int REQUEST_CODE_EDIT_PHOTO = 109;
    public ImageView previewImage;
    private final int REQUEST_CODE_GALLERY = 1001;
    private final int REQUEST_CODE_SINGLE_EDIT = 1003;
    private final int REQUEST_CODE_PREVIEW = 1002;
    public PhotoListAnimAdapter photoListAdapter;
    private List<PhotoFolderInfo> folderList;
    private ArrayList<PhotoInfo> displayedPhotos;     // 当前显示的照片集合
    private File tempFile;
    private File cropOutputFile;
    private AlbumsActivity activity;
    private File cacheDir;
    private Context context;
    /**
     * Fragment-local list, passed to GalleryFinal's config and to the folder scan; the click
     * handler edits activity.selectedPhotos instead.
     */
    private List<PhotoInfo> selectedPhotos = new ArrayList<PhotoInfo>();   // 已经选择的
    private ArrayList<String> selectedPaths = new ArrayList<String>();
    /**
     * initGallery overwrites screenWidth with the measured display width; screenHeight keeps its
     * default.
     */
    protected int screenWidth = 720;
    protected int screenHeight = 1280;
    private XRecyclerView photoListView;
    private EditPhotoListAdapter folderAdapter;
    private TextView folderNameText;
    private LinearLayout bottomBar;
    private HorizontalListView horizontalList;

    /**
     * Routes grid taps by tile kind and by GalleryFinal's single or multi mode; every selection
     * change goes to the activity's shared selectedPhotos list.
     */
    private PhotoListAnimAdapter.OnPhotoClickListener itemClickListener = new PhotoListAnimAdapter.OnPhotoClickListener() {
        @Override
        public void onPhotoClick(PhotoInfo photoInfo) {
            if (photoInfo.isCanmera()) {
                // Counts only real photos, because the list may end with an add-image placeholder
                // entry.
                int num = 0;
                for (PhotoInfo p : activity.selectedPhotos) {
                    if (!p.isAddImageIcon())
                        num += 1;
                }
                if (num >= GalleryFinal.getFunctionConfig().getMaxSize()) {
                    ToastUtils.showToast(activity, getString(R.string.select_max_tips));
                } else {
                    activity.openCamera();
                }
            } else {
                String path = photoInfo.getPhotoPath();
                // With inJustDecodeBounds set, decodeFile reads only the image size, so huge files
                // can be rejected before any pixels are loaded.
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);
                float w = options.outWidth;
                float h = options.outHeight;
                options.inJustDecodeBounds = false;
                // Estimated size in MiB at 4 bytes per pixel, e.g. 4000x3000 gives
                // 48,000,000/1,048,576 ≈ 45.8 and passes, while 4000x4500 gives ≈ 68.7 and is
                // rejected; any height over 8000 is rejected as well.
                float scale = (w * h * 4) / (1024 * 1024);
                if (scale > 65 || h > 8000) {
                    ToastUtils.showApplicationToast("图片尺寸过大，无法处理");
                    return;
                }
                // Single mode: the tapped photo alone becomes the selection and goes straight to
                // the editor.
                if (!GalleryFinal.getFunctionConfig().isMutiSelect()) {
                    String ext = cn.finalteam.toolsfinal.io.FilenameUtils.getExtension(path);
                    long timestamp = System.currentTimeMillis();
                    // The timestamp keeps each click's crop name distinct; only the parent
                    // directories are created here, not the file.
                    cropOutputFile = new File(cacheDir,
                            Utils.getFileName(path) + "_" + timestamp + "_crop." + ext);
                    FileUtils.mkdirs(cropOutputFile.getParentFile());
                    // With editing turned off, the tap ends here and nothing is selected.
                    if (!GalleryFinal.getFunctionConfig().isEditPhoto()) {
                        return;
                    }
                    // equalsIgnoreCase accepts any letter case of png, jpg, jpeg and webp; other
                    // types are ignored with no message.
                    if (ext.equalsIgnoreCase("png") || ext.equalsIgnoreCase("jpg")
                            || ext.equalsIgnoreCase("jpeg") || ext.equalsIgnoreCase("JPEG") || ext.equalsIgnoreCase("webp")) {
                        activity.selectedPhotos.clear();
                        photoInfo.setUsedPhotoPath(path);
                        activity.selectedPhotos.add(photoInfo);
                        Intent i = new Intent(activity, SinglePictureEditActivity.class);
                        i.putExtra("SelectPhotoList", activity.selectedPhotos);
                        // Callers are told apart by the activity's from string: the cover screen
                        // asks the editor to clip, the portrait flow sets the portrait flag.
                        if (activity.from != null && activity.from.equals("MakeTitleCoverActivity")) {
                            i.putExtra("needClip", true);
                        }
                        if (activity.from != null && activity.from.equals("portrait")) {
                            i.putExtra("portrait", true);
                        }
                        startActivityForResult(i, REQUEST_CODE_SINGLE_EDIT);
                    }
                } else {
                    // Multi mode: the photo is appended to the shared list, and the add-image
                    // placeholder is moved to the end.
                    int num = 0;
                    for (PhotoInfo p : activity.selectedPhotos) {
                        if (!p.isAddImageIcon())
                            num += 1;
                    }
                    // A tap once the selection holds the maximum number of real photos is refused
                    // with a toast.
                    if (GalleryFinal.getFunctionConfig().isMutiSelect() && num == GalleryFinal.getFunctionConfig().getMaxSize()) {
                        ToastUtils.showToast(activity, getString(R.string.select_max_tips));
                        return;
                    }
                    // Removes only the first placeholder; the break matters because the for-each
                    // iterator would throw ConcurrentModificationException after a removal if the
                    // loop went on.
                    for (PhotoInfo p : activity.selectedPhotos) {
                        if (p.isAddImageIcon()) {
                            activity.selectedPhotos.remove(p);
                            break;
                        }
                    }

                    photoInfo.setUsedPhotoPath(path);
                    activity.selectedPhotos.add(photoInfo);
                    // A placeholder is re-added while the list is under six entries, e.g. five
                    // real photos become six entries with the icon, but six real photos get none.
                    if (activity.selectedPhotos.size() < 6) {
                        PhotoInfo addNewImageIcon = new PhotoInfo();
                        addNewImageIcon.setAddImageIcon(true);
                        activity.selectedPhotos.add(addNewImageIcon);
                    }

                    // The activity's adapter and selection state read the same list, so both are
                    // refreshed after each change.
                    activity.photoAdapter.notifyDataSetChanged();

                    activity.refreshSelectionState();
                }
            }
        }
    };


    /**
     * Runs before onCreateView, so the activity field is set by the time init and initGallery read
     * it.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        final Activity a = activity;
        WeakReference<Activity> activitySF = new WeakReference<Activity>(a);
        this.activity = (AlbumsActivity) activitySF.get();
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_albums, container, false);
        // The grid must exist before init, which attaches the adapter to photoListView.
        initRecyclerView(view);
        init();
        return view;
    }


    private void initRecyclerView(View view) {
        photoListView = (XRecyclerView) view.findViewById(R.id.fragment_albums_gv_photo_list);
        // Three columns; SpacingItemDecoration adds the gaps between cells.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, 3);
        photoListView.setLayoutManager(gridLayoutManager);
        int spacingInPixels = DensityUtil.dp2px(activity, 5f);
        photoListView.addItemDecoration(new SpacingItemDecoration(spacingInPixels));
        photoListView.setRefreshProgressStyle(22);
        photoListView.setLoadingMoreProgressStyle(7);
        photoListView.setArrowImageView(R.mipmap.iconfont_downgrey);
        photoListView.setRefreshHeaderTopHeight(-50);
        photoListView.setRefreshIndicatorSize(DensityUtil.dp2px(activity, 10f), DensityUtil.dp2px(activity, 10f));
        // Pull-to-refresh and load-more are both off, so the list is filled only by loadPhotos.
        photoListView.setPullRefreshEnabled(false);
        photoListView.setLoadingMoreEnabled(false);
        photoListView.setFlingScale(0.5);
    }

    /**
     * The lists are created before the adapter is bound to displayedPhotos, and GalleryFinal is
     * configured before loadPhotos runs.
     */
    private void init() {
        folderList = new ArrayList<>();
        displayedPhotos = new ArrayList<>();
        // Makes sure the directory for crop outputs exists before any click builds a path in it.
        createCacheDir();
        initGallery();
        photoListAdapter = new PhotoListAnimAdapter();
        photoListAdapter.setOnItemClickListener(itemClickListener);
        photoListAdapter.setPhotos(displayedPhotos);
        photoListView.setAdapter(photoListAdapter);
        loadPhotos();
    }

    private void createCacheDir() {
        if (cacheDir == null) {
            cacheDir = new File(AppPaths.pictureCacheDir);
        }
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
    }

    /**
     * Builds the selection config, up to six photos with edit and forced crop on, registers Glide
     * as GalleryFinal's loader, then opens single or multi mode by caller.
     */
    private void initGallery() {
        FunctionConfig.Builder builder = new FunctionConfig.Builder();
        builder.setSelected(selectedPhotos);
        builder.setEnableEdit(true)
                .setEnableCrop(true)
                .setCropReplaceSource(false)
                .setForceCrop(true)
                .setMutiSelectMaxSize(6);
        FunctionConfig mFunctionConfig = builder.build();
        GlideImageLoader mGlideImageLoader = new GlideImageLoader();
        // Pauses image loading only during flings, not during ordinary scrolls.
        ScrollPauseListener mScrollPauseListener = new ScrollPauseListener(false, true);
        ThemeConfig themeConfig = ThemeConfig.DEFAULT;
        // 配置功能，设置图片加载器等
        GalleryFinal.init(new CoreConfig.Builder(NoteApplication.getInstance(), mGlideImageLoader, themeConfig)
                .setFunctionConfig(mFunctionConfig)
                .setPauseOnScrollListener(mScrollPauseListener)
                .build());
        // The portrait and cover callers want one picture, so the selected-thumbnail strip is
        // hidden; every other caller gets multi-select with the strip shown.
        if (activity.from != null && (activity.from.equals("portrait") || activity.from.equals("MakeTitleCoverActivity"))) {
            GalleryFinal.openGallerySingle(REQUEST_CODE_GALLERY, mFunctionConfig, galleryCallback);
            activity.thumbContainer.setVisibility(View.GONE);
        } else {
            GalleryFinal.openGalleryMuti(REQUEST_CODE_GALLERY, mFunctionConfig, galleryCallback);
            activity.thumbContainer.setVisibility(View.VISIBLE);
        }
        screenWidth = DensityUtil.getScreenSize((Context) activity).x;
    }

    /**
     * Without write-storage permission it only requests it and returns with the grid unfilled;
     * otherwise it scans on a new thread, because reading the media folders can be slow.
     */
    public void loadPhotos() {
        Log.e("test", "getPhotos------------------");
        int res = android.support.v4.content.ContextCompat.checkSelfPermission(getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE");
        if (res != PackageManager.PERMISSION_GRANTED) {
            android.support.v4.app.ActivityCompat.requestPermissions(getActivity(), new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 10002);
            return;
        }
        (new Thread() {
            public void run() {
                super.run();
                // Runs off the UI thread, so it builds a separate list instead of touching
                // displayedPhotos.
                List<PhotoFolderInfo> list = cn.finalteam.galleryfinal.utils.PhotoTools.getAllPhotoFolder(activity, selectedPhotos);
                // The new entries are gathered here, and displayedPhotos is cleared and refilled
                // on the UI thread, where the adapter copies it.
                final ArrayList<PhotoInfo> loaded = new ArrayList<>();
                // A PhotoInfo marked as camera always sits at position 0, ahead of the photos.
                PhotoInfo photoInfo = new PhotoInfo();
                photoInfo.setCanmera(true);
                loaded.add(photoInfo);
                // Only the first folder's photos are shown; with no folders the grid holds just
                // the camera tile.
                if (list.size() > 0) {
                    List<PhotoInfo> list2 = list.get(0).getPhotoList();
                    if (list2 != null) {
                        loaded.addAll(list2);
                    }
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The swap waits 100 ms on the UI thread; clearing and refilling there
                        // keeps the adapter from reading displayedPhotos while it changes.
                        photoListView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                displayedPhotos.clear();
                                displayedPhotos.addAll(loaded);
                                photoListAdapter.setPhotos(displayedPhotos);
                                photoListAdapter.notifyDataSetChanged();
                                photoListView.setEnabled(true);
                            }
                        }, 100);

                    }
                });
            }
        }).start();
    }

    /**
     * Static, so it holds no fragment reference; success results are not used here, and failures
     * show the message through the application context.
     */
    private static GalleryFinal.OnHanlderResultCallback galleryCallback = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
        }

        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {
            ToastUtils.showToast(NoteApplication.getInstance(), errorMsg);
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.debug("onActivityResult", "requestCode -- >" + requestCode + "resultCode -- >" + resultCode);
        // Only RESULT_OK is handled; cancelled or failed results leave the activity open.
        switch (resultCode) {
            case Activity.RESULT_OK:
                if (requestCode == REQUEST_CODE_EDIT_PHOTO) {
                    handleCropResult(data);
                } else if (requestCode == REQUEST_CODE_SINGLE_EDIT) {
                    String path = data.getStringExtra("ImagePath");
                    Intent intent = new Intent();
                    intent.putExtra(EXTRA_IMAGE_PATH, path);
                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.finish();
                }
                break;
        }
    }

    /**
     * If the image was not edited, the original "file_path" is returned; otherwise the crop output
     * path is returned.
     */
    private void handleCropResult(Intent result) {
        String cropImagePath = result.getStringExtra("extra_output");
        boolean isEdit = result.getBooleanExtra("image_is_edit", false);
        String path = "";
        if (!isEdit) {
            path = result.getStringExtra("file_path");
        } else {
            path = cropImagePath;
        }
        Intent intent = new Intent();
        intent.putExtra(EXTRA_IMAGE_PATH, path);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    /**
     * Connects GalleryFinal's scroll events to Glide, so image requests stop during a fling and
     * start again afterwards.
     */
    private static class ScrollPauseListener extends PauseOnScrollListener {
        ScrollPauseListener(boolean pauseOnScroll, boolean pauseOnFling) {
            super(pauseOnScroll, pauseOnFling);
        }

        @Override
        public void resume() {
            // Resumes the Glide requests that pause() pauses.
            Glide.with(getActivity()).resumeRequests();
        }

        @Override
        public void pause() {
            Glide.with(getActivity()).pauseRequests();
        }
    }

    private static class GlideImageLoader implements ImageLoader {
        private static final long serialVersionUID = -7841470493976646345L;

        @Override
        public void displayImage(Context context, String path, GFImageView imageView, Drawable defaultDrawable, int width, int height) {
            RequestOptions requestOptions = new RequestOptions()
                    .placeholder(defaultDrawable)
                    .diskCacheStrategy(DiskCacheStrategy.NONE);
            Glide.with(context)
                    .load("file://" + path)
                    .apply(requestOptions)
                    .transition(new DrawableTransitionOptions().crossFade())
                    .into(imageView);
        }

        @Override
        public void clearMemoryCache() {
        }
    }

    /**
     * Each cell gets spacing on the left and right and twice that below, none above, so 5 dp gives
     * 10 dp between neighbouring cells in both directions.
     */
    private class SpacingItemDecoration extends RecyclerView.ItemDecoration {
        int spacing;

        SpacingItemDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.set(spacing, 0, spacing, spacing * 2);
        }
    }
}
