/*
 * Fixes build-wide choices as static final values: the resource container and device provider
 * select entries from the enums in Constants, and each boolean turns a feature or mode on or off.
 */
package com.ixviro.core;

import com.ixviro.core.Constants.DeviceProvider;
import com.ixviro.core.Constants.ResourceTypes;

public class Settings
{
	public static final ResourceTypes RESOURCE_CONTAINER_TYPE	= ResourceTypes.EXTERNAL_PACKAGE;
	public static final DeviceProvider DEVICE_PROVIDER = DeviceProvider.GOOGLE;
	
	public static final boolean IS_FULL_VERSION					= false;
	
	public static final boolean USE_PUSH_WOOSH					= false;
	public static final boolean USE_SPONSOR_PAY					= false;
	public static final boolean USE_PROMOS						= true;
	public static final boolean USE_GET_JAR					= true;

	public static final boolean START_WITH_SPLASH	= true;
	
	public static final boolean	DOWNLOADER_UI_TEST_MODE						=	false;
}
