/*
 * Passes each list item click, with all its arguments, straight to the OffersWebView it was built
 * with, which decides what the click does.
 */
package com.prineno;

import android.view.View;
import android.widget.AdapterView;

class AppChooserListener implements AdapterView.OnItemClickListener {
	final OffersWebView webView;

	AppChooserListener(OffersWebView wv) {
		this.webView = wv;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		webView.onItemClick(parent, view, position, id);
	}
}
