/*
 * Shows one game taken from the intent's "application" extra: title, description, price or the
 * free label, its icon and a gallery of screenshots. Images not yet in ImageCache are fetched, and
 * each view is refreshed from the cache when its load finishes. Subclasses call initInfoActivity
 * after setting their layout, because it looks up the views and sets mGame, which onResume reads.
 * Each resume checks again whether the game is installed and passes a changed status to the
 * observers of mObservable.
 */
package com.welberex.moregames.activities.information;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.welberex.core.entity.BaseGameInfo;
import com.welberex.core.utils.ImageAdapter;
import com.welberex.core.utils.ImageCache;
import com.welberex.core.utils.InstalledGameSaver;
import com.welberex.moregames.R;
import com.welberex.moregames.activities.BaseActivity;
import com.welberex.moregames.entities.GameInfo;
import com.welberex.moregames.utils.ImageCacheController;

import java.util.Collections;
import java.util.Observable;

/**
 * Base of the game info screens: shows the game of the "application" extra and tells observers of
 * mObservable when its installed status changes.
 */
public abstract class BaseGameInfoActivity extends BaseActivity {
	/** Extra of ScreenViewerActivity with the screenshot to open first */
	private static final String SCREEN_TAG = "screen";

	/** The game shown */
	protected GameInfo mGame;

	/** Announces the game's status when it changes */
	protected StatusObservable mObservable = new StatusObservable();

	private ImageAdapter mScreensAdapter;

	/**
	 * java.util.Observable notifies no one unless setChanged was called first, so statusChanged
	 * sets that flag before passing the status on.
	 */
	public static class StatusObservable extends Observable {
		public void statusChanged(BaseGameInfo.GameStatus status) {
			setChanged();
			notifyObservers(status);
		}
	}

	/**
	 * Fills the shared views of the info layouts from the "application" extra.
	 */
	protected void initInfoActivity() {
		// Must run before the first onResume, which reads mGame's status.
		mGame = (GameInfo) getIntent().getSerializableExtra("application");

		((TextView) findViewById(R.id.games_title)).setText(mGame.getName());
		((TextView) findViewById(R.id.description)).setText(mGame.getDescription());
		((TextView) findViewById(R.id.games_price)).setText(
				mGame.isFree() ? getString(R.string.free) : mGame.getPrice());

		final ImageView icon = (ImageView) findViewById(R.id.games_image);
		Bitmap bitmap = ImageCache.get(mGame.getIconUrl());
		if (bitmap != null) {
			icon.setImageBitmap(bitmap);
		} else {
			// On a miss the icon keeps the layout's image. The first runnable reads the bitmap
			// back from the cache, and CacheErrorRunnable shows the error dialog unless the screen
			// is closing.
			ImageCache.obtainBitmap(mGame.getIconUrl(), new ImageCacheController(this,
					new Runnable() {
						public void run() {
							icon.setImageBitmap(ImageCache.get(mGame.getIconUrl()));
						}
					}, new CacheErrorRunnable()), this);
		}

		Gallery gallery = (Gallery) findViewById(R.id.screens_gallery);
		mScreensAdapter = new ImageAdapter(mGame.getScreenshots(), this, new ImageCacheController(
				this, new Runnable() {
					public void run() {
						mScreensAdapter.notifyDataSetChanged();
					}
				}, new CacheErrorRunnable()));
		gallery.setAdapter(mScreensAdapter);
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(BaseGameInfoActivity.this, ScreenViewerActivity.class);
				intent.putExtra("application", mGame);
				// The tapped position picks the screenshot that ScreenViewerActivity opens first.
				intent.putExtra(SCREEN_TAG, position);
				startActivity(intent);
			}
		});
	}

	/**
	 * Checks the installed status again; a change is announced to mObservable.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// The status is read before the check because checkIfInstalled is given mGame itself in a
		// one-element list, so any status it sets lands on mGame. For example, a game removed
		// while this screen was paused leaves INSTALLED and is announced.
		BaseGameInfo.GameStatus oldStatus = mGame.getStatus();
		InstalledGameSaver.checkIfInstalled(this, Collections.singletonList(mGame));
		if (mGame.getStatus() != oldStatus) {
			mObservable.statusChanged(mGame.getStatus());
		}
	}

	@Override
	protected View.OnClickListener getRetryBtnListener() {
		return new View.OnClickListener() {
			public void onClick(View v) {
				// Retry rebuilds every view from the extra, which also asks again for any icon or
				// screenshot that failed.
				initInfoActivity();
			}
		};
	}
}
