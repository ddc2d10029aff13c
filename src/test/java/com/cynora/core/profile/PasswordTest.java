/*
 * Changes the password through the edit-profile screen's password form. save fills the current,
 * new and repeat fields and taps the save menu item. Local checks that fail show an alert at once.
 * A wrong current password is only caught by the server, so that case is waited for. The first
 * test then starts Splash to show that the stored login works with the new password.
 */
package com.cynora.core.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import com.cynora.core.AppTest;
import com.cynora.core.R;
import com.cynora.core.TestSupport;
import com.cynora.core.app.activities.ActivityEditarPerfil;
import com.cynora.core.app.activities.EditarPassword;
import com.cynora.core.app.activities.MainTabsActivity;
import com.cynora.core.app.activities.Splash;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class PasswordTest extends AppTest {

    static EditarPassword openPasswordScreen() throws Exception {
        TestSupport.signIn();
        ActivityEditarPerfil edit = Robolectric.buildActivity(ActivityEditarPerfil.class).setup().get();
        return Steps.open(edit, R.id.layout_pass);
    }

    static void save(EditarPassword p, String current, String fresh, String repeat) {
        Steps.type(p, R.id.et_actual, current);
        Steps.type(p, R.id.et_nueva, fresh);
        Steps.type(p, R.id.et_repite_nueva, repeat);
        // The menu tap runs the form's checks and, if they all pass, sends the save request.
        shadowOf(p).clickMenuItem(R.id.menuSave);
    }

    @Test
    public void newPasswordIsSavedAndTheStoredLoginUsesIt() throws Exception {
        EditarPassword p = openPasswordScreen();
        save(p, "cynora123", "nueva456", "nueva456");
        // Finishing marks a successful save. The store keeps the password as given, so the new one
        // is compared directly.
        TestSupport.waitFor(p::isFinishing);
        assertEquals(Steps.string(R.string.contrasenia_actualizada), ShadowToast.getTextOfLatestToast());
        assertEquals("nueva456", server.store.users.get(1).password);

        Robolectric.buildActivity(Splash.class).setup();
        // Splash must reach the tabs using the changed password, which works only if the stored
        // login was updated with it.
        assertEquals(MainTabsActivity.class.getName(), TestSupport.nextStarted().getComponent().getClassName());
        assertEquals(2, server.store.tokens.size());
    }

    @Test
    public void checksAndAWrongCurrentPasswordShowTheirMessages() throws Exception {
        EditarPassword p = openPasswordScreen();
        // Each of the next five inputs fails a local check, so its alert is already showing when
        // save returns. They are: an empty current password, an empty new one, a repeat that
        // differs, a new password equal to the current one, and one the form rejects as invalid.
        save(p, "", "nueva456", "nueva456");
        assertEquals(Steps.string(R.string.intr_contrasenia), Steps.alert());
        save(p, "cynora123", "", "");
        assertEquals(Steps.string(R.string.intr_nueva_contrasenia), Steps.alert());
        save(p, "cynora123", "nueva456", "nueva789");
        assertEquals(Steps.string(R.string.no_coincide), Steps.alert());
        save(p, "cynora123", "cynora123", "cynora123");
        assertEquals(Steps.string(R.string.coincide), Steps.alert());
        save(p, "cynora123", "abc", "abc");
        assertEquals(Steps.string(R.string.contrasenia_invalid), Steps.alert());

        // A current password the server does not accept passes every local check. Its alert shows
        // only after the reply, so the test waits for it; the screen stays open and the stored
        // password stays unchanged.
        save(p, "otra9999", "nueva456", "nueva456");
        TestSupport.waitFor(() -> Steps.string(R.string.contrasenia_not_equal).equals(Steps.alert()));
        assertFalse(p.isFinishing());
        assertEquals("cynora123", server.store.users.get(1).password);
    }
}
