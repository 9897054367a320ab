/*
 * Drives the wallet, top-up and withdrawal screens under Robolectric after balance() stores a
 * finance row of 88.50 for the member that ProfileTest.logIn gives. The wallet test waits for that
 * balance to show and checks which screen each button starts. The top-up and withdrawal tests
 * submit an empty and then a real amount through pay, expect a toast each time, and check that the
 * screen stays open and the row's money still reads 88.50.
 */
package com.prisatix.wuhan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.Map;

public class WalletTest extends BackendTest {

	/**
	 * Runs before each activity is built, so the screen's first load already finds the member's
	 * row.
	 */
	private Map<String, Object> balance() {
		Map<String, Object> finance = new LinkedHashMap<String, Object>();
		finance.put("memberid", ProfileTest.logIn(backend).get("id"));
		finance.put("money", "88.50");
		return backend.insert("finance", finance);
	}

	@Test
	public void walletShowsTheBalanceAndOpensTopUpAndWithdrawal() {
		balance();
		MyWallet activity = Robolectric.buildActivity(MyWallet.class).setup().get();
		TextView money = activity.findViewById(R.id.money);
		// The balance arrives after setup, so the test polls instead of asserting at once; the
		// expected text is the stored 88.50 behind the currency sign and a space.
		waitUntil(() -> "￥ 88.50".equals(money.getText().toString()));
		activity.findViewById(R.id.topup).performClick();
		// getNextStartedActivity takes the intent off Robolectric's queue, so the next check sees
		// only what the withdrawal button starts.
		assertEquals(TopUpActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		activity.findViewById(R.id.withdrawal).performClick();
		assertEquals(WithdrawalActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	/** Pays the amount on the screen and returns the toast it shows. */
	private static String pay(Activity activity, String amount) {
		// Cleared first so that a toast left by an earlier pay call on the same screen is not read
		// back as this call's.
		ShadowToast.reset();
		((EditText) activity.findViewById(R.id.amount)).setText(amount);
		activity.findViewById(R.id.submit).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void topUpAsksTheProviderAndShowsItWasNotPaid() {
		Map<String, Object> finance = balance();
		TopUpActivity activity = Robolectric.buildActivity(TopUpActivity.class).setup().get();
		// The empty amount gets its own toast; the real amount that follows gets the not-paid
		// toast instead.
		assertEquals("请输入金额", pay(activity, ""));
		assertEquals("支付未完成，余额没有变化", pay(activity, "100"));
		assertFalse(activity.isFinishing());
		assertEquals("88.50", finance.get("money"));
	}

	@Test
	public void withdrawalAsksTheProviderAndShowsItWasNotPaid() {
		Map<String, Object> finance = balance();
		WithdrawalActivity activity = Robolectric.buildActivity(WithdrawalActivity.class).setup().get();
		assertEquals("请输入金额", pay(activity, ""));
		assertEquals("提现未完成，余额没有变化", pay(activity, "50"));
		assertFalse(activity.isFinishing());
		assertEquals("88.50", finance.get("money"));
	}
}
