package com.gardetia.v8.bootloader;

public final class BuildConfig {
	public static final boolean DEBUG = false;
	public static final String APPLICATION_ID = "com.gardetia.v9.bootloader";
	public static final String BUILD_TYPE = "release";
	public static final String FLAVOR = "gardetia";
	public static final int VERSION_CODE = 10;
	public static final String VERSION_NAME = "8.10.10";
}
