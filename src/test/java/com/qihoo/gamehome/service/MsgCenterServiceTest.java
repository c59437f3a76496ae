/*
 * Runs MsgCenterService against PushServer: the boot receiver starts the service, the service
 * connects and acknowledges each pushed message, and the tests check notifications, the kept
 * announcement, logging requests to the app store server, reconnection and binder callbacks. The
 * push server is started once and shared by every test, so client and ack counts are always
 * compared with a value taken just before. tearDown destroys the service, takes the network down
 * and drops clients, so no receive loop reconnects into the next test, then deletes the files kept
 * for delivered messages.
 */
package com.qihoo.gamehome.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.IBinder;

import com.lornerex.gamestrategy.GSMainActivity;
import com.qihoo.gamehome.receiver.BootCompleteReceiver;
import com.qihoo.gamehome.util.NetworkUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.PushServer;
import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class MsgCenterServiceTest {
	private Application app;
	private PushServer push;
	private ServiceController<MsgCenterService> controller;
	/**
	 * Ids of every delivered message, so tearDown can delete the file kept under /sdcard/gl/ for
	 * each.
	 */
	private final List<Long> sent = new ArrayList<Long>();

	@Before
	public void setUp() throws Exception {
		StandIns.reset();
		app = RuntimeEnvironment.getApplication();
		push = StandIns.push();
	}

	@After
	public void tearDown() throws Exception {
		// Destroying the service first lets its own connection close.
		if (controller != null) {
			controller.destroy();
		}
		// a client still listening then waits for a network that never comes back
		StandIns.setOnline(false);
		// Dropped while offline, any leftover client waits for the network instead of
		// reconnecting.
		push.dropClients();
		// Waits until each thread running a ReceiveLoop frame is parked in WAITING.
		StandIns.waitFor(() -> Thread.getAllStackTraces().entrySet().stream()
				.filter(t -> Arrays.stream(t.getValue()).anyMatch(f -> f.getClassName().endsWith(".ReceiveLoop")))
				.allMatch(t -> t.getKey().getState() == Thread.State.WAITING));
		for (long id : sent) {
			new File("/sdcard/gl/" + id).delete();
		}
	}

	/** Boots the device: the receiver starts the service, which connects to the push server. */
	private MsgCenterService boot() {
		// The server is shared, so a new connection shows only as growth over this count.
		int before = push.clients().size();
		new BootCompleteReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Robolectric records the start request but runs nothing, so the matching intent is found
		// and the service is created and started by hand (flags 0, startId 1).
		Intent started = shadowOf(app).getAllStartedServices().stream()
				.filter(i -> new ComponentName(app, MsgCenterService.class).equals(i.getComponent())).findFirst().get();
		controller = Robolectric.buildService(MsgCenterService.class, started).create().startCommand(0, 1);
		// The connection is made off the main thread, so this polls until the server sees it.
		StandIns.waitFor(() -> push.clients().size() > before);
		return controller.get();
	}

	private long deliver(long id, String text) throws Exception {
		// Waits until a new ack arrives and the ack list holds this id as text, so the message is
		// fully handled before asserts run.
		int before = push.acks().size();
		push.send(id, text);
		sent.add(id);
		StandIns.waitFor(() -> push.acks().size() > before && push.acks().contains(String.valueOf(id)));
		return id;
	}

	private long deliver(String text) throws Exception {
		// nanoTime gives each message an id no earlier test used.
		return deliver(System.nanoTime(), text);
	}

	/**
	 * Builds a push message: min_version, msg_type and a data object naming the target package,
	 * with notification title, text, spread title and a click URL.
	 */
	private static String message(String forPkg, int minVersion, int type, String title) throws Exception {
		JSONObject content = new JSONObject().put("click_url", "http://gl.appstore.example/news/1.html").put("url_open", 1)
				.put("notification_text", "Three new gift codes").put("notification_title", "Gifts")
				.put("notification_spread_title", title);
		JSONObject data = new JSONObject().put("for_pkg", forPkg).put("need_notification", true)
				.put("notification_content", content);
		return new JSONObject().put("min_version", minVersion).put("msg_type", type).put("data", data).toString();
	}

	@Test
	public void aMessageForThisAppShowsANotificationThatOpensItsPage() throws Exception {
		MsgCenterService service = boot();
		// The service identifies itself as this package, "+", the hash of "", and "@strategy".
		assertTrue(push.clients().get(push.clients().size() - 1).equals(
				app.getPackageName() + "+" + com.qihoo.gamead.HashUtil.hash("") + "@strategy"));
		ShadowNotificationManager notifications = shadowOf(
				(NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE));

		// A type 1 message for this package at min_version 1 shows exactly one notification.
		long id = deliver(message(app.getPackageName(), 1, 1, "New gifts"));
		assertEquals(1, notifications.size());
		Notification shown = notifications.getAllNotifications().get(0);
		// The title comes from notification_spread_title and the text from notification_text.
		assertEquals("New gifts", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Three new gift codes", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// A log request carrying t=strategy and this id reaches the app store server, sent
		// asynchronously, so it is polled for.
		StandIns.waitFor(() -> StandIns.appStore.requests().toString().contains("log.php?t=strategy&p=" + id + "&"));

		Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
		// The tapped notification opens GSMainActivity, which loads click_url plus "?" and
		// NetworkUtil.getUrlParams().
		GSMainActivity page = Robolectric.buildActivity(GSMainActivity.class, tap).setup().get();
		assertEquals("http://gl.appstore.example/news/1.html?" + NetworkUtil.getUrlParams(),
				shadowOf(page.webView).getLastLoadedUrl());
	}

	@Test
	public void repeatedOtherPackagesAndNewerMessagesShowNone() throws Exception {
		MsgCenterService service = boot();
		NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
		// for_pkg "com" still shows a notification for this app.
		long id = deliver(message("com", 1, 1, "For every app"));
		assertEquals(1, shadowOf(manager).size());
		// Clears the count so the checks below start from zero.
		manager.cancelAll();

		// The same id delivered again shows nothing, nor does a message for another package or one
		// needing min_version 2.
		deliver(id, message("com", 1, 1, "For every app"));
		deliver(message("com.other.app", 1, 1, "For another app"));
		long newer = deliver(message(app.getPackageName(), 2, 1, "For a newer version"));
		assertEquals(0, shadowOf(manager).size());
		// The message skipped for its version is still logged.
		StandIns.waitFor(() -> StandIns.appStore.requests().toString().contains("p=" + newer + "&"));
	}

	@Test
	public void anAnnouncementIsKept() throws Exception {
		boot();
		String announcement = message(app.getPackageName(), 1, 2, "Maintenance tonight");
		deliver(announcement);
		// A type 2 message is stored word for word in shared preferences.
		assertEquals(announcement, app.getSharedPreferences("com.qihoo.gamehome.model.pushmsg.announcement", 0)
				.getString("com.qihoo.gamehome.model.pushmsg.announcement_content", null));
	}

	@Test
	public void aDroppedConnectionConnectsAgainAtOnceOnlineAndOfflineOnceTheNetworkIsBack() throws Exception {
		boot();
		int connections = push.clients().size();
		// Dropped while online, the service connects again with no further prompt.
		push.dropClients();
		StandIns.waitFor(() -> push.clients().size() > connections);

		int online = push.clients().size();
		// Dropped while offline, no new connection appears within 500 ms.
		StandIns.setOnline(false);
		push.dropClients();
		Thread.sleep(500);
		assertEquals(online, push.clients().size());
		StandIns.setOnline(true);
		// The broadcast is repeated on each poll until the service, seeing the network back,
		// connects.
		StandIns.waitFor(() -> {
			app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			return push.clients().size() > online;
		});
	}

	@Test
	public void aServiceThatCannotReachTheServerTriesAgainLater() throws Exception {
		int before = push.clients().size();
		System.setProperty("push.host", "127.0.0.2"); // nothing listens there
		// Only created, never started; the service thread ends once the connect to the unreachable
		// host fails.
		controller = Robolectric.buildService(MsgCenterService.class).create();
		StandIns.waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof ServiceThread));
		System.setProperty("push.host", "127.0.0.1");
		// Once the host is restored, a new connection appears with no call from the test, so the
		// service retries by itself.
		StandIns.waitFor(() -> push.clients().size() > before);
	}

	@Test
	public void aStoppedServiceClosesItsConnectionAndReportsNoLoss() throws Exception {
		boot();
		int connections = push.clients().size();
		controller.destroy();
		// Cleared so tearDown does not destroy the service a second time.
		controller = null;
		// its loop ends at once; a client that an earlier test parked still waits for the network
		StandIns.waitFor(() -> Thread.getAllStackTraces().entrySet().stream()
				.filter(t -> Arrays.stream(t.getValue()).anyMatch(f -> f.getClassName().endsWith(".ReceiveLoop")))
				.allMatch(t -> t.getKey().getState() == Thread.State.WAITING));
		// No new connection appears after the stop.
		assertEquals(connections, push.clients().size());
	}

	@Test
	public void aCallbackRegisteredThroughTheBinderIsToldOfEachMessageUntilItUnregisters() throws Exception {
		MsgCenterService service = boot();
		// The proxy wraps the binder from onBind, the way a client in another process would call
		// the service.
		IBinder binder = controller.bind().get().onBind(new Intent(app, MsgCenterService.class));
		IMsgCenterService remote = new MsgCenterServiceProxy(binder);
		List<Integer> told = new ArrayList<Integer>();
		// Records the type of each message it is told about; as a stub it is its own binder.
		MsgCenterCallbackStub callback = new MsgCenterCallbackStub() {
			@Override
			public void onMessage(int msgType) {
				told.add(msgType);
			}

			@Override
			public IBinder asBinder() {
				return this;
			}
		};
		assertTrue(remote.register(callback));
		deliver(message("com.other.app", 1, 1, "For another app"));
		deliver(message(app.getPackageName(), 1, 2, "Maintenance tonight"));
		deliver(message(app.getPackageName(), 2, 1, "For a newer version"));
		// Runs the main looper so callbacks posted there arrive before the check; two of the three
		// messages are heard, with types 1 then 2.
		StandIns.idle();
		assertEquals(Arrays.asList(1, 2), told);

		remote.unregister(callback);
		// After unregistering no callback remains, and a later message adds nothing to the list.
		assertEquals(0, service.callbacks.getRegisteredCallbackCount());
		deliver(message(app.getPackageName(), 1, 1, "New gifts"));
		StandIns.idle();
		assertEquals(Arrays.asList(1, 2), told);
	}
}
