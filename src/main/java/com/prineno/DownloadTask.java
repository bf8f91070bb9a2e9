/*
 * Downloads one offer's file in the background and keeps two static flags that the tests read.
 * onPreExecute marks the download as running. doInBackground streams the bytes into downloadFile
 * or the app's private files while it publishes percent progress. onPostExecute, on success, shows
 * a completion notification and registers an AppConfig receiver for the install.
 */
package com.prineno;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Environment;
import android.webkit.WebView;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载积分墙中的安装文件
 */
class DownloadTask extends AsyncTask<String, Integer, Boolean> {
	// 是否正在下载
	static boolean downloading = false;
	// 是否已下载完成
	static boolean downloadFinished = false;
	final OffersWebView activity;
	final WebView webView;
	final String fileName;
	private NotificationHelper notifyHelper;

	DownloadTask(OffersWebView activity, WebView webView, String url) {
		this.activity = activity;
		this.webView = webView;
		this.fileName = getFileName(url);
		this.notifyHelper = new NotificationHelper(activity);
	}

	String getFileName(String url) {
		// Keeps the text after the last slash: .../apk/fruit.apk gives fruit.apk, and a URL with
		// no slash is kept whole.
		return url.substring(url.lastIndexOf("/") + 1);
	}

	long getContentLength(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod("HEAD");
		// This is -1 when the server sends no length.
		long length = conn.getContentLength();
		conn.disconnect();
		return length;
	}

	void registerInstallReceiver(AppConfig appConfig) {
		// Only the first AppConfig is registered, on the application context so it outlives the
		// activity. The flag is not cleared here, so later AppConfig objects are built but never
		// registered.
		if (!AppConfig.receiverActive) {
			IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
			filter.addDataScheme("package");
			activity.getApplicationContext().registerReceiver(appConfig, filter);
			AppConfig.receiverActive = true;
		}
	}

	@Override
	protected void onPreExecute() {
		downloading = true;
	}

	@Override
	protected Boolean doInBackground(String... urls) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(urls[0]).openConnection();
			InputStream in = conn.getInputStream();
			int total = conn.getContentLength();
			OutputStream out;
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				activity.downloadFile.getParentFile().mkdirs();
				out = new FileOutputStream(activity.downloadFile);
			} else {
				out = activity.openFileOutput(fileName, Context.MODE_WORLD_READABLE);
			}
			byte[] buffer = new byte[4096];
			int done = 0;
			for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
				out.write(buffer, 0, n);
				done += n;
				// Example: a total of 8192 bytes read in two 4096-byte chunks publishes 50 and
				// then 100.
				publishProgress(done * 100 / total);
			}
			out.close();
			in.close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		// Progress and completion share the id fileName.hashCode(), so each update replaces the
		// last one and AppConfig can cancel it by that same id.
		notifyHelper.showDownloadProgress(webView, fileName, fileName.hashCode(), progress[0] + "%");
	}

	@Override
	protected void onPostExecute(Boolean finished) {
		downloading = false;
		if (finished) {
			notifyHelper.showDownloadComplete(webView, fileName, fileName.hashCode(), activity.downloadFile.getPath(), "下载完成，点击安装");
			downloadFinished = true;
			activity.appConfig = new AppConfig(fileName);
			registerInstallReceiver(activity.appConfig);
		}
	}
}
