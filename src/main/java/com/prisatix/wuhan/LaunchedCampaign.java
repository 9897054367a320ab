/*
 * Lets the user publish an activity by first creating a public chat group and then posting the
 * activity with that group's id. Release checks that the title and content are filled in. If no
 * group exists yet, CreatGroup builds one on a worker thread and then calls SendPostHttp back on
 * the UI thread. SendPostHttp sends the member id, title, content and group id through
 * HttpPostSend. groupId is shared state, so the post always carries a group that already exists.
 */
package com.prisatix.wuhan;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.prisatix.wuhan.app.AppContoroller;
import com.prisatix.wuhan.entity.OnlyHint;
import com.prisatix.wuhan.util.SetState;
import com.prisatix.wuhan.util.progressDialog;

/*
 * 发起活动界面
 */
public class LaunchedCampaign extends Activity implements View.OnClickListener{

	private EditText title;
	private EditText cont;
	private String url = AppContoroller.url("http://203.0.113.10:8051/json/information/add.aspx");
	private OnlyHint onlyHint;          //创建实体对象，接收服务器返回的数据
	/**
	 * Stays null until CreatGroup succeeds, then is kept for the life of this screen, so a retry
	 * after a failed post reuses the same group instead of creating another.
	 */
	private String groupId;             //聊天群室ID
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_launchedcampaign);
		SetState.setTranslucentStatus(this);
		InitView();
	}
	
	
	private void InitView() {
		
		findViewById(R.id.goback).setOnClickListener(this);
		findViewById(R.id.release).setOnClickListener(this);
		
		title = (EditText) findViewById(R.id.title);
		
		cont = (EditText) findViewById(R.id.cont);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goback:
			finish();
			break;
		
		case R.id.release:
			Release();
			break;
		default:
			break;
		}
	}
	
	private void Release() {
		
		if(TextUtils.isEmpty(title.getText())){
			Toast.makeText(this, "请填写标题", Toast.LENGTH_SHORT).show();
		}else if(TextUtils.isEmpty(cont.getText())){
			Toast.makeText(this, "请填写内容", Toast.LENGTH_SHORT).show();
		} else {
			
			// The group has to exist before the post because SendPostHttp sends groupId. With
			// groupId already set, a second tap only re-posts.
			if(groupId == null){
				CreatGroup();      //创建聊天群组
			}else{
				SendPostHttp();    //发起活动信息这一步，应该是在创建完群之后
			}
		}
		
		
	}
	/**
	 * 开始请求
	 */
	private void SendPostHttp() {
		RequestParams params = new RequestParams();	
		params.addQueryStringParameter("memberid", AppContoroller.getController().getMemberid());
		params.addQueryStringParameter("title", title.getText().toString().trim());
		params.addQueryStringParameter("contents", cont.getText().toString().trim());
		params.addQueryStringParameter("groupid", groupId);
		HttpPostSend(params);
	}

	
	
	/**
	 * 开始加载数据
	 * @param params
	 */
	private void HttpPostSend(RequestParams params) {
		new HttpUtils().send(HttpRequest.HttpMethod.POST, url,
				params, new RequestCallBack<String>(){
					
			         // Created in onStart, so onFailure and onSuccess depend on onStart having run
			         // first to dismiss it.
			         private progressDialog dialog;
			         
					@Override
					public void onStart() {
						dialog = new progressDialog();
						dialog.ShowDialog(LaunchedCampaign.this);
					}
					
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						dialog.DisMiss();
						Toast.makeText(LaunchedCampaign.this, 
								"操作失败", Toast.LENGTH_SHORT).show();
						
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						dialog.DisMiss();
						// A res of 1 closes the screen. Any other value shows the server's msg and
						// leaves the inputs in place for another try.
						onlyHint = new Gson().fromJson(arg0.result, OnlyHint.class);
						if (onlyHint.getRes() == 1){
							finish();          //关闭当前界面
						}else {
							Toast.makeText(LaunchedCampaign.this, onlyHint.getMsg(), Toast.LENGTH_SHORT).show();
						}
						
					}
				});
	}
	
	
	/**
	 * 创建聊天群组
	 */
	private void CreatGroup() {
		
		// The group is created off the UI thread. Both the success path and the failure path
		// return to the UI thread through runOnUiThread before touching views or showing a toast.
		new Thread(new Runnable() {
			public void run() {
				EMGroup group;
				try {
					String grouptitle = title.getText().toString().trim();
					String groupcont = cont.getText().toString().trim();
					// The trimmed title and content become the group's name and description, so
					// the group matches the activity being posted.
					group = EMGroupManager.getInstance().createPublicGroup(grouptitle, 
							groupcont, null,false,200);
					// Set before the post starts, so a failed post followed by another tap skips
					// group creation.
					groupId = group.getGroupId();
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							SendPostHttp();
						}
					});
					
				} catch (final EaseMobException e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							Toast.makeText(LaunchedCampaign.this, "操作失败", Toast.LENGTH_SHORT).show();
						}
					});
				}
			
			}
		}).start();

	}
}
