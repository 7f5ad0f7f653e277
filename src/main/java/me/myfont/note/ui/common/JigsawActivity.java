/*
 * Builds a photo collage screen: photo paths from the launching intent are decoded into bitmaps
 * and laid into a PuzzleView, using a layout from PuzzleLayoutFactory picked for that photo count.
 * The first layout is applied on the first window focus. After that, the layout picker, filtered
 * bitmaps or the default bitmaps refill the pieces through applyBitmaps, which reads
 * currentLayout, so a layout must be set first. Stickers loaded with Glide sit in a StickerView
 * over the puzzle. On "complete", the puzzle view is captured and an AsyncTask draws the stickers
 * onto a copy, which may be cropped to a strip; the result is saved as a PNG and its path returned
 * as the activity result.
 */
package me.myfont.note.ui.common;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.xinlan.imageeditlibrary.editimage.utils.Matrix3;
import com.xinlan.imageeditlibrary.editimage.view.StickerItem;
import com.xinlan.imageeditlibrary.editimage.view.StickerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import me.myfont.note.R;
import me.myfont.note.adapter.PuzzleAdapter;
import me.myfont.note.api.AppPaths;
import me.myfont.note.common.utils.InitUtils;
import me.myfont.note.model.Sticker;
import me.myfont.note.ui.BaseActivity;
import me.myfont.note.util.BitmapUtils;
import me.myfont.note.util.DensityUtil;
import me.myfont.note.util.FileUtil;
import me.myfont.note.util.Logger;
import me.myfont.note.util.ToastUtils;
import me.myfont.note.view.layout.factory.PuzzleLayoutFactory;
import me.myfont.note.view.puzzle.PuzzleLayout;
import me.myfont.note.view.puzzle.PuzzlePiece;
import me.myfont.note.view.puzzle.PuzzleView;
import me.myfont.note.view.puzzle.grid.GridPuzzleLayout;
import me.myfont.note.view.puzzle.slant.SlantPuzzleLayout;

/**
 * The activity is its own click listener; onClick handles the three bottom tabs, the back area and
 * the complete button.
 */
