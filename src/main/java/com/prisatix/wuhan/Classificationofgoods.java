/*
 * Shows a two-level product category browser: a list of top-level categories beside a grid of the
 * sub-categories of whichever top-level entry is highlighted. Startup requests the top level (fid
 * "0"), and its success callback builds the list and highlights the entry whose id matches the
 * "cateid" extra. It then chains a second request for that entry's children, which fills the grid.
 * Tapping a list entry repeats the highlight-and-fetch step, and tapping a grid cell opens
 * ProductListActivity for that sub-category. Both levels share the one URL and are told apart by
 * the fid argument.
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
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.prisatix.wuhan.app.AppContoroller;
import com.prisatix.wuhan.adapter.ClassifCationGridviewAdapter;
import com.prisatix.wuhan.adapter.ClassifCationListviewAdapter;
import com.prisatix.wuhan.entity.ProductClaasifcationEntity;
import com.prisatix.wuhan.entity.ProductClaasifcationEntity.Entity;
import com.prisatix.wuhan.util.ScreenSize;
import com.prisatix.wuhan.util.SetState;
import com.prisatix.wuhan.util.progressDialog;

import java.util.List;

/**
 * 功能：商品分类页面
 */
public class Classificationofgoods extends Activity implements OnClickListener,OnItemClickListener {

	/**
	 * One endpoint serves both levels; GetProductClassification picks the level through the "fid"
	 * query parameter.
	 */
	private String url = AppContoroller.url("http://203.0.113.10:8051/json/cate/list.aspx");
	
	private ListView listview;
	private GridView gridview;
	/**
	 * Response for fid "0" (the top-level list); it backs the ListView and GetCurrentPosition.
	 */
	private ProductClaasifcationEntity stairclaasifcationEntity;
	/**
	 * Most recent child-level response; it is only read to build the grid adapter.
	 */
	private ProductClaasifcationEntity levelclaasifcationEntity;
	/**
	 * Id of the highlighted top-level category, taken from the "cateid" extra, or 0 when none is
	 * given.
	 */
	private int currentid;
	private int picsize;
	private ClassifCationListviewAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_classificationofgoods);
		SetState.setTranslucentStatus(this);
		InItview();
	}

	private void InItview() {
		InitClassifCationPicSize();
		String cateidvalue=getIntent().getStringExtra("cateid");
		// A non-numeric "cateid" extra makes Integer.parseInt throw, so callers must pass a
		// decimal integer string.
		currentid=cateidvalue==null?0:Integer.parseInt(cateidvalue);
		findViewById(R.id.goback).setOnClickListener(this);
		
		listview=(ListView)findViewById(R.id.listview);
		listview.setOnItemClickListener(this);
		
		gridview=(GridView)findViewById(R.id.gridview);
		gridview.setOnItemClickListener(this);
		
		// The top-level request is started only after the views and listeners exist, because its
		// callback writes into listview and gridview.
		GetProductClassification("0", true);
	}
	
	/**屏幕宽度减去132dp后的三分之一作为分级图标的宽*/
	private void InitClassifCationPicSize(){
		// For example, if getwidthsize returns 1080 and dip2px returns 396 for 132dp, each icon
		// gets (1080 - 396) / 3 = 228.
		picsize=(int)((ScreenSize.getwidthsize(this)-ScreenSize.dip2px(this, 132))/3);
	}
	
	private void GetProductClassification(final String fid,final boolean isfist){
		RequestParams requestParams=new RequestParams();
		requestParams.addQueryStringParameter("fid", fid);
		
		HttpUtils httpUtils=new HttpUtils();
		// The progress dialog lives in the callback instance, so each request shows and dismisses
		// its own dialog.
		httpUtils.send(HttpMethod.GET, url, requestParams, new RequestCallBack<String>() {

			private progressDialog dialog;
			
			@Override
			public void onStart() {
				dialog=new progressDialog();
				dialog.ShowDialog(Classificationofgoods.this);
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				dialog.DisMiss();
				Toast.makeText(Classificationofgoods.this, "请求失败", Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dialog.DisMiss();	
				Gson gson=new Gson();
				// The fid value decides which field receives the parsed response, so a child
				// response never overwrites the top-level list.
				if ("0".equals(fid)) {
					stairclaasifcationEntity=gson.fromJson(responseInfo.result, ProductClaasifcationEntity.class);
				}else {
					levelclaasifcationEntity=gson.fromJson(responseInfo.result, ProductClaasifcationEntity.class);
				}
				// Passes currentid rather than fid: the top-level branch uses it to choose the
				// highlighted row, and the child branch ignores it.
				SetInitList(currentid, isfist);
			}
		});
	}
	
	
	private void SetInitList(int fid,boolean isfist){
	    // The "first" call rebuilds the list and then triggers the child fetch. Any other call
	    // only replaces the grid adapter.
	    if (isfist) {
			adapter=new ClassifCationListviewAdapter(Classificationofgoods.this, stairclaasifcationEntity);
			// When currentid is 0 or matches no element, GetCurrentPosition returns 0, so the
			// first category is highlighted and fetched.
			int currentPosition=GetCurrentPosition(fid);
			adapter.SetPosition(currentPosition);
			listview.setAdapter(adapter);
			// With an empty top-level list, no child request is made and the grid stays empty.
			if (stairclaasifcationEntity.getCount()>0) {
				GetProductClassification(String.valueOf(stairclaasifcationEntity.getElements().get(currentPosition).getId()),false);
			}
		}else {
			ClassifCationGridviewAdapter gridviewAdapter=new ClassifCationGridviewAdapter(Classificationofgoods.this, levelclaasifcationEntity, picsize);
			gridview.setAdapter(gridviewAdapter);
			
		}
		
	}

	/**
	 * Linear search for the first element whose id equals fid. With ids [5, 8, 12] and fid 8 it
	 * returns 1; with fid 3 it falls back to 0.
	 */
	private int GetCurrentPosition(int fid){
		for (int i = 0; i < stairclaasifcationEntity.getElements().size(); i++) {
			List<Entity> elements=stairclaasifcationEntity.getElements();
			int id=elements.get(i).getId();
			if (fid==id) {				
				return i;
			}
		}
		return 0;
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
	public void onItemClick(AdapterView<?> parent, View view, int position,long rowId) {
		switch (parent.getId()) {
		case R.id.gridview:
			// Grid items are the child-level Entity objects from the grid adapter.
			Entity itementity=(Entity)parent.getItemAtPosition(position);
			Intent intent=new Intent();
			// Passed as a String, matching the form this activity itself reads "cateid" in.
			intent.putExtra("cateid", String.valueOf(itementity.getId()));
			intent.setClass(Classificationofgoods.this, ProductListActivity.class);
			startActivity(intent);
			
			break;
        case R.id.listview:
        	// Updates currentid so later lookups and the highlight follow the tapped row;
        	// GetCurrentPosition then returns the first index carrying that id.
        	currentid=stairclaasifcationEntity.getElements().get(position).getId();
        	int currentPosition=GetCurrentPosition(currentid);
			adapter.SetPosition(currentPosition);
			// notifyDataSetChanged redraws the rows so the highlight set by SetPosition shows
			// without rebuilding the adapter.
			adapter.notifyDataSetChanged();
			GetProductClassification(String.valueOf(stairclaasifcationEntity.getElements().get(position).getId()), false);
			
			break;
		default:
			break;
		}
		
	}

}
