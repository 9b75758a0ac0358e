/*
 * Shows the news list from a database cursor in a grid, with two ways of opening an item. On
 * screens above large in landscape, a click fills a detail pane in this activity and the first
 * NEWS item is preselected. Elsewhere a click opens the news link or NewsDescriptionActivity.
 * Images load through ImageCacheController: the success runnable refreshes the grid or the detail
 * icon, and the failure runnable shows the error dialog. The cursor lives until onDestroy, and the
 * PopUtils window is hidden on pause and shown again on resume.
 */
package com.welberex.moregames.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.welberex.core.share.Share;
import com.welberex.core.utils.ImageCache;
import com.welberex.moregames.R;
import com.welberex.moregames.db.DBManager;
import com.welberex.moregames.db.NewsCursorAdapter;
import com.welberex.moregames.entities.GameInfo;
import com.welberex.moregames.entities.News;
import com.welberex.moregames.utils.GamesListenerFactory;
import com.welberex.moregames.utils.ImageCacheController;
import com.flurry.android.FlurryAgent;
import com.muzhiwan.embed.sdk.PopUtils;
import com.muzhiwan.embed.utils.SDKUtils;

import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
*
* Activity that shows all News and support devices with big screen. 
*
*/

public class NewsActivity extends BaseActivity
{
	private static final String TAG = "Welberex more games: NewsActivity";

	private Context mContext;

	private DBManager mDBManager;

	private GridView mGridView;

	private NewsCursorAdapter mNewsCursorAdapter;
	
	/**
	 * Calls getBaseContext by reflection on the runtime class and returns that context's
	 * resources; if any step throws, the stack trace is printed and the superclass's resources are
	 * returned instead.
	 */
	@Override
	public Resources getResources() {
		Resources resources  = null;

		try
		{
			Method method;
			Context context;
			method = this.getClass().getMethod("getBaseContext");
			context = (Context)method.invoke(this);
			resources = context.getResources();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			resources = super.getResources();
		}

		return resources;	
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		// Paired with showWindow in onResume, so the window stays hidden while the activity is
		// paused.
		PopUtils.hideWindow(this);
	}

