/*
 * Opens the legal terms screen from the edit-profile screen and checks that its WebView loads
 * Customization.URL_TERMS with JavaScript enabled. It then reports full progress to the screen's
 * chrome client by hand and checks that the progress bar is hidden.
 */
package com.cynora.core.profile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import com.cynora.core.AppTest;
import com.cynora.core.R;
import com.cynora.core.TestSupport;
import com.cynora.core.app.activities.ActivityEditarPerfil;
import com.cynora.core.common.Customization;
import org.junit.Test;
import org.robolectric.Robolectric;

public class TermsTest extends AppTest {

    @Test
    public void termsLoadTheTermsPageAndTheProgressBarHidesWhenLoaded() throws Exception {
        TestSupport.signIn();
        ActivityEditarPerfil edit = Robolectric.buildActivity(ActivityEditarPerfil.class).setup().get();
        Activity terms = Steps.open(edit, R.id.condiciones_legales);
        WebView web = (WebView) terms.findViewById(R.id.webView);
        assertEquals(Customization.URL_TERMS, shadowOf(web).getLastLoadedUrl());
        assertEquals(true, web.getSettings().getJavaScriptEnabled());
        // Robolectric's WebView loads nothing, so progress 100 is delivered straight to the client
        // the screen installed.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.GONE, terms.findViewById(R.id.progressBar).getVisibility());
    }
}
