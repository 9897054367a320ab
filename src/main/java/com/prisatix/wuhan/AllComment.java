/*
 * Lists every comment for one product. The product id comes from the starting Intent,
 * GetProductComment builds a single POST with that id, ps 10000 and pn 1, and RequestComment
 * parses the JSON into a CommtentEntity and hands it to a new ProductCommentAdapter on the
 * ListView.
 */
package com.prisatix.wuhan;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.prisatix.wuhan.app.AppContoroller;
import com.prisatix.wuhan.adapter.ProductCommentAdapter;
import com.prisatix.wuhan.entity.CommtentEntity;
import com.prisatix.wuhan.util.SetState;
import com.prisatix.wuhan.util.progressDialog;

public class AllComment extends Activity implements View.OnClickListener {

	private String commenturl = AppContoroller.url("http://203.0.113.10:8051/json/comment/list.aspx");
	/**
	 * Product id from the "id" extra; it is sent as the productid query parameter.
	 */
	private String id;
	private ListView listview;
	private CommtentEntity commtentEntity;
	private ProductCommentAdapter commentAdapter;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_allcomment);
		
		SetState.setTranslucentStatus(this);
		InitView();
	}

	private void InitView() {
		id = getIntent().getStringExtra("id");
		listview = (ListView) findViewById(R.id.listview);
		findViewById(R.id.goback).setOnClickListener(this);
		GetProductComment();

	}

	private void GetProductComment() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("productid", id);
		// A ps of 10000 with pn 1 fetches everything in one request, so this screen never asks for
		// a later page.
		params.addQueryStringParameter("ps", "10000");
		params.addQueryStringParameter("pn", "1");
		RequestComment(params);
	}

	private void RequestComment(RequestParams params) {
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, commenturl, params,
				new RequestCallBack<String>() {
					// Created in onStart and dismissed in both onFailure and onSuccess.
					private progressDialog dialog;

					@Override
					public void onStart() {
						dialog = new progressDialog();
						dialog.ShowDialog(AllComment.this);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// On failure the dialog closes and the list stays empty, with no message
						// shown.
						dialog.DisMiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.e("===", responseInfo.result);
						dialog.DisMiss();
						Gson gson = new Gson();
						commtentEntity = gson.fromJson(responseInfo.result,
								CommtentEntity.class);
						// Each successful response builds a new adapter, which replaces any
						// previous one on the list.
						commentAdapter = new ProductCommentAdapter(
								AllComment.this, commtentEntity);
						listview.setAdapter(commentAdapter);
					}
				});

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
