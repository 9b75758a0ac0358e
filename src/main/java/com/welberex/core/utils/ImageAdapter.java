/*
 * Feeds a Gallery one ImageView per address, showing the bitmap cached in ImageCache or the
 * default icon while a load runs. mRequested makes each address start at most one load per
 * adapter; the controller is told when a load ends, and a row shows the loaded image the next time
 * getView runs for it.
 */
package com.welberex.core.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.welberex.core.R;
import com.welberex.moregames.utils.ImageCacheController;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Gallery adapter of images by address: the default icon until an image is loaded.
 */
public class ImageAdapter extends BaseAdapter {
	private final List<String> mUrls;
	private final Context mContext;
	private final ImageCacheController mController;
	/** Addresses whose load has been started */
	private final Set<String> mRequested = new HashSet<String>();

	public ImageAdapter(List<String> urls, Context context, ImageCacheController controller) {
		mUrls = urls;
		mContext = context;
		mController = controller;
	}

	public int getCount() {
		return mUrls.size();
	}

	public Object getItem(int position) {
		return mUrls.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Only ImageViews are reused; any other recycled view is replaced.
		ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(mContext);
		view.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		view.setAdjustViewBounds(true);
		String url = mUrls.get(position);
		// The address is stored as the tag so that the view can later be matched to its image.
		view.setTag(url);
		Bitmap bitmap = ImageCache.get(url);
		if (bitmap != null) {
			view.setImageBitmap(bitmap);
		} else {
			view.setImageResource(R.drawable.icon_default);
			// add returns false for an address already requested, so scrolling back starts no new
			// thread; a failed load is not retried by this adapter.
			if (mRequested.add(url)) {
				ImageCache.obtainBitmap(url, mController, mContext);
			}
		}
		return view;
	}
}
