/*
 * Close button handler that only finishes the OffersWebView activity and leaves download and
 * notification state as it is.
 */
package com.prineno;

import android.view.View;

class OffersCloseListener implements View.OnClickListener
{
	final OffersWebView webView;
	
	OffersCloseListener(OffersWebView view) {
		this.webView = view;
	}

	@Override
	public void onClick(View v)
	{
		webView.finish();
	}

}
