/*
 * Lets the user pick photos on a two-page pager (an AlbumsFragment and a GalleryFragment) or by
 * taking a camera shot, then sends them on to an editor. The picks are kept in selectedPhotos,
 * together with a trailing placeholder entry for adding an image, and are shown through
 * photoAdapter in a horizontal thumbnail strip. One real pick goes to SinglePictureEditActivity
 * and more than one go to JigsawActivity. The from extra adds clip or portrait flags and sends
 * camera shots straight to the single editor. Editor results come back through onActivityResult,
 * which returns an image path under EXTRA_IMAGE_PATH to the caller and finishes.
 */
package me.myfont.note.ui.common;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;
import cn.finalteam.galleryfinal.utils.AppFileProvider;
import cn.finalteam.galleryfinal.widget.HorizontalListView;
import cn.finalteam.toolsfinal.io.FileUtils;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import me.myfont.note.R;
import me.myfont.note.adapter.EditPhotoListAdapter;
import me.myfont.note.api.AppPaths;
import me.myfont.note.common.utils.InitUtils;
import me.myfont.note.ui.BaseActivity;
import me.myfont.note.util.FileUtil;
import me.myfont.note.util.Logger;
import me.myfont.note.util.ToastUtils;
import me.myfont.note.view.CustomViewPager;

/**
 * Acts as the click listener for the title bar. The tab views, the back area and the right-hand
 * area are all routed through onClick.
 */
