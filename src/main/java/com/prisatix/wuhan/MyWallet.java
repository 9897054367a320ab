/*
 * Shows the member's account balance and links to the top-up and withdrawal screens.
 * GetfinanceDetail posts the member id and parses the reply into BalanceEntity. It then writes the
 * amount to the money label and copies it into the shared AppContoroller. It runs once from
 * InitView and again when the top-up screen returns a result Intent.
 */
package com.prisatix.wuhan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.prisatix.wuhan.app.AppContoroller;
import com.prisatix.wuhan.entity.BalanceEntity;
import com.prisatix.wuhan.util.SetState;
import com.prisatix.wuhan.util.progressDialog;

public class MyWallet extends Activity implements OnClickListener {
	private TextView money;
	private String url=AppContoroller.url("http://203.0.113.10:8051/json/member/finance/detail.aspx");
	private BalanceEntity balanceEntity;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_mywallet);
		SetState.setTranslucentStatus(this);
		InitView();
	}

	private void InitView() {
		findViewById(R.id.goback).setOnClickListener(this);
		findViewById(R.id.topup).setOnClickListener(this);
		findViewById(R.id.withdrawal).setOnClickListener(this);
		money=(TextView)findViewById(R.id.money);
		GetfinanceDetail();
	}

	private void GetfinanceDetail() {
		RequestParams params=new RequestParams();
		params.addQueryStringParameter("memberid", AppContoroller.getController().getMemberid());
		HttpUtils httpUtils=new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			private progressDialog dialog;
			@Override
			public void onStart() {
				dialog=new progressDialog();
				dialog.ShowDialog(MyWallet.this);
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				dialog.DisMiss();
				Toast.makeText(MyWallet.this, "加载失败", Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dialog.DisMiss();
				// Logs the raw response body at error level on every success.
				Log.e("账户余额",responseInfo.result);
				Gson g=new Gson();
				balanceEntity=g.fromJson(responseInfo.result, BalanceEntity.class);
				// The amount is shown as returned, after the currency sign and a space; e.g. a
				// money of 12.50 shows as "￥ 12.50".
				money.setText(String.format("￥ %s", balanceEntity.getMoney()));
				// The balance is stored in the controller as well as shown on screen.
				AppContoroller.getController().setMoney(balanceEntity.getMoney());
			}
		});
	}
	/**
	 * Request code for the top-up screen; onActivityResult refreshes only for this code.
	 */
	private static final int UPDATE=0;
	@Override
	public void onClick(View v) {
		Intent intent=new Intent();
		switch (v.getId()) {
		case R.id.goback:
			finish();
			break;
		case R.id.topup:
			intent.setClass(this, TopUpActivity.class);
			// Only top-up is started for a result, so returning from withdrawal does not refresh
			// the balance.
			startActivityForResult(intent, UPDATE);
			break;
		case R.id.withdrawal:
			intent.setClass(this, WithdrawalActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case UPDATE:
			// Refreshes whenever the top-up screen returned an Intent, whatever the resultCode;
			// finishing without setResult gives null data and skips the refetch.
			if(data != null)
			{
				GetfinanceDetail();
			}
			break;
		default:
			break;
		}
	}

}
