/*
 * Collects a red-envelope count and amount, checks that both are filled in, and posts them
 * together with the member id, a type of "1" and the location and distance held by AppContoroller.
 * The server's reply is parsed as a RedmoneyEntity. A res of 0 shows the server message and keeps
 * the form open. Any other res saves the raw reply through SaveChatUtil and finishes with
 * RESULT_OK.
 */
package com.prisatix.wuhan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.prisatix.wuhan.app.AppContoroller;
import com.prisatix.wuhan.dbutils.SaveChatUtil;
import com.prisatix.wuhan.entity.RedmoneyEntity;
import com.prisatix.wuhan.util.SetState;
import com.prisatix.wuhan.util.progressDialog;

/***
 * 功能：红包设置页面
 */
public class EnvelopeSetting extends Activity implements OnClickListener {

	private String url = AppContoroller.url("http://203.0.113.10:8051/json/redmoney/pub.aspx");
	private EditText number;
	private EditText price;
	/**
	 * Last parsed server reply; only res and msg are read.
	 */
	private RedmoneyEntity entity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_envelopesetting);
		SetState.setTranslucentStatus(this);
		InitView();
	}

	private void InitView() {
		findViewById(R.id.goback).setOnClickListener(this);
		findViewById(R.id.sendbutton).setOnClickListener(this);
		number = (EditText) findViewById(R.id.number);
		price = (EditText) findViewById(R.id.price);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goback:
			finish();
			break;
		case R.id.sendbutton:
			SendRedmoney();

			break;

		default:
			break;
		}
	}

	private void SendRedmoney() {
		if (IsEffective()) {

			RequestParams params = new RequestParams();
			// All values go in as query-string parameters even though the request is sent with
			// POST.
			params.addQueryStringParameter("memberid", AppContoroller
					.getController().getMemberid());
			params.addQueryStringParameter("count", number.getText().toString()
					.trim());
			params.addQueryStringParameter("money", price.getText().toString()
					.trim());
			params.addQueryStringParameter("type", "1");
			// Latitude and longitude are converted with String.valueOf; distance is passed as
			// stored in the controller.
			params.addQueryStringParameter("lng", String
					.valueOf(AppContoroller.getController().getLng()));
			params.addQueryStringParameter("lat", String
					.valueOf(AppContoroller.getController().getLat()));
			params.addQueryStringParameter("distance", AppContoroller
					.getController().getDistance());
			SendHttpPost(params);
		}

	}

	private void SendHttpPost(RequestParams params) {
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					private progressDialog dialog;

					@Override
					public void onStart() {
						dialog = new progressDialog();
						dialog.ShowDialog(EnvelopeSetting.this);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						dialog.DisMiss();
						Toast.makeText(EnvelopeSetting.this, "操作失败", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dialog.DisMiss();
						// The raw reply is logged before parsing.
						Log.e("塞入红包", responseInfo.result);
						Gson gson = new Gson();
						entity = gson.fromJson(responseInfo.result,
								RedmoneyEntity.class);
						// A res of 0 is treated as rejection: the server's message is shown and no
						// result is set.
						if (entity.getRes() == 0) {
							Toast.makeText(EnvelopeSetting.this,
									entity.getMsg(), Toast.LENGTH_SHORT).show();
						} else {
							// The raw JSON reply, not the parsed entity, is handed to SaveChatUtil
							// along with the constant 2.
							SaveChatUtil.AddChatdata(EnvelopeSetting.this,
									responseInfo.result, 2);
							Intent intent = new Intent();
							setResult(RESULT_OK, intent);
							finish();
						}
					}
				});
	}

	/**
	 * Checks only that each field is non-empty, in order count then amount, so only the first
	 * missing field is reported. Input made only of spaces passes here and is sent as an empty
	 * string after trim.
	 */
	private boolean IsEffective() {

		if (TextUtils.isEmpty(number.getText())) {
			Toast.makeText(this, "请输入红包个数", Toast.LENGTH_SHORT).show();
			return false;
		} else if (TextUtils.isEmpty(price.getText())) {
			Toast.makeText(this, "请输入红包金额", Toast.LENGTH_SHORT).show();
			return false;
		}

		return true;
	}
}
