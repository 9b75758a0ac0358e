/*
 * Lists the games from mGames whose status is INSTALLED or NEW_UPDATE. The list is rebuilt in
 * onResume rather than in onCreate, so it is recomputed each time the screen returns to the
 * foreground. It is drawn into a grid on extra-large screens and into a list otherwise.
 */
package com.welberex.moregames.activities;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.welberex.core.entity.BaseGameInfo;
import com.welberex.core.utils.InstalledGameSaver;
import com.welberex.moregames.R;
import com.welberex.moregames.entities.GameInfo;
import com.muzhiwan.embed.sdk.PopUtils;
import com.muzhiwan.embed.utils.SDKUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class MyGamesListActivity extends BaseGamesList {
	public MyGamesListActivity() {
		super();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PopUtils.xiaozemaliya(this);
		SDKUtils.setUnCaughtHandler(this);
		setContentView(R.layout.my_games_list);

		TextView title = (TextView) findViewById(R.id.activity_title);
		title.setText(R.string.my_games);

		prepareContent();
	}

	@Override
	public Resources getResources() {
		try {
			Method method = this.getClass().getMethod("getBaseContext");
			Context ctx = (Context) method.invoke(this);
			return ctx.getResources();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return super.getResources();
	}

	protected void onResume() {
		super.onResume();
		PopUtils.showWindow(this);
		List<GameInfo> installedGames = new ArrayList<GameInfo>();

		// Called on mGames before any status is read, so the filter below sees the statuses this
		// call leaves.
		InstalledGameSaver.checkIfInstalled(this, mGames);
		
		for (GameInfo gameInfo : mGames) {
			if (gameInfo.getStatus() == BaseGameInfo.GameStatus.INSTALLED
					|| gameInfo.getStatus() == BaseGameInfo.GameStatus.NEW_UPDATE) {
				installedGames.add(gameInfo);
			}
		}
		
		// The put replaces any earlier "installed" entry with the freshly built list, so entries
		// do not pile up across resumes.
		mTaggedGamesMap.put("installed", installedGames);
		
		if(SCREENLAYOUT_SIZE > Configuration.SCREENLAYOUT_SIZE_LARGE) {		
			inflateGamesList("installed", (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE), R.id.games_grid);
		}
		else {
			inflateGamesList("installed", (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE), R.id.games_list);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		PopUtils.hideWindow(this);
	}
}
