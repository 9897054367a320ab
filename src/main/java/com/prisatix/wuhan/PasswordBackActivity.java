/*
 * Password-reset screen: it texts a 4-digit code to the entered phone through an SMS web service,
 * then, after local checks, posts the mobile and new password to the change-password endpoint.
 * SendMsm builds the code and request; on a reply code of "2", SendRequest starts the 60-second
 * countdown and stores the code and number in MsmCode and MsmMobile. IsParam compares the typed
 * code and number against those stored values before SetRequestParam sends the POST, and a res of
 * 1 closes the screen. TimeCount locks the send link and mobile field while it runs and unlocks
 * them when it ends.
 */
package com.prisatix.wuhan;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.prisatix.wuhan.app.AppContoroller;
import com.prisatix.wuhan.util.SetState;
import com.prisatix.wuhan.util.Xmlutil;
import com.prisatix.wuhan.util.progressDialog;

import java.security.SecureRandom;

import org.json.JSONException;
import org.json.JSONObject;

/** 找回密码界面 **/
public class PasswordBackActivity extends Activity implements View.OnClickListener {
	/**
	 * Created in InitView and cancelled in onDestroy, so onDestroy assumes InitView has run.
	 */
	private TimeCount time;
	// 控件定义
	private EditText mobile, verificationcode, pwd, consistentpwd;
	private TextView send_sms;
	// 参数定义
	private String MsmCode; // 验证码
	/**
	 * Because the stored number must match, changing the phone after sending makes IsParam reject
	 * the code.
	 */
	private String MsmMobile; // 验证码发往的手机号
	// 网络地址

