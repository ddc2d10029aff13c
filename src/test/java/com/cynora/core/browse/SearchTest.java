/*
 * Tests the search screen. `search` types into the search box and fires the IME search action, and
 * `title` reads a row's title from a result list. The first test opens search from the home menu,
 * opens a result in the player and shows an empty result. It then reopens search to check the
 * recent-searches list, where a tap reruns a query. The second test checks that only the last of
 * two overlapping searches is shown, and that a search against a stopped server still hides the
 * spinner. It calls `TestSupport.server()` in a `finally` block after stopping the server.
 */
package com.cynora.core.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.cynora.core.AppTest;
import com.cynora.core.R;
import com.cynora.core.TestSupport;
import com.cynora.core.app.activities.ActivityPlayer;
import com.cynora.core.app.activities.ActivitySearch;
import com.cynora.core.app.activities.MainTabsActivity;
import com.cynora.core.content.obj.Video;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SearchTest extends AppTest {

    static void search(ActivitySearch s, String text) {
        EditText box = (EditText) s.findViewById(R.id.edittext_buscar);
        box.setText(text);
        // The text must be set first; the editor action with `IME_ACTION_SEARCH` is what the
        // keyboard's search key sends.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    static String title(ListView list, int i) {
        // `getChildAt` counts laid-out rows, so `i` must be a row on screen and not an adapter
        // position further down.
        return ((TextView) list.getChildAt(i).findViewById(R.id.video_title)).getText().toString();
    }

    @Test
    public void searchesKeepsRecentSearchesAndRepeatsThem() throws Exception {
        MainTabsActivity main = TestSupport.launch(TestSupport.signIn());
        // The menu is clicked only after the home list has its adapter, once home has loaded.
        TestSupport.waitFor(() -> ((ListView) main.findViewById(R.id.home_list)).getAdapter() != null);
        assertTrue(shadowOf(main).clickMenuItem(R.id.menuhomeSearch));
        ActivitySearch s = TestSupport.launch(TestSupport.nextStarted());
        final ListView results = (ListView) s.findViewById(R.id.video_list);

        search(s, "gol");
        // "gol" must match exactly one video.
        TestSupport.waitFor(() -> results.getChildCount() == 1);
        assertEquals("Gol de la jornada", title(results, 0));
        // The tap starts the player with a `Video` parcelable under "video" (id 1), not the "vid"
        // int extra.
        results.performItemClick(results.getChildAt(0), 0, 0);
        Intent play = shadowOf(s).getNextStartedActivity();
        assertEquals(ActivityPlayer.class.getName(), play.getComponent().getClassName());
        assertEquals(1, ((Video) play.getParcelableExtra("video")).id.intValue());

        search(s, "natación");
        // "natación" matches nothing, so the empty view must become visible.
        TestSupport.waitFor(() -> s.findViewById(R.id.no_items).getVisibility() == View.VISIBLE);
        // Cancel must finish the search screen.
        s.findViewById(R.id.btn_cancelar).performClick();
        assertTrue(s.isFinishing());

        // Opened again, it lists the recent searches; a tap repeats one.
        assertTrue(shadowOf(main).clickMenuItem(R.id.menuhomeSearch));
        final ActivitySearch again = TestSupport.launch(TestSupport.nextStarted());
        ListView recent = (ListView) again.findViewById(R.id.list_busqueda);
        // Both earlier queries are kept. Their order is not fixed here, so the row holding "gol"
        // is looked up: 0 if it is first, otherwise 1.
        assertEquals(2, recent.getAdapter().getCount());
        int gol = "gol".equals(recent.getAdapter().getItem(0)) ? 0 : 1;
        // Tapping a recent entry reruns that query.
        recent.performItemClick(recent.getChildAt(gol), gol, gol);
        final ListView repeated = (ListView) again.findViewById(R.id.video_list);
        TestSupport.waitFor(() -> repeated.getChildCount() == 1);
        assertEquals("Gol de la jornada", title(repeated, 0));
    }

    @Test
    public void onlyTheLastSearchShowsAndAFailedOneStopsTheSpinner() throws Exception {
        // Signed in, but the search screen is launched directly, without home.
        TestSupport.signIn();
        ActivitySearch s = TestSupport.launch(new Intent(RuntimeEnvironment.getApplication(), ActivitySearch.class));
        final View spinner = s.findViewById(R.id.progressBar);
        // A second search before the first one's reply.
        search(s, "gol");
        // Sent before the first reply arrives. The spinner must end hidden and the empty view
        // shown, so the "natación" result is what is displayed, not the "gol" one.
        search(s, "natación");
        TestSupport.waitFor(() -> spinner.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, s.findViewById(R.id.no_items).getVisibility());

        // With the server stopped, the request fails, and the wait shows the spinner still ends
        // hidden.
        TestSupport.stopServer();
        try {
            search(s, "gol");
            TestSupport.waitFor(() -> spinner.getVisibility() == View.GONE);
        } finally {
            // Runs even if the wait fails, so later tests still have a server.
            TestSupport.server();
        }
    }
}