public class AlbumsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code for the camera capture started in openCamera. onActivityResult handles it by
     * turning the shot into a PhotoInfo.
     */
    public final static int REQUEST_CAMERA = 0x65;
    /**
     * onActivityResult handles this request code by passing the result intent to returnImagePath.
     */
    public final static int REQUEST_EDIT = 0x6d;

    /**
     * 单选
     */
    public static final int MODE_SINGLE = 1;
    /**
     * 多选
     */
    public static final int MODE_MULTI = 2;
    private static final String TAG = "AlbumsActivity";

    /**
     * Result extra key through which the chosen or edited image path is handed back to whoever
     * started this activity.
     */
    public static final String EXTRA_IMAGE_PATH = "imagePath";

    /**
     * Put in place of a path under EXTRA_IMAGE_PATH when a child activity finishes with result
     * code 102.
     */
    public static final String VALUE_DELETE = "delete";

    /**
     * 来自哪个界面
     */
    public static final String EXTRA_FROM = "from";
    private TextView albumsTab;
    private TextView galleryTab;
    private CustomViewPager viewPager;
    private AlbumsPagerAdapter pagerAdapter;
    /**
     * Target file of the camera shot. openCamera sets it, and for one device model
     * onActivityResult replaces it with the path the camera reports.
     */
    private File cameraFile;

    /**
     * Given a timestamped name in the picture cache directory after a camera shot. Only its parent
     * directory is created here.
     */
    private File savedFile;
    private HorizontalListView thumbList; // 横向图片列表的控件句柄
    public TextView rightText;
    public LinearLayout thumbContainer;
    public EditPhotoListAdapter photoAdapter; // 横向滚动列表的适配器

    public ImageView nextStepButton;
    public TextView selectNumberText;

    public String from;

    private RelativeLayout titleBackLayout;

    private RelativeLayout titleRightLayout;

    private final int requestCodeFirst = 0x03e9;
    private final int requestCodeSecond = 0x03ea;

    /**
     * Request code shared by both editors. Its result is forwarded to the caller as the final
     * image path.
     */
    private final int requestCodeEdit = 0x03eb;

    private int currentPage = 0;
    private List<Fragment> fragments = new ArrayList<Fragment>();

    /**
     * Holds the chosen photos plus at most one entry flagged isAddImageIcon. Every count of real
     * picks must skip that entry. The same list instance is given to photoAdapter, so changes show
     * up after notifyDataSetChanged.
     */
    public ArrayList<PhotoInfo> selectedPhotos; // 所选择的照片

    /**
     * The width is passed to EditPhotoListAdapter. The height is not read by the code shown.
     */
    protected int maxWidth;
    protected int maxHeight;

    public AlbumsActivity() {
        this.selectedPhotos = new ArrayList<PhotoInfo>();
        maxWidth = 720;
        maxHeight = 1280;

    }

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        // Runs before setContentView, and initialize must come after it because bindViews looks up
        // views in the inflated layout.
        InitUtils.init(InitUtils.ProcessName.ImageProcess);
        setContentView(R.layout.activity_albums);
        initialize();

    }

    private void initialize() {
        Intent intent = getIntent();
        // A null from is treated like any caller other than "portrait" and
        // "MakeTitleCoverActivity".
        from = intent.getStringExtra(AlbumsActivity.EXTRA_FROM);
        // Order matters here. bindViews must run first, because the pager adapter constructor
        // registers itself on viewPager and setListeners uses the bound views.
        bindViews();
        setupAdapters();
        setListeners();
        // For the portrait and title-cover callers, the pager's padding is removed.
        if (from != null && (from.equals("portrait") || from.equals("MakeTitleCoverActivity"))) {
            viewPager.setPadding(0, 0, 0, 0);
        }
    }

    @Override
    protected void onResume() {

        super.onResume();
        // Page tracking is paired with the onPageEnd call in onPause.
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {

        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }

    private void setListeners() {
        titleBackLayout.setOnClickListener(this);
        albumsTab.setOnClickListener(this);
        galleryTab.setOnClickListener(this);
        titleRightLayout.setOnClickListener(this);

        nextStepButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The placeholder tile is not counted. For example, [photo, photo, placeholder]
                // gives 2, which goes to JigsawActivity. A list holding only the placeholder gives
                // 0 and the click does nothing.
                int selectedCount = 0;
                for (final PhotoInfo path1 : selectedPhotos) {
                    if (!path1.isAddImageIcon()) {
                        selectedCount++;
                    }
                }
                if (selectedCount == 0) {
                    return;
                }

                // With exactly one real photo the single-picture editor opens. The whole list,
                // placeholder included, is sent as SelectPhotoList.
                if (selectedCount == 1) {
                    Intent intent = new Intent(AlbumsActivity.this, SinglePictureEditActivity.class);
                    intent.putExtra("SelectPhotoList", selectedPhotos);
                    if (from != null && from.equals("MakeTitleCoverActivity")) {
                        intent.putExtra("needClip", true);
                    }
                    if (from != null && from.equals("portrait")) {
                        intent.putExtra("portrait", true);
                    }
                    // The editor's result comes back to onActivityResult as requestCodeEdit.
                    startActivityForResult(intent, requestCodeEdit);
                } else {
                    Intent intent = new Intent(AlbumsActivity.this, JigsawActivity.class);
                    intent.putExtra("SelectPhotoList", selectedPhotos);
                    if (from != null && from.equals("MakeTitleCoverActivity")) {
                        intent.putExtra("needClip", true);
                    }
                    if (from != null && from.equals("portrait")) {
                        intent.putExtra("portrait", true);
                    }
                    startActivityForResult(intent, requestCodeEdit);
                }

            }
        });
    }

    private void setupAdapters() {
        // The fragment list must be filled before the adapter exists, because getItem reads from
        // it.
        setupFragments();

        pagerAdapter = new AlbumsPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        // Seeds the strip with the add-image placeholder, so a fresh screen shows one tile and no
        // real picks.
        PhotoInfo path = new PhotoInfo();
        path.setAddImageIcon(true);
        selectedPhotos.add(path);
        photoAdapter = new EditPhotoListAdapter(AlbumsActivity.this, selectedPhotos, maxWidth);
        thumbList.setAdapter(photoAdapter);

    }

    private void bindViews() {
        titleBackLayout = (RelativeLayout) this.findViewById(R.id.title_back_rl);
        titleBackLayout.setVisibility(View.VISIBLE);
        albumsTab = (TextView) findViewById(R.id.title_albums_tv);
        galleryTab = (TextView) findViewById(R.id.title_gallery_tv);
        viewPager = (CustomViewPager) findViewById(R.id.activity_albums_viewpager);
        viewPager.setScanScroll(false);
        titleRightLayout = (RelativeLayout) findViewById(R.id.title_right_rl);
        rightText = (TextView) findViewById(R.id.title_right_tv);
        rightText.setTextColor(Color.WHITE);
        titleRightLayout.setVisibility(View.VISIBLE);
        rightText.setText(getString(R.string.next_step));
        thumbList = (HorizontalListView) this.findViewById(R.id.lv_gallery);
        thumbContainer = (LinearLayout) this.findViewById(R.id.ll_gallery);
        nextStepButton = (ImageView) findViewById(R.id.fragment_albums_next_step_iv);
        selectNumberText = (TextView) findViewById(R.id.fragment_albums_select_number);
    }

    private void setupFragments() {
        fragments.add(new AlbumsFragment());
        fragments.add(new GalleryFragment());
    }

    /**
     * Serves the two fixed pages and also listens for page changes. Its constructor registers it
     * on viewPager, so the pager must already be bound.
     */
    private class AlbumsPagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {

        public AlbumsPagerAdapter(FragmentManager fm) {
            super(fm);
            viewPager.setOnPageChangeListener(this);

        }

        /**
         * Returns the stored instances (0 is albums, 1 is gallery, and any other position gives
         * null). This lets the activity later cast fragments.get(0) to AlbumsFragment and reach
         * the same fragment that is on screen.
         */
        @Override
        public Fragment getItem(int arg0) {
            Fragment fragment = null;
            switch (arg0) {
            case 0:
                fragment = fragments.get(0);
                break;
            case 1:
                fragment = fragments.get(1);
                break;

            default:
                break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            if (positionOffsetPixels > 0) {
                viewPager.getCurrentItem();
            }
        }

        /**
         * Keeps the tab highlight in step with the page, whether the page changed by a swipe or by
         * a tab tap through setCurrentItem.
         */
        @Override
        public void onPageSelected(int arg0) {
            Logger.debug(TAG, "onPageSelected");
            switch (arg0) {
            case 0:
                showAlbumsTab();
                break;
            case 1:
                showGalleryTab();
                break;

            default:
                break;
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // Back closes the screen. The tabs move the pager, and onPageSelected then restyles them.
        case R.id.title_back_rl:
            finish();
            break;
        case R.id.title_albums_tv:
            viewPager.setCurrentItem(0);
            break;
        case R.id.title_gallery_tv:
            viewPager.setCurrentItem(1);
            break;
        case R.id.title_right_rl:
            // The title's right-hand button reuses the next-step handler, so both controls follow
            // the same 0/1/many rule.
            nextStepButton.performClick();
            break;
        }
    }

    // 打开系统相机
    public void openCamera() {
        // Both camera and storage permission are required. If either is missing, they are
        // requested with code 10003, and onRequestPermissionsResult calls this method again once
        // both are granted.
        if ((PermissionChecker.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
                && (PermissionChecker.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
            // The file name is "albums" followed by the current milliseconds and ".jpg", inside
            // the handwriting directory, which is created first.
            String filename = "albums" + System.currentTimeMillis() + ".jpg";
            FileUtil.createDirectory(AppPaths.handwritingDir);
            String path = AppPaths.handwritingDir + File.separator + filename;
            cameraFile = new File(path);

            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraIntent.addCategory(Intent.CATEGORY_DEFAULT);
            // For one device model no EXTRA_OUTPUT is set, and onActivityResult resolves the file
            // from the returned Uri instead. Other devices get a provider Uri for cameraFile.
            if (!"LG-H868".equals(Build.MODEL)) {
                Uri pathUri = AppFileProvider.getUriForIntent(AlbumsActivity.this, cameraIntent, cameraFile);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, pathUri);
            }

            cameraIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
            startActivityForResult(cameraIntent, REQUEST_CAMERA);
        } else {

            ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE }, 10003);

        }
    }

    /**
     * resetTabColors greys both tabs first. This tab is then highlighted, its divider is shown and
     * the gallery divider is hidden.
     */
    private void showAlbumsTab() {
        resetTabColors();
        albumsTab.setTextColor(getResources().getColor(R.color.yellow_eec339));
        View dividerGallery = (View) findViewById(R.id.title_gallery_divider);
        dividerGallery.setVisibility(View.INVISIBLE);
        dividerGallery = (View) findViewById(R.id.title_albums_divider);
        dividerGallery.setVisibility(View.VISIBLE);

    }

    /**
     * This mirrors showAlbumsTab for the second page.
     */
    private void showGalleryTab() {
        resetTabColors();
        galleryTab.setTextColor(getResources().getColor(R.color.yellow_eec339));

        View dividerGallery = (View) findViewById(R.id.title_gallery_divider);
        dividerGallery.setVisibility(View.VISIBLE);
        dividerGallery = (View) findViewById(R.id.title_albums_divider);
        dividerGallery.setVisibility(View.INVISIBLE);

    }

    private void resetTabColors() {
        albumsTab.setTextColor(getResources().getColor(R.color.gray_cccccc));
        galleryTab.setTextColor(getResources().getColor(R.color.gray_cccccc));

    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK goes into the request switch. Result code 102 is handled below, and any
        // other code is ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
            case REQUEST_CAMERA:
                // If external storage is not mounted, the shot is dropped and nothing is added.
                if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    Log.i("TestFile", "SD card is not avaiable/writeable right now.");
                    return;
                }
                // For the model that got no EXTRA_OUTPUT, the file path is read from the
                // MediaStore DATA column of the first row behind the returned Uri.
                if ("LG-H868".equals(Build.MODEL)) {
                    Uri localUri = data.getData();

                    String filename = "";

                    String[] projection = { MediaStore.Images.Media.DATA };
                    Cursor cursor = managedQuery(localUri, projection, null, null, null);
                    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    cursor.moveToFirst();
                    filename = cursor.getString(column_index);
                    cameraFile = new File(filename);
                }

                savedFile = new File(AppPaths.pictureCacheDir, "camera" + System.currentTimeMillis() + ".jpg");
                Log.e("test", "fromFile=" + cameraFile);
                FileUtils.mkdirs(savedFile.getParentFile());

                PhotoInfo photoInfo = new PhotoInfo();
                Random random = new Random();
                photoInfo.setPhotoId(random.nextInt());
                photoInfo.setPhotoPath(cameraFile.getAbsolutePath());
                photoInfo.setUsedPhotoPath(cameraFile.getAbsolutePath());
                // For the portrait and title-cover callers, the selection is replaced by just this
                // shot, which goes straight to the single editor with the matching flag.
                if (from != null && (from.equals("portrait") || from.equals("MakeTitleCoverActivity"))) {
                    selectedPhotos.clear();
                    selectedPhotos.add(photoInfo);
                    Intent intent = new Intent(AlbumsActivity.this, SinglePictureEditActivity.class);
                    intent.putExtra("SelectPhotoList", selectedPhotos);
                    if (from.equals("MakeTitleCoverActivity")) {
                        intent.putExtra("needClip", true);
                    }
                    if (from.equals("portrait")) {
                        intent.putExtra("portrait", true);
                    }
                    startActivityForResult(intent, requestCodeEdit);

                } else {

                    // Removes the placeholder, with the loop stopping right after the removal,
                    // then appends the shot and re-adds a placeholder while the list has fewer
                    // than 6 entries. For example, 4 photos plus a placeholder becomes 4 photos,
                    // then 5 with the shot, and 5 is less than 6 so a placeholder is added back.
                    // Starting from 5 photos, the list ends at 6 real photos with no placeholder.
                    for (final PhotoInfo path1 : selectedPhotos) {
                        if (path1.isAddImageIcon()) {
                            selectedPhotos.remove(path1);
                            break;
                        }
                    }
                    selectedPhotos.add(photoInfo);
                    if (selectedPhotos.size() < 6) {
                        PhotoInfo path = new PhotoInfo();
                        path.setAddImageIcon(true);
                        selectedPhotos.add(path);
                    }
                    photoAdapter.notifyDataSetChanged();
                }
                // Announces the new file to the media scanner, refreshes the albums fragment's
                // list and updates the counter and next-step styling.
                scanMediaFile(cameraFile.getAbsolutePath());
                ((AlbumsFragment) fragments.get(0)).photoListAdapter.notifyDataSetChanged();
                refreshSelectionState();

                break;
            case REQUEST_EDIT:
                returnImagePath(data);
                break;

            case requestCodeEdit:
            	// The editor reports its output under "ImagePath". That value is passed to the
            	// caller under EXTRA_IMAGE_PATH and the picker closes.
            	String path = data.getStringExtra("ImagePath");
            	Intent intent = new Intent();
            	intent.putExtra(EXTRA_IMAGE_PATH, path);
            	setResult(RESULT_OK,intent);
            	finish();
            	break;
            }
        } else if (resultCode == 102) {
            Intent edit = new Intent();
            edit.putExtra(EXTRA_IMAGE_PATH, VALUE_DELETE);
            setResult(RESULT_OK, edit);
            finish();
        }
    }

    /**
     * When image_is_edit is true, the path comes from extra_output and is also shown in a toast.
     * Otherwise it comes from file_path. Either way it is returned under EXTRA_IMAGE_PATH and the
     * activity finishes.
     */
    private void returnImagePath(Intent data) {
        String path = data.getStringExtra("extra_output");
        boolean isFinish = data.getBooleanExtra("image_is_edit", false);
        if (isFinish) {
            Toast.makeText(AlbumsActivity.this, path, Toast.LENGTH_LONG).show();
        } else {
            path = data.getStringExtra("file_path");
        }
        Intent result = new Intent();
        result.putExtra(EXTRA_IMAGE_PATH, path);
        setResult(RESULT_OK, result);
        finish();
    }

    private void scanMediaFile(String filePath) {
        Uri scanFileUri = Uri.parse("file://" + filePath);
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scanFileUri));
    }

    /**
     * Reads the DATA and ORIENTATION columns from the first row for the Uri and decodes that file.
     * When the orientation is a non-zero number, the bitmap is rotated by that many degrees. A
     * null cursor or a null path ends the method early, and a null or empty orientation counts as
     * 0.
     */
    private void rotatePictureFromUri(Uri uri) {
        String[] filePathColumn = { MediaStore.Images.Media.DATA, MediaStore.Images.ImageColumns.ORIENTATION };
        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();

            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            String picturePath = cursor.getString(columnIndex); // 图片文件路径

            int columnIndex2 = cursor.getColumnIndex(filePathColumn[1]);
            String orientation = cursor.getString(columnIndex2); // 旋转角度

            cursor.close();
            if (picturePath == null) {
                return;
            }

            Bitmap bitmap = BitmapFactory.decodeFile(picturePath);

            int digree = 0;
            if (orientation == null || "".equals(orientation)) {
                digree = 0;
            } else {
                digree = Integer.parseInt(orientation);
            }
            if (digree != 0) {
                // 旋转图片
                Matrix m = new Matrix();
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                m.setRotate(digree);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, m, true);// 从新生成图片
            }
        }
    }

    /**
     * 刷新当前的选择状态
     */
    public void refreshSelectionState() {
        // The multi-select look needs more than one list entry and multi-select enabled in the
        // GalleryFinal config. Otherwise the hint and the disabled next-step image are shown.
        if (selectedPhotos.size() > 1 && GalleryFinal.getFunctionConfig().isMutiSelect()) {
            int selectedCount = 0;
            for (final PhotoInfo path1 : selectedPhotos) {
                if (!path1.isAddImageIcon()) {
                    selectedCount++;
                }
            }
            // The count sits right after the four-character prefix "已选择 ". The span over index 4
            // to 5 therefore colours it, for example the "3" in "已选择 3 张". Only the first digit is
            // coloured when the count has more digits.
            String lastText = "已选择 " + selectedCount + " 张";
            SpannableString spannableString = new SpannableString(lastText);
            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.yellow_eec339)), 4, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            selectNumberText.setText(spannableString);
            rightText.setTextColor(getResources().getColor(R.color.yellow_eec339));
            nextStepButton.setImageResource(R.mipmap.picture_edit_next_step);
        } else {
            selectNumberText.setText("可选择1~6张图片");
            selectNumberText.setTextColor(getResources().getColor(R.color.white_cccccc));
            rightText.setTextColor(getResources().getColor(R.color.white));
            nextStepButton.setImageResource(R.mipmap.picture_edit_next_step_disable);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // For code 10002, a missing storage permission shows a toast and closes the screen. When
        // it is granted, the albums fragment reloads its photos, and any exception is only
        // printed.
        if (requestCode == 10002) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ToastUtils.showToast(this, "为了正常使用图片选取功能，请允许手迹秀秀使用存储权限。");
                finish();
            } else {
                try {
                    ((AlbumsFragment) fragments.get(0)).loadPhotos();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == 10003) {
            // Both permissions are rechecked here, and openCamera runs only when both are granted.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // At least one of the two permissions was refused, so the camera is not opened and
                // a hint toast is shown.
                ToastUtils.showToast(this, "请打相机权限");
            } else {
                openCamera();
            }
        }
    }
}
