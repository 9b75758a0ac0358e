package com.welberex.me2free;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
