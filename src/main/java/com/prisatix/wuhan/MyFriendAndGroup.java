/*
 * Hosts two tabbed fragments, groups then friends, in a ViewPager with a radio group above it and
 * a sliding indicator line. The indicator is sized to half the screen width and moved by
 * SetTranslateAnimation. Both swipes (through ViewPagerChangeListener) and tab clicks call that
 * method, and currentposition is the only record of where the line sits. A separate button opens
 * FindActivity.
 */
package com.prisatix.wuhan;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.prisatix.wuhan.adapter.NearPagerAdapter;
import com.prisatix.wuhan.fragment.MyFriend;
import com.prisatix.wuhan.fragment.MyGroup;
import com.prisatix.wuhan.util.ScreenSize;
import com.prisatix.wuhan.util.SetState;

public class MyFriendAndGroup extends FragmentActivity implements
		OnClickListener {

	private RadioGroup radiogroup;
	private View indicator;// 指示线
	private ViewPager viewpager;
	private NearPagerAdapter nearPagerAdapter;
	/**
	 * Width of one tab's indicator, half the screen width; it is also the distance the line moves
	 * per page.
	 */
	private int length;
	/**
	 * Page the indicator currently sits under; it starts at 0 to match setCurrentItem(0).
	 */
	private int currentposition = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_myfriendandgroup);
		SetState.setTranslucentStatus(this);
		InitView();
	}

	private void InitView() {
		indicator = findViewById(R.id.indicator);
		// Runs before the pager is set up, so the line has its width before any animation starts.
		SetIndicatorLength();
		radiogroup = (RadioGroup) findViewById(R.id.radiogroup);
		viewpager = (ViewPager) findViewById(R.id.viewpager);
		findViewById(R.id.group).setOnClickListener(this);
		findViewById(R.id.friend).setOnClickListener(this);
		findViewById(R.id.goback).setOnClickListener(this);
		findViewById(R.id.findbutton).setOnClickListener(this);
		initviewpage();
	}

	private void SetIndicatorLength() {
		length = (ScreenSize.getwidthsize(this)) / 2;
		ViewGroup.LayoutParams lengthlayoutParams = indicator.getLayoutParams();
		lengthlayoutParams.width = length;
		lengthlayoutParams.height = LayoutParams.MATCH_PARENT;
		indicator.setLayoutParams(lengthlayoutParams);
	}

	private void initviewpage() {
		nearPagerAdapter = new NearPagerAdapter(this);
		viewpager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}
		});
		// Tab order fixes the page indices: 0 is MyGroup and 1 is MyFriend, which matches the
		// radio buttons and the click handler.
		nearPagerAdapter.addTab(MyGroup.class, null);
		nearPagerAdapter.addTab(MyFriend.class, null);
		viewpager.setAdapter(nearPagerAdapter);
		viewpager.setCurrentItem(0);
		// Registered after the adapter, this listener mirrors page changes onto the radio buttons
		// and the indicator.
		viewpager.setOnPageChangeListener(new ViewPagerChangeListener());
	}

	public void SetTranslateAnimation(int position) {
		// Returns early when the line is already there, so a second call for the same page does
		// nothing.
		if (position == currentposition) return;
		// Moves from the current tab's offset to the target's; e.g. with length 540, going from 0
		// to 1 slides x from 0 to 540 over 500 ms, and fill-after keeps the line at 540.
		Animation animation = new TranslateAnimation(length * currentposition,
				length * position, 0, 0);
		animation.setDuration(500);
		animation.setFillAfter(true);
		indicator.startAnimation(animation);
		currentposition = position;

	}

	public class ViewPagerChangeListener implements OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			((RadioButton) radiogroup.getChildAt(position)).setChecked(true);
			// Assumes the radio group's children are RadioButtons in page order.
			SetTranslateAnimation(position);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goback:
			finish();
			break;
		case R.id.findbutton:
			Intent intent =new Intent();
			intent.setClass(this, FindActivity.class);
			startActivity(intent);
			break;
		case R.id.group:
			// If selecting the page already ran onPageSelected, the guard in SetTranslateAnimation
			// turns the following call into a no-op.
			viewpager.setCurrentItem(0);
			SetTranslateAnimation(0);
			break;
		case R.id.friend:
			viewpager.setCurrentItem(1);
			SetTranslateAnimation(1);
			break;
		}
	}

}
