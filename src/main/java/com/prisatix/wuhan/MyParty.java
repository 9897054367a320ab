/*
 * Lists the events tied to the signed-in member and opens SignDetails for a tapped one. Initview
 * wires up the list and starts a POST with the member id and sign=1. A successful parse into
 * EventEntity builds a MyPartyAdapter. A network error or unparsable JSON only shows a toast. Item
 * clicks take the row's Entity from the adapter and pass its id on.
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
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.prisatix.wuhan.adapter.MyPartyAdapter;
import com.prisatix.wuhan.app.AppContoroller;
import com.prisatix.wuhan.entity.EventEntity;
import com.prisatix.wuhan.entity.EventEntity.Entity;
import com.prisatix.wuhan.util.SetState;
import com.prisatix.wuhan.util.progressDialog;

public class MyParty extends Activity implements OnClickListener,
		OnItemClickListener {

	private ListView listview;

	private EventEntity eventEntity;

	private MyPartyAdapter adapter;

	private String listurl = AppContoroller.url("http://203.0.113.10:8051/json/information/list.aspx");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_myparty);
		SetState.setTranslucentStatus(this);
		Initview();
	}

	private void Initview() {
		listview = (ListView) findViewById(R.id.listview);
		listview.setOnItemClickListener(this);
		findViewById(R.id.goback).setOnClickListener(this);
		GetMyPartyData();
	}

	private void GetMyPartyData() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("memberid", AppContoroller.getController().getMemberid());
		// Sent as the literal "1" together with the member id; these are the only two parameters
		// on this request.
		params.addQueryStringParameter("sign", "1");
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, listurl, params,
				new RequestCallBack<String>() {
					// Shown in onStart and dismissed first in each outcome callback.
					private progressDialog dialog;

					@Override
					public void onStart() {
						dialog = new progressDialog();
						dialog.ShowDialog(MyParty.this);
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						dialog.DisMiss();
						Toast.makeText(MyParty.this, "加载失败", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						dialog.DisMiss();
						Gson g = new Gson();
						// A body that is not valid JSON for EventEntity ends here with a toast,
						// leaving the list without an adapter.
						try {
							eventEntity = g.fromJson(arg0.result,
									EventEntity.class);
						} catch (JsonSyntaxException e) {
							Toast.makeText(MyParty.this, "加载失败", Toast.LENGTH_SHORT).show();
							return;
						}
						InitList();
					}
				});
	}

	private void InitList() {
		// Each successful load replaces any earlier adapter with a new one.
		adapter = new MyPartyAdapter(this, eventEntity);
		listview.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goback:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// The cast requires the adapter's items to be EventEntity.Entity, indexed by the tapped
		// position.
		Entity entity = (Entity) arg0.getItemAtPosition(arg2);
		Intent intent =new Intent();
		intent.setClass(this, SignDetails.class);
		// SignDetails receives the event id under the "id" key.
		intent.putExtra("id", entity.getId());
		startActivity(intent);
	}

}
