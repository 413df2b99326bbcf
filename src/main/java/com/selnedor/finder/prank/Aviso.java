package com.selnedor.finder.prank;

/**
 * Ad settings and the count of notices shown in place of an interstitial.
 */
public class Aviso {
	static int triggerCount = 0;
	static String[] adNetworks = { "admob" };
	static String[] bannerSettings = { "admob" };
}
