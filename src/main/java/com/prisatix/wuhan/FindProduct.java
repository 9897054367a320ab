/*
 * Searches products by keyword, shows them in a grid and opens ProductDetails on tap. InitView
 * works out the image size once. Determine checks the keyword, and SendRequest POSTs it. The
 * parsed ProductListEntity and that size then go to a new ProductListAdapter. A response whose res
 * is not 1 shows a busy message and leaves the grid as it was.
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
import android.widget.GridView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.prisatix.wuhan.app.AppContoroller;
import com.prisatix.wuhan.adapter.ProductListAdapter;
import com.prisatix.wuhan.entity.ProductListEntity;
import com.prisatix.wuhan.entity.ProductListEntity.Product;
import com.prisatix.wuhan.util.ScreenSize;
import com.prisatix.wuhan.util.SetState;
import com.prisatix.wuhan.util.progressDialog;

/**
 * 查找商品
 */
public class FindProduct extends Activity implements OnClickListener,
		OnItemClickListener {
	private EditText conditions;
	private String url = AppContoroller.url("http://203.0.113.10:8051/json/product/list.aspx");
	private int picSize;
	private ProductListEntity listEntity;
	private ProductListAdapter adapter;
	private GridView gridview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_findproduct);
		SetState.setTranslucentStatus(this);
		InitView();
	}

	private void InitView() {
		// The image width is half of the screen width minus 24dp. For example, on a 1080px screen
		// where dip2px returns 72, the width is (1080 - 72) / 2 = 504px.
		picSize = (ScreenSize.getwidthsize(this) - ScreenSize.dip2px(this, 24)) / 2;
		findViewById(R.id.goback).setOnClickListener(this);
		findViewById(R.id.determine).setOnClickListener(this);
		gridview = (GridView) findViewById(R.id.gridview);
		gridview.setOnItemClickListener(this);
		conditions = (EditText) findViewById(R.id.conditions);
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

	private void Determine() {
		// An empty keyword only shows a toast and no request is sent.
		if (TextUtils.isEmpty(conditions.getText())) {
			Toast.makeText(this, "请输入商品名称", Toast.LENGTH_SHORT).show();
		} else {
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("kw", conditions.getText()
					.toString().trim());
			// Every search sends pn "1" with the same fixed ps value, so the results come from a
			// single request and this screen does no paging.
			params.addQueryStringParameter("ps", "10000");
			params.addQueryStringParameter("pn", "1");
			SendRequest(params);
		}
	}

	private void SendRequest(RequestParams params) {
		new HttpUtils().send(HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					// Created in onStart, so both result callbacks rely on onStart having run
					// first to dismiss it.
					private progressDialog dialog;

					@Override
					public void onStart() {
						dialog = new progressDialog();
						dialog.ShowDialog(FindProduct.this);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						dialog.DisMiss();
						Toast.makeText(FindProduct.this, "加载失败，请重试！",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.e("==查找商品", responseInfo.result);
						dialog.DisMiss();
						Gson gson = new Gson();
						listEntity = gson.fromJson(responseInfo.result,
								ProductListEntity.class);
						// Only res == 1 counts as success; a completed HTTP call whose body has
						// another res only shows a toast.
						if (listEntity.getRes() == 1) {
							adapter = new ProductListAdapter(FindProduct.this,
									picSize, listEntity);
							gridview.setAdapter(adapter);
						} else {
							Toast.makeText(FindProduct.this, "服务器繁忙",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The cast expects grid items to be ProductListEntity.Product; the item's id goes to
		// ProductDetails as the "id" extra.
		Product product = (Product) parent.getItemAtPosition(position);
		Intent intent = new Intent();
		intent.setClass(FindProduct.this, ProductDetails.class);
		intent.putExtra("id", product.getId());
		startActivity(intent);
	}
}
