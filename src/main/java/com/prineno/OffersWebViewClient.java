/*
 * Hides the OffersWebView's progress bar once a page finishes loading and changes nothing else
 * about the WebView.
 */
package com.prineno;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class OffersWebViewClient extends WebViewClient {
	final OffersWebView webView;

	OffersWebViewClient(OffersWebView wv) {
		this.webView = wv;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		webView.progressBar.setVisibility(View.GONE);
	}
}
