/*
 * Long-running service that keeps a push client connected and turns incoming messages into client
 * callbacks and status bar notifications. onCreate builds the handler, connects the client on a
 * ServiceThread and registers ConnectivityReceiver. PushListenerImpl posts each accepted message
 * to MsgHandler for broadcast and may call showNotification. After a lost connection the listener
 * waits on connectivityLock for a network, then calls startPushClient again.
 */
package com.qihoo.gamehome.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteCallbackList;

import com.lornerex.gamestrategy.GSMainActivity;
import com.gl.prjw.gamestrategy.R;
import com.qihoo.gamehome.message.client.PushClient;
import com.qihoo.gamead.HashUtil;
import com.qihoo.psdk.floating.LogUtil;
import com.qihoo.gamehome.util.NetworkUtil;
import com.qihoo.gamehome.model.PushNotification;

/**
 * 推送消息服务
 */
public class MsgCenterService extends Service {
	/**
	 * Callbacks registered through the binder; MsgHandler broadcasts to them, and shutdown kills
	 * the list.
	 */
	final RemoteCallbackList<IMsgCenterCallback> callbacks = new RemoteCallbackList<IMsgCenterCallback>();
	private final MsgCenterServiceStub binder = new LocalMsgCenterService(this);
	
	/**
	 * Created in onCreate with the no-argument Handler constructor, so it runs on the thread that
	 * created the service.
	 */
	MsgHandler handler;
	
	private PushClient pushClient;
	private NotificationManager notificationManager;
	
	private static Object staticLock = new Object();
	
	/**
	 * Id of the last notified message, shared by every instance; it is read and written under the
	 * Object.class lock in PushListenerImpl.
	 */
	static Long lastMessageId = 0l;
	
	Object connectivityLock = new Object();
	
	/**
	 * The handler must exist before ServiceThread starts, because a failed connect posts its retry
	 * to it.
	 */
	private void init() {
		notificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		handler = new MsgHandler(this);
		new ServiceThread(this).start();
		registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}
	
	private void shutdown() {
		stopForegroundCompat();
		unregisterReceiver(connectivityReceiver);
		stopPushClient();
		if (callbacks != null) {
			callbacks.kill();
		}
	}
	
	private BroadcastReceiver connectivityReceiver = new ConnectivityReceiver(this);

	final void startPushClient() {
		String imei = NetworkUtil.getImei(this);
		String packageName = this.getPackageName();
		LogUtil.debug("qtest", "imei == " + imei + " pkgName == " + packageName);
		String userId = packageName + "+"
				+ HashUtil.hash(imei) + "@strategy";
		pushClient = new PushClient(userId,
				300,
				3
		);
		LogUtil.debug("qtest", "userId == " + userId);
		try {
			pushClient.connect();
			pushClient.startListening(new PushListenerImpl(this));
		} catch (Exception e) {
			LogUtil.debug("qtest", "startPushMessageService Exception :" + e);
			// tries again in five seconds, from a new thread, so failures don't pile up on the stack
			handler.postDelayed(() -> new ServiceThread(this).start(), 5000);
		}
	}
	
	private void stopPushClient() {
		if (pushClient != null) {
			pushClient.disconnect();
			pushClient = null;
		}
	}

	final void showNotification(PushNotification pn) {
		NotificationManager nm = null;
		if (pn == null) {
			return;
		}
		Context appContext = getApplicationContext();
		nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		CharSequence tickerText = pn.notificationTitle;
		long when = System.currentTimeMillis();
		Notification notification = new Notification(R.drawable.logo, tickerText, when);
		notification.flags = Notification.FLAG_AUTO_CANCEL;

		CharSequence contentTitle = pn.spreadTitle; // 标题
		CharSequence content = pn.notificationText;
		Uri uri = Uri.parse(pn.clickUrl);

		Intent intent = new Intent(this, GSMainActivity.class); // 主activity
		intent.setData(uri);
		intent.putExtra("url_type", pn.urlOpenMode);

		intent.addCategory(getString(R.string.pkg_name));

		// With flags 0, an existing PendingIntent whose intent matches in component, data and
		// category is returned unchanged. Its url_type extra therefore stays the one from the
		// first such notification.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				intent, 0);

		notification.defaults = Notification.DEFAULT_SOUND;
		notification.setLatestEventInfo(appContext, contentTitle, content,
				contentIntent);

		// A null title becomes the string "null" before hashing, so all such notifications share
		// one id as well.
		int code = ("" + contentTitle).hashCode();// 使用标题的hashcode，做到相同的消息发送到同一个通知上
		nm.notify(code, notification);
	}
	
	/**
	 * The service goes to the foreground only on API 17 or lower, with an empty notification under
	 * id 0x7FFFFFFF.
	 */
	private void startForegroundCompat() {
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			Notification notification = new Notification(0, null,
					System.currentTimeMillis());
			startForeground(0x7FFFFFFF, notification);
		}
	}

	/**
	 * Cancels the same id that startForegroundCompat used; stopForeground(true) also removes the
	 * foreground notification.
	 */
	private void stopForegroundCompat() {
		if (notificationManager != null) {
			notificationManager.cancel(0x7FFFFFFF);
		}
		stopForeground(true);
	}
	

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		init();
	}

	@Override
	public void onDestroy() {
		shutdown();
		super.onDestroy();
	}

	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
	}

	/**
	 * Runs on every start request while setup happens once in onCreate. START_STICKY asks the
	 * system to recreate the service after it is killed.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		startForegroundCompat();
		return START_STICKY;
	}

	/**
	 * Returning true makes the system call onRebind when clients bind again.
	 */
	@Override
	public boolean onUnbind(Intent intent) {
		return true;
	}
}
