/*
 * Drives the event screens under Robolectric against the backend that BackendTest supplies: the
 * home event list, launching an event, the details page, and the member's own parties. Small
 * helpers write member, event, registration and review rows straight into the backend tables, then
 * the tests read the resulting UI back. logIn sets the member both in AppContoroller and in the
 * chat service, because creating or joining an event group needs the chat login. Each test builds
 * its own rows, so ids come from the inserts. Asynchronous loads are awaited through waitUntil and
 * waitForToast before anything is asserted.
 */
package com.prisatix.wuhan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.prisatix.wuhan.adapter.SignParticipantsAdapter;
import com.prisatix.wuhan.adapter.SignupCommentAdapter;
import com.prisatix.wuhan.app.AppContoroller;
import com.prisatix.wuhan.fragment.HomeEvent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/** The events: the list, launching one, its details with comments and sign-ups, my parties. */
public class EventsTest extends BackendTest {

	/**
	 * Inserts a member whose login name equals its nickname and whose age is always "25". Position
	 * is stored as strings, and an empty pair leaves the member without one. The returned map
	 * carries the id the backend assigned.
	 */
	private Map<String, Object> member(String nickname, String gender, String lng, String lat) {
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		row.put("loginname", nickname);
		row.put("nickname", nickname);
		row.put("face", "");
		row.put("gender", gender);
		row.put("age", "25");
		row.put("lng", lng);
		row.put("lat", lat);
		return backend.insert("member", row);
	}

	/**
	 * Inserts an event published by the given member. Its chat group id is "group-" plus the
	 * title, and the details test later looks for that id among the member's groups.
	 */
	private Map<String, Object> event(Map<String, Object> publisher, String title) {
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		row.put("memberid", id(publisher));
		row.put("title", title);
		row.put("contents", title + "，一起来");
		row.put("groupid", "group-" + title);
		return backend.insert("information", row);
	}

	/**
	 * Registrations and reviews share one shape here: the member id, the event id under toid,
	 * fixed contents and a pubdate. The same helper therefore fills either table.
	 */
	private void row(String table, Map<String, Object> member, Map<String, Object> event) {
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		row.put("memberid", id(member));
		row.put("toid", id(event));
		row.put("contents", "我也去");
		row.put("pubdate", "2024/5/1 9:30:00");
		backend.insert(table, row);
	}

