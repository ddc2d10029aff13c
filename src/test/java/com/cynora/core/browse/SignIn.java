package com.cynora.core.browse;

import android.widget.EditText;
import com.cynora.core.R;
import com.cynora.core.TestSupport;
import com.cynora.core.app.activities.InicioSesion;
import com.cynora.core.app.activities.MainTabsActivity;
import com.cynora.core.app.activities.Splash;
import org.robolectric.Robolectric;

/** Signs in as a user would: Splash opens the sign-in screen, the seeded login goes in, the tabs open. */
final class SignIn {
    private SignIn() {}

    static MainTabsActivity ana() throws Exception {
        Robolectric.buildActivity(Splash.class).setup();
        InicioSesion login = TestSupport.launch(TestSupport.nextStarted());
        ((EditText) login.findViewById(R.id.txtUsuario)).setText("ana@example.com");
        ((EditText) login.findViewById(R.id.txtPassword)).setText("cynora123");
        login.findViewById(R.id.btnOk).performClick();
        return TestSupport.launch(TestSupport.nextStarted());
    }
}
