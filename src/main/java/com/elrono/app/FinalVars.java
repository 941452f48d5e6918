/*
 * Static path strings for the app's files: a cap_data folder under /sdcard with data, images and
 * videos subfolders, the captain.db path, and asset-relative paths.
 */
package com.elrono.app;

public class FinalVars {
	
	public static String DS = "/";
	public static String SDCARD = "/sdcard";

	public static String SRI_DIR = SDCARD + DS + "cap_data";
	public static String SRI_DB_DIR = SRI_DIR + DS + "data";
	public static String SRI_IMAGE_DIR = SRI_DIR + DS + "images";
	public static String SRI_VIDEO_DIR = SRI_DIR + DS + "videos";

	public static String DATABASE_FILE_NAME = "captain.db";
	public static String DATABASE_FILE_PATH = SRI_DB_DIR + DS + DATABASE_FILE_NAME;
	/**
	 * Asset paths have no leading slash and mirror the cap_data layout used on the device.
	 */
	public static String DATABASE_FILE_ON_PHONE_ASSETS = "cap_data/data/captain.db";
	public static String VI_FILE_ON_PHONE_ASSETS = "cap_data/videos/xyz.mp4";
}
