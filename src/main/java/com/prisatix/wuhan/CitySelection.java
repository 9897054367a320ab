/*
 * Second step of area selection. It lists the areas under the "fatherid" passed by the previous
 * screen, stores the tapped name as the selected city in AppContoroller, and opens
 * DistrictSelection with that area's id. Backing out, by the button or the back key, resets the
 * selected city to "" before closing. The activity adds itself to the controller's activity list
 * in onCreate and removes itself in onDestroy, so the list holds it only while it is alive.
 */
package com.prisatix.wuhan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.prisatix.wuhan.adapter.AreaAdapter;
import com.prisatix.wuhan.app.AppContoroller;
import com.prisatix.wuhan.entity.AreaEntity;
import com.prisatix.wuhan.util.SetState;
import com.prisatix.wuhan.util.progressDialog;

public class CitySelection extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	/**
	 * Parent area id from the Intent; it is sent as the fatherid query parameter on a GET.
	 */
	private String fatherid;
	private String url = AppContoroller.url("http://203.0.113.10:8051/json/area/list.aspx");
	private ListView listview;
	private AreaEntity areaEntity;
	private AreaAdapter adapter;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_where_address);

		SetState.setTranslucentStatus(this);

		// 加入页面列表
		AppContoroller.getController().getActivityList().add(this);
		InitView();
	}

	private void InitView() {
		fatherid = getIntent().getStringExtra("fatherid");
		listview = (ListView) findViewById(R.id.listview);
		listview.setOnItemClickListener(this);
		findViewById(R.id.goback).setOnClickListener(this);
		GetCities();

	}

	/**
	 * 获取 fatherid 下的区域
	 */

	private void GetCities() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("fatherid", fatherid);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
			private progressDialog dialog;

			@Override
			public void onStart() {
				dialog = new progressDialog();
				dialog.ShowDialog(CitySelection.this);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				dialog.DisMiss();
				Toast.makeText(CitySelection.this, "加载失败，请重试！", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dialog.DisMiss();
				Gson gson = new Gson();
				areaEntity = gson.fromJson(responseInfo.result,
						AreaEntity.class);
				InitList();
			}
		});
	}

	private void InitList() {
		adapter = new AreaAdapter(this, areaEntity);
		listview.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goback:
			// Resetting to "" stops a city chosen earlier from remaining selected once the user
			// leaves this step.
			AppContoroller.getController().setSelectCity("");
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Reads the row from the adapter, which gives the typed AreaEntity.Entity without a cast.
		AreaEntity.Entity entity = adapter.getItem(position);
		Intent intent = new Intent();
		// The city is stored before DistrictSelection starts, and this screen stays open beneath
		// it.
		AppContoroller.getController().setSelectCity(entity.getName());
		intent.setClass(this, DistrictSelection.class);
		intent.putExtra("fatherid", entity.getId());
		startActivity(intent);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AppContoroller.getController().setSelectCity("");
			finish();
			// Returning true consumes the back key, so the default back handling does not also
			// run; all other keys return false and are passed on.
			return true;
		} else {
			return false;
		}
	}
	
	protected void onDestroy() {
		super.onDestroy();
		AppContoroller.getController().getActivityList().remove(this);
	}

}
