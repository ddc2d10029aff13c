package com.cynora.core.profile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;
import com.cynora.core.R;
import com.cynora.core.TestSupport;
import com.cynora.core.app.activities.MainTabsActivity;
import com.cynora.core.app.fragments.TyngoTabsFragment;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import z.lib.view.sweetAlertDialog.SweetAlertDialog;

/** What the profile tests do as a user: start the app and sign in, open screens, hand results back. */
final class Steps {
    private Steps() {}

    /** Signs in and opens the Profile tab; returns once its header is filled. */
    static ActivityController<MainTabsActivity> profileTab() throws Exception {
        ActivityController<MainTabsActivity> c = Robolectric.buildActivity(MainTabsActivity.class, TestSupport.signIn()).setup().visible();
        final MainTabsActivity tabs = c.get();
        ((TyngoTabsFragment) tabs.getFragmentManager().findFragmentById(R.id.tabs_fragment)).loadTab(R.id.tab_profile);
        TestSupport.waitFor(() -> tabs.findViewById(R.id.perfil_name) != null && text(tabs, R.id.perfil_name).length() > 0);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return c;
    }

    /** Clicks a view and opens the screen that the click starts. */
    static <T extends Activity> T open(Activity from, int viewId) throws Exception {
        from.findViewById(viewId).performClick();
        return TestSupport.launch(TestSupport.nextStarted());
    }

    /** Hands the result of a finished screen back to the one that started it with the given intent. */
    static void giveBack(Activity from, Activity to, Intent started) {
        shadowOf(to).receiveResult(started, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** The text of the alert that is showing. */
    static String alert() {
        SweetAlertDialog d = (SweetAlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        return d.isShowing() ? d.getContentText() : null;
    }
}
