package com.prisatix.wuhan.util;

import android.widget.Toast;

import com.prisatix.wuhan.app.AppContoroller;

/** A waiting notice that needs no screen: shown until cancel() or until it times out. */
public class DilongCustom {
	private static Toast toast;

	public static void showdilong() {
		cancel();
		toast = Toast.makeText(AppContoroller.getController(), "请稍候...", Toast.LENGTH_LONG);
		toast.show();
	}

	public static void cancel() {
		if (toast != null) {
			toast.cancel();
			toast = null;
		}
	}
}
