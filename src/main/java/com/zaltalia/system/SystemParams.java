package com.zaltalia.system;

/**
 * Screen size, density and package name, set by CityMineApplication.onCreate.
 */
public class SystemParams {
	public static int SCREEN_WIDTH;
	public static int SCREEN_HEIGHT;
	public static float DENSITY = 1;
	public static String PACKAGE_NAME = "com.mivazo.citymine";
}
