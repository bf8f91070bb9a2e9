/*
 * One shared AppConnect per process holds the host's package, the device's ANDROID_ID and the
 * server base URLs, all read once in the constructor. getInstance refreshes its context, remembers
 * the calling activity and fires a connect request. The other methods either open OffersWebView
 * with URL extras or start background work for points, display ads and reports, and each of them
 * sends urlParams.
 */
package com.prineno;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

import org.json.JSONObject;

/**
 * {@link AppConnect}是应用接入SDK的入口类,应用启动时在Activity中调用getInstance
 */
public class AppConnect {
	// 返回应用时启动的Activity
	static ComponentName hostActivity = null;
	// 是否已连接服务器
	static boolean connected = false;
	private static AppConnect appConnect = null;

	private Context context;
	private HttpHelper httpHelper = new HttpHelper();
	private String appUrl = "http://app.adhost.example/";
	private String adsUrl = "http://ads.adhost.example/";
	private String clientPackage;
	private String deviceId;
	private String urlParams;

	private AppConnect(Context ctx) {
		context = ctx;
		clientPackage = ctx.getPackageName();
		try {
			ApplicationInfo ai = ctx.getPackageManager().getApplicationInfo(clientPackage, PackageManager.GET_META_DATA);
			// A null metaData throws here, and the catch keeps the defaults, skipping SERVER_URL
			// too. An empty CLIENT_PACKAGE leaves the package name in place, while SERVER_URL
			// replaces both bases.
			if (null != ai.metaData.getString("CLIENT_PACKAGE") && !ai.metaData.getString("CLIENT_PACKAGE").equals(""))
				clientPackage = ai.metaData.getString("CLIENT_PACKAGE");
			if (null != ai.metaData.getString("SERVER_URL")) {
				appUrl = ai.metaData.getString("SERVER_URL");
				adsUrl = appUrl;
			}
		} catch (Exception e) {
		}
		deviceId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
		// Example: package com.prineno.example and id a1b2c3 give
		// &app_id=com.prineno.example&udid=a1b2c3. Each path sent with it already holds a query,
		// such as connect?a=1.
		urlParams = "&app_id=" + clientPackage + "&udid=" + deviceId;
	}

	/**
	 * 应用启动时调用,连接服务器
	 */
	public static AppConnect getInstance(Context ctx) {
		// Every call resets context, which getDisplayAd later hands to the ad view, and starts
		// another connect thread. connected only ever turns true.
		getInstanceNoConnect(ctx).context = ctx;
		if (ctx instanceof Activity) {
			hostActivity = ((Activity) ctx).getComponentName();
		}
		new Thread() {
			public void run() {
				if (appConnect.httpHelper.httpGet(appConnect.appUrl + "connect?a=1", appConnect.urlParams) != null) {
					connected = true;
				}
			}
		}.start();
		return appConnect;
	}

	/**
	 * 取得实例,不连接服务器
	 */
	public static AppConnect getInstanceNoConnect(Context ctx) {
		if (appConnect == null) {
			appConnect = new AppConnect(ctx);
		}
		return appConnect;
	}

	/**
	 * 打开积分墙
	 */
	public void showOffers(Context ctx) {
		Intent intent = new Intent(ctx, OffersWebView.class);
		intent.putExtra("Offers_URL", appUrl + "offers");
		intent.putExtra("URL_PARAMS", urlParams);
		intent.putExtra("USER_ID", deviceId);
		intent.putExtra("CLIENT_PACKAGE", clientPackage);
		intent.putExtra("offers_webview_tag", "OffersWebView");
		ctx.startActivity(intent);
	}

	/**
	 * 打开反馈页面
	 */
	public void showFeedback(Context ctx) {
		Intent intent = new Intent(ctx, OffersWebView.class);
		intent.putExtra("UrlPath", appUrl + "feedback");
		intent.putExtra("ACTIVITY_FLAG", "feedback");
		intent.putExtra("URL_PARAMS", urlParams);
		intent.putExtra("USER_ID", deviceId);
		intent.putExtra("offers_webview_tag", "OffersWebView");
		ctx.startActivity(intent);
	}

	/**
	 * 获取展示广告,结果在后台线程中回调notifier,显示广告视图时请切换到UI线程
	 */
	public void getDisplayAd(DisplayAdNotifier notifier) {
		// Uses the context stored by the latest getInstance, or by the first construction when
		// only getInstanceNoConnect has run.
		new DisplayAdLoadTask(new DisplayAd(context, notifier, adsUrl + "ad?a=1", urlParams)).execute(new Void[0]);
	}

	/**
	 * 获取积分余额,结果在后台线程中回调notifier
	 */
	public void getPoints(final UpdatePointsNotifier notifier) {
		new Thread() {
			public void run() {
				String response = httpHelper.httpGet(appUrl + "points?a=1", urlParams);
				try {
					JSONObject points = new JSONObject(response);
					notifier.getUpdatePoints(points.getString("currency"), points.getInt("total"));
				} catch (Exception e) {
					// Every failure, including a missing field, lands here. A null response is
					// reported as a network error and any other failure as a content error.
					notifier.getUpdatePointsFailed(response == null ? "Network Error." : "Points content has error.");
				}
			}
		}.start();
	}

	/**
	 * 发送应用的安装(1)、打开(2)记录
	 */
	public void package_receiver(String packageName, int type) {
		report("package_receiver?package=" + packageName + "&type=" + type);
	}

	/**
	 * 发送推送通知的显示(0)、打开(1)记录
	 */
	public void notify_receiver(String notifyId, int type) {
		report("notify_receiver?notify_id=" + notifyId + "&type=" + type);
	}

	/**
	 * Fire-and-forget: the reply is ignored and nothing tells the caller whether it was sent.
	 */
	private void report(final String path) {
		new Thread() {
			public void run() {
				httpHelper.httpGet(appUrl + path, urlParams);
			}
		}.start();
	}
}
