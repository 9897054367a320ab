/*
 * Searches members by nickname, lists the results and opens a friend's home page on tap. Determine
 * checks the input, and RequestList POSTs it. On success the JSON is parsed into a FindUserEntity
 * and set on the list through a new FindAdapter. Tapping a row sends a user who has no member id
 * to LoginActivity instead of FriendHome.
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
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.prisatix.wuhan.adapter.FindAdapter;
import com.prisatix.wuhan.app.AppContoroller;
import com.prisatix.wuhan.entity.FindUserEntity;
import com.prisatix.wuhan.entity.FindUserEntity.Entity;
import com.prisatix.wuhan.util.SetState;
import com.prisatix.wuhan.util.progressDialog;

public class FindActivity extends Activity implements OnClickListener,
		OnItemClickListener {
	// 搜索输入框
	private EditText findbutton;
	private ListView listview;
	private FindUserEntity findUserEntity;
	private FindAdapter adapter;
	private String url = AppContoroller.url("http://203.0.113.10:8051/json/member/info/list.aspx");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_find);
		SetState.setTranslucentStatus(this);
		Initview();
	}

	/**
	 * 初始化控件
	 */
	private void Initview() {
		findViewById(R.id.goback).setOnClickListener(this);
		findbutton = (EditText) findViewById(R.id.findbutton);
		listview = (ListView) findViewById(R.id.listview);
		listview.setOnItemClickListener(this);
		findViewById(R.id.determine).setOnClickListener(this);
		// Makes the search field focusable and editable by touch so the user can type into it.
		findbutton.setFocusable(true);
		findbutton.setEnabled(true);
		findbutton.setFocusableInTouchMode(true);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goback:
			finish();
			break;

		case R.id.determine:
			Determine();
			break;
		default:
			break;
		}
	}

	/*
	 * 点击确定 进行查找
	 */
	private void Determine() {
		// An empty field only shows a toast and no request is sent.
		if (TextUtils.isEmpty(findbutton.getText())) {
			Toast.makeText(this, "请输入昵称", Toast.LENGTH_SHORT).show();
		} else {
			RequestParams params = new RequestParams();
			// The trimmed nickname is sent as a query parameter even though the method is POST.
			params.addQueryStringParameter("nickname", findbutton.getText()
					.toString().trim());
			RequestList(params);
		}
	}

	/**
	 * 发送请求
	 */
	private void RequestList(RequestParams params) {
		new HttpUtils().send(HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					// Created in onStart, so onFailure and onSuccess rely on onStart having run
					// before them.
					private progressDialog dialog;

					@Override
					public void onStart() {
						dialog = new progressDialog();
						dialog.ShowDialog(FindActivity.this);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						dialog.DisMiss();
						Toast.makeText(FindActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dialog.DisMiss();
						Log.e("查找", responseInfo.result);
						Gson gson = new Gson();
						findUserEntity = gson.fromJson(responseInfo.result,
								FindUserEntity.class);
						// Each search builds a new adapter, which replaces the previous results
						// instead of adding to them.
						adapter = new FindAdapter(FindActivity.this,
								findUserEntity);
						listview.setAdapter(adapter);
					}
				});

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		// Login is checked when a row is tapped, not when the list loads; a null member id opens
		// LoginActivity and no friend id is passed.
		if (AppContoroller.getController().getMemberid() == null) {
			intent.setClass(FindActivity.this, LoginActivity.class);
		} else {
			// The cast expects the adapter's items to be FindUserEntity.Entity; the item's id
			// becomes the "friendid" extra that FriendHome reads.
			Entity entity = (Entity) parent.getItemAtPosition(position);
			intent.setClass(FindActivity.this, FriendHome.class);
			intent.putExtra("friendid", entity.getId());
		}
		startActivity(intent);
	}
}
