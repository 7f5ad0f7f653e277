// Stand-in for the QsBase library (not served by any registry): the pull position of a
// PtrFrameLayout; the served ultra-ptr indicator does the work.
package com.qsmaxmin.qsbase.common.widget.ptr.indicator;

public class PtrIndicator extends in.srain.cube.views.ptr.indicator.PtrIndicator {
}
