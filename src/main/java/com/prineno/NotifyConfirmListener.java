/*
 * Confirm-button handler for the notification dialog. It opens a new OffersWebView for the stored
 * notification URL, then does the same cleanup as the cancel handler and finishes this activity.
 */
package com.prineno;

import android.content.DialogInterface;
import android.content.Intent;

class NotifyConfirmListener implements DialogInterface.OnClickListener{
	final OffersWebView activity;	

	NotifyConfirmListener(OffersWebView activity){
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent showIntent = new Intent();
		showIntent.setClass(activity, OffersWebView.class);
		showIntent.putExtra("UrlPath", activity.notifyUrlPath);
		showIntent.putExtra("isFinshClose", "true");
		showIntent.putExtra("ACTIVITY_FLAG","notify");
		showIntent.putExtra("offers_webview_tag", "OffersWebView");
		// Download-type URLs also pass the stored parameters under this key, and initMetaData
		// reads them back.
		if(activity.notifyUrlPath.contains("down_type")){
			showIntent.putExtra("Notify_Url_Params", activity.notifyFullParams);
		}
		activity.startActivity(showIntent);
		activity.notifyHelper.cancelNotification(2);	
		activity.notifyEditor.clear();
		activity.notifyEditor.commit();
		dialog.cancel();
		activity.finish();
	}
}
