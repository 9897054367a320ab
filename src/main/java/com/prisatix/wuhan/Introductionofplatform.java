/*
 * Loads one text entry from the server with a GET request and shows it in a single TextView; the
 * back button closes the screen. Initview starts the request as soon as the views are found. A
 * progress dialog covers the load, and a toast reports a failure, which leaves the text empty.
 */
package com.prisatix.wuhan;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.prisatix.wuhan.app.AppContoroller;
import com.prisatix.wuhan.entity.AboutEntity;
import com.prisatix.wuhan.util.SetState;
import com.prisatix.wuhan.util.progressDialog;

public class Introductionofplatform extends Activity implements OnClickListener {
	private TextView cont;
	private String url = AppContoroller.url("http://203.0.113.10:8051/json/about/detail.aspx");
	private AboutEntity aboutUs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_introductionofplatform);
		SetState.setTranslucentStatus(this);
		Initview();
	}

	/**
	 * 初始化控件
	 */
	private void Initview() {
		cont = (TextView) findViewById(R.id.cont);
		findViewById(R.id.goback).setOnClickListener(this);
		GetABoutData();
	}

	/**
	 * 获取关于我们 数据 (用HttpMethod指定get请求)
	 */
	private void GetABoutData() {
		RequestParams params = new RequestParams();
		// The id is fixed at "2", so this screen always asks for the same entry.
		params.addQueryStringParameter("id", "2");
		// This is the only request in these screens sent as GET; the id still goes in the query
		// string as in the POST requests.
		new HttpUtils().send(HttpMethod.GET, url, params,
				new RequestCallBack<String>() {
					/* 加载时显示进度条 */
					private progressDialog dialog;

					// The dialog is created here and dismissed in both onFailure and onSuccess, so
					// those callbacks rely on this one running first.
					@Override
					public void onStart() {
						dialog = new progressDialog();
						dialog.ShowDialog(Introductionofplatform.this);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						dialog.DisMiss();
						Toast.makeText(Introductionofplatform.this, "请求失败",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dialog.DisMiss();
						Log.e("关于我们", responseInfo.result);
						Gson gson = new Gson();
						aboutUs = gson.fromJson(responseInfo.result,
								AboutEntity.class);
						// The parsed contents replace the TextView text in a single step; there is
						// no paging or partial update.
						cont.setText(aboutUs.getContents());
					}

				});
	}

	@Override
	public void onClick(View v) {
		// Only the back button is registered on this screen, so every other id falls through to
		// default.
		switch (v.getId()) {
		case R.id.goback:
			finish();
			break;

		default:
			break;
		}
	}

}
