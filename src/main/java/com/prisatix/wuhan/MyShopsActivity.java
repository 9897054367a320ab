/*
 * Shows a seller's products in a grid, fetched from the order list endpoint with the signed-in
 * member as seller id. GetsellProduct builds the parameters and SendRequest posts them. The reply
 * is parsed into OrderEntity and passed to a SellsGoodsAdapter sized by picsize. Two text buttons
 * open ProductActivity or ShoporderActivity, and tapping a grid cell opens ProductDetails for that
 * product.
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.prisatix.wuhan.adapter.SellsGoodsAdapter;
import com.prisatix.wuhan.app.AppContoroller;
import com.prisatix.wuhan.entity.OrderEntity;
import com.prisatix.wuhan.entity.OrderEntity.Products;
import com.prisatix.wuhan.util.ScreenSize;
import com.prisatix.wuhan.util.SetState;
import com.prisatix.wuhan.util.progressDialog;

public class MyShopsActivity extends Activity implements OnClickListener,
		OnItemClickListener {

	private GridView gridview;

	private String url = AppContoroller.url("http://203.0.113.10:8051/json/order/list.aspx");

	private OrderEntity orderEntity;

	private int picsize;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_myshops);
		SetState.setTranslucentStatus(this);
		InItview();
	}

	private void InItview() {
		picsize = (ScreenSize.getwidthsize(this) - ScreenSize
				.dip2px(this, 40)) / 2;
		ImageView goback = (ImageView) findViewById(R.id.goback);
		goback.setOnClickListener(this);
		gridview = (GridView) findViewById(R.id.gridview);
		gridview.setOnItemClickListener(this);
		TextView product = (TextView) findViewById(R.id.product);
		product.setOnClickListener(this);
		TextView order_bt = (TextView) findViewById(R.id.order_bt);
		order_bt.setOnClickListener(this);
		GetsellProduct();
	}

	private void GetsellProduct() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("sellerid", AppContoroller
				.getController().getMemberid());
		// Only statuses 4 and 5 are requested, sent as one comma-joined value.
		params.addQueryStringParameter("status", "4,5");
		// ps is 10000 and pn is 1, and this is the only request the screen makes for the grid.
		params.addQueryStringParameter("ps", "10000");
		params.addQueryStringParameter("pn", "1");
		SendRequest(params);
	}

	/**
	 * Takes prepared parameters; its callback stores the parsed entity and then rebuilds the grid.
	 */
	private void SendRequest(RequestParams params) {
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					// Created in onStart; onFailure and onSuccess both dismiss it.
					private progressDialog dialog;

					@Override
					public void onStart() {
						dialog = new progressDialog();
						dialog.ShowDialog(MyShopsActivity.this);
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						dialog.DisMiss();
						Toast.makeText(MyShopsActivity.this, "加载失败，请重试!",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						dialog.DisMiss();
						Gson g = new Gson();
						orderEntity = g.fromJson(arg0.result, OrderEntity.class);
						InitList();
					}
				});
	}

	private void InitList() {
		SellsGoodsAdapter adapter = new SellsGoodsAdapter(MyShopsActivity.this,
				picsize, orderEntity);
		gridview.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		// Built on every click, but only the product and order branches use it.
		Intent intent=new Intent();
		switch (v.getId()) {
		case R.id.goback:
			finish();
			break;
		case R.id.product:
			intent.setClass(this, ProductActivity.class);
			startActivity(intent);
			break;
		case R.id.order_bt:
			intent.setClass(this, ShoporderActivity.class);
			startActivity(intent);
			
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// The cast requires the adapter's items to be OrderEntity.Products.
		Products entity = (Products) arg0.getItemAtPosition(arg2);
		Intent intent=new Intent();
		intent.setClass(MyShopsActivity.this, ProductDetails.class);
		// The product id is converted to a String before it is put in the extra.
		intent.putExtra("id", String.valueOf(entity.getProductid()));
		startActivity(intent);
	}

}
