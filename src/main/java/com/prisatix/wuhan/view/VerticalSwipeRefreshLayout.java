/*
 * Tracks each gesture from its down event. Once the gesture turns sideways, it stops intercepting
 * for the rest of that gesture so the child keeps it. Other moves go to the refresh logic.
 */
package com.prisatix.wuhan.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/** A pull-to-refresh layout that leaves a sideways drag to its child (e.g. a ViewPager). */
public class VerticalSwipeRefreshLayout extends SwipeRefreshLayout {
	private final int touchSlop;
	private float startX, startY;
	private boolean horizontal;

	public VerticalSwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startX = ev.getX();
			startY = ev.getY();
			horizontal = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(ev.getX() - startX);
			// A move counts as sideways when it goes more than the touch slop across and more
			// across than down. With a slop of 8, dx 12 and dy 5 qualifies. The flag holds until
			// the next down.
			if (horizontal || (dx > touchSlop && dx > Math.abs(ev.getY() - startY))) {
				horizontal = true;
				return false;
			}
			break;
		default:
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}
}
