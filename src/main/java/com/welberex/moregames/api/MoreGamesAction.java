package com.welberex.moregames.api;

/**
 * Told the amounts of fresh games and news after each content sync.
 */
public interface MoreGamesAction {

	/**
	 * This is called from a broadcast receiver on the main thread. A count missing from the
	 * broadcast arrives as 0.
	 */
	void processNewData(int gamesAmount, int newsAmount);
}
