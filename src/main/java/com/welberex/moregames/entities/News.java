/*
 * Holds one news item as DBManager stores and reads it, either plain news about a game or a
 * promotion with a banner. Its type defaults to NEWS, so an item whose type was never set is
 * treated as plain news, and NewsCursorAdapter shows the banner only for other types.
 */
package com.welberex.moregames.entities;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A news item of the more-games module: plain news about a game, or a promotion with a banner.
 */
public class News implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * DBManager stores these constants by name, so renaming one breaks reading rows already
	 * stored.
	 */
	public enum NewsType {
		NEWS,
		PROMO
	}

	private long mId;
	private long mGameApkId;
	private String mTitle;
	private String mShortDescription;
	private String mFullDescription;
	private String mLink;
	private String mBannerUrl;
	private long mPublishDate;
	private NewsType mNewsType = NewsType.NEWS;

	public long getId() {
		return mId;
	}

	public void setId(long id) {
		mId = id;
	}

	public long getGameApkId() {
		return mGameApkId;
	}

	public void setGameApkId(long gameApkId) {
		mGameApkId = gameApkId;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public String getShortDescription() {
		return mShortDescription;
	}

	public void setShortDescription(String shortDescription) {
		mShortDescription = shortDescription;
	}

	public String getFullDescription() {
		return mFullDescription;
	}

	public void setFullDescription(String fullDescription) {
		mFullDescription = fullDescription;
	}

	public String getLink() {
		return mLink;
	}

	public void setLink(String link) {
		mLink = link;
	}

	public String getBannerUrl() {
		return mBannerUrl;
	}

	public void setBannerUrl(String bannerUrl) {
		mBannerUrl = bannerUrl;
	}

	/** Milliseconds since the epoch. */
	public long getPublishDate() {
		return mPublishDate;
	}

	public void setPublishDate(long publishDate) {
		mPublishDate = publishDate;
	}

	public String getPublishDateInStyle() {
		// Formats with the device's default time zone and US month names. For example, 0 gives "01
		// Jan 1970" in UTC. A new formatter is built on each call.
		return new SimpleDateFormat("dd MMM yyyy", Locale.US).format(new Date(mPublishDate));
	}

	public NewsType getNewsType() {
		return mNewsType;
	}

	public void setNewsType(NewsType newsType) {
		mNewsType = newsType;
	}
}
