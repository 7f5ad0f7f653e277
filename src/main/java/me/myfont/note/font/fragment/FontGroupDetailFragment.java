/*
 * Shows one font group's fonts as a pull-to-refresh list in which each row holds an array of font
 * data, drawn by SearchResultItem. newInstance packs the group id, name and font count into the
 * arguments, and initData reads them back before asking the presenter for the first page. Refresh
 * and load-more call the same presenter method with the stored id and count and differ only in the
 * loading-more flag. Both rely on initData having filled the fields first.
 */
package me.myfont.note.font.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.qsmaxmin.qsbase.mvp.adapter.QsListAdapterItem;

import me.myfont.note.R;
import me.myfont.note.common.fragment.BasePullListFragment;
import me.myfont.note.common.response.FontDetailResponse;
import me.myfont.note.font.constant.FontParams;
import me.myfont.note.font.presenter.FontGroupDetailListPresenter;
import me.myfont.note.searcher.adapter.SearchResultItem;

public class FontGroupDetailFragment extends BasePullListFragment<FontGroupDetailListPresenter, FontDetailResponse.FontData[]> {

    private String groupId;
    private int fontCount;
    private String groupName;

    @Override public void onRefresh() {
        getPresenter().requestGroupDetailListData(groupId, fontCount, false);
    }

    @Override public void onLoad() {
        getPresenter().requestGroupDetailListData(groupId, fontCount, true);
    }

    @Override public QsListAdapterItem<FontDetailResponse.FontData[]> getListAdapterItem(int type) {
        return new SearchResultItem();
    }

    public static Fragment newInstance(String groupId, String groupName, int fontCount) {
        Bundle bundle = new Bundle();
        bundle.putInt(FontParams.KEY_REQUEST_CODE, FontParams.REQUEST_CODE_FONT_DETAIL);
        bundle.putString(FontParams.KEY_GROUP_ID, groupId);
        bundle.putString(FontParams.KEY_GROUP_NAME, groupName);
        bundle.putInt(FontParams.KEY_FONT_COUNT, fontCount);
        FontGroupDetailFragment fragment = new FontGroupDetailFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override public void onActionBar() {
        super.onActionBar();
        setActivityTitle(groupName);
    }

    @Override public void initData(Bundle savedInstanceState) {
        // getBackgroundColor returns a color resource id rather than a color value, which is why
        // it goes to setBackgroundResource.
        getPtrFrameLayout().setBackgroundResource(getBackgroundColor());

        Bundle bundle = getArguments();
        groupId = bundle.getString(FontParams.KEY_GROUP_ID);
        groupName = bundle.getString(FontParams.KEY_GROUP_NAME);
        fontCount = bundle.getInt(FontParams.KEY_FONT_COUNT);
        // The initial load passes false, so the presenter resets its paging and replaces the list
        // instead of appending to it.
        getPresenter().requestGroupDetailListData(groupId, fontCount, false);
    }

    public int getBackgroundColor() {
        return R.color.white;
    }

}
