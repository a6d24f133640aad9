/*
 * Checks under Robolectric that a SearchBox passes typing and the keyboard's search action to its
 * listener, in that order. The test finds the box's EditText child, sets its text, fires
 * IME_ACTION_SEARCH and expects one term-changed report followed by one search report carrying the
 * same term.
 */
package in.zalnetec.player.searchbar;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SearchBoxTest {

    @Test
    public void searchActionHandsTypedTermToOnSearch() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SearchBox box = new SearchBox(activity, null);
        // Each listener call is recorded as a labelled string, so one list shows both what was
        // reported and in what order.
        final List<String> calls = new ArrayList<>();
        box.setSearchListener(new SearchBox.SearchListener() {

            @Override
            public void onSearchOpened() {
            }

            @Override
            public void onSearchClosed() {
            }

            @Override
            public void onSearchTermChanged(String term) {
                calls.add("typed " + term);
            }

            @Override
            public void onSearch(String searchTerm, int option) {
                calls.add("search " + searchTerm);
            }

            @Override
            public void onSearchCleared() {
            }
        });
        EditText field = null;
        // Keeps the last EditText among the box's direct children; if there is none, field stays
        // null and setText below throws.
        for (int i = 0; i < box.getChildCount(); i++) {
            if (box.getChildAt(i) instanceof EditText) {
                field = (EditText) box.getChildAt(i);
            }
        }

        field.setText("queen");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

        // The exact list requires that setText gives a single term-changed report and that the
        // search action reports no further typing.
        assertEquals(List.of("typed queen", "search queen"), calls);
    }
}
