package me.myfont.note.font;

import static me.myfont.note.font.Looping.idle;
import static me.myfont.note.font.Looping.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import me.myfont.note.R;
import me.myfont.note.TestApp;
import me.myfont.note.font.fragment.FontGroupDetailFragment;
import me.myfont.note.font.fragment.FontGroupListFragment;

/**
 * The font store by recommended group, and one group's full list, page by page.
 */
@RunWith(RobolectricTestRunner.class)
public class FontActivityTest {

    @Test
    public void browsesTheGroupsAndPagesThroughAGroupsFullList() throws Exception {
        TestApp.start();
        // the editor's "more fonts" footer starts the store with a plain intent
        final FontActivity activity = Robolectric.buildActivity(FontActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FontActivity.class)).setup().get();
        final FontGroupListFragment groups = (FontGroupListFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(FontGroupListFragment.class.getSimpleName());
        waitFor(() -> groups.getData().size() == 3);
        assertEquals(activity.getString(R.string.more_font), text(activity, R.id.tv_title));

        ListView list = groups.getListView();
        View first = groups.getAdapter().getView(0, null, list);
        assertEquals("手写精选", ((TextView) first.findViewById(R.id.tv_group_title)).getText().toString());
        assertEquals(View.VISIBLE, first.findViewById(R.id.iv_right_1).getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.vg_2).getVisibility());
        View all = groups.getAdapter().getView(2, null, list);
        // the group list shows four previews of the eleven fonts
        assertEquals(View.VISIBLE, all.findViewById(R.id.vg_2).getVisibility());
        assertEquals(View.GONE, all.findViewById(R.id.vg_3).getVisibility());

        all.findViewById(R.id.tv_more).performClick();
        idle();
        final FontGroupDetailFragment detail = (FontGroupDetailFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(FontGroupDetailFragment.class.getSimpleName());
        // the first page holds ten fonts, two a row (the next page may follow at once when all rows fit)
        waitFor(() -> detail.getData().size() >= 5);
        assertEquals("全部字体", text(activity, R.id.tv_title));
        assertEquals("晨光手写体", detail.getData().get(0)[0].fontName);

        // reaching the end of the list loads the last page
        ListView fonts = detail.getListView();
        fonts.setSelection(fonts.getCount() - 1);
        waitFor(() -> detail.getData().size() == 6);
        // the eleventh font comes from the second page, alone in its row
        assertEquals(1, detail.getData().get(5).length);
        assertEquals("练习体七号", detail.getData().get(5)[0].fontName);
        waitFor(() -> detail.getLoadingState() == FontGroupDetailFragment.LoadingState.NO_MORE_DATA);
    }

    private static String text(FontActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
