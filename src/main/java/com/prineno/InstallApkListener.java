/*
 * Handles the install button after a download: it marks the download finished, opens the package
 * installer on the downloaded APK and registers an install receiver for that file through the
 * download task. Then it closes the activity if finishOnClose is "true".
 */
package com.prineno;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

class InstallApkListener implements DialogInterface.OnClickListener
{
	final OffersWebView webView;

	InstallApkListener(OffersWebView wv) {
		this.webView = wv;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		DownloadTask.downloadFinished = true;
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		// The path is a plain concatenation, so downloadDir must end with a separator, as in
		// "/sdcard/dl/" + "a.apk".
		intent.setDataAndType(Uri.fromFile(new File(webView.downloadDir + webView.fileName)), "application/vnd.android.package-archive");
		webView.startActivity(intent);
		webView.appConfig = new AppConfig(webView.fileName);
		webView.downloadTask.registerInstallReceiver(webView.appConfig);
		if (webView.finishOnClose != null && "true".equals(webView.finishOnClose)) {
			webView.finish();
		}
	}
}
