/*
 * Runs the example host end to end under Robolectric against the AdServer on port 8765 and prints
 * each result: connect and points, the feedback and offers pages, one offer's download and install
 * report, the display ad and its click, then points again. The steps must run in this order. Each
 * step uses StandInTest.waitFor on state the step before left in static flags, the host's views or
 * AdServer.log.
 */
package com.prineno;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.widget.ImageView;

import com.prineno.example.ExampleActivity;
import com.sun.net.httpserver.HttpServer;

import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.AdServer;

/**
 * Starts the stand-in ad server and runs the example host under Robolectric, which plays the device,
 * the WebView and the installer: clicks the host's buttons and prints what came back.
 * Not a test (the plain test run leaves it out): mvn -q test -Dtest=ExampleRun -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {
	@Test
	public void run() throws Exception {
		HttpServer server = AdServer.start(8765);
		// Set before the activity is built because AppConnect reads ANDROID_ID once, in its
		// constructor. The udid in the package_receiver line awaited below must equal this value.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class).setup();
		ExampleActivity host = controller.get();
		// Four children means the display ad has joined the host's three views, and non-empty text
		// means the first points reply has arrived.
		StandInTest.waitFor(() -> host.root.getChildCount() == 4 && host.pointsView.getText().length() > 0);
		System.out.println("connected: " + AppConnect.connected + ", points: " + host.pointsView.getText());

		host.feedbackButton.performClick();
		System.out.println("feedback page loads: " + shadowOf(StandInTest.started(host).webView).getLastLoadedUrl());

		host.offersButton.performClick();
		OffersWebView wall = StandInTest.started(host);
		String page = shadowOf(wall.webView).getLastLoadedUrl();
		System.out.println("offers wall loads: " + page);
		// Reads the offers page over plain HTTP, not through the WebView, and takes the first href
		// that ends in .apk. With no match, group(1) throws IllegalStateException.
		Matcher apk = Pattern.compile("href=\"([^\"]+\\.apk)\"").matcher(new String(new URL(page).openStream().readAllBytes(), "UTF-8"));
		apk.find();
		System.out.println("download of the first offer: " + apk.group(1));
		// Fires the wall's DownloadListener as a tap on that link would; the wait below is on
		// DownloadTask's static flag.
		shadowOf(wall.webView).getDownloadListener().onDownloadStart(apk.group(1), "", "", "application/vnd.android.package-archive", 0);
		StandInTest.waitFor(() -> DownloadTask.downloadFinished);
		System.out.println("downloaded: " + wall.getFileStreamPath(wall.fileName).length() + " bytes");
		// Makes the new package resolvable, then broadcasts PACKAGE_ADDED with a package: URI,
		// which the receiver registered after the download turns into a type 1 report.
		shadowOf(host.getPackageManager()).addActivityIfNotPresent(new ComponentName("com.example.fruit", "com.example.fruit.Main"));
		host.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.fruit")));
		StandInTest.waitFor(() -> AdServer.log.contains("package_receiver package=com.example.fruit type=1 udid=9774d56d682e549c"));

		ImageView ad = (ImageView) host.root.getChildAt(3);
		System.out.println("display ad: " + ad.getClass().getSimpleName() + " " + ad.getDrawable().getIntrinsicWidth() + "x" + ad.getDrawable().getIntrinsicHeight());
		ad.performClick();
		Intent click = shadowOf(host).getNextStartedActivity();
		System.out.println("display ad click starts: " + click.getAction() + " " + click.getData());

		// Cleared first so the wait below only passes on the reply to the getPoints call that
		// onResume makes.
		host.pointsView.setText("");
		controller.pause().resume();
		StandInTest.waitFor(() -> host.pointsView.getText().length() > 0);
		System.out.println("points after the install: " + host.pointsView.getText());
		server.stop(0);
	}
}
