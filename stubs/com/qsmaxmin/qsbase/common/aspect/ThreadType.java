// Stand-in for the QsBase library (not served by any registry): the threads @ThreadPoint names.
package com.qsmaxmin.qsbase.common.aspect;

public enum ThreadType {
    MAIN, WORK, HTTP
}
