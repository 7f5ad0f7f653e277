// Stand-in for the image-edit library (not served by any registry): the shrunk name of
// editimage.utils.Matrix3 (c() = inverseMatrix(), a() = getValues()).
package com.xinlan.imageeditlibrary.editimage.f;

import com.xinlan.imageeditlibrary.editimage.utils.Matrix3;

public class e extends Matrix3 {

    public e(float[] values) {
        super(values);
    }

    /** inverseMatrix() */
    public e c() {
        return new e(inverseValues());
    }

    /** getValues() */
    public float[] a() {
        return getValues();
    }
}
