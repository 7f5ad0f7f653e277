// Stand-in for the QsBase library (not served by any registry): a fragment with a presenter made
// from its type argument, @Bind/@OnClick binding, and a loading / content / empty view switch.
package com.qsmaxmin.qsbase.mvp.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qsmaxmin.qsbase.QsApplication;
import com.qsmaxmin.qsbase.common.utils.QsHelper;
import com.qsmaxmin.qsbase.common.viewbind.ViewBindHelper;
import com.qsmaxmin.qsbase.mvp.QsABActivity;
import com.qsmaxmin.qsbase.mvp.QsIView;
import com.qsmaxmin.qsbase.mvp.presenter.QsPresenter;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class QsFragment<P extends QsPresenter> extends Fragment implements QsIView {
    private P       presenter;
    private View    rootView;
    private View    loadingView;
    private View    contentView;
    private View    emptyView;
    private boolean dataInitialized;

    /**
     * Content layout; 0 lets createContentView build the content.
     */
    public int layoutId() {
        return 0;
    }

    public abstract void initData(Bundle savedInstanceState);

    /**
     * Called each time the fragment's view is shown (again), after initData, to set the activity
     * title.
     */
    public void onActionBar() {
    }

    /**
     * Target of the @OnClick annotations of subclasses.
     */
    public void onViewClick(View v) {
    }

    /**
     * The content view: the layoutId() layout. Subclasses without a layout build it here.
     */
    protected View createContentView(LayoutInflater inflater, ViewGroup parent) {
        if (layoutId() != 0) return inflater.inflate(layoutId(), parent, false);
        return new FrameLayout(inflater.getContext());
    }

    /**
     * Whether the loading view shows until showContentView or showEmptyView is called.
     */
    protected boolean showLoadingFirst() {
        return true;
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView != null) {
            // Kept across back-stack returns, so its data and state stay.
            if (rootView.getParent() instanceof ViewGroup) ((ViewGroup) rootView.getParent()).removeView(rootView);
            return rootView;
        }
        Context context = inflater.getContext();
        FrameLayout root = new FrameLayout(context);
        contentView = createContentView(inflater, root);
        root.addView(contentView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        ProgressBar progressBar = new ProgressBar(context);
        FrameLayout loadingFrame = new FrameLayout(context);
        loadingFrame.addView(progressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        loadingView = loadingFrame;
        root.addView(loadingView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        emptyView = createEmptyView(inflater, root);
        root.addView(emptyView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        rootView = root;
        switchTo(showLoadingFirst() ? loadingView : contentView);
        ViewBindHelper.bind(this, rootView);
        return rootView;
    }

    /**
     * The application's emptyLayoutId() layout, or a centred text view that carries the app's id
     * "tv_empty_default" when it has one.
     */
    private View createEmptyView(LayoutInflater inflater, ViewGroup parent) {
        QsApplication application = QsHelper.getInstance().getApplication();
        if (application != null && application.emptyLayoutId() != 0) {
            return inflater.inflate(application.emptyLayoutId(), parent, false);
        }
        Context context = inflater.getContext();
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        int id = context.getResources().getIdentifier("tv_empty_default", "id", context.getPackageName());
        if (id != 0) textView.setId(id);
        return textView;
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initData first: titles set in onActionBar may come from the arguments it reads.
        if (!dataInitialized) {
            dataInitialized = true;
            initData(savedInstanceState);
        }
        onActionBar();
    }

    @SuppressWarnings("unchecked")
    public P getPresenter() {
        if (presenter == null) {
            presenter = (P) createPresenter();
            presenter.initPresenter(this);
        }
        return presenter;
    }

    /**
     * An instance of the first QsPresenter type argument found up the class hierarchy.
     */
    private QsPresenter createPresenter() {
        for (Class<?> clazz = getClass(); clazz != null && clazz != Object.class; clazz = clazz.getSuperclass()) {
            Type type = clazz.getGenericSuperclass();
            if (!(type instanceof ParameterizedType)) continue;
            for (Type argument : ((ParameterizedType) type).getActualTypeArguments()) {
                if (argument instanceof Class && QsPresenter.class.isAssignableFrom((Class<?>) argument)) {
                    try {
                        return (QsPresenter) ((Class<?>) argument).newInstance();
                    } catch (java.lang.InstantiationException | IllegalAccessException e) {
                        throw new IllegalStateException("cannot create presenter " + argument, e);
                    }
                }
            }
        }
        return new QsPresenter();
    }

    public void setActivityTitle(final Object title) {
        QsHelper.getInstance().getThreadHelper().runOnMain(new Runnable() {
            @Override public void run() {
                FragmentActivity activity = getActivity();
                if (activity instanceof QsABActivity) {
                    ((QsABActivity) activity).setActivityTitle(title, 0);
                } else if (activity != null) {
                    activity.setTitle(String.valueOf(title));
                }
            }
        });
    }

    public void showLoadingView() {
        switchOnMain(true, false);
    }

    public void showContentView() {
        switchOnMain(false, true);
    }

    public void showEmptyView() {
        switchOnMain(false, false);
    }

    private void switchOnMain(final boolean loading, final boolean content) {
        QsHelper.getInstance().getThreadHelper().runOnMain(new Runnable() {
            @Override public void run() {
                if (rootView == null) return;
                switchTo(loading ? loadingView : content ? contentView : emptyView);
            }
        });
    }

    private void switchTo(View shown) {
        loadingView.setVisibility(shown == loadingView ? View.VISIBLE : View.GONE);
        contentView.setVisibility(shown == contentView ? View.VISIBLE : View.GONE);
        emptyView.setVisibility(shown == emptyView ? View.VISIBLE : View.GONE);
    }
}
