/*
 * Sends the text typed into one field as feedback for the current member. The submit button checks
 * that the field is not empty, then posts the member id and the trimmed text, and shows whatever
 * message the server returns. The activity stays open after submitting; only the back control
 * closes it.
 */
package com.prisatix.wuhan;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.prisatix.wuhan.app.AppContoroller;
import com.prisatix.wuhan.entity.OnlyHint;
import com.prisatix.wuhan.util.SetState;
import com.prisatix.wuhan.util.progressDialog;

/**
 * 功能：意见反馈
 */
public class Feedback extends Activity implements OnClickListener{

	private String url=AppContoroller.url("http://203.0.113.10:8051/json/member/feedback/add.aspx");
	private EditText cont;
	/**
	 * Parsed server reply; only its msg is shown.
	 */
	private OnlyHint onlyHint;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_feedback);
		SetState.setTranslucentStatus(this);
		Initview();
	}

	private void Initview() {
		findViewById(R.id.goback).setOnClickListener(this);
		findViewById(R.id.submit).setOnClickListener(this);
		cont=(EditText)findViewById(R.id.cont);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goback:
			finish();
			break;
		case R.id.submit:
			HttpPostSend();
			break;

		default:
			break;
		}
	}

	private void HttpPostSend(){
		// The empty check runs on the untrimmed text, so spaces alone pass and are sent trimmed to
		// empty.
		if (TextUtils.isEmpty(cont.getText())) {
			Toast.makeText(this, "请填写您的宝贵意见", Toast.LENGTH_SHORT).show();
		}else {
			RequestParams parmes=new RequestParams();
			parmes.addQueryStringParameter("memberid", AppContoroller.getController().getMemberid());
			parmes.addQueryStringParameter("contents", cont.getText().toString().trim());
			HttpUtils httpUtils=new HttpUtils();
			// Both parameters are added as query-string parameters on a POST request.
			httpUtils.send(HttpMethod.POST, url, parmes, new RequestCallBack<String>() {

				private progressDialog dialog;
				
				@Override
				public void onStart() {
					dialog=new progressDialog();
					dialog.ShowDialog(Feedback.this);
				}
				
				@Override
				public void onFailure(HttpException error, String msg) {
					dialog.DisMiss();
					Toast.makeText(Feedback.this, "操作失败", Toast.LENGTH_SHORT).show();
				}
				
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					dialog.DisMiss();
					Gson gson=new Gson();
					onlyHint=gson.fromJson(responseInfo.result, OnlyHint.class);
					// The server's message is shown whatever the outcome, and the text field is
					// not cleared.
					Toast.makeText(Feedback.this, onlyHint.getMsg(), Toast.LENGTH_SHORT).show();
				}
			});
		}
	
		
	}
	
}
