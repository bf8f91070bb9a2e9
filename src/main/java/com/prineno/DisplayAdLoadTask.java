/*
 * Background task that fetches a display ad from ad.adUrl with ad.urlParams and passes the text to
 * DisplayAd.buildResponse.
 */
package com.prineno;

import android.os.AsyncTask;

class DisplayAdLoadTask extends AsyncTask {
	final DisplayAd ad;

	DisplayAdLoadTask(DisplayAd adView) {
		this.ad = adView;
	}

	protected Boolean loadAd(Void... arg0) {
		String response = ad.httpHelper.httpGet(ad.adUrl, ad.urlParams);
		boolean isSuccess = false;
		// A null or empty body counts as a network error, and a body that buildResponse rejects
		// counts as a content error; both are reported on the worker thread.
		if (response != null && response.length() != 0) {
			isSuccess = ad.buildResponse(response);
			if (!isSuccess) {
				ad.adListener.getDisplayAdResponseFailed("Ad content has error.");
			}
		} else {
			ad.adListener.getDisplayAdResponseFailed("Network Error.");
		}
		return isSuccess;
	}

	@Override
	protected Object doInBackground(Object[] arg0) {
		return loadAd((Void[]) arg0);
	}
}
