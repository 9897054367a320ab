/*
 * Form for adding or editing a shipping address. When the starting Intent carries an "id" extra,
 * the screen switches to edit mode, loads the saved address by POST and fills the fields; without
 * it, the form starts empty. The area field is filled from the province, city and district strings
 * held in the shared AppContoroller, read in onStart after the selection screens return. Saving
 * checks the four fields in order, then posts either to the add endpoint with the member id or to
 * the update endpoint with the address id, and closes with RESULT_OK when the server reports res
 * 1.
 */
package com.prisatix.wuhan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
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
import com.prisatix.wuhan.entity.OnlyHint;
import com.prisatix.wuhan.entity.ReceiverDetailEntity;
import com.prisatix.wuhan.util.DilongCustom;
import com.prisatix.wuhan.util.SetState;
import com.prisatix.wuhan.util.progressDialog;

public class AddShippingAddress extends Activity implements View.OnClickListener {

	private TextView activity_title;

	/**
	 * Request code passed to startActivityForResult when opening ProvinceSelection.
	 */
	private static final int PROVINCE = 0;
	private EditText name;
	private EditText phone;
	private EditText detailedaddress;
	private TextView city_button;
	private CheckBox isdefaults;
	private String addurl = AppContoroller.url("http://203.0.113.10:8051/json/member/receiver/add.aspx");
	private OnlyHint onlyHint;
	private ReceiverDetailEntity detailEntity;
	private String detailurl = AppContoroller.url("http://203.0.113.10:8051/json/member/receiver/detail.aspx");
	private String updataurl = AppContoroller.url("http://203.0.113.10:8051/json/member/receiver/update.aspx");
	/**
	 * Null means add mode; non-null is the address being edited and decides both the title and
	 * which endpoint SetParameter posts to.
	 */
	private String id;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_addshippingaddress);
		SetState.setTranslucentStatus(this);
		InitView();
	}

	private void InitView() {
		findViewById(R.id.goback).setOnClickListener(this);
		city_button = (TextView) findViewById(R.id.city_button);
		city_button.setOnClickListener(this);
		name = (EditText) findViewById(R.id.name);
		phone = (EditText) findViewById(R.id.phone);
		detailedaddress = (EditText) findViewById(R.id.detailedaddress);
		isdefaults = (CheckBox) findViewById(R.id.isdefaults);
		findViewById(R.id.save).setOnClickListener(this);
		activity_title = (TextView) findViewById(R.id.activity_title);

		id = getIntent().getStringExtra("id");
		if (id != null) {
			activity_title.setText("修改地址");
			GetReceiverDetail();
		}
	}

	private void GetReceiverDetail() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("id", id);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, detailurl, params,
				new RequestCallBack<String>() {
					private progressDialog dialog;
					@Override
					public void onStart() {
						dialog = new progressDialog();
						dialog.ShowDialog(AddShippingAddress.this);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						dialog.DisMiss();
						Toast.makeText(AddShippingAddress.this, "请求失败",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dialog.DisMiss();
						Gson gson = new Gson();
						detailEntity = gson.fromJson(responseInfo.result,
								ReceiverDetailEntity.class);
						// InitData reads detailEntity, so it has to run only after the parsed
						// response is stored.
						InitData();
					}
				});
	}

	private void InitData() {
		name.setText(detailEntity.getName());
		phone.setText(detailEntity.getMobile());
		detailedaddress.setText(detailEntity.getAddress());
		city_button.setText(detailEntity.getArea());
		// Any value other than "false", ignoring case, checks the box: "False" unchecks it, while
		// "true" or "1" checks it.
		if ("false".equals(detailEntity.getIsdefault().toLowerCase())) {
			isdefaults.setChecked(false);
		} else {
			isdefaults.setChecked(true);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// onStart also runs when the user comes back from the area screens, so the selection they
		// leave in AppContoroller is picked up here.
		if (AppContoroller.getController().Isselectarea()) {
			String selectprovince = AppContoroller.getController()
					.getSelectprovince();
			String selectCity = AppContoroller.getController().getSelectCity();
			String selectDistrict = AppContoroller.getController()
					.getSelectDistrict();
			// The three parts are joined with no separator, and trim removes only leading and
			// trailing spaces of the result.
			city_button.setText((selectprovince + selectCity + selectDistrict).trim());
			// Clearing the flag stops a later onStart from overwriting the area field with the
			// same selection again.
			AppContoroller.getController().setIsselectarea(false);

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goback:
			finish();
			break;
		case R.id.city_button:
			Intent intent = new Intent();
			intent.setClass(this, ProvinceSelection.class);
			// ProvinceSelection is started for a result, but the chosen area is read from
			// AppContoroller in onStart rather than from a result Intent.
			startActivityForResult(intent, PROVINCE);
			break;
		case R.id.save:
			SetParameter();
			break;

		default:
			break;
		}
	}

	private void SetParameter() {
		// Nothing is sent unless IsParam passes; IsParam shows its own message for the first empty
		// field.
		if (IsParam()) {
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("name", name.getText().toString()
					.trim());
			params.addQueryStringParameter("mobile",
					phone.getText().toString().trim());
			params.addQueryStringParameter("address", detailedaddress.getText()
					.toString().trim());
			// 省市区
			params.addQueryStringParameter("area", city_button.getText()
					.toString().trim());
			// 是否默认
			if (isdefaults.isChecked()) {
				// isdefault is sent as the string "true" or "false".
				params.addQueryStringParameter("isdefault",
						String.valueOf(true));
			} else {
				params.addQueryStringParameter("isdefault",
						String.valueOf(false));
			}

			// Add mode sends the logged-in member id and edit mode sends the address id instead,
			// so each request carries exactly one of the two.
			if (id == null) {
				params.addQueryStringParameter("memberid", AppContoroller
						.getController().getMemberid());
				SendPostHttp(params, addurl);
			} else {
				params.addQueryStringParameter("id", id);
				SendPostHttp(params, updataurl);
			}

		}

	}

	private void SendPostHttp(RequestParams params, String url) {
		HttpUtils http = new HttpUtils();
		// Uses the shared DilongCustom dialog rather than a per-request progressDialog, shown in
		// onStart and cancelled in both outcomes.
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				DilongCustom.showdilong();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				DilongCustom.cancel();
				Toast.makeText(AddShippingAddress.this, "操作失败",
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.e("添加收货地址", responseInfo.result);
				DilongCustom.cancel();
				Gson gson = new Gson();
				onlyHint = gson.fromJson(responseInfo.result, OnlyHint.class);
				// Only res 1 counts as success; RESULT_OK is then set for the caller and the
				// screen closes. In both cases the server's msg is shown as a toast.
				if (onlyHint.getRes() == 1) {
					setResult(RESULT_OK);
					finish();
				}
				Toast.makeText(AddShippingAddress.this, onlyHint.getMsg(),
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	private boolean IsParam() {
		// Checks run in form order and stop at the first empty field with one message; for
		// example, with the name filled but the phone empty, only the contact prompt appears.
		// isEmpty tests the raw text, while SetParameter sends trimmed values.
		boolean IsSubmit = false;
		if (TextUtils.isEmpty(name.getText())) {
			Toast.makeText(this, "请填写收货人", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(phone.getText())) {
			Toast.makeText(this, "请填写联系方式", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(city_button.getText())) {
			Toast.makeText(this, "请选择区域", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(detailedaddress.getText())) {
			Toast.makeText(this, "请填写详细地址", Toast.LENGTH_SHORT).show();
		} else {
			IsSubmit = true;
		}

		return IsSubmit;
	}
}
