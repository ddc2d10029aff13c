/*
 * Shows the legal terms page from Customization.URL_TERMS in a WebView with JavaScript enabled,
 * and moves a progress bar with the page's load progress until it hides at 100. The nested
 * WebViewClient keeps link clicks inside the same WebView. Because of that, the hardware Back key
 * first steps back through the WebView's history and reaches the activity only when there is
 * nothing left to go back to. The app bar Home item closes the activity directly.
 */
package com.cynora.core.app.activities;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.cynora.core.R;
import com.cynora.core.common.Customization;

public class CondicionesLegales extends TyngoActivity {
	
	private WebView webView;
	private ProgressBar progressBar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if ( getSupportActionBar() != null )
			getSupportActionBar().setTitle(R.string.Condiciones_uso);
		setContentView(R.layout.condiciones_legales);
		
		webView = (WebView)findViewById(R.id.webView);
		progressBar = (ProgressBar)findViewById(R.id.progressBar);
		// The bar starts empty, and myWebChromeClient fills it through setValue as the page loads.
		progressBar.setProgress(0);
		
		// Both clients are set before loadUrl, so the first load already reports progress and its
		// redirects stay inside this view.
		webView.setWebViewClient( new myWebClient() );
		webView.setWebChromeClient( new myWebChromeClient() );
		webView.getSettings().setJavaScriptEnabled(true);
		
		webView.loadUrl( Customization.URL_TERMS );
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
	}
	
	private void setValue(int progress) {
        progressBar.setProgress(progress);
    }

	//Regresamos a la página anterior con el boton Back
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean result = false;
        // Returning true consumes the key, so the activity stays open while the page history still
        // has entries.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
        	webView.goBack();
            result = true;
        }
        else result =  super.onKeyDown(keyCode, event);
        return result;
    }
	
	
	//Manejo de eventos para seleccionar un item en la ActionBar (app bar del board)
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean result = false;
        switch (item.getItemId()) {
        case android.R.id.home:
        	 finish();
        	 result = true;
        	 break;
        default:
        	 result =  super.onOptionsItemSelected(item);
        	 break;
        }
        return result;
    }
	
	public class myWebChromeClient extends WebChromeClient {
    	@Override
    	public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			setValue(newProgress);
			// At 100 the bar is set to GONE and nothing makes it visible again, so later
			// navigations show no progress.
			if (newProgress == 100) {
				progressBar.setVisibility(View.GONE);
			}
		}
	}
	
	public class myWebClient extends WebViewClient
	{
	    @Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url)
	    {
	            // Loading the URL here and returning true keeps every link inside this WebView
	            // instead of handing it to another app.
	            view.loadUrl(url);

	            return true;
	    }
	}
	
}
