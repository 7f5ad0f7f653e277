/*
 * Renders one row of a two-column search result grid, showing each of up to two fonts as a preview
 * image over a cycling background; tapping an image opens that font's detail screen. bindData
 * stores the row in fontPairs and fills or hides each half, and onViewClick later reads the same
 * array, so it relies on bindData having run for this row.
 */
package me.myfont.note.searcher.adapter;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.qsmaxmin.qsbase.common.utils.QsHelper;
import com.qsmaxmin.qsbase.common.viewbind.annotation.Bind;
import com.qsmaxmin.qsbase.common.viewbind.annotation.OnClick;
import com.qsmaxmin.qsbase.mvp.adapter.QsListAdapterItem;

import me.myfont.note.R;
import me.myfont.note.common.response.FontDetailResponse;
import me.myfont.note.ui.main.FontDetailActivity;

public class SearchResultItem extends QsListAdapterItem<FontDetailResponse.FontData[]> {
    @Bind(R.id.vg_left) View leftContainer;
    @Bind(R.id.vg_right) View rightContainer;
    @Bind(R.id.iv_left) ImageView leftImage;
    @Bind(R.id.iv_right) ImageView rightImage;
    /**
     * Row from the last bindData call; onViewClick uses it to pick the font for the tapped side.
     */
    private FontDetailResponse.FontData[] fontPairs;

    @Override public int getItemLayout() {
        return R.layout.item_search_list;
    }

    @Override public void bindData(FontDetailResponse.FontData[] fonts, int position, int section) {
        this.fontPairs = fonts;
        if (fonts.length > 0) {
            leftImage.setVisibility(View.VISIBLE);
            leftContainer.setVisibility(View.VISIBLE);
            // Each row covers two slots, so the left index is position*2 and eight backgrounds
            // repeat: row 5 gives 10 % 8 = 2 on the left and 11 % 8 = 3 on the right.
            setItemBackground(leftContainer, position * 2 % 8);
            QsHelper.getInstance().getImageHelper().createRequest().load(fonts[0].showPicUrl, true).fitCenter().into(leftImage);
        } else {
            // INVISIBLE rather than GONE keeps the empty half's space in the layout.
            leftImage.setVisibility(View.INVISIBLE);
            leftContainer.setVisibility(View.INVISIBLE);
        }
        if (fonts.length > 1) {
            rightImage.setVisibility(View.VISIBLE);
            rightContainer.setVisibility(View.VISIBLE);
            setItemBackground(rightContainer, (position * 2 + 1) % 8);
            QsHelper.getInstance().getImageHelper().createRequest().load(fonts[1].showPicUrl, true).fitCenter().into(rightImage);
        } else {
            rightImage.setVisibility(View.INVISIBLE);
            rightContainer.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Maps a slot index 0..7 to one of eight images; any other value falls to the last one.
     */
    private void setItemBackground(View view, int position) {
        switch (position) {
            case 0:
                view.setBackgroundResource(R.mipmap.bg_font_list_0);
                break;
            case 1:
                view.setBackgroundResource(R.mipmap.bg_font_list_1);
                break;
            case 2:
                view.setBackgroundResource(R.mipmap.bg_font_list_2);
                break;
            case 3:
                view.setBackgroundResource(R.mipmap.bg_font_list_3);
                break;
            case 4:
                view.setBackgroundResource(R.mipmap.bg_font_list_4);
                break;
            case 5:
                view.setBackgroundResource(R.mipmap.bg_font_list_5);
                break;
            case 6:
                view.setBackgroundResource(R.mipmap.bg_font_list_6);
                break;
            default:
                view.setBackgroundResource(R.mipmap.bg_font_list_7);
                break;
        }
    }

    @OnClick({R.id.iv_left, R.id.iv_right}) @Override public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                // Length checks mirror bindData so a one-font row never indexes past its array.
                if (fontPairs.length > 0) openFontDetail(fontPairs[0]);
                break;
            case R.id.iv_right:
                if (fontPairs.length > 1) openFontDetail(fontPairs[1]);
                break;
        }
    }

    /**
     * Sends the name and id under "fontName" and "fontId"; a null entry opens nothing.
     */
    private void openFontDetail(FontDetailResponse.FontData fontData) {
        if (fontData != null) {
            Bundle bundle = new Bundle();
            bundle.putString("fontName", fontData.fontName);
            bundle.putString("fontId", fontData.fontId);
            QsHelper.getInstance().intent2Activity(FontDetailActivity.class, bundle);
        }
    }
}
