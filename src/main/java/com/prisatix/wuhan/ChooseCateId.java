/*
 * Two-level category picker on a single ListView. It first loads the top level (fid "0"); tapping
 * a top-level row loads that row's children into the same list, and tapping a child returns its
 * name and id to the caller as "catename" and "cateid". The ListView tag records which level is
 * shown, 1 or 2. The back button and the hardware back key both step from level 2 back to the
 * cached top-level adapter, or close the screen at level 1.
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
import com.prisatix.wuhan.app.AppContoroller;
import com.prisatix.wuhan.adapter.ChooseCateIdAdapter;
import com.prisatix.wuhan.entity.ProductClaasifcationEntity;
import com.prisatix.wuhan.util.SetState;
import com.prisatix.wuhan.util.progressDialog;

public class ChooseCateId extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private String url = AppContoroller.url("http://203.0.113.10:8051/json/cate/list.aspx");
	private ListView listview;
	/**
	 * Top-level data and adapter are kept so GoBack can show them again without a new request; the
	 * level fields are replaced on each drill-down.
	 */
	private ProductClaasifcationEntity stairclaasifcationEntity;
	private ChooseCateIdAdapter staircadapter;
	private ProductClaasifcationEntity levelclaasifcationEntity;
	private ChooseCateIdAdapter leveladapter;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_choosecateid);
		SetState.setTranslucentStatus(this);

		InitView();
	}

	private void InitView() {
		findViewById(R.id.goback).setOnClickListener(this);
		listview = (ListView) findViewById(R.id.listview);
		listview.setOnItemClickListener(this);
		// Set before the request so GoBack can read a tag even while loading; it must hold an
		// Integer because GoBack and onItemClick cast it.
		listview.setTag(1);
		GetCateList("0");
	}

	/**
	 * 获取Cate列表
	 * 
	 * @param fid 上级分类id，"0" 为一级分类
	 */
	private void GetCateList(final String fid) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("fid", fid);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					private progressDialog dialog;

					@Override
					public void onStart() {
						dialog = new progressDialog();
						dialog.ShowDialog(ChooseCateId.this);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						dialog.DisMiss();
						Toast.makeText(ChooseCateId.this, "加载失败，请重试！", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dialog.DisMiss();
						// fid decides the level: "0" fills the top-level fields and tag 1, and any
						// other value fills the level fields and tag 2.
						if ("0".equals(fid)) {
							Gson gson = new Gson();
							stairclaasifcationEntity = gson.fromJson(responseInfo.result,
									ProductClaasifcationEntity.class);
							// The top-level adapter is built only on the first "0" response; later
							// ones only notify the existing adapter.
							if (staircadapter == null) {
								staircadapter = new ChooseCateIdAdapter(
										ChooseCateId.this, stairclaasifcationEntity);
							} else {
								staircadapter.notifyDataSetChanged();
							}
							listview.setTag(1);
							listview.setAdapter(staircadapter);
						} else {
							Gson gson = new Gson();
							levelclaasifcationEntity = gson.fromJson(responseInfo.result,
									ProductClaasifcationEntity.class);
							leveladapter = new ChooseCateIdAdapter(
									ChooseCateId.this, levelclaasifcationEntity);
							listview.setTag(2);
							listview.setAdapter(leveladapter);
						}
					}
				});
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

	// tag 为 1 时显示一级分类，为 2 时显示二级分类
	private void GoBack() {
		int tag = (Integer) listview.getTag();
		if (tag == 1)
			finish();
		else {
			listview.setTag(1);
			listview.setAdapter(staircadapter);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		int tag = (Integer) listview.getTag();
		ProductClaasifcationEntity.Entity item = (ProductClaasifcationEntity.Entity) parent
				.getItemAtPosition(position);
		if (1 == tag) {
			// At level 1 the tapped id becomes the next fid; for example, an item with id 5 loads
			// the children with fid "5".
			GetCateList(String.valueOf(item.getId()));
		} else {
			Intent intent = new Intent();
			intent.putExtra("catename", item.getName());
			// The id goes back as a String, matching the "cateid" extra the caller reads.
			intent.putExtra("cateid", String.valueOf(item.getId()));
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Routes the back key through the same level logic as the on-screen back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			GoBack();
		}
		return false;
	}

}
