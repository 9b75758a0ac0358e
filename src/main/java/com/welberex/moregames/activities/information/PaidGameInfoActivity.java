/*
 * Shows the detail screen for a paid game, with a buy button that opens the market listener for
 * that game. The listener is attached once in onCreate. On every resume, a game whose status has
 * become INSTALLED is sent on to InstalledGameInfoActivity, and this screen finishes. The game and
 * the recommended-games extra this screen received are carried along.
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
 * this activity shows games descriptions for paid games
 * 
 */
public class PaidGameInfoActivity extends BaseGameInfoActivity{

	private static final String TAG = "PAID_GAME_INFO_ACTIVITY";
	private TextView customBtn;

	
	/**
	 * Resources come from getBaseContext called by reflection; any exception falls back to the
	 * superclass resources.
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
		setContentView(R.layout.game_info_paid);

		initInfoActivity();
		customBtn=(TextView)findViewById(R.id.buyBtn);
		// Attached once here, unlike the free screen, which sets its button up again on each
		// resume.
		customBtn.setOnClickListener(GamesListenerFactory.getMarketBtnClickListener(this, mGame));
		TextView title = (TextView) findViewById(R.id.activity_title);
		title.setText("");
	}

	@Override
	public void onResume() {
		super.onResume();
		PopUtils.showWindow(this);
		// Rechecked on each resume, so returning after a purchase and install switches views.
		if(mGame.getStatus() == BaseGameInfo.GameStatus.INSTALLED) {
			Intent intent = new Intent(this, InstalledGameInfoActivity.class);
			// Copied through unchanged. If this screen got no such extra, the new intent carries a
			// null value under the same key.
			intent.putExtra("recommended_games", getIntent().getSerializableExtra("recommended_games"));
			intent.putExtra("application", mGame);
			startActivity(intent);
			this.finish();
		}
	}


	@Override
	protected void onPause() {
		super.onPause();
		PopUtils.hideWindow(this);
	}
}
