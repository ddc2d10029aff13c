/*
 * Runs sign-in end to end: Splash is followed to the sign-in screen, the real fields are filled,
 * and the results are checked on both the app and the server. sessionUser joins the two sides by
 * looking up the app's current session token in the server store's token map. Facebook sign-in is
 * driven by system properties that signOutOfFacebook clears after each test, together with the
 * SDK's login, so one test's identity does not carry into the next. Messages are read from the
 * SweetAlertDialog that Robolectric recorded last.
 */
package com.cynora.core.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import com.cynora.core.AppTest;
import com.cynora.core.R;
import com.cynora.core.TestSupport;
import com.cynora.core.app.CynoraApplication;
import com.cynora.core.app.activities.InicioSesion;
import com.cynora.core.app.activities.MainTabsActivity;
import com.cynora.core.app.activities.RecordarPassword;
import com.cynora.core.app.activities.Splash;
import com.cynora.core.app.ws.request.LoginRequest;
import com.cynora.core.content.data.DataManager;
import com.cynora.core.db.CynoraData;
import com.cynora.stub.server.Store;
import com.facebook.login.LoginManager;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import z.lib.view.sweetAlertDialog.SweetAlertDialog;

public class SignInTest extends AppTest {

    /** Launches the app as a new user does: Splash loads, then opens the sign-in screen. */
    static InicioSesion openSignIn() throws Exception {
        // Splash is built only for the activity it starts: nextStarted waits for that intent and
        // launch creates the sign-in screen from it.
        Robolectric.buildActivity(Splash.class).setup();
        return TestSupport.launch(TestSupport.nextStarted());
    }

    /** Types the login on the sign-in screen and taps OK. */
    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Returns as soon as OK is clicked, so callers wait for the outcome through nextStarted or
     * waitFor.
     */
    static void signIn(InicioSesion s, String user, String pass) {
        type(s, R.id.txtUsuario, user);
        type(s, R.id.txtPassword, pass);
        s.findViewById(R.id.btnOk).performClick();
    }

    static void assertOpensTabs() throws Exception {
        // Reads the oldest started activity not yet consumed, so an earlier unread start would be
        // compared here instead of the tabs.
        assertEquals(MainTabsActivity.class.getName(), TestSupport.nextStarted().getComponent().getClassName());
    }

    static String latestDialogText() {
        // The cast holds only if the latest dialog is a SweetAlertDialog. The text is that of the
        // last dialog shown, which need not come from the last action.
        return ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getContentText();
    }

    /** The server's user for the app's current session token. */
    static Store.UserRec sessionUser(Activity a) {
        // Null when the server has no entry for the token, for example after store.tokens is
        // cleared. The lookup of the user is then skipped.
        Integer id = server.store.tokens.get(DataManager.sharedManager(a).getSessionToken());
        return id == null ? null : server.store.users.get(id);
    }

    @After
    public void signOutOfFacebook() {
        LoginManager.getInstance().logOut();
        // Clears facebook.token, facebook.id, facebook.name and facebook.email, the four
        // properties the Facebook test sets.
        for (String k : new String[] {"token", "id", "name", "email"}) System.clearProperty("facebook." + k);
    }

    @Test
    public void signsInWithEmailAndOpensTheTabs() throws Exception {
        InicioSesion s = openSignIn();
        signIn(s, "ana@example.com", "cynora123");
        assertOpensTabs();
        assertTrue(s.isFinishing());
        assertEquals("ana", sessionUser(s).username);
        assertEquals("ana", DataManager.sharedManager(s).getSessionUser().username);
        // The streaming link that the app holds after sign-in points at the local host.
        assertTrue(CynoraApplication.ffmpeg_link.startsWith("rtmp://127.0.0.1:"));
        // The last log entry records EMAIL as the login type, and the login cache keeps the typed
        // password under the session token.
        assertEquals("EMAIL", CynoraData.getLastLog(s).tipo);
        assertEquals("cynora123", CynoraData.getLastLoginEmail(s, DataManager.sharedManager(s).getSessionToken()).getPassword());
    }

