/*
 * Robolectric tests that build GSMainActivity from an intent and check the url the web view loaded
 * last. That url should be the html_path string followed by a question mark and the url
 * parameters. StandIns.reset runs before each test.
 */
package com.lornerex.gamestrategy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.gl.prjw.gamestrategy.R;
import com.qihoo.gamehome.util.NetworkUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class GSMainActivityTest {

	@Before
	public void setUp() throws Exception {
		StandIns.reset();
	}

	@Test
	public void theLauncherLoadsTheStartPageWithItsParametersAndTheMenuExits() {
		Application app = RuntimeEnvironment.getApplication();
		// Confirms that the manifest's application class is the one in use.
		assertTrue(app instanceof GameStrategyApplication);
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		GSMainActivity activity = Robolectric.buildActivity(GSMainActivity.class, launch).setup().get();

		// onCreate must set the static instance field to this activity.
		assertSame(activity, GSMainActivity.instance);
		assertEquals(app.getString(R.string.html_path) + "?" + NetworkUtil.getUrlParams(),
				shadowOf(activity.webView).getLastLoadedUrl());
		// Choosing the exit menu item must finish the activity.
		shadowOf(activity).clickMenuItem(R.id.exit);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aNotificationWithoutAClickUrlOpensTheStartPage() {
		// An empty data uri makes getDataString empty, so getHtmlPath falls back to the start page
		// instead of loading an empty url.
		Intent tap = new Intent(RuntimeEnvironment.getApplication(), GSMainActivity.class).setData(Uri.parse(""));
		GSMainActivity activity = Robolectric.buildActivity(GSMainActivity.class, tap).setup().get();
		assertEquals(activity.getString(R.string.html_path) + "?" + NetworkUtil.getUrlParams(),
				shadowOf(activity.webView).getLastLoadedUrl());
	}
}
