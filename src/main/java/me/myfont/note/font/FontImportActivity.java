/*
 * Previews a font file handed over by another app and, on request, imports it into the app's local
 * font folder. initData reads the file from an ACTION_SEND stream extra or an ACTION_VIEW data
 * uri. Content uris are first copied into a temp folder by copyTemp, while file uris are checked
 * by isFilePathAllowed and used in place. updateView then applies the typeface to three preview
 * views and shows the font's name, and the scale buttons resize that text. The import button
 * copies ttfPath into the font folder, and onCopyFileComplete reports the outcome, restarts at
 * SplashActivity and closes this screen.
 */
package me.myfont.note.font;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import com.qsmaxmin.qsbase.common.aspect.Permission;
import com.qsmaxmin.qsbase.common.aspect.ThreadPoint;
import com.qsmaxmin.qsbase.common.aspect.ThreadType;
import com.qsmaxmin.qsbase.common.log.L;
import com.qsmaxmin.qsbase.common.utils.QsHelper;
import com.qsmaxmin.qsbase.common.utils.StreamCloseUtils;
import com.qsmaxmin.qsbase.common.viewbind.annotation.Bind;
import com.qsmaxmin.qsbase.common.viewbind.annotation.OnClick;
import com.qsmaxmin.qsbase.common.widget.toast.QsToast;
import com.qsmaxmin.qsbase.mvp.QsABActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import me.myfont.note.NoteApplication;
import me.myfont.note.R;
import me.myfont.note.api.AppPaths;
import me.myfont.note.ui.main.SplashActivity;
import me.myfont.note.util.FontNameReader;

public class FontImportActivity extends QsABActivity {

    @Bind(R.id.tv_title) TextView titleView;
    @Bind(R.id.tv_content_title) TextView contentTitleView;
    @Bind(R.id.tv_content_author) TextView contentAuthorView;
    @Bind(R.id.tv_content) TextView contentView;

    /**
     * Base sizes of the three preview views in density-independent units, captured once in
     * initData. applyTextSize multiplies these base values by the current scale, so repeated
     * presses never compound.
     */
    private float contentTitleSize;
    private float contentAuthorSize;
    private float contentSize;

    // preview text scale steps, starting at 1.0
    private float[] scales     = new float[]{0.8f, 0.9f, 1.0f, 1.1f, 1.2f};
    /**
     * Index into scales, kept within 0..scales.length-1 by the scale buttons. Each press moves one
     * step, so the preview ranges from 80% to 120% of its base size.
     */
    private int     scaleIndex = 2;
    /**
     * Path of the font being previewed, set from a file uri or from the temp copy. It stays null
     * until one of those succeeds, and copyFile treats an empty value as a failed import.
     */
    private String  ttfPath;

    @Override public int actionbarLayoutId() {
        return R.layout.actionbar_title_back;
    }

    @Override public boolean isTransparentStatusBar() {
        return true;
    }

    @Override public int layoutId() {
        return R.layout.activity_font_import;
    }

