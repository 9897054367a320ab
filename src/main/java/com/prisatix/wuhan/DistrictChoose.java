/*
 * Lets the user pick an area by drilling down three levels (province, city and county, per the
 * field comments) from one list endpoint. The ListView's tag records the current level (1, 2 or
 * 3), and each level's parsed response is kept in its own field. A tap on levels 1 or 2 fetches
 * the children of the tapped entry. A tap on level 3 returns the entry's name as the activity
 * result. The back button and the on-screen back control both step up one level using the cached
 * responses, and they finish only from level 1.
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
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.prisatix.wuhan.adapter.DistrictChooseAdapter;
import com.prisatix.wuhan.app.AppContoroller;
import com.prisatix.wuhan.entity.AreaEntity;
import com.prisatix.wuhan.entity.AreaEntity.Entity;
import com.prisatix.wuhan.util.SetState;
import com.prisatix.wuhan.util.progressDialog;

/***
 * 功能：逐级选择地区
 */
public class DistrictChoose extends Activity implements OnClickListener,
		OnItemClickListener {
	private String url = AppContoroller.url("http://203.0.113.10:8051/json/area/list.aspx");
	private ListView listview;
	private TextView detailedaddress;
	private DistrictChooseAdapter adapter;
	/**
	 * Top-level response (fatherid "0"), reused when stepping back up to level 1.
	 */
	private AreaEntity areaEntity;
	private AreaEntity cityEntity;// 市级应有的级别 tag=2
	private AreaEntity DistrictEntity;// 县级应有的级别：tag=3

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_districtchoose);
		SetState.setTranslucentStatus(this);
		InitView();
	}

	private void InitView() {
		// The top level is requested with fatherid "0" and tag 1.
		GetData("0", 1);
		listview = (ListView) findViewById(R.id.listview);
		// The initial tag of 1 makes back presses finish the activity before any data has loaded.
		listview.setTag(1);
		listview.setOnItemClickListener(this);
		detailedaddress = (TextView) findViewById(R.id.detailedaddress);
		findViewById(R.id.goback).setOnClickListener(this);
		// The header text comes from the district stored in AppContoroller, not from this screen's
		// selection.
		detailedaddress.setText(AppContoroller.getController().getDistrict());
	}

	private void GetData(String fatherid, final int tag) {
		RequestParams parmes = new RequestParams();
		parmes.addQueryStringParameter("fatherid", fatherid);
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpMethod.GET, url, parmes,
				new RequestCallBack<String>() {

					private progressDialog dialog;

					@Override
					public void onStart() {
						dialog = new progressDialog();
						dialog.ShowDialog(DistrictChoose.this);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						dialog.DisMiss();
						Toast.makeText(DistrictChoose.this, "加载失败，请重试！",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dialog.DisMiss();
						Gson gson = new Gson();
						// The level changes only when the response arrives. If a request fails,
						// the tag and list stay at the previous level, so later taps and back
						// presses still act on the level shown.
						listview.setTag(tag);
						// Any tag other than 1 or 2 is stored as the county level.
						if (tag == 1) {
							areaEntity = gson.fromJson(responseInfo.result,
									AreaEntity.class);
							InitList(areaEntity);
						} else if (tag == 2) {
							cityEntity = gson.fromJson(responseInfo.result,
									AreaEntity.class);
							InitList(cityEntity);
						} else {
							DistrictEntity = gson.fromJson(responseInfo.result,
									AreaEntity.class);
							InitList(DistrictEntity);
						}

					}
				});
	}

	private void InitList(AreaEntity listdata) {
		adapter = new DistrictChooseAdapter(this, listdata);
		listview.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goback:
			GoBack();
			break;

		default:
			break;
		}
	}

	private void GoBack() {
		// Going up re-shows the cached parent list without a new request. From level 3 it shows
		// cityEntity, from level 2 areaEntity.
		int tag = (Integer) listview.getTag();
		if (tag == 1) {
			finish();
		} else if (tag == 2) {
			listview.setTag(1);
			InitList(areaEntity);
		} else {
			listview.setTag(2);
			InitList(cityEntity);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long rowId) {
		Entity entity = (Entity) parent.getItemAtPosition(position);
		int tag = (Integer) listview.getTag();
		if (tag == 1) {
			// The tapped entry's id becomes the fatherid of the next level's request.
			GetData(entity.getId(), 2);
		} else if (tag == 2) {
			GetData(entity.getId(), 3);
		} else {
			// Only a level-3 tap ends the flow; the caller receives the county name under "name"
			// with RESULT_OK.
			Intent intent = new Intent();
			intent.putExtra("name", entity.getName());
			setResult(RESULT_OK, intent);
			finish();
		}

	}

	@Override
	public void onBackPressed() {
		// Same stepping as GoBack; super is not called, so the system back action finishes the
		// activity only at level 1.
		int tag = (Integer) listview.getTag();
		if (tag == 1) {
			finish();
		} else if (tag == 2) {
			listview.setTag(1);
			InitList(areaEntity);
		} else {
			listview.setTag(2);
			InitList(cityEntity);
		}
	}

}
