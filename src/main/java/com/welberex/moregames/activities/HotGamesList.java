/*
 * Shows the hot-games screen from the "hottest", "new" and "recommendedforyou" tagged lists. On
 * extra-large screens initLists lays out the recommended and new grids plus a scroll row holding
 * every hit game, and each row item gets an observer that redraws its icon when the adapter
 * reports a change. On smaller screens only the first hit and the first new game are featured in
 * their own sections; their icons are requested through ImageCache and drawn by cacheSucsses. The
 * more-buttons open SimpleGameList for the same tag, and clicks on a featured item open the info
 * screen for the stored game.
 */
package com.welberex.moregames.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welberex.core.utils.ImageCache;
import com.welberex.moregames.R;
import com.welberex.moregames.db.GamesAdapter;
import com.welberex.moregames.entities.GameInfo;
import com.welberex.moregames.utils.ImageCacheController;
import com.muzhiwan.embed.sdk.PopUtils;
import com.muzhiwan.embed.utils.SDKUtils;

import java.lang.reflect.Method;
import java.util.List;

public class HotGamesList extends BaseGamesList {
	/** First game of the hits list */
	private GameInfo hitsGame;

	/** First game of the new releases list */
	private GameInfo newGame;

	/**
	 * Actions on successfull cache obtain
	 */
	private Runnable cacheSucsses = new Runnable() {

		// Runs as the success action of cacheController. Each featured icon is read from
		// ImageCache by its URL, and a game that is still null, because its section was empty or
		// the grid branch was taken, is skipped.
		public void run() {
			ImageView iconHits = (ImageView)findViewById(R.id.hits_game_image);
			ImageView iconNew = (ImageView)findViewById(R.id.new_game_image);
			
			if (hitsGame != null) {
				iconHits.setImageBitmap(ImageCache.get(hitsGame.getIconUrl()));
			}
			
			if (newGame != null) {
				iconNew.setImageBitmap(ImageCache.get(newGame.getIconUrl()));
			}
		}
	};
	
	/**
	 * Controller of caching
	 */
	private ImageCacheController cacheController = new ImageCacheController(
			this, cacheSucsses, new CacheErrorRunnable());	

	
	/**
	 * One observer per hit item is registered on the same adapter, so a single change notification
	 * redraws every item's icon.
	 */
	private class GamesDataSetObserver extends DataSetObserver {
		private final View mView;
		
		public GamesDataSetObserver(View v) {
			mView = v;
		}

		@Override
        public void onChanged() {
                // Refreshes only the view this observer was built for. That view's tag must hold a
                // GameInfo, which the cast and getIconUrl rely on.
                ImageView iconView = (ImageView)mView.findViewById(R.id.item_icon);
                GameInfo game = (GameInfo)mView.getTag();                
                iconView.setImageBitmap(ImageCache.get(game.getIconUrl()));
        }
	}

