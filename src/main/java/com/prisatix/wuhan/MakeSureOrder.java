/*
 * Shows the selected cart items with their total, lets the user pick a delivery address from
 * ShippingAddress, and posts the order. onCreate calls InitView, which reads the cart passed under
 * SER_KEY and builds one row per selected item. onActivityResult stores the chosen address in
 * receiver and fills the two address views. SubmitOrder sends nothing until receiver is set, then
 * posts the member, the address and the selected ids with their counts. When the server answers
 * with res 1 it sets RESULT_OK, starts OnlinePayment and finishes this screen.
 */
package com.prisatix.wuhan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.prisatix.wuhan.app.AppContoroller;
import com.prisatix.wuhan.entity.OnlyHint;
import com.prisatix.wuhan.entity.ReceiverListEntity;
import com.prisatix.wuhan.entity.ShopCarEntity;
import com.prisatix.wuhan.util.SetState;
import com.prisatix.wuhan.util.progressDialog;

import java.math.BigDecimal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 确认订单：购物车中选中的商品和合计，选择收货地址后提交，再去在线支付
 */
public class MakeSureOrder extends Activity implements OnClickListener {
	/**
	 * Request code for ShippingAddress; onActivityResult checks it so that only that screen's
	 * result sets the address.
	 */
	private static final int RECEIVER = 0;
	/**
	 * Goes through AppContoroller.url, so the server setting can move the request to another host
	 * while keeping the same path.
	 */
	private String url = AppContoroller.url("http://203.0.113.10:8051/json/order/add.aspx");
	private ShopCarEntity carEntity;
	/**
	 * Stays null until an address comes back; SubmitOrder checks it before building any request.
	 */
	private ReceiverListEntity.Entity receiver;
	private TextView receivername, receiveraddress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_makesureorder);
		SetState.setTranslucentStatus(this);
		InitView();
	}

	private void InitView() {
		// The cart handed over by the caller. InitView and SubmitOrder both filter it by
		// isIsselect, so the rows shown and the items sent come from the same selection.
		carEntity = (ShopCarEntity) getIntent().getSerializableExtra("SER_KEY");
		findViewById(R.id.goback).setOnClickListener(this);
		findViewById(R.id.receiver).setOnClickListener(this);
		findViewById(R.id.submit).setOnClickListener(this);
		receivername = (TextView) findViewById(R.id.receivername);
		receiveraddress = (TextView) findViewById(R.id.receiveraddress);
		LinearLayout container = (LinearLayout) findViewById(R.id.productcontainer);
		BigDecimal totalprice = new BigDecimal("0");
		for (ShopCarEntity.Entity entity : carEntity.getElements()) {
			if (entity.isIsselect()) {
				View item = View.inflate(this, R.layout.adapteritem_makesureorder, null);
				// A new BitmapUtils per row loads the picture at getImgurl into that row's image
				// view.
				new BitmapUtils(this).display(item.findViewById(R.id.img), entity.getImgurl());
				((TextView) item.findViewById(R.id.name)).setText(entity.getName());
				((TextView) item.findViewById(R.id.price)).setText("￥" + entity.getCurrentprice());
				((TextView) item.findViewById(R.id.number)).setText("×" + entity.getBuycount());
				container.addView(item);
				// Adds price times count for each selected item. For example, prices 12.50 ×2 and
				// 3 ×1 give 25.00 + 3 = 28.00, shown as 合计：￥28.00.
				totalprice = totalprice.add(new BigDecimal(entity.getCurrentprice()).multiply(new BigDecimal(entity.getBuycount())));
			}
		}
		((TextView) findViewById(R.id.payprice)).setText(String.format("合计：￥%s", totalprice));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goback:
			finish();
			break;
		case R.id.receiver:
			Intent intent = new Intent();
			intent.setClass(this, ShippingAddress.class);
			// The whetherreturned flag goes with the request; the picked address is read back
			// under SER_KEY in onActivityResult.
			intent.putExtra("whetherreturned", true);
			startActivityForResult(intent, RECEIVER);
			break;
		case R.id.submit:
			SubmitOrder();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == RECEIVER && resultCode == RESULT_OK) {
			// The address entity comes back under the same SER_KEY name that was used for the
			// cart.
			receiver = (ReceiverListEntity.Entity) data.getSerializableExtra("SER_KEY");
			receivername.setText(receiver.getName() + "  " + receiver.getMobile());
			// Area and street are joined and trimmed. SubmitOrder sends this shown text as
			// receiveraddress, not the raw fields.
			receiveraddress.setText((receiver.getArea() + receiver.getAddress()).trim());
		}
	}

	/**
	 * 提交选中的商品和数量
	 */
	private void SubmitOrder() {
		// Without an address nothing is sent, and the user is asked to choose one.
		if (receiver == null) {
			Toast.makeText(this, "请选择收货地址", Toast.LENGTH_SHORT).show();
			return;
		}
		JSONArray cars = new JSONArray();
		for (ShopCarEntity.Entity entity : carEntity.getElements()) {
			if (entity.isIsselect()) {
				try {
					// Each selected item becomes an object with id and buycount. An item whose put
					// throws is logged and left out, and the rest are still sent.
					cars.put(new JSONObject().put("id", entity.getId()).put("buycount", entity.getBuycount()));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("memberid", AppContoroller.getController().getMemberid());
		params.addQueryStringParameter("receivername", receiver.getName());
		params.addQueryStringParameter("receivermobile", receiver.getMobile());
		params.addQueryStringParameter("receiveraddress", receiveraddress.getText().toString());
		// The whole array goes as one JSON string parameter, e.g. [{"id":5,"buycount":2}].
		params.addQueryStringParameter("cars", cars.toString());
		new HttpUtils().send(HttpMethod.POST, url, params, new RequestCallBack<String>() {
			// Created in onStart and dismissed in both callbacks, so the loading dialog closes
			// whether the post fails or succeeds.
			private progressDialog dialog;

			@Override
			public void onStart() {
				dialog = new progressDialog();
				dialog.ShowDialog(MakeSureOrder.this);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				dialog.DisMiss();
				Toast.makeText(MakeSureOrder.this, "提交失败，请重试", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dialog.DisMiss();
				// The reply is read as OnlyHint. Its msg is shown in every case, and only res 1
				// counts as an accepted order.
				OnlyHint hint = new Gson().fromJson(responseInfo.result, OnlyHint.class);
				Toast.makeText(MakeSureOrder.this, hint.getMsg(), Toast.LENGTH_SHORT).show();
				if (hint.getRes() == 1) {
					// Gives the caller RESULT_OK before OnlinePayment starts and this screen
					// finishes.
					setResult(RESULT_OK);
					Intent intent = new Intent();
					intent.setClass(MakeSureOrder.this, OnlinePayment.class);
					startActivity(intent);
					finish();
				}
			}
		});
	}
}
