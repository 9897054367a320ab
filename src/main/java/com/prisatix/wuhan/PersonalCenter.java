/*
 * Member hub screen: it fetches the current member's details from the detail endpoint once, at
 * creation, and shows the nickname and round head picture. Its rows open the attribute, wallet,
 * collection, friends and settings screens. Nothing here refetches when those screens return, so
 * edits made in PersonAttribute appear in this screen only after it is created again.
 */
package com.prisatix.wuhan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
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
import com.lidroid.xutils.http.client.HttpRequest;
import com.prisatix.wuhan.app.AppContoroller;
import com.prisatix.wuhan.entity.InfoEntity;
import com.prisatix.wuhan.util.SetState;
import com.prisatix.wuhan.util.progressDialog;
import com.prisatix.wuhan.view.XCRoundImageViewByXfermode;

public class PersonalCenter extends Activity implements View.OnClickListener{
	
	private String url = AppContoroller.url("http://203.0.113.10:8051/json/member/info/detail.aspx");
	private TextView nickname;
	private XCRoundImageViewByXfermode headpic;
	private InfoEntity infoEntity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_personalcenter);
		SetState.setTranslucentStatus(this);
		InitView();
	}
	/**
	 * GetUserInfo is called before the views are looked up; this works only because its callback,
	 * which writes nickname and headpic, arrives after InitView has finished binding them.
	 */
	private void InitView() {
		GetUserInfo();
		findViewById(R.id.goback).setOnClickListener(this);
		nickname = (TextView) findViewById(R.id.nickname);
		headpic = (XCRoundImageViewByXfermode) findViewById(R.id.headpic);
		
		findViewById(R.id.personattribute).setOnClickListener(this);
		findViewById(R.id.personwallet).setOnClickListener(this);
		findViewById(R.id.personcollection).setOnClickListener(this);
		findViewById(R.id.personfriend).setOnClickListener(this);
		findViewById(R.id.personset).setOnClickListener(this);
		
	}
	@Override
	public void onClick(View v) {
		Intent intent=new Intent();
		switch (v.getId()) {
		case R.id.goback:
			finish();
			break;
		case R.id.personattribute:
			intent.setClass(this,PersonAttribute.class);
			startActivity(intent);
			break;
		case R.id.personwallet:
			intent.setClass(this,MyWallet.class);
			startActivity(intent);
			break;
		case R.id.personcollection:
			intent.setClass(this,MyCollection.class);
			startActivity(intent);
			break;
		case R.id.personfriend:
			intent.setClass(this,MyFriendAndGroup.class);
			startActivity(intent);
			break;
		case R.id.personset:
			intent.setClass(this,AppSetActivity.class);
			startActivity(intent);
			break;
		}
	}
	/**
	 * Same request as the attribute screen: the member id is sent as a query parameter, and a
	 * progress dialog shows from onStart until either callback. A success fills the nickname and
	 * head picture, falling back to the default face if the image fails to load.
	 */
	private void GetUserInfo() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("memberid",AppContoroller.getController().getMemberid());
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			// Set in onStart; both callbacks dismiss it.
			private progressDialog dialog;
			
			@Override
			public void onStart() {
				dialog = new progressDialog();
				dialog.ShowDialog(PersonalCenter.this);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				dialog.DisMiss();
				Toast.makeText(PersonalCenter.this, "加载失败",Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				// Logs the raw response at error level before parsing.
				Log.e("个人信息", response.result);
				dialog.DisMiss();
				Gson gson = new Gson();
				infoEntity = gson.fromJson(response.result, InfoEntity.class);
				nickname.setText(infoEntity.getNickname());
				
				BitmapUtils bitmapUtils = new BitmapUtils(PersonalCenter.this);
				bitmapUtils.configDefaultLoadFailedImage(R.drawable.icon_default_face);
				bitmapUtils.display(headpic, infoEntity.getFace());
				
				
			}
			
		});
	}
}
