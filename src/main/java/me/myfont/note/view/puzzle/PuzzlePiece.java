package me.myfont.note.view.puzzle;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;

/**
 * One picture of a collage: its bitmap, the area it fills and how it is placed there.
 */
public class PuzzlePiece {

    Bitmap bitmap;
    /** Index of the area this piece fills. */
    int areaIndex;
    /** Maps the bitmap into view pixels. */
    final Matrix matrix = new Matrix();

    PuzzlePiece(Bitmap bitmap, int areaIndex) {
        this.bitmap = bitmap;
        this.areaIndex = areaIndex;
    }

    boolean hasBitmap() {
        return bitmap != null && !bitmap.isRecycled() && bitmap.getWidth() > 0 && bitmap.getHeight() > 0;
    }

    /** The smallest scale at which the bitmap covers the rectangle. */
    float coverScale(RectF rect) {
        if (!hasBitmap()) {
            return 1f;
        }
        return Math.max(rect.width() / bitmap.getWidth(), rect.height() / bitmap.getHeight());
    }

    /** Writes into {@code out} the centre-crop placement of the bitmap in the rectangle. */
    void centreCrop(RectF rect, Matrix out) {
        out.reset();
        if (!hasBitmap()) {
            return;
        }
        float scale = coverScale(rect);
        out.setScale(scale, scale);
        out.postTranslate(rect.centerX() - bitmap.getWidth() * scale / 2f,
                rect.centerY() - bitmap.getHeight() * scale / 2f);
    }

    /** The bitmap's rectangle in view pixels under {@code m}. */
    RectF mappedBounds(Matrix m) {
        RectF r = new RectF(0, 0, hasBitmap() ? bitmap.getWidth() : 0, hasBitmap() ? bitmap.getHeight() : 0);
        m.mapRect(r);
        return r;
    }
}
