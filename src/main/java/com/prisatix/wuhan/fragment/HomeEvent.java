/*
 * Shows the home activity list. Each time the fragment becomes visible to the user, it posts
 * location, the distance value as "sort" and the member id to the list endpoint, parses the JSON
 * reply into an EventEntity and gives it to a new HomeEventAdapter. Tapping a row opens
 * SignDetails with that entry's id. The list is loaded only from setUserVisibleHint, so it depends
 * on the host calling that method.
 */
package com.prisatix.wuhan.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.prisatix.wuhan.R;
import com.prisatix.wuhan.SignDetails;
import com.prisatix.wuhan.adapter.HomeEventAdapter;
import com.prisatix.wuhan.app.AppContoroller;
import com.prisatix.wuhan.entity.EventEntity;
import com.prisatix.wuhan.util.progressDialog;

/**
 * 主页面活动Fragment
 * 
 * @PackageName com.prisatix.wuhan.fragment
 */
public class HomeEvent extends Fragment implements
		AdapterView.OnItemClickListener {
	private View viewFragment;
	private ListView listview;
	/**
	 * Set by a successful response and read by InitList to build the adapter.
	 */
	private EventEntity eventEntity;
	private String url = AppContoroller.url("http://203.0.113.10:8051/json/information/list.aspx");

	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		viewFragment = inflater.inflate(R.layout.layout_homeevent, container,
				false);
		return viewFragment;
	}

	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		listview = (ListView) view.findViewById(R.id.listview);
		listview.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// Items from the adapter must be EventEntity.Entity for this cast to hold.
		EventEntity.Entity entity = (EventEntity.Entity) arg0.getItemAtPosition(arg2);
		Intent intent = new Intent();
		intent.setClass(getActivity(), SignDetails.class);
		intent.putExtra("id", entity.getId());
		startActivity(intent);

	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Reloads on every show, so returning to this page always fetches the list again.
		if (isVisibleToUser) {
			GetListData();
		}
	}

	private void GetListData() {
		String memberid = AppContoroller.getController().getMemberid();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("lng", String.valueOf(AppContoroller
				.getController().getLng()));
		params.addQueryStringParameter("lat", String.valueOf(AppContoroller
				.getController().getLat()));
		params.addQueryStringParameter("type", "1");
		params.addQueryStringParameter("sort", AppContoroller.getController()
				.getDistance());
		// Guests still get a list: a missing member id is sent as an empty string rather than
		// skipping the request.
		if (memberid == null) {
			memberid = "";
		}
		params.addQueryStringParameter("memberid", memberid);
		HttpPostSend(params);
	}

	private void HttpPostSend(RequestParams params) {
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					private progressDialog dialog;

					public void onStart() {
						dialog = new progressDialog();
						dialog.ShowDialog(getActivity());
					}

					public void onFailure(HttpException arg0, String arg1) {
					dialog.DisMiss();
					// The fragment may be detached by the time the callback arrives, so it returns
					// before using a null activity.
					if (getActivity() == null) return;
					Toast.makeText(getActivity(), "加载失败", Toast.LENGTH_SHORT).show();
					}

					public void onSuccess(ResponseInfo<String> arg0) {
					    dialog.DisMiss();
					if (getActivity() == null) return;
					Log.e("活动列表", arg0.result);
					try {
						eventEntity = new Gson().fromJson(arg0.result,
								EventEntity.class);
					} catch (JsonSyntaxException e) {
						Toast.makeText(getActivity(), "加载失败", Toast.LENGTH_SHORT).show();
						return;
					}
					InitList();
					}
				});
	}

	/**
	 * Builds a new adapter from eventEntity on each load, then also gives the adapter the list
	 * view after attaching it.
	 */
	private void InitList() {
		HomeEventAdapter adapter = new HomeEventAdapter(getActivity(),
				eventEntity);
		listview.setAdapter(adapter);
		adapter.SetListview(listview);

	}

}
