/*
 * Walks a signed-in user through editing their profile: from the profile tab's settings menu to
 * the user info screen. It first checks that saving with an empty surname shows the
 * mandatory-fields toast and keeps the screen open. It then saves a new name, surname and bio,
 * checks the success toast and the server's stored surname, and finally returns to the tabs to see
 * the profile show them.
 */
package com.cynora.core.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import com.cynora.core.AppTest;
import com.cynora.core.R;
import com.cynora.core.TestSupport;
import com.cynora.core.app.activities.MainTabsActivity;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class UserInfoTest extends AppTest {

    @Test
    public void nameSurnameAndDescriptionAreSavedAndShowOnTheProfile() throws Exception {
        ActivityController<MainTabsActivity> tabsC = Steps.profileTab();
        shadowOf(tabsC.get()).clickMenuItem(R.id.menuprofileSettings);
        Activity edit = TestSupport.launch(TestSupport.nextStarted());
        tabsC.pause().stop();
        Activity info = Steps.open(edit, R.id.layout_user_info);
        assertEquals("Ana", Steps.text(info, R.id.settingsuserNameET));

        Steps.type(info, R.id.settingsuserSurnamesET, "");
        shadowOf(info).clickMenuItem(R.id.menuSave);
        assertEquals(Steps.string(R.string.settings_fields_mandatory), ShadowToast.getTextOfLatestToast());
        assertFalse(info.isFinishing());

        Steps.type(info, R.id.settingsuserNameET, "Ana María");
        Steps.type(info, R.id.settingsuserSurnamesET, "Pérez");
        Steps.type(info, R.id.settingsuserMinibioET, "Ahora grabo conciertos.");
        shadowOf(info).clickMenuItem(R.id.menuSave);
        // The screen does not finish at once on the save click, so the test polls before checking
        // the toast and the stored user.
        TestSupport.waitFor(info::isFinishing);
        assertEquals(Steps.string(R.string.perfil_actualizado), ShadowToast.getTextOfLatestToast());
        assertEquals("Pérez", server.store.users.get(1).lastname);

        edit.finish();
        MainTabsActivity tabs = tabsC.restart().resume().get();
        // The profile header joins name and surname with one space and may not update at once, so
        // this polls.
        TestSupport.waitFor(() -> Steps.text(tabs, R.id.perfil_name).equals("Ana María Pérez"));
        assertEquals("Ahora grabo conciertos.", Steps.text(tabs, R.id.perfil_alias));
    }
}
