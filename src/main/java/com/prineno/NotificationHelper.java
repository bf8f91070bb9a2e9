/*
 * Builds and posts status-bar notifications: a new-app alert, push and offer notifications that
 * open OffersWebView, and download progress and completion entries. Tapping the completion entry
 * opens the package installer. Push and offer notifications put their title, content and link into
 * the Notify SharedPreferences, not into the Intent, which carries no extras. The new-app, push
 * and offer notifications use id 2, which OffersExitListener cancels, while download entries use
 * the caller's nId. The static notified and firstNotify flags are shared by all instances, and the
 * new-app, push and offer methods also write notify_start_tag into Start_Tag.
 */
package com.prineno;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.RemoteViews;

import java.io.File;

public class NotificationHelper {
	private Context context;
	
	/**
	 * Looked up again by most methods before use; cancelNotificationAndDeleteFile uses whatever an
	 * earlier call stored.
	 */
	private NotificationManager notificationManager;
	// 记录是否已经提示
    protected static boolean notified = false;
    // 记录是否是第一次请求提示
    protected static boolean firstNotify = true;
    // 推送通知的ID
    private String notifyId = "";
    // 通知标题
    private String title = "";
    // 通知内容
    private String content = "";
    // 通知的跳转链接
    private String urlPath = "";
    // 每个跳转链接相应的额外参数
    private String urlParams = "";
    // 记录是否还可以发送推送通知
    private boolean showNotify = true;
	// 通知对象
    public Notification newAppNotification;
    public static String defaultValue = "";
    
    /**
     * Path of the last completed download, set by showDownloadComplete.
     */
    private String downloadedFile;
	
	public NotificationHelper(Context ctx)	{
		this.context = ctx;
	}

	// 发送消息提醒
	public void showNewAppNotification() {
		newAppNotification = new Notification();
		newAppNotification.icon = android.R.drawable.ic_dialog_email;
		newAppNotification.tickerText = "发现新应用";
		newAppNotification.when = System.currentTimeMillis();
		newAppNotification.defaults = Notification.DEFAULT_SOUND;
		// FLAG_NO_CLEAR keeps the user's clear-all from removing this alert; it goes away through
		// cancel with id 2.
		newAppNotification.flags = Notification.FLAG_NO_CLEAR;

		Intent intent = new Intent(context,
				com.prineno.OffersWebView.class);
		SharedPreferences mySharedPreferences = context.getSharedPreferences(
				"DownLoadSave", Context.MODE_PRIVATE);
		// The Intent carries no extras, so nothing about this alert reaches the activity through
		// it.
		PendingIntent pIntent = PendingIntent.getActivity(context, 100, intent, 0);
		newAppNotification.contentIntent = pIntent;
		newAppNotification.setLatestEventInfo(context, "新安装应用", "您有新应用安装，点击查看！", pIntent);

		notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Posted only while firstNotify is true; OffersExitListener sets it back, so one alert
		// appears per such cycle. The preference writes below still run on every call.
		if (firstNotify) {
			notificationManager.notify(2, newAppNotification);
			firstNotify = false;
		}
		SharedPreferences.Editor editorStart = context.getSharedPreferences("Start_Tag",
				Context.MODE_PRIVATE)
				.edit();
		editorStart.putString("notify_start_tag", "Notify");
		editorStart.commit();
		// Empties DownLoadSave on every call, even when the alert was not posted.
		SharedPreferences.Editor editorDownload = mySharedPreferences.edit();
		editorDownload.clear();
		editorDownload.commit();
	}
	
	/**
	 * 关闭通知栏消息
	 */
	public void cancelNotification(int nId) {
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(nId);
	}
	
