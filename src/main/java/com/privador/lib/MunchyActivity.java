package com.privador.lib;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;

/**
 * Base activity of the GL shell. It keeps the screen size that MunchyRenderer hands to the native
 * side when the surface is created, and leaves the window's content to the subclass.
 */
public class MunchyActivity extends Activity {

	public static int screenWidth = 0;
	public static int screenHeight = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
	}
}