	@Override
	/**
	 * Creates GUI and register all listeners
	 */
	protected void onCreate(Bundle savedInstanceState)
	{
		Log.i(TAG, "onCreate()...");
		super.onCreate(savedInstanceState);
		PopUtils.xiaozemaliya(this);
		SDKUtils.setUnCaughtHandler(this);
		setContentView(R.layout.activity_news);
		mContext = this;

		mDBManager = DBManager.getInstance(this);

		mGridView = (GridView) findViewById(R.id.gridview);
		TextView title = (TextView) findViewById(R.id.activity_title);
		title.setText(R.string.news);

		Calendar now = Calendar.getInstance();
		// The cursor is handed to the adapter below and is closed only in onDestroy, so it stays
		// open for the activity's whole lifetime.
		Cursor c = mDBManager.getNewsCursor(now.getTimeInMillis());

		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		// The no-argument ImageAdapterRunnable makes the whole grid rebind once a cell image
		// arrives; CacheErrorRunnable shows the error dialog.
		ImageCacheController cacheController = new ImageCacheController(this, new ImageAdapterRunnable(), new CacheErrorRunnable());
		mNewsCursorAdapter = new NewsCursorAdapter(this, c, true, display.getOrientation(), cacheController);

		mGridView.setAdapter(mNewsCursorAdapter);
		
		// List view on the left and description of the news on the right
		if (SCREENLAYOUT_SIZE > Configuration.SCREENLAYOUT_SIZE_LARGE && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			// SCREENLAYOUT_SIZE above SCREENLAYOUT_SIZE_LARGE means an xlarge screen; only there,
			// in landscape, is the detail shown in this activity, matching the condition under
			// which NewsDescriptionActivity finishes itself.
			mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				/**
				 * Click news listener. After click news on the list view.
				 * It specifies content this item to show in the right description part of the screen.
				 */
				public void onItemClick(AdapterView<?> parent, View item, int position, long id)
				{
					// Only the children currently attached to the grid are reset, which clears the
					// previous highlight before the clicked cell gets middle_grey.
					for (int index = 0; index < parent.getChildCount(); index++)
					{
						parent.getChildAt(index).setBackgroundResource(0);
					}

					item.setBackgroundResource(R.color.middle_grey);

					try
					{

						// id is the row id the adapter reports for the clicked cell and is used to
						// reload the full News and its game; any exception from here on is only
						// logged.
						News news = mDBManager.getNewsWithId(id);

						GameInfo game = mDBManager.getGameByApkId(news.getGameApkId());

						// Send FLurry Event
						Map<String, String> flurryMap = new HashMap<String, String>();

						flurryMap.put("news", news.getTitle());
						FlurryAgent.logEvent("MoreGamesEvent: View full news", flurryMap);

						// Items of type NEWS fill the right-hand pane in place; any other type is
						// opened through its link with an ACTION_VIEW intent.
						if (news.getNewsType() == News.NewsType.NEWS)
						{																
							ImageView iconView = (ImageView) findViewById(R.id.news_descr_icon);															
							TextView dateView = (TextView) findViewById(R.id.Date);							
							TextView titleView = (TextView) findViewById(R.id.news_descr_title);
							
							WebView descView = (WebView) findViewById(R.id.news_dscr);
							TextView getItBtn = (TextView) findViewById(R.id.get_it_btn);
							TextView shareBtn = (TextView) findViewById(R.id.shareBtn);

							// Without a matching game, the get-it button and the icon of the
							// news shown before are cleared.
							if(game!=null){
								getItBtn.setOnClickListener(GamesListenerFactory.getMarketBtnClickListener(mContext, game));
								String iconUrl = game.getIconUrl();
								// A separate controller carrying the icon URL, so that when the
								// download finishes its runnable sets the detail icon instead of
								// refreshing the grid.
								ImageCacheController cacheController = new ImageCacheController(
											(BaseActivity) mContext, new ImageAdapterRunnable(iconUrl),
											new CacheErrorRunnable());
								
								// With a null or empty URL nothing is loaded and the icon view
								// keeps the image it already had.
								if((iconUrl != null) && !iconUrl.equals("")){
									Bitmap bitmap = ImageCache.get(iconUrl);
									if(bitmap == null) {
										ImageCache.obtainBitmap(iconUrl,cacheController,mContext);
										} else {
											iconView.setImageBitmap(bitmap);
										}
									}
								} else {
									getItBtn.setOnClickListener(null);
									iconView.setImageBitmap(null);
								}
							// Replaced on every click, so sharing uses the news selected last. The
							// posted runnable runs after the click callback returns, and the share
							// text falls back to the title when the short description is null or
							// empty.
							shareBtn.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								new Handler().post(new Runnable() {

									@Override
									public void run() {						
										Map<String, String> flurryMap = new HashMap<String, String>();
								
										flurryMap.put("news", news.getTitle());
										FlurryAgent.logEvent("MoreGamesEvent: App share", flurryMap);
										String shareText = news.getShortDescription();

										if (shareText == null || shareText.equals("")) {
											shareText = news.getTitle();
										}

										new Share(NewsActivity.this, shareText)
											.share();
										}
									});
								}
							});
											
							dateView.setText(news.getPublishDateInStyle());																			
							titleView.setText(news.getTitle());						
							// Color 0 makes the WebView transparent so the layout background shows
							// behind the HTML.
							descView.setBackgroundColor(0);							
							descView.loadDataWithBaseURL(null, news.getFullDescription(), NewsDescriptionActivity.MIME_TYPE,
										NewsDescriptionActivity.ENCODING, null);
						}
						else
						{
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(news.getLink()));
							startActivity(intent);
						}
					}
					catch (Exception e)
					{
						Log.e(TAG, "Problem with NEWS tab", e);
					}
				}
			});
			
			// Runs after the click listener is set, because performItemClick below goes through
			// that listener to fill the pane.
			if (!mNewsCursorAdapter.isEmpty()) {
				
				// find first news view not row
				int position;
				
				// Each cell view is built fresh just to read its tag. The loop stops at the first
				// NEWS tag, or ends with position equal to getCount(). With three cells where only
				// the last is NEWS, position stops at 2; with no NEWS cell it ends at 3 and the
				// pane is hidden.
				for(position = 0; position < mNewsCursorAdapter.getCount(); position++){
					if(mNewsCursorAdapter.getView(position, null, mGridView).getTag().equals(News.NewsType.NEWS)){
						break;
					}
				}
						
				// if a news item was found, show it
				if (mNewsCursorAdapter.getCount() > position) {
						
					// getItemIdAtPosition supplies the same id the listener uses for its database
					// lookup.
					mGridView.performItemClick(mNewsCursorAdapter.getView(position, null, mGridView),
									position, mGridView.getItemIdAtPosition(position));
				// otherwise hide news desc block
				} else {
					findViewById(R.id.news_desc_layout).setVisibility(View.INVISIBLE);
				}
			}
			
			
		}
		// List of new on the first screen. After click go to the news description activity
		else
		{
			// On other screens nothing is shown here; each click starts another activity.
			mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{

				/**
				 * Click news listener. After click item on the list view.
				 * It specifies content this item to show fullscreen.
				 */
				public void onItemClick(AdapterView<?> parent, View target, int position, long id)
				{
					try
					{

						 News news = mDBManager.getNewsWithId(id);

						// Send FLurry Event
						Map<String, String> flurryMap = new HashMap<String, String>();

						flurryMap.put("news", news.getTitle());
						FlurryAgent.logEvent("MoreGamesEvent: View full news", flurryMap);

						Intent intent;
						// A non-empty link goes to the system viewer whatever the news type. Only
						// news without a link reaches NewsDescriptionActivity, which reads the
						// serialized News back from the "news" extra.
						if ((news.getLink() != null) && !news.getLink().equalsIgnoreCase(""))
						{
							intent = new Intent(Intent.ACTION_VIEW, Uri.parse(news.getLink()));
						}
						else
						{
							intent = new Intent(NewsActivity.this, NewsDescriptionActivity.class);
							intent.putExtra("news", news);
						}

						startActivity(intent);
					}
					catch (Exception e)
					{
						Log.e(TAG, "Problem with main tab", e);

					}

				}

			});
			
		}
		
		initBtns();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		PopUtils.showWindow(this);
	}
	
	@Override
	protected void onStop()
	{
		Log.i(TAG, "onStop()...");
		super.onStop();
	}

	@Override
	protected void onDestroy()
	{
		Log.i(TAG, "onDestroy()...");
		super.onDestroy();
		// Closes the cursor obtained in onCreate, which the adapter used for the activity's whole
		// life.
		mNewsCursorAdapter.getCursor().close();

	}

	/**
	 * Image-load failure callback: shows the base class's error dialog unless the activity is
	 * already finishing.
	 */
	private class CacheErrorRunnable implements Runnable
	{

		public void run()
		{
			if (!isFinishing())
			{
				showDialog(ERROR_DIALOG);
			}
		}
	}

	/**
	 * Image-load success callback. Without a URL it makes the grid rebind its cells; with a URL it
	 * copies that cached bitmap into the detail icon, if the current layout has that view.
	 */
	private class ImageAdapterRunnable implements Runnable
	{
		String mIconUrl;
		
		public ImageAdapterRunnable(String iconUrl) {
			mIconUrl = iconUrl;
		}
		
		public ImageAdapterRunnable() {
			mIconUrl = null;
		}

		public void run()
		{
			if (mIconUrl == null) {
				mNewsCursorAdapter.notifyDataSetChanged();
			} else {
				ImageView iconView = (ImageView) findViewById(R.id.news_descr_icon);
				if (iconView != null) {
					iconView.setImageBitmap(ImageCache.get(mIconUrl));
					iconView.invalidate();
				}
			}
		}
	}

	/**
	 * Logs a retry event each time the base class asks for the listener, and returns null as the
	 * listener.
	 */
	@Override
	protected View.OnClickListener getRetryBtnListener()
	{
		FlurryAgent.logEvent("MoreGamesEvent: Retry");
		return null;
	}

}
