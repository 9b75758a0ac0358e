package com.welberex.moregames.api;

/**
 * How the more-games module opens.
 */
public enum LaunchEnum {
	/**
	 * This is the only value. startMoreGamesModule opens the hot tab whatever value it gets.
	 */
	DEFAULT
}
