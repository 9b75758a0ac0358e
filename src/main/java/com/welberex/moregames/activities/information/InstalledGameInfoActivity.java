/*
 * Shows the detail screen for an installed game and keeps its play button in step with a shared
 * observable. After the base setup it registers itself with mObservable, and each update callback
 * repeats the button check that onCreate runs. The button gets its label and play listener only
 * while the status is INSTALLED or NEW_UPDATE; for any other status it keeps what the layout
 * defines.
 */
package com.welberex.moregames.activities.information;

import android.content.Context;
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
import java.util.Observable;
import java.util.Observer;

/**
 * this activity shows info for installed games
 * 
 */
public class InstalledGameInfoActivity extends BaseGameInfoActivity implements Observer{

	private static final String TAG = "INSTALLED_GAME_INFO_ACTIVITY";
	TextView customBtn;


	/**
	 * Reflective getBaseContext lookup; on any exception it prints the trace and falls back to the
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
		setContentView(R.layout.game_info_installed);

		initInfoActivity();
		customBtn=(TextView)findViewById(R.id.playBtn); 
		// Registered before the first button setup, so changes notified from this point on reach
		// update.
		mObservable.addObserver(this);

		setCustomBtn();

		TextView title = (TextView) findViewById(R.id.activity_title);
		title.setText("");
	}

	private void setCustomBtn() {
		// A game with a pending update still gets the play button.
		if(mGame.getStatus() == BaseGameInfo.GameStatus.INSTALLED ||
				mGame.getStatus() == BaseGameInfo.GameStatus.NEW_UPDATE) {
			customBtn.setText(R.string.play);
			customBtn.setOnClickListener(GamesListenerFactory.getPlayBtnClickListener(this, mGame));
		}
	}

	@Override
	public void update(Observable observable, Object data) {
		setCustomBtn();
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

}
