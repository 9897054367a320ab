// Stand-in for xUtils (com.lidroid.xutils), which no registry serves: loads a picture from an http
// URL or a local file path into a view on a background thread.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;

public class BitmapUtils {
	private final Context context;
	private int loadFailedImage;
	private boolean paused;

	public BitmapUtils(Context context) {
		this.context = context;
	}

	public void configDefaultLoadFailedImage(int resId) {
		loadFailedImage = resId;
	}

	/** Loading waits while the tasks are paused (see PauseOnScrollListener). */
	public synchronized void pauseTasks() {
		paused = true;
	}

	public synchronized void resumeTasks() {
		paused = false;
		notifyAll();
	}

	public void display(final View container, final String uri) {
		if (container == null) {
			return;
		}
		final Handler main = new Handler(Looper.getMainLooper());
		// Each call starts its own thread and keeps no cache, unlike xUtils, which runs tasks on a
		// pool and caches bitmaps in memory and on disk.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = load(uri);
				main.post(new Runnable() {
					@Override
					public void run() {
						if (bitmap == null) {
							if (loadFailedImage == 0) {
								return;
							}
							if (container instanceof ImageView) {
								((ImageView) container).setImageResource(loadFailedImage);
							} else {
								container.setBackgroundResource(loadFailedImage);
							}
						} else if (container instanceof ImageView) {
							((ImageView) container).setImageBitmap(bitmap);
						} else {
							container.setBackgroundDrawable(new BitmapDrawable(context.getResources(), bitmap));
						}
					}
				});
			}
		}).start();
	}

	private Bitmap load(String uri) {
		try {
			synchronized (this) {
				while (paused) {
					wait();
				}
			}
			if (uri == null || uri.isEmpty()) {
				return null;
			}
			InputStream in = uri.startsWith("http") ? new URL(uri).openStream() : new FileInputStream(uri);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;) {
				bytes.write(buffer, 0, n);
			}
			in.close();
			return BitmapFactory.decodeByteArray(bytes.toByteArray(), 0, bytes.size());
		} catch (Exception e) {
			return null;
		}
	}
}
