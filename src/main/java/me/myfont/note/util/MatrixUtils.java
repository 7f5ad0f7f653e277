/*
 * Reads scale and translation entries from an android.graphics.Matrix and applies them to points
 * stored in a float array.
 */
package me.myfont.note.util;

import android.graphics.Matrix;

public class MatrixUtils {

    public static void mapPoints(Matrix matrix, float[] src) {
        float[] values = new float[9];
        matrix.getValues(values);

        // Uses only the scale entries (0, 4) and the translate entries (2, 5), ignoring skew and
        // perspective. With scale 2 and translate 10, x = 3 becomes 16. Values are overwritten in
        // place.
        src[0] = src[0] * values[0] + values[2];
        src[1] = src[1] * values[4] + values[5];

        // A length of 4 holds two points. Any other length maps only the first pair.
        if (src.length == 4) {
            src[2] = src[2] * values[0] + values[2];
            src[3] = src[3] * values[4] + values[5];
        }
    }

    public static float[] getScaleValues(Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        float[] scaleValues = new float[2];
        scaleValues[0] = values[0];
        scaleValues[1] = values[4];
        return scaleValues;
    }

    public static float[] getMatrixValues(Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        return values;
    }

}
