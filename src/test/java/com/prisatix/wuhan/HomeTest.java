/*
 * Tests NewHome's own screens under Robolectric against the backend from BackendTest: launch
 * setup, and the chat square with text, envelope, picture and voice messages. It also covers
 * nearby people with the filter, the personal center and settings, and the messages page. Messages
 * from other members come from calling the backend over HTTP with request and handing the answer
 * to push, which broadcasts it as the push service would. AppContoroller holds the logged-in
 * member; several tests change it and replay a login result so a screen reloads for the new
 * member.
 */
package com.prisatix.wuhan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.igexin.sdk.PushManager;
import com.prisatix.wuhan.activity.ChatActivity;
import com.prisatix.wuhan.app.AppContoroller;
import com.prisatix.wuhan.entity.AreaEntity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import backend.Backend;

/** NewHome: the chat square, the messages page, nearby people, the personal center and the settings. */
public class HomeTest extends BackendTest {

	/**
	 * Inserts a member whose login name and mobile are the same number and whose age is always
	 * "20", with the position stored as strings. The tests rely on the returned map being the
	 * stored row: the envelope test reads balance changes through it, and the district test adds
	 * an area to it after insertion.
	 */
	private Map<String, Object> member(String mobile, String nickname, String gender, double lng, double lat) {
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		row.put("loginname", mobile);
		row.put("mobile", mobile);
		row.put("nickname", nickname);
		row.put("face", "");
		row.put("gender", gender);
		row.put("age", "20");
		row.put("lng", String.valueOf(lng));
		row.put("lat", String.valueOf(lat));
		return backend.insert("member", row);
	}

	private static String id(Map<String, Object> row) {
		return String.valueOf(row.get("id"));
	}

