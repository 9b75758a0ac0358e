package com.welberex.core.entity;

import java.io.Serializable;

/**
 * What the core helpers need of a game: its package, its catalogue version and its install status.
 */
public class BaseGameInfo implements Serializable {

	/**
	 * Fixed at 1 so that serialized game info stays readable while the class keeps a compatible
	 * form.
	 */
	private static final long serialVersionUID = 1L;

	public enum GameStatus {
		NOT_INSTALLED,
		INSTALLED,
		NEW_UPDATE
	}

	private String mPackageName;
	private int mVersionCode;
	/**
	 * A game counts as not installed until InstalledGameSaver sets its status.
	 */
	private GameStatus mStatus = GameStatus.NOT_INSTALLED;

	public String getPackageName() {
		return mPackageName;
	}

	public void setPackageName(String packageName) {
		mPackageName = packageName;
	}

	public int getVersionCode() {
		return mVersionCode;
	}

	public void setVersionCode(int versionCode) {
		mVersionCode = versionCode;
	}

	public GameStatus getStatus() {
		return mStatus;
	}

	public void setStatus(GameStatus status) {
		mStatus = status;
	}
}
