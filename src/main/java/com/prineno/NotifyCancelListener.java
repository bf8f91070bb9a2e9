/*
 * Close-button handler for the notification dialog. It cancels notification 2, erases the
 * activity's stored notification preferences, closes the dialog and finishes the activity.
 */
package com.prineno;

import android.content.DialogInterface;

class NotifyCancelListener implements DialogInterface.OnClickListener{
	final OffersWebView activity;	

	NotifyCancelListener(OffersWebView activity){
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.notifyHelper.cancelNotification(2);	
		activity.notifyEditor.clear();
		activity.notifyEditor.commit();
		dialog.cancel();
		activity.finish();
	}
}
