package com.obrevik.babystory;

public class AppConstants {
	public static MainTabs mActivity = null;
	public static TabPlaying tabPlaying = null;
}
