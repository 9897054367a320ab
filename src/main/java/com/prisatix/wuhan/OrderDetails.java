/*
 * Shows one order's details, fetched from the server by the "id" intent extra, with a single
 * bottom button whose action depends on the order status and the "ordertype" extra. Initview reads
 * the extras, starts GetData and binds the views. GetData's success callback parses the JSON into
 * detailsEntity and calls SetData, which fills the views and, through GetStatus, relabels the
 * button or hides the bottom bar. A button press routes by status to payment, shipping, receipt
 * confirmation or review, and each successful action reloads the details. isoperation records that
 * an action succeeded, so that leaving returns RESULT_OK to the caller.
 */
package com.prisatix.wuhan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.prisatix.wuhan.entity.OnlyHint;
import com.prisatix.wuhan.entity.OrderDetailsEntity;
import com.prisatix.wuhan.util.SetState;
import com.prisatix.wuhan.util.progressDialog;

public class OrderDetails extends Activity implements View.OnClickListener {
	/**
	 * Request code for ShopDelivery; its value 0 equals the literal request code Evaluation uses,
	 * so the single case 0 in onActivityResult handles both child screens.
	 */
	private static final int DELIVERY = 0;
	// 控件定义
	private TextView username, usermobile, useraddress, ordernumber, status, name, price, number, payway, payprice;
	private ImageView img;
	private Button button;
	private RelativeLayout bottomcontainer; // 底部按钮区域
	// 参数定义
	private String id, ordertype;
	// 参数传递
	private boolean isoperation = false; // 该界面是否进行过发货、确认收货或评价操作
	// 实体定义
	private OrderDetailsEntity detailsEntity;
	// 网络地址定义
	private String detailsurl = AppContoroller.url("http://203.0.113.1:8051/json/order/detail.aspx"),
			confirmurl = AppContoroller.url("http://203.0.113.1:8051/json/order/update.aspx");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_orderdetails);
		SetState.setTranslucentStatus(this);
		Initview();
	}

	private void Initview() {
		id = this.getIntent().getStringExtra("id");
		ordertype = this.getIntent().getStringExtra("ordertype");
		// The request starts before the views below are bound; SetData needs them, so this order
		// relies on the response callback running only after Initview has returned.
		GetData();
		findViewById(R.id.goback).setOnClickListener(this);
		username = (TextView) findViewById(R.id.username);
		usermobile = (TextView) findViewById(R.id.usermobile);
		useraddress = (TextView) findViewById(R.id.useraddress);
		ordernumber = (TextView) findViewById(R.id.ordernumber);
		status = (TextView) findViewById(R.id.status);
		name = (TextView) findViewById(R.id.name);
		price = (TextView) findViewById(R.id.price);
		number = (TextView) findViewById(R.id.number);
		payprice = (TextView) findViewById(R.id.payprice);
		payway = (TextView) findViewById(R.id.payway);
		button = (Button) findViewById(R.id.button);
		button.setOnClickListener(this);
		img = (ImageView) findViewById(R.id.img);
		bottomcontainer = (RelativeLayout) findViewById(R.id.bottomcontainer);
	}

	private void GetData() {
		RequestParams params = new RequestParams();
		// The id goes in the query string even though the method is POST.
		params.addQueryStringParameter("id", this.id);
		new HttpUtils().send(HttpRequest.HttpMethod.POST, this.detailsurl, params, new RequestCallBack<String>() {
			private progressDialog dialog;

			@Override
			public void onStart() {
				dialog = new progressDialog();
				dialog.ShowDialog(OrderDetails.this);
			};

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// The dialog is created in onStart, and each outcome dismisses it before doing
				// anything else.
				dialog.DisMiss();
				Toast.makeText(OrderDetails.this, "加载失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dialog.DisMiss();
				Log.e("订单详情", responseInfo.result);
				detailsEntity = new Gson().fromJson(responseInfo.result, OrderDetailsEntity.class);
				// Besides filling the views, this assignment is what lets ClickButton act, since
				// detailsEntity stays null until a response parses.
				SetData();
			}
		});
	}

	/** 设定数据 */
	private void SetData() {
		// A missing or empty element list counts as a load failure; the views keep whatever they
		// showed before, which matters when this runs again after a reload.
		if (detailsEntity.getElements() == null || detailsEntity.getElements().isEmpty()) {
			Toast.makeText(this, "加载失败", Toast.LENGTH_SHORT).show();
			return;
		}
		ordernumber.setText(String.format("订单号：%s", detailsEntity.getOrdernumber()));
		payprice.setText(String.format("￥%s", detailsEntity.getPayprice()));
		// Only payway codes 1 and 4 get a label; any other code leaves the text unchanged.
		if (detailsEntity.getPayway() == 1) {
			payway.setText("支付宝");
		} else if (detailsEntity.getPayway() == 4) {
			payway.setText("微信支付");
		}
		// Only the first element is shown, even when the order holds several.
		new BitmapUtils(this).display(img, detailsEntity.getElements().get(0).getImgurl());
		name.setText(detailsEntity.getElements().get(0).getName());
		number.setText(String.format("×%s", detailsEntity.getElements().get(0).getBuycount()));
		// GetStatus changes the button or bottom bar as a side effect, so it has to run here,
		// after the views are bound.
		status.setText(GetStatus(detailsEntity.getStatus()));
		price.setText(String.format("￥%s", detailsEntity.getPrice()));
		username.setText(detailsEntity.getReceivername());
		usermobile.setText(String.format("电话：%s", detailsEntity.getReceivermobile()));
		useraddress.setText(String.format("收货地址:\t\t%s", detailsEntity.getReceiveraddress()));
	}

	/**
	 * 获取订单状态文字，并设置底部按钮
	 */
	private String GetStatus(int statustype) {
		// Status 1 and 2 ignore ordertype, 3 and 4 split on ordertype "1" or "2", and 5 hides the
		// bar either way. For example, status 3 with ordertype "1" labels the button for
		// confirming receipt. Any other combination, such as status 3 with no ordertype, returns
		// "" and leaves the button as it was. Nothing here makes the bar visible again once it is
		// hidden.
		String s = "";
		if (statustype == 1) {
			button.setText("去支付");
			s = "待付款";
		} else if (statustype == 2) {
			button.setText("发货");
			s = "待发货";
		} else if (statustype == 3 && "1".equals(ordertype)) {
			button.setText("确认收货");
			s = "待收货";
		} else if (statustype == 3 && "2".equals(ordertype)) {
			bottomcontainer.setVisibility(View.GONE);
			s = "已完成";
		} else if (statustype == 4 && "1".equals(ordertype)) {
			button.setText("去评价");
			s = "待评价";
		} else if (statustype == 4 && "2".equals(ordertype)) {
			bottomcontainer.setVisibility(View.GONE);
			s = "已完成";
		} else if (statustype == 5 && "2".equals(ordertype)) {
			bottomcontainer.setVisibility(View.GONE);
			s = "已完成";
		} else if (statustype == 5 && "1".equals(ordertype)) {
			bottomcontainer.setVisibility(View.GONE);
			s = "已完成";
		}
		return s;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goback:
			// The empty RESULT_OK intent tells the caller an action happened; otherwise the
			// activity finishes without setting a result.
			if (this.isoperation) {
				this.setResult(RESULT_OK, new Intent());
				this.finish();
				return;
			}
			this.finish();
			break;

		case R.id.button:
			ClickButton();
			break;

		default:
			break;
		}
	}

	/** 点击按钮 */
	private void ClickButton() {
		// Guards presses made before the first successful load.
		if (detailsEntity == null) {
			return;
		}
		// Dispatch is by status alone; ordertype only matters through the bar GetStatus may have
		// hidden. Status 5 and unknown values do nothing.
		switch (detailsEntity.getStatus()) {
		case 1: // 去支付
			// Started with no extras and not for a result, so returning from payment does not
			// reload this screen.
			startActivity(new Intent(this, OnlinePayment.class));
			break;

		case 2: // 去发货
			Delivery();
			break;

		case 3: // 去收货
			ConfirmGoods();
			break;
		case 4: // 去评价
			Evaluation();
			break;

		default:
			break;
		}
	}

	/** 确认收货 */
	private void ConfirmGoods() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("memberid", AppContoroller.getController().getMemberid());
		params.addQueryStringParameter("ordernumber", detailsEntity.getOrdernumber());
		// Asks the server to move the order to status 4, which GetStatus shows as awaiting review.
		params.addQueryStringParameter("status", "4");
		SendRequest(params);
	}

	private void SendRequest(RequestParams params) {
		new HttpUtils().send(HttpRequest.HttpMethod.POST, confirmurl, params, new RequestCallBack<String>() {
			private progressDialog dialog;

			@Override
			public void onStart() {
				dialog = new progressDialog();
				dialog.ShowDialog(OrderDetails.this);
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// A failure only closes the dialog, with no message.
				dialog.DisMiss();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dialog.DisMiss();
				OnlyHint onlyHint = new Gson().fromJson(responseInfo.result, OnlyHint.class);
				// res 1 means success: the flag makes leaving return RESULT_OK, and the reload
				// refreshes the status and button. Any other value shows the server's msg.
				if (onlyHint.getRes() == 1) {
					isoperation = true;
					GetData();
				} else {
					Toast.makeText(OrderDetails.this, onlyHint.getMsg(), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/** 去评价 */
	private void Evaluation() {
		Intent intent = new Intent();
		intent.setClass(this, ProductEvaluation.class);
		intent.putExtra("id", id);
		// Request code 0 is routed through onActivityResult, which reloads on return.
		this.startActivityForResult(intent, 0);
	}

	/** 去发货 */
	private void Delivery() {
		Intent intent = new Intent();
		intent.setClass(this, ShopDelivery.class);
		intent.putExtra("id", id);
		this.startActivityForResult(intent, DELIVERY);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 0:
			// Only a non-null result intent counts as success; resultCode is not checked, so the
			// child screen must return an Intent for the reload to happen.
			if (data != null) {
				isoperation = true;
				GetData();
			}
			break;

		default:
			break;
		}
	}

	/** 点击返回按钮的处理 */
	@Override
	public void onBackPressed() {
		// Same result rule as the back button in onClick.
		if (this.isoperation) {
			this.setResult(RESULT_OK, new Intent());
			this.finish();
		} else {
			this.finish();
		}
	}
}
