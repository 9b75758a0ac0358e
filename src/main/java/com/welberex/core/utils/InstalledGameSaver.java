package com.welberex.core.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.welberex.core.entity.BaseGameInfo;

import java.util.List;

/**
 * Sets the install status of games from the package manager.
 */
public class InstalledGameSaver {

	/**
	 * INSTALLED, NEW_UPDATE when the catalogue's version is newer than the installed one, else
	 * NOT_INSTALLED.
	 */
	public static void checkIfInstalled(Context context, List<? extends BaseGameInfo> games) {
		PackageManager pm = context.getPackageManager();
		for (BaseGameInfo game : games) {
			try {
				PackageInfo info = pm.getPackageInfo(game.getPackageName(), 0);
				// Only a strictly newer catalogue version is an update. An equal or older one
				// counts as INSTALLED.
				if (game.getVersionCode() > info.versionCode) {
					game.setStatus(BaseGameInfo.GameStatus.NEW_UPDATE);
				} else {
					game.setStatus(BaseGameInfo.GameStatus.INSTALLED);
				}
			} catch (PackageManager.NameNotFoundException e) {
				// A missing package also overwrites any status set earlier.
				game.setStatus(BaseGameInfo.GameStatus.NOT_INSTALLED);
			}
		}
	}
}