	/** What the server answers to a request that another member's phone sends. */
	private String request(String pathAndQuery) throws Exception {
		// Reads the whole response body as UTF-8 over a plain URL connection outside the app, so
		// the request counts as coming from another phone.
		try (InputStream in = new URL(backend.url() + pathAndQuery).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** Delivers a chat message as the push service does. */
	private static void push(String message) {
		Context app = RuntimeEnvironment.getApplication();
		// setPackage limits the broadcast to the app's own receivers. The "message" extra holds
		// the server's answer exactly as it was returned.
		app.sendBroadcast(new Intent(PushManager.ACTION_MESSAGE).setPackage(app.getPackageName()).putExtra("message", message));
	}

	private static String started(Activity activity) {
		// Consumes the next started intent and returns its class name relative to the package,
		// e.g. ".NearPeople".
		return shadowOf(activity).getNextStartedActivity().getComponent().getShortClassName();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/**
	 * The chat square's list lives in the fragment held under R.id.homechat.
	 */
	private static ListView chat(NewHome home) {
		return home.getSupportFragmentManager().findFragmentById(R.id.homechat).getView().findViewById(R.id.listview);
	}

	@Test
	public void theLauncherIsNewHomeWithTheLocationAndThePushClientId() {
		Context app = RuntimeEnvironment.getApplication();
		// The launcher intent is resolved from the package, so this checks that NewHome is the
		// entry point.
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(NewHome.class.getName(), launcher.getComponent().getClassName());
		NewHome home = Robolectric.buildActivity(NewHome.class, launcher).setup().get();
		// The location and the push client id arrive asynchronously, so both are awaited. The
		// client id must match PushManager's and also be kept in the "clientid" preferences.
		waitUntil(() -> AppContoroller.getController().getCity() != null && AppContoroller.getController().getClientid() != null);
		assertEquals("洪山区", AppContoroller.getController().getDistrict());
		assertEquals(114.3589, AppContoroller.getController().getLng(), 1e-9);
		assertEquals(PushManager.getInstance().getClientid(home), AppContoroller.getController().getClientid());
		assertEquals(AppContoroller.getController().getClientid(),
				app.getSharedPreferences("clientid", Context.MODE_PRIVATE).getString("clientid", null));
	}

	@Test
	public void theAvatarTheNearbyButtonAndTheTabsOfNewHome() {
		NewHome home = Robolectric.buildActivity(NewHome.class).setup().get();
		View homechat = home.getSupportFragmentManager().findFragmentById(R.id.homechat).getView();
		View messages = home.getSupportFragmentManager().findFragmentById(R.id.msgfragment).getView();
		// The messages view starts gone. Each tab shows one of the two fragment views and hides
		// the other once the main looper has run the click's work.
		assertEquals(View.GONE, messages.getVisibility());
		home.findViewById(R.id.msgradiobutton).performClick();
		shadowOf(home.getMainLooper()).idle();
		assertEquals(View.GONE, homechat.getVisibility());
		assertEquals(View.VISIBLE, messages.getVisibility());
		home.findViewById(R.id.homeradiobutton).performClick();
		shadowOf(home.getMainLooper()).idle();
		assertEquals(View.VISIBLE, homechat.getVisibility());
		assertEquals(View.GONE, messages.getVisibility());

		home.findViewById(R.id.tx_nearpeople).performClick();
		assertEquals(".NearPeople", started(home));
		// The avatar sends a guest to LoginActivity. The intent is kept so the test can answer it
		// as that screen would.
		home.findViewById(R.id.xfermode).performClick();
		Intent login = shadowOf(home).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// logged in: the chat square shows what is kept
		assertNull(chat(home).getAdapter());
		AppContoroller.getController().setMemberid(id(member("13800000001", "小明", "男", 114.3055, 30.5928)));
		// The member is set before RESULT_OK is delivered, so the square loads for that member.
		// With nothing stored yet, the adapter exists but is empty.
		shadowOf(home).receiveResult(login, Activity.RESULT_OK, new Intent());
		assertEquals(0, chat(home).getAdapter().getCount());
		home.findViewById(R.id.xfermode).performClick();
		assertEquals(".PersonalCenter", started(home));
	}

	@Test
	public void aTextMessageIsSentAndListedAndAPushedOneJoinsIt() throws Exception {
		NewHome home = Robolectric.buildActivity(NewHome.class).setup().get();
		View homechat = home.getSupportFragmentManager().findFragmentById(R.id.homechat).getView();
		EditText input = homechat.findViewById(R.id.chatinput);
		View send = homechat.findViewById(R.id.sendbutton);
		// The send button stays gone until the input has text, and the more button is hidden while
		// send shows.
		assertEquals(View.GONE, send.getVisibility());
		input.setText("你好");
		assertEquals(View.VISIBLE, send.getVisibility());
		assertEquals(View.GONE, homechat.findViewById(R.id.morebutton).getVisibility());
		send.performClick();
		assertEquals(".LoginActivity", started(home));

		Map<String, Object> me = member("13800000001", "小明", "男", 114.3055, 30.5928);
		AppContoroller.getController().setMemberid(id(me));
		// An empty input yields the "聊天消息不能为空" toast and no message row.
		input.setText("");
		send.performClick();
		assertEquals("聊天消息不能为空", waitForToast());
		// " 你好 " is stored as "你好" with type "1". The input is cleared once the message is listed.
		input.setText(" 你好 ");
		send.performClick();
		ListView list = chat(home);
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		assertEquals("", input.getText().toString());
		Map<String, Object> message = backend.table("message").get(0);
		assertEquals("你好", message.get("contents"));
		assertEquals("1", message.get("type"));
		assertEquals(id(me), String.valueOf(message.get("memberid")));
		View row = list.getAdapter().getView(0, null, list);
		// The member's own text messages use view type 1, and other members' text messages use 0.
		assertEquals(1, list.getAdapter().getItemViewType(0));
		assertEquals("你好", text(row, R.id.contents));
		assertEquals("小明", text(row, R.id.name));
		// The row's time is the five characters of the stored pubdate starting at index 11.
		assertEquals(((String) message.get("pubdate")).substring(11, 16), text(row, R.id.time));

		String other = id(member("13800000002", "小红", "女", 114.3, 30.59));
		// What gets pushed is the server's answer to another member posting "hi", so the pushed
		// row is listed under that member.
		push(request("/json/message/add.aspx?type=1&con=hi&memberid=" + other));
		waitUntil(() -> list.getAdapter().getCount() == 2);
		assertEquals(0, list.getAdapter().getItemViewType(1));
		assertEquals("小红", text(list.getAdapter().getView(1, null, list), R.id.name));

		// 小红 logs in on the same phone: 小明's messages are not listed as hers, and stay his
		AppContoroller.getController().setMemberid(null);
		// The member is cleared first so that the avatar starts LoginActivity and yields an intent
		// to answer.
		home.findViewById(R.id.xfermode).performClick();
		Intent login = shadowOf(home).getNextStartedActivity();
		AppContoroller.getController().setMemberid(other);
		shadowOf(home).receiveResult(login, Activity.RESULT_OK, new Intent());
		// Under 小红 the square shows none of the two rows, and switching back to 小明 brings both
		// back. Kept messages are therefore tied to the member who received them.
		assertEquals(0, list.getAdapter().getCount());
		AppContoroller.getController().setMemberid(id(me));
		shadowOf(home).receiveResult(login, Activity.RESULT_OK, new Intent());
		assertEquals(2, list.getAdapter().getCount());
		// a message of a type the square does not show gets an empty row
		push(request("/json/message/add.aspx?type=3&con=hi&memberid=" + other));
		waitUntil(() -> list.getAdapter().getCount() == 3);
		assertNull(list.getAdapter().getView(2, null, list).findViewById(R.id.contents));
	}

	/**
	 * Gives a member a finance row holding the balance as a two-decimal string.
	 */
	private Map<String, Object> balance(String memberid, String money) {
		Map<String, Object> finance = new LinkedHashMap<String, Object>();
		finance.put("memberid", memberid);
		finance.put("money", money);
		return backend.insert("finance", finance);
	}

	/**
	 * Toasts are reset so a stale one cannot satisfy the check. With a field left empty, the toast
	 * is read at once; otherwise the server's answer is awaited.
	 */
	private static String sendEnvelope(Activity activity, String number, String price) {
		ShadowToast.reset();
		((EditText) activity.findViewById(R.id.number)).setText(number);
		((EditText) activity.findViewById(R.id.price)).setText(price);
		activity.findViewById(R.id.sendbutton).performClick();
		return number.isEmpty() || price.isEmpty() ? ShadowToast.getTextOfLatestToast() : waitForToast();
	}

	@Test
	public void anEnvelopeIsSentFromTheWalletAndAPushedOneIsGrabbedOnce() throws Exception {
		NewHome home = Robolectric.buildActivity(NewHome.class).setup().get();
		View homechat = home.getSupportFragmentManager().findFragmentById(R.id.homechat).getView();
		// The more button opens the extra panel, and choosing the envelope closes it; for a guest
		// that choice starts LoginActivity.
		homechat.findViewById(R.id.morebutton).performClick();
		assertEquals(View.VISIBLE, homechat.findViewById(R.id.morecontainer).getVisibility());
		homechat.findViewById(R.id.envelope).performClick();
		assertEquals(View.GONE, homechat.findViewById(R.id.morecontainer).getVisibility());
		assertEquals(".LoginActivity", started(home));

		String me = id(member("13800000001", "小明", "男", 114.3055, 30.5928));
		AppContoroller.getController().setMemberid(me);
		// With a balance of 20.00, two envelopes priced 30 are refused with "余额不足，请先充值". A price
		// of 10 goes through and leaves 10.00, so the price is the total taken from the wallet.
		Map<String, Object> wallet = balance(me, "20.00");
		homechat.findViewById(R.id.envelope).performClick();
		Intent setting = shadowOf(home).getNextStartedActivity();
		assertEquals(EnvelopeSetting.class.getName(), setting.getComponent().getClassName());
		EnvelopeSetting envelope = Robolectric.buildActivity(EnvelopeSetting.class, setting).setup().get();
		assertEquals("请输入红包个数", sendEnvelope(envelope, "", "10"));
		assertEquals("请输入红包金额", sendEnvelope(envelope, "2", ""));
		assertEquals("余额不足，请先充值", sendEnvelope(envelope, "2", "30"));
		((EditText) envelope.findViewById(R.id.price)).setText("10");
		envelope.findViewById(R.id.sendbutton).performClick();
		// The setting screen finishes with RESULT_OK, and handing that result to NewHome lists the
		// sent envelope as view type 5.
		waitUntil(envelope::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(envelope).getResultCode());
		assertEquals("10.00", wallet.get("money"));
		shadowOf(home).receiveResult(setting, Activity.RESULT_OK, new Intent());
		ListView list = chat(home);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(5, list.getAdapter().getItemViewType(0));

		String other = id(member("13800000002", "小红", "女", 114.3, 30.59));
		// 小红 needs 5.00 of her own to publish two envelopes totalling 5. The pushed envelope is
		// listed as view type 4.
		balance(other, "5.00");
		push(request("/json/redmoney/pub.aspx?type=1&count=2&money=5&memberid=" + other));
		waitUntil(() -> list.getAdapter().getCount() == 2);
		assertEquals(4, list.getAdapter().getItemViewType(1));
		View received = list.getAdapter().getView(1, null, list);
		ShadowToast.reset();
		// The grab yields one of two equal shares of 5, i.e. 2.50, raising the wallet from 10.00
		// to 12.50. A second grab is refused, and only one take row exists.
		received.findViewById(R.id.ll_envelope).performClick();
		assertEquals("恭喜您抢到2.50元", waitForToast());
		assertEquals("12.50", wallet.get("money"));
		ShadowToast.reset();
		received.findViewById(R.id.ll_envelope).performClick();
		assertEquals("您已经领过这个红包了", waitForToast());
		assertEquals(1, backend.table("redmoneytake").size());
	}

	/**
	 * Chooses a distance and a gender on a fresh FilterActivity and confirms. Confirming must
	 * finish the screen, and the choice lands in AppContoroller.
	 */
	private static void filter(int distance, int gender) {
		FilterActivity activity = Robolectric.buildActivity(FilterActivity.class).setup().get();
		activity.findViewById(distance).performClick();
		activity.findViewById(gender).performClick();
		activity.findViewById(R.id.determine).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void nearbyPeopleAreFilteredByDistanceAndGender() {
		// Distances from the member at latitude 30.5928: 阿强 is 0.0042° north, about 0.0042 × 111.2
		// km ≈ 467 m, inside 1000. 小红 and 大刚 are 0.0122° north, about 1357 m, outside it.
		String me = id(member("13800000001", "小明", "男", 114.3055, 30.5928));
		String near = id(member("13800000002", "阿强", "男", 114.3055, 30.5970));
		member("13800000003", "小红", "女", 114.3055, 30.6050);
		member("13800000004", "大刚", "男", 114.3055, 30.6050);
		AppContoroller.getController().setLng(114.3055);
		AppContoroller.getController().setLat(30.5928);
		// The inner circle is stored as the distance "1000" and the male choice as "男".
		filter(R.id.distancennercircle, R.id.gendermale);
		assertEquals("1000", AppContoroller.getController().getDistance());
		assertEquals("男", AppContoroller.getController().getGender());

		NearPeople activity = Robolectric.buildActivity(NearPeople.class).setup().get();
		ListView list = activity.findViewById(R.id.listview);
		waitUntil(() -> list.getAdapter() != null);
		// Men within 1000 m are 小明 himself and 阿强, with 阿强 second. Binding his row also stores his
		// nickname in preferences named after his member id; the messages-page test reads a
		// nickname from such preferences.
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("阿强", text(row, R.id.name));
		assertEquals("467m", text(row, R.id.distance));
		assertEquals("阿强", activity.getSharedPreferences(near, Context.MODE_PRIVATE).getString("nickname", null));
		// A guest tapping a person is sent to log in.
		list.performItemClick(null, 1, 1);
		Intent login = shadowOf(activity).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

		// logged in, the member is left out of the list, which is read again
		AppContoroller.getController().setMemberid(me);
		// Answering the login with RESULT_OK reloads the list, now without the member himself.
		// Only 阿强 remains, and tapping him passes his id as "friendid".
		shadowOf(activity).receiveResult(login, Activity.RESULT_OK, new Intent());
		waitUntil(() -> list.getAdapter().getCount() == 1);
		list.performItemClick(null, 0, 0);
		assertEquals(near, shadowOf(activity).getNextStartedActivity().getStringExtra("friendid"));
		activity.findViewById(R.id.findbutton).performClick();
		assertEquals(".FindActivity", started(activity));

		// No woman lies within 1000 m, so the list ends with no adapter. With all distances and
		// genders, the three other members are listed.
		filter(R.id.distancennercircle, R.id.genderwoman);
		shadowOf(activity).receiveResult(login, Activity.RESULT_OK, new Intent());
		waitUntil(() -> list.getAdapter() == null);
		filter(R.id.alldistance, R.id.genderall);
		shadowOf(activity).receiveResult(login, Activity.RESULT_OK, new Intent());
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);

		// Going back finishes the screen with RESULT_OK.
		activity.findViewById(R.id.gobanck).performClick();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
	}

	@Test
	public void nearbyPeopleLeftBeforeTheyArriveAreShownWhenOpenedAgain() {
		member("13800000002", "阿强", "男", 114.3055, 30.5970);
		// The list request waits until the first screen has been destroyed, so its answer arrives
		// for a screen that is gone. A new screen must still load and show the one member.
		CountDownLatch hold = new CountDownLatch(1);
		backend.route("/json/member/list.aspx", request -> {
			hold.await();
			return Backend.list(backend.table("member"));
		});
		Robolectric.buildActivity(NearPeople.class).setup().pause().stop().destroy();
		hold.countDown();
		NearPeople again = Robolectric.buildActivity(NearPeople.class).setup().get();
		ListView list = again.findViewById(R.id.listview);
		waitUntil(() -> list.getAdapter() != null);
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void theFilterChoosesTheScreeningDistrictAndNearbyPeopleAreOfIt() {
		// The areas are put into the stored rows after insertion: 阿强 in 武昌区 and 小红 in 洪山区.
		member("13800000002", "阿强", "男", 114.3055, 30.5970).put("area", "武昌区");
		member("13800000003", "小红", "女", 114.3055, 30.6050).put("area", "洪山区");
		NewHome home = Robolectric.buildActivity(NewHome.class).setup().get();
		HomeAndSpaceTest.popup(home, R.id.screening).performClick();
		FilterActivity filter = Robolectric.buildActivity(FilterActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		// The filter starts on 洪山区, the district the launcher test also gets from the location.
		assertEquals("洪山区", text(filter.getWindow().getDecorView(), R.id.district));
		filter.findViewById(R.id.district).performClick();
		Intent choose = shadowOf(filter).getNextStartedActivity();
		DistrictChoose districts = Robolectric.buildActivity(DistrictChoose.class, choose).setup().get();
		ListView list = districts.findViewById(R.id.listview);
		// The chooser steps through province, city and district. For each name the test waits
		// until the list holds it, then clicks its position; at is a one-element array because the
		// lambda cannot assign a local.
		for (String name : new String[] {"湖北省", "武汉市", "武昌区"}) {
			int[] at = {-1};
			waitUntil(() -> {
				for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
					at[0] = name.equals(((AreaEntity.Entity) list.getAdapter().getItem(i)).getName()) ? i : at[0];
				}
				return at[0] >= 0;
			});
			list.performItemClick(null, at[0], at[0]);
		}
		// Picking the district finishes the chooser. Its result is handed to the filter by hand,
		// and the filter then shows 武昌区.
		assertTrue(districts.isFinishing());
		shadowOf(filter).receiveResult(choose, shadowOf(districts).getResultCode(), shadowOf(districts).getResultIntent());
		assertEquals("武昌区", text(filter.getWindow().getDecorView(), R.id.district));
		filter.findViewById(R.id.determine).performClick();

		// With 武昌区 confirmed, nearby people lists only 阿强, the member in that area.
		home.findViewById(R.id.tx_nearpeople).performClick();
		NearPeople near = Robolectric.buildActivity(NearPeople.class, shadowOf(home).getNextStartedActivity()).setup().get();
		ListView people = near.findViewById(R.id.listview);
		waitUntil(() -> people.getAdapter() != null);
		assertEquals(1, people.getAdapter().getCount());
		assertEquals("阿强", text(people.getAdapter().getView(0, null, people), R.id.name));
	}

	@Test
	public void thePersonalCenterOpensItsPagesAndExitClearsTheMember() {
		String me = id(member("13800000001", "小明", "男", 114.3055, 30.5928));
		// The member is set both in AppContoroller and in the "wuhanapp" preferences, so the exit
		// below can be checked to clear both.
		AppContoroller.getController().setMemberid(me);
		AppContoroller.getController().setFace("");
		AppContoroller.getController().setNickname("小明");
		RuntimeEnvironment.getApplication().getSharedPreferences("wuhanapp", Context.MODE_PRIVATE).edit()
				.putString("memberid", me).putString("face", "").commit();
		PersonalCenter center = Robolectric.buildActivity(PersonalCenter.class).setup().get();
		waitUntil(() -> "小明".equals(text(center.getWindow().getDecorView(), R.id.nickname)));
		// Rows and pages are paired by index: each row of the personal center must open the page
		// at the same position.
		int[] rows = {R.id.personattribute, R.id.personwallet, R.id.personcollection, R.id.personfriend, R.id.personset};
		String[] pages = {".PersonAttribute", ".MyWallet", ".MyCollection", ".MyFriendAndGroup", ".AppSetActivity"};
		for (int i = 0; i < rows.length; i++) {
			center.findViewById(rows[i]).performClick();
			assertEquals(pages[i], started(center));
		}

		AppSetActivity settings = Robolectric.buildActivity(AppSetActivity.class).setup().get();
		rows = new int[] {R.id.aboutus, R.id.introductionofplatform, R.id.feedback};
		pages = new String[] {".AboutUs", ".Introductionofplatform", ".Feedback"};
		for (int i = 0; i < rows.length; i++) {
			settings.findViewById(rows[i]).performClick();
			assertEquals(pages[i], started(settings));
		}
		// Exit clears the member id and face from memory and from preferences, starts NewHome and
		// finishes. A fresh NewHome then shows "未登录" on the space page.
		settings.findViewById(R.id.exit).performClick();
		assertNull(AppContoroller.getController().getMemberid());
		assertNull(settings.getSharedPreferences("wuhanapp", Context.MODE_PRIVATE).getString("memberid", null));
		assertNull(settings.getSharedPreferences("wuhanapp", Context.MODE_PRIVATE).getString("face", null));
		assertEquals(".NewHome", started(settings));
		assertTrue(settings.isFinishing());
		NewHome home = Robolectric.buildActivity(NewHome.class).setup().get();
		assertEquals("未登录", text(home.getSupportFragmentManager().findFragmentById(R.id.spacefragment).getView(), R.id.nickname));
	}

	@Test
	public void theMessagesPageListsTheChatsAndOpensThem() throws Exception {
		// Sets up one chat with a friend, one group chat, and one conversation with no messages.
		// The friend's nickname is kept in preferences named after his number.
		PeopleTest.chatLogIn("13800000061");
		EMChatManager.getInstance().sendMessage(new EMMessage("13800000062", "明天见"));
		EMGroup group = EMGroupManager.getInstance().createPublicGroup("周末爬山", "", null, true, 200);
		EMChatManager.getInstance().sendMessage(new EMMessage(group.getGroupId(), "几点集合"));
		EMChatManager.getInstance().getConversation("13800000063");
		RuntimeEnvironment.getApplication().getSharedPreferences("13800000062", Context.MODE_PRIVATE).edit()
				.putString("nickname", "小红").commit();

		NewHome home = Robolectric.buildActivity(NewHome.class).setup().get();
		home.findViewById(R.id.msgradiobutton).performClick();
		shadowOf(home.getMainLooper()).idle();
		ListView list = home.getSupportFragmentManager().findFragmentById(R.id.msgfragment).getView().findViewById(R.id.listview);
		// Each item is a string of a name, a full-width colon and the last message. The friend
		// appears under the nickname from preferences and the group under its name.
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			shown.add((String) list.getAdapter().getItem(i));
		}
		int friend = shown.indexOf("小红：明天见"), chat = shown.indexOf("周末爬山：几点集合");
		assertTrue(friend >= 0 && chat >= 0);
		// The empty conversation must not appear at all, checked by searching the joined list for
		// its number; the list itself serves as the failure message.
		assertEquals(shown.toString(), -1, String.valueOf(shown).indexOf("13800000063"));
		// A friend's row opens ChatActivity with "userId". A group's row passes chatType 2 and
		// "groupId".
		list.performItemClick(null, friend, friend);
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("13800000062", intent.getStringExtra("userId"));
		list.performItemClick(null, chat, chat);
		intent = shadowOf(home).getNextStartedActivity();
		assertEquals(2, intent.getIntExtra("chatType", 0));
		assertEquals(group.getGroupId(), intent.getStringExtra("groupId"));
	}

	@Test
	public void aPictureAndARecordingAreUploadedAndListedWithTheirAddress() throws Exception {
		AppContoroller.getController().setMemberid(id(member("13800000001", "小明", "男", 114.3055, 30.5928)));
		NewHome home = Robolectric.buildActivity(NewHome.class).setup().get();
		View homechat = home.getSupportFragmentManager().findFragmentById(R.id.homechat).getView();
		// a picture of the phone's gallery
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, "picture.jpg");
		Uri uri = home.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		try (Cursor cursor = home.getContentResolver().query(uri, new String[] {MediaStore.Images.Media.DATA}, null, null, null)) {
			cursor.moveToFirst();
			File picture = new File(cursor.getString(0));
			picture.getParentFile().mkdirs();
			Files.write(picture.toPath(), "a picture".getBytes(StandardCharsets.UTF_8));
		}
		homechat.findViewById(R.id.sendpic).performClick();
		Intent gallery = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		// Answering the gallery pick with the picture's uri uploads it and lists it as view type
		// 3. The message contents is the file's URL on the backend.
		shadowOf(home).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(uri));
		ListView list = chat(home);
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		assertEquals(3, list.getAdapter().getItemViewType(0));
		String url = (String) backend.table("message").get(0).get("contents");
		assertEquals("a picture", request(url.substring(backend.url().length())));
		// Tapping the picture opens PicMagnified with the same URL, and its back button finishes
		// it.
		list.getAdapter().getView(0, null, list).findViewById(R.id.img).performClick();
		Intent magnified = shadowOf(home).getNextStartedActivity();
		assertEquals(url, magnified.getStringExtra("imgurl"));
		PicMagnified picMagnified = Robolectric.buildActivity(PicMagnified.class, magnified).setup().get();
		picMagnified.findViewById(R.id.goback).performClick();
		assertTrue(picMagnified.isFinishing());

		View recorder = homechat.findViewById(R.id.img_recorder);
		// Pressing the recorder while external storage is not mounted fails with "操作失败".
		recorder.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		assertEquals("操作失败", ShadowToast.getTextOfLatestToast());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// no folder for the recording: the press fails and nothing is sent
		File folder = new File(Environment.getExternalStorageDirectory(), "wuhanapp");
		// createNewFile puts a plain file at the recording folder's path, so the folder cannot be
		// used.
		assertTrue(folder.createNewFile());
		ShadowToast.reset();
		recorder.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		assertEquals("操作失败", ShadowToast.getTextOfLatestToast());
		// Releasing after the failed press sends nothing: only the picture message exists.
		recorder.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		assertEquals(1, backend.table("message").size());
		// With the file gone, a press shows the recording indicator and the release hides it. The
		// release then sends a voice message of type "5" whose contents is an upload URL, listed
		// as view type 7.
		assertTrue(folder.delete());
		recorder.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		assertEquals(View.VISIBLE, homechat.findViewById(R.id.imgvoice).getVisibility());
		recorder.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		assertEquals(View.GONE, homechat.findViewById(R.id.imgvoice).getVisibility());
		waitUntil(() -> list.getAdapter().getCount() == 2);
		assertEquals(7, list.getAdapter().getItemViewType(1));
		Map<String, Object> voice = backend.table("message").get(1);
		assertEquals("5", voice.get("type"));
		assertTrue(((String) voice.get("contents")).startsWith(backend.url() + "/upload/"));

		// the voice plays, and plays again once it has played
		List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		// Every player the app creates is recorded and emulates invalid-state errors. The
		// recording is declared to last 1000 ms.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> {
			shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
			players.add(shadow);
		});
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource((String) voice.get("contents")), new ShadowMediaPlayer.MediaInfo(1000, 0));
		View play = list.getAdapter().getView(1, null, list).findViewById(R.id.payvoice);
		play.performClick();
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
		// Two seconds of main looper time outlast the 1000 ms recording, so the first player
		// leaves STARTED. A new tap must start playback again on the latest player created.
		shadowOf(home.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertNotEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
		play.performClick();
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(players.size() - 1).getState());
	}
}
