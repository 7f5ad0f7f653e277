/*
 * Lets the user edit a single photo passed in by the launching intent: pick a crop ratio, place
 * stickers, and save the result as a PNG whose path is returned to the caller. onCreate reads the
 * photo list and the needClip/portrait flags, builds the views, then posts loadPhoto, which loads
 * the first path and places the crop frame once layout reports the bitmap rect. Saving runs
 * StickerTask, which flattens the stickers onto the bitmap in bitmap coordinates and then either
 * saves it or hands it to CropTask. Flags such as saving, imageLoading, cropConfirmed and
 * cropHidden are shared between the click handlers, the dialog and the two tasks.
 */
package me.myfont.note.ui.common;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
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
import com.xinlan.imageeditlibrary.editimage.view.CropImageView;
import com.xinlan.imageeditlibrary.editimage.view.StickerView;
import com.xinlan.imageeditlibrary.editimage.view.imagezoom.ImageViewTouch;
import com.xinlan.imageeditlibrary.editimage.view.imagezoom.ImageViewTouchBase;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import me.myfont.note.R;
import me.myfont.note.adapter.RatioAdapter;
import me.myfont.note.api.AppPaths;
import me.myfont.note.common.utils.InitUtils;
import me.myfont.note.model.Sticker;
import me.myfont.note.ui.BaseActivity;
import me.myfont.note.util.BitmapUtils;
import me.myfont.note.util.DensityUtil;
import me.myfont.note.util.FileUtil;
import me.myfont.note.util.Logger;
import me.myfont.note.util.ToastUtils;
import me.myfont.note.view.MeetDialog;

/**
 * Activity hosting the editor; it is its own click listener for the title bar buttons and the
 * three bottom tabs.
 */
public class SinglePictureEditActivity extends BaseActivity implements View.OnClickListener{

    private View titleBackView;

    private TextView filterTab;
    private TextView pendantTab;
    private TextView frameTab;
    private LinearLayout ratioLayout;
    private LinearLayout stickerLayout;
    private LinearLayout filterLayout;

    private StickerView stickerView;
    private ImageView clipCover;
    private CropImageView cropPanel;

    public Bitmap originalBitmap;
    public Bitmap currentBitmap;
    private ImageViewTouch mainImage;

    /**
     * Ratio entries looked up by the index the ratio list reports; -1 is passed to the crop view
     * for the first two entries, positive values are width/height ratios.
     */
    private static List<com.xinlan.imageeditlibrary.editimage.model.RatioItem> aspectRatios = new ArrayList<>();

    /**
     * Icon sets for the ratio list; allRatioIcons lines up one-to-one with aspectRatios, while the
     * clip and portrait sets hold a single icon, so in those modes only index 0 can be selected.
     */
    private int[] allRatioIcons;
    private int[] clipRatioIcons;
    private int[] portraitRatioIcons;
    /**
     * Last render started by saveImage, kept so a repeated save can cancel it first.
     */
    private StickerTask stickerTask;
    private final int maxPhotoCount = 10;
    private ArrayList<String> photoPaths = new ArrayList<>();
    private RecyclerView ratioList;
    private RatioAdapter ratioAdapter;
    private int screenWidth = 0;
    /**
     * Set from intent extras in onCreate; they decide which icon set the ratio list shows, whether
     * the crop panel starts visible, and the initial crop ratio.
     */
    private boolean needClip = false;
    private boolean portrait = false;
    private boolean modified = false;

    static {
        // Order matters: entry i must match allRatioIcons[i], since onRatioSelected indexes this
        // list directly.
        aspectRatios.add(new com.xinlan.imageeditlibrary.editimage.model.RatioItem("原始", -1f));
        aspectRatios.add(new com.xinlan.imageeditlibrary.editimage.model.RatioItem("任意", -1f));
        aspectRatios.add(new com.xinlan.imageeditlibrary.editimage.model.RatioItem("1:1", 1f));
        aspectRatios.add(new com.xinlan.imageeditlibrary.editimage.model.RatioItem("2:1", 2f));
        aspectRatios.add(new com.xinlan.imageeditlibrary.editimage.model.RatioItem("3:4", 3 / 4f));
        aspectRatios.add(new com.xinlan.imageeditlibrary.editimage.model.RatioItem("4:3", 4 / 3f));
        aspectRatios.add(new com.xinlan.imageeditlibrary.editimage.model.RatioItem("16:9", 16 / 9f));
    }

