/*
 * Reads display metrics from a Context for the screen width and for dp conversion.
 */
package com.prisatix.wuhan.util;

import android.content.Context;

public class ScreenSize {
	/** The width of the screen in pixels. */
	public static int getwidthsize(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * Rounds half up: 3 dp at density 1.5 is 4.5, and adding 0.5 gives 5.
	 */
	public static int dip2px(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
