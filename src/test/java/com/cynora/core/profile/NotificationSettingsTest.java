/*
 * Opens the notification settings screen from the edit-profile screen, toggles two rows and saves
 * through the menu. It then checks both the flags stored on the server and the marks shown when
 * the screen is opened again. A row's mark is the visibility of its rowselectIV image: VISIBLE for
 * on and INVISIBLE for off, as the assertions read it.
 */
package com.cynora.core.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import com.cynora.core.AppTest;
import com.cynora.core.R;
import com.cynora.core.TestSupport;
import com.cynora.core.app.activities.ActivityEditarPerfil;
import java.util.Map;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class NotificationSettingsTest extends AppTest {

    static int mark(Activity a, int row) {
        // Looks up the image inside the given row, since every row holds a view with the same id.
        return a.findViewById(row).findViewById(R.id.rowselectIV).getVisibility();
    }

    @Test
    public void rowsToggleSaveAndShowTheSavedStateOnReopening() throws Exception {
        TestSupport.signIn();
        ActivityEditarPerfil edit = Robolectric.buildActivity(ActivityEditarPerfil.class).setup().get();
        Activity notif = Steps.open(edit, R.id.layout_notifications);
        // Row 1 is hidden on this screen.
        assertEquals(View.GONE, notif.findViewById(R.id.settingsnotifRow1).getVisibility());
        assertEquals(View.VISIBLE, mark(notif, R.id.settingsnotifRow4));
        notif.findViewById(R.id.settingsnotifRow4).performClick();
        notif.findViewById(R.id.settingsnotifRow6).performClick();
        assertEquals(View.INVISIBLE, mark(notif, R.id.settingsnotifRow4));

        shadowOf(notif).clickMenuItem(R.id.menuSave);
        // The screen finishes itself once the save has returned, so after this wait the store
        // holds the new flags.
        TestSupport.waitFor(notif::isFinishing);
        assertEquals(Steps.string(R.string.settings_notif_updated), ShadowToast.getTextOfLatestToast());
        Map<String, Boolean> saved = server.store.users.get(1).notifications;
        assertTrue(saved.get("new_video_public_platform"));
        assertFalse(saved.get("new_live_video_public_platform"));
        assertFalse(saved.get("user_like_video"));

        // Reopened from the same edit screen, the new instance must read back the saved values:
        // rows 4 and 6 now off, row 3 unchanged.
        Activity again = Steps.open(edit, R.id.layout_notifications);
        assertEquals(View.VISIBLE, mark(again, R.id.settingsnotifRow3));
        assertEquals(View.INVISIBLE, mark(again, R.id.settingsnotifRow4));
        assertEquals(View.INVISIBLE, mark(again, R.id.settingsnotifRow6));
    }
}
