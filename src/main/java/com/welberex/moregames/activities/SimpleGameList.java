/*
 * Shows the list of games for a tag, under a title, both taken from the launching intent's "tag"
 * and "title" extras. onCreate sets the layout and title and calls prepareContent. onResume
 * re-reads the tag and calls inflateGamesList into games_list each time the activity returns to
 * the foreground.
 */
package com.welberex.moregames.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.welberex.moregames.R;
import com.muzhiwan.embed.sdk.PopUtils;
import com.muzhiwan.embed.utils.SDKUtils;

import java.lang.reflect.Method;

public class SimpleGameList extends BaseGamesList {
	public static final String TAG_TO_SHOW = "tag";

	public static final String TITLE_GAME_LIST = "title";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PopUtils.xiaozemaliya(this);
		SDKUtils.setUnCaughtHandler(this);
		setContentView(R.layout.my_games_list);

		Intent intent = getIntent();
		String title = intent.getStringExtra(TITLE_GAME_LIST);

		TextView titleView = (TextView) findViewById(R.id.activity_title);
		titleView.setText(title);

		prepareContent();
	}

	@Override
	public Resources getResources() {
		Resources resources = null;

		try {
			Method method;
			Context context;

			method = this.getClass().getMethod("getBaseContext");
			context = (Context) method.invoke(this);
			resources = context.getResources();
		} catch (Exception e) {
			e.printStackTrace();

			resources = super.getResources();
		}

		return resources;
	}

	@Override
	protected void onResume() {
		super.onResume();
		PopUtils.showWindow(this);
		Intent intent = getIntent();
		// Null when the intent has no "tag" extra; it is passed on unchanged.
		String tag = intent.getStringExtra(TAG_TO_SHOW);

		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflateGamesList(tag, inflater,
				R.id.games_list);
	}

	@Override
	protected void onPause() {
		super.onPause();
		PopUtils.hideWindow(this);
	}
}
