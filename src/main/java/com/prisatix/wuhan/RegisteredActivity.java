/*
 * Runs the registration screen: it collects a mobile number, an SMS code, a password typed twice
 * and an agreement checkbox, then posts the new account to the register endpoint. Tapping send_sms
 * makes a four-digit code on the device and sends it through the SMS web service. When the reply's
 * parsed code is "2", the code and number are kept in MsmCode and MsmMobile and a 60-second
 * TimeCount starts, which locks the button and the mobile field. Submitting runs IsParamReques,
 * which compares the typed code and number to those stored values. It then builds params from the
 * form and from location values held by AppContoroller and sends them with SendPost.
 */
package com.prisatix.wuhan;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.igexin.sdk.PushManager;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.prisatix.wuhan.app.AppContoroller;
import com.prisatix.wuhan.entity.OnlyHint;
import com.prisatix.wuhan.util.SetState;
import com.prisatix.wuhan.util.Xmlutil;
import com.prisatix.wuhan.util.progressDialog;

import java.security.SecureRandom;
import java.util.Random;

/**
 * 注册
 */
public class RegisteredActivity extends Activity implements View.OnClickListener {
	

	private EditText mobile;//手机号码
	
	private EditText verificationcode;//验证码
	
	private EditText pwd;//密码
	
	private EditText consistentpwd;//确认密码
	
	/**
	 * Created in InitView, started only after a successful SMS send, and cancelled in onDestroy.
	 */
	private TimeCount time;//验证码计时器
	
	/**
	 * Stays null until a send succeeds, so every submit fails validation until then; each later
	 * successful send overwrites it.
	 */
	private String MsmCode;//验证码
	
	/**
	 * Holds the number the code was sent to, so editing the mobile field afterwards makes
	 * validation fail.
	 */
	private String MsmMobile;//验证码发往的手机号
	
	private CheckBox cb;
    
