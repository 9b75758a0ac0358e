/*
 * Tests the news list and description screens against news stored by a sync from the local content
 * server on port 8642. The tests cover order and type of each row, tapping a row to open its link
 * or its description, sharing, the e-mail entry, and the extra-large landscape layout. setUp
 * starts the server before SyncSupport.sync, which needs it running, and tearDown stops it. click
 * and share drive the grid and the share list through performItemClick and hand back what the
 * screen started or showed.
 */
package com.welberex.moregames.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welberex.moregames.R;
import com.welberex.moregames.SyncSupport;
import com.welberex.moregames.db.DBManager;
import com.welberex.moregames.entities.News;

import localserver.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {

	private ContentServer mServer;

	@Before
	public void setUp() throws Exception {
		// A static field, so it is set at the start of every test to keep a value from an earlier
		// test out.
		BaseActivity.SCREENLAYOUT_SIZE = Configuration.SCREENLAYOUT_SIZE_NORMAL;
		mServer = ContentServer.start(8642);
		SyncSupport.sync();
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	private static Intent click(Activity activity, int position) {
		GridView grid = (GridView) activity.findViewById(R.id.gridview);
		ListAdapter adapter = grid.getAdapter();
		// Fires the grid's item-click handling with the adapter's view and id for the position;
		// the return value is the next activity the screen started, or null.
		grid.performItemClick(adapter.getView(position, null, grid), position, adapter.getItemId(position));
		return shadowOf(activity).getNextStartedActivity();
	}

	private static NewsDescriptionActivity description(Intent intent) {
		return Robolectric.buildActivity(NewsDescriptionActivity.class, intent).setup().get();
	}

	@Test
	public void listShowsStoredNewsNewestFirst() {
		NewsActivity activity = Robolectric.buildActivity(NewsActivity.class).setup().get();
		GridView grid = (GridView) activity.findViewById(R.id.gridview);
		// Expected newest first; rows alternate between PROMO and NEWS, starting with PROMO at
		// index 0, which the i % 2 check below relies on.
		String[] titles = { "Block Riddle half price", "Lost Temple reaches the jungle", "Sky Hopper weekend",
				"Tower Realm 5 is out" };
		assertEquals(titles.length, grid.getAdapter().getCount());
		for (int i = 0; i < titles.length; i++) {
			View row = grid.getAdapter().getView(i, null, grid);
			assertEquals(titles[i], text(row, R.id.news_item_title));
			assertEquals(i % 2 == 0 ? News.NewsType.PROMO : News.NewsType.NEWS, row.getTag());
			// NEWS rows hide the banner and PROMO rows show it.
			assertEquals(row.getTag() == News.NewsType.NEWS ? View.GONE : View.VISIBLE,
					row.findViewById(R.id.banner_news).getVisibility());
		}
		assertEquals(activity.getString(R.string.news), text(activity, R.id.activity_title));
	}

	@Test
	public void tappingNewsOpensItsLinkOrItsDescription() {
		NewsActivity activity = Robolectric.buildActivity(NewsActivity.class).setup().get();
		// The NEWS row at position 1 has a link, so tapping it opens the link with ACTION_VIEW
		// instead of the description screen.
		Intent link = click(activity, 1);
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("http://127.0.0.1:8642/news/losttemple", link.getDataString());

		NewsDescriptionActivity news = description(click(activity, 3));
		assertEquals("10 Feb 2024", text(news, R.id.Date));
		assertEquals("Tower Realm 5 is out", text(news, R.id.news_descr_title));
		assertTrue(shadowOf((WebView) news.findViewById(R.id.news_dscr)).getLastLoadDataWithBaseURL().data
				.contains("<b>new towers</b>"));
		assertEquals(View.GONE, news.findViewById(R.id.news_banner).getVisibility());
		news.findViewById(R.id.get_it_btn).performClick();
		assertEquals("market://details?id=com.welberex.towerrealm",
				shadowOf(news).getNextStartedActivity().getDataString());

		NewsDescriptionActivity promo = description(click(activity, 0));
		assertEquals("Block Riddle half price", text(promo, R.id.news_descr_title));
		assertEquals(View.VISIBLE, promo.findViewById(R.id.news_banner).getVisibility());

		// Without a "news" extra, the description screen shows an alert instead of content.
		description(new Intent(RuntimeEnvironment.getApplication(), NewsDescriptionActivity.class));
		assertEquals("Error. No items found. Return later.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	/** Opens the share dialog from the description screen and picks an entry of share_services. */
	private static Dialog share(NewsDescriptionActivity activity, int service) {
		activity.findViewById(R.id.shareBtn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView list = (ListView) dialog.findViewById(R.id.share_list);
		// service is an index into share_services; these tests use 1 to reach the Twitter target
		// registered below and 3 for the e-mail entry.
		list.performItemClick(list.getAdapter().getView(service, null, list), service, service);
		return dialog;
	}

	@Test
	public void shareSendsShortDescriptionOrTitle() throws Exception {
		// A fake activity accepting ACTION_SEND for text/plain, so the share choice has a Twitter
		// package to resolve to.
		ComponentName twitter = new ComponentName("com.twitter.android", "com.twitter.android.Post");
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataType("text/plain");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(twitter);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(twitter, filter);

		NewsActivity list = Robolectric.buildActivity(NewsActivity.class).setup().get();
		NewsDescriptionActivity activity = description(click(list, 3));
		// Picking an entry dismisses the share dialog.
		assertFalse(share(activity, 1).isShowing());
		Intent sent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("com.twitter.android", sent.getPackage());
		assertEquals("New towers and a winter map.", sent.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(activity.getString(R.string.shareTheme), sent.getStringExtra(Intent.EXTRA_SUBJECT));

		// no short description: the title is sent
		long id = ((GridView) list.findViewById(R.id.gridview)).getAdapter().getItemId(1);
		Intent intent = new Intent(list, NewsDescriptionActivity.class);
		intent.putExtra("news", DBManager.getInstance(list).getNewsWithId(id));
		activity = description(intent);
		share(activity, 1);
		assertEquals("Lost Temple reaches the jungle",
				shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void emailEntryAsksForAddressAndWithoutAppSaysSorry_cancelCloses() {
		NewsDescriptionActivity activity = description(click(Robolectric.buildActivity(NewsActivity.class).setup().get(), 3));
		share(activity, 3);
		Dialog email = ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.email_share_title), text(email.findViewById(R.id.share_dialog_email), R.id.share_email_text));
		((TextView) email.findViewById(R.id.share_email)).setText("friend@example.com");
		// No e-mail app is registered, so the screen shows the sorryShare toast and starts
		// nothing.
		email.findViewById(R.id.share_get_email_button).performClick();
		assertEquals(activity.getString(R.string.sorryShare), ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(activity).getNextStartedActivity());

		activity.findViewById(R.id.shareBtn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The cancel button closes the share dialog without choosing anything.
		dialog.findViewById(R.id.share_cancel_btn).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	@Config(qualifiers = "xlarge-land")
	public void xlargeLandscapeShowsListAndFirstNewsSideBySide() throws Exception {
		NewsActivity activity = Robolectric.buildActivity(NewsActivity.class).setup().get();
		assertEquals(4, ((GridView) activity.findViewById(R.id.gridview)).getAdapter().getCount());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.news_desc_layout).getVisibility());
		// The side pane shows "Lost Temple", the row at position 1 and the first NEWS-type row,
		// rather than the promo at position 0.
		assertEquals("Lost Temple reaches the jungle", text(activity, R.id.news_descr_title));
		assertEquals("15 Apr 2024", text(activity, R.id.Date));
		assertTrue(shadowOf((WebView) activity.findViewById(R.id.news_dscr)).getLastLoadDataWithBaseURL().data
				.contains("first adventure"));

		// a news whose game is gone: get-it no longer opens the game shown before
		DBManager.getInstance(activity).removeAllGames();
		// With the games removed, get-it for the tapped news finds no game, and nothing is
		// started.
		click(activity, 3);
		activity.findViewById(R.id.get_it_btn).performClick();
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
	}
}
