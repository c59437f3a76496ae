/*
 * Checks several SDK helpers under Robolectric: how the cleaner builds its result in each mode,
 * how the compressor alters deflate output and sets up its result cache, how catalogue entries
 * parse from their three JSON shapes, how a usage entry round-trips through a Parcel, and how the
 * network provider classifies connections. Each test begins with StandIns.reset(), which clears
 * singletons left by earlier tests, so the network provider starts uninitialised. Each test sets
 * its own system-service shadows (processes, packages, active network) before calling the code,
 * because the code reads them at call time.
 */
package com.qihoo.clean;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Parcel;
import android.telephony.TelephonyManager;

import com.qihoo.compress.CompressInitializer;
import com.qihoo.compress.DeflateCompressor;
import com.qihoo.compress.ResultCache;
import com.qihoo.gamead.HashUtil;
import com.qihoo.gamead.model.AppInfo;
import com.qihoo.gamehome.model.Consumption;
import com.qihoo.gamehome.network.apn.AndroidNetworkProvider;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Arrays;
import java.util.Vector;
import java.util.zip.Deflater;

import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class SdkPartsTest {
	/**
	 * The Robolectric application, taken fresh in setUp after the reset.
	 */
	private Application app;

	@Before
	public void setUp() throws Exception {
		// The reset must come first: it nulls AndroidNetworkProvider's instance, and
		// theNetworkKinds relies on that to see -1 before init.
		StandIns.reset();
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * Builds a process entry whose package list holds only its own name, so each pid maps to
	 * exactly one package.
	 */
	private static ActivityManager.RunningAppProcessInfo process(String name, int pid) {
		return new ActivityManager.RunningAppProcessInfo(name, pid, new String[] {name});
	}

	@Test
	public void eachCleanModeScansBeforeAndAfterAndCountsItsPackages() throws Exception {
		// Three running processes: this app (pid 100), one package installed below (101) and one
		// never installed (102).
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(
				process(app.getPackageName(), 100), process("com.example.dragonraid", 101), process("com.example.chat", 102)));
		// One installed package also runs and one does not, so running-only and installed counts
		// can differ from the force count.
		StandIns.installApp("com.example.dragonraid", 12);
		StandIns.installApp("com.example.puzzlefarm", 4);

		// Both pid arrays list all three pids in order, because the shadowed process list stays
		// the same between the two scans.
		CleanResult running = CleanInfoLoader.buildCleanResult(app, CleanMode.CleanModeRunning);
		assertArrayEquals(new int[] {100, 101, 102}, running.primaryPids);
		assertArrayEquals(new int[] {100, 101, 102}, running.secondaryPids);
		// Running mode expects 2 and installed mode 2, matching the two installed packages; force
		// mode expects 3, matching the three running processes.
		assertEquals(2, running.cleanedCount);
		assertEquals(2, CleanInfoLoader.buildCleanResult(app, CleanMode.CleanModeIntalled).cleanedCount);
		assertEquals(3, CleanInfoLoader.buildCleanResult(app, CleanMode.CleanModeForce).cleanedCount);
		// A null context gives a null result rather than an exception.
		assertNull(CleanInfoLoader.buildCleanResult(null, CleanMode.CleanModeForce));
	}

	@Test
	public void compressAltersTwoBytesOfPlainDeflateAndTheCacheIsSetUpOnce() throws Exception {
		// A second init keeps the same Vector instance, so init builds the cache only while the
		// initialized flag is false.
		CompressInitializer.init(app);
		Vector cache = ResultCache.cache;
		assertTrue(ResultCache.initialized);
		CompressInitializer.init(app);
		assertSame(cache, ResultCache.cache);

		// Repeated text deflates to far fewer than 256 bytes, so one deflate call below holds the
		// whole output.
		byte[] data = "game strategy game strategy game strategy".getBytes();
		// Level 9 with the default zlib wrapper; the byte-by-byte comparison only holds if
		// DeflateCompressor deflates the same way.
		Deflater deflater = new Deflater(9);
		deflater.setInput(data);
		deflater.finish();
		byte[] plain = new byte[256];
		// deflate returns the count of bytes written, and copyOf trims the buffer to it.
		plain = Arrays.copyOf(plain, deflater.deflate(plain));
		byte[] altered = DeflateCompressor.compress(data);
		assertEquals(plain.length, altered.length);
		// Only byte 0 and the byte at half the length may differ; for a 30-byte output those are
		// indexes 0 and 15.
		int middle = plain.length / 2;
		for (int i = 0; i < plain.length; i++) {
			if (i == 0 || i == middle) {
				assertNotEquals(plain[i], altered[i]);
			} else {
				assertEquals(plain[i], altered[i]);
			}
		}

		// clearCache resets both the flag and the cache field, so the next init builds a new one.
		ResultCache.clearCache();
		assertFalse(ResultCache.initialized);
		assertNull(ResultCache.cache);
	}

	@Test
	public void catalogueEntriesReadTheirThreeShapes() throws Exception {
		// The list shape uses keys soft_id, soft_name, pname, apk_sizes, download_urls and
		// logo_url.
		AppInfo list = AppInfo.parseJson("{\"soft_id\":\"9\",\"soft_name\":\"Farm\",\"pname\":\"com.example.farm\","
				+ "\"apk_sizes\":2048,\"download_urls\":\"http://dl.appstore.example/apk/farm.apk\",\"logo_url\":\"http://img/1.png\"}");
		assertEquals("com.example.farm", list.getPackageName());
		assertEquals(2048, list.getApkSize());
		// List and detail entries expect toInstall 1, while an entry built from a JSON object
		// expects 0.
		assertEquals(1, list.getToInstall());
		assertFalse(list.isIncomplete());
		// The local logo path is a fixed folder plus the hash of the logo URL; an entry with no
		// logo_url gives null.
		assertEquals("sdcard/u360/icon/" + HashUtil.hash("http://img/1.png"), list.getLocalLogoPath());

		AppInfo object = AppInfo.fromJsonObject(new JSONObject("{\"name\":\"Raid\",\"apkid\":\"com.example.raid\","
				+ "\"apk_size\":100,\"down_url\":\"http://dl/raid.apk\",\"version_code\":7}"));
		assertEquals("Raid", object.getSoftName());
		assertEquals("http://dl/raid.apk", object.getDownloadUrls());
		assertEquals(0, object.getToInstall());
		// The temp path turns the package's dots into dashes and adds "-", the version code and
		// ".tmp": com.example.raid at version 7 gives com-example-raid-7.tmp.
		assertEquals("sdcard/u360/apk/com-example-raid-7.tmp", object.getTempPath());
		assertNull(object.getLocalLogoPath());

		AppInfo detail = AppInfo.parseDetailJson("{\"apkid\":\"com.example.raid\",\"view_url\":\"http://v\",\"apk_size\":100}");
		assertEquals("http://v", detail.getViewUrl());
		assertEquals(1, detail.getToInstall());
		// Text that is not JSON gives null instead of throwing.
		assertNull(AppInfo.parseJson("not json"));

		// With apk_size 100, sizes 100 and 168 match while 99 and 169 do not, so the accepted
		// window starts at the stored size and ends between 168 and 169.
		assertTrue(detail.isSizeMatch(100));
		assertTrue(detail.isSizeMatch(168));
		assertFalse(detail.isSizeMatch(169));
		assertFalse(detail.isSizeMatch(99));
	}

	@Test
	public void aUsageEntryCrossesAParcelAndAShortLineGivesNone() {
		// An entry is eight semicolon-separated fields; the fifth (60 here) is read as duration.
		Consumption played = Consumption.parse("com.example.raid;Raid;10;70;60;2;1;0");
		Parcel parcel = Parcel.obtain();
		played.writeToParcel(parcel, 0);
		// The parcel's position must return to 0 after writing, or CREATOR would read from its
		// end.
		parcel.setDataPosition(0);
		Consumption back = (Consumption) Consumption.CREATOR.createFromParcel(parcel);
		// toString rebuilds the original line, so write and read keep every field.
		assertEquals("com.example.raid;Raid;10;70;60;2;1;0", back.toString());
		assertEquals(60, back.duration);
		// A line with only three fields gives null.
		assertNull(Consumption.parse("com.example.raid;Raid;10"));
	}

	/**
	 * A negative type means no active network (null info); otherwise a connected network of that
	 * type and subtype is set, with extraInfo as its extra info.
	 */
	private int kind(int type, int subtype, String extraInfo) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type,
				subtype, true, NetworkInfo.State.CONNECTED);
		if (info != null) {
			shadowOf(info).setExtraInfo(extraInfo);
		}
		shadowOf(cm).setActiveNetworkInfo(info);
		return AndroidNetworkProvider.getInstance().getNetworkType().getKind();
	}

	@Test
	public void theNetworkKinds() {
		// Before init the provider has no context and reports -1 even on Wi-Fi.
		assertEquals(-1, kind(ConnectivityManager.TYPE_WIFI, 0, null));
		AndroidNetworkProvider.getInstance().init(app);
		// Wi-Fi 1, LTE 3, LTE with extra info "3GWAP" 2, GPRS 5, EDGE with "cmwap" 4, unknown
		// mobile subtype and Ethernet 6, no network -1, so the extra info can override the
		// subtype.
		assertEquals(1, kind(ConnectivityManager.TYPE_WIFI, 0, null));
		assertEquals(3, kind(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, null));
		assertEquals(2, kind(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, "3GWAP"));
		assertEquals(5, kind(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_GPRS, null));
		assertEquals(4, kind(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE, "cmwap"));
		assertEquals(6, kind(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UNKNOWN, null));
		assertEquals(6, kind(ConnectivityManager.TYPE_ETHERNET, 0, null));
		assertEquals(-1, kind(-1, 0, null));
	}
}
