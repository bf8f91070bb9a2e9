/*
 * Handles the cancel button of the download dialog: it closes the dialog and discards the download
 * task prepared for the current URL.
 */
package com.prineno;

import android.content.DialogInterface;

class CancelDownloadListener implements DialogInterface.OnClickListener
{
	final OffersWebView webView;
	
	CancelDownloadListener(OffersWebView wv) {
		this.webView = wv;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.cancel();
		// A later confirm needs a new task, and DownloadStartListener creates one on the next
		// download start.
		webView.downloadTask = null;
		if(webView.finishOnClose!=null&&"true".equals(webView.finishOnClose)){
			webView.finish();
		}
	}
};