    @Test
    public void signInChecksAndServerErrorsThenUserName() throws Exception {
        InicioSesion s = openSignIn();
        // An empty user or an empty password is caught on the screen itself. These are asserted
        // without waiting, unlike the wrong password below.
        signIn(s, "", "cynora123");
        assertEquals(s.getString(R.string.introducir_nombre), latestDialogText());
        signIn(s, "ana", "");
        assertEquals(s.getString(R.string.intr_contrasenia), latestDialogText());
        signIn(s, "ana", "wrong-pass");
        // A wrong password is known only from the server's reply, so the test polls until the
        // error dialog appears; the screen must stay open.
        TestSupport.waitFor(() -> s.getString(R.string.ws_login_error).equals(latestDialogText()));
        assertFalse(s.isFinishing());
        signIn(s, "ana", "cynora123");
        assertOpensTabs();
        // A plain user name also works and resolves to the user with id 1. The ternary yields null
        // instead of throwing when no session user is found.
        assertEquals(Integer.valueOf(1), sessionUser(s) == null ? null : sessionUser(s).id);
    }

    @Test
    public void signsInAfterTheAppRestartsOnTheSignInScreen() throws Exception {
        openSignIn();
        // The process starts again on the sign-in screen, without Splash: the device it saved is read back.
        TestSupport.freshApp();
        InicioSesion s = Robolectric.buildActivity(InicioSesion.class).setup().visible().get();
        signIn(s, "ana@example.com", "cynora123");
        assertOpensTabs();
    }

    @Test
    public void takesShortAndSubdomainEmailsAsEmails() throws Exception {
        LoginRequest r = new LoginRequest(openSignIn());
        // isEmail must accept a two-letter top-level domain and several dot-separated labels, and
        // reject a bare user name.
        assertTrue(r.isEmail("ana@web.de"));
        assertTrue(r.isEmail("john.doe@mail.example.org"));
        assertFalse(r.isEmail("ana"));
    }

    @Test
    public void signsInWithFacebookAndAgainAtLaunch() throws Exception {
        // The Facebook identity this test signs in with; signOutOfFacebook clears these properties
        // afterwards.
        System.setProperty("facebook.token", "fb-token-1");
        System.setProperty("facebook.id", "777");
        System.setProperty("facebook.name", "Bea Ruiz");
        System.setProperty("facebook.email", "bea@example.com");
        InicioSesion s = openSignIn();
        s.findViewById(R.id.btnFacebook).performClick();
        assertOpensTabs();
        // The server created a user for the Facebook email and stored the given token on it.
        Store.UserRec bea = server.store.findUserByEmail("bea@example.com");
        assertNotNull(bea);
        assertEquals("fb-token-1", bea.facebookToken);
        assertEquals(bea.id, sessionUser(s).id);
        assertEquals("FACEBOOK", CynoraData.getLastLog(s).tipo);

        // With every server token gone, Splash still reaches the tabs under the same user, so it
        // signs in again from the stored Facebook login.
        server.store.tokens.clear();
        Robolectric.buildActivity(Splash.class).setup();
        assertOpensTabs();
        assertEquals(bea.id, sessionUser(s).id);
        // The second sign-in matched the existing account: exactly one user has this email.
        assertEquals(1, server.store.users.values().stream().filter(u -> "bea@example.com".equals(u.email)).count());
    }

    @Test
    public void remindsThePassword() throws Exception {
        InicioSesion s = openSignIn();
        s.findViewById(R.id.btn_forgot).performClick();
        // The intent is kept so that the reminder screen's result can be handed back to the
        // sign-in screen below.
        Intent asked = TestSupport.nextStarted();
        RecordarPassword r = TestSupport.launch(asked);
        r.findViewById(R.id.btnOk).performClick();
        // Submitting with no email shows the prompt dialog at once.
        assertEquals(r.getString(R.string.introducir_mail), latestDialogText());
        type(r, R.id.txtUsuario, "ana@example.com");
        r.findViewById(R.id.btnOk).performClick();
        // The reminder screen closes only after the server's reply, so the test polls for it.
        TestSupport.waitFor(r::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(r).getResultCode());
        assertEquals("ana@example.com", server.store.passwordReminders.get(0));
        // The result is delivered to the sign-in screen by hand; on RESULT_OK it shows the sent
        // message.
        shadowOf(s).receiveResult(asked, shadowOf(r).getResultCode(), null);
        assertEquals(s.getString(R.string.enviado_pass), latestDialogText());
    }
}
