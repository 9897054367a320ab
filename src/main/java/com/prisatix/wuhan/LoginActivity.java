/*
 * Logs a member in to both the app server and the chat service with the same account and password.
 * The fields are prefilled from the "wuhanapp" preferences. SetRequest validates the input, then
 * posts the credentials, the location from AppContoroller and a client id. Right after that it
 * starts LogHuanXin without waiting for the HTTP reply. On a server res of 1, ProcessResults
 * copies the profile into AppContoroller and preferences, calls SavePeople, returns RESULT_OK and
 * finishes. A successful chat login separately records the credentials, loads groups and
 * conversations, and seeds three built-in contact entries.
 */
package com.prisatix.wuhan;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.applib.controller.HXSDKHelper;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.chatuidemo.DemoHXSDKHelper;
import com.easemob.chatuidemo.db.UserDao;
import com.easemob.chatuidemo.domain.User;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.prisatix.wuhan.app.AppContoroller;
import com.prisatix.wuhan.entity.LoginEntity;
import com.prisatix.wuhan.util.SetState;
import com.prisatix.wuhan.util.progressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * 登录界面
 */
public class LoginActivity extends Activity implements View.OnClickListener{

	private LoginEntity entity;
	private EditText mobile;
	private EditText pwd;
	private String loginurl =AppContoroller.url("http://203.0.113.10:8051/json/member/login.aspx");

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The chat SDK is initialised with the application context here, before LogHuanXin calls
		// EMChatManager.
		EMChat.getInstance().init(getApplicationContext());
		EMChat.getInstance().setDebugMode(true);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_loginactivity);
		SetState.setTranslucentStatus(this);
		InitView();
	}
	
	private void InitView() {
		
		findViewById(R.id.goback).setOnClickListener(this);
		findViewById(R.id.forgotpassword_bt).setOnClickListener(this);
		findViewById(R.id.registered_bt).setOnClickListener(this);
		findViewById(R.id.wx_login).setOnClickListener(this);
		findViewById(R.id.qq_login).setOnClickListener(this);
		findViewById(R.id.wb_login).setOnClickListener(this);
		findViewById(R.id.login).setOnClickListener(this);
		
		mobile = (EditText) findViewById(R.id.mobile);
		
		pwd = (EditText) findViewById(R.id.pwd);
		
		ReadSavedAccount();
	}
	
	/**
	 * 读取本地保存的账号和密码
	 */
	private void ReadSavedAccount() {
		// Uses the same "wuhanapp" file that ProcessResults writes. Missing keys fall back to "",
		// so both fields start blank on first use.
		SharedPreferences mysharedPreferences = getSharedPreferences(
				"wuhanapp", Activity.MODE_PRIVATE);	
		String name = mysharedPreferences.getString("name", "");
		String password = mysharedPreferences.getString("pwd", "");
		mobile.setText(name);
		pwd.setText(password);
		
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.goback:
			finish();
			break;
			
		case R.id.forgotpassword_bt:
			intent.setClass(this, PasswordBackActivity.class);
			startActivity(intent);
			break;
			
		case R.id.login:
			SetRequest();
			break;
			
		case R.id.registered_bt:
			intent.setClass(this, RegisteredActivity.class);
			startActivity(intent);
			break;
			
		default:
			break;
		}
		
		
	}
	
	private void SetRequest() {
		
		if (IsRequestParam()) {
			
			RequestParams params = new RequestParams();
			// The credentials go in the request body, while location, client id and type go in the
			// query string.
			params.addBodyParameter("loginname", mobile.getText().toString().trim());
			params.addBodyParameter("loginpwd", pwd.getText().toString().trim());
			params.addQueryStringParameter("province", AppContoroller.getController().getProvince());
			params.addQueryStringParameter("city", AppContoroller.getController().getCity());
			params.addQueryStringParameter("area", AppContoroller.getController().getDistrict());
			params.addQueryStringParameter("address", AppContoroller.getController().getAddress());
			// Longitude and latitude are turned into text with String.valueOf before being sent.
			params.addQueryStringParameter("lng", String.valueOf(AppContoroller.getController().getLng()));
			params.addQueryStringParameter("lat", String.valueOf(AppContoroller.getController().getLat()));
			
			//记录机器码
			String clientid = AppContoroller.getController().getClientid();
			// Client id lookup order is the controller value, then the "clientid" preferences
			// file, then an empty string, so the parameter is always present.
			if(TextUtils.isEmpty(clientid)){
                  String getclientid = Getclientid();
                  if(getclientid == null){
                	  getclientid = "";
                  }
                  params.addQueryStringParameter("clientid", getclientid);
			}else{
				  params.addQueryStringParameter("clientid",clientid );
			}
			
			params.addQueryStringParameter("type", "android");
			SendPostRequest(params, loginurl);
			
			// The chat login starts in parallel with the HTTP login and does not depend on its
			// result, so either one can succeed while the other fails.
			LogHuanXin(mobile.getText().toString().trim(), pwd.getText().toString().trim());
			
		}
		
		
	}

	/**
	 * 获得机器码
	 * @return
	 */
	private String Getclientid() {
		SharedPreferences mysharedPreferences = getSharedPreferences(
				"clientid", Activity.MODE_PRIVATE);	
		// Defaults to null when the key is absent; SetRequest turns that null into "".
		String clientid = mysharedPreferences.getString("clientid", null);
		return clientid;
				
	}

	/**
	 * 请求联网
	 * @param params
	 * @param url
	 */
	private void SendPostRequest(RequestParams params, String url) {
		
		new HttpUtils().send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			// Assigned in onStart and relied on by onFailure and onSuccess to dismiss the dialog.
			private progressDialog dialog;

			@Override
			public void onStart() {
				dialog = new progressDialog();
				dialog.ShowDialog(LoginActivity.this);
			}
			
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				dialog.DisMiss();
				Toast.makeText(LoginActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
				
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				dialog.DisMiss();
				Log.e("登录返回", arg0.result);
				Gson gson = new Gson();
				// Replaces the entity field, which ProcessResults and SavePeople then read.
				entity = gson.fromJson(arg0.result, LoginEntity.class);
				ProcessResults();
				
			}
		});
		
	}

	/**
	 * 处理返回结果
	 */
	private void ProcessResults() {
		
		// Only res 1 counts as success. Any other value shows the server's msg and keeps the
		// screen open.
		if (entity.getRes() == 1) {
			
			//保存当前用户信息
			AppContoroller.getController().setMemberid(entity.getMemberid());
			AppContoroller.getController().setIsshop(entity.isIsshop());
			AppContoroller.getController().setShopisexamine(entity.isShopisexamine());
			AppContoroller.getController().setShopid(entity.getShopid());
			AppContoroller.getController().setFace(entity.getFace());
			AppContoroller.getController().setNickname(entity.getNickname());	
			//保存到本地
			SharedPreferences mysharedPreferences = getSharedPreferences(
					"wuhanapp", Activity.MODE_PRIVATE);	
			SharedPreferences.Editor edit = mysharedPreferences.edit();
			edit.putString("name", mobile.getText().toString().trim());
			// Only the trimmed account is stored under "name" and the "pwd" key is removed. After
			// this commit, ReadSavedAccount fills the password field with "" unless something else
			// writes that key.
			edit.remove("pwd");
			
			edit.putString("memberid", entity.getMemberid());
			edit.putBoolean("isshop", entity.isIsshop());
			edit.putBoolean("shopisexamine", entity.isShopisexamine());
			edit.putString("shopid", entity.getShopid());
			edit.putString("face", entity.getFace());
			edit.putString("nickname", entity.getNickname());
			// commit writes synchronously, so the stored profile exists before finish is called.
			edit.commit();
			
			AppContoroller.getController().setLoginentity(entity);
			
			// The empty Intent only carries RESULT_OK back to whichever screen started this login.
			LoginActivity.this.setResult(RESULT_OK, new Intent());
			//将当前用户的头像和昵称保存到本地
			SavePeople();
			finish();
		}else {
			Toast.makeText(this, entity.getMsg(), Toast.LENGTH_SHORT).show();
		}
		
	}

	/**
	 * 保存用户的头像和昵称
	 */
	private void SavePeople() {
		
		// The preferences file is named by the entered account, so each account used on the device
		// keeps its own nickname and face.
		SharedPreferences mysharedPreferences = getSharedPreferences(
				mobile.getText().toString(), Activity.MODE_PRIVATE);	
		SharedPreferences.Editor edit = mysharedPreferences.edit();
		edit.putString("nickname", entity.getNickname());
		edit.putString("face", entity.getFace());
		edit.commit();
	}
	/**
	 * 判断输入栏是否为空，号码是否为11位
	 * @return
	 */
	private boolean IsRequestParam() {
		// Starts false and becomes true only when every check below passes; each failing check
		// shows its own toast.
		boolean ischeck = false;
		if (TextUtils.isEmpty(mobile.getText())) {
			Toast.makeText(this, "请输入账号", Toast.LENGTH_SHORT).show();
		}else if (TextUtils.isEmpty(pwd.getText())) {
			Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
		}else if(mobile.getText().toString().trim().length() != 11){
			Toast.makeText(this, "号码输入错误", Toast.LENGTH_SHORT).show();
		}
		else {
			ischeck = true;
		}
		return ischeck;
	}
	
	/**
	 * 登陆环信聊天
	 */
	private void LogHuanXin(final String userName,final String hx_pwd) {
				
		EMChatManager.getInstance().login(userName,hx_pwd,new EMCallBack() {//回调
					@Override
					public void onSuccess() {
						
						// The follow-up work is posted to the UI thread with runOnUiThread, and
						// initializeContacts reads resources and writes the contact store from
						// there.
						runOnUiThread(new Runnable() {
							public void run() {
								Log.d("main", "登陆聊天服务器成功！");
								AppContoroller.getController().setUserName(userName);
								AppContoroller.getController().setPassword(hx_pwd);
								AppContoroller.getController().setCurrentUser(userName);
								//去加载所有的群
								EMGroupManager.getInstance().loadAllGroups();
								EMChatManager.getInstance().loadAllConversations();
								initializeContacts();
							}
						});
					}
					
					@Override
					public void onProgress(int progress, String status) {
						
						
					}
					
					@Override
					public void onError(int code, String message) {
						Log.d("main", "登陆聊天服务器失败！message");
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(LoginActivity.this, "登陆聊天服务器失败", Toast.LENGTH_SHORT).show();
							}
						});
					}
				});
	}
	
	
		// 初始化默认的联系人列表："申请与通知"、"群聊"和"Robot"
		private void initializeContacts() {
			// Keys match each User's username. Because this is a HashMap, the list built from
			// values() has no fixed order.
			Map<String, User> userlist = new HashMap<String, User>();
			// 添加user"申请与通知"
			User newFriends = new User();
			newFriends.setUsername("item_new_friends");
			String strChat = getResources().getString(R.string.Application_and_notify);
			newFriends.setNick(strChat);

			userlist.put("item_new_friends", newFriends);
			// 添加"群聊"
			User groupUser = new User();
			String strGroup = getResources().getString(R.string.group_chat);
			groupUser.setUsername("item_groups");
			groupUser.setNick(strGroup);
			groupUser.setHeader("");
			userlist.put("item_groups", groupUser);

			// 添加"Robot"
			User robotUser = new User();
			String strRobot = getResources().getString(R.string.robot_chat);
			robotUser.setUsername("item_robots");
			robotUser.setNick(strRobot);
			robotUser.setHeader("");
			userlist.put("item_robots", robotUser);

			// 存入内存
			((DemoHXSDKHelper) HXSDKHelper.getInstance()).setContactList(userlist);

			// 存入db
			UserDao dao = new UserDao(LoginActivity.this);
			List<User> users = new ArrayList<User>(userlist.values());
			dao.saveContactList(users);
		}
	
}
