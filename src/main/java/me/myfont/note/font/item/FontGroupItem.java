/*
 * Binds one recommended font group into a list cell: a title, a "more" link, and up to eight
 * preview images laid out as four rows, each with a left and a right image. bindData stores the
 * group in fontGroup, and the click handler reads it later, so clicks only act after a successful
 * bind. Left slots take even list indices and right slots take odd ones, and loadPreview and
 * openFontDetail share that mapping. Tapping "more" pushes a FontGroupDetailFragment, and tapping
 * a preview opens FontDetailActivity for that font.
 */
package me.myfont.note.font.item;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qsmaxmin.qsbase.common.utils.QsHelper;
import com.qsmaxmin.qsbase.common.viewbind.annotation.Bind;
import com.qsmaxmin.qsbase.common.viewbind.annotation.OnClick;
import com.qsmaxmin.qsbase.mvp.adapter.QsListAdapterItem;

import me.myfont.note.R;
import me.myfont.note.common.response.FontDetailResponse;
import me.myfont.note.common.response.RecommendGroupResponse;
import me.myfont.note.font.constant.FontParams;
import me.myfont.note.font.fragment.FontGroupDetailFragment;
import me.myfont.note.ui.main.FontDetailActivity;

public class FontGroupItem extends QsListAdapterItem {

    @Bind(R.id.tv_group_title) TextView groupTitle;
    @Bind(R.id.tv_more) View moreView;
    @Bind(R.id.iv_left_1) ImageView leftImage1;
    @Bind(R.id.iv_left_2) ImageView leftImage2;
    @Bind(R.id.iv_left_3) ImageView leftImage3;
    @Bind(R.id.iv_left_4) ImageView leftImage4;
    @Bind(R.id.iv_right_1) ImageView rightImage1;
    @Bind(R.id.iv_right_2) ImageView rightImage2;
    @Bind(R.id.iv_right_3) ImageView rightImage3;
    @Bind(R.id.iv_right_4) ImageView rightImage4;
    @Bind(R.id.vg_1) View rowContainer1;
    @Bind(R.id.vg_2) View rowContainer2;
    @Bind(R.id.vg_3) View rowContainer3;
    @Bind(R.id.vg_4) View rowContainer4;
    @Bind(R.id.line_bottom) View bottomLine;

    /**
     * This is the last group bound. It stays null until setGroupData succeeds and keeps its
     * earlier value when a later call returns early.
     */
    private RecommendGroupResponse.RecommendGroup fontGroup;

    @Override public void bindData(Object item, int position, int size) {
        setGroupData((RecommendGroupResponse.RecommendGroup) item, position, size);
    }

    public void setGroupData(RecommendGroupResponse.RecommendGroup group, int position, int size) {
        // The method returns before storing anything, so a null group or font list leaves the
        // previous title, images and fontGroup in place.
        if (group == null || group.fontBos == null) return;

        this.fontGroup = group;
        groupTitle.setText(group.groupName);
        // When isLastPage is true the link to the full group list is hidden.
        moreView.setVisibility(group.isLastPage ? View.GONE : View.VISIBLE);

        final int fontsCount = group.fontBos.size();
        loadPreview(0, leftImage1);
        loadPreview(1, rightImage1);

        loadPreview(2, leftImage2);
        loadPreview(3, rightImage2);

        loadPreview(4, leftImage3);
        loadPreview(5, rightImage3);

        loadPreview(6, leftImage4);
        loadPreview(7, rightImage4);

        // A row shows when its left slot has a font. With 5 fonts, rows 1 to 3 show because 5 is
        // greater than 0, 2 and 4, while row 4 hides; in row 3 only the left image loads and the
        // right one is INVISIBLE.
        rowContainer1.setVisibility(fontsCount > 0 ? View.VISIBLE : View.GONE);
        rowContainer2.setVisibility(fontsCount > 2 ? View.VISIBLE : View.GONE);
        rowContainer3.setVisibility(fontsCount > 4 ? View.VISIBLE : View.GONE);
        rowContainer4.setVisibility(fontsCount > 6 ? View.VISIBLE : View.GONE);
        // Only the cell at the last position shows the bottom divider.
        bottomLine.setVisibility(position == size - 1 ? View.VISIBLE : View.GONE);
    }

    /**
     * loadPreview reads fontGroup rather than a parameter, so setGroupData must assign the field
     * first. Empty slots become INVISIBLE rather than GONE, so they keep taking up their space in
     * the row.
     */
    private void loadPreview(int index, ImageView view) {
        if (fontGroup.fontBos.size() > index) {
            view.setVisibility(View.VISIBLE);
            QsHelper.getInstance().getImageHelper().createRequest().load(fontGroup.fontBos.get(index).showPicUrl, true).fitCenter().into(view);
        } else {
            view.setVisibility(View.INVISIBLE);
        }
    }

    @OnClick({R.id.tv_more, R.id.iv_left_1, R.id.iv_left_2, R.id.iv_left_3, R.id.iv_left_4, R.id.iv_right_1, R.id.iv_right_2, R.id.iv_right_3, R.id.iv_right_4})
    @Override public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.tv_more:
                if (fontGroup == null) return;
                Bundle bundle = new Bundle();
                bundle.putInt(FontParams.KEY_REQUEST_CODE, FontParams.REQUEST_CODE_FONT_DETAIL);
                bundle.putString(FontParams.KEY_GROUP_ID, fontGroup.groupId);
                bundle.putString(FontParams.KEY_GROUP_NAME, fontGroup.groupName);
                bundle.putInt(FontParams.KEY_FONT_COUNT, fontGroup.fontCount);
                // newInstance builds the fragment's arguments from the same three group fields,
                // and the fragment is committed onto the back stack.
                QsHelper.getInstance().commitBackStackFragment(FontGroupDetailFragment.newInstance(fontGroup.groupId, fontGroup.groupName, fontGroup.fontCount));
                break;
            case R.id.iv_left_1:
                openFontDetail(0);
                break;
            case R.id.iv_left_2:
                openFontDetail(2);
                break;
            case R.id.iv_left_3:
                openFontDetail(4);
                break;
            case R.id.iv_left_4:
                openFontDetail(6);
                break;
            case R.id.iv_right_1:
                openFontDetail(1);
                break;
            case R.id.iv_right_2:
                openFontDetail(3);
                break;
            case R.id.iv_right_3:
                openFontDetail(5);
                break;
            case R.id.iv_right_4:
                openFontDetail(7);
                break;
        }
    }

    /**
     * openFontDetail does nothing for a null group or list, or for an index past the end, for
     * example index 7 with 6 fonts. The activity gets the font's name and id under the plain keys
     * "fontName" and "fontId".
     */
    private void openFontDetail(int index) {
        if(fontGroup == null || fontGroup.fontBos == null || index >= fontGroup.fontBos.size()) return;

        FontDetailResponse.FontData fontData = fontGroup.fontBos.get(index);

        Bundle bundle = new Bundle();
        bundle.putString("fontName", fontData.fontName);
        bundle.putString("fontId", fontData.fontId);
        QsHelper.getInstance().intent2Activity(FontDetailActivity.class, bundle);
    }

    @Override public int getItemLayout() {
        return R.layout.item_font_group_list;
    }

}
