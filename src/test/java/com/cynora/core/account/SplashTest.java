/*
 * Checks what the launch screen does before any user action. It loads categories and parent roles
 * into CynoraApplication's static lists and opens sign-in, or goes straight to the tabs when a
 * stored login exists. Each test changes the server's store or the app's database before building
 * Splash to choose the path. One test stops the server and restarts it in a finally block, because
 * later tests reuse the same port through TestSupport.server().
 */
package com.cynora.core.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;
import com.cynora.core.AppTest;
import com.cynora.core.R;
import com.cynora.core.TestSupport;
import com.cynora.core.app.CynoraApplication;
import com.cynora.core.app.activities.InicioSesion;
import com.cynora.core.app.activities.Splash;
import com.cynora.core.content.data.DataManager;
import com.google.gson.JsonObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class SplashTest extends AppTest {

    @Test
    public void loadsCategoriesAndRolesThenOpensSignIn() throws Exception {
        Robolectric.buildActivity(Splash.class).setup();
        assertEquals(InicioSesion.class.getName(), TestSupport.nextStarted().getComponent().getClassName());
        // freshApp empties both lists before each test, so their content here was loaded by this
        // launch.
        assertFalse(CynoraApplication.Categorias.isEmpty());
        assertFalse(CynoraApplication.parentRoles.isEmpty());
    }

    @Test
    public void aCategoryGroupWithoutCategoriesStillOpensSignIn() throws Exception {
        JsonObject group = new JsonObject();
        group.addProperty("id", 99);
        group.addProperty("name", "Sin categorías");
        // Group 99 has no categories; Splash must still finish loading and open sign-in.
        server.store.categoryGroups.add(group);
        Robolectric.buildActivity(Splash.class).setup();
        assertEquals(InicioSesion.class.getName(), TestSupport.nextStarted().getComponent().getClassName());
        assertFalse(CynoraApplication.Categorias.isEmpty());
    }

    @Test
    public void nothingListeningShowsTheErrorPanel() throws Exception {
        TestSupport.stopServer();
        try {
            final Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
            // With nothing listening, the failure shows up after a delay, so the test polls for
            // the error panel.
            TestSupport.waitFor(() -> splash.findViewById(R.id.panelError).getVisibility() == View.VISIBLE);
            String text = ((TextView) splash.findViewById(R.id.txtError)).getText().toString();
            // Either of the two error messages is accepted.
            assertTrue(text.equals(splash.getString(R.string.problema)) || text.equals(splash.getString(R.string.no_conexion)));
        } finally {
            // Restarts on the same port even when an assertion fails, so the following tests have
            // a server.
            TestSupport.server();
        }
    }

    @Test
    public void signsInAgainWithTheStoredLoginThenAfterLogoutOpensSignIn() throws Exception {
        InicioSesion s = SignInTest.openSignIn();
        SignInTest.signIn(s, "ana", "cynora123");
        SignInTest.assertOpensTabs();
        // With no server tokens left, Splash can reach the tabs only by signing in again with the
        // stored login.
        server.store.tokens.clear();
        Robolectric.buildActivity(Splash.class).setup();
        SignInTest.assertOpensTabs();
        assertEquals(1, SignInTest.sessionUser(s).id);

        // Logged out as the profile settings do it: session emptied, APPLOG deleted.
        DataManager dm = DataManager.sharedManager(s);
        // Empties every session field and the APPLOG table, after which Splash has no login to
        // reuse.
        dm.setSessionNameID(null);
        dm.setSessionUser(null);
        dm.setSessionID(null);
        dm.setSessionToken(null);
        CynoraApplication.getDbWritable(s).execSQL("DELETE FROM APPLOG");
        Robolectric.buildActivity(Splash.class).setup();
        assertEquals(InicioSesion.class.getName(), TestSupport.nextStarted().getComponent().getClassName());
    }

    @Test
    public void goesOnWhenNoLoginIsStoredForTheLastSession() throws Exception {
        InicioSesion s = SignInTest.openSignIn();
        SignInTest.signIn(s, "ana", "cynora123");
        SignInTest.assertOpensTabs();
        // Only the login cache is emptied, while APPLOG and the session remain; Splash must still
        // reach the tabs.
        CynoraApplication.getDbWritable(s).execSQL("DELETE FROM APPLOGINCACHE");
        Robolectric.buildActivity(Splash.class).setup();
        SignInTest.assertOpensTabs();
    }
}
