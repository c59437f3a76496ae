/*
 * Robolectric tests for downloading and installing: the page's download button, pause and resume
 * from the notification, unusual server answers, the update check, and handing finished files to
 * an installer. startOn opens GSMainActivity on a game's page. Downloads then write a ".tmp" file
 * under GSMainActivity.downloadDir, named by the URL's hashCode, and finish as the ".apk" beside
 * it. DownloadManager keeps running tasks keyed by URL, and the notification uses the URL's
 * hashCode as its id, which is how these tests find both. Finished files go to the HelperService
 * when it is installed and accepts them, otherwise to the system installer.
 */
package com.lornerex.gamestrategy.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.gl.prjw.gamestrategy.R;
import com.lornerex.gamestrategy.GSMainActivity;
import com.lornerex.gamestrategy.prefs.SharedPrefs;
import com.qihoo.appstore.zhushouhelper.ZhushouHelperClient;
import com.qihoo.gamehome.util.NetworkUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;

import standin.AppStoreServer;
import standin.HelperService;
import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
	private Application app;
	/**
	 * The app store server returned by StandIns.appStore(); it records each request and serves
	 * each package's APK bytes.
	 */
	private AppStoreServer store;

	@Before
	public void setUp() throws Exception {
		StandIns.reset();
		app = RuntimeEnvironment.getApplication();
		store = StandIns.appStore();
	}

	/** Starts the app on the page of a game, as the page names it. */
	private GSMainActivity startOn(String game) {
		GSMainActivity activity = Robolectric.buildActivity(GSMainActivity.class).setup().get();
		// Fully qualified, because this package has its own AppUtils, used below for installApk.
		com.lornerex.gamestrategy.c.AppUtils.setCurPackageName(activity, game);
		// Runs the main-thread work that follows setting the package, so the page's buttons match
		// the game.
		StandIns.idle();
		return activity;
	}

	private static String pageDownloadUrl(String game) {
		// Must match the URL the download button requests, so saved() names the same file the
		// downloader writes.
		return "http://api.appstore.example/redirect/down?pname=" + game + "&from=gonglue&subfrom=com_gl_prjw_gamestrategy";
	}

	private static File saved(String url) {
		// A negative hashCode gives a name starting with a minus sign, such as "-123.apk".
		return new File(GSMainActivity.downloadDir, url.hashCode() + ".apk");
	}

	private ShadowNotificationManager notifications() {
		return shadowOf(NotificationHelper.instance.notificationManager);
	}

	@Test
	public void theDownloadButtonFetchesTheGameAndTheGameCentreAndTheHelperInstallsThem() throws Exception {
		UpdateChecker.saveLastCheckTime(app, System.currentTimeMillis());
		HelperService helper = StandIns.installHelper();
		GSMainActivity activity = startOn("com.example.puzzlefarm");

		activity.findViewById(R.id.downloadBtn).performClick();
		// The button also awards a point, stored under the device's unique number plus "-points".
		assertEquals(app.getString(R.string.IntegralTips), ShadowToast.getTextOfLatestToast());
		assertEquals("1", new SharedPrefs(app).get(NetworkUtil.getUniqueNo(app) + "-points"));

		File game = saved(pageDownloadUrl("com.example.puzzlefarm"));
		// Two installs: the game and a second package the button also fetches, whose redirect
		// request is checked below.
		StandIns.waitFor(() -> helper.installed().size() == 2);
		assertTrue(helper.installed().contains(game.getPath()));
		assertArrayEquals(store.apk("com.example.puzzlefarm"), Files.readAllBytes(game.toPath()));
		assertTrue(store.requests().toString().contains("/redirect/down?pname=com.qihoo.gameunion"));
		assertEquals(app.getString(R.string.installed), ShadowToast.getTextOfLatestToast());
		// Both tasks leave the manager's map once their files are handed over.
		assertTrue(DownloadManager.getInstance().tasks.isEmpty());
	}

	@Test
	public void theNotificationPausesTheDownloadAndContinuesItFromThePartSaved() throws Exception {
		UpdateChecker.saveLastCheckTime(app, System.currentTimeMillis());
		// That second package is installed beforehand, so here the button fetches only the game.
		StandIns.installApp("com.qihoo.gameunion", 5);
		HelperService helper = StandIns.installHelper();
		GSMainActivity activity = startOn("com.example.dragonraid");
		String url = pageDownloadUrl("com.example.dragonraid");
		File game = saved(url);
		File part = new File(game.getPath() + ".tmp");
		DownloadManager manager = DownloadManager.getInstance();

		activity.findViewById(R.id.downloadBtn).performClick();
		// Waits until some bytes reach the ".tmp" file, so the pause below comes mid-download.
		StandIns.waitFor(() -> part.length() > 0);
		// a pause for another app, or for another download, is not this one's
		app.sendBroadcast(new Intent("download_cancle").putExtra("pkg_extra", "com.other.app").putExtra("notifyid_extra", url.hashCode()));
		// Same package but notification id 7, which is not the hashCode of this URL.
		app.sendBroadcast(new Intent("download_cancle").putExtra("pkg_extra", app.getString(R.string.pkg_name)).putExtra("notifyid_extra", 7));
		StandIns.idle();
		assertTrue(manager.tasks.containsKey(url));

		// Tapping the notification pauses the download and removes its task.
		notifications().getNotification(url.hashCode()).contentIntent.send();
		StandIns.idle();
		assertFalse(manager.tasks.containsKey(url));
		// Two readings 300 ms apart must match, so nothing is written after the pause.
		Thread.sleep(300);
		long kept = part.length();
		Thread.sleep(300);
		assertEquals(kept, part.length());
		// Fewer than 1048576 bytes, the size the footer test reports for this game, so the file
		// was not finished before the pause.
		assertTrue(kept < 1048576);
		assertFalse(game.exists());

		// A second tap resumes from the kept part; the finished file must equal the store's bytes
		// and the ".tmp" must be gone.
		notifications().getNotification(url.hashCode()).contentIntent.send();
		StandIns.waitFor(() -> helper.installed().contains(game.getPath()));
		assertArrayEquals(store.apk("com.example.dragonraid"), Files.readAllBytes(game.toPath()));
		assertFalse(part.exists());
	}

	@Test
	public void aWholeFileForARangeOrOneOfUnknownLengthIsSavedAndAnErrorPageIsNot() throws Exception {
		UpdateChecker.saveLastCheckTime(app, System.currentTimeMillis());
		StandIns.installApp("com.qihoo.gameunion", 5);
		HelperService helper = StandIns.installHelper();
		startOn("com.example.puzzlefarm");
		byte[] apk = store.apk("com.example.puzzlefarm");
		// a server on this machine, reached without the proxy: it sends the whole file whatever the
		// Range, chunked.apk without a Content-Length, and error.apk a busy page
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			byte[] body = path.equals("/error.apk") ? "<html>Busy</html>".getBytes("UTF-8") : apk;
			// With this server, a response length of 0 means a chunked body without
			// Content-Length.
			exchange.sendResponseHeaders(path.equals("/error.apk") ? 503 : 200, path.equals("/chunked.apk") ? 0 : body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		try {
			File whole = new File(app.getCacheDir(), "whole.apk");
			// Seeds a 4096-byte partial file and passes 4096 below; the server still answers 200
			// with the whole body, and the saved file must equal it, not the seed followed by it.
			Files.write(new File(whole.getPath() + ".tmp").toPath(), Arrays.copyOf(apk, 4096));
			DownloadManager.getInstance().startDownload(4096, base + "/whole.apk", whole.getPath());
			StandIns.waitFor(() -> helper.installed().contains(whole.getPath()));
			assertArrayEquals(apk, Files.readAllBytes(whole.toPath()));

			File chunked = new File(app.getCacheDir(), "chunked.apk");
			DownloadManager.getInstance().startDownload(0, base + "/chunked.apk", chunked.getPath());
			StandIns.waitFor(() -> helper.installed().contains(chunked.getPath()));
			assertArrayEquals(apk, Files.readAllBytes(chunked.toPath()));

			File error = new File(app.getCacheDir(), "error.apk");
			DownloadManager.getInstance().startDownload(0, base + "/error.apk", error.getPath());
			// The 503 page is not saved: the downloader shows this toast, no file appears, and the
			// helper's count stays at the two earlier installs.
			StandIns.waitFor(() -> "下载取消".equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(error.exists());
			assertEquals(2, helper.installed().size());
		} finally {
			// Stopped in finally, so the server closes even when an assertion fails.
			server.stop(0);
		}
	}

	@Test
	public void theMenuCheckOffersANewerVersionAndDownloadsItOnConfirm() throws Exception {
		UpdateChecker.saveLastCheckTime(app, System.currentTimeMillis());
		HelperService helper = StandIns.installHelper();
		GSMainActivity activity = startOn("com.example.puzzlefarm");

		shadowOf(activity).clickMenuItem(R.id.check_update);
		StandIns.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The server offers version 1.1, which the dialog names.
		assertTrue(shadowOf(dialog).getMessage().toString().contains("1.1"));
		assertTrue(store.requests().contains("https://openbox.appstore.example/mintf/upgradeWalkthrough/pname/" + app.getPackageName()));

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The update is saved under the fixed "/sdcard/gl/" directory, named by the hashCode of
		// the update's download URL.
		File update = new File("/sdcard/gl/", "http://dl.appstore.example/apk/com.gl.prjw.gamestrategy.apk".hashCode() + ".apk");
		try {
			StandIns.waitFor(() -> helper.installed().contains(update.getPath()));
			assertEquals(65536, update.length());
		} finally {
			// Removed whether or not the wait succeeds.
			update.delete();
		}
	}

	@Test
	public void theMenuCheckSaysLatestForTheSameVersionAndOfflineSaysSo() throws Exception {
		UpdateChecker.saveLastCheckTime(app, System.currentTimeMillis());
		// Raising the installed version code to 2 makes the server's offer the same version, so no
		// dialog appears.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
		GSMainActivity activity = startOn("com.example.puzzlefarm");

		shadowOf(activity).clickMenuItem(R.id.check_update);
		StandIns.waitFor(() -> "您已是最新版本！".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() == null);

		StandIns.setOnline(false);
		shadowOf(activity).clickMenuItem(R.id.check_update);
		// Offline, the toast appears at once, with no wait.
		assertEquals("当前网络不可用，请检查您的网络！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theDailyCheckRunsFromTheAppStartAtMostOnceADay() throws Exception {
		// No check time is saved here, so starting the app runs the check, records its time and
		// opens the offer dialog.
		startOn("com.example.puzzlefarm");
		long checked = UpdateChecker.getLastCheckTime(app);
		assertTrue(checked > 0);
		StandIns.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

		long hour = 3600000L;
		// Checked 23 hours ago: checkIfDue does nothing, so the saved time stays over 22 hours
		// old.
		UpdateChecker.saveLastCheckTime(app, System.currentTimeMillis() - 23 * hour);
		UpdateChecker.getInstance(app).checkIfDue(app);
		assertTrue(System.currentTimeMillis() - UpdateChecker.getLastCheckTime(app) > 22 * hour);

		// Checked 25 hours ago: the check runs and the saved time becomes less than an hour old.
		UpdateChecker.saveLastCheckTime(app, System.currentTimeMillis() - 25 * hour);
		UpdateChecker.getInstance(app).checkIfDue(app);
		assertTrue(System.currentTimeMillis() - UpdateChecker.getLastCheckTime(app) < hour);
	}

	@Test
	public void withoutTheHelperOrWhenItRefusesTheSystemInstallerOpensTheFile() throws Exception {
		File apk = new File(app.getCacheDir(), "game.apk");
		Files.write(apk.toPath(), new byte[] {1, 2, 3});
		// No helper is installed, so the file goes to the system installer as an ACTION_VIEW
		// intent with the APK MIME type.
		AppUtils.installApk(app, apk.getPath());
		StandIns.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent installer = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals(Uri.fromFile(apk), installer.getData());
		assertEquals("application/vnd.android.package-archive", installer.getType());

		HelperService helper = StandIns.installHelper();
		File empty = new File(app.getCacheDir(), "empty.apk");
		empty.createNewFile();
		// The helper is installed but refuses the empty file, so the system installer opens it
		// instead.
		AppUtils.installApk(app, empty.getPath());
		StandIns.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		assertEquals(Uri.fromFile(empty), shadowOf(app).getNextStartedActivity().getData());
		assertTrue(helper.installed().isEmpty());
	}

	@Test
	public void aFileHandedOverBeforeTheHelperHasConnectedWaitsForIt() throws Exception {
		HelperService helper = StandIns.installHelper();
		File apk = new File(app.getCacheDir(), "game.apk");
		Files.write(apk.toPath(), new byte[] {1, 2, 3});
		// a client that binds anew, as at the app's start; its connection comes once the main thread runs
		ReflectionHelpers.setStaticField(ZhushouHelperClient.class, "instance", null);
		ZhushouHelperClient.getInstance().init(app);
		AppUtils.installApk(app, apk.getPath());
		StandIns.waitFor(() -> helper.installed().contains(apk.getPath()));
		// The helper takes the file once connected, so the system installer is never started.
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
