/*
 * Lists font search results in a pull-to-refresh list, two fonts per row through SearchResultItem.
 * The keyword and tag id come from the arguments on first load and from search afterwards. Refresh
 * restarts from the first page and loading more asks for the next one, both through
 * SearcherListPresenter with the current values.
 */
package me.myfont.note.searcher.fragment;

import android.os.Bundle;
import android.widget.TextView;

import com.qsmaxmin.qsbase.common.viewbind.annotation.Bind;
import com.qsmaxmin.qsbase.mvp.adapter.QsListAdapterItem;

import me.myfont.note.R;
import me.myfont.note.common.fragment.BasePullListFragment;
import me.myfont.note.common.response.FontDetailResponse;
import me.myfont.note.searcher.adapter.SearchResultItem;
import me.myfont.note.searcher.model.SearchConstants;
import me.myfont.note.searcher.presenter.SearcherListPresenter;

public class SearcherListFragment extends BasePullListFragment<SearcherListPresenter, FontDetailResponse.FontData[]> {
    @Bind(R.id.tv_empty_default) TextView emptyView;

    /**
     * Current query; either may be null, and the presenter uses a non-empty tagId to choose the
     * tag listing over the keyword search.
     */
    private String keyWord, tagId;

    @Override
    public void onRefresh() {
        getPresenter().requestSearcherData(keyWord, tagId, false);
    }

    @Override
    public void onLoad() {
        getPresenter().requestSearcherData(keyWord, tagId, true);
    }

    @Override
    public QsListAdapterItem<FontDetailResponse.FontData[]> getListAdapterItem(int position) {
        return new SearchResultItem();
    }

    public static SearcherListFragment newInstance(Bundle bundle) {
        SearcherListFragment fragment = new SearcherListFragment();
        // A null bundle is replaced so getArguments in initData is never null.
        if (bundle == null) bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        getPtrFrameLayout().setBackgroundResource(getBackgroundColorRes());
        getListView().setDividerHeight(0);
        Bundle bundle = getArguments();
        keyWord = bundle.getString(SearchConstants.SEARCH_KEY_WORD);
        tagId = bundle.getString(SearchConstants.SEARCH_TAG_ID);
        getPresenter().requestSearcherData(keyWord, tagId, false);

        emptyView.setText(getString(R.string.search_empty_tips));
    }

    public void search(String keyWord, String tagId) {
        // Stores the new query before refreshing so the reload uses it.
        this.keyWord = keyWord;
        this.tagId = tagId;
        startRefreshing();
    }

    public int getBackgroundColorRes() {
        return R.color.white;
    }
}
