/*
 * Shows the layout_onlinepayment screen, where tapping the zfb or wx row checks its box and
 * unchecks the other; no other action is handled here.
 */
package com.prisatix.wuhan;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;

import com.prisatix.wuhan.util.SetState;

public class OnlinePayment extends Activity implements View.OnClickListener {

	private CheckBox cb_wx, cb_zfb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_onlinepayment);
		SetState.setTranslucentStatus(this);
		InitViwe();
	}

	private void InitViwe() {
		findViewById(R.id.zfb).setOnClickListener(this);
		findViewById(R.id.wx).setOnClickListener(this);
		cb_wx = (CheckBox) findViewById(R.id.cb_wx);
		cb_zfb = (CheckBox) findViewById(R.id.cb_zfb);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.zfb:
			// The other box is cleared first, so after any tap exactly one box is checked; tapping
			// a row that is already chosen keeps it checked.
			cb_wx.setChecked(false);
			cb_zfb.setChecked(true);
			break;
		case R.id.wx:
			cb_zfb.setChecked(false);
			cb_wx.setChecked(true);
			break;
		}
	}
}
