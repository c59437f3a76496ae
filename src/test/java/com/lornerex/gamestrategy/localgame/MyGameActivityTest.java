/*
 * Robolectric tests for the My Games screen and the local game manager and database that feed it.
 * Every test starts from a reset environment, installs packages through StandIns, and starts a
 * load, either with LocalGameManager.load or by launching GSMainActivity. It then waits for the
 * load to finish, opens MyGameActivity and inspects the rows its adapter builds. A finished load
 * is counted by its LOCAL_GAME_INFO_UPDATE broadcast, and a network lookup by its getAppInfoByIds
 * request to the app store server. The red-dot tests use both the LocalGameDb records and
 * LocalGameManager's static red-dot calls, so they depend on the order of inserts and loads.
 */
package com.lornerex.gamestrategy.localgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gl.prjw.gamestrategy.R;
import com.lornerex.gamestrategy.GSMainActivity;
import com.lornerex.gamestrategy.otheractivity.SGiftActivity;
import com.lornerex.gamestrategy.update.UpdateChecker;
import com.lornerex.gamestrategy.webview.MyJavaScriptInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class MyGameActivityTest {
	/**
	 * Installed as version 12 by installGames, and as the game with a gift and a red dot in the
	 * tests below.
	 */
	private static final String DRAGON = "com.example.dragonraid";
	private static final String FARM = "com.example.puzzlefarm";
	private Application app;

	@Before
	public void setUp() throws Exception {
		StandIns.reset();
		app = RuntimeEnvironment.getApplication();
		// Marks the update check as just done, so starting GSMainActivity does not run the daily
		// check and open its dialog during these tests.
		UpdateChecker.saveLastCheckTime(app, System.currentTimeMillis());
	}

	/**
	 * Three packages are installed, but the first test expects two rows, so the unlisted package
	 * stands for one the store does not know.
	 */
	private void installGames() throws Exception {
		StandIns.installApp(DRAGON, 12);
		StandIns.installApp(FARM, 4);
		StandIns.installApp("com.example.unlisted", 1);
	}

	/**
	 * Returns as soon as isLoading is false, so it only waits on a load that has already been
	 * marked as running.
	 */
	private static void loaded() {
		StandIns.waitFor(() -> !LocalGameManager.getInstance().isLoading());
	}

	/** Each load, pending or not, ends with LOCAL_GAME_INFO_UPDATE. */
	private long loadsEnded() {
		// Counts over a copy of the broadcast list taken now, while loads on other threads may
		// still be broadcasting.
		return new ArrayList<Intent>(shadowOf(app).getBroadcastIntents()).stream()
				.filter(i -> "LOCAL_GAME_INFO_UPDATE".equals(i.getAction())).count();
	}

	/**
	 * Callers record this count before a load and compare after it, so earlier lookups are not
	 * counted.
	 */
	private static long infoRequests() {
		return StandIns.appStore.requests().stream().filter(r -> r.contains("getAppInfoByIds")).count();
	}

	/**
	 * setup() takes the activity through create, start and resume, so its list is filled as a user
	 * would see it.
	 */
	private MyGameActivity open() {
		return Robolectric.buildActivity(MyGameActivity.class).setup().get();
	}

	/**
	 * Finds the position by package name and inflates a fresh row with no view to recycle; it
	 * fails the test by name when the game is absent.
	 */
	private static View row(MyGameActivity activity, String packageName) {
		for (int i = 0; i < activity.adapter.getCount(); i++) {
			if (activity.adapter.getGameInfo(i).getPackageName().equals(packageName)) {
				return activity.adapter.getView(i, null, (ListView) activity.findViewById(R.id.mygame));
			}
		}
		throw new AssertionError(packageName + " not listed");
	}

	private static int visibility(View view, int id) {
		return view.findViewById(id).getVisibility();
	}

	@Test
	public void afterTheAppStartsMyGamesListsTheInstalledGamesTheStoreKnows() throws Exception {
		installGames();
		Robolectric.buildActivity(GSMainActivity.class).setup();
		loaded();
		MyGameActivity activity = open();

		assertEquals(app.getString(R.string.tab_name_mygames), ((TextView) activity.findViewById(R.id.title)).getText().toString());
		assertEquals(2, activity.adapter.getCount());
		View dragon = row(activity, DRAGON);
		TextView name = (TextView) dragon.findViewById(R.id.gamename);
		// The 40-character name "Dragon Raid: Legends of the Northern Sea" shows as its first 14
		// characters plus "...".
		assertEquals("Dragon Raid: L...", name.getText().toString());
		TypedValue background = new TypedValue();
		activity.getTheme().resolveAttribute(android.R.attr.colorBackground, background, true);
		// Applies the WCAG contrast ratio with the text's luminance on top, so the check needs
		// text lighter than the theme background by more than 4.5 to 1.
		assertTrue((Color.luminance(name.getCurrentTextColor()) + 0.05) / (Color.luminance(background.data) + 0.05) > 4.5);
		assertEquals(View.VISIBLE, visibility(dragon, R.id.reddotlayout));
		View farm = row(activity, FARM);
		assertEquals("Puzzle Farm", ((TextView) farm.findViewById(R.id.gamename)).getText().toString());
		// INVISIBLE keeps the dot's space, so rows with and without a dot line up.
		assertEquals(View.INVISIBLE, visibility(farm, R.id.reddotlayout));
		// Puzzle Farm has no gift or forum page, so those icons are removed, while its strategy
		// icon stays.
		assertEquals(View.GONE, visibility(farm, R.id.libaoicon));
		assertEquals(View.GONE, visibility(farm, R.id.bbsicon));
		assertEquals(View.VISIBLE, visibility(farm, R.id.glicon));
	}

	@Test
	public void aRowsIconsOpenItsPagesAndStartTheGame() throws Exception {
		installGames();
		// Loads without starting GSMainActivity, so only the manager fills the list.
		LocalGameManager.getInstance().load();
		loaded();
		MyGameActivity activity = open();
		View dragon = row(activity, DRAGON);

		dragon.findViewById(R.id.libaoicon).performClick();
		Intent gift = shadowOf(app).getNextStartedActivity();
		assertEquals(SGiftActivity.class.getName(), gift.getComponent().getClassName());
		assertEquals("http://gl.appstore.example/gift/dragonraid.html", gift.getStringExtra("libao_url"));
		// Opening the gift clears the dot that marked it as new.
		assertFalse(LocalGameManager.hasRedDot(DRAGON));

		dragon.findViewById(R.id.glicon).performClick();
		assertEquals("http://gl.appstore.example/guide/dragonraid.html", shadowOf(app).getNextStartedActivity().getStringExtra("libao_gl_url"));
		// The game icon opens the same strategy page as the strategy icon.
		dragon.findViewById(R.id.gameicon).performClick();
		assertEquals("http://gl.appstore.example/guide/dragonraid.html", shadowOf(app).getNextStartedActivity().getStringExtra("libao_gl_url"));
		dragon.findViewById(R.id.bbsicon).performClick();
		assertEquals("http://bbs.appstore.example/dragonraid", shadowOf(app).getNextStartedActivity().getStringExtra("bbs_url"));
		dragon.findViewById(R.id.qdicon).performClick();
		// The start icon launches the package's own launcher activity, here the package name plus
		// ".Main".
		assertEquals(DRAGON + ".Main", shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		StandIns.setOnline(false);
		dragon.findViewById(R.id.bbsicon).performClick();
		assertEquals(app.getString(R.string.network_error_tip), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedActivity());

		// the row recycled for a game without a strategy page opens nothing from its icon
		StandIns.setOnline(true);
		ArrayList<LocalGameInfo> other = new ArrayList<LocalGameInfo>();
		other.add(game(FARM, "Puzzle Farm", ""));
		// Position 0 now holds Puzzle Farm, and passing Dragon Raid's row as the view to recycle
		// checks that the click handler follows the new item.
		activity.adapter.setItems(other);
		activity.adapter.getView(0, dragon, (ListView) activity.findViewById(R.id.mygame)).findViewById(R.id.gameicon).performClick();
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void theStateViewShowsErrorOfflineLoadingWhileLoadingAndEmptyWithoutGames() throws Exception {
		StandIns.setOnline(false);
		LocalGameManager.getInstance().load();
		// The first load fails offline but still sends its end broadcast.
		StandIns.waitFor(() -> loadsEnded() == 1);
		MyGameActivity offline = open();
		assertEquals(View.VISIBLE, offline.findViewById(R.id.error).getVisibility());
		assertEquals(app.getString(R.string.network_error_tip), ShadowToast.getTextOfLatestToast());
		// Opening the screen starts a second load, which also ends offline.
		StandIns.waitFor(() -> loadsEnded() == 2);

		StandIns.setOnline(true);
		// Tapping the error view retries: it shows the loading view at once and hides the error.
		offline.findViewById(R.id.error).performClick();
		assertEquals(View.VISIBLE, offline.findViewById(R.id.loading).getVisibility());
		assertEquals(View.GONE, offline.findViewById(R.id.error).getVisibility());
		loaded();
		// No games are installed, so the finished load shows the empty view.
		StandIns.waitFor(() -> offline.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, offline.findViewById(R.id.loading).getVisibility());
	}

	@Test
	public void myGamesOpenedFromThePageAfterAnOfflineStartLoadsOnceOnline() throws Exception {
		StandIns.setOnline(false);
		GSMainActivity page = Robolectric.buildActivity(GSMainActivity.class).setup().get();
		// One offline load runs from the app start before any game is installed.
		StandIns.waitFor(() -> loadsEnded() == 1);
		installGames();
		StandIns.setOnline(true);

		((MyJavaScriptInterface) shadowOf(page.webView).getJavascriptInterface("AndroidWebview")).showGameDownloadTab();
		// Runs the main-thread work the bridge call posted, so the My Games intent has been
		// started.
		StandIns.idle();
		MyGameActivity games = Robolectric.buildActivity(MyGameActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		StandIns.waitFor(() -> games.adapter.getCount() == 2);
		// Two loads in all, the offline one at start and one when the screen opens online.
		assertEquals(2, loadsEnded());
	}

	@Test
	public void aLoadAskedForWhileOneRunsStartsNoSecond() throws Exception {
		long asked = infoRequests();
		LocalGameManager.getInstance().load();
		// The second call arrives while the first is running and starts nothing, so only one
		// lookup request and one end broadcast follow.
		LocalGameManager.getInstance().load();
		loaded();
		StandIns.waitFor(() -> loadsEnded() == 1);
		assertEquals(asked + 1, infoRequests());
	}

	@Test
	public void aGameUninstalledSinceTheLastLoadLeavesTheList() throws Exception {
		installGames();
		LocalGameManager.getInstance().load();
		loaded();
		// Removing the package between loads makes the next load drop its row, leaving Dragon Raid
		// alone.
		shadowOf(app.getPackageManager()).deletePackage(FARM);
		LocalGameManager.getInstance().load();
		loaded();

		MyGameActivity activity = open();
		assertEquals(1, activity.adapter.getCount());
		assertEquals(DRAGON, activity.adapter.getGameInfo(0).getPackageName());
	}

	@Test
	public void insertReplacesAGamesRowAndTheNewestComesFirst() throws Exception {
		LocalGameDb db = LocalGameDb.getInstance();
		db.insert(game(DRAGON, "Dragon Raid", ""));
		// The pauses keep each insert apart in time, so "newest" is unambiguous.
		Thread.sleep(5);
		db.insert(game(FARM, "Puzzle Farm", ""));
		Thread.sleep(5);
		// A second insert for the same package replaces its row instead of adding one, so two rows
		// remain with Dragon Raid 2 on top.
		db.insert(game(DRAGON, "Dragon Raid 2", "http://gl.appstore.example/gift/2.html"));

		// queryAll returns a raw list, so each element is cast.
		java.util.ArrayList games = db.queryAll();
		assertEquals(2, games.size());
		LocalGameInfo first = (LocalGameInfo) games.get(0);
		assertEquals("Dragon Raid 2", first.getSoftName());
		assertEquals("http://gl.appstore.example/gift/2.html", first.getGiftUrl());
		assertEquals(FARM, ((LocalGameInfo) games.get(1)).getPackageName());
	}

	@Test
	public void aRedDotMarksANewGiftUntilItIsOpened() throws Exception {
		installGames();
		LocalGameManager.getInstance().load();
		loaded();
		assertTrue(LocalGameManager.hasRedDot(DRAGON));
		assertFalse(LocalGameManager.hasRedDot(FARM));

		LocalGameManager.clearRedDot(DRAGON);
		assertFalse(LocalGameManager.hasRedDot(DRAGON));
		// Clearing a dot broadcasts RED_DOT_NUMBER_UPDATE so any shown count can refresh.
		assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "RED_DOT_NUMBER_UPDATE".equals(i.getAction())));

		LocalGameManager.getInstance().load();
		loaded();
		// The reload finds the same gift URL as before, so the cleared dot stays off.
		assertFalse(LocalGameManager.hasRedDot(DRAGON));

		// Storing an older gift URL makes the next load see the store's gift as changed, and the
		// dot comes back.
		LocalGameDb.getInstance().insert(game(DRAGON, "Dragon Raid", "http://gl.appstore.example/gift/old.html"));
		LocalGameManager.getInstance().load();
		loaded();
		assertTrue(LocalGameManager.hasRedDot(DRAGON));
	}

	/**
	 * An empty giftUrl stands for a game without a gift, as with Puzzle Farm above.
	 */
	private static LocalGameInfo game(String packageName, String name, String giftUrl) {
		LocalGameInfo game = new LocalGameInfo();
		game.setPackageName(packageName);
		game.setSoftName(name);
		game.setGiftUrl(giftUrl);
		return game;
	}
}
