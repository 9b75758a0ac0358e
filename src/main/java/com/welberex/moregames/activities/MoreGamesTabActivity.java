/*
 * Hosts the four game screens as tabs and tracks their use with Flurry. onCreate starts a Flurry
 * session, logs the launch with the host package name, then builds one tab per screen, each
 * showing an activity through its intent and a label chosen from its tab tag. The tab change
 * listener closes the previous timed "View tabs" event and opens a new one for the chosen tab.
 * onRestart and onStop reopen and close the Flurry session around each later visible period.
 */
package com.welberex.moregames.activities;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.welberex.moregames.R;
import com.welberex.moregames.utils.ApplicationParams;
import com.flurry.android.FlurryAgent;
import com.muzhiwan.embed.sdk.PopUtils;
import com.muzhiwan.embed.utils.SDKUtils;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class MoreGamesTabActivity extends TabActivity {
	public static final String HOT_TAB_TAG = "Hot";
	public static final String GAMES_TAB_TAG = "All games";
	public static final String NEWS_TAB_TAG = "News";
	public static final String MY_TAB_TAG = "My games";
	
	/**
	 * These indices follow the order of the placeTab calls in onCreate; reordering those calls
	 * changes which tab an index selects.
	 */
	public static final int HOT_TAB_INDEX = 0;
	public static final int GAMES_TAB_INDEX = 1;
	public static final int NEWS_TAB_INDEX = 2;
	public static final int MY_TAB_INDEX = 3;
        /**
         * Intent extra holding the index of the tab to open; when it is absent, HOT_TAB_INDEX is
         * used.
         */
        public static final String TARGET_TAB = "target_tab";
	
	private LayoutInflater mLayoutInflater;
	private TabHost mTabHost;
	private Resources mRes;
	
	@Override
	public Resources getResources() {
		try {
			// Same reflective base-context lookup as in the list activities, with
			// super.getResources() as the fallback.
			Method method = this.getClass().getMethod("getBaseContext");
			Context ctx = (Context) method.invoke(this);
			return ctx.getResources();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return super.getResources();
	}
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
    	PopUtils.xiaozemaliya(this);
		SDKUtils.setUnCaughtHandler(this);
   			
		FlurryAgent.onStartSession(this, ApplicationParams.getFlurryKey());

		Map<String, String> flurryMap = new HashMap<String, String>();
		flurryMap.put("MoreGamesEvent: Started From Application", getPackageName());
		FlurryAgent.logEvent("MoreGamesEvent: Started From Application", flurryMap);	
        
        setContentView(R.layout.tab_host_layout);
        
        // mLayoutInflater and mRes must be set before the placeTab calls below, which read both.
        mLayoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mTabHost = getTabHost();
        
        mRes = getResources();        

        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			public void onTabChanged(String tabId) {
				Map<String, String> flurryMap = new HashMap<String, String>();
				// Ending first closes the event started for the previously selected tab, so each
				// tab's viewing time is measured on its own. tabId is the English tag constant,
				// such as "All games", not the localized label.
				FlurryAgent.endTimedEvent("MoreGamesEvent: View tabs"); 
			    
				flurryMap.put("Tab", tabId);
				FlurryAgent.logEvent("MoreGamesEvent: View tabs", flurryMap, true);													
			}        	
        });
                      
        placeTab(HOT_TAB_TAG,HotGamesList.class, R.layout.tab_indicator_layout);
        placeTab(GAMES_TAB_TAG,GamesListActivity.class, R.layout.tab_indicator_layout);
        placeTab(NEWS_TAB_TAG,NewsActivity.class, R.layout.tab_indicator_layout);
        placeTab(MY_TAB_TAG,MyGamesListActivity.class, R.layout.tab_indicator_layout);
        
        // For example, an extra of 2 opens the News tab, the third one placed.
        int targetTab = getIntent().getIntExtra(TARGET_TAB, HOT_TAB_INDEX);
        mTabHost.setCurrentTab(targetTab);        
    }

	@Override
	protected void onPause() {
		super.onPause();
		PopUtils.hideWindow(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		PopUtils.showWindow(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Paired with onEndSession in onStop. onCreate opens the first session, and this call
		// reopens it each time the activity returns from being stopped.
		FlurryAgent.onStartSession(this, ApplicationParams.getFlurryKey());
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
	
    private void placeTab(String tabTag, Class<?> activityClass, int layoutId) {
    	Intent intent = new Intent().setClass(this, activityClass);
    	View tabIndicatorView = mLayoutInflater.inflate(layoutId, null);
        TextView text = (TextView)tabIndicatorView.findViewById(R.id.text);
        
        String tabName="";
        
        // The tag is matched against the four constants in turn; an unknown tag leaves the label
        // empty.
        if (tabTag.equals(HOT_TAB_TAG)) {
        	tabName = mRes.getString(R.string.hot);
        }
        else {
        	if (tabTag.equals(GAMES_TAB_TAG)) {
        		tabName = mRes.getString(R.string.games);
        	}
        	else {
        		if (tabTag.equals(NEWS_TAB_TAG)) {
        			tabName = mRes.getString(R.string.news);
        		}
        		else {
        			if (tabTag.equals(MY_TAB_TAG)) {
        				tabName = mRes.getString(R.string.my_games);
        			}
        		}
        	}        		
        }
    	
    	text.setText(tabName);    	
    	
    	// The tag becomes the tab id that onTabChanged receives and setCurrentTab-by-tag would
    	// match.
    	TabHost.TabSpec tabSpec = mTabHost.newTabSpec(tabTag)
        								  .setIndicator(tabIndicatorView)
        								  .setContent(intent);
    	mTabHost.addTab(tabSpec);
    }				
}