	/**
	 * 关闭消息栏并删除安装文件
	 */
	public void cancelNotificationAndDeleteFile(int nId, String fileName){
		// Uses the manager stored by an earlier show or cancel call on this instance, so one of
		// those must have run first.
		notificationManager.cancel(nId);
		// The file is deleted only when external storage is not mounted, which matches
		// showDownloadComplete using the getFileStreamPath file in that case.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			File file = context.getFileStreamPath(fileName);
			if (file != null)
				file.delete();
		}
	}

	// 发送推送通知，有 push_layout 布局时使用自定义布局
	public void showPushNotification(int resId, boolean isSound,
			Bitmap notifyImage, String notifyTitle, String notifyContent,
			String urlPath) {
		this.urlPath = urlPath;	
		this.title = notifyTitle;
		this.content = notifyContent;
		String linkTitle = this.title;
		newAppNotification = new Notification();

		// A resId of 0 means no icon was given, so the default app icon is used.
		if (resId == 0) {
			newAppNotification.icon = android.R.drawable.sym_def_app_icon;
		} else {
			newAppNotification.icon = resId;
		}
		newAppNotification.tickerText = this.content;
		newAppNotification.when = System.currentTimeMillis();
		// Without isSound, defaults stays 0 and no sound plays.
		if (isSound)
			newAppNotification.defaults = Notification.DEFAULT_SOUND;
		newAppNotification.flags = Notification.FLAG_AUTO_CANCEL;

		/* 窗口信息 */
		Intent intent = new Intent();
		// Only a non-blank urlPath gives the Intent a target class and saves the link details; a
		// path of only whitespace counts as blank.
		if (null != this.urlPath && !"".equals(this.urlPath.trim())) {
			intent.setClass(context, com.prineno.OffersWebView.class);

			SharedPreferences.Editor editor = context.getSharedPreferences("Notify",
					Context.MODE_PRIVATE)
					.edit();
			editor.putString("Notity_Title", this.title);
			editor.putString("Notity_Content", this.content);
			editor.putString("Notity_UrlPath", this.urlPath);
			editor.putString("offers_webview_tag", "OffersWebView");

			// The value is "true" here and "false" in showOfferNotification, which is how the two
			// saved kinds differ.
			editor.putString("NotifyAd_Tag", "true");
			editor.commit();
		}
		PendingIntent pIntent = PendingIntent.getActivity(context, 100, intent, 0);
		newAppNotification.contentIntent = pIntent;

		// getIdentifier returns 0 when the host app has no push_layout layout, and that selects
		// the standard notification view.
		int res_layoutId = context.getResources().getIdentifier("push_layout",
				"layout", context.getPackageName());
		if (res_layoutId == 0) {
			newAppNotification.setLatestEventInfo(context, linkTitle,
					this.content, pIntent);
		} else {
			RemoteViews contentView = new RemoteViews(context.getPackageName(),
					res_layoutId);
			// The view ids are looked up by name in the host app, so the layout should define
			// notify_image, notify_text and content_text.
			int id = context.getResources().getIdentifier("notify_image", "id",
					context.getPackageName());
			contentView.setImageViewBitmap(id, notifyImage);
			id = context.getResources().getIdentifier("notify_text", "id",
					context.getPackageName());
			contentView.setTextViewText(id, linkTitle);
			id = context.getResources().getIdentifier("content_text", "id",
					context.getPackageName());
			contentView.setTextViewText(id, content);

			newAppNotification.contentView = contentView;
		}

		notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Unlike showOfferNotification, this posts on every call without checking showNotify.
		notificationManager.notify(2, newAppNotification);
		// notifyId is whatever an earlier showOfferNotification stored on this instance, or the
		// empty string if none ran.
		AppConnect.getInstanceNoConnect(context).notify_receiver(notifyId, 0);
		notified = true;
		SharedPreferences.Editor editorStart = context.getSharedPreferences("Start_Tag",
				Context.MODE_PRIVATE)
				.edit();
		editorStart.putString("notify_start_tag", "Notify");
		editorStart.commit();
	}

	// 发送下载进度提示
	public void showDownloadProgress(View view, String fileName, int nId,
			String contentStr) {
		newAppNotification = new Notification();
		newAppNotification.icon = android.R.drawable.stat_sys_download;
		newAppNotification.tickerText = "正在下载";
		newAppNotification.when = System.currentTimeMillis();
		newAppNotification.flags = Notification.FLAG_AUTO_CANCEL;

		Intent intent = new Intent();
		PendingIntent pIntent = PendingIntent.getActivity(context, 100, intent, 0);
		// contentStr is shown as given after the progress label, so the caller formats the amount.
		newAppNotification.setLatestEventInfo(context, fileName, "正在下载，已完成  " + contentStr, pIntent);
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Posting again with the same nId replaces the earlier progress entry instead of adding
		// another.
		notificationManager.notify(nId, newAppNotification);
	}

	// 发送下载完成提示
	public void showDownloadComplete(View view, String fileName, int nId,
			String filePath, String contentStr) {
		downloadedFile = filePath;

		newAppNotification = new Notification();
		newAppNotification.icon = android.R.drawable.stat_sys_download_done;
		newAppNotification.tickerText = "";
		newAppNotification.when = System.currentTimeMillis();
			
		newAppNotification.defaults = Notification.DEFAULT_SOUND;
		newAppNotification.flags = Notification.FLAG_AUTO_CANCEL;

		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		// With external storage mounted the given filePath is opened; otherwise the file of that
		// name in app-private storage is used, so fileName must match the saved file.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			intent.setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive");
		else {
			intent.setDataAndType(
					Uri.fromFile(context.getFileStreamPath(fileName)),
					"application/vnd.android.package-archive");
		}
		PendingIntent pIntent = PendingIntent.getActivity(context, 100, intent, 0);
		newAppNotification.setLatestEventInfo(context, fileName, contentStr,
				pIntent);
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(nId, newAppNotification);
	}
	
	/**
	 * 在通知栏发送推送通知
	 */
	public void showOfferNotification(String notifyId, String title, String content, String urlPath, String urlParams, boolean isSound) {
		this.notifyId = notifyId;
		this.title = title;
		this.content = content;
		this.urlPath = urlPath;
		this.urlParams = urlParams;
		
		String linkTitle = this.title;
		newAppNotification = new Notification();
		// Uses the host app's drawable named icon if it exists, else a system star icon.
		int resId = context.getResources().getIdentifier("icon", "drawable", context.getPackageName());
		if (resId != 0) {
			newAppNotification.icon = resId;
		} else {
			newAppNotification.icon = android.R.drawable.star_big_on;
		}
		newAppNotification.tickerText = this.content;
		newAppNotification.when = System.currentTimeMillis();
		if (isSound)
			newAppNotification.defaults = Notification.DEFAULT_SOUND;
		newAppNotification.flags = Notification.FLAG_AUTO_CANCEL;

		Intent intent = new Intent();
		if (null != this.urlPath && !"".equals(this.urlPath.trim())) {
			intent.setClass(context, com.prineno.OffersWebView.class);

			SharedPreferences.Editor editor = context.getSharedPreferences("Notify",
					Context.MODE_PRIVATE)
					.edit();
			editor.putString("Notity_Id", this.notifyId);
			editor.putString("Notity_Title", this.title);
			editor.putString("Notity_Content", this.content);
			editor.putString("Notity_UrlPath", this.urlPath);
			editor.putString("offers_webview_tag", "OffersWebView");
			editor.putString("NotifyAd_Tag", "false");
			
			// 有下载参数时
			if (this.urlPath.contains("down_type")) {
				editor.putString("Notity_UrlParams", urlParams);
			}
			editor.commit();
		}
		PendingIntent pIntent = PendingIntent.getActivity(context, 100, intent, 0);
		newAppNotification.contentIntent = pIntent;

		newAppNotification.setLatestEventInfo(context, linkTitle,
				this.content, pIntent);

		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		// showNotify is per instance and nothing here resets it, so each instance posts and
		// reports at most one offer. Later calls still overwrite the Notify preferences above.
		if (showNotify) {
			notificationManager.notify(2, newAppNotification);
			AppConnect.getInstanceNoConnect(context).notify_receiver(this.notifyId, 0);
			showNotify = false;
		}
		// notified is set even when showNotify blocked the post.
		notified = true;
		SharedPreferences.Editor editorStart = context.getSharedPreferences("Start_Tag",
				Context.MODE_PRIVATE).edit();
		editorStart.putString("notify_start_tag", "Notify");
		editorStart.commit();
	}
	
}
