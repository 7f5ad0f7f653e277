// Stand-in for the QsBase library (not served by any registry): the view side of a QsPresenter.
package com.qsmaxmin.qsbase.mvp;

public interface QsIView {
}
