// Stand-in for the image-edit library (not served by any registry): a 3x3 matrix in the row order
// of android.graphics.Matrix#getValues, with its inverse.
package com.xinlan.imageeditlibrary.editimage.utils;

public class Matrix3 {
    private final float[] data = new float[9];

    public Matrix3(float[] values) {
        System.arraycopy(values, 0, data, 0, 9);
    }

    /** A copy of the nine values. */
    public float[] getValues() {
        float[] out = new float[9];
        System.arraycopy(data, 0, out, 0, 9);
        return out;
    }

    /** The inverse (adjugate over determinant); a singular matrix gives the identity. */
    public Matrix3 inverseMatrix() {
        return new Matrix3(inverseValues());
    }

    protected float[] inverseValues() {
        double a = data[0], b = data[1], c = data[2];
        double d = data[3], e = data[4], f = data[5];
        double g = data[6], h = data[7], i = data[8];
        double c00 = e * i - f * h;
        double c01 = -(d * i - f * g);
        double c02 = d * h - e * g;
        double det = a * c00 + b * c01 + c * c02;
        if (det == 0) {
            return new float[]{1, 0, 0, 0, 1, 0, 0, 0, 1};
        }
        double inv = 1.0 / det;
        return new float[]{
                (float) (c00 * inv), (float) (-(b * i - c * h) * inv), (float) ((b * f - c * e) * inv),
                (float) (c01 * inv), (float) ((a * i - c * g) * inv), (float) (-(a * f - c * d) * inv),
                (float) (c02 * inv), (float) (-(a * h - b * g) * inv), (float) ((a * e - b * d) * inv)
        };
    }
}
