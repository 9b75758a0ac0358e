package com.welberex.moregames.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.welberex.moregames.activities.MoreGamesTabActivity;
import com.welberex.moregames.services.MoreGamesConnectionService;
import com.welberex.moregames.utils.ApplicationParams;

/**
 * Joins the application to the more-games module: starts the content sync, hands its counts
 * to the application and opens the module's screens.
 */
public class NewContnentHelper {

	private static final String TAG = "Welberex more games: NewContnentHelper";

	public static final String SUBMIT_STATUS = "com.elinext.android.welberex.SUBMIT_STATUS";

	private Context mContext;

	private BroadcastReceiver mStatusReceiver;

	public NewContnentHelper(Context context) {
		mContext = context;
		// This is done here so it runs before the module's service or screens start.
		ApplicationParams.init(context);
	}

	/**
	 * Starts the sync service; each of its broadcasts goes to action.processNewData.
	 */
	public void getModuleUpdates(final MoreGamesAction action) {
		mStatusReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// A missing extra counts as 0.
				action.processNewData(intent.getIntExtra("games_updates_count", 0),
						intent.getIntExtra("news_updates_count", 0));
			}
		};
		// The receiver is registered before the service starts, so the service's first broadcast
		// is not missed.
		mContext.registerReceiver(mStatusReceiver, new IntentFilter(SUBMIT_STATUS));
		mContext.startService(new Intent(mContext, MoreGamesConnectionService.class));
	}

	public void stopServiceConnection() {
		// The check allows stop before getModuleUpdates or a second stop; unregistering an
		// unregistered receiver throws.
		if (mStatusReceiver != null) {
			mContext.unregisterReceiver(mStatusReceiver);
			mStatusReceiver = null;
		}
		mContext.stopService(new Intent(mContext, MoreGamesConnectionService.class));
		Log.i(TAG, "service connection stopped");
	}

	/**
	 * Opens the module; DEFAULT shows its first tab.
	 */
	public void startMoreGamesModule(LaunchEnum launch) {
		// The launch value is not read, so the module always opens on the hot tab.
		Intent intent = new Intent(mContext, MoreGamesTabActivity.class);
		intent.putExtra(MoreGamesTabActivity.TARGET_TAB, MoreGamesTabActivity.HOT_TAB_INDEX);
		mContext.startActivity(intent);
	}
}
