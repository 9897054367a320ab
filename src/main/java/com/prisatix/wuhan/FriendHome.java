/*
 * Shows another member's profile and lets the user add or remove them as a friend or start a chat.
 * InitView reads the friend id from the launching intent, and GetFriendData POSTs it with the
 * user's member id. On success InitData fills the views and SavePeople caches the friend's
 * nickname and face. The tag on operationstatus holds the current action, 1 for add and 2 for
 * delete: InitData sets it from the response, AddOrDelectFriend reads it to choose a request, and
 * SendHttpPost flips it when the server accepts the change. Chat and add/delete do nothing until
 * the details have loaded.
 */
package com.prisatix.wuhan;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.prisatix.wuhan.activity.ChatActivity;
import com.prisatix.wuhan.app.AppContoroller;
import com.prisatix.wuhan.entity.FriendDetailsEntity;
import com.prisatix.wuhan.entity.OnlyHint;
import com.prisatix.wuhan.util.SetState;
import com.prisatix.wuhan.util.progressDialog;
import com.prisatix.wuhan.view.XCRoundImageViewByXfermode;

/**
 * 好友主页
 */
public class FriendHome extends Activity implements OnClickListener {
	private String detailurl = AppContoroller.url("http://203.0.113.10:8051/json/friend/detail.aspx");
	private String addurl = AppContoroller.url("http://203.0.113.10:8051/json/friend/add.aspx");
	private String delecturl = AppContoroller.url("http://203.0.113.10:8051/json/friend/delete.aspx");
	private XCRoundImageViewByXfermode face;
	private TextView name;
	private Drawable drawable;
	private TextView gengerandage;
	private TextView operationstatus;
	/**
	 * Stays null until the detail request succeeds; InitiaTeChat checks it before use.
	 */
	private FriendDetailsEntity detailsEntity;
	private String friendid;
	private OnlyHint onlyHint;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_friendhome);
		SetState.setTranslucentStatus(this);
		InitView();
	}

	private void InitView() {
		findViewById(R.id.goback).setOnClickListener(this);
		// Set by the launching screen; FindActivity passes the tapped entity's id under this key.
		friendid = getIntent().getStringExtra("friendid");
		face = (XCRoundImageViewByXfermode) findViewById(R.id.face);
		name = (TextView) findViewById(R.id.name);
		gengerandage = (TextView) findViewById(R.id.gengerandage);
		operationstatus = (TextView) findViewById(R.id.operationstatus);
		operationstatus.setOnClickListener(this);
		findViewById(R.id.remarkbutton).setOnClickListener(this);
		findViewById(R.id.initiatechat).setOnClickListener(this);
		GetFriendData();
	}

	/**
	 * 获取好友信息
	 */
	private void GetFriendData() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("memberid", AppContoroller
				.getController().getMemberid());
		params.addQueryStringParameter("friendid", friendid);
		new HttpUtils().send(HttpMethod.POST, detailurl, params,
				new RequestCallBack<String>() {
					private progressDialog dialog;

					@Override
					public void onStart() {
						dialog = new progressDialog();
						dialog.ShowDialog(FriendHome.this);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						dialog.DisMiss();
						Toast.makeText(FriendHome.this, "请求失败，请稍后重试！",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dialog.DisMiss();
						Log.e("好友主页", responseInfo.result);
						Gson gson = new Gson();
						detailsEntity = gson.fromJson(responseInfo.result,
								FriendDetailsEntity.class);
						InitData();
					}
				});
	}

	/**
	 * 获取数据成功 根据接口数据初始化界面
	 */
	private void InitData() {
		BitmapUtils bitmapUtils = new BitmapUtils(this);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.icon_default_face);
		// If the face image fails to load, the default face icon is shown instead.
		bitmapUtils.display(face, detailsEntity.getFace());
		name.setText(detailsEntity.getNickname());
		// Only "男" gets the male icon; any other value, including null, gets the female one.
		if ("男".equals(detailsEntity.getGender())) {
			drawable = getResources().getDrawable(R.drawable.icon_gender_male);
		} else {
			drawable = getResources().getDrawable(R.drawable.icon_gender_female);
		}
		// setCompoundDrawables draws with the drawable's own bounds, so the bounds are set to its
		// minimum size first; without them the icon would not show.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		gengerandage.setText(detailsEntity.getAge());
		gengerandage.setCompoundDrawables(drawable, null, null, null);
		// Only "false", in any letter case, means not a friend; any other value, null included,
		// shows the delete action.
		if ("false".equalsIgnoreCase(detailsEntity.getIsfriend())) {
			operationstatus.setText("添加好友");
			operationstatus.setTag(1);
		} else {
			operationstatus.setText("删除好友");
			operationstatus.setTag(2);
		}
		SavePeople();

	}

	/**
	 * 保存好友头像和昵称
	 */
	private void SavePeople() {
		// The preferences file is named after the friend's login name, so each friend has one file
		// and every later load overwrites its nickname and face.
		SharedPreferences mySharedPreferences = getSharedPreferences(
				detailsEntity.getFriendloginname(), Activity.MODE_PRIVATE);
		// 实例化SharedPreferences.Editor对象
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		// 用putString的方法保存数据
		editor.putString("nickname", detailsEntity.getNickname());
		editor.putString("face", detailsEntity.getFace());
		editor.commit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goback:
			finish();
			break;
		case R.id.operationstatus:
			AddOrDelectFriend();
			break;
		case R.id.initiatechat:
			InitiaTeChat();
			break;
		default:
			break;
		}
	}

	/**
	 * 发起会话
	 */
	private void InitiaTeChat() {
		if (detailsEntity == null) return;
		Intent intent = new Intent(this, ChatActivity.class);
		// The friend's login name, not friendid, identifies the chat partner; the same name keys
		// the preferences written in SavePeople.
		intent.putExtra("userId", detailsEntity.getFriendloginname());
		intent.putExtra("chatType", 1);
		startActivity(intent);
	}

	/**
	 * 添加或删除好友 通过tag判断
	 */
	private void AddOrDelectFriend() {
		// A missing tag means the details have not loaded yet, so the click is ignored.
		if (operationstatus.getTag() == null) return;
		// Tag 1 adds the friend; any other tag, which InitData only sets to 2, deletes.
		if (((Integer) operationstatus.getTag()) == 1) {
			// 添加好友
			AddFriend();
		} else {
			// 删除好友
			DelectFriend();
		}
	}

	/**
	 * 删除好友
	 */
	private void DelectFriend() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("memberid", AppContoroller
				.getController().getMemberid());
		params.addQueryStringParameter("friendid", friendid);
		// Adding and deleting send the same parameters; only the URL tells the server which change
		// to make.
		SendHttpPost(params, delecturl);
	}

	/**
	 * 添加好友
	 */
	private void AddFriend() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("memberid", AppContoroller
				.getController().getMemberid());
		params.addQueryStringParameter("friendid", friendid);
		SendHttpPost(params, addurl);
	}

	/**
	 * 发送请求 添加或删除
	 */
	private void SendHttpPost(RequestParams params, final String url) {
		new HttpUtils().send(HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					private progressDialog dialog;

					@Override
					public void onStart() {
						dialog = new progressDialog();
						dialog.ShowDialog(FriendHome.this);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						dialog.DisMiss();
						Toast.makeText(FriendHome.this, "操作失败，请重试!",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dialog.DisMiss();
						Gson gson = new Gson();
						onlyHint = gson.fromJson(responseInfo.result,
								OnlyHint.class);
						if (onlyHint.getRes() == 1) {
							// The URL this call was made with decides the new state: a successful
							// add switches to delete (tag 2), and a successful delete switches
							// back to add (tag 1).
							if (url.equals(addurl)) {
								operationstatus.setText("删除好友");
								operationstatus.setTag(2);
							} else {
								operationstatus.setText("添加好友");
								operationstatus.setTag(1);
							}
						} else {
							// When the server refuses, its message is shown and the tag is
							// unchanged, so the same action can be tried again.
							Toast.makeText(FriendHome.this, onlyHint.getMsg(),
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}
}
