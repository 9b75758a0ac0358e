/*
 * Shows one news item full screen from a serialized News passed in the "news" intent extra: its
 * date, its title, the HTML description in a WebView, the linked game's icon and get-it button,
 * and a banner for types other than NEWS. Images missing from ImageCache are fetched through one
 * ImageCacheController. Its success runnable redraws the banner and icon from the cache, and its
 * failure runnable shows the error dialog. Any exception while filling the views brings up an
 * alert whose Close button finishes the activity.
 */
package com.welberex.moregames.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.welberex.core.share.Share;
import com.welberex.core.utils.ImageCache;
import com.welberex.moregames.R;
import com.welberex.moregames.db.DBManager;
import com.welberex.moregames.entities.GameInfo;
import com.welberex.moregames.entities.News;
import com.welberex.moregames.utils.GamesListenerFactory;
import com.welberex.moregames.utils.ImageCacheController;
import com.flurry.android.FlurryAgent;
import com.muzhiwan.embed.sdk.PopUtils;
import com.muzhiwan.embed.utils.SDKUtils;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class NewsDescriptionActivity extends BaseActivity {
	/**
	 * Also used by NewsActivity to load the same HTML into its inline pane.
	 */
	public static final String ENCODING = "UTF-8";

	public static final String MIME_TYPE = "text/html";

	private static final String TAG = "News Description Runnable";

	private TextView mTitle;

	private TextView mDate;

	private ImageView mIconView;

	private ImageView mBanner;

	private WebView mWebView;

	private News mNews;

	private View mGetItBtn;

	private View mShareBtn;

	private GameInfo mGame;

	/**
	 * Same reflective lookup of getBaseContext as the other activities, falling back to the
	 * superclass's resources on any exception.
	 */
	@Override
	public Resources getResources() {
		Resources resources = null;

		try {
			Method method;
			Context context;

			method = this.getClass().getMethod("getBaseContext");
			context = (Context) method.invoke(this);
			resources = context.getResources();

		} catch (Exception e) {
			e.printStackTrace();

			resources = super.getResources();
		}

		return resources;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// In xlarge landscape, NewsActivity shows the description itself, so this activity
		// finishes; finish() only marks it finishing and the rest of onCreate still runs.
		if (SCREENLAYOUT_SIZE > Configuration.SCREENLAYOUT_SIZE_LARGE) {
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				finish();
			}
		}
		super.onCreate(savedInstanceState);
		PopUtils.xiaozemaliya(this);
		SDKUtils.setUnCaughtHandler(this);
		setContentView(R.layout.activity_news_description);

		initBtns();

		mIconView = (ImageView) findViewById(R.id.news_descr_icon);
		mDate = (TextView) findViewById(R.id.Date);
		mTitle = (TextView) findViewById(R.id.news_descr_title);
		mBanner = (ImageView) findViewById(R.id.news_banner);
		mWebView = (WebView) findViewById(R.id.news_dscr);
		mWebView.setBackgroundColor(0);

		mShareBtn = findViewById(R.id.shareBtn);
		mGetItBtn = findViewById(R.id.get_it_btn);

		try {

			// If the extra is missing, mNews is null and the next call throws, which lands in the
			// catch below and shows the alert.
			mNews = (News) getIntent().getSerializableExtra("news");

			mDate.setText(mNews.getPublishDateInStyle());
			mTitle.setText(mNews.getTitle());

			String news = mNews.getFullDescription();
			mWebView.loadDataWithBaseURL(null, news, MIME_TYPE, ENCODING, null);

			// One controller serves both the icon and banner downloads; whichever arrives,
			// NewsDescriptionRunnable redraws both from the cache.
			ImageCacheController cacheController = new ImageCacheController(
					this, new NewsDescriptionRunnable(), new CacheErrorRunnable());

			// Without an icon view in the layout, the game lookup and the get-it listener are
			// skipped too.
			if (mIconView != null) {

				DBManager manager = DBManager.getInstance(this);

				mGame = manager.getGameByApkId(mNews.getGameApkId());

				if (mGame != null) {
					mGetItBtn.setOnClickListener(GamesListenerFactory.getMarketBtnClickListener(this, mGame));

					Bitmap icon = ImageCache.get(mGame.getIconUrl());

					if (icon != null) {
						mIconView.setImageBitmap(icon);
					} else {
						ImageCache.obtainBitmap(mGame.getIconUrl(),cacheController, this);
					}
				}
			}

			// NEWS items never show a banner; other types take it from the cache or start a
			// download.
			if (mNews.getNewsType() == News.NewsType.NEWS) {
				mBanner.setVisibility(View.GONE);
			} else {
				Bitmap banner = ImageCache.get(mNews.getBannerUrl());

				if (banner != null) {
					mBanner.setImageBitmap(banner);
				} else {
					ImageCache.obtainBitmap(mNews.getBannerUrl(),cacheController, this);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "We have big problems", e);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Error. No items found. Return later.")
					.setCancelable(false)
					.setPositiveButton("Close",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									NewsDescriptionActivity.this.finish();
								}
							});
			AlertDialog alert = builder.create();
			alert.show();
		}

		// Runs after the try block whether or not loading failed, clearing the shared title bar
		// text.
		TextView title = (TextView) findViewById(R.id.activity_title);
		title.setText("");

		initSharing();
	}

	@Override
	protected void onPause() {
		super.onPause();
		PopUtils.hideWindow(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		PopUtils.showWindow(this);
	}
	
	private void initSharing() {

		mShareBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// mNews is read when the posted runnable runs; a null or empty short description
				// falls back to the title.
				new Handler().post(new Runnable() {

					@Override
					public void run() {
											
						Map<String, String> flurryMap = new HashMap<String, String>();
				
						flurryMap.put("news", mNews.getTitle());
						FlurryAgent.logEvent("MoreGamesEvent: App share", flurryMap);
						
						String shareText = mNews.getShortDescription();

						if (shareText == null || shareText.equals("")) {
							shareText = mNews.getTitle();
						}

						new Share(NewsDescriptionActivity.this, shareText)
							.share();
						}
					});
				}
			});
	}

	/**
	 * Image-load failure callback: shows the error dialog unless the activity is already
	 * finishing.
	 */
	private class CacheErrorRunnable implements Runnable {
		public void run() {
			if (!isFinishing()) {
				showDialog(ERROR_DIALOG);
			}
		}
	}

	/**
	 * Refreshes the banner for non-NEWS items and the icon when a game was found (mGame is set).
	 */
	private class NewsDescriptionRunnable implements Runnable {
		public void run() {

			if (mNews.getNewsType() != News.NewsType.NEWS) {

				mBanner.setImageBitmap(ImageCache.get(mNews.getBannerUrl()));
			}
			if (mIconView != null && mGame != null) {
				mIconView.setImageBitmap(ImageCache.get(mGame.getIconUrl()));
			}

		}
	}

	/**
	 * Logs a retry event each time the base class asks for the listener, and returns null as the
	 * listener.
	 */
	@Override
	protected View.OnClickListener getRetryBtnListener() {

		FlurryAgent.logEvent("MoreGamesEvent: Retry");
		return null;
	}

}
