/*
 * Settings menu. Each row opens another screen (about, platform introduction, feedback), and the
 * exit row logs out by clearing the member id and avatar from both AppContoroller and
 * SharedPreferences, then opens NewHome.
 */
package com.prisatix.wuhan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.prisatix.wuhan.app.AppContoroller;
import com.prisatix.wuhan.util.SetState;

public class AppSetActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_appsetactivity);
		SetState.setTranslucentStatus(this);

		Initview();
	}

	private void Initview() {
		findViewById(R.id.goback).setOnClickListener(this);
		findViewById(R.id.feedback).setOnClickListener(this);
		findViewById(R.id.aboutus).setOnClickListener(this);
		findViewById(R.id.introductionofplatform).setOnClickListener(this);
		findViewById(R.id.exit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// One Intent is built per click; only the branches that start a screen use it.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.goback:
			finish();
			break;
		case R.id.aboutus:
			intent.setClass(this, AboutUs.class);
			startActivity(intent);
			break;
		case R.id.introductionofplatform:// 平台简介
			intent.setClass(this, Introductionofplatform.class);
			startActivity(intent);
			break;
		case R.id.feedback:
			intent.setClass(this, Feedback.class);
			startActivity(intent);
			break;
		case R.id.exit:
			EmptyData();
			break;
		default:
			break;
		}
	}

	/**
	 * 清除保存的会员id，退出账号
	 */
	private void EmptyData() {
		// Both the in-memory values and the stored copies under "wuhanapp" are cleared, so neither
		// place still holds the member id.
		AppContoroller.getController().setMemberid(null);
		AppContoroller.getController().setFace(null);
		// 修改本地存储(SharedPreferences)
		SharedPreferences setting = getSharedPreferences("wuhanapp",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = setting.edit();
		// On Android, putString with a null value removes the key, and commit writes synchronously
		// before the next screen starts.
		editor.putString("memberid", null);
		editor.putString("face", null);
		editor.commit();

		Intent intent = new Intent();
		intent.setClass(this, NewHome.class);
		startActivity(intent);
		// finish drops the settings screen so that pressing back from NewHome does not return to
		// it.
		finish();
	}
}
