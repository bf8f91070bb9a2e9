/*
 * Handles the confirm button of the download dialog: it starts the task that DownloadStartListener
 * prepared, then may close the activity.
 */
package com.prineno;

import android.content.DialogInterface;
import android.widget.Toast;

class ConfirmDownloadListener implements DialogInterface.OnClickListener
{
	final OffersWebView webView;
	
	ConfirmDownloadListener(OffersWebView wv) {
		this.webView = wv;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		Toast.makeText(webView, "正在准备下载,请稍候...", Toast.LENGTH_SHORT).show();
		webView.downloadFile.delete();
		// downloadTask must be non-null here, because CancelDownloadListener nulls it, and an
		// AsyncTask can be executed only once.
		webView.downloadTask.execute(webView.downloadUrl);
		if (webView.finishOnClose != null && "true".equals(webView.finishOnClose)) {
			webView.finish();
		}
	}
};
