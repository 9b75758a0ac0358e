/*
 * Shows a game's screenshots in a swipeable Gallery with one indicator dot per screenshot. The
 * game arrives as the "application" extra and the starting index as the "screen" extra. Images
 * load through an ImageCacheController, which is given two callbacks: one refreshes the adapter
 * when images arrive and one shows the error dialog on failure. The selection listener receives
 * the dot list so it can mark the current screenshot. Pausing finishes the activity, so the viewer
 * never stays in the back stack once left.
 */
package com.welberex.moregames.activities.information;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welberex.core.utils.ImageAdapter;
import com.welberex.moregames.R;
import com.welberex.moregames.activities.BaseActivity;
import com.welberex.moregames.entities.GameInfo;
import com.welberex.moregames.utils.GamesListenerFactory;
import com.welberex.moregames.utils.ImageCacheController;
import com.flurry.android.FlurryAgent;
import com.muzhiwan.embed.sdk.PopUtils;
import com.muzhiwan.embed.utils.SDKUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * This activity shows screenshots for game
 * 
 */
public class ScreenViewerActivity extends BaseActivity {

	private GameInfo mGame;
	private Gallery mGallery;
	private ImageAdapter mAdapter;
	private LinearLayout mCheckBollsLayout;
	/**
	 * One ImageView per screenshot in screenshot order, so dot index i matches gallery position i.
	 */
	private ArrayList<ImageView> mCheckBallsList;
	private static final String SCREEN_TAG= "screen";
	
	public Resources getResources() {
        Resources res;
        try {
            Method method = this.getClass().getMethod("getBaseContext");
            Context newContext = (Context) method.invoke(this);
            res = newContext.getResources();
        } catch (Exception e) {
            e.printStackTrace();
            res = super.getResources();
        }
        return res;
    }
	
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		PopUtils.xiaozemaliya(this);
		SDKUtils.setUnCaughtHandler(this);
		setContentView(R.layout.screen_viewer);
		// Defaults to 0, the first screenshot, when the caller supplies no index.
		int position = getIntent().getIntExtra(SCREEN_TAG, 0);
		// The caller must supply a GameInfo under this key; every later step reads its screenshots
		// or name.
		mGame = (GameInfo) getIntent().getSerializableExtra("application");
		
		mCheckBollsLayout = (LinearLayout) this.findViewById(R.id.checkBolls);
		mGallery = (Gallery) findViewById(R.id.screens);
		ImageCacheController cacheController = new ImageCacheController(this, new ImageAdapterRunnable(), new CacheErrorRunnable());
		mAdapter = new ImageAdapter(mGame.getScreenshots(), this, cacheController);
		
		mGallery.setAdapter(mAdapter);
		
		// Dots must exist before the next line, because the selection listener is built from
		// mCheckBallsList and would otherwise receive null.
		initCheckBolls(mGame.getScreenshots());
		mGallery.setOnItemSelectedListener(GamesListenerFactory.getImageSelectListener(mCheckBallsList));
		// Set after the listener is attached so the dot for the starting screenshot can be marked.
		mGallery.setSelection(position);
		
		TextView title = (TextView) findViewById(R.id.activity_title);
		title.setText(mGame.getName());
		// The title holds the game name but is hidden on this screen.
		title.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * All dots start unchecked; an empty list adds none.
	 */
	private void initCheckBolls(List<String> list) {
		mCheckBallsList = new ArrayList<ImageView>();
		for (int i = 0; i < list.size(); i++) {
			ImageView view = new ImageView(this);
			view.setImageDrawable(getResources().getDrawable(R.drawable.round_unchecked));
			mCheckBollsLayout.addView(view);
			mCheckBallsList.add(view);
		}
	}
	
	private class ImageAdapterRunnable implements Runnable {

		public void run() {
			// Called by the cache controller once images are ready so the gallery redraws with
			// them.
			mAdapter.notifyDataSetChanged();
		}
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		PopUtils.showWindow(this);
	}
	
	private class CacheErrorRunnable implements Runnable {

		public void run() {
			// Skips the dialog while the activity is closing, since its window is going away.
			if (!ScreenViewerActivity.this.isFinishing()) {
				ScreenViewerActivity.this.showDialog(ERROR_DIALOG);
			}
		}

	}
	
	@Override
	protected View.OnClickListener getRetryBtnListener() { 
	// The retry button only logs an analytics event; it does not reload the images.
	return new View.OnClickListener() {              
		public void onClick(View view) {                   
			FlurryAgent.logEvent("MoreGamesEvent: Retry");          
			}            
		};      
	}
	
	@Override
	public void onPause() {
		super.onPause();
		PopUtils.hideWindow(this);
		// Finishing on pause closes the viewer whenever it loses the foreground.
		finish();
	}
}
