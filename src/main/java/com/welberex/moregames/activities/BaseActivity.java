package com.welberex.moregames.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.welberex.moregames.R;

/**
 * Base of the more-games screens: screen size, offline mode, title-bar buttons and the error dialog.
 */
public abstract class BaseActivity extends Activity {
	/** Id of the error dialog */
	public static final int ERROR_DIALOG = 2;

	/** Screen-layout size of the configuration (Configuration.SCREENLAYOUT_SIZE_*) */
	public static int SCREENLAYOUT_SIZE = Configuration.SCREENLAYOUT_SIZE_NORMAL;

	/** Set by the connection service while there is no network */
	private static boolean sOfflineMode = false;

	public static void setOfflineMode(boolean offlineMode) {
		sOfflineMode = offlineMode;
	}

	public static boolean isOfflineMode() {
		return sOfflineMode;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The field is static and every onCreate overwrites it, so it holds the size of the screen
		// created last. The mask keeps only the size bits.
		SCREENLAYOUT_SIZE = getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK;
	}

	/**
	 * Binds the title-bar buttons of custom_title_bar: each opens its page in a viewer.
	 */
	protected void initBtns() {
		bindUrlBtn(R.id.facebook_top, R.string.facebook_url);
		bindUrlBtn(R.id.twitter_top, R.string.twitter_url);
	}

	private void bindUrlBtn(int btnId, final int urlId) {
		View btn = findViewById(btnId);
		// A layout without this button is skipped.
		if (btn == null) {
			return;
		}
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(urlId))));
			}
		});
	}

	/** Listener of the error dialog's retry button */
	protected abstract View.OnClickListener getRetryBtnListener();

	@Override
	protected Dialog onCreateDialog(int id) {
		// Any other id goes to the platform's default handling.
		if (id != ERROR_DIALOG) {
			return super.onCreateDialog(id);
		}
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.err_dialog);
		// The listener is taken once, when the dialog is first created. The platform reuses the
		// created dialog for later showDialog calls.
		final View.OnClickListener retryListener = getRetryBtnListener();
		dialog.findViewById(R.id.err_pos).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The dialog is dismissed before the retry runs, so a retry that fails again can
				// show it anew.
				dialog.dismiss();
				if (retryListener != null) {
					retryListener.onClick(v);
				}
			}
		});
		dialog.findViewById(R.id.err_neg).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// This runs each time the dialog is shown, so the offline note follows the current mode,
		// not the mode at creation.
		if (id == ERROR_DIALOG) {
			TextView offline = (TextView) dialog.findViewById(R.id.err_offline);
			offline.setVisibility(sOfflineMode ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Shows the error dialog when an image could not be loaded, unless the screen is closing.
	 */
	public class CacheErrorRunnable implements Runnable {

		public void run() {
			// The load can end after the screen has begun closing, and then no dialog is shown.
			if (!isFinishing()) {
				showDialog(ERROR_DIALOG);
			}
		}
	}
}