	private String changepwdurl = AppContoroller.url("http://203.0.113.1:8051/json/member/changepwd.aspx");
	private String msmurl = AppContoroller.url("http://106.ihuyi.cn/webservice/sms.php");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_passwordback);
		SetState.setTranslucentStatus(this);
		InitView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops pending ticks from updating views after the activity is destroyed.
		time.cancel();
	}

	/** 初始化控件 */
	private void InitView() {
		// 60,000 ms in total with a tick every 1,000 ms, so the label counts down roughly one
		// second at a time.
		this.time = new TimeCount(60000, 1000);// 构造CountDownTimer对象
		this.send_sms = (TextView) this.findViewById(R.id.send_sms);
		this.send_sms.setOnClickListener(this);
		this.findViewById(R.id.goback).setOnClickListener(this);
		this.findViewById(R.id.submit_request).setOnClickListener(this);
		mobile = (EditText) this.findViewById(R.id.mobile);
		verificationcode = (EditText) this.findViewById(R.id.verificationcode);
		pwd = (EditText) this.findViewById(R.id.pwd);
		consistentpwd = (EditText) this.findViewById(R.id.consistentpwd);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goback:
			this.finish();
			break;

		case R.id.send_sms:
			SendMsm();
			break;

		case R.id.submit_request:
			SetRequestParam();
			break;

		default:
			break;
		}
	}

	/** 发送短信 */
	private void SendMsm() {
		// Only emptiness is checked here; the 11-character length rule is enforced only in
		// IsParam.
		if (TextUtils.isEmpty(mobile.getText())) {
			Toast.makeText(this, "输入手机号", Toast.LENGTH_SHORT).show();
		} else {
			// The code is made before sending but stored only if the service reports success.
			String code = Getrandomnumber();
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("method", "Submit");
			params.addQueryStringParameter("account", "YOUR_SMS_ACCOUNT");
			params.addQueryStringParameter("password", "YOUR_SMS_PASSWORD");
			params.addQueryStringParameter("mobile", mobile.getText().toString());
			params.addQueryStringParameter("content", "您的验证码是：【" + code + "】。请不要把验证码泄露给其他人。");
			SendRequest(params, code);
		}
	}

	private void SendRequest(RequestParams params, final String codevalue) {
		// The number is captured when the request starts, so edits made while waiting do not
		// change what is stored.
		final String tomobile = mobile.getText().toString();
		new HttpUtils().send(HttpRequest.HttpMethod.GET, msmurl, params, new RequestCallBack<String>() {
			private progressDialog dialog;

			@Override
			public void onStart() {
				dialog = new progressDialog();
				dialog.ShowDialog(PasswordBackActivity.this);
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				dialog.DisMiss();
				Toast.makeText(PasswordBackActivity.this, "操作失败，请重试！", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				dialog.DisMiss();
				Log.e("====", arg0.result);
				String code = Xmlutil.getcode(arg0.result);
				// Only "2" from Xmlutil.getcode counts as sent; any other value keeps the old
				// code, if any, and shows a failure.
				if ("2".equals(code)) {
					time.start();
					MsmCode = codevalue;
					MsmMobile = tomobile;
				} else {
					Toast.makeText(PasswordBackActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/** 设置请求参数 */
	private void SetRequestParam() {
		if (IsParam()) {
			RequestParams params = new RequestParams();
			// The body uses trimmed values, while IsParam compares the untrimmed text with
			// MsmMobile and between the two password fields.
			params.addBodyParameter("mobile", mobile.getText().toString().trim());
			params.addBodyParameter("newpwd", pwd.getText().toString().trim());
			SendPostRequest(params, changepwdurl);
		}
	}

	private void SendPostRequest(RequestParams params, String url) {
		new HttpUtils().send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			private progressDialog dialog;

			@Override
			public void onStart() {
				dialog = new progressDialog();
				dialog.ShowDialog(PasswordBackActivity.this);
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				dialog.DisMiss();
				Toast.makeText(PasswordBackActivity.this, "操作失败，请重试！", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				dialog.DisMiss();
				Log.e("===密码找回", arg0.result);
				try {
					JSONObject json = new JSONObject(arg0.result);
					// A res of 1 closes the screen, but the server's msg is shown whatever res is.
					// A missing res or msg throws JSONException and shows the generic error
					// instead.
					if (json.getInt("res") == 1) {
						PasswordBackActivity.this.finish();
					}
					String msg = json.getString("msg");
					Toast.makeText(PasswordBackActivity.this, msg, Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(PasswordBackActivity.this, "操作失败，请重试！", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/** 判断参数 */
	private boolean IsParam() {
		// Checks run in a fixed order; the first failure shows its toast and the rest are skipped,
		// leaving isOK false.
		boolean isOK = false;
		if ("".equals(mobile.getText().toString().trim())) {
			Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
		} else if (mobile.getText().toString().trim().length() != 11) {
			Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
		} else if ("".equals(verificationcode.getText().toString().trim())) {
			Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(MsmCode) || !verificationcode.getText().toString().equals(MsmCode)
				|| !mobile.getText().toString().equals(MsmMobile)) {
			Toast.makeText(this, "验证码失败", Toast.LENGTH_SHORT).show();
		} else if ("".equals(pwd.getText().toString().trim())) {
			Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
		} else if ("".equals(consistentpwd.getText().toString().trim())) {
			Toast.makeText(this, "请输入密码验证", Toast.LENGTH_SHORT).show();
		} else if (!consistentpwd.getText().toString().equals(pwd.getText().toString())) {
			Toast.makeText(this, "密码不一致", Toast.LENGTH_SHORT).show();
		} else {
			isOK = true;
		}
		return isOK;
	}

	/**
	 * Four independent digits from 0 to 9, leading zeros kept, for 10,000 possible codes; draws of
	 * 0, 7, 3 and 0 give "0730".
	 */
	private String Getrandomnumber() {
		StringBuilder builder = new StringBuilder();
		SecureRandom random = new SecureRandom();
		String one = String.valueOf(random.nextInt(10));
		String two = String.valueOf(random.nextInt(10));
		String three = String.valueOf(random.nextInt(10));
		String four = String.valueOf(random.nextInt(10));
		builder.append(one).append(two).append(three).append(four);
		return builder.toString();
	}

	/* 定义一个倒计时的内部类 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Makes the link clickable and the mobile field editable again so that a new code can
			// be requested.
			send_sms.setText("重新获取");
			send_sms.setClickable(true);
			mobile.setEnabled(true);
			send_sms.setTextColor(Color.parseColor("#FCBF81"));
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			send_sms.setClickable(false);
			// Integer division truncates the remaining time, so 42,300 ms left shows "(42)重新获取".
			send_sms.setText(String.format("(%s)重新获取", String.valueOf(millisUntilFinished / 1000)));
			mobile.setEnabled(false);
			send_sms.setTextColor(Color.parseColor("#BCBCB9"));
		}
	}
}
