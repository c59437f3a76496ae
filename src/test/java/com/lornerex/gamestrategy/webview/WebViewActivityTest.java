/*
 * Robolectric tests for the web page screens: GSMainActivity, used here as a WebViewActivity, and
 * SGiftActivity. Robolectric's WebView loads nothing, so the tests call the WebViewClient's
 * onPageFinished and onReceivedError by hand. They check the loading, page and error views each
 * call leaves visible. The page's JavaScript bridge is read back from the interface registered as
 * "AndroidWebview" and called directly. The bridge's effects show up as started intents, toasts,
 * clipboard text and the visibility of the page's controls.
 */
package com.lornerex.gamestrategy.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gl.prjw.gamestrategy.R;
import com.lornerex.gamestrategy.GSMainActivity;
import com.lornerex.gamestrategy.c.AppUtils;
import com.lornerex.gamestrategy.localgame.MyGameActivity;
import com.lornerex.gamestrategy.otheractivity.SGiftActivity;
import com.qihoo.gamehome.util.NetworkUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
	private Application app;

	@Before
	public void setUp() throws Exception {
		StandIns.reset();
		app = RuntimeEnvironment.getApplication();
	}

	private WebViewActivity start() {
		// GSMainActivity is returned as a WebViewActivity, so these tests reach only the page
		// behaviour it shares.
		return Robolectric.buildActivity(GSMainActivity.class).setup().get();
	}

	private static boolean shown(WebViewActivity activity, int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private static MyJavaScriptInterface bridge(WebViewActivity activity) {
		return (MyJavaScriptInterface) shadowOf(activity.webView).getJavascriptInterface("AndroidWebview");
	}

	@Test
	public void thePageShowsLoadingThenThePageAndOnAnErrorRetryReloads() {
		WebViewActivity activity = start();
		assertTrue(shown(activity, R.id.loadinglayout));
		assertFalse(shown(activity, R.id.webview));

		ShadowWebView web = shadowOf(activity.webView);
		// The page finishing replaces the loading view with the WebView.
		web.getWebViewClient().onPageFinished(activity.webView, activity.currentUrl);
		assertTrue(shown(activity, R.id.webview));
		assertFalse(shown(activity, R.id.loadingparent));

		// An error code of -2 with a description switches to the retry button and hides the
		// loading layout.
		web.getWebViewClient().onReceivedError(activity.webView, -2, "host lookup", activity.currentUrl);
		assertTrue(shown(activity, R.id.RetryBtn));
		assertFalse(shown(activity, R.id.loadinglayout));

		web.pushEntryToHistory("about:blank");
		activity.findViewById(R.id.RetryBtn).performClick();
		assertTrue(shown(activity, R.id.loadinglayout));
		// Retry reloads the start page with the device's URL parameters appended after "?".
		assertEquals(app.getString(R.string.html_path) + "?" + NetworkUtil.getUrlParams(), web.getLastLoadedUrl());
	}

	@Test
	public void offlineThePageShowsTheErrorAndRetryLoadsItOnceOnline() {
		StandIns.setOnline(false);
		WebViewActivity activity = start();
		assertTrue(shown(activity, R.id.RetryBtn));
		assertEquals(app.getString(R.string.network_error_tip), ShadowToast.getTextOfLatestToast());
		// Offline, the start page is never requested; an error view and toast take its place.
		assertNull(shadowOf(activity.webView).getLastLoadedUrl());

		StandIns.setOnline(true);
		activity.findViewById(R.id.RetryBtn).performClick();
		assertTrue(shadowOf(activity.webView).getLastLoadedUrl().startsWith(app.getString(R.string.html_path) + "?"));
	}

	@Test
	public void backHomeAndTheFooterFollowThePageHistory() {
		WebViewActivity activity = start();
		ShadowWebView web = shadowOf(activity.webView);
		// Set by hand because this test makes no store lookup, which is what fills appSize in the
		// footer test.
		activity.appSize = 1024;
		web.setCanGoBack(true);
		// With history to go back to, the back button, the home icon and the footer all show.
		web.getWebViewClient().onPageFinished(activity.webView, "http://gl.appstore.example/strategy/page2.html");
		assertTrue(shown(activity, R.id.back));
		assertTrue(shown(activity, R.id.right_icon));
		assertTrue(shown(activity, R.id.footer_bar));

		activity.findViewById(R.id.back).performClick();
		assertEquals(1, web.getGoBackInvocations());
		// as a WebView hands a key to its OnKeyListener
		Object listeners = ReflectionHelpers.callInstanceMethod(activity.webView, "getListenerInfo");
		View.OnKeyListener keys = ReflectionHelpers.getField(listeners, "mOnKeyListener");
		assertTrue(keys.onKey(activity.webView, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(2, web.getGoBackInvocations());

		activity.findViewById(R.id.close_footer).performClick();
		// Closing the footer hides it for this page.
		assertFalse(shown(activity, R.id.footer_bar));

		activity.webView.loadUrl("http://gl.appstore.example/strategy/page3.html");
		activity.findViewById(R.id.right_icon).performClick();
		// The home icon loads the start page again.
		assertTrue(web.getLastLoadedUrl().startsWith(app.getString(R.string.html_path)));
	}

	@Test
	public void aSecondBackWithinTwoSecondsLeavesTheStartPage() {
		WebViewActivity activity = start();
		activity.onBackPressed();
		// The first back only warns and keeps the activity.
		assertEquals(app.getString(R.string.exit_tip), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());

		// After 2100 ms the two-second window has passed, so this back counts as a first one
		// again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		activity.onBackPressed();
		assertFalse(activity.isFinishing());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		// This back comes 1500 ms after the last one, inside the window, so the activity finishes.
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void theBridgeOpensPagesAndTabsAndKeepsValues() {
		WebViewActivity activity = start();
		MyJavaScriptInterface page = bridge(activity);

		page.openUrlOnNewWindow("http://gl.appstore.example/guide/1.html");
		Intent opened = shadowOf(activity).getNextStartedActivity();
		// A new-window request opens the URL in SGiftActivity under the libao_gl_url extra.
		assertEquals(SGiftActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("http://gl.appstore.example/guide/1.html", opened.getStringExtra("libao_gl_url"));

		page.showGameDownloadTab();
		// showGameDownloadTab posts its work, so it is run before the started intent is read.
		StandIns.idle();
		assertEquals(MyGameActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		page.writeLocalValue("level", "7");
		assertEquals("7", page.readLocalValue("level"));
		assertEquals(NetworkUtil.getUniqueNo(activity), page.getUniqueNo());
		// The unique number is 32 characters long and matches NetworkUtil.getUniqueNo.
		assertEquals(32, page.getUniqueNo().length());
		assertEquals("1", page.getInterfaceVersion());
		assertEquals("GameStrategy_PackageInfo", page.getInterfaceName());
		assertTrue(page.isNetworkAvailable());
		StandIns.setOnline(false);
		assertFalse(page.isNetworkAvailable());

		page.copyToClipboard("  GIFT-CODE-42 ");
		ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		// Copied text is trimmed of its surrounding spaces.
		assertEquals("GIFT-CODE-42", clipboard.getText().toString());

		page.openAd();
		assertTrue(ShadowToast.getTextOfLatestToast().contains("Ad service stand-in"));

		page.showMessage("hello");
		assertEquals("hello", ShadowToast.getTextOfLatestToast());
		page.showMessageEx("later", "true", "500");
		// With a delay of "500", the message waits; the earlier toast stays the latest until 500
		// ms pass.
		assertEquals("hello", ShadowToast.getTextOfLatestToast());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals("later", ShadowToast.getTextOfLatestToast());
		// A null flag with an empty delay still shows the message once the main thread runs.
		page.showMessageEx("now", null, "");
		StandIns.idle();
		assertEquals("now", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theBridgeOpensTheAppStoreByItsVersion() throws Exception {
		WebViewActivity activity = start();
		MyJavaScriptInterface page = bridge(activity);
		// False while the store package is not installed.
		assertFalse(page.hasInstalled());

		StandIns.installApp("com.qihoo.appstore", 109017000);
		assertTrue(page.hasInstalled());
		// At version 109017000, openZhushou returns false and starts the store itself with the
		// extras 21 and 1401.
		assertFalse(page.openZhushou());
		Intent store = shadowOf(app).getNextStartedActivity();
		assertEquals("com.qihoo.appstore", store.getComponent().getPackageName());
		assertEquals(21, store.getIntExtra("start_activity_index", 0));
		assertEquals(1401, store.getIntExtra("from_out_side_start_type", 0));

		StandIns.installApp("com.qihoo.appstore", 109018000);
		// hasInstalled runs again after the upgrade, as it did before the first openZhushou.
		page.hasInstalled();
		// At version 109018000 it returns true and starts no activity.
		assertTrue(page.openZhushou());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void theGamePackageDecidesBetweenDownloadAndStart() throws Exception {
		WebViewActivity activity = start();
		// The package is not installed, so the download button shows and the start button is
		// invisible.
		bridge(activity).setGamePkg("com.example.puzzlefarm");
		StandIns.idle();
		assertEquals("com.example.puzzlefarm", AppUtils.getCurPackageName(activity));
		assertTrue(shown(activity, R.id.downloadBtn));
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.startBtn).getVisibility());

		StandIns.installApp("com.example.puzzlefarm", 4);
		bridge(activity).setGamePkg("com.example.puzzlefarm");
		StandIns.idle();
		assertTrue(shown(activity, R.id.startBtn));
		// Once installed, the start button launches the game's ".Main" activity.
		activity.findViewById(R.id.startBtn).performClick();
		Intent launched = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.example.puzzlefarm.Main", launched.getComponent().getClassName());
	}

	@Test
	public void afterThePageLoadsTheFooterShowsTheGameFromTheAppStore() {
		WebViewActivity activity = start();
		bridge(activity).setGamePkg("com.example.dragonraid");
		shadowOf(activity.webView).getWebViewClient().onPageFinished(activity.webView, activity.currentUrl);
		TextView name = (TextView) activity.findViewById(R.id.footer_name);
		// The footer is filled after a store lookup that ends later, so the test waits for the
		// name.
		StandIns.waitFor(() -> name.getText().length() > 0);
		assertEquals("Dragon Raid: Legends of the Northern Sea", name.getText().toString());
		// The size shows as "1M" for 1048576 bytes, and the raw byte count is kept in appSize.
		assertEquals("1M", ((TextView) activity.findViewById(R.id.footer_size)).getText().toString());
		assertEquals(1048576, activity.appSize);
		assertNotNull(((ImageView) activity.findViewById(R.id.footer_icon)).getDrawable());
	}

	@Test
	public void theGiftPageShowsItsUrlWithoutTheGameControls() {
		Intent intent = new Intent(app, SGiftActivity.class).putExtra("libao_url", "http://gl.appstore.example/gift/1.html");
		SGiftActivity gift = Robolectric.buildActivity(SGiftActivity.class, intent).setup().get();
		// The gift URL is loaded with the device's URL parameters appended after "?".
		assertEquals("http://gl.appstore.example/gift/1.html?" + NetworkUtil.getUrlParams(),
				shadowOf(gift.webView).getLastLoadedUrl());
		assertFalse(shown(gift, R.id.downloadBtn));
		assertFalse(shown(gift, R.id.startBtn));
		// The controls are hidden by default; once no longer hidden, showState(2) brings the
		// download button back.
		gift.setControlsHidden(false);
		gift.showState(2);
		assertTrue(shown(gift, R.id.downloadBtn));
	}

	@Test
	public void downloadLinksOfThePageGoToTheDownloaderAndOthersToTheView() {
		// The scheme is matched case-insensitively, and both a redirect/down link and a ".apk"
		// file count as downloads.
		assertTrue(AppUtils.isDownloadUrl("HTTP://api.np.mobilem.360.cn/redirect/down?pname=a"));
		assertTrue(AppUtils.isDownloadUrl("http://x.shouji.360tpcdn.com/a.apk"));
		assertFalse(AppUtils.isDownloadUrl("http://gl.appstore.example/guide/1.html"));
		// null is not a download URL.
		assertFalse(AppUtils.isDownloadUrl(null));

		WebViewActivity activity = start();
		// An ordinary page is not taken over, so the WebView loads it itself.
		assertFalse(shadowOf(activity.webView).getWebViewClient()
				.shouldOverrideUrlLoading(activity.webView, "http://gl.appstore.example/guide/1.html"));
	}
}
