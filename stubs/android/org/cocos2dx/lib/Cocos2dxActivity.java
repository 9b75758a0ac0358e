/*
 * Stand-in for the cocos2d-x engine's Java activity (customised for this app); the real engine
 * and its native game are not part of this project. Only the members the app calls are here.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.ixviro.core.Constants;
import com.ixviro.core.Settings;

public class Cocos2dxActivity extends Activity {

	private static final String TAG = "Cocos2dxActivity";

	public static boolean mKeyBackPressed = false;
	static boolean mSceneLoaded = false;

	protected Constants.DeviceProvider mDeviceProvider = Settings.DEVICE_PROVIDER;

	private String mPackageName;

	/** The native side clears the engine's cache folder. */
	public static native void nativeClearCacheFolder();

	public static boolean isSceneLoaded() {
		return mSceneLoaded;
	}

	public static void setKeyBackPressed(boolean pressed) {
		mKeyBackPressed = pressed;
	}

	public void setPackageName(String packageName) {
		mPackageName = packageName;
	}

	/** Folder of the game's resource container on external storage. */
	public String getMainResourcePath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/"
				+ getPackageName() + "/files/";
	}

	/** Free megabytes of external (true) or internal (false) storage. */
	public long getFreeMemory(boolean external) {
		String path = external ? Environment.getExternalStorageDirectory().getPath()
				: Environment.getDataDirectory().getPath();
		StatFs stat = new StatFs(path);
		return stat.getAvailableBlocksLong() * stat.getBlockSizeLong() / (1024 * 1024);
	}

	public boolean isWiFiConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return wifi != null && wifi.isConnected();
	}

	/** Remembers the full-version purchase for the game. */
	public void setGamePurchased() {
		getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE).edit()
				.putBoolean("game_purchased", true).commit();
	}

	public void deviceProviderError(String where, String method) {
		Log.e(TAG, where + "." + method + ": unsupported device provider " + mDeviceProvider);
	}
}
