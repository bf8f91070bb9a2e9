/*
 * Checks AppConnect against the server run by StandInTest. It covers the connect request and the
 * recorded host activity, the URLs, layout and close button of the offers and feedback pages, the
 * install and notification reports, and the return to the host when OffersWebView has nothing to
 * show.
 */
package com.prineno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AppConnectTest extends StandInTest {
	@Test
	public void startReportsToTheServerAndConnects() throws Exception {
		Activity activity = connectedApp();
		waitForLog("connect app_id=com.prineno.example udid=a1b2c3");
		assertEquals(activity.getComponentName(), AppConnect.hostActivity);
	}

	@Test
	public void offersWallLoadsTheOffersPageWithTheParameters() throws Exception {
		Activity activity = connectedApp();
		AppConnect.getInstance(activity).showOffers(activity);
		OffersWebView wall = started(activity);
		String url = loadedUrl(wall);
		// The wall appends urlParams, the user id and an at= value to the offers URL; only the
		// part up to at= is checked.
		assertTrue(url, url.startsWith(SERVER + "offers?a=1" + PARAMS + "&publisher_user_id=a1b2c3&at="));
		assertEquals(View.VISIBLE, wall.progressBar.getVisibility());
		// Firing the client's onPageFinished by hand is what hides the progress bar here.
		shadowOf(wall.webView).getWebViewClient().onPageFinished(wall.webView, url);
		assertEquals(View.GONE, wall.progressBar.getVisibility());
	}

	@Test
	public void offersWallKeepsItsSettingsToTheApp() throws Exception {
		// Android 7 refuses settings that other apps may read or write to an app that targets it
		app.getApplicationInfo().targetSdkVersion = 24;
		Activity activity = connectedApp();
		AppConnect.getInstance(activity).showOffers(activity);
		assertTrue(loadedUrl(started(activity)).startsWith(SERVER + "offers?"));
	}

	@Test
	public void feedbackPageLoadsAboveItsCloseButton() throws Exception {
		Activity activity = connectedApp();
		AppConnect.getInstance(activity).showFeedback(activity);
		OffersWebView feedback = started(activity);
		assertTrue(loadedUrl(feedback).startsWith(SERVER + "feedback?" + PARAMS + "&publisher_user_id=a1b2c3&at="));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, feedback.getRequestedOrientation());
		// findViewById(1) finds the close button because the feedback layout gives it the id 1.
		Button close = feedback.findViewById(1);
		assertEquals("关　闭", close.getText().toString());
		close.performClick();
		assertTrue(feedback.isFinishing());
	}

	@Test
	public void reportsReachTheServer() throws Exception {
		// getInstanceNoConnect sends no connect request, so only the two reports reach the log.
		AppConnect.getInstanceNoConnect(app).package_receiver("a.b", 2);
		AppConnect.getInstanceNoConnect(app).notify_receiver("7", 1);
		waitForLog("package_receiver package=a.b type=2 udid=a1b2c3");
		waitForLog("notify_receiver notify_id=7 type=1 udid=a1b2c3");
	}

	@Test
	public void nothingToShowReturnsToTheApp() throws Exception {
		Activity activity = connectedApp();
		OffersWebView empty = Robolectric.buildActivity(OffersWebView.class).setup().get();
		// Built with no extras, the wall has nothing to load, so it starts the activity that
		// getInstance recorded in connectedApp.
		assertEquals(activity.getComponentName(), shadowOf(empty).getNextStartedActivity().getComponent());
	}
}
