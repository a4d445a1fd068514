/*
 * Drives the product search screens under Robolectric. Searching a keyword must start the results
 * screen with that word as an extra and must add the word to a history list that a later search
 * screen shows. The results grid must load more items when dragged to the bottom. An empty keyword
 * must start nothing, and a keyword with no matches must show the result view. Each test starts
 * activities through the shared base class, reads back the intents they started, and polls with
 * waitFor where loading is asynchronous.
 */
package com.tallarel.user.home.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.tallarel.user.R;
import com.tallarel.user.ShopTestBase;

import org.junit.Test;

public class SearchActivityTest extends ShopTestBase {

    @Test
    public void keywordIsKeptInTheHistoryAndItsResultsLoadMore() throws Exception {
        SearchActivity search = start(SearchActivity.class);
        type(search, R.id.search_input, "茶");
        click(search, R.id.search_do);
        Intent results = nextStarted();
        assertEquals("茶", results.getStringExtra(SearchLoadActivity.KEY_SEARCH_WORD));

        // A second, separate SearchActivity is started so that the history it shows must come from
        // storage, not from the first instance.
        SearchActivity again = start(SearchActivity.class);
        ListView history = again.findViewById(R.id.search_history_list);
        waitFor(() -> again.findViewById(R.id.search_history_container).getVisibility() == View.VISIBLE);
        // History rows are compared as the row text followed by a newline, the form item(...)
        // returns for a list row.
        assertEquals("茶\n", item(history, 0));

        SearchLoadActivity load = start(SearchLoadActivity.class, results);
        GridView grid = load.findViewById(R.id.search_load_grid);
        // The first page holds three results. Dragging the scroll view to the bottom must bring
        // the count to four, so the newly loaded item is at index 3.
        waitFor(() -> grid.getCount() == 3);
        assertEquals("红茶礼盒\n120\n已售\n35\n", item(grid, 0));
        dragToBottom(load.findViewById(R.id.search_load_scroll_view));
        waitFor(() -> grid.getCount() == 4);
        assertEquals("云南普洱茶饼\n60\n已售\n77\n", item(grid, 3));
    }

    @Test
    public void historyShowsEachWordOnceAtOnceAndClears() throws Exception {
        SearchActivity search = start(SearchActivity.class);
        ListView history = search.findViewById(R.id.search_history_list);
        // "茶" is searched twice, so the adapter must hold two rows rather than three. The second
        // row must be "枕".
        for (String word : new String[] {"茶", "枕", "茶"}) {
            type(search, R.id.search_input, word);
            click(search, R.id.search_do);
        }
        assertEquals(2, history.getAdapter().getCount());
        assertEquals("枕\n", item(history, 1));
        // No waitFor is used here: the history container must already be visible right after the
        // clicks.
        assertEquals(View.VISIBLE, search.findViewById(R.id.search_history_container).getVisibility());

        click(search, R.id.search_history_clear);
        assertEquals(0, history.getAdapter().getCount());
        assertEquals(View.GONE, search.findViewById(R.id.search_history_container).getVisibility());
    }

    @Test
    public void emptyKeywordIsRefusedAndNoMatchSaysSo() throws Exception {
        SearchActivity search = start(SearchActivity.class);
        click(search, R.id.search_do);
        // With an empty input, the search button must start no screen at all.
        assertNull(nextStarted());

        SearchLoadActivity load = start(SearchLoadActivity.class,
                new Intent(search, SearchLoadActivity.class).putExtra(SearchLoadActivity.KEY_SEARCH_WORD, "飞机"));
        // A keyword the store has no match for is expected to make the result view visible.
        // Reaching that state is the whole check.
        waitFor(() -> load.findViewById(R.id.search_load_result).getVisibility() == View.VISIBLE);
    }
}
