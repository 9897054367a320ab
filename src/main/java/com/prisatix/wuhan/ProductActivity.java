/*
 * Lists the current member's products under two tabs, radio_sell (status 1) and radio_storage
 * (status 2), chosen through a radio group. Each tab change, and each return from ReleaseGoods,
 * posts the status, member id and fixed paging values to the list endpoint. The parsed response
 * then becomes a new adapter that receives the status too. A half-screen-wide indicator slides
 * under the tabs, with length and currentposition holding its width and the tab it sits on.
 */
package com.prisatix.wuhan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.prisatix.wuhan.adapter.ProductAdapter;
import com.prisatix.wuhan.app.AppContoroller;
import com.prisatix.wuhan.entity.ShopProductEntity;
import com.prisatix.wuhan.util.ScreenSize;
import com.prisatix.wuhan.util.SetState;
import com.prisatix.wuhan.util.progressDialog;

public class ProductActivity extends Activity implements View.OnClickListener,RadioGroup.OnCheckedChangeListener{
	
	private View indicator;
	/**
	 * Indicator width in pixels, half the screen width; also the distance one tab step moves it.
	 */
	private int length;
	/**
	 * Tab index the indicator last moved to, used as the start of the next animation.
	 */
	private int currentposition = 0;
	private ListView listview;
	private static final int RELEASEBACK = 0;
	private String listurl = AppContoroller.url("http://203.0.113.10:8051/json/product/list.aspx");
	private ShopProductEntity productEntity;
	/**
	 * Status of the tab on screen, kept so a return from ReleaseGoods reloads the same tab.
	 */
	private String  currentstatus = "1";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_prodicactivity);
		SetState.setTranslucentStatus(this);
		Initview();
	}
	private void Initview() {
		
		RadioGroup radiogroup = (RadioGroup) findViewById(R.id.radiogroup);
		radiogroup.setOnCheckedChangeListener(this);
		
		listview = (ListView) findViewById(R.id.listview);
		
		indicator = findViewById(R.id.indicator);
		
		findViewById(R.id.goback).setOnClickListener(this);
		findViewById(R.id.release).setOnClickListener(this);
		
		SetIndicatorLength();
		
		GetProductData(currentstatus);
		
		
	}
	/**
	 * Sends pn 1 and ps 10000 along with the status and member id; no other page is ever
	 * requested.
	 */
	private void GetProductData(String status) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("status",status);
		params.addQueryStringParameter("memberid",AppContoroller.getController().getMemberid());
		params.addQueryStringParameter("ps", "10000");
		params.addQueryStringParameter("pn","1");
		SendHttpPost(params,status);
	}
	/**
	 * status is captured as final so the callback builds the adapter for the tab that made the
	 * request, even if currentstatus has changed since.
	 */
	private void SendHttpPost(RequestParams params, final String status) {
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, listurl, params, new RequestCallBack<String>() {
			private progressDialog dialog;
			@Override
			public void onStart() {
				dialog = new progressDialog();
				dialog.ShowDialog(ProductActivity.this);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				dialog.DisMiss();
				Toast.makeText(ProductActivity.this, "加载失败，请重试！",Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				dialog.DisMiss();
				Log.e("商家的商品", response.result);
				Gson gson = new Gson();
				productEntity = gson.fromJson(response.result, ShopProductEntity.class);
				ShowProducts(status);
			}
		});
	}
	/**
	 * Each response gets a fresh adapter, which replaces the previous list completely.
	 */
	private void ShowProducts(String status) {
		ProductAdapter adapter = new ProductAdapter(this,productEntity,status);
		listview.setAdapter(adapter);
	}
	private void SetIndicatorLength() {
		// Example: on a 1080-pixel-wide screen length is 540, so the indicator covers one of the
		// two tabs.
		length = ScreenSize.getwidthsize(this) / 2;
		ViewGroup.LayoutParams lengthlayoutParams = indicator.getLayoutParams();
		lengthlayoutParams.width = length;
		lengthlayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
		indicator.setLayoutParams(lengthlayoutParams);
	}
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.goback:
			finish();
			break;
		case R.id.release:
			intent.setClass(this, ReleaseGoods.class);
			// Started for a result so that any return reloads the current tab.
			startActivityForResult(intent, RELEASEBACK);
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup arg0, int checkedId) {
		// Both tabs reload before animating; any other checked id does nothing.
		switch (checkedId) {
		case R.id.radio_sell:
			currentstatus = "1";
			GetProductData(currentstatus);
			SetTranslateAnimation(0);
			break;

		case R.id.radio_storage:
			currentstatus = "2";
			GetProductData(currentstatus);
			SetTranslateAnimation(1);
			break;

		}
	}
	/**
	 * 设置动画效果
	 */
	public void SetTranslateAnimation(int position) {
		// Moves from the last tab's offset to the new one; with length 540, going from tab 0 to
		// tab 1 slides from 0 to 540 pixels in 100 ms. Fill-after keeps the indicator at the end
		// offset, because a view animation does not move the view's layout position.
		Animation animation = new TranslateAnimation(length * currentposition,
				length * position, 0, 0);
		animation.setDuration(100);
		animation.setFillAfter(true);
		indicator.startAnimation(animation);
		// Updated after starting the animation; without it the next switch would start from a
		// stale offset.
		currentposition = position;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case RELEASEBACK:
			// Reloads the visible tab whatever the result code.
			GetProductData(currentstatus);
			break;
		}
	}
}
