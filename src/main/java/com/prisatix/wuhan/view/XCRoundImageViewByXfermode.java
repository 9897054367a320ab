/*
 * Clips the image to a shape rebuilt on every draw from the current size, so the shape follows
 * resizes and the setters, which call invalidate().
 */
package com.prisatix.wuhan.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/** An ImageView drawn as a circle (the default) or, with type 2, as a rectangle with round corners. */
public class XCRoundImageViewByXfermode extends ImageView {
	public static final int TYPE_CIRCLE = 1;
	public static final int TYPE_ROUND = 2;

	private int type = TYPE_CIRCLE;
	private int roundBorderRadius = 10;
	private final Path path = new Path();
	private final RectF rect = new RectF();

	public XCRoundImageViewByXfermode(Context context) {
		super(context);
	}

	public XCRoundImageViewByXfermode(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setType(int type) {
		this.type = type;
		invalidate();
	}

	public void setRoundBorderRadius(int roundBorderRadius) {
		this.roundBorderRadius = roundBorderRadius;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		path.reset();
		rect.set(0, 0, getWidth(), getHeight());
		// Any type other than TYPE_ROUND gives the circle.
		if (type == TYPE_ROUND) {
			path.addRoundRect(rect, roundBorderRadius, roundBorderRadius, Path.Direction.CW);
		} else {
			// The circle is centred and takes half the shorter side as its radius: a 200 by 100
			// view gets radius 50 at (100, 50).
			path.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
		}
		canvas.save();
		canvas.clipPath(path);
		super.onDraw(canvas);
		// Restoring drops the clip, so later drawing on the canvas is not cut.
		canvas.restore();
	}
}
