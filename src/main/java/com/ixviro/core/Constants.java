/*
 * Collects app-wide compile-time constants and two enums, ResourceTypes and DeviceProvider, that
 * Settings picks values from. Of these, the dialogs use PACKAGE_NAME as the package for every
 * resource they look up by name at runtime; the other values are read elsewhere.
 */
package com.ixviro.core;

public class Constants
{
	/**
	 * Choices for where resources come from; Settings.RESOURCE_CONTAINER_TYPE selects
	 * EXTERNAL_PACKAGE.
	 */
	public enum ResourceTypes
	{	
		INTERNAL_APK,
		EXTERNAL_PACKAGE,
		EXTERNAL_FOLDER,
	}
	
	public static final long	SPACE_NEED_FOR_CACHE			=	0;
	public static final boolean	UNLOCK_SOUND_EFFECTS			=	false;
	public static final String	UNLOCK_SOUND_EFFECT_MASK		=	"snd_unlock_";
	public static final int		PLAYERS_NAMES_LENGTH			=	10;
	
	public static final boolean	DOWNLOADER_SOUND_EFFECTS		=	false;
	public static final String	DOWNLOADER_SOUND_EFFECT_MASK	=	"snd_download_";
	public static final int		DOWNLOADER_SOUNDS_COUNT			=	0;

	public static final boolean	DOWNLOADER_ANIMATION_EFFECTS	=	true;
	public static final boolean	DOWNLOADER_ANIMATION_ONCE		=	true;

	public static final int 	SCREEN_SHOTS_COUNT				=	0;
	public static final int 	SPLASH_SCREENS_COUNT			=	2;
	public static final int 	EACH_SPLASH_TIME				=	4000;

	public static final boolean	CACHE_ON_EXTERNAL				=	false;

	/**
	 * Passed to Resources.getIdentifier in both dialogs; a name not found under this package
	 * resolves to 0 rather than failing at the lookup itself.
	 */
	public static final String PACKAGE_NAME	= "com.welberex.me2free";
	public static final String CRP_FILE_NAME = "resources.crp";
	
	public static final float DOWNLOAD_FRACTION_TEXT_SIZE_MULTIPLIER	=	2f;
	public static final float DOWNLOAD_PERCENT_TEXT_SIZE_MULTIPLIER		=	4f;
	public static final float DOWNLOAD_STATUS_TEXT_SIZE_MULTIPLIER		=	3.4f;
	public static final float DOWNLOAD_SPEED_TEXT_SIZE_MULTIPLIER		=	2f;
	public static final float DOWNLOAD_TIME_TEXT_SIZE_MULTIPLIER		=	2f;
	public static final float DOWNLOAD_CANCEL_TEXT_SIZE_MULTIPLIER		=	3.5f;

	public static final float DIALOGS_TEXT_SIZE_MULTIPLIER		=	3.5f;
	
	public static final int GAME_LOCKS_COUNT = 5;
	public static final String GAME_LOCK_NAME_MASK = "ME2_UNLOCK";

	/**
	 * Settings.DEVICE_PROVIDER selects GOOGLE.
	 */
	public enum DeviceProvider
	{
		AMAZON,
		GOOGLE
	}

	public static final String LUA_VAR_PREFIX = "application.constants.";
}
