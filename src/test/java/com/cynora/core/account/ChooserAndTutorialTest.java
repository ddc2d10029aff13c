/*
 * Drives two screens shown before sign-in through their real views and checks which activity each
 * action starts. The session chooser's two buttons are clicked in turn, and the started intent is
 * read after each click before the next one. The tutorial is paged through to its end and dragged
 * past it. It is then launched again without an extra to check its cancel path. Each check of a
 * started activity goes through TestSupport.nextStarted, so looper posts run before the assertion.
 */
package com.cynora.core.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;
import com.cynora.core.AppTest;
import com.cynora.core.R;
import com.cynora.core.TestSupport;
import com.cynora.core.app.activities.ActivitySession;
import com.cynora.core.app.activities.ActivitySignUp;
import com.cynora.core.app.activities.ActivityTutorial;
import com.cynora.core.app.activities.InicioSesion;
import com.cynora.core.app.activities.MainTabsActivity;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ChooserAndTutorialTest extends AppTest {

    /**
     * Class name of the next activity the app starts. If nothing is started, TestSupport.waitFor
     * throws an AssertionError after 15 s rather than this returning null.
     */
    private static String next() throws Exception {
        return TestSupport.nextStarted().getComponent().getClassName();
    }

    @Test
    public void sessionChooserOpensSignUpAndSignIn() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ActivitySession a = TestSupport.launch(new Intent(app, ActivitySession.class));
        a.findViewById(R.id.splashSignUp).performClick();
        // next() removes the intent it reads from Robolectric's queue, so the assertion after the
        // second click sees only the sign-in start.
        assertEquals(ActivitySignUp.class.getName(), next());
        a.findViewById(R.id.splashLogin).performClick();
        assertEquals(InicioSesion.class.getName(), next());
        // Only the sign-in button is checked for closing the chooser; whether the sign-up button
        // closes it is left unchecked.
        assertTrue(a.isFinishing());
    }

    @Test
    public void tutorialPagesThroughAndExitsToTheNamedScreen() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ActivityTutorial t = TestSupport.launch(
                new Intent(app, ActivityTutorial.class).putExtra("nextScreen", ActivityTutorial.SCREEN_LOGIN));
        ViewPager pager = t.findViewById(R.id.vwithviewpagerViewPager);
        // The tutorial has exactly five pages, matching the five title strings below.
        assertEquals(5, pager.getAdapter().getCount());
        int[] titles = {R.string.tutorial_1_title, R.string.tutorial_2_title, R.string.tutorial_3_title,
                R.string.tutorial_4_title, R.string.tutorial_5_title};
        for (int i = 0; i < 5; i++) {
            // Passing false for smooth scroll jumps straight to page i. The pager also keeps
            // neighbouring pages as children, so the title is looked for among all children and
            // not at a fixed index.
            pager.setCurrentItem(i, false);
            List<String> shown = new ArrayList<>();
            for (int c = 0; c < pager.getChildCount(); c++) {
                shown.add(((TextView) pager.getChildAt(c).findViewById(R.id.tutorialTitleTV)).getText().toString());
            }
            assertTrue(shown.contains(t.getString(titles[i])));
        }
        // Swiping past the last page closes the tutorial and opens sign-in.
        pager.beginFakeDrag();
        // After the loop the pager is on its last page, and a negative drag pulls toward a page
        // beyond it. The screen named by the nextScreen extra, SCREEN_LOGIN here, must then start.
        pager.fakeDragBy(-200);
        assertEquals(InicioSesion.class.getName(), next());
        assertTrue(t.isFinishing());

        // Started with no extra (home), its cancel opens the tabs and records that the help was seen.
        ActivityTutorial home = TestSupport.launch(new Intent(app, ActivityTutorial.class));
        home.findViewById(R.id.vwithviewpagerCancel).performClick();
        assertEquals(MainTabsActivity.class.getName(), next());
        // The preferences file is named by the package name followed by "mxa". The flag defaults
        // to false, so true means the cancel wrote it.
        assertTrue(app.getSharedPreferences(app.getPackageName() + "mxa", Context.MODE_PRIVATE)
                .getBoolean(ActivityTutorial.KEY_VIEW_HELP, false));
    }
}