	@Override
	public Resources getResources() {
		try {
			// Resolves the inherited getBaseContext reflectively and returns its resources; any
			// exception falls back to super.getResources().
			Method method = this.getClass().getMethod("getBaseContext");
			Context ctx = (Context) method.invoke(this);
			return ctx.getResources();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return super.getResources();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PopUtils.xiaozemaliya(this);
		SDKUtils.setUnCaughtHandler(this);
		setContentView(R.layout.hot_games_list);
		prepareContent();
		TextView title = (TextView)findViewById(R.id.activity_title);
		title.setText(R.string.hot);
	}

	@Override
	protected void initLists() {
		super.initLists();
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (SCREENLAYOUT_SIZE > Configuration.SCREENLAYOUT_SIZE_LARGE) {
			inflateGamesList("recommendedforyou", inflater, R.id.recommended_grid);							
			inflateGamesList("new", inflater, R.id.new_releases_grid);
			// Hits have no grid of their own: each adapter row is built with getView and appended
			// by hand to the scroll container.
			List<GameInfo> hitGames = mTaggedGamesMap.get("hottest");
			if (hitGames != null) {
				GamesAdapter hitGamesAdapter = new GamesAdapter(hitGames, this, R.layout.hits_item);

				ViewGroup hitLayout  = (ViewGroup)findViewById(R.id.hits_scroll);
				// Clearing first keeps a repeated initLists from appending the hits a second time.
				hitLayout.removeAllViews();
				
				
				for(int i = 0; i < hitGames.size(); i++) {
					View hitViewItem = hitGamesAdapter.getView(i, null, null);
					hitLayout.addView(hitViewItem);
					hitGamesAdapter.registerDataSetObserver(new GamesDataSetObserver(hitViewItem));
				}
			}
		} else {
			// Small-screen path. hitsGame and newGame are assigned only inside these two methods,
			// so the grid branch leaves them null.
			assembleHits();
			assembleNew();
			inflateGamesList("recommendedforyou", inflater, R.id.recommended_list);
		}				
	}

	/**
	 * Assembles new releases
	 */
	private void assembleNew() {
		ViewGroup newLayout = (ViewGroup) findViewById(R.id.new_layout);
		
		// A missing or empty "new" list hides the whole section; otherwise index 0 becomes the
		// featured game.
		if (mTaggedGamesMap.get("new") == null || mTaggedGamesMap.get("new").size() <= 0) {
			newLayout.setVisibility(View.GONE);	
		} else {
			newLayout.setVisibility(View.VISIBLE);
			newGame = mTaggedGamesMap.get("new").get(0);
			TextView title = (TextView) findViewById(R.id.new_games_title);
			title.setText(newGame.getName());
			TextView description = (TextView) findViewById(R.id.new_games_shdsc);
			description.setText(newGame.getShortDesciption());
	
			// The icon is requested through the controller built with cacheSucsses, which draws
			// both featured icons from the cache on success.
			ImageCache.obtainBitmap(newGame.getIconUrl(), cacheController, this);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		PopUtils.hideWindow(this);
	}


	/**
	 * Assembles hits
	 */
	private void assembleHits() {
		ViewGroup hitLayout = (ViewGroup) findViewById(R.id.hits_layout);
		
		// Same rule as assembleNew, applied to the "hottest" list.
		if (mTaggedGamesMap.get("hottest") == null || mTaggedGamesMap.get("hottest").size() <= 0) {
			hitLayout.setVisibility(View.GONE);	
		} else {
			hitLayout.setVisibility(View.VISIBLE);
			hitsGame = mTaggedGamesMap.get("hottest").get(0);
			TextView title = (TextView) findViewById(R.id.hits_games_title);
			title.setText(hitsGame.getName());
			TextView description = (TextView) findViewById(R.id.hits_games_shdsc);
			description.setText(hitsGame.getShortDesciption());
			ImageCache.obtainBitmap(hitsGame.getIconUrl(), cacheController, this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		PopUtils.showWindow(this);
	}

	/**
	 * Takes the single View parameter that android:onClick handlers need, and passes hitsGame,
	 * which is set only on the small-screen path.
	 */
	public void onHitGameClicked(View view) {
		startInfoActivity(hitsGame);
	}
	
	public void onMoreHitsClicked(View view) {		
		// The "tag" extra carries the same key used in mTaggedGamesMap, and "title" carries the
		// localized heading for that list.
		Intent intent = new Intent(this, SimpleGameList.class);
		intent.putExtra("tag", "hottest");
		intent.putExtra("title", getString(R.string.hits));
		startActivity(intent);		
	}

	public void onMoreReleasesClicked(View view) {
		Intent intent = new Intent(this, SimpleGameList.class);
		intent.putExtra("tag", "new");
		intent.putExtra("title", getString(R.string.new_releases));
		startActivity(intent);
	}
	
	public void onNewGameClicked(View view) {
		startInfoActivity(newGame);
	}
}
