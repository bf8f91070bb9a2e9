/*
 * An image view that fills itself from the ad server's JSON reply. buildResponse stores the click
 * fields, downloads and decodes the image, attaches the click listener and only then hands itself
 * to the notifier.
 */
package com.prineno;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;

/**
 * 展示广告的视图
 */
class DisplayAd extends ImageView {
	final Context context;
	final DisplayAdNotifier adListener;
	final HttpHelper httpHelper = new HttpHelper();
	final String adUrl;
	final String urlParams;
	String clickUrl;
	String adPackage;
	String openBrowser;

	DisplayAd(Context ctx, DisplayAdNotifier listener, String adUrl, String urlParams) {
		super(ctx);
		this.context = ctx;
		this.adListener = listener;
		this.adUrl = adUrl;
		this.urlParams = urlParams;
	}

	/**
	 * Returns false, without notifying, when click_url or image_url is absent or empty, when the
	 * image fails to decode, or when anything throws; fields read before that point keep their
	 * values. It opens the image URL, so it belongs off the UI thread.
	 */
	boolean buildResponse(String response) {
		try {
			JSONObject ad = new JSONObject(response);
			clickUrl = ad.optString("click_url");
			adPackage = ad.optString("package");
			openBrowser = ad.optString("open_browser");
			String imageUrl = ad.optString("image_url");
			if ("".equals(clickUrl) || "".equals(imageUrl)) {
				return false;
			}
			InputStream in = new URL(imageUrl).openStream();
			Bitmap image = BitmapFactory.decodeStream(in);
			in.close();
			if (image == null) {
				return false;
			}
			setImageBitmap(image);
			setOnClickListener(new DisplayAdClickListener(this));
			adListener.getDisplayAdResponse(this);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
