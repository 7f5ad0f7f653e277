// Stand-in for the QsBase library (not served by any registry): quiet closing of streams.
package com.qsmaxmin.qsbase.common.utils;

import java.io.Closeable;
import java.io.IOException;

public class StreamCloseUtils {

    /**
     * Closes every non-null argument; an error closing one does not keep the others open.
     */
    public static void close(Closeable... closeables) {
        if (closeables == null) return;
        for (Closeable closeable : closeables) {
            if (closeable == null) continue;
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
