package me.myfont.note.searcher;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.qsmaxmin.qsbase.common.viewbind.annotation.Bind;
import com.qsmaxmin.qsbase.common.viewbind.annotation.OnClick;
import com.qsmaxmin.qsbase.mvp.QsABActivity;

import java.util.ArrayList;
import java.util.List;

import me.myfont.note.NoteApplication;
import me.myfont.note.R;
import me.myfont.note.searcher.fragment.SearchRecommendFragment;
import me.myfont.note.searcher.fragment.SearcherListFragment;
import me.myfont.note.searcher.model.SearchConstants;
import me.myfont.note.searcher.presenter.SearcherPresenter;

/**
 * The font store search: a search box over the recommended tags, replaced by the result list once
 * a search is made. Typed keywords are kept as a history that the box offers as suggestions.
 */
public class SearcherActivity extends QsABActivity {
    @Bind(R.id.et_search) AutoCompleteTextView searchView;

    private SearcherPresenter    presenter;
    private SearcherListFragment listFragment;

    @Override public int actionbarLayoutId() {
        return R.layout.activity_searcher;
    }

    @Override public boolean isTransparentStatusBar() {
        return true;
    }

    public SearcherPresenter getPresenter() {
        if (presenter == null) {
            presenter = new SearcherPresenter();
            presenter.initPresenter(this);
        }
        return presenter;
    }

    @Override public void initData(Bundle savedInstanceState) {
        // Registered like FontActivity, so "go edit" on a result's detail page closes this screen too.
        NoteApplication.getInstance().addActivity(this);
        searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    search(null, searchView.getText().toString().trim());
                    return true;
                }
                return false;
            }
        });
        searchView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                search(null, String.valueOf(parent.getItemAtPosition(position)));
            }
        });
        commitFragment(SearchRecommendFragment.newInstance());
        getPresenter().load();
    }

    @Override @OnClick({R.id.iv_search, R.id.view_back}) public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.iv_search:
                search(null, searchView.getText().toString().trim());
                break;
            case R.id.view_back:
                onBackPressed();
                break;
        }
    }

    /**
     * Searches by tag when tagId is not empty, otherwise by keyWord. An empty keyword is searched
     * as it is (the result list then shows its empty tips) and is not kept in the history. The
     * first search replaces the recommended tags with the result list; later ones refresh it.
     */
    public void search(String tagId, String keyWord) {
        hideSoftInput();
        if (!TextUtils.isEmpty(tagId)) {
            // A tag shows its name in the box, without opening the history suggestions.
            searchView.setText(keyWord, false);
        } else {
            getPresenter().search(keyWord);
        }
        searchView.dismissDropDown();

        if (listFragment != null && listFragment.getView() != null) {
            // The list fragment takes its arguments the other way round.
            listFragment.search(keyWord, tagId);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString(SearchConstants.SEARCH_KEY_WORD, keyWord);
            bundle.putString(SearchConstants.SEARCH_TAG_ID, tagId);
            listFragment = SearcherListFragment.newInstance(bundle);
            commitFragment(listFragment);
        }
    }

    /**
     * Offers the kept keywords, newest first, as suggestions of the search box.
     */
    public void updateHistory(List<String> keyWords) {
        List<String> list = keyWords == null ? new ArrayList<String>() : new ArrayList<>(keyWords);
        searchView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, list));
    }

    private void hideSoftInput() {
        InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) manager.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
    }

    @Override protected void onDestroy() {
        NoteApplication.getInstance().removeActivity(this);
        super.onDestroy();
    }
}
