package standin;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.lornerex.gamestrategy.localgame.LocalGameDb;
import com.lornerex.gamestrategy.localgame.LocalGameManager;
import com.lornerex.gamestrategy.update.DownloadManager;
import com.lornerex.gamestrategy.update.NotificationHelper;
import com.lornerex.gamestrategy.update.UpdateChecker;
import com.qihoo.appstore.zhushouhelper.IZhushouHelperService;
import com.qihoo.appstore.zhushouhelper.ZhushouHelperClient;
import com.qihoo.gamehome.http.HttpAgentImpl;
import com.qihoo.gamehome.network.apn.AndroidNetworkProvider;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

/**
 * Runs the stand-ins of stubs/ on this machine and points the app at them, as a run here does;
 * and gives each test a fresh app, with the app's singletons of an earlier test dropped.
 */
public final class StandIns {
	/**
	 * Set by appStore(); tests read it directly once reset has run.
	 */
	public static AppStoreServer appStore;
	private static PushServer push;

	private StandIns() {
	}

	/** Starts the app store's servers once, sets the JVM's proxies to them and trusts their certificate. */
	public static synchronized AppStoreServer appStore() throws Exception {
		if (appStore == null) {
			appStore = new AppStoreServer("stubs/catalogue.json");
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(appStore.port()));
			System.setProperty("https.proxyHost", "127.0.0.1");
			System.setProperty("https.proxyPort", String.valueOf(appStore.tlsPort()));
			// The trust store lets HTTPS connections made through the proxy accept the server's
			// certificate.
			System.setProperty("javax.net.ssl.trustStore", appStore.keyStore());
			System.setProperty("javax.net.ssl.trustStorePassword", "standin");
		}
		return appStore;
	}

	/** Starts the push server once at the code's port and points push.host at it. */
	public static synchronized PushServer push() throws Exception {
		if (push == null) {
			push = new PushServer(300);
			// The service reads push.host when it connects; a test that changes it must set it
			// back.
			System.setProperty("push.host", "127.0.0.1");
		}
		return push;
	}

	/** Drops the singletons that an earlier test's app left, and binds the helper service anew. */
	public static void reset() throws Exception {
		// appStore() comes first, so the proxies are in place before any rebuilt singleton makes a
		// request.
		appStore();
		// Each test gets a new Application; any singleton left here would keep the old one and its
		// state.
		Application app = RuntimeEnvironment.getApplication();
		set(DownloadManager.class, "instance", null);
		set(UpdateChecker.class, "instance", null);
		set(LocalGameDb.class, "instance", null);
		set(LocalGameDb.class, "dbHelper", null);
		set(LocalGameManager.class, "instance", null);
		set(AndroidNetworkProvider.class, "instance", null);
		set(HttpAgentImpl.class, "instance", null);
		set(ZhushouHelperClient.class, "instance", null);
		// NotificationHelper.instance is kept, but it gets this app's notification manager and an
		// empty builder map.
		Field manager = NotificationHelper.class.getDeclaredField("notificationManager");
		manager.setAccessible(true);
		manager.set(NotificationHelper.instance, app.getSystemService(Context.NOTIFICATION_SERVICE));
		Field builders = NotificationHelper.class.getDeclaredField("builders");
		builders.setAccessible(true);
		builders.set(NotificationHelper.instance, new HashMap());
		ZhushouHelperClient.getInstance().init(app);
		// Runs the main looper so the helper client's bind completes before the test starts.
		idle();
	}

	/** Installs the app store's helper service, as a device with that app has it, and binds it. */
	public static HelperService installHelper() throws Exception {
		HelperService helper = new HelperService();
		Intent intent = new Intent(IZhushouHelperService.class.getName()).setPackage("com.qihoo.appstore");
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName("com.qihoo.appstore", HelperService.class.getName()), helper);
		set(ZhushouHelperClient.class, "instance", null);
		ZhushouHelperClient.getInstance().init(RuntimeEnvironment.getApplication());
		Field service = ZhushouHelperClient.class.getDeclaredField("service");
		service.setAccessible(true);
		// Binding completes asynchronously; the service field is set only once it has.
		waitFor(() -> {
			try {
				return service.get(ZhushouHelperClient.getInstance()) != null;
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		});
		return helper;
	}

	/** Installs a user app with a launcher activity. */
	public static void installApp(String packageName, int versionCode) throws Exception {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.versionCode = versionCode;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		pm.installPackage(info);
		ComponentName main = new ComponentName(packageName, packageName + ".Main");
		pm.addActivityIfNotPresent(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		// A MAIN/LAUNCHER filter makes the app launchable from the home screen.
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(main, filter);
	}

	public static void setOnline(boolean online) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo.State state = online ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
		NetworkInfo.DetailedState detail = online ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED;
		// Only wifi carries the online state; mobile stays disconnected, and there is no active
		// network while offline.
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(detail, ConnectivityManager.TYPE_WIFI, 0, online, state);
		NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, false, NetworkInfo.State.DISCONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
		shadowOf(cm).setActiveNetworkInfo(online ? wifi : null);
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds; fails after twenty seconds. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			// the looper's clock keeps pace with the real one, so delayed posts come due
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			// The condition is checked before the deadline, so one that holds on the last pass
			// still succeeds.
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	private static void set(Class<?> owner, String name, Object value) throws Exception {
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		// A null target means only static fields can be set.
		field.set(null, value);
	}
}
