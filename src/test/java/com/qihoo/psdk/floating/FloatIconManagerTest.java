/*
 * Shows the floating icon through FloatIconManager.show, which adds it as a window that the
 * WindowManager shadow records, and drives it with touch events: dragging moves the window's x,
 * release docks it at the nearer screen edge, and a tap removes the icon and opens QStatActivity
 * with the config's fields as extras. QStatActivity then either views the URL or starts the
 * configured activity. isClick's time and distance limits are checked directly. setUp builds a
 * fresh PushConfig for each test.
 */
package com.qihoo.psdk.floating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.qihoo.psdk.app.QStatActivity;
import com.qihoo.psdk.local.PushConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class FloatIconManagerTest {
	private Application app;
	private PushConfig config;

	@Before
	public void setUp() throws Exception {
		StandIns.reset();
		app = RuntimeEnvironment.getApplication();
		config = new PushConfig();
		config.url = "http://gl.appstore.example/event.html";
		config.activity = "com.example.dragonraid.Main";
		config.application = "com.example.dragonraid";
		config.custom = "campaign=7";
		config.app = "dragonraid";
	}

	private List<View> windows() {
		WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
		// Every view added to the window manager, in order of adding.
		return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
	}

	private View showIcon() {
		FloatIconManager.show(app, config, "appkey");
		// The newest window is the icon just shown.
		View icon = windows().get(windows().size() - 1);
		assertTrue(icon instanceof FloatIconView);
		WindowManager.LayoutParams params = (WindowManager.LayoutParams) icon.getLayoutParams();
		// Robolectric does not lay windows out, so the icon is given its LayoutParams size;
		// without this getWidth() would be 0.
		icon.layout(0, 0, params.width, params.height);
		return icon;
	}

	private static void touch(View icon, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		icon.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	private static int x(View icon) {
		return ((WindowManager.LayoutParams) icon.getLayoutParams()).x;
	}

	@Test
	public void aDraggedIconDocksAtTheNearerEdge() {
		View icon = showIcon();
		int screen = app.getResources().getDisplayMetrics().widthPixels;
		// Half of 10 dp in pixels; the icon rests this far past the edge, starting at x = -margin.
		int margin = DensityUtil.dipToPx(app, 10f) / 2;
		assertEquals(-margin, x(icon));

		touch(icon, MotionEvent.ACTION_DOWN, 20, 20);
		// While dragging, x is the touch x minus half the icon width, whatever the down point:
		// with width 100 and screen 480, a move to 400 gives x 350.
		touch(icon, MotionEvent.ACTION_MOVE, screen - icon.getWidth() / 2 - 30, 200);
		assertEquals(screen - icon.getWidth() - 30, x(icon));
		touch(icon, MotionEvent.ACTION_UP, screen - icon.getWidth() / 2 - 30, 200);
		// Released nearer the right edge, the icon slides until x = screen - width + margin; the
		// slide runs over time on the main looper, so it is polled for.
		StandIns.waitFor(() -> x(icon) == screen - icon.getWidth() + margin);

		touch(icon, MotionEvent.ACTION_DOWN, screen - 20, 200);
		touch(icon, MotionEvent.ACTION_MOVE, icon.getWidth() / 2 + 30, 200);
		assertEquals(30, x(icon));
		touch(icon, MotionEvent.ACTION_UP, icon.getWidth() / 2 + 30, 200);
		// Released nearer the left edge, it docks at -margin.
		StandIns.waitFor(() -> x(icon) == -margin);
	}

	@Test
	public void aTapOpensTheStatPageWithTheConfigsExtras() {
		View icon = showIcon();
		touch(icon, MotionEvent.ACTION_DOWN, 40, 40);
		// A quick release 5 px right and 4 px down counts as a tap, and the icon's window is
		// removed.
		touch(icon, MotionEvent.ACTION_UP, 45, 44);
		assertFalse(windows().contains(icon));

		Intent stat = shadowOf(app).getNextStartedActivity();
		assertEquals(QStatActivity.class.getName(), stat.getComponent().getClassName());
		assertEquals(config.url, stat.getStringExtra("url"));
		assertEquals(config.activity, stat.getStringExtra("activity"));
		assertEquals(config.application, stat.getStringExtra("application"));
		assertEquals("campaign=7", stat.getStringExtra("custom"));
		assertEquals("dragonraid", stat.getStringExtra("app"));
		// msgId starts with the app key passed to show, and notifyId is non-negative.
		assertTrue(stat.getStringExtra("msgId").startsWith("appkey"));
		assertTrue(stat.getIntExtra("notifyId", -1) >= 0);

		Activity page = Robolectric.buildActivity(QStatActivity.class, stat).setup().get();
		// With a url extra, the page starts an ACTION_VIEW intent and finishes itself.
		assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
		assertTrue(page.isFinishing());

		// Without a url it starts the configured activity by class name instead.
		stat.removeExtra("url");
		Robolectric.buildActivity(QStatActivity.class, stat).setup();
		assertEquals(config.activity, shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aClickIsShortAndStill() {
		TouchPoint down = new TouchPoint();
		TouchPoint up = new TouchPoint();
		// Points start at 0, so up is 10 px away on each axis, which still counts as a click.
		up.x = 10;
		up.y = 10;
		long now = System.currentTimeMillis();
		assertTrue(FloatIconManager.isClick(now, down, up));
		// A start time 400 ms back is too long a press; 11 px on y or 10.5 px on x is too far, so
		// each axis may move up to 10.
		assertFalse(FloatIconManager.isClick(now - 400, down, up));
		up.y = 11;
		assertFalse(FloatIconManager.isClick(now, down, up));
		up.y = 0;
		up.x = 10.5f;
		assertFalse(FloatIconManager.isClick(now, down, up));
	}
}
