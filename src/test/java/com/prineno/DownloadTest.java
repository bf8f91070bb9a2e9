/*
 * Exercises downloads from the offers wall and what follows them. download fires the wall's
 * DownloadListener just as the WebView would, and served fetches the same file straight from the
 * server so the bytes can be compared. The tests cover a fresh download, a partial file already
 * present, a file the server lacks and the buttons of the already-downloaded dialog. After an
 * install, they also cover the saved record, the report, the notifications and the new-app screen
 * that lists or opens the new apps.
 */
package com.prineno;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class DownloadTest extends StandInTest {
	static final String APK = "application/vnd.android.package-archive";

	OffersWebView offersWall() throws Exception {
		Activity activity = connectedApp();
		AppConnect.getInstance(activity).showOffers(activity);
		return started(activity);
	}

	static void download(OffersWebView wall, String apk) {
		shadowOf(wall.webView).getDownloadListener().onDownloadStart(SERVER + "apk/" + apk, "", "", APK, 0);
	}

	static byte[] served(String apk) throws Exception {
		return new URL(SERVER + "apk/" + apk).openStream().readAllBytes();
	}

	@Test
	public void downloadsAnOfferIntoTheAppFiles() throws Exception {
		OffersWebView wall = offersWall();
		download(wall, "fruit.apk");
		// downloading is already true when the listener returns, so the task was started within
		// that call.
		assertEquals("正在准备下载,请稍候...", ShadowToast.getTextOfLatestToast());
		assertTrue(DownloadTask.downloading);
		waitFor(() -> DownloadTask.downloadFinished);
		File file = wall.getFileStreamPath("fruit.apk");
		assertArrayEquals(served("fruit.apk"), Files.readAllBytes(file.toPath()));
		// The completion notification reuses the id fileName.hashCode(), and its content intent
		// asks the installer to view the file as an APK.
		Notification done = notifications().getNotification("fruit.apk".hashCode());
		assertEquals(android.R.drawable.stat_sys_download_done, done.icon);
		Intent installer = shadowOf(done.contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals(Uri.fromFile(file), installer.getData());
		assertEquals(APK, installer.getType());
	}

	@Test
	public void partOfTheFileWaitsAndAllOfItIsDownloadedAgain() throws Exception {
		OffersWebView wall = offersWall();
		byte[] apk = served("fruit.apk");
		File file = wall.getFileStreamPath("fruit.apk");
		// A 100-byte head of the real file makes the wall show the still-downloading toast and
		// start nothing, so the file stays at 100 bytes.
		Files.write(file.toPath(), Arrays.copyOf(apk, 100));
		download(wall, "fruit.apk");
		assertEquals("正在下载,请稍候...", ShadowToast.getTextOfLatestToast());
		assertFalse(DownloadTask.downloading);
		assertEquals(100, file.length());

		// A file of the full length but all zero bytes leads to a fresh download that replaces it
		// with the served bytes.
		Files.write(file.toPath(), new byte[apk.length]);
		download(wall, "fruit.apk");
		assertEquals("正在准备下载,请稍候...", ShadowToast.getTextOfLatestToast());
		waitFor(() -> DownloadTask.downloadFinished);
		assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
	}

	@Test
	public void anApkTheServerDoesNotHaveLeavesNoFinishedDownload() throws Exception {
		OffersWebView wall = offersWall();
		download(wall, "gone.apk");
		// The task ends without success, so downloadFinished stays false and no notification
		// appears for that name.
		waitFor(() -> !DownloadTask.downloading);
		assertFalse(DownloadTask.downloadFinished);
		assertNull(notifications().getNotification("gone.apk".hashCode()));
	}

	@Test
	public void alreadyDownloadedDialogButtons() throws Exception {
		OffersWebView wall = offersWall();
		// the state that getDownload sets for a complete file under /sdcard/download/
		wall.downloadUrl = SERVER + "apk/fruit.apk";
		wall.fileName = "fruit.apk";
		wall.downloadDir = "/sdcard/download/";
		wall.downloadFile = new File(wall.downloadDir, wall.fileName);
		wall.downloadTask = new DownloadTask(wall, wall.webView, wall.downloadUrl);
		DialogInterface dialog = new AlertDialog.Builder(wall).create();

		// The positive button opens the installer on the /sdcard file and registers the install
		// receiver.
		new InstallApkListener(wall).onClick(dialog, DialogInterface.BUTTON_POSITIVE);
		Intent installer = shadowOf(wall).getNextStartedActivity();
		assertEquals(Uri.fromFile(new File("/sdcard/download/fruit.apk")), installer.getData());
		assertEquals(APK, installer.getType());
		assertTrue(AppConfig.receiverActive);

		// Reset so the wait below only passes once the neutral button's new download completes.
		DownloadTask.downloadFinished = false;
		new ConfirmDownloadListener(wall).onClick(dialog, DialogInterface.BUTTON_NEUTRAL);
		assertEquals("正在准备下载,请稍候...", ShadowToast.getTextOfLatestToast());
		waitFor(() -> DownloadTask.downloadFinished);
		// The bytes are checked in the app's private files, not under /sdcard/download/.
		assertArrayEquals(served("fruit.apk"), Files.readAllBytes(wall.getFileStreamPath("fruit.apk").toPath()));

		// The negative button drops the wall's task.
		new CancelDownloadListener(wall).onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertNull(wall.downloadTask);
	}

	/** The offers wall, after its first offer was downloaded and installed. */
	OffersWebView installedFromTheWall() throws Exception {
		OffersWebView wall = offersWall();
		download(wall, "fruit.apk");
		waitFor(() -> DownloadTask.downloadFinished);
		install("com.example.fruit", "Fruit");
		return wall;
	}

	@Test
	public void anInstallIsRecordedReportedAndNotified() throws Exception {
		OffersWebView wall = installedFromTheWall();
		waitForLog("package_receiver package=com.example.fruit type=1 udid=a1b2c3");
		// The first record goes under key 0, since DownLoadSave was empty before the install.
		assertEquals("com.example.fruit", app.getSharedPreferences("DownLoadSave", 0).getString("0", ""));
		assertNull(notifications().getNotification("fruit.apk".hashCode()));
		assertFalse(wall.getFileStreamPath("fruit.apk").exists());
		// Id 2 is the new-app notification, separate from the download's hash-based id.
		Notification newApp = notifications().getNotification(2);
		assertEquals("新安装应用", newApp.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
	}

	@Test
	public void newAppScreenOpensTheNewApps() throws Exception {
		installedFromTheWall();
		Intent fromNotification = shadowOf(notifications().getNotification(2).contentIntent).getSavedIntent();

		// With one new app, the screen opens it directly, cancels notification 2 and finishes.
		OffersWebView one = Robolectric.buildActivity(OffersWebView.class, fromNotification).setup().get();
		assertEquals("com.example.fruit", shadowOf(one).getNextStartedActivity().getComponent().getPackageName());
		assertNull(notifications().getNotification(2));
		assertTrue(one.isFinishing());

		install("com.example.chess", "Chess");
		OffersWebView list = Robolectric.buildActivity(OffersWebView.class, fromNotification).setup().get();
		// With two new apps, the screen shows a header, a list and a button bar; child 1 of the
		// header holds the title text.
		ViewGroup root = (ViewGroup) ((ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("新安装应用列表", ((TextView) ((ViewGroup) root.getChildAt(0)).getChildAt(1)).getText().toString());
		ListView apps = (ListView) root.getChildAt(1);
		assertEquals(2, apps.getAdapter().getCount());
		ViewGroup row = (ViewGroup) apps.getAdapter().getView(0, null, apps);
		// Row 0 is Chess, the app installed second.
		assertEquals("Chess", ((TextView) row.getChildAt(1)).getText().toString());
		apps.performItemClick(row, 0, 0);
		assertEquals("com.example.chess.Main", shadowOf(list).getNextStartedActivity().getComponent().getClassName());

		// Child 2 holds the buttons: the first finishes the screen, and the second clears both the
		// DownLoadSave and Package_Name records.
		ViewGroup buttons = (ViewGroup) root.getChildAt(2);
		((Button) buttons.getChildAt(0)).performClick();
		assertTrue(list.isFinishing());
		((Button) buttons.getChildAt(1)).performClick();
		assertTrue(app.getSharedPreferences("DownLoadSave", 0).getAll().isEmpty());
		assertTrue(app.getSharedPreferences("Package_Name", 0).getAll().isEmpty());
	}

	@Test
	public void newAppScreenForAnAppRemovedSinceCloses() throws Exception {
		installedFromTheWall();
		// Removing the app after its install leaves the notification pointing at a package that
		// cannot be launched, so the screen starts nothing and closes.
		shadowOf(app.getPackageManager()).removeActivity(new ComponentName("com.example.fruit", "com.example.fruit.Main"));
		shadowOf(app.getPackageManager()).removePackage("com.example.fruit");
		Intent fromNotification = shadowOf(notifications().getNotification(2).contentIntent).getSavedIntent();
		OffersWebView one = Robolectric.buildActivity(OffersWebView.class, fromNotification).setup().get();
		assertNull(shadowOf(one).getNextStartedActivity());
		assertTrue(one.isFinishing());
	}
}
