/*
 * Builds the click and selection listeners that the more-games screens attach to their views. Each
 * listener captures its context and game, or its list of dots, when it is created and uses them at
 * click time. One logs an analytics event and opens the store page, and one starts the installed
 * game. The last keeps a row of indicator dots in step with a gallery's selection.
 */
package com.welberex.moregames.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.welberex.moregames.R;
import com.welberex.moregames.entities.GameInfo;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Listeners shared by the more-games screens.
 */
public class GamesListenerFactory {
	private static final String MARKET_URL = "market://details?id=";

	/** Opens the game's market page */
	public static View.OnClickListener getMarketBtnClickListener(final Context context, final GameInfo game) {
		return new View.OnClickListener() {
			public void onClick(View v) {
				Map<String, String> flurryMap = new HashMap<String, String>();
				flurryMap.put("Game", game.getName());
				FlurryAgent.logEvent("MoreGamesEvent: Market", flurryMap);
				// The package name is appended to the market prefix as it is, without encoding.
				context.startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse(MARKET_URL + game.getPackageName())));
			}
		};
	}

	/** Launches the installed game */
	public static View.OnClickListener getPlayBtnClickListener(final Context context, final GameInfo game) {
		return new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = context.getPackageManager().getLaunchIntentForPackage(game.getPackageName());
				// getLaunchIntentForPackage returns null when the package is not installed or has
				// no launcher entry, and the click then does nothing.
				if (intent != null) {
					context.startActivity(intent);
				}
			}
		};
	}

	/** Checks the dot of the selected image and unchecks the others */
	public static AdapterView.OnItemSelectedListener getImageSelectListener(final List<ImageView> dots) {
		return new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Dot i stands for gallery position i; a position past the end of the list leaves
				// every dot unchecked.
				for (int i = 0; i < dots.size(); i++) {
					dots.get(i).setImageResource(i == position ? R.drawable.round_checked
							: R.drawable.round_unchecked);
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		};
	}
}
