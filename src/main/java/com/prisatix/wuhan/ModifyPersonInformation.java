/*
 * Lets the user edit one profile field, chosen by the "type" intent extra and prefilled from
 * "typevalue", then posts the new value to the member info update endpoint. onCreate reads both
 * extras before InitView, which uses them for the title and the initial text. A text watcher shows
 * or hides a clear button. The save button runs HttpPostSend, whose success callback sets
 * RESULT_OK and finishes; for the "nickname" type it also pushes the name to the chat SDK's user
 * profile on a background thread.
 */
package com.prisatix.wuhan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.applib.controller.HXSDKHelper;
import com.easemob.chatuidemo.DemoHXSDKHelper;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.prisatix.wuhan.app.AppContoroller;
import com.prisatix.wuhan.entity.OnlyHint;
import com.prisatix.wuhan.util.SetState;
import com.prisatix.wuhan.util.progressDialog;

public class ModifyPersonInformation extends Activity implements
		TextWatcher, OnClickListener {
	private TextView title;
	private EditText edittext;
	private ImageView empty_bt;

	private String url = AppContoroller.url("http://203.0.113.10:8051/json/member/info/update.aspx");
	/**
	 * Used both to pick the title and as the request parameter name, so the server gets the new
	 * value under exactly this key; e.g. type "realname" posts realname=<trimmed text>.
	 */
	private String type;
	private String typevalue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_modifyperson);
		SetState.setTranslucentStatus(this);
		Intent intent = getIntent();
		type = intent.getStringExtra("type");
		typevalue = intent.getStringExtra("typevalue");
		InitView();
	}

	private void InitView() {
		title = (TextView) findViewById(R.id.title);
		edittext = (EditText) findViewById(R.id.edittext);
		edittext.addTextChangedListener(this);
		empty_bt = (ImageView) findViewById(R.id.empty_bt);
		empty_bt.setOnClickListener(this);
		findViewById(R.id.goback).setOnClickListener(this);
		findViewById(R.id.save).setOnClickListener(this);
		// Any type other than "nickname" or "realname", including a missing extra, falls through
		// to the last title.
		if ("nickname".equals(type)) {
			title.setText("昵称修改");
		} else if ("realname".equals(type)) {
			title.setText("姓名修改");
		} else {
			title.setText("年龄");
		}
		edittext.setText(typevalue);
	}

	@Override
	public void afterTextChanged(Editable s) {
		if ("".equals(s.toString().trim())) {
			empty_bt.setVisibility(View.GONE);
		} else {
			empty_bt.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goback:
			finish();
			break;
		case R.id.save:
			HttpPostSend();
			break;
		case R.id.empty_bt:
			edittext.setText("");
			break;
		}
	}

	private void HttpPostSend() {
		// Only zero-length text is rejected; text of only spaces passes this check and is sent
		// trimmed, as an empty value.
		if (TextUtils.isEmpty(edittext.getText())) {
			Toast.makeText(this, "请输入数据", Toast.LENGTH_SHORT).show();
		} else {
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("memberid", AppContoroller
					.getController().getMemberid());
			params.addQueryStringParameter(type, edittext.getText().toString().trim());
			HttpUtils httpUtils = new HttpUtils();
			httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
					new RequestCallBack<String>() {
						// Created in onStart; the failure and success callbacks dismiss it, so
						// they rely on onStart having run first.
						private progressDialog dialog;

						@Override
						public void onStart() {
							dialog = new progressDialog();
							dialog.ShowDialog(ModifyPersonInformation.this);
						}

						@Override
						public void onFailure(HttpException exception,
								String message) {
							dialog.DisMiss();
							Toast.makeText(ModifyPersonInformation.this, "操作失败",
									Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							dialog.DisMiss();
							Gson g = new Gson();
							OnlyHint onlyHint = g.fromJson(responseInfo.result,OnlyHint.class);
							// A res of 1 means success; any other value shows the server's message
							// and leaves the screen open for another try.
							if (onlyHint.getRes() == 1) {
								if("nickname".equals(type)){
									// Reads the field again when the response arrives, rather than
									// reusing the value that was sent.
									updateRemoteNick(edittext.getText().toString().trim());
								}
								setResult(RESULT_OK);
								finish();
							} else {
								Toast.makeText(ModifyPersonInformation.this,onlyHint.getMsg(), Toast.LENGTH_SHORT).show();
							}
						}
					});
		}
	}

	private void updateRemoteNick(final String nickName) {
		new Thread(new Runnable() {
			// Runs off the main thread, and the result toast is posted back through runOnUiThread.
			public void run() {
				boolean updatenick = ((DemoHXSDKHelper) HXSDKHelper
						.getInstance()).getUserProfileManager()
						.updateParseNickName(nickName);
				// Skips all UI feedback once the activity is finishing.
				if (ModifyPersonInformation.this.isFinishing()) {
					return;
				}
				if (!updatenick) {
					runOnUiThread(new Runnable() {
						public void run() {
						}
					});
				} else {
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(
									ModifyPersonInformation.this,
									getString(R.string.toast_updatenick_success),
									Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}).start();
	}
}
