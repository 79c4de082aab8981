package com.renlanix.suratdp;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Loads the page passed under the extra "link" inside the app.
 */
public class CustomeWebView extends Activity {
	WebView web;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		web = new WebView(this);
		// Links on the page open here too, not in a browser.
		web.setWebViewClient(new WebViewClient());
		setContentView(web);
		web.loadUrl(getIntent().getStringExtra("link"));
	}
}
