package com.welberex.moregames.entities;

import com.welberex.core.entity.BaseGameInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A game of the more-games catalogue, as the server sends it and the database keeps it.
 */
public class GameInfo extends BaseGameInfo {

	/**
	 * Instances travel as Serializable intent extras.
	 */
	private static final long serialVersionUID = 1L;

	private long mApkId;
	private String mName;
	private String mShortDescription;
	private String mDescription;
	private String mIconUrl;
	private String mPrice;
	private List<String> mTags = new ArrayList<String>();
	private List<String> mScreenshots = new ArrayList<String>();

	public long getApkId() {
		return mApkId;
	}

	public void setApkId(long apkId) {
		mApkId = apkId;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public String getShortDesciption() {
		return mShortDescription;
	}

	public void setShortDescription(String shortDescription) {
		mShortDescription = shortDescription;
	}

	public String getDescription() {
		return mDescription;
	}

	public void setDescription(String description) {
		mDescription = description;
	}

	public String getIconUrl() {
		return mIconUrl;
	}

	public void setIconUrl(String iconUrl) {
		mIconUrl = iconUrl;
	}

	/** The price as the catalogue shows it; empty or "0" for a free game. */
	public String getPrice() {
		return mPrice;
	}

	public void setPrice(String price) {
		mPrice = price;
	}

	public boolean isFree() {
		// The whole string must match: "0", "00", "0.00" and "0," are free, while "0.99", ".0" and
		// "0.5" are not.
		return mPrice == null || mPrice.length() == 0 || mPrice.matches("0+([.,]0*)?");
	}

	/** Categories ("arcade&action", ...) and lists ("hottest", "new", "recommendedforyou"). */
	public List<String> getTags() {
		// This returns the live list; readGames adds to it directly.
		return mTags;
	}

	public List<String> getScreenshots() {
		return mScreenshots;
	}
}
