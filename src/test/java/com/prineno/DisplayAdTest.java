/*
 * Checks the display ad: the image the server serves, where a click leads as the advertised app
 * goes from absent to installed to reported, and the error when the server has no ad left. Each ad
 * is fetched through displayAd.
 */
package com.prineno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

public class DisplayAdTest extends StandInTest {
	/** What the app's DisplayAdNotifier was handed: the ad's view or the error. */
	static Object displayAd(Activity activity) throws Exception {
		// An AtomicReference because the notifier runs on the SDK's thread while the test thread
		// polls for the result.
		AtomicReference<Object> got = new AtomicReference<>();
		AppConnect.getInstance(activity).getDisplayAd(new DisplayAdNotifier() {
			public void getDisplayAdResponse(View view) {
				got.set(view);
			}

			public void getDisplayAdResponseFailed(String error) {
				got.set(error);
			}
		});
		waitFor(() -> got.get() != null);
		return got.get();
	}

	@Test
	public void loadsTheServersAdImage() throws Exception {
		ImageView ad = (ImageView) displayAd(connectedApp());
		BitmapDrawable image = (BitmapDrawable) ad.getDrawable();
		// The served image is 64 by 32, read back through the view's drawable.
		assertEquals(64, image.getBitmap().getWidth());
		assertEquals(32, image.getBitmap().getHeight());
	}

	@Test
	public void clickOpensTheAppTheBrowserOrTheOffersPage() throws Exception {
		Activity activity = connectedApp();
		String clickUrl = SERVER + "offers?app=com.example.fruit";
		View ad = (View) displayAd(activity);
		ad.performClick();
		// With the advertised app not installed, the click opens the click URL in a browser, with
		// only FLAG_ACTIVITY_NEW_TASK set.
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(Uri.parse(clickUrl), browser.getData());
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, browser.getFlags());

		install("com.example.fruit", "Fruit");
		ad.performClick();
		// Once the app is installed, the same click launches its Main activity and reports an open
		// with type 2.
		assertEquals(new ComponentName("com.example.fruit", "com.example.fruit.Main"), shadowOf(activity).getNextStartedActivity().getComponent());
		waitForLog("package_receiver package=com.example.fruit type=2 udid=a1b2c3");

		// the server's next ad, once the install is reported, does not open in the browser
		AppConnect.getInstance(activity).package_receiver("com.example.fruit", 1);
		waitForLog("package_receiver package=com.example.fruit type=1 udid=a1b2c3");
		View offersAd = (View) displayAd(activity);
		offersAd.performClick();
		// peek leaves the intent queued, so started(activity) can still build the wall from it
		// below.
		Intent offers = shadowOf(activity).peekNextStartedActivity();
		assertEquals("true", offers.getStringExtra("isFinshClose"));
		assertEquals("com.prineno.example", offers.getStringExtra("CLIENT_PACKAGE"));
		assertTrue(loadedUrl(started(activity)).startsWith(SERVER + "offers?app=com.example.chess"));

		// a host that declares no meta-data is known by its package name
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = null;
		offersAd.performClick();
		assertEquals("com.prineno", shadowOf(activity).getNextStartedActivity().getStringExtra("CLIENT_PACKAGE"));
	}

	@Test
	public void contentWithoutAnAdIsAnError() throws Exception {
		Activity activity = connectedApp();
		// Reporting all three offers as installed leaves the server without an ad, and that
		// reaches the notifier as this error text.
		for (String offer : new String[] {"fruit", "chess", "notes"}) {
			AppConnect.getInstance(activity).package_receiver("com.example." + offer, 1);
			waitForLog("package_receiver package=com.example." + offer + " type=1 udid=a1b2c3");
		}
		assertEquals("Ad content has error.", displayAd(activity));
	}
}
