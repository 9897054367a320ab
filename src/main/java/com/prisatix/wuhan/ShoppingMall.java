/*
 * Loads the mall's home data once in onCreate with a GET and fills two views from the same
 * CarmalEntity. One is a grid of hot categories, the other a list of categories with their goods.
 * Tapping a grid cell opens Classificationofgoods with that category's id, and the search button
 * opens FindProduct. carmalEntity is shared by the load callback and onItemClick, and the grid
 * only has cells after onSuccess has set its adapter.
 */
package com.prisatix.wuhan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.prisatix.wuhan.adapter.ClassifyListAdapter;
import com.prisatix.wuhan.adapter.HotClassifyAdapter;
import com.prisatix.wuhan.app.AppContoroller;
import com.prisatix.wuhan.entity.CarmalEntity;
import com.prisatix.wuhan.util.ScreenSize;
import com.prisatix.wuhan.util.SetState;
import com.prisatix.wuhan.util.progressDialog;
import com.prisatix.wuhan.view.MyGridView;
import com.prisatix.wuhan.view.MyListView;

/**
 * 商城首页：热门分类，各分类及其商品，搜索商品
 */
public class ShoppingMall extends Activity implements OnClickListener, OnItemClickListener {
	private String url = AppContoroller.url("http://203.0.113.10:8051/json/product/index.aspx");
	private MyGridView gridview;
	private MyListView listview;
	/**
	 * Set only in onSuccess; onItemClick indexes its getCate list by the tapped position.
	 */
	private CarmalEntity carmalEntity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_shoppingmall);
		SetState.setTranslucentStatus(this);
		findViewById(R.id.goback).setOnClickListener(this);
		findViewById(R.id.search).setOnClickListener(this);
		gridview = (MyGridView) findViewById(R.id.gridview);
		gridview.setOnItemClickListener(this);
		listview = (MyListView) findViewById(R.id.listview);
		GetCarmal();
	}

	private void GetCarmal() {
		// Empty params, so the request carries no member id or filter.
		new HttpUtils().send(HttpMethod.GET, url, new RequestParams(), new RequestCallBack<String>() {
			private progressDialog dialog;

			@Override
			public void onStart() {
				dialog = new progressDialog();
				dialog.ShowDialog(ShoppingMall.this);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				dialog.DisMiss();
				Toast.makeText(ShoppingMall.this, "加载失败，请重试！", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dialog.DisMiss();
				carmalEntity = new Gson().fromJson(responseInfo.result, CarmalEntity.class);
				int width = ScreenSize.getwidthsize(ShoppingMall.this);
				// Grid cell width is the screen width less 40 dp, split into 4. For example, on a
				// 1080 px screen where dip2px gives 120 px for 40 dp, each cell is (1080 − 120) /
				// 4 = 240 px.
				gridview.setAdapter(new HotClassifyAdapter(ShoppingMall.this, (width - ScreenSize.dip2px(ShoppingMall.this, 40)) / 4,
						carmalEntity, new BitmapUtils(ShoppingMall.this)));
				// List items get a third of the screen width less 32 dp. Integer division drops
				// the remainder; for example, (1080 − 96) / 3 = 328.
				listview.setAdapter(new ClassifyListAdapter(ShoppingMall.this, (width - ScreenSize.dip2px(ShoppingMall.this, 32)) / 3,
						carmalEntity));
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goback:
			finish();
			break;
		case R.id.search:
			startActivity(new Intent(this, FindProduct.class));
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, Classificationofgoods.class);
		// The grid position maps straight onto getCate, so the grid has to show the categories in
		// that list's order for the right id to be sent.
		intent.putExtra("cateid", carmalEntity.getCate().get(position).getId());
		startActivity(intent);
	}
}