    /**
     * Fills the icon arrays at construction so they exist before onCreate builds the ratio
     * adapter.
     */
    public SinglePictureEditActivity() {
        allRatioIcons = new int[]{
                R.drawable.activity_single_orginal_bg,
                R.drawable.activity_single_crop_free_bg,
                R.drawable.activity_single_1_1,
                R.drawable.activity_single_2_1,
                R.drawable.activity_single_3_4,
                R.drawable.activity_single_4_3,
                R.drawable.activity_single_16_9};
        clipRatioIcons = new int[]{R.drawable.activity_single_16_9};
        portraitRatioIcons = new int[]{R.drawable.activity_single_1_1};
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        InitUtils.init(InitUtils.ProcessName.ImageProcess);
        setContentView(R.layout.activity_single_picture_edit);
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        // Entries flagged as the add-image placeholder are skipped; only real paths go into
        // photoPaths, and loadPhoto uses only the first.
        ArrayList<PhotoInfo> photoInfos = (ArrayList<PhotoInfo>) getIntent().getSerializableExtra("SelectPhotoList");
        for (PhotoInfo info : photoInfos) {
            if (!info.isAddImageIcon()) {
                photoPaths.add(info.getUsedPhotoPath());
            }
        }
        // Both flags must be read before initViews and setupRatioList, which branch on them.
        needClip = getIntent().getBooleanExtra("needClip", false);
        portrait = getIntent().getBooleanExtra("portrait", false);
        // setListeners needs the adapter created by setupRatioList, so this order is required.
        initViews();
        setupRatioList();
        setListeners();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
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

    private void setListeners() {
        titleBackView.setOnClickListener(this);
        filterTab.setOnClickListener(this);
        pendantTab.setOnClickListener(this);
        frameTab.setOnClickListener(this);
        mainImage.setFlingListener(new ImageViewTouch.OnImageFlingListener() {
            @Override
            public void onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            }
        });
        // Index 0 hides the crop panel only in the free mode (neither flag set) and records that
        // in cropHidden; every other index shows the panel and resets the frame to the chosen
        // ratio over the bitmap's current on-screen rect.
        ratioAdapter.setOnRatioSelectedListener(new RatioAdapter.OnRatioSelectedListener() {
            @Override
            public void onRatioSelected(int ratioIndex) {
                if (0 == ratioIndex) {
                    // 原始
                    if (!needClip && !portrait) {
                        cropPanel.setVisibility(View.GONE);
                        cropHidden = true;
                    } else {
                        cropPanel.setVisibility(View.VISIBLE);
                    }
                } else {
                    cropHidden = false;
                    cropPanel.setVisibility(View.VISIBLE);
                    // For example index 4 gives 3/4f = 0.75, so the frame is drawn three units
                    // wide per four high within the bitmap rect.
                    com.xinlan.imageeditlibrary.editimage.model.RatioItem ratio = aspectRatios.get(ratioIndex);
                    RectF cropFrame = mainImage.getBitmapRect();
                    cropPanel.setRatioCropRect(cropFrame, ratio.getRatio());
                }
            }
        });
    }

    /**
     * Discards any replaced bitmap in favour of originalBitmap, which a confirmed crop also
     * overwrites.
     */
    public void resetImage() {
        currentBitmap = originalBitmap;
        mainImage.setImageBitmap(currentBitmap);
    }

    public void showBitmap(Bitmap bitmap) {
        currentBitmap = bitmap;
        mainImage.setImageBitmap(currentBitmap);
    }

    /**
     * Unlike showBitmap, this changes only what is displayed; currentBitmap, which saveImage
     * renders, is left as is.
     */
    public void displayBitmap(Bitmap bitmap) {
        mainImage.setImageBitmap(bitmap);
    }

    private LinearLayoutManager layoutManager;

