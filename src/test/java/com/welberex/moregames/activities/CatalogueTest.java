/*
 * Tests the more-games catalogue: the hot, all-games and my-games tabs, the info screens for paid,
 * free and installed games, the screenshot viewer, the image-error dialog and the extra-large grid
 * layouts. Before each test, syncFromServer starts the local content server on port 8642, runs a
 * content check on the connection service, waits for its SUBMIT_STATUS broadcast and reads the
 * stored games into mGames. Each test compares the screens against mGames. openTab starts the game
 * and goes through CFPromos.callMoreGames to the tab activity. Started intents are taken from a
 * single application-wide queue, and nextStarted consumes that queue in order.
 */
package com.welberex.moregames.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixviro.core.Constants;
import com.ixviro.misc.CFPromos;
import com.welberex.me2free.MainActivityTest;
import com.welberex.core.entity.BaseGameInfo.GameStatus;
import com.welberex.core.utils.ImageCache;
import com.welberex.moregames.R;
import com.welberex.moregames.activities.information.FreeGameInfoActivity;
import com.welberex.moregames.activities.information.InstalledGameInfoActivity;
import com.welberex.moregames.activities.information.PaidGameInfoActivity;
import com.welberex.moregames.activities.information.ScreenViewerActivity;
import com.welberex.moregames.db.DBManager;
import com.welberex.moregames.entities.GameInfo;
import com.welberex.moregames.services.MoreGamesConnectionService;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import localserver.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The catalogue screens, opened from CFPromos.callMoreGames() over games synced from the local server. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {
	/**
	 * Started before each test and stopped after it, so each test runs against a fresh server on
	 * the same port.
	 */
	private ContentServer mServer;
	private Application mApp;
	/**
	 * The games stored by this test's sync; tagged filters it, and the assertions take their
	 * expected names, counts and ids from it.
	 */
	private List<GameInfo> mGames;

	@Before
	public void syncFromServer() throws Exception {
		mServer = ContentServer.start(8642);
		mApp = RuntimeEnvironment.getApplication();
		// Runs the content check directly on a created service, not through an alarm; the result
		// arrives asynchronously, hence the wait for the broadcast.
		Robolectric.buildService(MoreGamesConnectionService.class).create().get().checkContent();
		waitFor(() -> shadowOf(mApp).getBroadcastIntents().stream()
				.anyMatch(i -> "com.elinext.android.welberex.SUBMIT_STATUS".equals(i.getAction())));
		mGames = DBManager.getInstance(mApp).getGames();
		// The tests below index into this list, so an empty sync fails here with a clear cause
		// rather than later with an index error.
		assertFalse(mGames.isEmpty());
	}

	@After
	public void stopServer() {
		mServer.stop();
	}

	/**
	 * Sleeps 20 ms and idles the main looper until the condition holds or 10 seconds pass; the
	 * final assertion makes a timeout fail the test.
	 */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	/** Starts the game, calls the more-games entry point, then opens the tab. */
	private Activity openTab(int tab, Class<? extends Activity> screen) throws Exception {
		MainActivityTest.startWithResources();
		CFPromos.callMoreGames();
		// The entry point starts the tab activity by intent; the test builds the tab activity
		// itself from that intent, with the requested tab added.
		Intent intent = nextStarted(MoreGamesTabActivity.class);
		intent.putExtra(MoreGamesTabActivity.TARGET_TAB, tab);
		MoreGamesTabActivity tabs = Robolectric.buildActivity(MoreGamesTabActivity.class, intent).setup().get();
		assertEquals(tab, tabs.getTabHost().getCurrentTab());
		// Robolectric does not run a tab's embedded activity: start the tab's screen on its own
		Activity activity = Robolectric.buildActivity(screen).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/**
	 * Pops started intents until one targets the given class; intents for other classes are
	 * discarded along the way. When the queue runs empty the test fails.
	 */
	private Intent nextStarted(Class<?> activity) {
		Intent intent;
		while ((intent = shadowOf(mApp).getNextStartedActivity()) != null) {
			if (intent.getComponent() != null && intent.getComponent().getClassName().equals(activity.getName())) {
				return intent;
			}
		}
		throw new AssertionError("not started: " + activity.getSimpleName());
	}

	private List<GameInfo> tagged(String tag) {
		List<GameInfo> games = new ArrayList<GameInfo>();
		for (GameInfo game : mGames) {
			// Keeps mGames' order, so get(0) is the first stored game carrying the tag.
			if (game.getTags().contains(tag)) {
				games.add(game);
			}
		}
		return games;
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static boolean showsIcon(ImageView view, String url) {
		// Compares bitmap identity with the cached one, so it holds only once the loader has put
		// that exact cached bitmap into the view; a null cache entry never matches.
		return view.getDrawable() instanceof BitmapDrawable && ImageCache.get(url) != null
				&& ((BitmapDrawable) view.getDrawable()).getBitmap() == ImageCache.get(url);
	}

	private void install(String packageName, int versionCode) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.versionCode = versionCode;
		// Registers the package with the given version in Robolectric's package manager, which is
		// where the screens look up installed games.
		shadowOf(mApp.getPackageManager()).installPackage(info);
	}

	@Test
	public void hotTabShowsFirstHitAndNewReleaseAndOpensTheirLists() throws Exception {
		Activity hot = openTab(MoreGamesTabActivity.HOT_TAB_INDEX, HotGamesList.class);
		GameInfo hit = tagged("hottest").get(0);
		GameInfo release = tagged("new").get(0);
		assertEquals(hit.getName(), text(hot.getWindow().getDecorView(), R.id.hits_games_title));
		assertEquals(release.getName(), text(hot.getWindow().getDecorView(), R.id.new_games_title));
		// Icons load asynchronously, so the test waits for both views to show their cached
		// bitmaps.
		waitFor(() -> showsIcon((ImageView) hot.findViewById(R.id.hits_game_image), hit.getIconUrl())
				&& showsIcon((ImageView) hot.findViewById(R.id.new_game_image), release.getIconUrl()));
		ViewGroup recommended = (ViewGroup) hot.findViewById(R.id.recommended_list);
		assertEquals(tagged("recommendedforyou").size(), recommended.getChildCount());
		// Each row's tag holds its GameInfo, so rows are identified by apkId.
		assertEquals(tagged("recommendedforyou").get(0).getApkId(), ((GameInfo) recommended.getChildAt(0).getTag()).getApkId());

		hot.findViewById(R.id.more_hits_btn).performClick();
		SimpleGameList hits = Robolectric.buildActivity(SimpleGameList.class, nextStarted(SimpleGameList.class)).setup().get();
		assertEquals("Hits", text(hits.getWindow().getDecorView(), R.id.activity_title));
		assertEquals(tagged("hottest").size(), ((ViewGroup) hits.findViewById(R.id.games_list)).getChildCount());
		hot.findViewById(R.id.more_new_btn).performClick();
		SimpleGameList releases = Robolectric.buildActivity(SimpleGameList.class, nextStarted(SimpleGameList.class)).setup().get();
		assertEquals("New releases", text(releases.getWindow().getDecorView(), R.id.activity_title));
		assertEquals(tagged("new").get(0).getApkId(),
				((GameInfo) ((ViewGroup) releases.findViewById(R.id.games_list)).getChildAt(0).getTag()).getApkId());

		// on Amazon the entry point opens the store's list instead
		CFPromos.mDeviceProvider = Constants.DeviceProvider.AMAZON;
		CFPromos.callMoreGames();
		Intent store = shadowOf(mApp).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// On Amazon, the store URL is fixed to this package with showAll=1, and no catalogue
		// screen is started.
		assertEquals("http://www.amazon.com/gp/mas/dl/android?p=com.welberex.me2free&showAll=1", store.getDataString());
	}

	@Test
	public void allGamesTabCountsCategoriesAndTogglesTheirLists() throws Exception {
		Activity games = openTab(MoreGamesTabActivity.GAMES_TAB_INDEX, GamesListActivity.class);
		String[] tags = { "arcade&action", "brain&puzzle", "sim&strategy", "quest&adventures" };
		// counters[i] is the counter view for tags[i]; the two arrays are paired by index.
		int[] counters = { R.id.count_arcade_action, R.id.count_brain_puzzle, R.id.count_sim_strategy, R.id.count_quest_adventures };
		for (int i = 0; i < tags.length; i++) {
			assertEquals(Integer.toString(tagged(tags[i]).size()), text(games.getWindow().getDecorView(), counters[i]));
		}
		View header = games.findViewById(R.id.brain_and_puzzle_category);
		ViewGroup list = (ViewGroup) games.findViewById(R.id.brain_and_puzzle_list);
		assertEquals(View.GONE, list.getVisibility());
		// The first tap expands the list and disables the expander, and the second tap collapses
		// it and enables the expander again.
		header.performClick();
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(tagged("brain&puzzle").size(), list.getChildCount());
		assertFalse(header.findViewById(R.id.expander).isEnabled());
		header.performClick();
		assertEquals(View.GONE, list.getVisibility());
		assertTrue(header.findViewById(R.id.expander).isEnabled());
	}

	@Test
	public void myGamesTabListsInstalledGamesOnly() throws Exception {
		GameInfo current = mGames.get(0);
		GameInfo outdated = mGames.get(mGames.size() - 1);
		install(current.getPackageName(), current.getVersionCode());
		// Installing one version below the synced one makes the game outdated: it is listed with
		// status NEW_UPDATE and an "Update" button.
		install(outdated.getPackageName(), outdated.getVersionCode() - 1);
		Activity mine = openTab(MoreGamesTabActivity.MY_TAB_INDEX, MyGamesListActivity.class);
		ViewGroup list = (ViewGroup) mine.findViewById(R.id.games_list);
		// Only the two installed games are listed; every other synced game is absent from this
		// tab.
		assertEquals(2, list.getChildCount());
		GameInfo first = (GameInfo) list.getChildAt(0).getTag();
		GameInfo second = (GameInfo) list.getChildAt(1).getTag();
		assertEquals(current.getApkId(), first.getApkId());
		assertEquals(GameStatus.INSTALLED, first.getStatus());
		assertEquals(outdated.getApkId(), second.getApkId());
		assertEquals(GameStatus.NEW_UPDATE, second.getStatus());
		assertEquals("Update", ((TextView) list.getChildAt(1).findViewById(R.id.item_button)).getText().toString());
	}

	/** Taps the game in the all-games list and starts the info screen it opens. */
	private <T extends Activity> ActivityController<T> openInfo(Activity games, GameInfo game, Class<T> screen) {
		ViewGroup all = (ViewGroup) games.findViewById(R.id.all_games_list);
		for (int i = 0; i < all.getChildCount(); i++) {
			// Clicks every row whose apkId matches; the loop does not stop at the first match.
			if (((GameInfo) all.getChildAt(i).getTag()).getApkId() == game.getApkId()) {
				all.getChildAt(i).performClick();
			}
		}
		// The click started the info screen by intent, and the test builds that screen from it.
		return Robolectric.buildActivity(screen, nextStarted(screen)).setup();
	}

	private void assertOpensMarket(View button, GameInfo game) {
		button.performClick();
		Intent market = shadowOf(mApp).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=" + game.getPackageName(), market.getDataString());
	}

	@Test
	public void infoScreensInstallBuyAndPlay() throws Exception {
		// Both lookups need at least one free and one paid game in the synced data; otherwise
		// get() throws.
		GameInfo free = mGames.stream().filter(GameInfo::isFree).findFirst().get();
		GameInfo paid = mGames.stream().filter(g -> !g.isFree()).findFirst().get();
		Activity games = openTab(MoreGamesTabActivity.GAMES_TAB_INDEX, GamesListActivity.class);

		ActivityController<PaidGameInfoActivity> paidInfo = openInfo(games, paid, PaidGameInfoActivity.class);
		assertEquals(paid.getName(), text(paidInfo.get().getWindow().getDecorView(), R.id.games_title));
		assertEquals(paid.getPrice(), text(paidInfo.get().getWindow().getDecorView(), R.id.games_price));
		assertOpensMarket(paidInfo.get().findViewById(R.id.buyBtn), paid);

		ActivityController<FreeGameInfoActivity> freeInfo = openInfo(games, free, FreeGameInfoActivity.class);
		TextView install = (TextView) freeInfo.get().findViewById(R.id.downloadBtn);
		assertEquals("Install", install.getText().toString());
		assertOpensMarket(install, free);

		// installed meanwhile: back on the screen it switches to the installed screen
		install(free.getPackageName(), free.getVersionCode());
		// A launcher activity with a MAIN/LAUNCHER filter makes the installed game launchable,
		// which the Play button needs.
		ComponentName launcher = new ComponentName(free.getPackageName(), free.getPackageName() + ".Main");
		shadowOf(mApp.getPackageManager()).addActivityIfNotPresent(launcher);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(mApp.getPackageManager()).addIntentFilterForActivity(launcher, filter);
		// Pausing and resuming makes the free info screen check the game again; now that it is
		// installed, the screen finishes and starts the installed-game screen.
		freeInfo.pause().resume();
		assertTrue(freeInfo.get().isFinishing());
		InstalledGameInfoActivity installed = Robolectric.buildActivity(InstalledGameInfoActivity.class,
				nextStarted(InstalledGameInfoActivity.class)).setup().get();
		TextView play = (TextView) installed.findViewById(R.id.playBtn);
		assertEquals("Play", play.getText().toString());
		play.performClick();
		assertEquals(launcher, shadowOf(mApp).getNextStartedActivity().getComponent());
	}

	@Test
	public void screenViewerShowsScreenshotsWithOneDotEachSelectedChecked() throws Exception {
		// Needs a game with at least two screenshots, because the second one (index 1) is opened
		// below.
		GameInfo game = mGames.stream().filter(g -> g.getScreenshots().size() > 1).findFirst().get();
		Activity games = openTab(MoreGamesTabActivity.GAMES_TAB_INDEX, GamesListActivity.class);
		Class<? extends Activity> screen = game.isFree() ? FreeGameInfoActivity.class : PaidGameInfoActivity.class;
		Activity info = openInfo(games, game, screen).get();
		Gallery shots = (Gallery) info.findViewById(R.id.screens_gallery);
		assertEquals(game.getScreenshots().size(), shots.getAdapter().getCount());
		// Clicking position 1 opens the viewer on the second screenshot.
		shots.performItemClick(null, 1, 1);

		ScreenViewerActivity viewer = Robolectric.buildActivity(ScreenViewerActivity.class,
				nextStarted(ScreenViewerActivity.class)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(game.getScreenshots().size(), ((Gallery) viewer.findViewById(R.id.screens)).getAdapter().getCount());
		ViewGroup dots = (ViewGroup) viewer.findViewById(R.id.checkBolls);
		assertEquals(game.getScreenshots().size(), dots.getChildCount());
		for (int i = 0; i < dots.getChildCount(); i++) {
			int drawable = shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId();
			// The dot for the opened screenshot (index 1) uses the checked drawable, and every
			// other dot uses the unchecked one.
			assertEquals(i == 1 ? R.drawable.round_checked : R.drawable.round_unchecked, drawable);
		}
	}

	@Test
	public void imageThatFailsToLoadShowsTheErrorDialog() throws Exception {
		DBManager db = DBManager.getInstance(mApp);
		// Points the first hot game's icon at a path the local server does not serve, then
		// rewrites the stored games so the hot tab loads the broken URL.
		tagged("hottest").get(0).setIconUrl("http://127.0.0.1:8642/images/missing.png");
		db.removeAllGames();
		db.addGamesList(new ArrayList<GameInfo>(mGames));
		// Offline mode is static, so the finally block turns it off again even when an assertion
		// fails.
		BaseActivity.setOfflineMode(true);
		try {
			openTab(MoreGamesTabActivity.HOT_TAB_INDEX, HotGamesList.class);
			waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
					&& ShadowDialog.getLatestDialog().findViewById(R.id.err_layout) != null);
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertEquals(View.VISIBLE, dialog.findViewById(R.id.err_offline).getVisibility());
			// retry loads the lists again, and the image fails again
			dialog.findViewById(R.id.err_pos).performClick();
			assertFalse(dialog.isShowing());
			waitFor(dialog::isShowing);
		} finally {
			BaseActivity.setOfflineMode(false);
		}
	}

	@Test
	@Config(qualifiers = "xlarge")
	public void extraLargeScreensFillTheGrids() throws Exception {
		Activity hot = openTab(MoreGamesTabActivity.HOT_TAB_INDEX, HotGamesList.class);
		ViewGroup hits = (ViewGroup) hot.findViewById(R.id.hits_scroll);
		assertEquals(tagged("hottest").size(), hits.getChildCount());
		assertEquals(tagged("new").size(), ((ViewGroup) hot.findViewById(R.id.new_releases_grid)).getChildCount());
		hits.getChildAt(0).performClick();
		assertEquals(tagged("hottest").get(0).getApkId(),
				((GameInfo) nextStarted(FreeGameInfoActivity.class).getSerializableExtra("application")).getApkId());
		// A second tab opened in the same test; nextStarted skips the intents left over from the
		// first.
		Activity games = openTab(MoreGamesTabActivity.GAMES_TAB_INDEX, GamesListActivity.class);
		assertEquals(mGames.size(), ((ViewGroup) games.findViewById(R.id.all_games_grid)).getChildCount());
		assertEquals(tagged("sim&strategy").size(), ((ViewGroup) games.findViewById(R.id.sim_and_strategy_grid)).getChildCount());
	}
}
