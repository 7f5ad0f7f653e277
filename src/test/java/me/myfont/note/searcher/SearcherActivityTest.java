/*
 * Drives the font store's search screen the way a user reaches it. Before each test, the store
 * activity is built, its search icon is tapped, and SearcherActivity is built from the intent that
 * tap recorded, so the search screen gets whatever extras the store put in it. The tests then act
 * only through views, and read results from the SearcherListFragment that list() finds by tag.
 * Labels and results arrive asynchronously, so every check on them polls with waitFor, which runs
 * the main looper and moves the clock. One test follows a label tap and then a typed keyword; the
 * other submits an empty box.
 */
package me.myfont.note.searcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static me.myfont.note.font.Looping.idle;
import static me.myfont.note.font.Looping.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import me.myfont.note.R;
import me.myfont.note.TestApp;
import me.myfont.note.common.response.FontDetailResponse;
import me.myfont.note.font.FontActivity;
import me.myfont.note.searcher.fragment.SearcherListFragment;
import me.myfont.note.searcher.model.SearchConstants;

/**
 * Search the font store by keyword and by a recommended label.
 */
@RunWith(RobolectricTestRunner.class)
public class SearcherActivityTest {

    /**
     * Built fresh by openSearchFromTheStore for each test.
     */
    private SearcherActivity searcher;

    @Before
    public void openSearchFromTheStore() throws Exception {
        TestApp.start();
        FontActivity store = Robolectric.buildActivity(FontActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FontActivity.class)).setup().get();
        store.findViewById(R.id.iv_search).performClick();
        // Under Robolectric the store only records the start, so the recorded intent is what the
        // search screen is built from below.
        Intent toSearch = shadowOf(store).getNextStartedActivity();
        assertEquals(SearcherActivity.class.getName(), toSearch.getComponent().getClassName());
        searcher = Robolectric.buildActivity(SearcherActivity.class, toSearch).setup().get();
    }

    @Test
    public void searchesByARecommendedLabelThenByKeyword() throws Exception {
        final ViewGroup labels = searcher.findViewById(R.id.fl_content);
        // The labels load asynchronously; the count of three and the text of child 1 are what the
        // test data yields.
        waitFor(() -> labels.getChildCount() == 3);
        assertEquals("书法", ((TextView) labels.getChildAt(1)).getText().toString());

        labels.getChildAt(1).performClick();
        idle();
        // The fragment exists only after the label click has been handled, which is why idle()
        // runs first; list() fails the test if the tag finds nothing.
        final SearcherListFragment results = list();
        // Each row of getData() holds two fonts side by side, so one row here means two results,
        // both checked by assertNames.
        waitFor(() -> results.getData().size() == 1);
        assertNames(results.getData().get(0), "墨韵书法体", "青竹行书体");
        AutoCompleteTextView box = searcher.findViewById(R.id.et_search);
        assertEquals("书法", box.getText().toString());

        // the result list now stands in place of the labels; a typed keyword refreshes it
        box.setText(" 手写 ");
        searcher.findViewById(R.id.iv_search).performClick();
        // Waits on the first name rather than the size, because the size is one row both before
        // and after the refresh.
        waitFor(() -> "晨光手写体".equals(results.getData().get(0)[0].fontName));
        assertEquals(1, results.getData().size());
        assertNames(results.getData().get(0), "晨光手写体", "圆圆可爱体");
        // only the typed keyword is kept as a suggestion
        assertEquals(1, box.getAdapter().getCount());
        assertEquals("手写", box.getAdapter().getItem(0));
    }

    @Test
    public void anEmptyKeywordShowsTheEmptyTipsAndIsNotKept() throws Exception {
        searcher.findViewById(R.id.iv_search).performClick();
        idle();
        final SearcherListFragment results = list();
        // The empty-state view belongs to the results fragment, not to the activity.
        final TextView empty = results.getView().findViewById(R.id.tv_empty_default);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(searcher.getString(R.string.search_empty_tips), empty.getText().toString());
        assertEquals(0, results.getData().size());
        // No history cache file means that the empty search was not written to disk.
        assertFalse(new File(searcher.getFilesDir(), SearchConstants.CACHE_SEARCH_HISTORY).exists());
    }

    private SearcherListFragment list() {
        SearcherListFragment fragment = (SearcherListFragment) searcher.getSupportFragmentManager()
                .findFragmentByTag(SearcherListFragment.class.getSimpleName());
        assertNotNull(fragment);
        return fragment;
    }

    /**
     * The left font is row[0] and the right one row[1]; a row with fewer than two entries would
     * throw instead of failing the assertion.
     */
    private static void assertNames(FontDetailResponse.FontData[] row, String left, String right) {
        assertEquals(left, row[0].fontName);
        assertEquals(right, row[1].fontName);
    }


}