	/**
	 * String.valueOf makes the id comparable with the string extras and columns the app writes.
	 */
	private static String id(Map<String, Object> row) {
		return String.valueOf(row.get("id"));
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** Logs the member in, here and in the chat service. */
	private static void logIn(Map<String, Object> member) {
		// Both logins are needed: AppContoroller's member id decides what the screens treat as
		// logged in, and the chat login is what event groups require. The callbacks do nothing, so
		// success is detected by polling the chat manager's current user.
		AppContoroller.getController().setMemberid(id(member));
		EMChatManager.getInstance().login(id(member), "", new EMCallBack() {
			public void onSuccess() {
			}

			public void onError(int code, String message) {
			}

			public void onProgress(int progress, String status) {
			}
		});
		waitUntil(() -> id(member).equals(EMChatManager.getInstance().getCurrentUser()));
	}

	/** Clicks the view, then the named button of the confirm dialog it opens. */
	private static void confirm(View view, int button) {
		// The sign-up button of a list row and the one on the details page both open a dialog
		// titled "报名". Either dialog button must close it, which the last assertion checks before
		// the test goes on.
		view.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("报名", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
		dialog.findViewById(button).performClick();
		assertFalse(dialog.isShowing());
	}

	private static String started(Activity activity) {
		// Takes the next started activity off the shadow's queue, so each call consumes one
		// intent.
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	/**
	 * Any error from the server call is rethrown unchecked so the method can sit inside a
	 * waitUntil lambda.
	 */
	private static boolean inGroup(String groupid) {
		try {
			for (EMGroup group : EMGroupManager.getInstance().getGroupsFromServer()) {
				if (group.getGroupId().equals(groupid)) {
					return true;
				}
			}
			return false;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Test
	public void homeEventListsTheNearEventsAndSignsUp() {
		// The app's position is set below to 114.305, 30.6. 老王 is 0.005° of longitude away, about
		// 0.005 × 111320 m × cos 30.6° ≈ 479 m, which the first row shows. 小张 is 0.195° away,
		// about 18.7 km, past the distance of 1000, and the list is expected to hold only 老王's two
		// events.
		Map<String, Object> wang = member("老王", "男", "114.3000", "30.6000");
		Map<String, Object> far = member("小张", "女", "114.5000", "30.6000");
		Map<String, Object> me = member("小李", "女", "", "");
		Map<String, Object> walk = event(wang, "散步");
		Map<String, Object> run = event(wang, "跑步");
		event(far, "远足");
		// The member is already registered for 跑步, so that row must show a count of one and a
		// button that can no longer be clicked.
		row("registration", me, run);
		AppContoroller.getController().setLng(114.305);
		AppContoroller.getController().setLat(30.6);
		AppContoroller.getController().setDistance("1000");
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		HomeEvent fragment = new HomeEvent();
		// The fragment is hosted in a bare FragmentActivity and made visible by hand; each
		// setUserVisibleHint(true) in these tests is what starts a load.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		fragment.setUserVisibleHint(true);
		ListView list = host.findViewById(R.id.listview);
		waitUntil(() -> list.getChildCount() == 2);
		// a guest is sent to log in first
		list.getChildAt(0).findViewById(R.id.signnup).performClick();
		assertEquals(LoginActivity.class.getName(), started(host));

		logIn(me);
		// Visibility is set again after logging in so the list reloads with the member known. The
		// wait ends only once the 跑步 row reflects the existing registration.
		fragment.setUserVisibleHint(true);
		waitUntil(() -> list.getChildCount() == 2 && !list.getChildAt(1).findViewById(R.id.signnup).isClickable());
		View row = list.getChildAt(0);
		assertEquals("散步", text(row, R.id.title));
		assertEquals("老王", text(row, R.id.name));
		assertEquals("25", text(row, R.id.genderandage));
		assertEquals("479m", text(row, R.id.distance));
		assertEquals("报名  1", text(list.getChildAt(1), R.id.baomingcount));
		View signnup = row.findViewById(R.id.signnup);
		// Cancelling first shows that the negative button only closes the dialog. The positive
		// click that follows sends the sign-up, and its success swaps the button background to
		// icon_signup_end.
		confirm(signnup, R.id.negative);
		confirm(signnup, R.id.positive);
		waitUntil(() -> shadowOf(signnup.getBackground()).getCreatedFromResId() == R.drawable.icon_signup_end);
		assertEquals(id(me), backend.find("registration", "toid", id(walk)).get("memberid"));
		// the row bound again from the data shows the sign-up as done
		assertFalse(list.getAdapter().getView(0, null, list).findViewById(R.id.signnup).isClickable());
		// the server, too, refuses a second sign-up
		confirm(signnup, R.id.positive);
		assertEquals("您已报名该活动", waitForToast());
		assertEquals(1, backend.where("registration", "toid", id(walk)).size());

		// Clicking a row opens SignDetails with the event id as the "id" extra, the same extra the
		// details tests start that screen with.
		list.performItemClick(row, 0, 0);
		Intent details = shadowOf(host).getNextStartedActivity();
		assertEquals(SignDetails.class.getName(), details.getComponent().getClassName());
		assertEquals(id(walk), details.getStringExtra("id"));
	}

	@Test
	public void eventListsTakeAnErrorPageAndAnAnswerAfterTheTabIsLeft() {
		// MyParty and HomeEvent both read this path, so one route covers both screens. An HTML
		// page instead of JSON must end in the "加载失败" toast.
		String path = "/json/information/list.aspx";
		backend.route(path, request -> "<html>服务器错误</html>");
		AppContoroller.getController().setMemberid(id(member("小李", "女", "", "")));
		// MyParty loads for a member, hence the member id set just before.
		Robolectric.buildActivity(MyParty.class).setup();
		assertEquals("加载失败", waitForToast());
		ShadowToast.reset();
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		HomeEvent fragment = new HomeEvent();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		fragment.setUserVisibleHint(true);
		assertEquals("加载失败", waitForToast());

		// the tab is gone before the failure comes
		CountDownLatch left = new CountDownLatch(1);
		backend.route(path, request -> {
			left.await();
			throw new IOException("down");
		});
		ShadowToast.reset();
		fragment.setUserVisibleHint(true);
		// The latest dialog is the loading indicator that the second load shows while the route
		// waits.
		waitUntil(() -> ShadowDialog.getLatestDialog().isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		host.getSupportFragmentManager().beginTransaction().remove(fragment).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		left.countDown();
		waitUntil(() -> !dialog.isShowing());
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void launchChecksTheFieldsThenCreatesTheGroupAndTheEvent() throws Exception {
		Map<String, Object> me = member("小李", "女", "", "");
		// logged in here but not in the chat service, where the group is made
		AppContoroller.getController().setMemberid(id(me));
		// Clearing the chat manager's private currentUser by reflection leaves the app logged out
		// of chat. Group creation then fails, so the first complete release ends in "操作失败" with no
		// event row written.
		Field chatUser = EMChatManager.class.getDeclaredField("currentUser");
		chatUser.setAccessible(true);
		chatUser.set(EMChatManager.getInstance(), null);
		LaunchedCampaign activity = Robolectric.buildActivity(LaunchedCampaign.class).setup().get();
		// Release checks the fields in order: an empty title toasts first, then empty contents.
		activity.findViewById(R.id.release).performClick();
		assertEquals("请填写标题", ShadowToast.getTextOfLatestToast());
		((EditText) activity.findViewById(R.id.title)).setText(" 夜跑 ");
		activity.findViewById(R.id.release).performClick();
		assertEquals("请填写内容", ShadowToast.getTextOfLatestToast());
		((EditText) activity.findViewById(R.id.cont)).setText("东湖绿道八点");
		activity.findViewById(R.id.release).performClick();
		// The title was typed with spaces around it, and the stored title asserted below is "夜跑"
		// without them.
		waitUntil(() -> "操作失败".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(backend.table("information").isEmpty());
		// After the chat login the same filled form succeeds. The activity finishes, and the event
		// row carries the member, the texts and a group id.
		logIn(me);
		activity.findViewById(R.id.release).performClick();
		waitUntil(activity::isFinishing);
		Map<String, Object> event = backend.table("information").get(0);
		assertEquals(id(me), event.get("memberid"));
		assertEquals("夜跑", event.get("title"));
		assertEquals("东湖绿道八点", event.get("contents"));
		// The stored groupid must name a group the member belongs to on the chat server.
		assertTrue(inGroup((String) event.get("groupid")));
	}

	@Test
	public void detailsShowCommentsTakeOneAndSignUpOnce() {
		// 老王 publishes 散步 and leaves one review on it, while the member has done nothing yet. The
		// details therefore start with one comment and zero sign-ups.
		Map<String, Object> wang = member("老王", "男", "", "");
		Map<String, Object> me = member("小李", "女", "", "");
		Map<String, Object> walk = event(wang, "散步");
		row("review", wang, walk);
		Intent intent = new Intent().putExtra("id", id(walk));
		SignDetails activity = Robolectric.buildActivity(SignDetails.class, intent).setup().get();
		ListView list = activity.findViewById(R.id.listview);
		// The list gets a SignupCommentAdapter only after the details arrive, so this wait covers
		// the whole load.
		waitUntil(() -> list.getAdapter() instanceof SignupCommentAdapter);
		assertEquals("散步", text(activity.getWindow().getDecorView(), R.id.title));
		assertEquals("老王", text(activity.getWindow().getDecorView(), R.id.name));
		assertEquals("报名  0", text(activity.getWindow().getDecorView(), R.id.person));
		View comment = list.getAdapter().getView(0, null, list);
		assertEquals("我也去", text(comment, R.id.cont));
		// The review's pubdate "2024/5/1 9:30:00" is shown as "2024.5.1": the date only, with the
		// slashes turned into dots.
		assertEquals("2024.5.1", text(comment, R.id.date));
		// a guest is sent to log in first
		activity.findViewById(R.id.comment_button).performClick();
		assertEquals(LoginActivity.class.getName(), started(activity));

		logIn(me);
		View input = activity.findViewById(R.id.input_container);
		// Once logged in, the comment button opens the input container instead of the login
		// screen. Sending hides it again, and the header count goes from one to two.
		activity.findViewById(R.id.comment_button).performClick();
		assertEquals(View.VISIBLE, input.getVisibility());
		((EditText) activity.findViewById(R.id.inputview)).setText("算我一个");
		activity.findViewById(R.id.send).performClick();
		waitUntil(() -> input.getVisibility() == View.GONE);
		assertEquals("评论  2", text(activity.getWindow().getDecorView(), R.id.comment));
		// Clicking the comment header reloads the comments; the second entry is the new one, under
		// the member's nickname.
		activity.findViewById(R.id.comment).performClick();
		waitUntil(() -> list.getAdapter().getCount() == 2);
		comment = list.getAdapter().getView(1, null, list);
		assertEquals("算我一个", text(comment, R.id.cont));
		assertEquals("小李", text(comment, R.id.name));

		Button signup = activity.findViewById(R.id.signup_button);
		// A successful sign-up labels the button "已报名" and disables it. It also joins the member
		// to the event's chat group "group-散步".
		confirm(signup, R.id.positive);
		waitUntil(() -> "已报名".equals(signup.getText().toString()));
		assertFalse(signup.isClickable());
		waitUntil(() -> inGroup("group-散步"));
		// The sign-up header switches the list to a SignParticipantsAdapter, whose rows number
		// each participant before the nickname.
		activity.findViewById(R.id.person).performClick();
		waitUntil(() -> list.getAdapter() instanceof SignParticipantsAdapter);
		assertEquals("1\t\t小李", text(list.getAdapter().getView(0, null, list), R.id.name));

		// the details carry no member, so the button is live on a new screen: the server refuses
		SignDetails again = Robolectric.buildActivity(SignDetails.class, intent).setup().get();
		ListView againList = again.findViewById(R.id.listview);
		// Waiting for any adapter ensures the details have loaded before the button is pressed.
		waitUntil(() -> againList.getAdapter() != null);
		confirm(again.findViewById(R.id.signup_button), R.id.positive);
		assertEquals("您已报名该活动", waitForToast());
		assertEquals(1, backend.table("registration").size());
	}

	@Test
	public void detailsThatFailedStillListTheComments() {
		Map<String, Object> wang = member("老王", "男", "", "");
		Map<String, Object> walk = event(wang, "散步");
		row("review", wang, walk);
		// Only the details request fails here. The toast must appear, and the single review must
		// still be listed once its header is clicked.
		backend.route("/json/information/detail.aspx", request -> {
			throw new IOException("down");
		});
		SignDetails activity = Robolectric.buildActivity(SignDetails.class, new Intent().putExtra("id", id(walk))).setup().get();
		assertEquals("请求失败", waitForToast());
		activity.findViewById(R.id.comment).performClick();
		ListView list = activity.findViewById(R.id.listview);
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
	}

	@Test
	public void myPartyListsTheLaunchedEventsOpensAndDeletesOne() {
		// The member publishes 散步 and 跑步 and has only registered for 老王's 远足. The page must list
		// exactly the first two: it shows launched events, not joined ones.
		Map<String, Object> wang = member("老王", "男", "", "");
		Map<String, Object> me = member("小李", "女", "", "");
		Map<String, Object> walk = event(me, "散步");
		Map<String, Object> run = event(me, "跑步");
		Map<String, Object> hike = event(wang, "远足");
		row("registration", wang, walk);
		row("registration", me, hike);
		row("review", wang, walk);
		AppContoroller.getController().setMemberid(id(me));
		MyParty activity = Robolectric.buildActivity(MyParty.class).setup().get();
		ListView list = activity.findViewById(R.id.listview);
		waitUntil(() -> list.getChildCount() == 2);
		assertEquals("散步", text(list.getChildAt(0), R.id.title));
		// The one review on 散步 gives its comment count of 1.
		assertEquals("评论  1", text(list.getChildAt(0), R.id.commentcount));
		assertEquals("跑步", text(list.getChildAt(1), R.id.title));

		// The second row opens 跑步, passing its id as the "id" extra.
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertEquals(id(run), shadowOf(activity).getNextStartedActivity().getStringExtra("id"));

		// Deleting 散步 removes the event row along with every registration and review that points
		// at it, and the list drops to one entry.
		list.getChildAt(0).findViewById(R.id.delect).performClick();
		waitUntil(() -> list.getAdapter().getCount() == 1);
		assertNull(backend.find("information", "id", id(walk)));
		assertTrue(backend.where("registration", "toid", id(walk)).isEmpty());
		assertTrue(backend.where("review", "toid", id(walk)).isEmpty());
	}
}