public class JigsawActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView photoListView;
    private PuzzleView puzzleView;
    private PuzzleAdapter puzzleAdapter;
    private View titleBackLayout;

    private LinearLayout puzzleLayoutPanel;
    private LinearLayout stickerPanel;
    private LinearLayout filterPanel;

    private TextView frameTab;
    private TextView pendantTab;
    private TextView filterTab;

    private ImageView clipCover;

    private final int maxPhotoCount = 10;
    /**
     * Decoded from selectedPhotoPaths in order, skipping empty paths; applyBitmaps uses this list
     * whenever useDefaultBitmaps is true.
     */
    public List<Bitmap> defaultBitmaps = new ArrayList<>();
    /**
     * Holds a copy of the last list passed to applyCustomBitmaps, so picking another layout keeps
     * the filtered images.
     */
    public List<Bitmap> customBitmaps = new ArrayList<>();
    /**
     * Paths of the real photos only, with no add-image entries; its size chooses the initial
     * layout and decides whether applyBitmaps repeats photos.
     */
    private ArrayList<String> selectedPhotoPaths = new ArrayList<>();

    /**
     * Null until applyInitialLayout runs; applyBitmaps reads its area count, so it must be set
     * before any bitmaps are applied.
     */
    private PuzzleLayout currentLayout;

    /**
     * Used only to compute the vertical crop offset when needClip is set.
     */
    private int screenWidth = 0;
    /**
     * When true, the clip cover is shown, the 10 px piece padding is skipped and the exported
     * image is cropped to a strip.
     */
    private boolean needClip = false;
    private boolean portrait = false;

    /**
     * Cleared on the first focus change, so the initial layout is applied once and later focus
     * changes leave the user's choice alone.
     */
    private boolean layoutPending = true;
    /**
     * The complete button does nothing while this is true; it is cleared 200 ms after the initial
     * layout is applied.
     */
    private boolean completeBlocked = true;
    /**
     * Chooses which bitmap list a later layout pick reapplies: the decoded defaults or the
     * filtered copies.
     */
    private Boolean useDefaultBitmaps = true;
    /**
     * Once set, further exportImage calls return at once, so repeated taps on complete start only
     * one export.
     */
    private boolean exporting = false;

    private StickerView stickerView;
    private StickerExportTask exportTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        InitUtils.init(InitUtils.ProcessName.ImageProcess);
        setContentView(R.layout.activity_jigsaw);
        screenWidth = this.getResources().getDisplayMetrics().widthPixels;
        // The launching intent must carry this list; a missing extra would be null and the loop
        // below would throw NullPointerException.
        ArrayList<PhotoInfo> usedPhotos = (ArrayList<PhotoInfo>) getIntent().getSerializableExtra("SelectPhotoList");

        for (PhotoInfo info : usedPhotos) {
            // Entries flagged by isAddImageIcon are skipped, so only their used photo paths reach
            // the puzzle.
            if (!info.isAddImageIcon()) {
                selectedPhotoPaths.add(info.getUsedPhotoPath());
            }
        }
        // Both flags are read before initViews because it uses them to set the clip cover and the
        // piece padding.
        needClip = getIntent().getBooleanExtra("needClip", false);
        portrait = getIntent().getBooleanExtra("portrait", false);

        // The order matters: initViews finds the views, initPuzzleView needs those views and
        // creates puzzleAdapter, and setupListeners attaches a listener to that adapter.
        initViews();
        initPuzzleView();
        setupListeners();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // By the first focus gain the window has been laid out, so the puzzle view can size the
        // layout it is given.
        if (layoutPending) {
            layoutPending = false;
            applyInitialLayout();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("JigsawActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("JigsawActivity");
        MobclickAgent.onPause(this);
    }

    private void setupListeners() {
        titleBackLayout.setOnClickListener(this);
        filterTab.setOnClickListener(this);
        pendantTab.setOnClickListener(this);
        frameTab.setOnClickListener(this);
        puzzleAdapter.setListener(new PuzzleAdapter.OnPuzzleClickListener() {
            @Override
            public void onPuzzleClick(PuzzleLayout puzzleLayout, int count) {
                boolean slant = puzzleLayout instanceof SlantPuzzleLayout;
                currentLayout = puzzleLayout;
                // Grid layouts get 10 px padding only when neither clip nor portrait mode is on;
                // other layouts leave the padding as it already is.
                if (puzzleLayout instanceof GridPuzzleLayout) {
                    if (!needClip && !portrait) {
                        puzzleView.setPiecePadding(10.0F);
                    }
                }
                puzzleView.setPuzzleLayout(puzzleLayout);
                // Reapplies whichever list is active, so a filter applied earlier survives a
                // change of layout.
                if (useDefaultBitmaps) {
                    applyBitmaps(defaultBitmaps);
                } else {
                    applyBitmaps(customBitmaps);
                }
            }
        });
    }

    public void exportImage() {
        if (exporting) {
            return;
        }
        exporting = true;
        // Cancels a previous task object if one exists, before it is replaced by the new one.
        if (exportTask != null) {
            exportTask.cancel(true);
        }
        // The view is drawn into a bitmap here on the UI thread; only that bitmap is handed to the
        // background task.
        Bitmap bitmap = captureView(puzzleView);
        exportTask = new StickerExportTask(this);
        exportTask.execute(bitmap);
    }

    private void initPuzzleView() {
        puzzleAdapter = new PuzzleAdapter();
        photoListView.setAdapter(puzzleAdapter);
        photoListView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        photoListView.setHasFixedSize(true);

        puzzleView.setTouchEnable(true);
        puzzleView.setNeedDrawLine(false);
        puzzleView.setNeedDrawOuterLine(false);
        puzzleView.setLineSize(0);
        puzzleView.setLineColor(Color.WHITE);
        puzzleView.setSelectedLineColor(Color.WHITE);
        puzzleView.setHandleBarColor(Color.WHITE);
        puzzleView.setAnimateDuration(300);

        puzzleView.setOnPieceSelectedListener(new PuzzleView.OnPieceSelectedListener() {
            @Override
            public void onPieceSelected(PuzzlePiece puzzlePiece, int pos) {
            }
        });
        loadPuzzleThumbnails();
    }

    /**
     * Decodes every photo synchronously with ImageLoader.loadImageSync on the calling thread;
     * initPuzzleView calls it from onCreate, so the screen waits for all decodes.
     */
    public void loadPuzzleThumbnails() {
        int photoCount = selectedPhotoPaths.size();
        defaultBitmaps.clear();
        for (int i = 0; i < photoCount; i++) {
            String path = selectedPhotoPaths.get(i);
            if (path.isEmpty()) {
                continue;
            }
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // A bounds-only decode fills outWidth and outHeight without allocating pixels, so the
            // size can be estimated first.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            // Estimated size in MB at 4 bytes per pixel; for example, 4000x3000 gives
            // 4000*3000*4/1024/1024, about 45.8 MB, which is above 40, so inSampleSize becomes 2.
            float memSize = (float) options.outWidth * options.outHeight * 4f / 1024 / 1024;
            if (memSize > 40) {
                options.inSampleSize = 2;
            }
            // With more than 4 photos the limits drop: above 20 MB decodes at 1/2 and above 60 MB
            // at 1/4. For example, a 3000x2000 photo (about 22.9 MB) is halved among 5 photos but
            // kept full size among 4.
            if (photoCount > 4 && memSize > 20) {
                options.inSampleSize = 2;
                if (memSize > 60) {
                    options.inSampleSize = 4;
                }
            }
            // The same options, now with the chosen sample size, are passed to the real decode,
            // and considerExifParams applies the photo's EXIF orientation.
            options.inJustDecodeBounds = false;
            DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder().considerExifParams(true).decodingOptions(options).build();
            ImageLoader imageLoader = ImageLoader.getInstance();
            defaultBitmaps.add(imageLoader.loadImageSync("file://" + path, displayImageOptions));
        }
    }

    private void initViews() {
        titleBackLayout = findViewById(R.id.title_back_rl);
        titleBackLayout.setVisibility(View.VISIBLE);

        TextView centerTitle = (TextView) findViewById(R.id.title_center_tv);
        centerTitle.setTextColor(getResources().getColor(R.color.white));
        centerTitle.setText(R.string.photo_edit_jigsaw);

        RelativeLayout titleRightLayout = (RelativeLayout) findViewById(R.id.title_right_rl);
        titleRightLayout.setOnClickListener(this);
        titleRightLayout.setVisibility(View.VISIBLE);
        TextView rightTitle = (TextView) findViewById(R.id.title_right_tv);
        rightTitle.setTextColor(getResources().getColor(R.color.gold_dbb435));
        rightTitle.setText(R.string.complete);

        photoListView = (RecyclerView) findViewById(R.id.puzzle_list);
        puzzleView = (PuzzleView) findViewById(R.id.activity_jigsaw_square_puzzle_view);
        stickerView = (StickerView) findViewById(R.id.activity_jigsaw_sticker);

        filterTab = (TextView) findViewById(R.id.activity_jigsaw_single_bottom_option_filter_tv);
        pendantTab = (TextView) findViewById(R.id.activity_jigsaw_single_bottom_option_pendant_tv);
        frameTab = (TextView) findViewById(R.id.activity_make_jigsaw_bottom_option_frame_tv);
        puzzleLayoutPanel = (LinearLayout) findViewById(R.id.activity_jigsaw_bottom_option_puzzle_layout);
        stickerPanel = (LinearLayout) findViewById(R.id.activity_jigsaw_bottom_option_sticker_layout);
        filterPanel = (LinearLayout) findViewById(R.id.activity_jigsaw_bottom_option_filter_layout);
        // The clip cover is visible only in clip mode; otherwise the pieces get 10 px padding
        // unless portrait is set.
        clipCover = (ImageView) findViewById(R.id.clip_cover);
        if (needClip) {
            clipCover.setVisibility(View.VISIBLE);
        } else {
            clipCover.setVisibility(View.GONE);
            if (!portrait) {
                puzzleView.setPiecePadding(10.0F);
            }
        }
        // Starts with the frame tab highlighted and only the layout panel visible, matching the
        // state onClick toggles from.
        filterTab.setTextColor(getResources().getColor(R.color.grey_e6e6e6));
        pendantTab.setTextColor(getResources().getColor(R.color.grey_e6e6e6));
        frameTab.setTextColor(getResources().getColor(R.color.yellow_f6d11b));
        filterPanel.setVisibility(View.GONE);
        stickerPanel.setVisibility(View.GONE);
        puzzleLayoutPanel.setVisibility(View.VISIBLE);
        // Posting defers this until after a layout pass, when puzzleView has its measured height;
        // the sticker overlay is then given that same height.
        stickerView.post(new Runnable() {
            @Override
            public void run() {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                int height = puzzleView.getHeight();
                params.height = height;
                stickerView.setLayoutParams(params);
            }
        });
    }

    /**
     * The list is copied into customBitmaps rather than kept, and the flag is switched so later
     * layout picks reapply these bitmaps.
     */
    public void applyCustomBitmaps(List<Bitmap> filterBitmaps) {
        useDefaultBitmaps = false;
        customBitmaps.clear();
        customBitmaps.addAll(filterBitmaps);
        applyBitmaps(filterBitmaps);
    }

    public void applyDefaultBitmaps() {
        useDefaultBitmaps = true;
        applyBitmaps(defaultBitmaps);
    }

    /**
     * Rebuilds all pieces from scratch, then refreshes the layout picker for the new bitmap count.
     */
    private void applyBitmaps(List<Bitmap> bitmaps) {
        puzzleView.clearPieces();
        // The smaller of the bitmap count and the layout's area count, used as the modulus when
        // photos must be repeated.
        int maxSize = (bitmaps.size() > currentLayout.getAreaCount()) ? currentLayout.getAreaCount() : bitmaps.size();
        if (selectedPhotoPaths.size() < currentLayout.getAreaCount()) {
            // Fewer photos than areas: repeat the photos to fill every area
            for (int i = 0; i < currentLayout.getAreaCount(); i++) {
                // With 2 bitmaps and 3 areas, i runs 0..2 and i % 2 gives pieces 0, 1, 0.
                puzzleView.addPiece(bitmaps.get(i % maxSize));
            }
        } else {
            // With at least as many paths as areas, the whole list goes to the puzzle view in one
            // call.
            puzzleView.addPieces(bitmaps);
        }
        // The adapter receives the layouts the factory offers for this bitmap count, together with
        // the bitmaps themselves.
        puzzleAdapter.setData(PuzzleLayoutFactory.getPuzzleLayouts(bitmaps.size()), bitmaps);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Each tab toggles its own panel: a second tap hides it and greys the tab, while tapping
     * another tab highlights it, shows its panel and hides the other two, so at most one panel is
     * ever visible.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_jigsaw_single_bottom_option_filter_tv:
                MobclickAgent.onEvent(JigsawActivity.this, "e_lv");//滤镜
                if (filterPanel.getVisibility() == View.VISIBLE) {
                    filterPanel.setVisibility(View.GONE);
                    filterTab.setTextColor(getResources().getColor(R.color.grey_e6e6e6));
                } else {
                    filterTab.setTextColor(getResources().getColor(R.color.yellow_f6d11b));
                    pendantTab.setTextColor(getResources().getColor(R.color.grey_e6e6e6));
                    frameTab.setTextColor(getResources().getColor(R.color.grey_e6e6e6));
                    filterPanel.setVisibility(View.VISIBLE);
                    stickerPanel.setVisibility(View.GONE);
                    puzzleLayoutPanel.setVisibility(View.GONE);
                }
                break;
            case R.id.activity_jigsaw_single_bottom_option_pendant_tv:
                MobclickAgent.onEvent(JigsawActivity.this, "e_gua");//挂件
                if (stickerPanel.getVisibility() == View.VISIBLE) {
                    stickerPanel.setVisibility(View.GONE);
                    pendantTab.setTextColor(getResources().getColor(R.color.grey_e6e6e6));
                } else {
                    filterTab.setTextColor(getResources().getColor(R.color.grey_e6e6e6));
                    pendantTab.setTextColor(getResources().getColor(R.color.yellow_f6d11b));
                    frameTab.setTextColor(getResources().getColor(R.color.grey_e6e6e6));
                    filterPanel.setVisibility(View.GONE);
                    stickerPanel.setVisibility(View.VISIBLE);
                    puzzleLayoutPanel.setVisibility(View.GONE);
                }
                break;
            case R.id.activity_make_jigsaw_bottom_option_frame_tv:
                MobclickAgent.onEvent(JigsawActivity.this, "e_yang");//样式
                if (puzzleLayoutPanel.getVisibility() == View.VISIBLE) {
                    puzzleLayoutPanel.setVisibility(View.GONE);
                    frameTab.setTextColor(getResources().getColor(R.color.grey_e6e6e6));
                } else {
                    filterTab.setTextColor(getResources().getColor(R.color.grey_e6e6e6));
                    pendantTab.setTextColor(getResources().getColor(R.color.grey_e6e6e6));
                    frameTab.setTextColor(getResources().getColor(R.color.yellow_f6d11b));
                    filterPanel.setVisibility(View.GONE);
                    stickerPanel.setVisibility(View.GONE);
                    puzzleLayoutPanel.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.title_back_rl:
                finish();
                break;
            case R.id.title_right_rl:
                // Taps that arrive before the initial layout has settled are ignored.
                if (completeBlocked) {
                    return;
                }
                exportImage();
                break;
        }
    }

    /**
     * Writes the bitmap as a PNG into the picture cache directory, then recycles it, so the caller
     * must not use it afterwards. The file path is returned as the "ImagePath" extra with
     * RESULT_OK before the activity finishes.
     */
    private void saveResult(Bitmap bitmap) {
        File photoFile = FileUtil.createImageFile(this, AppPaths.pictureCacheDir);
        BitmapUtils.savePngFile(bitmap, photoFile);
        bitmap.recycle();
        System.gc();
        Intent intent = new Intent();
        intent.putExtra("ImagePath", photoFile.getPath());
        setResult(RESULT_OK, intent);
        finish();
    }

    private Bitmap captureView(View view) {
        Bitmap bitmap = BitmapUtils.viewToBitmap(view);
        return bitmap;
    }

    private void applyInitialLayout() {
        // Always takes the first layout the factory offers for the photo count, so that list must
        // not be empty.
        PuzzleLayout puzzleLayout = (PuzzleLayout) PuzzleLayoutFactory.getPuzzleLayouts(selectedPhotoPaths.size()).get(0);
        currentLayout = puzzleLayout;
        if (puzzleLayout instanceof GridPuzzleLayout) {
            if (!needClip && !portrait) {
                puzzleView.setPiecePadding(10.0F);
            }
        }
        puzzleView.setPuzzleLayout(puzzleLayout);
        applyBitmaps(defaultBitmaps);
        // The complete button stays disabled for 200 ms after the first layout is applied.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                completeBlocked = false;
            }
        }, 200L);

    }

    /**
     * 添加贴纸
     */
    public void addSticker(Sticker sticker) {
        // At most 15 stickers are allowed; further adds show a toast and do nothing.
        if (stickerView.getBank().size() >= 15) {
            ToastUtils.showApplicationToast("挂件最多添加15个");
            return;
        }
        final RequestOptions options = new RequestOptions().fitCenter();
        // Glide loads and fits the image asynchronously, so the sticker appears only once
        // onResourceReady runs.
        Glide.with(this).asBitmap().load(sticker.getPendantUrl()).apply(options).into(new SimpleTarget<Bitmap>() {

            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                Logger.debug("SimpleTarget", "onResourceReady: " + resource);
                // Locks the sticker bank, which the export task iterates under the same lock on a
                // background thread.
                synchronized (stickerView.getBank()) {
                    stickerView.addBitImage(resource);
                }
            }
        });
    }

    /**
     * Supplies the two steps the base task leaves open: drawing the stickers and saving the
     * result, which may be cropped.
     */
    private final class StickerExportTask extends BaseExportTask {

        public StickerExportTask(JigsawActivity mActivity) {
            super(mActivity);
        }

        @Override
        public void drawStickers(Canvas canvas, Matrix toCurrentMatrix) {
            // Each sticker's stored matrix is post-concatenated in place with the given matrix,
            // and the sticker is then drawn with it onto the export canvas.
            LinkedHashMap<Integer, StickerItem> bank = stickerView.getBank();
            synchronized (bank) {
            Set<Integer> ids = bank.keySet();
            Iterator<Integer> it = ids.iterator();
            while (it.hasNext()) {
                Integer id = it.next();
                StickerItem sticker = bank.get(id);
                //叠加前次操作的矩阵
                sticker.matrix.postConcat(toCurrentMatrix);
                canvas.drawBitmap(sticker.bitmap, sticker.matrix, null);
            }
            }
        }

        @Override
        public void saveBitmap(Bitmap bitmap) {
            // Clears the stickers before saving; the exported bitmap already contains them.
            stickerView.clear();
            if (needClip) {
                // Keeps a full-width strip 166 dp tall. For a 1080 px screen at density 3, 166 dp
                // is 498 and 25 dp is 75, so the top is (1080-498)/2-75 = 216 and rows 216 to 713
                // are kept.
                bitmap = Bitmap.createBitmap(bitmap, 0, (screenWidth - DensityUtil.dip2px(JigsawActivity.this, 166.0F)) / 2 - DensityUtil.dip2px(JigsawActivity.this, 25.0F), bitmap.getWidth(), DensityUtil.dip2px(JigsawActivity.this, 166.0F));
            }
            saveResult(bitmap);
        }

    }

    /**
     * Template for exporting: onPreExecute reads the puzzle view's matrix on the UI thread,
     * doInBackground draws the stickers onto a copy of the capture, and onPostExecute hands the
     * result to saveBitmap on the UI thread.
     */
    public abstract class BaseExportTask extends AsyncTask<Bitmap, Void, Bitmap> {

        private Dialog progressDialog;
        private Matrix toCurrentMatrix;
        private JigsawActivity mActivity;

        public BaseExportTask(JigsawActivity mActivity) {
            this.mActivity = mActivity;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(mActivity.isFinishing()){
                return;
            }
            // Read here on the UI thread, before the background step that needs it, because view
            // state belongs to the UI thread.
            toCurrentMatrix = mActivity.puzzleView.getMatrix();
        }

        @Override
        protected Bitmap doInBackground(Bitmap... params) {
            // Copying gives a mutable bitmap that a Canvas can draw on; RGB_565 uses 2 bytes per
            // pixel and has no alpha channel.
            Bitmap exportedBitmap = Bitmap.createBitmap(params[0]).copy(Bitmap.Config.RGB_565, true);
            Canvas canvas = new Canvas(exportedBitmap);

            // The 3x3 matrix is exported as 9 floats so that Matrix3 can invert it, and the
            // inverse is loaded back into an android Matrix.
            final float[] matrix = new float[9];
            toCurrentMatrix.getValues(matrix);

            // Stickers are drawn with the inverse of the puzzle view's matrix
            Matrix3 operator = new Matrix3(matrix).inverseMatrix();
            Matrix inverseMatrix = new Matrix();
            inverseMatrix.setValues(operator.getValues());
            drawStickers(canvas, inverseMatrix);
            return exportedBitmap;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            progressDialog.dismiss();
        }

        @Override
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        protected void onCancelled(Bitmap result) {
            super.onCancelled(result);
        }

        /**
         * Runs on the UI thread only when the task was not cancelled, so saveBitmap can touch
         * views and finish the activity.
         */
        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            saveBitmap(result);
        }


        /**
         * Called on the background thread with the canvas of the mutable copy and the inverted
         * view matrix.
         */
        public abstract void drawStickers(Canvas canvas, Matrix toCurrentMatrix);

        /**
         * Receives the finished bitmap on the UI thread.
         */
        public abstract void saveBitmap(Bitmap bitmap);
    }
}
