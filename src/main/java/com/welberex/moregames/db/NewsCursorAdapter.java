package com.welberex.moregames.db;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welberex.core.utils.ImageCache;
import com.welberex.moregames.R;
import com.welberex.moregames.entities.GameInfo;
import com.welberex.moregames.entities.News;
import com.welberex.moregames.utils.ImageCacheController;

/**
 * One news_container row per news of a DBManager.getNewsCursor cursor: title, date, the icon of
 * its game and, for items other than NEWS, the banner. Each row is tagged with its NewsType.
 */
public class NewsCursorAdapter extends CursorAdapter {

	private LayoutInflater mInflater;

	private DBManager mDBManager;

	private ImageCacheController mCacheController;

	/** The rows look the same in either display orientation. */
	public NewsCursorAdapter(Context context, Cursor c, boolean autoRequery, int orientation,
			ImageCacheController cacheController) {
		super(context, c, autoRequery);
		mInflater = LayoutInflater.from(context);
		mDBManager = DBManager.getInstance(context);
		mCacheController = cacheController;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return mInflater.inflate(R.layout.news_container, parent, false);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// The cursor must hold every column that newsFromCursor reads.
		News news = DBManager.newsFromCursor(cursor);
		// The tag is the NewsType, not the News item.
		view.setTag(news.getNewsType());

		((TextView) view.findViewById(R.id.news_item_title)).setText(news.getTitle());
		((TextView) view.findViewById(R.id.date)).setText(news.getPublishDateInStyle());

		ImageView icon = (ImageView) view.findViewById(R.id.news_icon);
		// Each bind runs a database query. A news item whose game is not stored gets the default
		// icon.
		GameInfo game = mDBManager.getGameByApkId(news.getGameApkId());
		setImage(icon, game == null ? null : game.getIconUrl(), context);

		ImageView banner = (ImageView) view.findViewById(R.id.banner_news);
		if (news.getNewsType() == News.NewsType.NEWS) {
			banner.setVisibility(View.GONE);
		} else {
			banner.setVisibility(View.VISIBLE);
			setImage(banner, news.getBannerUrl(), context);
		}
	}

	/** Shows the cached image, or the default icon while it loads. */
	private void setImage(ImageView view, String url, Context context) {
		// A null or empty url shows the default icon and starts no load.
		Bitmap bitmap = (url == null || url.length() == 0) ? null : ImageCache.get(url);
		if (bitmap != null) {
			view.setImageBitmap(bitmap);
		} else {
			view.setImageResource(R.drawable.icon_default);
			if (url != null && url.length() > 0) {
				// This method does not set the loaded bitmap; the image appears when the row is
				// bound again.
				ImageCache.obtainBitmap(url, mCacheController, context);
			}
		}
	}
}
