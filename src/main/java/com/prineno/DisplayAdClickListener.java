/*
 * Handles a tap on a display ad. It first settles which package name to pass on, preferring a
 * non-empty CLIENT_PACKAGE meta-data value over the host app's own package name. If the ad names a
 * package that is installed, that app is launched and the launch is reported through AppConnect.
 * Otherwise the ad's click URL opens in an external browser or in the OffersWebView activity.
 */
package com.prineno;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;

class DisplayAdClickListener implements View.OnClickListener {
	final DisplayAd ad;

	DisplayAdClickListener(DisplayAd adView) {
		this.ad = adView;
	}

	@Override
	public void onClick(View arg0) {
		// Stays empty only if the package lookup throws; otherwise it holds at least the host
		// app's package name.
		String mClientPackage = "";
		
		PackageManager pm = ad.context.getPackageManager();
		ApplicationInfo ai;
		try {
			ai = pm.getApplicationInfo(ad.context.getPackageName(), PackageManager.GET_META_DATA);
			mClientPackage = ad.context.getPackageName();
			if (null != ai.metaData && null != ai.metaData.getString("CLIENT_PACKAGE") && !ai.metaData.getString("CLIENT_PACKAGE").equals(""))
				mClientPackage = ai.metaData.getString("CLIENT_PACKAGE");

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		Intent launchIntent = null;
		// Cleared only after an installed target app was launched, and then the click URL is not
		// opened.
		boolean openWeb = true;
		// 先判断是否是下载广告
		if (ad.adPackage != null && !"".equals(ad.adPackage)) {
			PackageManager packageManager = ad.context.getPackageManager();
			try {
				launchIntent = packageManager.getLaunchIntentForPackage(ad.adPackage);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (launchIntent != null) {
				ad.context.startActivity(launchIntent);
				// Reports the launched package through AppConnect with type value 2.
				AppConnect.getInstanceNoConnect(ad.context).package_receiver(ad.adPackage, 2);			
				
				openWeb = false;
			}
		}
		
		if (openWeb) {
			// 再判断是否用第三方浏览器打开url
			if (ad.openBrowser != null && !"".equals(ad.openBrowser)) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ad.clickUrl));
				// NEW_TASK lets the start succeed even when ad.context is not an Activity context.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				ad.context.startActivity(intent);
			} else {
				// 传递参数给新的activity,打开一个网页是的封装
				Intent intent = new Intent(ad.context, OffersWebView.class);
				intent.putExtra("URL", ad.clickUrl);
				intent.putExtra("isFinshClose", "true");
				intent.putExtra("CLIENT_PACKAGE", mClientPackage);
				intent.putExtra("offers_webview_tag", "OffersWebView");
				ad.context.startActivity(intent);
			}
		}
	}

}
