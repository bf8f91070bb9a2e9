/*
 * Checks, under Robolectric and against the local HTTP server that StandInTest starts, how the SDK
 * talks to that server. Install reports sent through package_receiver should raise the total that
 * getPoints reports. Offer and push notifications should show their text, report display and
 * opening, and open OffersWebView on URLs with the expected query. Text passed to
 * HttpHelper.uploadGzip should reach the server intact. The static points() helper is shared with
 * ServerDownTest, which expects its error string instead.
 */
package com.prineno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.AdServer;

public class PointsAndNotificationsTest extends StandInTest {
	/** What the app's UpdatePointsNotifier was handed: "currency total" or the error. */
	static String points() throws Exception {
		// The callback may run on an SDK thread, so the result goes through an AtomicReference,
		// and the failure path sets it too, so the wait below ends either way.
		AtomicReference<String> got = new AtomicReference<>();
		AppConnect.getInstanceNoConnect(RuntimeEnvironment.getApplication()).getPoints(new UpdatePointsNotifier() {
			public void getUpdatePoints(String currencyName, int pointTotal) {
				got.set(currencyName + " " + pointTotal);
			}

			public void getUpdatePointsFailed(String error) {
				got.set(error);
			}
		});
		// waitFor gives up after 500 rounds of 20 ms, about 10 seconds, and then fails on its
		// final assertion.
		waitFor(() -> got.get() != null);
		return got.get();
	}

	@Test
	public void pointsComeFromTheInstallReports() throws Exception {
		AppConnect.getInstanceNoConnect(app).package_receiver("com.example.fruit", 1);
		AppConnect.getInstanceNoConnect(app).package_receiver("com.example.chess", 1);
		// Both type=1 reports must be logged before the total is asked for; stubs.AdServer counts
		// 10 per reported package, so 2 × 10 gives 20.
		waitFor(() -> AdServer.log.stream().filter(line -> line.contains("type=1 udid=a1b2c3")).count() == 2);
		assertEquals("金币 20", points());
	}

	/** OffersWebView opened as notification 2's content intent opens it. */
	OffersWebView openNotification() {
		// Replays the intent saved in the content intent of the notification posted under id 2, so
		// the activity receives the same extras that opening it would deliver.
		Notification shown = notifications().getNotification(2);
		return Robolectric.buildActivity(OffersWebView.class, shadowOf(shown.contentIntent).getSavedIntent()).setup().get();
	}

	@Test
	public void offerNotificationOpensItsPage() throws Exception {
		new NotificationHelper(app).showOfferNotification("7", "标题", "内容", SERVER + "offers", "a=1", true);
		Notification shown = notifications().getNotification(2);
		assertEquals("标题", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("内容", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// The type=0 report is expected as soon as the notification is shown, before opening, and
		// type=1 only after the page is opened.
		waitForLog("notify_receiver notify_id=7 type=0 udid=a1b2c3");
		// A plain offer URL gets the notify id appended as nyid.
		assertEquals(SERVER + "offers?nyid=7", loadedUrl(openNotification()));
		waitForLog("notify_receiver notify_id=7 type=1 udid=a1b2c3");

		new NotificationHelper(app).showOfferNotification("8", "标题", "内容", SERVER + "offers?down_type=1", "a=1", true);
		String url = loadedUrl(openNotification());
		// With down_type=1 already in the URL, the extra params and an at= value are expected to
		// be appended instead; only the prefix is checked, so nothing after at= is pinned.
		assertTrue(url, url.startsWith(SERVER + "offers?down_type=1&a=1&at="));
	}

	@Test
	public void pushNotificationOpensItsPage() throws Exception {
		new NotificationHelper(app).showPushNotification(0, false, null, "标题", "内容", SERVER + "offers?down_type=1");
		// With 0 and null as the first and third arguments, the default platform app icon is
		// expected, and the opened URL gets an empty publisher_user_id.
		assertEquals(android.R.drawable.sym_def_app_icon, notifications().getNotification(2).icon);
		String url = loadedUrl(openNotification());
		assertTrue(url, url.startsWith(SERVER + "offers?down_type=1&publisher_user_id=&at="));
	}

	@Test
	public void uploadSendsTheGzippedText() throws Exception {
		// The return value is expected to equal the text sent, and the log line shows the server
		// un-gzipped the same text.
		assertEquals("包名列表", new HttpHelper().uploadGzip(SERVER + "upload", "包名列表"));
		assertTrue(AdServer.log.contains("upload 包名列表"));
	}
}