	private TextView send_sms;
	

	
    /**
     * 注册
     */
    private String url = AppContoroller.url("http://203.0.113.10:8051/json/member/register.aspx");
    
    
    /**
     * 短信验证码
     */
    private String msmurl=AppContoroller.url("http://106.ihuyi.cn/webservice/sms.php");
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_registered);
		// The push SDK is set up here so that getClientid in SetRequestParameter can return this
		// device's client id.
		PushManager.getInstance().initialize(this.getApplicationContext());//开启个推
		
		SetState.setTranslucentStatus(this);
		
		// Must follow setContentView because findViewById needs the inflated layout; onDestroy
		// relies on this having created time.
		InitView();
	}
	 

	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops any pending onTick or onFinish from touching views after the activity is gone.
		time.cancel();
	}

	/**
	 * 初始化控件
	 */
	private void InitView(){
		// 60000 ms in total with a 1000 ms interval gives roughly one onTick per second for a
		// minute.
		time = new TimeCount(60000, 1000);
		send_sms= (TextView) findViewById(R.id.send_sms);
		send_sms.setOnClickListener(this);
		ImageView goback=(ImageView) findViewById(R.id.goback);
		goback.setOnClickListener(this);
		
		Button submit_request=(Button) findViewById(R.id.submit_request);
		submit_request.setOnClickListener(this);
		
		TextView agreement=(TextView) findViewById(R.id.agreement);
		agreement.setOnClickListener(this);
		
		mobile=(EditText) findViewById(R.id.mobile);
		verificationcode= (EditText) findViewById(R.id.verificationcode);
		pwd= (EditText) findViewById(R.id.pwd);
		consistentpwd= (EditText) findViewById(R.id.consistentpwd);
		
		cb=(CheckBox) findViewById(R.id.cb);
	}

	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goback:
			finish();
			break;
			
		case R.id.send_sms:
			SendMsm();
			break;
		case R.id.submit_request:
			SetRequestParameter();
			break;
			
		case R.id.agreement:
			Intent intent=new Intent();
			intent.setClass(this, RegisteredAgreement.class);
			startActivity(intent);
			break;
		}
	}
	
	
	/**
	 * 发送短信
	 */
	private void SendMsm(){
        
		// Only emptiness is checked here; the 11-character length check happens later in
		// IsParamReques.
		if(TextUtils.isEmpty(mobile.getText())){
			Toast.makeText(this, "输入手机号", Toast.LENGTH_SHORT).show();
			return;
		}
		
		String getrandomnumber=Getrandomnumber();
		
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("method", "Submit");
		params.addQueryStringParameter("account", "YOUR_SMS_ACCOUNT");
		params.addQueryStringParameter("password", "YOUR_SMS_PASSWORD");
		params.addQueryStringParameter("mobile", mobile.getText().toString());
		params.addQueryStringParameter("content", "您的验证码是：【"+getrandomnumber+"】。请不要把验证码泄露给其他人。");
		
		// The code is handed to the callback rather than stored now, so it is kept only if the
		// service accepts the send.
		SendRequest(params,getrandomnumber);
	}
	
	
	
	/***
	 * 发送webservice
	 */
	private void SendRequest(RequestParams param,final String codevalue){
		// Read before the request starts, so MsmMobile matches the number the SMS went to even if
		// the field changes while the request runs.
		final String tomobile = mobile.getText().toString();

		new HttpUtils().send(HttpRequest.HttpMethod.GET, msmurl,param, new RequestCallBack<String>() {
			private progressDialog dialog;
			
			// The dialog created here is dismissed in both onFailure and onSuccess.
			@Override
			public void onStart() {
				dialog = new progressDialog();
				dialog.ShowDialog(RegisteredActivity.this);
			}

			@Override
			public void onFailure(HttpException arg0, String msg) {
				dialog.DisMiss();
				Toast.makeText(RegisteredActivity.this, "操作失败，请重试！", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				dialog.DisMiss();
				Log.e("====", arg0.result);
				String code= Xmlutil.getcode(arg0.result);
				// Any other reply code leaves the earlier MsmCode and MsmMobile unchanged and only
				// shows a failure toast.
				if("2".equals(code)){
					// The first tick disables the button and the mobile field, so the number
					// cannot change during the countdown.
					time.start();
					MsmCode=codevalue;
					MsmMobile=tomobile;
				}else{
					Toast.makeText(RegisteredActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	
	
	/**
	 * 短信验证码倒计时
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Re-enables sending and editing the number once the full minute has passed.
			send_sms.setText("重新获取");
			send_sms.setClickable(true);
			mobile.setEnabled(true);
			send_sms.setTextColor(Color.parseColor("#FCBF81"));
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			send_sms.setClickable(false);
			// Integer division drops the fraction, e.g. 45300 ms left gives 45 and the label
			// "(45)重新获取".
			send_sms.setText("("+String.valueOf(millisUntilFinished / 1000) + ")"+"重新获取");
			mobile.setEnabled(false);
			send_sms.setTextColor(Color.parseColor("#BCBCB9"));
		}
	}
	
	
	
	/**
	 * 设置请求参数
	 */
	private void SetRequestParameter(){
		
		if(!IsParamReques()){
			return;
		}
		
		RequestParams params = new RequestParams();
        // The login name and password go in the POST body, and every other field goes in the query
        // string.
        params.addBodyParameter("loginname", mobile.getText().toString().trim());
        params.addBodyParameter("loginpwd",pwd.getText().toString().trim());
        params.addQueryStringParameter("type","android");
        params.addQueryStringParameter("clientid", PushManager.getInstance().getClientid(this));
        // Location fields come from the shared controller rather than from this form.
        params.addQueryStringParameter("province",  AppContoroller.getController().getProvince());
        params.addQueryStringParameter("city",      AppContoroller.getController().getCity());
        params.addQueryStringParameter("area",      AppContoroller.getController().getDistrict());
        params.addQueryStringParameter("address",   AppContoroller.getController().getAddress());
        params.addQueryStringParameter("lng",       String.valueOf(AppContoroller.getController().getLng()));
        params.addQueryStringParameter("lat",       String.valueOf(AppContoroller.getController().getLat()));
        SendPost(params);
	}
	
	
    /**
     * 验证数据是否合法
     */
    private boolean IsParamReques(){
       // isok is never set to true: each failed check shows a toast and returns false, and only
       // reaching the end returns true.
       boolean isok=false;
       
       if("".equals(mobile.getText().toString().trim())){
    	   Toast.makeText(this, "请输入账号", Toast.LENGTH_SHORT).show();
    	   return isok;
       }else if(mobile.getText().toString().trim().length() != 11){ //手机号有效性验证
    	   Toast.makeText(this, "手机格式错误", Toast.LENGTH_SHORT).show();
    	   return isok;
       }
       
       // The typed code and the untrimmed mobile text must equal the stored values exactly; a code
       // from an earlier successful send stays valid until another send replaces it.
       if(TextUtils.isEmpty(MsmCode) || !verificationcode.getText().toString().equals(MsmCode) || !mobile.getText().toString().equals(MsmMobile)){
    	   Toast.makeText(this, "验证码失败", Toast.LENGTH_SHORT).show();
    	   return isok;
       }else if("".equals(verificationcode.getText().toString().trim())){
    	   Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
    	   return isok;
       }
       
       if("".equals(pwd.getText().toString().trim())){
    	   Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
    	   return isok;
       }
       
       if("".equals(consistentpwd.getText().toString().trim())){
    	   Toast.makeText(this, "请输入验证密码", Toast.LENGTH_SHORT).show();
    	   return isok;
       }else if(!consistentpwd.getText().toString().equals(pwd.getText().toString())){
    	   Toast.makeText(this, "密码不一致", Toast.LENGTH_SHORT).show();
    	   return isok;
       }
       
       if(!cb.isChecked()){
    	   Toast.makeText(this, "请阅读用户协议", Toast.LENGTH_SHORT).show();
    	   return isok;
       }
       
       
        
	return true;
    }
    
    
    /**
     * 提交请求
     * @param param 注册请求参数
     */
    private void SendPost(RequestParams param){

		new HttpUtils().send(HttpRequest.HttpMethod.POST, url,param, new RequestCallBack<String>() {
			private progressDialog dialog;
			
			@Override
			public void onStart() {
				dialog = new progressDialog();
				dialog.ShowDialog(RegisteredActivity.this);
			}

			@Override
			public void onFailure(HttpException arg0, String msg) {
				dialog.DisMiss();
				Log.e("onFailure", msg);
				Toast.makeText(RegisteredActivity.this, "操作失败，请重试！", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				dialog.DisMiss();
				Log.e("onSuccess", arg0.result);
				// Maps the JSON reply onto OnlyHint; its msg is shown whatever res holds.
				OnlyHint onlyHint=new Gson().fromJson(arg0.result,OnlyHint.class);
				Toast.makeText(RegisteredActivity.this, onlyHint.getMsg(), Toast.LENGTH_SHORT).show();
				// Only res equal to 1 closes the screen; any other value keeps the form open so
				// the user can try again.
				if(onlyHint.getRes()==1){
					finish();
				}
			}
		});
	}
    
    
    
    
    /**
   	 * 生成四位数字验证码
   	 * 
   	 * @return 验证码
   	 */
   	private String Getrandomnumber() {
   		// Each digit is drawn on its own from 0 to 9 and leading zeros are kept, so draws of 0, 7,
   		// 3, 9 give "0739"; there are 10,000 possible codes.
   		Random random = new SecureRandom();
   		String strone = String.valueOf(random.nextInt(10));
   		String strtwo = String.valueOf(random.nextInt(10));
   		String strthree = String.valueOf(random.nextInt(10));
   		String strfour = String.valueOf(random.nextInt(10));
   		return strone + strtwo + strthree + strfour;
   	}
	
}
