package com.prineno;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import com.sun.net.httpserver.HttpServer;

import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import stubs.AdServer;

/**
 * Runs a test class against the stand-in ad server on the manifest's port, on a device with a fixed id.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTest {
	/**
	 * Must be the port in the manifest, which the SDK calls.
	 */
	static final String SERVER = "http://127.0.0.1:8765/";
	static final String PARAMS = "&app_id=com.prineno.example&udid=a1b2c3";
	static HttpServer server;
	final Application app = RuntimeEnvironment.getApplication();

	@BeforeClass
	public static void startServer() throws Exception {
		server = AdServer.start(8765);
	}

	@AfterClass
	public static void stopServer() {
		server.stop(0);
	}

	@Before
	public void newDevice() {
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
		AppConnect.connected = false;
		AppConfig.enabled = false;
		AppConfig.receiverActive = false;
		DownloadTask.downloading = false;
		DownloadTask.downloadFinished = false;
		NotificationHelper.firstNotify = true;
	}

	/** The app's activity, created and connected as an app does it. */
	Activity connectedApp() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AppConnect.getInstance(activity);
		waitFor(() -> AppConnect.connected);
		return activity;
	}

	/** OffersWebView started as Android starts it from the intent that an activity started last. */
	static OffersWebView started(Activity from) {
		// Consumes the last started intent; it is null if the activity started none.
		return Robolectric.buildActivity(OffersWebView.class, shadowOf(from).getNextStartedActivity()).setup().get();
	}

	static String loadedUrl(OffersWebView page) {
		return shadowOf(page.webView).getLastLoadedUrl();
	}

	ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/** Adds an app with a launcher activity to the package manager and sends the install broadcast. */
	void install(String packageName, String label) throws Exception {
		ComponentName main = new ComponentName(packageName, packageName + ".Main");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(main).nonLocalizedLabel = label;
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName)));
		// The broadcast is delivered on the main looper, so it is idled here and the receiver has
		// run before install returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the SDK's threads, running the main looper meanwhile. */
	static void waitFor(Callable<Boolean> done) throws Exception {
		// Gives up after 500 rounds of 20 ms, about 10 s. Idling each round runs callbacks the SDK
		// posts to the main thread.
		for (int i = 0; i < 500 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// Fails the test if the condition never came true within the limit.
		assertTrue(done.call());
	}

	static void waitForLog(String line) throws Exception {
		waitFor(() -> AdServer.log.contains(line));
	}
}