    @Permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    @Override public void initData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        String action = intent.getAction();
        // A null action becomes an empty string, because the switch below works on a String and
        // would throw on null.
        if (TextUtils.isEmpty(action)) action = "";
        L.i(initTag(), "initData... action:" + action);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Dividing the pixel size by density gives values for setTextSize(float), which takes
        // scaled pixels; for example, 48px at density 3 gives 16.
        contentTitleSize = contentTitleView.getTextSize() / dm.density;
        contentAuthorSize = contentAuthorView.getTextSize() / dm.density;
        contentSize = contentView.getTextSize() / dm.density;
        final String showLog = "showLog " + " uri:" + action + " uri:" + (intent.getData() == null ? "null" : intent.getData().toString());
        L.i(initTag(), showLog);
        switch (action) {
            case Intent.ACTION_SEND:
                if (intent.hasExtra(Intent.EXTRA_STREAM)) {
                    Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                    if (isUriValid(uri)) {
                        // Shared content can only be read through the content resolver, so it is
                        // copied to a real file first. Other schemes are read directly from their
                        // path after the data-directory check.
                        if ("content".equals(uri.getScheme())) {
                            copyTemp(uri);
                        } else if (isFilePathAllowed(uri)) {
                            ttfPath = uri.getPath();
                            L.i(initTag(), "intent ACTION_SEND ttfPath =" + ttfPath);
                            // Only paths ending in .ttf are previewed here. ttfPath is still kept
                            // even when the preview is skipped, so it can be imported later.
                            if (!TextUtils.isEmpty(ttfPath) && ttfPath.endsWith(".ttf")) {
                                updateView(ttfPath);
                            }
                        }
                    }
                }
                break;

            case Intent.ACTION_VIEW:
                Uri uri = intent.getData();
                if (isUriValid(uri)) {
                    if (uri == null) return;
                    if ("content".equals(uri.getScheme())) {
                        copyTemp(uri);
                    } else if (isFilePathAllowed(uri)) {
                        ttfPath = uri.getPath();
                        L.i(initTag(), "intent ACTION_VIEW ttfPath =" + ttfPath);
                        updateView(ttfPath);
                    }
                }
                break;

            default:
                break;
        }
    }


    /**
     * Copies a content uri into a fresh file of the temp font folder and previews it.
     */
    @ThreadPoint(ThreadType.WORK) private void copyTemp(final Uri uri) {
        if ("content".equals(uri.getScheme())) {

            // Uses a temp subfolder of the font folder and empties it on each call, so earlier
            // shared copies are removed before the new one is written.
            File localFontDir = new File(AppPaths.localFontsDir + File.separator + "temp");
            if (!localFontDir.exists()) {
                localFontDir.mkdirs();
            } else {
                File[] listFiles = localFontDir.listFiles();
                for (File file : listFiles) {
                    file.delete();
                }
            }
            // Naming the file by the current time in milliseconds gives each copy a distinct name.
            // The folder was just cleared, so this delete only guards against a leftover file with
            // the same name.
            File file = new File(localFontDir, System.currentTimeMillis() + ".ttf");
            if (file.exists()) file.delete();
            InputStream inputStream = null;
            FileOutputStream outputStream = null;
            try {
                inputStream = getContentResolver().openInputStream(uri);
                if (inputStream != null) {
                    outputStream = new FileOutputStream(file);
                    int len;
                    byte[] buffer = new byte[1024];
                    // Copies in 1024-byte chunks until read reports the end of the stream. ttfPath
                    // and the preview are set only after the whole stream has been written.
                    while ((len = inputStream.read(buffer)) > 0) {
                        outputStream.write(buffer, 0, len);
                    }
                    ttfPath = file.getAbsolutePath();
                    updateView(ttfPath);
                } else {
                    QsToast.show("导入失败！");
                }
            } catch (FileNotFoundException e) {
                QsToast.show("导入失败！");
                e.printStackTrace();
            } catch (IOException e) {
                QsToast.show("导入失败！");
                e.printStackTrace();
            } catch (Exception e) {
                QsToast.show("导入失败！");
                e.printStackTrace();
            } finally {
                StreamCloseUtils.close(inputStream, outputStream);
            }
        }
    }

    @ThreadPoint(ThreadType.WORK) private void copyFile(String ttfPath) {
        if (TextUtils.isEmpty(ttfPath)) {
            onCopyFileComplete(false);
            return;
        }
        File file = new File(ttfPath);
        if (file.exists()) {
            File localFontDir = new File(AppPaths.localFontsDir);
            if (!localFontDir.exists()) {
                localFontDir.mkdirs();
            }
            // The import keeps the source file's name inside the font folder and replaces any font
            // already stored under that name.
            File localFontFile = new File(localFontDir, file.getName());
            if (localFontFile.exists()) localFontFile.delete();
            FileOutputStream fos = null;
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(ttfPath);
                fos = new FileOutputStream(localFontFile);
                int len;
                byte[] buffer = new byte[1024];
                while ((len = fis.read(buffer)) > 0) {
                    fos.write(buffer, 0, len);
                }
                // Success is reported only after the whole file is written. The empty-path,
                // missing-file and IO-error paths also go through onCopyFileComplete, so the
                // progress dialog is dismissed on those paths too.
                onCopyFileComplete(true);
            } catch (FileNotFoundException e) {
                onCopyFileComplete(false);
                e.printStackTrace();
            } catch (IOException e) {
                onCopyFileComplete(false);
                e.printStackTrace();
            } finally {
                StreamCloseUtils.close(fis, fos);
            }
        } else {
            onCopyFileComplete(false);
        }
    }

    @ThreadPoint(ThreadType.MAIN) private void onCopyFileComplete(boolean isSuccess) {
        if (progressDialog != null) progressDialog.dismiss();
        if (isSuccess) {
            // The success message differs depending on whether the current user is logged in; the
            // failure message is the same either way.
            if (((NoteApplication) QsHelper.getInstance().getApplication()).getCurrentUser().isLogin()) {
                QsToast.show("导入成功！");
            } else {
                QsToast.show("导入成功，快去登录看看吧！");
            }
        } else {
            QsToast.show("导入失败！");
        }
        // When other activities sit below this one on the stack, a broadcast with flag 1 tells
        // them about the import. Whatever the outcome, the screen then goes to SplashActivity and
        // finishes.
        if (QsHelper.getInstance().getScreenHelper().getActivityStack().size() > 1) {
            Intent intent = new Intent("me.myFont.show.fontDownloadReceiver");
            intent.putExtra("flag", 1);
            NoteApplication.getInstance().sendBroadcast(intent);
        }
        intent2Activity(SplashActivity.class);
        activityFinish();
    }

    @OnClick({R.id.tv_import, R.id.iv_scale_down, R.id.iv_scale_up, R.id.view_back})
    @Override public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.tv_import:
                // A new dialog is created for each press and stored in the field. This lets
                // onCopyFileComplete, which is annotated for the main thread, dismiss it after the
                // work-thread copy.
                progressDialog = new ProgressDialog(this);
                progressDialog.setTitle(getString(R.string.loading));
                progressDialog.show();
                copyFile(ttfPath);
                break;

            case R.id.iv_scale_up:
                if (scaleIndex < scales.length - 1) {
                    ++scaleIndex;
                    applyTextSize();
                }
                break;

            case R.id.iv_scale_down:
                if (scaleIndex > 0) {
                    --scaleIndex;
                    applyTextSize();
                }
                break;

            case R.id.view_back:
                onBackPressed();
                break;
        }
    }

    private void applyTextSize() {
        if (scaleIndex < scales.length) {
            contentTitleView.setTextSize(contentTitleSize * scales[scaleIndex]);
            contentAuthorView.setTextSize(contentAuthorSize * scales[scaleIndex]);
            contentView.setTextSize(contentSize * scales[scaleIndex]);
        }
    }

    /**
     * Applies one Typeface to all three preview views, then reads the font's preferred name for
     * the action-bar title. The name is read even when the file is missing, and a read error just
     * leaves the title unchanged.
     */
    @ThreadPoint(ThreadType.MAIN) private void updateView(String ttfPath) {
        File ttfFile = new File(ttfPath);
        if (ttfFile.exists()) {
            Typeface typeface = Typeface.createFromFile(ttfFile);
            contentTitleView.setTypeface(typeface);
            contentAuthorView.setTypeface(typeface);
            contentView.setTypeface(typeface);
        } else {
            QsToast.show("字体文件不存在");
        }
        try {
            FontNameReader reader = new FontNameReader();
            reader.loadFromFile(ttfPath);
            titleView.setText(reader.getPreferredName());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * A null uri shows a failure toast and finishes the activity, so callers only need to stop
     * when this returns false.
     */
    private boolean isUriValid(Uri uri) {
        if (uri == null) {
            QsToast.show("导入失败");
            activityFinish();
            return false;
        }
        return true;
    }

    private boolean isFilePathAllowed(Uri uri) {
        String path = uri.getPath();
        if (path == null) {
            QsToast.show("导入失败");
            activityFinish();
            return false;
        }
        boolean allowed;
        try {
            // Both paths are made canonical so that symbolic links and .. segments cannot hide a
            // target inside the app's own data directory. For example, with data dir
            // /data/data/app, /data/data/app/files/x.ttf is refused while /data/data/appx/x.ttf
            // passes, because the prefix test adds the separator.
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            allowed = !target.equals(dataDir) && !target.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            // If either path cannot be resolved, the uri is refused; like other refusals, this
            // shows a toast and finishes the activity.
            allowed = false;
        }
        if (!allowed) {
            QsToast.show("导入失败");
            activityFinish();
        }
        return allowed;
    }

    /**
     * Shared between the import click and onCopyFileComplete; it stays null until the first import
     * press.
     */
    ProgressDialog progressDialog;
}
