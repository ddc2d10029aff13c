/*
 * Covers registration opened from the sign-in screen. openSignUp clicks the link, checks the
 * started intent and stores it in the caller's array, so the result can later be passed back to
 * the sign-in screen. fill types all four fields, sets the terms box and submits in one step.
 * Checks that need no server appear as toasts and are asserted at once; clashes that only the
 * server can detect appear as dialogs and are polled for.
 */
package com.cynora.core.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import com.cynora.core.AppTest;
import com.cynora.core.R;
import com.cynora.core.TestSupport;
import com.cynora.core.app.activities.ActivitySignUp;
import com.cynora.core.app.activities.InicioSesion;
import com.cynora.core.content.data.DataManager;
import com.cynora.stub.server.Store;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SignUpTest extends AppTest {

    /**
     * Every call submits the form, so each check in a test is one full submission with its own
     * values.
     */
    private static void fill(Activity a, String name, String email, String pass, String repeat, boolean terms) {
        SignInTest.type(a, R.id.signupNameET, name);
        SignInTest.type(a, R.id.signupEmailET, email);
        SignInTest.type(a, R.id.signupPassET, pass);
        SignInTest.type(a, R.id.signupPassConfirmET, repeat);
        ((CheckBox) a.findViewById(R.id.signupTermsCB)).setChecked(terms);
        a.findViewById(R.id.signupOKBT).performClick();
    }

    /**
     * asked is a one-element array used as an out-parameter, since the return value already
     * carries the activity.
     */
    private ActivitySignUp openSignUp(InicioSesion s, Intent[] asked) throws Exception {
        s.findViewById(R.id.loginSignUp).performClick();
        asked[0] = TestSupport.nextStarted();
        assertEquals(ActivitySignUp.class.getName(), asked[0].getComponent().getClassName());
        return TestSupport.launch(asked[0]);
    }

    @Test
    public void signsUpAndOpensTheTabs() throws Exception {
        InicioSesion s = SignInTest.openSignIn();
        Intent[] asked = new Intent[1];
        ActivitySignUp a = openSignUp(s, asked);
        fill(a, "carla", "carla@example.com", "secreto1", "secreto1", true);
        // Sign-up finishes only after the server replies, so the test polls for it.
        TestSupport.waitFor(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Store.UserRec carla = server.store.findUserByEmail("carla@example.com");
        assertNotNull(carla);
        assertEquals("carla", carla.username);
        assertEquals("secreto1", carla.password);
        // The new account also becomes the app's session: the token the app holds maps to carla's
        // id on the server.
        assertEquals(carla.id, SignInTest.sessionUser(a).id);
        assertEquals("carla", DataManager.sharedManager(a).getSessionUser().username);
        // The result is delivered by hand; on RESULT_OK the sign-in screen opens the tabs and
        // closes itself.
        shadowOf(s).receiveResult(asked[0], Activity.RESULT_OK, null);
        SignInTest.assertOpensTabs();
        assertTrue(s.isFinishing());
    }

    @Test
    public void signUpChecksAndServerErrors() throws Exception {
        InicioSesion s = SignInTest.openSignIn();
        ActivitySignUp a = openSignUp(s, new Intent[1]);
        // Counted before any submission; no attempt below may add a user.
        int users = server.store.users.size();
        // Each call changes one field from the valid set. An empty email gives the
        // mandatory-fields toast, a missing dot the format toast, the five-character "corta" the
        // too-short toast. Then come a mismatched repeat and unchecked terms.
        fill(a, "carla", "", "secreto1", "secreto1", true);
        assertEquals(a.getString(R.string.settings_fields_mandatory), ShadowToast.getTextOfLatestToast());
        fill(a, "carla", "carla@example", "secreto1", "secreto1", true);
        assertEquals(a.getString(R.string.ws_signup_email_format), ShadowToast.getTextOfLatestToast());
        fill(a, "carla", "carla@example.com", "corta", "corta", true);
        assertEquals(a.getString(R.string.ws_signup_pass_short), ShadowToast.getTextOfLatestToast());
        fill(a, "carla", "carla@example.com", "secreto1", "secreto2", true);
        assertEquals(a.getString(R.string.signup_pass_must_be_equals), ShadowToast.getTextOfLatestToast());
        fill(a, "carla", "carla@example.com", "secreto1", "secreto1", false);
        assertEquals(a.getString(R.string.aceptar_terminos), ShadowToast.getTextOfLatestToast());
        // The email belongs to the seeded user ana, which only the server detects, so the message
        // comes as a dialog.
        fill(a, "carla", "ana@example.com", "secreto1", "secreto1", true);
        TestSupport.waitFor(() -> a.getString(R.string.ws_signup_email_exist).equals(SignInTest.latestDialogText()));
        // This time the email is free but the user name ana is taken.
        fill(a, "ana", "carla@example.com", "secreto1", "secreto1", true);
        TestSupport.waitFor(() -> a.getString(R.string.ws_signup_username_exist).equals(SignInTest.latestDialogText()));
        assertFalse(a.isFinishing());
        // Neither rejected attempt created a user on the server.
        assertEquals(users, server.store.users.size());
    }
}
