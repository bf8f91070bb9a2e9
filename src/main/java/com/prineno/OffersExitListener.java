/*
 * Exit button handler that closes the activity and resets the shared download and notification
 * state.
 */
package com.prineno;

import android.view.View;

class OffersExitListener implements View.OnClickListener
{
	final OffersWebView webView;
	
	OffersExitListener(OffersWebView view) {
		this.webView = view;
	}

	@Override
	public void onClick(View v)
	{
		// finish only schedules the end of the activity, so the resets below still run, and the
		// second finish has no further effect.
		webView.finish();
		// Lets the next showNewAppNotification post again.
		NotificationHelper.firstNotify = true;
		webView.flag = true;
		AppConfig.receiverActive = false;
		DownloadTask.downloadFinished = false;
		webView.downloadEditor.clear();
		webView.downloadEditor.commit();
		webView.packageEditor.clear();
		webView.packageEditor.commit();
		// Removes the id-2 notification posted by the NotificationHelper show methods.
		webView.notifyHelper.cancelNotification(2);

		webView.finish();
	}

}
