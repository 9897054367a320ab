/*
 * Lists the sub-areas of the area whose id arrives in the "fatherid" extra, as one step of
 * choosing a delivery area. Each instance adds itself to the activity list held by AppContoroller
 * and removes itself in onDestroy. Picking an entry stores its name in the controller, sets the
 * "area" result and a selected flag, and then finishes every activity in that list. Backing out
 * clears the stored district to an empty string instead.
 */
package com.prisatix.wuhan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.prisatix.wuhan.adapter.AreaAdapter;
import com.prisatix.wuhan.app.AppContoroller;
import com.prisatix.wuhan.entity.AreaEntity;
import com.prisatix.wuhan.entity.AreaEntity.Entity;
import com.prisatix.wuhan.util.SetState;
import com.prisatix.wuhan.util.progressDialog;

/***
 * 功能： 收货地址的选择
 */
public class DistrictSelection extends Activity implements OnClickListener,
 OnItemClickListener {

	private String url = AppContoroller.url("http://203.0.113.10:8051/json/area/list.aspx");
	private ListView listview;
	/**
	 * Passed unchanged as the "fatherid" query parameter; it is null if the extra is absent.
	 */
	private String fatherid;
	private AreaAdapter adapter;
	private AreaEntity areaEntity;
   
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_where_address);
		SetState.setTranslucentStatus(this);
		InitView();
		
	}

	private void InitView() {
		findViewById(R.id.goback).setOnClickListener(this);
		fatherid=getIntent().getStringExtra("fatherid");
		listview=(ListView)findViewById(R.id.listview);
		listview.setOnItemClickListener(this);
		// Registering here lets a selection finish this screen along with any other registered
		// activities.
		AppContoroller.getController().getActivityList().add(this);
		
		GetDistricts();
	}

	//按传入的fatherid获取下级地区列表
	private void GetDistricts() {
		RequestParams parmes = new RequestParams();
		parmes.addQueryStringParameter("fatherid", fatherid);	
		HttpUtils httpUtils=new HttpUtils();
		httpUtils.send(HttpMethod.GET, url, parmes, new RequestCallBack<String>() {

			private progressDialog dialog;
			
			@Override
			public void onStart() {
				dialog=new progressDialog();
				dialog.ShowDialog(DistrictSelection.this);
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
			  // On failure only the dialog is closed; no adapter is set, so the list stays empty.
			  dialog.DisMiss();
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dialog.DisMiss();
				Gson gson=new Gson();
				areaEntity=gson.fromJson(responseInfo.result, AreaEntity.class);
				InitList();
			}
		});
		
	}
	
	private void InitList(){
		adapter=new AreaAdapter(this, areaEntity);
		listview.setAdapter(adapter);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goback:
			// Clearing the stored district tells other screens that no area was chosen.
			AppContoroller.getController().setSelectDistrict("");
			finish();
			break;

		default:
			break;
		}
	}

	/**选择收货地区*/
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
		// Uses the adapter's own getItem, so the position maps straight to the loaded AreaEntity
		// data.
		Entity entity=adapter.getItem(position);
		AppContoroller.getController().setSelectDistrict(entity.getName());
		
		Intent intent=new Intent();
		intent.putExtra("area", entity.getName());
		setResult(RESULT_OK, intent);
		// The flag and the stored name are set before the activities close, so a screen that
		// resumes afterwards can read them.
		AppContoroller.getController().setIsselectarea(true);
		// finish() only schedules destruction, so the onDestroy removals happen after this loop
		// and do not shift indices while it runs.
		for (int i = 0; i < AppContoroller.getController().getActivityList()
				.size(); i++) {
			AppContoroller.getController()
					.getActivityList().get(i).finish();
		}
	}
	
	/**处理手机上的返回键*/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Returning true consumes the back key, so super is not called and only this branch's
			// clear-and-finish happens.
			AppContoroller.getController().setSelectDistrict("");
			finish();
			return true;

		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removal keeps finished activities out of the shared list that later selections iterate
		// over.
		AppContoroller.getController().getActivityList()
		.remove(this);
	}

}
