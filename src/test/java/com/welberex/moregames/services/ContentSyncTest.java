/*
 * Robolectric tests of the content sync. Each case prepares the database through DBManager, and
 * the network or a local ContentServer on port 8642, then starts a SyncSupport and waits for its
 * report. It then checks the reported pair of counts, games first and news second, against what
 * was stored. The cases cover an empty database with the server up, fresh counts against stored
 * versions and the last news check, a server that never answers, and a device that goes offline
 * and then reconnects.
 */
package com.welberex.moregames.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.welberex.moregames.SyncSupport;
import com.welberex.moregames.activities.BaseActivity;
import com.welberex.moregames.db.DBManager;
import com.welberex.moregames.entities.GameInfo;
import com.welberex.moregames.entities.News;

import java.util.ArrayList;
import java.util.Collections;

import localserver.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class ContentSyncTest {

	/**
	 * Log tag whose "Problem with connection to Server" entries the server-down case counts.
	 */
	private static final String TAG = "Welberex more games: ConnectionService";

	private ContentServer mServer;

	private Context mApp = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		// Runs before each case, so every case starts from SyncSupport's reset state; the awaits
		// below ask for the first or second report.
		SyncSupport.reset();
	}

	@After
	public void tearDown() {
		// JUnit makes a new instance per case, so mServer is null in the server-down case, which
		// never starts a server.
		if (mServer != null) {
			mServer.stop();
		}
	}

	private DBManager db() {
		return DBManager.getInstance(mApp);
	}

	@Test
	public void serverUpStoresGamesAndNewsAndReportsFreshCounts() throws Exception {
		mServer = ContentServer.start(8642);
		SyncSupport sync = new SyncSupport().start().await(1, 10000);

		// With an empty database every served item is fresh: 6 games and 4 news.
		assertArrayEquals(new int[] { 6, 4 }, sync.last());
		ArrayList<GameInfo> games = db().getGames();
		assertEquals(6, games.size());
		GameInfo block = db().getGameByApkId(102);
		assertEquals("com.welberex.blockriddle", block.getPackageName());
		assertEquals("0.99", block.getPrice());
		assertEquals(2, block.getVersionCode());
		assertEquals(java.util.Arrays.asList("brain&puzzle", "new", "hottest"), block.getTags());
		assertEquals(2, block.getScreenshots().size());
		assertEquals(4, db().getNewsCursor(System.currentTimeMillis()).getCount());
	}

	@Test
	public void freshCountsFollowVersionsAndTheLastNewsCheck() throws Exception {
		mServer = ContentServer.start(8642);
		// stored before: 101 at its served version, 103 at an older one
		db().addGamesList(new ArrayList<GameInfo>(java.util.Arrays.asList(game(101, 3), game(103, 4))));
		News seen = new News();
		seen.setTitle("old");
		db().addNewsList(Collections.singletonList(seen));
		// opening the news list counts as a check: only news published after it are fresh
		db().getNewsCursor(java.sql.Timestamp.valueOf("2024-03-15 00:00:00").getTime()).close();

		SyncSupport sync = new SyncSupport().start().await(1, 10000);

		// 103 updated, 102/104/105/106 new; two news after the check
		assertArrayEquals(new int[] { 5, 2 }, sync.last());
	}

	@Test
	public void serverDownRetriesThenBroadcastsStoredCounts() throws Exception {
		// No server is started here, so every request fails and the report has only these stored
		// rows to count.
		db().addGamesList(new ArrayList<GameInfo>(Collections.singletonList(game(101, 3))));
		News news = new News();
		news.setPublishDate(1000);
		db().addNewsList(Collections.singletonList(news));

		// A longer wait than in the other cases leaves room for the retries before the report.
		SyncSupport sync = new SyncSupport().start().await(1, 30000);

		assertArrayEquals(new int[] { 1, 1 }, sync.last());
		int failures = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(TAG)) {
			// Only exact message matches are counted; five failed attempts come before the report.
			failures += "Problem with connection to Server".equals(item.msg) ? 1 : 0;
		}
		assertEquals(5, failures);
		assertEquals(1, db().getGames().size());
	}

	@Test
	public void noNetworkGoesOfflineAndSyncsWhenConnectivityReturns() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo connected = cm.getActiveNetworkInfo();
		// Robolectric now reports a disconnected Wi-Fi network while the server is up, so only
		// connectivity keeps the sync from running.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		mServer = ContentServer.start(8642);

		SyncSupport sync = new SyncSupport().start().await(1, 10000);
		// While offline with an empty database, the first report is zero for both counts.
		assertArrayEquals(new int[] { 0, 0 }, sync.last());
		assertTrue(BaseActivity.isOfflineMode());

		shadowOf(cm).setActiveNetworkInfo(connected);
		// The connectivity broadcast, sent after the connected network is restored, starts the
		// second sync; await then asks for report number 2.
		mApp.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		sync.await(2, 10000);

		assertFalse(BaseActivity.isOfflineMode());
		assertArrayEquals(new int[] { 6, 4 }, sync.last());
		assertEquals(6, db().getGames().size());
	}

	/**
	 * Only the apk id and version code are set, the two values the fresh-game count compares.
	 */
	private static GameInfo game(long apkId, int version) {
		GameInfo game = new GameInfo();
		game.setApkId(apkId);
		game.setVersionCode(version);
		return game;
	}
}
