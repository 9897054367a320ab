/*
 * Shows the signed-in member's saved shipping addresses and can also act as a picker for them.
 * Creation reads the intent flag, wires the back and add buttons, then posts the member id to the
 * receiver list endpoint and hands the parsed ReceiverListEntity to a ShippingAddressAdapter. The
 * add button opens AddShippingAddress for a result, and any return from it reloads the list. When
 * the flag is set, tapping a row sends that entry back to the caller and closes the screen.
 */
package com.prisatix.wuhan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.prisatix.wuhan.adapter.ShippingAddressAdapter;
import com.prisatix.wuhan.app.AppContoroller;
import com.prisatix.wuhan.entity.ReceiverListEntity;
import com.prisatix.wuhan.util.SetState;
import com.prisatix.wuhan.util.progressDialog;

/**
 * 地址列表
 * 
 */
public class ShippingAddress extends Activity  implements View.OnClickListener,AdapterView.OnItemClickListener{

	private ReceiverListEntity listEntity;
	private ListView listview;
	private String receiverurl=AppContoroller.url("http://203.0.113.10:8051/json/member/receiver/list.aspx");
	private static final int CALLBACK = 0x00;
	/**
	 * Read from the "whetherreturned" extra with a default of false; only when it is true do row
	 * taps return a choice, otherwise they do nothing.
	 */
	private boolean whetherreturned;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_shippingaddress);
		SetState.setTranslucentStatus(this);
		InitView();
	}

	private void InitView() {
		whetherreturned=getIntent().getBooleanExtra("whetherreturned", false);
		listview=(ListView) findViewById(R.id.listview);
		listview.setOnItemClickListener(this);
		findViewById(R.id.goback).setOnClickListener(this);
		findViewById(R.id.addaddress).setOnClickListener(this);
		GetAddressList();
	}

	//获取收货地址列表
	private void GetAddressList() {		
		RequestParams params=new RequestParams();
		params.addQueryStringParameter("memberid", AppContoroller.getController().getMemberid());
		HttpUtils utils=new HttpUtils();
		// The progress dialog is created in onStart and dismissed in both outcomes; a failure does
		// nothing else, so any list already on screen stays as it was.
		utils.send(HttpRequest.HttpMethod.POST, receiverurl, params, new RequestCallBack<String>() {
			private progressDialog dialog;
			@Override
			public void onStart() {
				dialog=new progressDialog();
				dialog.ShowDialog(ShippingAddress.this);
			}
			
			@Override
			public void onFailure(HttpException error, String message) {
				dialog.DisMiss();
			}

			@Override
			public void onSuccess(ResponseInfo<String> info) {
				dialog.DisMiss();
				Log.e("收货地址", info.result);
				Gson gson=new Gson();
				// Each reload replaces the previous entity, and InitList then builds a new adapter
				// from it instead of updating the old one.
				listEntity=gson.fromJson(info.result, ReceiverListEntity.class);
				InitList();
			}
		});
	}

	private void InitList() {		
		ShippingAddressAdapter adapter=new ShippingAddressAdapter(this, listEntity);
		listview.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {		
		Intent intent=new Intent();
		switch (v.getId()) {
		case R.id.goback:
			finish();
			break;
		case R.id.addaddress:
			intent.setClass(this, AddShippingAddress.class);
			startActivityForResult(intent, CALLBACK);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case CALLBACK:
			// The list is refetched on every return from the add screen, whatever the result code,
			// so a cancelled add also reloads it.
			GetAddressList();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {		
		if (whetherreturned) {
			// The cast relies on the adapter's items being ReceiverListEntity.Entity objects; the
			// caller reads the chosen entry from the "SER_KEY" extra.
			ReceiverListEntity.Entity checkEntity=(ReceiverListEntity.Entity) parent.getItemAtPosition(position);
			Intent intent=new Intent();
			Bundle mBundle = new Bundle();
			mBundle.putSerializable("SER_KEY", checkEntity);
			intent.putExtras(mBundle);
			setResult(RESULT_OK, intent);
			finish();
		}
	}
}
