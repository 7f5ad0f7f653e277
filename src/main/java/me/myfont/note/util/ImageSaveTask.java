/*
 * Base AsyncTask that flattens an edited image. It shows a saving dialog on the UI thread, then
 * renders a copy of the source bitmap on a worker thread while a subclass draws the edits onto it.
 * Finally it hands the result to the subclass and dismisses the dialog. Subclasses supply
 * drawEdits and onImageSaved, and the dialog field is shared between the start and every end path.
 */
package me.myfont.note.util;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.AsyncTask;

import com.xinlan.imageeditlibrary.editimage.EditImageActivity;
import com.xinlan.imageeditlibrary.editimage.utils.Matrix3;

import me.myfont.note.R;

public abstract class ImageSaveTask extends AsyncTask<Bitmap, Void, Bitmap> {
    private Dialog saveDialog;
    private EditImageActivity editImageActivity;

    @Override
    protected Bitmap doInBackground(Bitmap... params) {
        return this.renderEditedImage(params);
    }

    @Override
    @TargetApi(11)
    protected void onCancelled(Bitmap bitmap) {
        this.handleCancelled(bitmap);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        this.handleSaveResult(bitmap);
    }

    public ImageSaveTask(EditImageActivity editImageActivity) {
        this.editImageActivity = editImageActivity;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // When the activity is finishing, no dialog is created and saveDialog stays null; each
        // dismiss below checks for that.
        if (editImageActivity.isFinishing()) {
            return;
        }
        saveDialog = EditImageActivity.getLoadingDialog(editImageActivity, R.string.saving_image, false);
        saveDialog.show();
    }

    /**
     * Only params[0] is used. It is copied into a mutable RGB_565 bitmap, which has no alpha.
     * drawEdits receives the inverse of the image view's matrix, so edits placed in view
     * coordinates can be mapped back onto bitmap pixels.
     */
    protected Bitmap renderEditedImage(Bitmap... params) {
        Matrix imageViewMatrix = editImageActivity.mainImage.getImageViewMatrix();
        Bitmap bitmap = Bitmap.createBitmap(params[0]);
        Bitmap mutableBitmap = bitmap.copy(Bitmap.Config.RGB_565, true);
        Canvas canvas = new Canvas(mutableBitmap);
        float[] imageMatrixValues = new float[9];
        imageViewMatrix.getValues(imageMatrixValues);
        Matrix3 techInfo = new Matrix3(imageMatrixValues).inverseMatrix();
        Matrix scaleMatrix = new Matrix();
        scaleMatrix.setValues(techInfo.getValues());
        drawEdits(canvas, scaleMatrix);
        return mutableBitmap;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (saveDialog != null) {
            saveDialog.dismiss();
        }
    }

    @TargetApi(11)
    protected void handleCancelled(Bitmap result) {
        super.onCancelled(result);
        if (saveDialog != null) {
            saveDialog.dismiss();
        }
    }

    protected void handleSaveResult(Bitmap result) {
        super.onPostExecute(result);
        // onImageSaved runs before the dialog is dismissed, so the dialog stays visible while the
        // subclass handles the result.
        onImageSaved(result);
        if (saveDialog != null) {
            saveDialog.dismiss();
        }
    }

    /**
     * 画编辑过的东西
     */
    public abstract void drawEdits(Canvas canvas, Matrix scaleMatrix);

    /**
     * 栅格化后的图
     */
    public abstract void onImageSaved(Bitmap result);
}
