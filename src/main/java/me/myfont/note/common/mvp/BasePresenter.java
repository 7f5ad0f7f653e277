/*
 * Adds no members to QsPresenter; app presenters extend it to share a common base.
 */
package me.myfont.note.common.mvp;

import com.qsmaxmin.qsbase.mvp.QsIView;
import com.qsmaxmin.qsbase.mvp.presenter.QsPresenter;

public class BasePresenter<Q extends QsIView> extends QsPresenter<Q> {

}
