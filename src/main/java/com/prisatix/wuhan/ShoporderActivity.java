/*
 * Shows the orders placed with the signed-in seller, split over three status tabs with a sliding
 * indicator under them. Each tab tap animates the indicator, stores the tab's status string and
 * reposts the list request with the seller id; the parsed OrderEntity feeds an OrderAdapter, or
 * the list is cleared when the server reports none. Tapping an order opens OrderDetails for a
 * result, and the current tab is reloaded only when that screen returns an intent.
 */
package com.prisatix.wuhan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.prisatix.wuhan.adapter.OrderAdapter;
import com.prisatix.wuhan.app.AppContoroller;
import com.prisatix.wuhan.entity.OrderEntity;
import com.prisatix.wuhan.util.ScreenSize;
import com.prisatix.wuhan.util.SetState;
import com.prisatix.wuhan.util.progressDialog;

/**
 * 入驻商家中心订单
 * 
 */
public class ShoporderActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener {

	private View indicator;
	/**
	 * One third of the screen width, so each of the three tabs gets an equal share for the
	 * indicator to slide across.
	 */
	private int length;//指示器长度
	/**
	 * Index of the tab the indicator now rests on, 0 to 2, used as the start point of the next
	 * slide.
	 */
	private int currentposition=0;
	private ListView listview;
	private OrderAdapter adapter;
	private String listurl=AppContoroller.url("http://203.0.113.10:8051/json/order/list.aspx");
	private OrderEntity orderEntity;
	/**
	 * The status value last requested, so returning from details reloads the same tab; it starts
	 * on the delivery tab's "2".
	 */
	private String currentstatus="2";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_shoporderactivity);
		SetState.setTranslucentStatus(this);
		Initview();
	}

	private void Initview() {
		ImageView goback=(ImageView) findViewById(R.id.goback);
		goback.setOnClickListener(this);
		listview=(ListView) findViewById(R.id.listview);
		listview.setOnItemClickListener(this);
		RadioButton table_delivery=(RadioButton) findViewById(R.id.table_delivery);
		table_delivery.setOnClickListener(this);
		RadioButton table_receive=(RadioButton) findViewById(R.id.table_receive);
		table_receive.setOnClickListener(this);
		RadioButton table_complete=(RadioButton) findViewById(R.id.table_complete);
		table_complete.setOnClickListener(this);
		indicator=findViewById(R.id.indicator);
		SetIndicatorLength();
		GetOrderData(currentstatus);
	}

	//获取订单列表
	private void GetOrderData(String status) {
		RequestParams params=new RequestParams();
		params.addQueryStringParameter("sellerid", AppContoroller.getController().getMemberid());
		params.addQueryStringParameter("status", status);
		// Sends 10000 as ps and 1 as pn, so the whole list comes back in one request with no
		// further pages fetched.
		params.addQueryStringParameter("ps", "10000");
		params.addQueryStringParameter("pn", "1");
		SendHttpPost(params);
	}

	//请求订单
	private void SendHttpPost(RequestParams params) {
		HttpUtils http = new HttpUtils();		
		http.send(HttpRequest.HttpMethod.POST, listurl,params,
				new RequestCallBack<String>() {
					private progressDialog dialog;
					
					// 开始请求
					@Override
					public void onStart() {
						dialog = new progressDialog();
						dialog.ShowDialog(ShoporderActivity.this);
					}

					// 请求失败
					@Override
					public void onFailure(HttpException error, String msg) {
						dialog.DisMiss();
						Toast.makeText(ShoporderActivity.this, "请求超时，稍后重试!", Toast.LENGTH_SHORT).show();
					}

					// 请求成功
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dialog.DisMiss();
						Log.e("商家订单", responseInfo.result);
						Gson gson = new Gson();
						orderEntity = gson.fromJson(responseInfo.result,
								OrderEntity.class);
						// A res of 0 shows the server's message and removes the adapter, so the
						// previous tab's orders do not stay on screen.
						if (orderEntity.getRes()==0) {
							Toast.makeText(ShoporderActivity.this, orderEntity.getMsg(), Toast.LENGTH_SHORT).show();
							listview.setAdapter(null);
						}else {
							adapter=new OrderAdapter(ShoporderActivity.this, 2, orderEntity);
							listview.setAdapter(adapter);
						}
					}
				});	
	}
	
	//设置指示器长度
	private void SetIndicatorLength() {		
		// For example, a 1080-pixel-wide screen gives 360, and the indicator is given that width
		// and the full height of its parent.
		length=ScreenSize.getwidthsize(this)/3;
		ViewGroup.LayoutParams lengthlayoutParams=indicator.getLayoutParams();
		lengthlayoutParams.width=length;
		lengthlayoutParams.height= ViewGroup.LayoutParams.MATCH_PARENT;
		indicator.setLayoutParams(lengthlayoutParams); 
	}
	
	@Override
	public void onClick(View v) {		
		switch (v.getId()) {
		case R.id.goback:
			finish();
			break;
		case R.id.table_receive:
			SetTranslateAnimation(1);
			currentstatus="3";
			GetOrderData(currentstatus);
			break;
		case R.id.table_delivery:
			SetTranslateAnimation(0);
			currentstatus="2";
			GetOrderData(currentstatus);
			break;
		case R.id.table_complete:
			SetTranslateAnimation(2);
			// The complete tab sends "4,5" as a single string in the status parameter.
			currentstatus="4,5";
			GetOrderData(currentstatus);
			break;
		default:
			break;
		}			
	}
	
	//设置滑动动画
	public void SetTranslateAnimation(int position) {
		// Slides from the old tab's offset to the new one, e.g. going from tab 0 to tab 2 with
		// length 360 moves from 0 to 720; fill-after keeps it there because the view itself does
		// not move.
		TranslateAnimation animation=new TranslateAnimation(length*currentposition, length*position, 0, 0);
		animation.setDuration(100);
		animation.setFillAfter(true);
		indicator.startAnimation(animation);
		currentposition=position;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		OrderEntity.Entity entity=(OrderEntity.Entity) parent.getItemAtPosition(position);
		Intent intent=new Intent();
		intent.setClass(this, OrderDetails.class);
		intent.putExtra("id", entity.getId());
		intent.putExtra("ordertype", "2");
		// Request code 0 matches the single case in onActivityResult, and "2" is passed as
		// ordertype alongside the order id.
		startActivityForResult(intent, 0);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 0:
			// A null intent, as when the details screen is backed out of without setting a result,
			// skips the reload.
			if (data!=null) {
				GetOrderData(currentstatus);
			}
			break;
		default:
			break;
		}
	}
}
