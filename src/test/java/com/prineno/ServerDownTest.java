/*
 * Repeats the connect, display-ad, points and upload paths with nothing listening on the port,
 * expecting connected to stay false, "Network Error." from both callbacks and an empty string from
 * uploadGzip.
 */
package com.prineno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The stand-in is down: nothing listens on the manifest's port. */
public class ServerDownTest extends StandInTest {
	/**
	 * Same names as StandInTest's hooks, so JUnit runs these empty ones instead and no server
	 * starts.
	 */
	@BeforeClass
	public static void startServer() {
	}

	@AfterClass
	public static void stopServer() {
	}

	@Test
	public void startDoesNotConnect() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AppConnect.getInstance(activity);
		// Nothing signals a failed connect, so a fixed pause is given before checking.
		Thread.sleep(1000);
		assertFalse(AppConnect.connected);
	}

	@Test
	public void displayAdIsANetworkError() throws Exception {
		assertEquals("Network Error.", DisplayAdTest.displayAd(Robolectric.buildActivity(Activity.class).setup().get()));
	}

	@Test
	public void pointsFail() throws Exception {
		assertEquals("Network Error.", PointsAndNotificationsTest.points());
	}

	@Test
	public void uploadFails() {
		assertEquals("", new HttpHelper().uploadGzip(SERVER + "upload", "包名列表"));
	}
}
