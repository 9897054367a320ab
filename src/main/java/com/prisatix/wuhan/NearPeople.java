/*
 * Shows the layout_nearpeople screen with no title bar and a translucent status bar; its only
 * handled control, gobanck, closes it.
 */
package com.prisatix.wuhan;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;

import com.prisatix.wuhan.util.SetState;

public class NearPeople extends FragmentActivity implements View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_nearpeople);
		SetState.setTranslucentStatus(this);
		InitView();
	}

	private void InitView() {
		findViewById(R.id.gobanck).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.gobanck:
			// The non-null empty Intent with RESULT_OK goes back to the caller, and NewHome
			// reloads the avatar when request 301 returns.
			this.setResult(RESULT_OK, new Intent());
			finish();
			break;
		}
	}

}
