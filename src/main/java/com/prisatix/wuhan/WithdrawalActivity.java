/*
 * Hands the entered amount to PaymentProvider.payout and closes only when it returns PAID. Unlike
 * TopUpActivity it sets no result, so the caller gets the default result code. An empty field, or
 * any other return value, keeps the screen open with a notice.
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

import com.payment.PaymentProvider;
import com.prisatix.wuhan.util.SetState;

/**
 * 提现：金额交给支付方转出
 */
public class WithdrawalActivity extends Activity implements OnClickListener {
	private EditText amount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_withdrawal);
		SetState.setTranslucentStatus(this);
		amount = (EditText) findViewById(R.id.amount);
		findViewById(R.id.goback).setOnClickListener(this);
		findViewById(R.id.submit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goback:
			finish();
			break;
		case R.id.submit:
			// The check is on the raw text; the value passed to payout is trimmed afterwards.
			if (TextUtils.isEmpty(amount.getText())) {
				Toast.makeText(this, "请输入金额", Toast.LENGTH_SHORT).show();
			} else if (new PaymentProvider().payout(amount.getText().toString().trim()) == PaymentProvider.PAID) {
				finish();
			} else {
				Toast.makeText(this, "提现未完成，余额没有变化", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}
}
