/*
 * Static helpers behind the game's dialogs. rateAppDialog and purchaseDialog inflate layouts
 * looked up by name through getId, wire their CFButton clicks, and hand off to a browser, the
 * billing flow or the earn dialog. textSizeAdaptation scales dialog text to the screen, and
 * buyFullGame starts a Google Play purchase through the billing service held in CFPromos. The two
 * native methods are implemented in native code.
 */
package com.ixviro.misc;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.ixviro.core.Constants;
import com.ixviro.core.Settings;
import com.ixviro.dialogs.CFGetJarDialog;

/**
 * The rate and purchase dialogs the native side asks for, and what the dialogs share.
 */
public class CFDialog {

	private static final String LOG_TAG = "CFDialog";

	public static final int PURCHASE_REQUEST_CODE = 80862618;

	/**
	 * Native calls; the library that implements them must be loaded before either is called.
	 */
	public static native void nativeSaveGameState();
	public static native void nativeGoToMainMenu();

	/** Text size as a share of the screen's shorter side, so dialogs look alike on every screen. */
	public static void textSizeAdaptation(Context context, TextView textView) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int side = Math.min(metrics.widthPixels, metrics.heightPixels);
		// For example, with a 720 px shorter side and a multiplier of 4, the text size is 720 × 4
		// / 100 = 28.8 px.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, side * Constants.DIALOGS_TEXT_SIZE_MULTIPLIER / 100f);
	}

	private static int getId(Context context, String name, String type) {
		// Resolves resources by name within Constants.PACKAGE_NAME instead of through R;
		// getIdentifier returns 0 when no match exists.
		return context.getResources().getIdentifier(name, type, Constants.PACKAGE_NAME);
	}

	public static void openURL(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
		if (!(context instanceof Activity))
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static void rateAppDialog(final Context context, final String url) {
		final Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialog.setContentView(getId(context, "dialog_rate", "layout"));

		TextView caption = (TextView) dialog.findViewById(getId(context, "text_rate_confirmation", "id"));
		// The caption is optional in the layout, so its text is resized only if it is there.
		if (caption != null)
			textSizeAdaptation(context, caption);

		CFButton rateNow = (CFButton) dialog.findViewById(getId(context, "button_rate_now", "id"));
		rateNow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The analytics event name comes from a string resource and is logged before the
				// dialog closes.
				FlurryAgent.logEvent(context.getString(getId(context, "flurry_event_rate_now", "string")));
				dialog.dismiss();
				openURL(context, url);
			}
		});

		CFButton rateLater = (CFButton) dialog.findViewById(getId(context, "button_rate_later", "id"));
		rateLater.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FlurryAgent.logEvent(context.getString(getId(context, "flurry_event_rate_later", "string")));
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/** Offers the full version: buy through Google Play, earn through GetJar, or close. */
	public static void purchaseDialog(final Context context, String gameLock) {
		// gameLock is only logged here.
		Log.d(LOG_TAG, "purchaseDialog(): locks " + gameLock);
		final Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialog.setContentView(getId(context, "dialog_purchase", "layout"));

		CFButton buy = (CFButton) dialog.findViewById(getId(context, "button_purchase", "id"));
		buy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				buyFullGame(context);
			}
		});

		CFButton earn = (CFButton) dialog.findViewById(getId(context, "button_earn", "id"));
		// When the earn option is disabled, its button is removed from the layout rather than left
		// inert.
		if (Settings.USE_GET_JAR) {
			earn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					new CFGetJarDialog(context).show();
				}
			});
		} else {
			earn.setVisibility(View.GONE);
		}

		CFButton close = (CFButton) dialog.findViewById(getId(context, "button_close", "id"));
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/** The result comes back to CFMainActivity.onActivityResult with PURCHASE_REQUEST_CODE. */
	private static void buyFullGame(Context context) {
		// The billing service is bound elsewhere; while it is null, the purchase stops after
		// logging.
		if (CFPromos.mInAppService == null) {
			Log.e(LOG_TAG, "Google Play billing is not connected!");
			return;
		}
		String sku = context.getString(getId(context, "google_inapp_item_id", "string"));
		try {
			// Arguments: in-app billing API version 3, this package, the item id from resources,
			// the "inapp" item type and an empty developer payload.
			Bundle buyIntentBundle = CFPromos.mInAppService.getBuyIntent(3, context.getPackageName(), sku, "inapp", "");
			// A RESPONSE_CODE of zero means success; only then is BUY_INTENT read and launched.
			if (buyIntentBundle.getInt("RESPONSE_CODE") == 0) {
				PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
				((Activity) context).startIntentSenderForResult(pendingIntent.getIntentSender(),
						PURCHASE_REQUEST_CODE, new Intent(), 0, 0, 0);
			} else {
				Log.e(LOG_TAG, "Can't get buy intent for " + sku + ": " + buyIntentBundle.getInt("RESPONSE_CODE"));
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (IntentSender.SendIntentException e) {
			e.printStackTrace();
		}
	}
}
