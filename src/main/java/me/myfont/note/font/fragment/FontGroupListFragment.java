/*
 * Lists the recommended font groups with one FontGroupItem per group, in a custom layout under a
 * fixed "more font" title. A single presenter request made in initData fills the list, and this
 * class defines no refresh or paging handlers.
 */
package me.myfont.note.font.fragment;

import android.os.Bundle;

import com.qsmaxmin.qsbase.mvp.adapter.QsListAdapterItem;
import com.qsmaxmin.qsbase.mvp.fragment.QsListFragment;

import me.myfont.note.R;
import me.myfont.note.common.response.RecommendGroupResponse;
import me.myfont.note.font.item.FontGroupItem;
import me.myfont.note.font.presenter.FontGroupListPresenter;

public class FontGroupListFragment extends QsListFragment<FontGroupListPresenter, RecommendGroupResponse.RecommendGroup> {

    @Override public QsListAdapterItem<RecommendGroupResponse.RecommendGroup> getListAdapterItem(int type) {
        return new FontGroupItem();
    }

    @Override public void onActionBar() {
        super.onActionBar();
        setActivityTitle(getString(R.string.more_font));
    }

    @Override public int layoutId() {
        return R.layout.fragment_font_group_list;
    }

    @Override public void initData(Bundle savedInstanceState) {
        // The call returns at once, and the presenter fills the list later through setData.
        getPresenter().requestGroupListData();
    }
}
