/*
 * Runs when any package is added. It takes the package name from the package: URI, shows the
 * new-app notification, cancels the download's notification and deletes its file, then writes back
 * the saved installs plus the new one and reports the install with type 1.
 */
package com.prineno;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * 下载的应用安装完成时的接收器
 */
public class AppConfig extends BroadcastReceiver {
	// 是否有跟踪到的新安装应用
	static boolean enabled = false;
	// 接收器是否已注册
	static boolean receiverActive = false;
	private String fileName;

	AppConfig(String fileName) {
		this.fileName = fileName;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String packageName = intent.getData().getSchemeSpecificPart();
		SharedPreferences prefs = context.getSharedPreferences("DownLoadSave", Context.MODE_PRIVATE);
		Map saved = prefs.getAll();
		NotificationHelper notifyHelper = new NotificationHelper(context);
		// showNewAppNotification清空DownLoadSave,之后再写回新安装应用的记录
		notifyHelper.showNewAppNotification();
		notifyHelper.cancelNotificationAndDeleteFile(fileName.hashCode(), fileName);

		SharedPreferences.Editor editor = prefs.edit();
		for (Object key : saved.keySet()) {
			editor.putString((String) key, (String) saved.get(key));
		}
		// The new record's key is the count of old records: with keys 0 and 1 saved it goes under
		// 2, and the first install lands under 0. Every saved value must be a String because of
		// the cast above.
		editor.putString("" + saved.size(), packageName).commit();
		enabled = true;
		AppConnect.getInstanceNoConnect(context).package_receiver(packageName, 1);
	}
}
