/*
 * Shows a fixed agreement layout; its only control is the back button, which closes the screen.
 */
package com.prisatix.wuhan;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.prisatix.wuhan.util.SetState;

/**
 * 用户协议
 */
public class RegisteredAgreement extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_registeredagreement);
		SetState.setTranslucentStatus(this);
		findViewById(R.id.goback).setOnClickListener(this);
	}

	/**
	 * Clicks on anything other than goback are ignored.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goback:
			finish();
			break;
		}
	}
}
