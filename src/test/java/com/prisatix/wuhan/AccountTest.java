/*
 * Drives the login, registration and password-reset screens under Robolectric against the test
 * backend. It checks both the toasts each screen shows and the rows the backend holds afterwards.
 * Verification codes are read back from the backend's sms table, so a test can type the real code
 * or one sent to another number. The tests also pin the order in which each screen's input checks
 * fire.
 */
package com.prisatix.wuhan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.igexin.sdk.PushManager;
import com.prisatix.wuhan.app.AppContoroller;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Log in, register with the code the SMS gateway received, reset the password. */
public class AccountTest extends BackendTest {
	private static final String MOBILE = "13800000001";

	/**
	 * Inserts a member row with the shared mobile and the given password. The tests read later
	 * server-side changes, such as the new password or the city, from the returned map.
	 */
	private Map<String, Object> member(String password) {
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		row.put("loginname", MOBILE);
		row.put("loginpwd", password);
		row.put("mobile", MOBILE);
		row.put("nickname", "小武");
		row.put("face", "");
		row.put("isshop", false);
		row.put("shopisexamine", false);
		row.put("shopid", "");
		return backend.insert("member", row);
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Clicks the view and returns the toast it shows at once, or null. */
	private static String toastOn(Activity activity, int id) {
		// Clearing first stops a toast from an earlier step from being taken as this click's.
		ShadowToast.reset();
		activity.findViewById(id).performClick();
		// Runs what the click posted to the main looper, so a toast from a local check is already
		// there. Toasts that follow a request need waitForToast instead.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowToast.getTextOfLatestToast();
	}

	/** Sends a code to the typed mobile, waits for the countdown and reads the code the gateway received. */
	private String sendCode(Activity activity) {
		TextView sendSms = activity.findViewById(R.id.send_sms);
		sendSms.performClick();
		// The wait ends once the button shows countdown text ending in 重新获取 and refuses clicks.
		waitUntil(() -> sendSms.getText().toString().endsWith("重新获取") && !sendSms.isClickable());
		List<Map<String, Object>> sent = backend.table("sms");
		// The newest sms row is the one just sent. Its mobile must match the typed number, and its
		// content carries the four-digit code in 【】 brackets.
		Map<String, Object> sms = sent.get(sent.size() - 1);
		assertEquals(((EditText) activity.findViewById(R.id.mobile)).getText().toString(), sms.get("mobile"));
		Matcher code = Pattern.compile("【(\\d{4})】").matcher((String) sms.get("content"));
		assertTrue(code.find());
		return code.group(1);
	}

	/** Sends a code to another number, lets the countdown end, then types that code under the given mobile. */
	private void typeCodeOfAnotherNumber(Activity activity, String mobile) {
		type(activity, R.id.mobile, "13900000009");
		String code = sendCode(activity);
		// Advancing the main looper by 61 seconds lets the countdown run out, so the button can
		// send again later in the test.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		type(activity, R.id.mobile, mobile);
		type(activity, R.id.verificationcode, code);
	}

	@Test
	public void logInWithBadThenGoodPassword() {
		Map<String, Object> row = member("secret");
		Context app = RuntimeEnvironment.getApplication();
		// The saved credentials prefill the login form. The stored password is wrong, so the first
		// attempt fails.
		app.getSharedPreferences("wuhanapp", 0).edit().putString("name", MOBILE).putString("pwd", "wrong").commit();
		app.getSharedPreferences("clientid", 0).edit().putString("clientid", "client-1").commit();
		AppContoroller.getController().setCity("武汉市");
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		EditText pwd = activity.findViewById(R.id.pwd);
		assertEquals("wrong", pwd.getText().toString());
		activity.findViewById(R.id.login).performClick();
		assertEquals("账号或密码错误", waitForToast());
		assertFalse(activity.isFinishing());

		pwd.setText("secret");
		activity.findViewById(R.id.login).performClick();
		// The good password closes the screen with RESULT_OK and stores the member in the
		// controller and the preferences. It also clears the saved password and sends the city and
		// push client id to the member row.
		waitUntil(activity::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		String memberid = String.valueOf(row.get("id"));
		assertEquals(memberid, AppContoroller.getController().getMemberid());
		assertEquals("小武", AppContoroller.getController().getNickname());
		SharedPreferences saved = app.getSharedPreferences("wuhanapp", 0);
		assertEquals(memberid, saved.getString("memberid", null));
		assertNull(saved.getString("pwd", null));
		assertEquals("武汉市", row.get("city"));
		assertEquals("client-1", row.get("clientid"));
		// the chat login runs beside it and fills the contacts on the main thread
		waitUntil(() -> MOBILE.equals(EMChatManager.getInstance().getCurrentUser()));
		shadowOf(Looper.getMainLooper()).idle();
		// the next start of the app finds the member still logged in
		AppContoroller.getController().setMemberid(null);
		((AppContoroller) app).onCreate();
		// onCreate alone restores the member id, because the controller's copy was cleared just
		// before.
		assertEquals(memberid, AppContoroller.getController().getMemberid());
	}

	@Test
	public void registerWithTheCodeTheGatewayReceived() {
		RegisteredActivity activity = Robolectric.buildActivity(RegisteredActivity.class).setup().get();
		type(activity, R.id.pwd, "abc123");
		type(activity, R.id.consistentpwd, "abc123");
		((CheckBox) activity.findViewById(R.id.cb)).setChecked(true);
		// The code sent to the other number must fail before the real one is sent.
		typeCodeOfAnotherNumber(activity, "13900000002");
		assertEquals("验证码失败", toastOn(activity, R.id.submit_request));
		// Cleared so waitForToast waits for the real submission's toast instead of returning the
		// failure toast.
		ShadowToast.reset();
		type(activity, R.id.verificationcode, sendCode(activity));
		activity.findViewById(R.id.submit_request).performClick();
		assertEquals("注册成功", waitForToast());
		assertTrue(activity.isFinishing());
		Map<String, Object> row = backend.find("member", "loginname", "13900000002");
		assertEquals("abc123", row.get("loginpwd"));
		// Registration sends the push client id that the SDK reports for this activity.
		assertEquals(PushManager.getInstance().getClientid(activity), row.get("clientid"));
	}

	@Test
	public void resetThePasswordWithTheCode() {
		Map<String, Object> row = member("old");
		PasswordBackActivity activity = Robolectric.buildActivity(PasswordBackActivity.class).setup().get();
		type(activity, R.id.pwd, "new1");
		type(activity, R.id.consistentpwd, "new1");
		typeCodeOfAnotherNumber(activity, MOBILE);
		assertEquals("验证码失败", toastOn(activity, R.id.submit_request));
		ShadowToast.reset();
		type(activity, R.id.verificationcode, sendCode(activity));
		activity.findViewById(R.id.submit_request).performClick();
		assertEquals("密码修改成功", waitForToast());
		assertTrue(activity.isFinishing());
		assertEquals("new1", row.get("loginpwd"));
	}

	@Test
	public void linksOpenTheirScreens() {
		// Each link is checked by the intent it starts, without running the target screen. The
		// agreement is the exception: its back button must close it.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.forgotpassword_bt).performClick();
		assertEquals(PasswordBackActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		login.findViewById(R.id.registered_bt).performClick();
		assertEquals(RegisteredActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		RegisteredActivity registered = Robolectric.buildActivity(RegisteredActivity.class).setup().get();
		registered.findViewById(R.id.agreement).performClick();
		assertEquals(RegisteredAgreement.class.getName(), shadowOf(registered).getNextStartedActivity().getComponent().getClassName());
		RegisteredAgreement agreement = Robolectric.buildActivity(RegisteredAgreement.class).setup().get();
		agreement.findViewById(R.id.goback).performClick();
		assertTrue(agreement.isFinishing());
	}

	@Test
	public void checksStopTheRequest() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Login checks the account, then the password, then the number format, each after the
		// field before it is filled. 1380000000 has ten digits and is refused.
		assertEquals("请输入账号", toastOn(login, R.id.login));
		type(login, R.id.mobile, "1380000000");
		assertEquals("请输入密码", toastOn(login, R.id.login));
		type(login, R.id.pwd, "secret");
		assertEquals("号码输入错误", toastOn(login, R.id.login));
		// The failed checks open no dialog.
		assertNull(ShadowDialog.getLatestDialog());

		PasswordBackActivity back = Robolectric.buildActivity(PasswordBackActivity.class).setup().get();
		assertEquals("请输入手机号", toastOn(back, R.id.submit_request));
		type(back, R.id.mobile, MOBILE);
		assertEquals("请输入验证码", toastOn(back, R.id.submit_request));
		type(back, R.id.verificationcode, "1234");
		// 1234 was never sent, so it fails as a code.
		assertEquals("验证码失败", toastOn(back, R.id.submit_request));

		// This member makes MOBILE already registered, for the server-side refusal at the end.
		member("secret");
		RegisteredActivity registered = Robolectric.buildActivity(RegisteredActivity.class).setup().get();
		assertEquals("输入手机号", toastOn(registered, R.id.send_sms));
		// Without a mobile, the send button only shows a toast, and nothing reaches the sms table.
		assertTrue(backend.table("sms").isEmpty());
		type(registered, R.id.mobile, "1380000000");
		assertEquals("手机格式错误", toastOn(registered, R.id.submit_request));
		type(registered, R.id.mobile, MOBILE);
		// Before any code is sent, the empty code field already fails. The code check comes before
		// the password checks.
		assertEquals("验证码失败", toastOn(registered, R.id.submit_request));
		String code = sendCode(registered);
		type(registered, R.id.verificationcode, code + "1");
		assertEquals("验证码失败", toastOn(registered, R.id.submit_request));
		type(registered, R.id.verificationcode, code);
		assertEquals("请输入密码", toastOn(registered, R.id.submit_request));
		type(registered, R.id.pwd, "abc123");
		type(registered, R.id.consistentpwd, "abc124");
		assertEquals("密码不一致", toastOn(registered, R.id.submit_request));
		type(registered, R.id.consistentpwd, "abc123");
		assertEquals("请阅读用户协议", toastOn(registered, R.id.submit_request));
		// a mobile already registered is refused by the server
		((CheckBox) registered.findViewById(R.id.cb)).setChecked(true);
		ShadowToast.reset();
		registered.findViewById(R.id.submit_request).performClick();
		assertEquals("该手机号已注册", waitForToast());
		assertFalse(registered.isFinishing());
		// The refusal leaves the screen open and adds no row beside the one inserted above.
		assertEquals(1, backend.table("member").size());
	}
}
