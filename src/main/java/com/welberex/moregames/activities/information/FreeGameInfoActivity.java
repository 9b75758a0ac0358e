/*
 * Shows the detail screen for a downloadable game. onCreate inflates the layout, runs the shared
 * base setup and takes the download button. Each onResume then sets that button up again and
 * checks the game's status. If the game counts as installed by then, the same game object is
 * handed to InstalledGameInfoActivity and this screen finishes.
 */
package com.welberex.moregames.activities.information;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.welberex.core.entity.BaseGameInfo;
import com.welberex.moregames.R;
import com.welberex.moregames.utils.GamesListenerFactory;
import com.muzhiwan.embed.sdk.PopUtils;
import com.muzhiwan.embed.utils.SDKUtils;

import java.lang.reflect.Method;

/**
 * This activity shows infos for free games (which can be downloaded)
 * 
 */
public class FreeGameInfoActivity extends BaseGameInfoActivity{

	private static final String TAG = "FREE_GAME_INFO_ACTIVITY";
	TextView customBtn;

	
	/**
	 * Finds getBaseContext by reflection and returns its resources. If the lookup or call throws,
	 * the trace is printed and the superclass resources are used, so a value is always returned.
	 */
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

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PopUtils.xiaozemaliya(this);
		SDKUtils.setUnCaughtHandler(this);
		Log.i(TAG, "ON CREATE");
		setContentView(R.layout.game_info_free);

		initInfoActivity();
		// Must follow setContentView, because the button only exists once the layout is inflated.
		customBtn=(TextView)findViewById(R.id.downloadBtn);
		TextView title = (TextView) findViewById(R.id.activity_title);
		title.setText("");
	}

	@Override
	public void onResume() {
		super.onResume();
		PopUtils.showWindow(this);
		setCustomButton();
		// Checked on every resume, so a game installed while this screen was in the background
		// moves to the installed view instead of offering install again.
		if(mGame.getStatus() == BaseGameInfo.GameStatus.INSTALLED) {
			Intent intent = new Intent(this, InstalledGameInfoActivity.class);
			// Only the game is forwarded; unlike the paid screen, no recommended-games extra is
			// passed on.
			intent.putExtra("application", mGame);
			startActivity(intent);
			this.finish();
		}
	}

	private void setCustomButton() {
		// Background, label and market listener are set again on each resume rather than once in
		// onCreate.
		customBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.share_btn));
		customBtn.setText(R.string.install);
		customBtn.setOnClickListener(GamesListenerFactory.getMarketBtnClickListener(this, mGame));
	}

	@Override
	protected void onPause() {
		super.onPause();
		PopUtils.hideWindow(this);
	}


}
