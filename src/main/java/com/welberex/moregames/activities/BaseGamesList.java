package com.welberex.moregames.activities;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welberex.core.entity.BaseGameInfo;
import com.welberex.core.utils.InstalledGameSaver;
import com.welberex.moregames.R;
import com.welberex.moregames.activities.information.FreeGameInfoActivity;
import com.welberex.moregames.activities.information.InstalledGameInfoActivity;
import com.welberex.moregames.activities.information.PaidGameInfoActivity;
import com.welberex.moregames.db.DBManager;
import com.welberex.moregames.db.GamesAdapter;
import com.welberex.moregames.entities.GameInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the screens that list stored games, grouped by their tags.
 */
public abstract class BaseGamesList extends BaseActivity {
	/** Tag under which every game is kept */
	public static final String ALL_TAG = "all";

	/** Every stored game */
	protected ArrayList<GameInfo> mGames = new ArrayList<GameInfo>();

	/** Tag (list or category) to its games */
	protected Map<String, List<GameInfo>> mTaggedGamesMap = new HashMap<String, List<GameInfo>>();

	/** Tag to the container its games were inflated into */
	protected Map<String, ViewGroup> mLists = new HashMap<String, ViewGroup>();

	/**
	 * Reads the stored games, sets their install status, groups them by tag and fills the lists.
	 */
	protected void prepareContent() {
		// This replaces mGames, and the ALL_TAG entry below is this same list object.
		mGames = DBManager.getInstance(this).getGames();
		InstalledGameSaver.checkIfInstalled(this, mGames);

		// The map is cleared first so tags no longer present drop out; fillList then leaves their
		// containers empty.
		mTaggedGamesMap.clear();
		mTaggedGamesMap.put(ALL_TAG, mGames);
		for (GameInfo game : mGames) {
			for (String tag : game.getTags()) {
				List<GameInfo> tagged = mTaggedGamesMap.get(tag);
				if (tagged == null) {
					tagged = new ArrayList<GameInfo>();
					mTaggedGamesMap.put(tag, tagged);
				}
				tagged.add(game);
			}
		}
		initLists();
	}

	/**
	 * Fills the lists of the screen; the base fills again the containers of the last fill.
	 */
	protected void initLists() {
		// This refills only the containers that inflateGamesList registered. Before the first
		// inflate it does nothing.
		for (Map.Entry<String, ViewGroup> list : mLists.entrySet()) {
			fillList(list.getKey(), list.getValue());
		}
	}

	/**
	 * Fills the container with one games_list_item per game of the tag and remembers it in mLists.
	 */
	protected void inflateGamesList(String tag, LayoutInflater inflater, int containerId) {
		ViewGroup container = (ViewGroup) findViewById(containerId);
		// The container is remembered so that a retry or a later prepareContent refills it.
		mLists.put(tag, container);
		fillList(tag, container);
	}

	private void fillList(String tag, ViewGroup container) {
		// The container is cleared first so a refill does not duplicate items. A tag with no games
		// leaves it empty.
		container.removeAllViews();
		List<GameInfo> games = mTaggedGamesMap.get(tag);
		if (games == null) {
			return;
		}
		GamesAdapter adapter = new GamesAdapter(games, this, R.layout.games_list_item);
		for (int i = 0; i < adapter.getCount(); i++) {
			// With a null convertView, every game gets a newly inflated view.
			container.addView(adapter.getView(i, null, container));
		}
	}

	/**
	 * Opens the info screen of the game: installed, free or paid.
	 */
	public void startInfoActivity(GameInfo game) {
		Class<?> infoClass;
		// Installed and update status are checked before the price, so an installed paid game
		// opens the installed screen.
		if (game.getStatus() == BaseGameInfo.GameStatus.INSTALLED
				|| game.getStatus() == BaseGameInfo.GameStatus.NEW_UPDATE) {
			infoClass = InstalledGameInfoActivity.class;
		} else if (game.isFree()) {
			infoClass = FreeGameInfoActivity.class;
		} else {
			infoClass = PaidGameInfoActivity.class;
		}
		Intent intent = new Intent(this, infoClass);
		// BaseGameInfoActivity.initInfoActivity reads this key with getSerializableExtra.
		intent.putExtra("application", game);
		startActivity(intent);
	}

	@Override
	protected View.OnClickListener getRetryBtnListener() {
		return new View.OnClickListener() {
			public void onClick(View v) {
				// A retry reloads every game from the database and refills the lists.
				prepareContent();
			}
		};
	}
}
