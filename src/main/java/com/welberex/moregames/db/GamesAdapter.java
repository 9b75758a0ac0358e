/*
 * Builds one list item per game: title, short description, a button label reading update, free or
 * the price, and the icon from ImageCache. An uncached icon shows the default drawable while it is
 * fetched, and the loaded bitmap is set only if the view still shows the same game. The context
 * must be a BaseActivity whenever an icon has to be fetched. A tap opens the game's info screen
 * only when the context is a BaseGamesList.
 */
package com.welberex.moregames.db;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welberex.core.entity.BaseGameInfo;
import com.welberex.core.utils.ImageCache;
import com.welberex.moregames.R;
import com.welberex.moregames.activities.BaseActivity;
import com.welberex.moregames.activities.BaseGamesList;
import com.welberex.moregames.entities.GameInfo;
import com.welberex.moregames.utils.ImageCacheController;

import java.util.List;

/**
 * One item view per game (title, short description, price or free, icon), tagged with its game.
 */
public class GamesAdapter extends BaseAdapter {
	private final List<GameInfo> mGames;
	private final Context mContext;
	private final int mLayoutId;
	private final LayoutInflater mInflater;

	public GamesAdapter(List<GameInfo> games, Context context, int layoutId) {
		mGames = games;
		mContext = context;
		mLayoutId = layoutId;
		mInflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return mGames.size();
	}

	public Object getItem(int position) {
		return mGames.get(position);
	}

	public long getItemId(int position) {
		return mGames.get(position).getApkId();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled views are rebound in full. The game set as the tag lets the icon callback tell
		// when a view has been reused for another game.
		final View view = convertView != null ? convertView : mInflater.inflate(mLayoutId, parent, false);
		final GameInfo game = mGames.get(position);
		view.setTag(game);

		((TextView) view.findViewById(R.id.item_title)).setText(game.getName());
		((TextView) view.findViewById(R.id.item_shdsc)).setText(game.getShortDesciption());
		// an installed game with a newer catalogue version is offered as an update
		((TextView) view.findViewById(R.id.item_button)).setText(
				game.getStatus() == BaseGameInfo.GameStatus.NEW_UPDATE ? mContext.getString(R.string.update)
						: game.isFree() ? mContext.getString(R.string.free) : game.getPrice());

		final ImageView icon = (ImageView) view.findViewById(R.id.item_icon);
		Bitmap bitmap = ImageCache.get(game.getIconUrl());
		if (bitmap != null) {
			icon.setImageBitmap(bitmap);
		} else {
			icon.setImageResource(R.drawable.icon_default);
			// This cast runs only on a cache miss, and it requires the context to be a
			// BaseActivity.
			final BaseActivity activity = (BaseActivity) mContext;
			ImageCache.obtainBitmap(game.getIconUrl(), new ImageCacheController(activity,
					new Runnable() {
						public void run() {
							// Compared by reference: if the view was rebound while the icon
							// loaded, it is left for the newer game's load.
							if (view.getTag() == game) {
								icon.setImageBitmap(ImageCache.get(game.getIconUrl()));
							}
							notifyDataSetChanged();
						}
					}, new Runnable() {
						public void run() {
							if (!activity.isFinishing()) {
								activity.showDialog(BaseActivity.ERROR_DIALOG);
							}
						}
					}), mContext);
		}

		if (mContext instanceof BaseGamesList) {
			view.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					((BaseGamesList) mContext).startInfoActivity(game);
				}
			});
		}
		return view;
	}
}
