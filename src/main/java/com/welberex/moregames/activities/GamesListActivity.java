/*
 * Shows the games screen as four categories plus an "all" section, each filled from the tag-keyed
 * game lists of BaseGamesList. onCreate sets the games_list layout and title, then calls
 * prepareContent, whose override runs the base preparation before wiring the four category header
 * buttons. initLists fills a grid or a list for each tag depending on screen size, then writes
 * each category's game count into its counter view. Tapping a category header toggles that
 * category's container, looked up in mLists, and logs a timed Flurry event.
 */
package com.welberex.moregames.activities;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welberex.moregames.R;
import com.flurry.android.FlurryAgent;
import com.muzhiwan.embed.sdk.PopUtils;
import com.muzhiwan.embed.utils.SDKUtils;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class GamesListActivity extends BaseGamesList {
	/** Class tag */
	public static final String TAG = "GamesListActivity";

	@Override
	public Resources getResources() {
		try {
			// getMethod also finds public methods inherited from superclasses, so getBaseContext
			// resolves from ContextWrapper and its resources are returned. Any failure, including
			// a NullPointerException when no base context is attached yet, prints the trace and
			// falls back to super.getResources().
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
		// setContentView must run before the findViewById calls here and in prepareContent, which
		// would otherwise get null views.
		setContentView(R.layout.games_list);
		TextView title = (TextView)findViewById(R.id.activity_title);
		title.setText(R.string.games);
		prepareContent();
	}

	/**
	 * Inits category buttons
	 */
	private void initCategoryBtns() {
		// Each listener's tag must equal the key used in initLists, because onClick looks up its
		// container in mLists by that string.
		View actionViewBtn = findViewById(R.id.arcade_and_action_category);
		actionViewBtn.setOnClickListener(new OnCategoryBtnClickListener("arcade&action"));
		View puzzleViewBtn = findViewById(R.id.brain_and_puzzle_category);
		puzzleViewBtn.setOnClickListener(new OnCategoryBtnClickListener("brain&puzzle"));
		View slotsViewBtn = findViewById(R.id.sim_and_strategy_category);
		slotsViewBtn.setOnClickListener(new OnCategoryBtnClickListener("sim&strategy"));
		View boardViewBtn = findViewById(R.id.quest_and_adventures_category);
		boardViewBtn.setOnClickListener(new OnCategoryBtnClickListener("quest&adventures"));
	}
	
	
	/**
	 * Inits list of games 
	 */
	protected void initLists() {
		super.initLists();			

		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);				


		// SCREENLAYOUT_SIZE_LARGE is 3, so only extra-large screens (4) take the grid branch,
		// while large and smaller screens fill the *_list views. Both branches inflate the same
		// five tags, "all" included.
		if (BaseGamesList.SCREENLAYOUT_SIZE > Configuration.SCREENLAYOUT_SIZE_LARGE) {
			
			inflateGamesList("arcade&action", inflater, R.id.arcade_and_action_grid);
			inflateGamesList("brain&puzzle", inflater, R.id.brain_and_puzzle_grid);
			inflateGamesList("sim&strategy", inflater, R.id.sim_and_strategy_grid);
			inflateGamesList("quest&adventures", inflater, R.id.quest_and_adventures_grid);
			
			// Inflate "all games" grid
			inflateGamesList("all", inflater, R.id.all_games_grid);			
		} else {
			
			inflateGamesList("arcade&action", inflater, R.id.arcade_and_action_list);
			inflateGamesList("brain&puzzle", inflater, R.id.brain_and_puzzle_list);
			inflateGamesList("sim&strategy", inflater, R.id.sim_and_strategy_list);
			inflateGamesList("quest&adventures", inflater, R.id.quest_and_adventures_list);
			
			// Inflate "all games" list
			inflateGamesList("all", inflater, R.id.all_games_list);			
		}		
		
		// Only the four categories have counters; "all" has none.
		setCounter("arcade&action", R.id.count_arcade_action);
		setCounter("brain&puzzle", R.id.count_brain_puzzle);
		setCounter("sim&strategy", R.id.count_sim_strategy);
		setCounter("quest&adventures", R.id.count_quest_adventures);		
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// hideWindow here pairs with showWindow in onResume.
		PopUtils.hideWindow(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		PopUtils.showWindow(this);
	}
	
	/**
	 * Sets counter for category
	 * @param tag tag of category
	 * @param counterId id of TextView that should show counter
	 */
	private void setCounter(String tag, int counterId) {
		TextView counter = (TextView)findViewById(counterId);
		// A tag missing from mTaggedGamesMap leaves the counter's layout text unchanged; a
		// category holding 7 games writes "7".
		if (mTaggedGamesMap.get(tag) != null) {
			int val = mTaggedGamesMap.get(tag).size();		
			counter.setText(Integer.toString(val));
		}
	}
	
	@Override
	protected void prepareContent() {
		super.prepareContent();
		initCategoryBtns();
	}
	
	private final class OnCategoryBtnClickListener implements View.OnClickListener {
		private String mTag;
		
		public OnCategoryBtnClickListener(String tag) {
			mTag = tag;
		}

		/**
		 * If the container is visible it is hidden and the header's expander enabled, otherwise it
		 * is shown and the expander disabled. Tapping "brain&puzzle" while it is open logs
		 * {"Category Closed": "brain&puzzle"}; the final true makes it a timed Flurry event.
		 */
		public void onClick(View v) {
			Map<String, String> flurryMap = new HashMap<String, String>();
			ViewGroup layout = mLists.get(mTag);
			if (layout.getVisibility() == View.VISIBLE) {
				layout.setVisibility(View.GONE);
				v.findViewById(R.id.expander).setEnabled(true);
				flurryMap.put("Category Closed", mTag);
			} else {
				layout.setVisibility(View.VISIBLE);
				v.findViewById(R.id.expander).setEnabled(false);
				flurryMap.put("Category Opened", mTag);
			}
				FlurryAgent.logEvent("MoreGamesEvent: CategoryView", flurryMap, true);
		}
		
	}
}
