/*
 * WebView download hook: it records the URL, builds a DownloadTask for it and asks the activity to
 * show the download prompt.
 */
package com.prineno;

import android.webkit.DownloadListener;

class DownloadStartListener implements DownloadListener {
	final OffersWebView webView;
	
	DownloadStartListener(OffersWebView wv) {
		this.webView = wv;
	}

	@Override
	public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
		webView.downloadUrl = url;
		// A fresh task is made for each start, because an AsyncTask can run only once.
		webView.downloadTask = new DownloadTask(webView, webView.webView, webView.downloadUrl);
		webView.getDownload();
	}
}
