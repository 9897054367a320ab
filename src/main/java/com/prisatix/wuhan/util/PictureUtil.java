package com.prisatix.wuhan.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/** Pictures made small before they are uploaded. */
public class PictureUtil {
	private static final int MAX_WIDTH = 480, MAX_HEIGHT = 800;

	/** The picture in the file, decoded at a power-of-two fraction of its size that still covers 480 x 800. */
	public static Bitmap getSmallBitmap(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		while (options.outWidth / (sample * 2) >= MAX_WIDTH && options.outHeight / (sample * 2) >= MAX_HEIGHT) {
			sample *= 2;
		}
		options.inSampleSize = sample;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}
}
