/*
 * Shows recommended search tags as clickable chips in a flow layout. initData fixes chip sizes
 * from screen density, then asks SearchRecommendPresenter for the tags. The presenter calls
 * updateUI back, and ThreadAspect runs applyUpdateUI on the main thread to rebuild the chips or
 * show the empty view. Tapping a chip passes its id and name to the hosting SearcherActivity's
 * search.
 */
package me.myfont.note.searcher.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.qsmaxmin.qsbase.common.aspect.ThreadAspect;
import com.qsmaxmin.qsbase.common.aspect.ThreadPoint;
import com.qsmaxmin.qsbase.common.aspect.ThreadType;
import com.qsmaxmin.qsbase.common.viewbind.annotation.Bind;
import com.qsmaxmin.qsbase.mvp.fragment.QsFragment;

import java.util.List;

import me.myfont.note.R;
import me.myfont.note.common.response.LabelListResponse;
import me.myfont.note.common.widget.flowlayout.FlowLayout;
import me.myfont.note.searcher.SearcherActivity;
import me.myfont.note.searcher.presenter.SearchRecommendPresenter;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class SearchRecommendFragment extends QsFragment<SearchRecommendPresenter> {
    /**
     * AspectJ static description of updateUI, built once in preClinit and reused by every join
     * point updateUI creates.
     */
    private static JoinPoint.StaticPart updateUiStaticPart = null;
    @Bind(R.id.fl_content) FlowLayout flowLayout;

    private int horizontalPadding;
    private int verticalPadding;
    private int horizontalMargin;
    private int verticalMargin;

    static {
        // Must run before any updateUI call, since updateUI builds its join point from
        // updateUiStaticPart.
        preClinit();
    }

    private static void preClinit() {
        Factory factory = new Factory("SearchRecommendFragment.java", SearchRecommendFragment.class);
        updateUiStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "updateUI", "me.myfont.note.searcher.fragment.SearchRecommendFragment", "java.util.List",
                        "searchHistoryList", "", "void"), 53);
    }

    public static SearchRecommendFragment newInstance() {
        return new SearchRecommendFragment();
    }

    @Override public int layoutId() {
        return R.layout.fragment_search_recommend;
    }


    /**
     * Converts dp to pixels with truncating casts: at density 3.0, 17 dp padding becomes 51 px and
     * 12 dp margin 36 px. Sizes are set before the tag request starts, so chips built from its
     * result use them.
     */
    @Override public void initData(Bundle savedInstanceState) {
        float density = getResources().getDisplayMetrics().density;
        horizontalPadding = (int) (17 * density);
        verticalPadding = (int) (6 * density);
        horizontalMargin = (int) (6 * density);
        verticalMargin = (int) (12 * density);

        getPresenter().requestSearchTag();
    }

    static final void applyUpdateUI(SearchRecommendFragment fragment, List<LabelListResponse.LabelItem> searchHistoryList, JoinPoint joinPoint) {
        // A null or empty list shows the empty view and leaves old chips in place; otherwise all
        // chips are removed first, so repeated calls don't append duplicates.
        if (searchHistoryList != null && searchHistoryList.size() > 0) {
            fragment.flowLayout.removeAllViews();
            for (LabelListResponse.LabelItem item : searchHistoryList) {
                fragment.flowLayout.addView(fragment.createTagView(item));
            }
            fragment.showContentView();
        } else {
            fragment.showEmptyView();
        }
    }

    // Hands the body in applyUpdateUI to ThreadAspect, which runs it on the main thread.
    @ThreadPoint(ThreadType.MAIN)
    public void updateUI(List<LabelListResponse.LabelItem> searchHistoryList) {
        try {
            JoinPoint joinPoint = Factory.makeJP(updateUiStaticPart, this, this, searchHistoryList);
            ThreadAspect aspect = ThreadAspect.aspectOf();
            // Order must match UpdateUiClosure, which reads the fragment, the list and the join
            // point from slots 0, 1 and 2.
            Object[] state = {this, searchHistoryList, joinPoint};
            aspect.onMainExecutor(new UpdateUiClosure(state).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    private View createTagView(LabelListResponse.LabelItem item) {
        TextView textView = new TextView(getContext());
        textView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        textView.setBackgroundResource(R.drawable.shape_rect_white_5radius_yellow_stroke);
        textView.setText(item.labelName);
        textView.setTextColor(getResources().getColorStateList(R.color.yellow_eec339));
        textView.setTextSize(13);

        // -2 is WRAP_CONTENT for width and height; the bottom margin is zero, so rows are spaced
        // only by the top margin.
        FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(-2, -2);
        params.setMargins(horizontalMargin, verticalMargin, horizontalMargin, 0);
        textView.setLayoutParams(params);

        textView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Searches only when the host is SearcherActivity; otherwise, including a null
                // activity after detaching, the tap does nothing.
                FragmentActivity activity = SearchRecommendFragment.this.getActivity();
                if (activity instanceof SearcherActivity) {
                    ((SearcherActivity) activity).search(item.labelId, item.labelName);
                }
            }
        });
        return textView;
    }

    // Throws any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