    private void setupRatioList() {
        layoutManager = new LinearLayoutManager(SinglePictureEditActivity.this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        ratioList.setLayoutManager(layoutManager);
        // needClip wins over portrait when both are set.
        if (needClip) {
            ratioAdapter = new RatioAdapter(clipRatioIcons);
        } else if (portrait) {
            ratioAdapter = new RatioAdapter(portraitRatioIcons);
        } else {
            ratioAdapter = new RatioAdapter(allRatioIcons);
        }
        ratioList.setAdapter(ratioAdapter);
    }

    /**
     * Runs from a runnable posted in initViews; imageLoading stays true until the layout listener
     * below has placed the crop frame, which blocks saving meanwhile.
     */
    public void loadPhoto() {
        imageLoading = true;
        String path = photoPaths.get(0);
        DisplayImageOptions photoOptions = new DisplayImageOptions.Builder().considerExifParams(true).build();
        originalBitmap = ImageLoader.getInstance().loadImageSync("file://" + path, photoOptions);
        currentBitmap = originalBitmap;
        mainImage.setImageBitmap(originalBitmap);

        mainImage.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
        mainImage.setScaleEnabled(false);

        // the crop frame can only be placed once the bitmap has been laid out
        mainImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                RectF rect = mainImage.getBitmapRect();
                // Layout can fire before the bitmap rect exists; the listener is removed only once
                // a rect is available, so it keeps retrying until then.
                if (rect != null) {
                    mainImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    if (needClip) {
                        // needClip uses this fixed width/height ratio, portrait uses square, and
                        // the free mode passes -1.
                        cropPanel.setRatioCropRect(rect, 1.9736842f);
                    } else if (portrait) {
                        cropPanel.setRatioCropRect(rect, 1f);
                    } else {
                        cropPanel.setRatioCropRect(rect, -1);
                    }
                    imageLoading = false;
                }
            }
        });
    }

    /**
     * Binds views and sets the initial tab state with the ratio panel open and the frame tab
     * highlighted.
     */
    private void initViews() {
        titleBackView = findViewById(R.id.title_back_rl);
        titleBackView.setVisibility(View.VISIBLE);
        TextView centerTextView = (TextView) findViewById(R.id.title_center_tv);
        centerTextView.setTextColor(getResources().getColor(R.color.white));
        centerTextView.setText(R.string.photo_edit_jigsaw);

        RelativeLayout title_right_rl = (RelativeLayout)findViewById(R.id.title_right_rl);
        title_right_rl.setOnClickListener(this);
        title_right_rl.setVisibility(View.VISIBLE);
        TextView title_right_tv = (TextView) findViewById(R.id.title_right_tv);
        title_right_tv.setTextColor(getResources().getColor(R.color.gold_dbb435));
        title_right_tv.setText(R.string.complete);

        stickerView = (StickerView) findViewById(R.id.activity_jigsaw_sticker);
        filterTab = (TextView) findViewById(R.id.activity_jigsaw_single_bottom_option_filter_tv);
        pendantTab = (TextView) findViewById(R.id.activity_jigsaw_single_bottom_option_pendant_tv);
        frameTab = (TextView) findViewById(R.id.activity_make_jigsaw_bottom_option_frame_tv);
        ratioLayout = (LinearLayout) findViewById(R.id.activity_jigsaw_bottom_option_ratio_layout);
        stickerLayout = (LinearLayout) findViewById(R.id.activity_jigsaw_bottom_option_sticker_layout);
        filterLayout = (LinearLayout) findViewById(R.id.activity_jigsaw_bottom_option_filter_layout);
        clipCover = (ImageView) findViewById(R.id.clip_cover);
        mainImage = (ImageViewTouch) findViewById(R.id.main_image);
        ratioList = (RecyclerView) findViewById(R.id.ratio_list);

        filterLayout.setVisibility(View.INVISIBLE);
        stickerLayout.setVisibility(View.INVISIBLE);
        ratioLayout.setVisibility(View.VISIBLE);
        filterTab.setTextColor(getResources().getColor(R.color.grey_e6e6e6));
        pendantTab.setTextColor(getResources().getColor(R.color.grey_e6e6e6));
        frameTab.setTextColor(getResources().getColor(R.color.yellow_f6d11b));

        stickerView.post(new Runnable() {
            @Override
            public void run() {
            }
        });

        cropPanel = (CropImageView) findViewById(R.id.crop_panel);
        // In the free mode the crop panel starts hidden and cropHidden records that, so the frame
        // tab later keeps it hidden.
        if (!needClip && !portrait) {
            cropPanel.setVisibility(View.GONE);
            cropHidden = true;
        }
        // Posting defers loadPhoto until after onCreate returns, so the views are attached before
        // the image is set and measured.
        cropPanel.post(new Runnable() {
            @Override
            public void run() {
                loadPhoto();
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back_rl:
                finish();
                break;
            case R.id.title_right_rl:
                // Blocks a second save and a save before the crop frame is placed; in both cases
                // the same toast is shown.
                if(!saving && !imageLoading) {
                    saveImage();
                } else {
                    ToastUtils.showMakeEditToast(this, "正在加载图片，请稍后");
                }
                break;
            case R.id.activity_jigsaw_single_bottom_option_pendant_tv:
                MobclickAgent.onEvent(this, "e_gua");
                // A second tap on the active sticker tab just closes its panel.
                if (stickerLayout.getVisibility() == View.VISIBLE) {
                    stickerLayout.setVisibility(View.INVISIBLE);
                    pendantTab.setTextColor(getResources().getColor(R.color.grey_e6e6e6));
                } else if (cropPanel.getVisibility() == View.VISIBLE) {
                    showCropExitDialog();
                } else {
                    filterTab.setTextColor(getResources().getColor(R.color.grey_e6e6e6));
                    pendantTab.setTextColor(getResources().getColor(R.color.yellow_f6d11b));
                    frameTab.setTextColor(getResources().getColor(R.color.grey_e6e6e6));
                    filterLayout.setVisibility(View.INVISIBLE);
                    stickerLayout.setVisibility(View.VISIBLE);
                    ratioLayout.setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.activity_jigsaw_single_bottom_option_filter_tv:
                MobclickAgent.onEvent(this, "e_lv");
                if (filterLayout.getVisibility() == View.VISIBLE) {
                    filterLayout.setVisibility(View.INVISIBLE);
                    filterTab.setTextColor(getResources().getColor(R.color.grey_e6e6e6));
                } else {
                    filterTab.setTextColor(getResources().getColor(R.color.yellow_f6d11b));
                    pendantTab.setTextColor(getResources().getColor(R.color.grey_e6e6e6));
                    frameTab.setTextColor(getResources().getColor(R.color.grey_e6e6e6));
                    filterLayout.setVisibility(View.VISIBLE);
                    stickerLayout.setVisibility(View.INVISIBLE);
                    ratioLayout.setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.activity_make_jigsaw_bottom_option_frame_tv:
                MobclickAgent.onEvent(this, "e_yang");
                if (ratioLayout.getVisibility() == View.VISIBLE) {
                    ratioLayout.setVisibility(View.INVISIBLE);
                    frameTab.setTextColor(getResources().getColor(R.color.grey_e6e6e6));
                } else {
                    // Reopening the ratio panel restores the crop panel to whatever the last ratio
                    // choice left in cropHidden.
                    if (cropHidden) {
                        cropPanel.setVisibility(View.GONE);
                    } else {
                        cropPanel.setVisibility(View.VISIBLE);
                    }
                    filterTab.setTextColor(getResources().getColor(R.color.grey_e6e6e6));
                    pendantTab.setTextColor(getResources().getColor(R.color.grey_e6e6e6));
                    frameTab.setTextColor(getResources().getColor(R.color.yellow_f6d11b));
                    filterLayout.setVisibility(View.INVISIBLE);
                    stickerLayout.setVisibility(View.INVISIBLE);
                    ratioLayout.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * saving is set by saveImage; cropConfirmed marks that the next CropTask result replaces the
     * image instead of being saved; cropHidden remembers that the crop panel was hidden by
     * choosing index 0.
     */
    private boolean saving = false;
    private boolean cropConfirmed = false;
    private boolean cropHidden = false;
    private boolean imageLoading = false;
    private boolean firstLoad = true;

    /**
     * Scales the final bitmap to a width between 150dp and the screen width minus two 20dp
     * margins, writes it as a PNG, and returns its path to the caller as the ImagePath extra.
     */
    private void saveResult(Bitmap result) {
        int resultWidth = result.getWidth();
        int resultHeight = result.getHeight();
        // target width: at least 150dp, at most the screen width minus 20dp margins
        int maxWidth = Math.max(resultWidth, DensityUtil.dp2px(this, 150));
        maxWidth = Math.min(DensityUtil.getScreenWidth(this) - DensityUtil.dp2px(this, 20) * 2, maxWidth);
        // Example: if 150dp is 450px, the screen is 1080px and 20dp is 60px, a 300px wide result
        // gives max(300,450)=450, min(960,450)=450, ratio 1.5; a 2000px wide one gives
        // min(960,2000)=960, ratio 0.48.
        float ratio = maxWidth / (float) resultWidth;
        Matrix scaleMatrix = new Matrix();

        // The y factor reduces to maxWidth / resultWidth, so width and height scale uniformly and
        // the aspect ratio is kept.
        scaleMatrix.postScale(ratio, (float) resultHeight * maxWidth / resultWidth / resultHeight);
        Bitmap outputBitmap = Bitmap.createBitmap(result, 0, 0, result.getWidth(), result.getHeight(), scaleMatrix, true);
        File saveFile = FileUtil.createImageFile(SinglePictureEditActivity.this, AppPaths.appRootDir);
        BitmapUtils.savePngFile(outputBitmap, saveFile);
        // The input bitmap is released after the scaled copy has been written.
        result.recycle();
        System.gc();
        Intent data = new Intent();
        data.putExtra("ImagePath", saveFile.getPath());
        setResult(RESULT_OK, data);
        finish();
    }

    private Bitmap captureView(View view) {
        Bitmap bmp = BitmapUtils.viewToBitmap(view);
        return bmp;
    }

    /**
     * Cuts the crop frame's area out of a bitmap off the UI thread; the result is either saved or,
     * after the crop dialog, becomes the new image.
     */
    private final class CropTask extends AsyncTask<Bitmap, Void, Bitmap> {
        private Dialog progressDialog2;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog2 = com.xinlan.imageeditlibrary.BaseActivity.getLoadingDialog(SinglePictureEditActivity.this, R.string.saving_image, false);
            progressDialog2.show();
        }

        /**
         * Reads the crop rect in view coordinates and maps it through the inverse of the image
         * view matrix, giving the same area in bitmap pixels.
         */
        protected Bitmap renderBitmap(Bitmap... bitmaps) {
            RectF ratioRect = cropPanel.getCropRect();
            Matrix imageMatrix = mainImage.getImageViewMatrix();
            float[] values = new float[9];
            imageMatrix.getValues(values);
            // map the crop rect from view coordinates back into bitmap coordinates
            com.xinlan.imageeditlibrary.editimage.utils.Matrix3 t = new com.xinlan.imageeditlibrary.editimage.utils.Matrix3(values);
            t = t.inverseMatrix();
            Matrix matrix2 = new Matrix();
            matrix2.setValues(t.getValues());
            matrix2.mapRect(ratioRect);
            // Coordinates are truncated to int; e.g. a mapped rect of left 10.7, width 200.9
            // yields a 200px wide crop starting at x 10.
            return Bitmap.createBitmap(bitmaps[0], (int) ratioRect.left, (int) ratioRect.top, (int) ratioRect.width(), (int) ratioRect.height());
        }

        @Override
        protected Bitmap doInBackground(Bitmap... bitmaps) {
            return renderBitmap(bitmaps);
        }

        /**
         * The pairing of names is swapped here: onCancelled delegates to onResult, which only
         * calls the framework's onCancelled and dismisses the dialog.
         */
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        @Override
        protected void onCancelled(Bitmap result) {
            onResult(result);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            cancelResult(result);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            progressDialog2.dismiss();
        }

        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        protected void onResult(Bitmap result) {
            super.onCancelled(result);
            progressDialog2.dismiss();
        }

        /**
         * A null result only closes the dialog; otherwise cropConfirmed chooses between replacing
         * the image and saving.
         */
        protected void cancelResult(Bitmap result) {
            super.onPostExecute(result);
            progressDialog2.dismiss();
            if (result == null) {
                return;
            }
            // The cropped bitmap becomes both original and current, the crop panel is hidden, and
            // the UI switches to the sticker tab, finishing the action the dialog was opened for.
            if (cropConfirmed) {
                mainImage.setImageBitmap(result);
                originalBitmap = result;
                currentBitmap = result;
                cropConfirmed = false;
                cropPanel.setVisibility(View.GONE);
                // After a delay the frame is reset to a free ratio over the new image's rect,
                // which is read from the view after it has had time to lay out the replaced
                // bitmap.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        RectF rect = mainImage.getBitmapRect();
                        cropPanel.setRatioCropRect(rect, -1);
                    }
                }, 500);
                filterTab.setTextColor(getResources().getColor(R.color.grey_e6e6e6));
                pendantTab.setTextColor(getResources().getColor(R.color.yellow_f6d11b));
                frameTab.setTextColor(getResources().getColor(R.color.grey_e6e6e6));

                filterLayout.setVisibility(View.INVISIBLE);
                stickerLayout.setVisibility(View.VISIBLE);
                ratioLayout.setVisibility(View.INVISIBLE);
            } else {
                saveResult(result);
            }
        }
    }

    /**
     * Render step used by saveImage: flattens every sticker onto the current bitmap, then saves it
     * or crops it first.
     */
    private final class StickerTask extends RenderTask {
        private final List<Bitmap> stickerBitmaps = new ArrayList<>();
        private final List<Matrix> stickerMatrices = new ArrayList<>();

        public StickerTask(SinglePictureEditActivity activity) {
            super(activity);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The sticker bank is read on the UI thread before doInBackground runs; bitmaps and
            // matrix copies are kept so the background draw does not read the live view.
            LinkedHashMap<Integer, com.xinlan.imageeditlibrary.editimage.view.StickerItem> stickerBank = stickerView.getBank();
            Set<Integer> integers = stickerBank.keySet();
            for (Integer key : integers) {
                com.xinlan.imageeditlibrary.editimage.view.StickerItem sticker = stickerBank.get(key);
                stickerBitmaps.add(sticker.bitmap);
                // A copy, because drawOverlay post-concatenates into this matrix and would
                // otherwise alter the sticker's on-screen placement.
                stickerMatrices.add(new Matrix(sticker.matrix));
            }
        }

        @Override
        public void drawOverlay(Canvas canvas, Matrix matrix) {
            for (int i = 0; i < stickerBitmaps.size(); i++) {
                Matrix stickerMatrix = stickerMatrices.get(i);
                // Each sticker matrix maps sticker to view coordinates; appending the inverse
                // image matrix carries it on into bitmap coordinates.
                stickerMatrix.postConcat(matrix);
                canvas.drawBitmap(stickerBitmaps.get(i), stickerMatrix, null);
            }
        }

        @Override
        public void onResult(Bitmap result) {
            stickerView.clear();
            if (cropPanel.getVisibility() == View.VISIBLE) {
                cropAndSave(result);
            } else {
                saveResult(result);
            }
        }
    }

    /**
     * Created on the UI thread, so runnables posted from CropTask run there.
     */
    private Handler handler = new Handler();

    /**
     * Every call starts a new CropTask; cropConfirmed decides what happens to its result.
     */
    public void cropAndSave(Bitmap bitmap) {
        new SinglePictureEditActivity.CropTask().execute(bitmap);
    }

    public void addSticker(Sticker pendant) {
        // Caps the bank at 15 stickers and shows a toast instead of adding more.
        if (stickerView.getBank().size() >= 15) {
            ToastUtils.showApplicationToast("挂件最多添加15个");
            return;
        }
        RequestOptions requestOptions = new RequestOptions()
                .fitCenter();
        // Glide decodes the sticker image asynchronously and fits it to center; it is added to the
        // sticker view only once ready.
        Glide.with(this).asBitmap()
                .load(pendant.getPendantUrl())
                .apply(requestOptions).into(new SimpleTarget<Bitmap>() {

            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                Logger.debug("SimpleTarget", "onResourceReady: " + resource);
                stickerView.addBitImage(resource);
            }

        });
    }

    /**
     * Asks whether to apply the pending crop; cancel only closes the dialog and leaves the crop
     * frame and tabs as they were.
     */
    private void showCropExitDialog() {
        MeetDialog dialog = new MeetDialog(this);
        dialog.setTitle(getString(R.string.crop_exit_confirm));
        dialog.setContentMinHeight(150);
        dialog.setCancelable(false);
        dialog.setButton1(getString(R.string.cancel), null,
                new MeetDialog.OnPrimaryClickListener() {
                    @Override
                    public void onClick(View v, DialogInterface dialog_id) {
                        dialog.dismiss();
                    }
                });
        // confirming applies the pending crop before the sticker panel opens
        dialog.setButton2Style(getString(R.string.negative), null, null,
                new MeetDialog.OnSecondaryClickListener() {
                    @Override
                    public void onClick(View v, DialogInterface dialog_id) {
                        // Set before starting the task so CropTask's completion treats the result
                        // as the new image rather than saving and finishing.
                        cropConfirmed = true;
                        cropAndSave(currentBitmap);
                        dialog.dismiss();
                    }
                });

        dialog.show();

    }

    /**
     * Base task that copies a bitmap and lets a subclass draw over it in bitmap coordinates, then
     * reports through onResult on the UI thread.
     */
    public abstract class RenderTask extends AsyncTask<Bitmap, Void, Bitmap> {
        private SinglePictureEditActivity activity;
        private Matrix imageMatrix;
        private Dialog progressDialog;

        public RenderTask(SinglePictureEditActivity activity) {
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // If the activity is finishing, imageMatrix is left unset.
            if (activity.isFinishing()) {
                return;
            }
            // Captured on the UI thread in onPreExecute, since doInBackground runs on a worker
            // thread.
            imageMatrix = activity.mainImage.getImageViewMatrix();
        }

        /**
         * Works on a copy so the displayed bitmap is not drawn on.
         */
        protected Bitmap renderBitmap(Bitmap... bitmaps) {
            Bitmap bmp = bitmaps[0];
            // The copy is mutable, which Canvas needs, and uses RGB_565, so any transparency in
            // the source is lost.
            Bitmap result = Bitmap.createBitmap(bmp).copy(Bitmap.Config.RGB_565, true);

            Canvas canvas = new Canvas(result);
            float[] values = new float[9];
            imageMatrix.getValues(values);
            com.xinlan.imageeditlibrary.editimage.utils.Matrix3 t = new com.xinlan.imageeditlibrary.editimage.utils.Matrix3(values);

            // Inverting the view matrix maps view coordinates to bitmap coordinates; e.g. an image
            // shown at scale 0.5 gives an inverse scaling by 2.
            t = t.inverseMatrix();
            Matrix matrix2 = new Matrix();
            matrix2.setValues(t.getValues());
            drawOverlay(canvas, matrix2);
            return result;
        }

        /**
         * Called on the worker thread with the canvas over the copy and the view-to-bitmap matrix.
         */
        public abstract void drawOverlay(final Canvas canvas, final Matrix matrix);

        @Override
        protected Bitmap doInBackground(Bitmap... bitmaps) {
            return renderBitmap(bitmaps);
        }

        /**
         * Cancellation routes into cancelResult, which only calls the framework's onCancelled;
         * onResult is not called.
         */
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        @Override
        protected void onCancelled(Bitmap result) {
            cancelResult(result);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            progressDialog.dismiss();
        }

        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        protected void cancelResult(Bitmap result) {
            super.onCancelled(result);
        }

        /**
         * Completion goes postResult then onResult, so subclasses handle the finished bitmap
         * there.
         */
        @Override
        protected void onPostExecute(Bitmap result) {
            postResult(result);
        }

        protected void postResult(Bitmap result) {
            super.onPostExecute(result);
            onResult(result);
        }

        public abstract void onResult(Bitmap result);

    }

    /**
     * Any earlier render is cancelled, so only the newest one reaches onResult; the render always
     * starts from currentBitmap.
     */
    public void saveImage() {
        saving = true;
        if (stickerTask != null) {
            stickerTask.cancel(true);
        }
        stickerTask = new SinglePictureEditActivity.StickerTask(SinglePictureEditActivity.this);
        stickerTask.execute(currentBitmap);
    }
}
