/*
 * Shows the signed-in member's collection as a grid of pictures. InitView computes a cell size and
 * then starts a POST carrying the member id. On success the JSON is parsed into MyCollectionEntity
 * and passed, with the size, to a new MyCollectionAdapter. A failed request only shows a toast.
 */
package com.prisatix.wuhan;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.GridView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.prisatix.wuhan.adapter.MyCollectionAdapter;
import com.prisatix.wuhan.app.AppContoroller;
import com.prisatix.wuhan.entity.MyCollectionEntity;
import com.prisatix.wuhan.util.ScreenSize;
import com.prisatix.wuhan.util.SetState;
import com.prisatix.wuhan.util.progressDialog;

public class MyCollection extends Activity implements OnClickListener {

	private GridView gridview;

	private String listurl = AppContoroller.url("http://203.0.113.10:8051/json/member/collection/list.aspx");

	private MyCollectionEntity myCollectionEntity;

	private int picSize;// 图片大小

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_mycollection);
		SetState.setTranslucentStatus(this);
		InitView();
	}

	private void InitView() {
		findViewById(R.id.goback).setOnClickListener(this);
		gridview = (GridView) findViewById(R.id.gridview);
		// Two columns share the screen width minus 24 dip of spacing; e.g. a 1080 px screen where
		// dip2px returns 72 gives (1080 - 72) / 2 = 504 px per picture. It is computed before the
		// request so the adapter already has it.
		picSize = (ScreenSize.getwidthsize(this) - ScreenSize.dip2px(this, 24)) / 2;
		GetColloctionData();
	}
	
	private void GetColloctionData() {
		RequestParams params=new RequestParams();
		params.addQueryStringParameter("memberid", AppContoroller.getController().getMemberid());
		HttpUtils httpUtils=new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, listurl, params, new RequestCallBack<String>() {
			// Shown in onStart and dismissed in both outcome callbacks before anything else runs.
			private progressDialog dialog;
			@Override
			public void onStart() {
				dialog=new progressDialog();
				dialog.ShowDialog(MyCollection.this);
			}
			
			@Override
			public void onFailure(HttpException exception, String error) {
				dialog.DisMiss();
				Toast.makeText(MyCollection.this, "请求失败", Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dialog.DisMiss();
				Gson g =new Gson();
				// The parsed entity is kept in the field for InItList, which builds a fresh
				// adapter on every successful load.
				myCollectionEntity=g.fromJson(responseInfo.result, MyCollectionEntity.class);
				InItList();
			}
		});
	}

	private void InItList() {
		MyCollectionAdapter adapter =new MyCollectionAdapter(this,picSize,myCollectionEntity);
		gridview.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goback:
			finish();
			break;

		default:
			break;
		}

	}

}
