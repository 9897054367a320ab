/*
 * Shows the buyer's orders under three tabs that map to status codes "1", "3" and "4". A tap on a
 * tab slides the indicator, updates currentstatus and calls GetOrderData. GetOrderData posts the
 * member id and status, then parses the reply into OrderEntity for OrderAdapter. Clicking an order
 * opens OrderDetails for a result, and a returned Intent reloads the current tab.
 * SetIndicatorLength must run before any animation, because SetTranslateAnimation multiplies by
 * length.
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

public class MOrderActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener{
	/**
	 * Request code for OrderDetails, matched again in onActivityResult.
	 */
	private  static final int DETAILSBACK = 0;
	private ListView listview;
	private OrderEntity orderEntity;
	private OrderAdapter adapter;
	
	private View indicator;
	/**
	 * Tab index from 0 to 2 where the indicator currently rests, used as the start point of the
	 * next slide.
	 */
	private int currentposition = 0;
	private int length;
	private String url = AppContoroller.url("http://203.0.113.10:8051/json/order/list.aspx");
	/**
	 * Kept so that a reload after returning from details fetches the tab the user was on.
	 */
	private String currentstatus = "1";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_morderactivity);
		SetState.setTranslucentStatus(this);
		InitView();
	}
	
	
	private void InitView() {
		listview = (ListView) findViewById(R.id.listview);
		listview.setOnItemClickListener(this);
		
		ImageView goback = (ImageView) findViewById(R.id.goback);
		goback.setOnClickListener(this);
		
		RadioButton table_pay = (RadioButton) findViewById(R.id.table_pay);
		table_pay.setOnClickListener(this);
		RadioButton table_receive = (RadioButton) findViewById(R.id.table_receive);
		table_receive.setOnClickListener(this);
		RadioButton table_evaluation = (RadioButton) findViewById(R.id.table_evaluation);
		table_evaluation.setOnClickListener(this);
		
		indicator = findViewById(R.id.indicator);
		SetIndicatorLength();
		
		/**
		 * 开始加载订单
		 */
		GetOrderData(currentstatus);
	}



	/**
	 * 获得订单数据
	 * @param status  1:待支付
	 */
	private void GetOrderData(String status){
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("memberid", AppContoroller.getController().getMemberid());
		params.addQueryStringParameter("status", status);
		
		new HttpUtils().send(HttpRequest.HttpMethod.POST, url,
				params, new RequestCallBack<String>(){
					
			         private progressDialog dialog;
			         
					@Override
					public void onStart() {
						dialog = new progressDialog();
						dialog.ShowDialog(MOrderActivity.this);
					}
					
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						dialog.DisMiss();
						Toast.makeText(MOrderActivity.this, 
								"请求失败", Toast.LENGTH_SHORT).show();
						
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dialog.DisMiss();
						Log.e("==买家订单", responseInfo.result);
						orderEntity = new Gson().fromJson(responseInfo.result,
								OrderEntity.class);
						
						// A res of 0 clears the list with a null adapter, so rows from the
						// previous tab don't linger. Any other value is treated as data.
						if (orderEntity.getRes() == 0) {
							Toast.makeText(MOrderActivity.this, 
									orderEntity.getMsg(), Toast.LENGTH_SHORT).show();
							listview.setAdapter(null);
						}else {
							//加载数据
							adapter = new OrderAdapter(MOrderActivity.this, 
									1, orderEntity);
							listview.setAdapter(adapter);
						}
						
						
					}
				});
	}
	/**
	 * 设置指示栏的长度
	 */
	private void SetIndicatorLength() {
		// Integer division gives one third of the screen width per tab; for example, 1080 pixels
		// wide gives 360.
		length = ScreenSize.getwidthsize(this)/3;
		ViewGroup.LayoutParams lengthlayoutParams = indicator.getLayoutParams();
		lengthlayoutParams.width = length;
		lengthlayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
		indicator.setLayoutParams(lengthlayoutParams);
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goback:
			finish();
			break;
		case R.id.table_pay:
			SetTranslateAnimation(0);
			currentstatus = "1";
			GetOrderData(currentstatus);
			break;
		case R.id.table_receive:
			SetTranslateAnimation(1);
			currentstatus = "3";
			GetOrderData(currentstatus);
			break;
		case R.id.table_evaluation:
			SetTranslateAnimation(2);
			currentstatus = "4";
			GetOrderData(currentstatus);
			break;
		default:
			break;
		}
	}
	/**
	 * 动画的移动
	 * @param position
	 */
	public void SetTranslateAnimation(int position){
		// Slides from length*currentposition to length*position. For example, with length 360,
		// going from tab 0 to tab 2 moves x from 0 to 720.
		Animation animation = new TranslateAnimation(length * currentposition, 
				length * position, 0, 0);
		animation.setDuration(100);
		// The animation does not move the view's layout, so fillAfter keeps the indicator drawn at
		// its end point.
		animation.setFillAfter(true);
		indicator.startAnimation(animation);
		// Updated after the start so the next slide begins where this one stopped.
		currentposition = position;
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The cast depends on the adapter's items being OrderEntity.Entity.
		OrderEntity.Entity item = (OrderEntity.Entity) parent.getItemAtPosition(position);
		Intent intent = new Intent();
		intent.setClass(this, OrderDetails.class);
		intent.putExtra("id", item.getId());
		intent.putExtra("ordertype", "1");
		startActivityForResult(intent, DETAILSBACK);
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case DETAILSBACK:
			// The list reloads whenever details returns an Intent; resultCode is not checked.
			if (data != null) {
				/**
				 * 重新加载订单
				 */
				GetOrderData(currentstatus);
			}
			break;

		default:
			break;
		}
	}
	
}
