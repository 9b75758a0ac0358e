/*
 * Stand-in for Google Play's expansion-file downloader library: file names and display strings.
 */
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class Helpers {

	public static String getExpansionAPKFileName(Context c, boolean mainFile, int versionCode) {
		return (mainFile ? "main." : "patch.") + versionCode + "." + c.getPackageName() + ".obb";
	}

	/** The app's obb folder. */
	public static String getSaveFilePath(Context c) {
		return Environment.getExternalStorageDirectory().toString() + "/Android/obb/" + c.getPackageName();
	}

	public static String generateSaveFileName(Context c, String fileName) {
		return getSaveFilePath(c) + File.separator + fileName;
	}

	public static String getDownloadProgressString(long overallProgress, long overallTotal) {
		if (overallTotal == 0) {
			return "";
		}
		return String.format("%.2f", overallProgress / (1024.0f * 1024.0f)) + "MB /"
				+ String.format("%.2f", overallTotal / (1024.0f * 1024.0f)) + "MB";
	}

	public static String getDownloadProgressPercent(long overallProgress, long overallTotal) {
		if (overallTotal == 0) {
			return "";
		}
		return Long.toString(overallProgress * 100 / overallTotal) + "%";
	}

	public static String getSpeedString(float bytesPerMillisecond) {
		return String.format("%.2f", bytesPerMillisecond * 1000 / 1024);
	}

	/**
	 * Over an hour this gives h:mm:ss, while the library's version shows only hours and minutes.
	 */
	public static String getTimeRemaining(long durationInMilliseconds) {
		long seconds = durationInMilliseconds / 1000;
		if (seconds >= 3600) {
			return String.format("%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
		}
		return String.format("%d:%02d", seconds / 60, seconds % 60);
	}
}
