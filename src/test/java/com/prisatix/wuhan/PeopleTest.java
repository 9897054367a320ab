/*
 * Robolectric tests cover member search, a friend's page, the friend and group lists, the chat
 * screen and file messages, running against the BackendTest backend and the Easemob chat client.
 * Members and friend rows are inserted directly into the backend. chatLogIn logs the chat client
 * in as a mobile number and blocks until the client reports that user. Screens are built from
 * intents, driven by clicks and touches, and checked through their started intents, their
 * adapters' rows and the backend tables. Chat users are identified by mobile number, and their
 * nicknames are read from shared preferences named after that number.
 */
package com.prisatix.wuhan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.FileMessageBody;
import com.prisatix.wuhan.activity.ChatActivity;
import com.prisatix.wuhan.activity.ShowNormalFileActivity;
import com.prisatix.wuhan.app.AppContoroller;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Find members, a friend's page, friends and groups, chat. */
public class PeopleTest extends BackendTest {

	/**
	 * The login name equals the mobile number, which is also the chat user name that FriendHome
	 * puts in its chat intent. Gender and age are stored as strings.
	 */
	private Map<String, Object> member(String mobile, String nickname, String gender, String age) {
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		row.put("loginname", mobile);
		row.put("mobile", mobile);
		row.put("nickname", nickname);
		row.put("face", "");
		row.put("gender", gender);
		row.put("age", age);
		return backend.insert("member", row);
	}

	private static String id(Map<String, Object> row) {
		return String.valueOf(row.get("id"));
	}

	/**
	 * Pops the next started intent and describes it as its short class name, such as .FriendHome,
	 * followed by a space and the named extra's value when extra is non-null.
	 */
	private static String started(Activity activity, String extra) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		return intent.getComponent().getShortClassName() + (extra == null ? "" : " " + intent.getExtras().get(extra));
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * The callback ignores the outcome. Success is judged only by the chat manager's current user,
	 * which is polled until it equals the given user, so a failed login leaves waitUntil waiting.
	 */
	static void chatLogIn(String user) {
		EMChatManager.getInstance().login(user, "pwd", new EMCallBack() {
			public void onSuccess() {
			}

			public void onError(int code, String message) {
			}

			public void onProgress(int progress, String status) {
			}
		});
		waitUntil(() -> user.equals(EMChatManager.getInstance().getCurrentUser()));
	}

	@Test
	public void findMembersByNickname() {
		member("13800000011", "小明", "男", "20");
		Map<String, Object> big = member("13800000012", "大明", "女", "22");
		member("13800000013", "小红", "女", "25");
		FindActivity activity = Robolectric.buildActivity(FindActivity.class).setup().get();
		// An empty nickname is rejected with a toast.
		activity.findViewById(R.id.determine).performClick();
		assertEquals("请输入昵称", waitForToast());

		((EditText) activity.findViewById(R.id.findbutton)).setText(" 明 ");
		// The padded query still matches the two nicknames that contain the searched character.
		// Row 1 shows that member's nickname, and gengerandage shows only the age 22.
		activity.findViewById(R.id.determine).performClick();
		ListView listview = activity.findViewById(R.id.listview);
		waitUntil(() -> listview.getAdapter() != null);
		assertEquals(2, listview.getAdapter().getCount());
		View row = listview.getAdapter().getView(1, null, listview);
		assertEquals("大明", text(row, R.id.name));
		assertEquals("22", text(row, R.id.gengerandage));

		// With no member id, tapping a result opens LoginActivity. Once a member id is set, the
		// same tap opens FriendHome with the tapped member's id.
		listview.performItemClick(null, 1, 1);
		assertEquals(".LoginActivity", started(activity, null));
		AppContoroller.getController().setMemberid(id(member("13800000014", "我", "男", "30")));
		listview.performItemClick(null, 1, 1);
		assertEquals(".FriendHome " + id(big), started(activity, "friendid"));
	}

	@Test
	public void addThenDeleteAFriendAndChatWithHim() {
		String me = id(member("13800000021", "我", "男", "30"));
		String friend = id(member("13800000022", "小红", "女", "25"));
		AppContoroller.getController().setMemberid(me);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FriendHome.class).putExtra("friendid", friend);
		FriendHome activity = Robolectric.buildActivity(FriendHome.class, intent).setup().get();
		TextView status = activity.findViewById(R.id.operationstatus);
		// No friend row exists yet, so the page offers to add the friend. It also caches the
		// nickname in preferences named after the friend's mobile number.
		waitUntil(() -> "添加好友".equals(status.getText().toString()));
		assertEquals("小红", text(activity.getWindow().getDecorView(), R.id.name));
		assertEquals("25", text(activity.getWindow().getDecorView(), R.id.gengerandage));
		assertEquals("小红", activity.getSharedPreferences("13800000022", 0).getString("nickname", null));

		// Adding inserts one friend row for me and flips the label. A newly built page reads the
		// same state back from the server.
		status.performClick();
		waitUntil(() -> "删除好友".equals(status.getText().toString()));
		List<Map<String, Object>> rows = backend.where("friend", "memberid", me);
		assertEquals(1, rows.size());
		assertEquals(friend, rows.get(0).get("friendid"));
		// the page opened again knows the friend
		FriendHome again = Robolectric.buildActivity(FriendHome.class, intent).setup().get();
		TextView againStatus = again.findViewById(R.id.operationstatus);
		waitUntil(() -> "删除好友".equals(againStatus.getText().toString()));

		// A second tap on the first page deletes the row again.
		status.performClick();
		waitUntil(() -> "添加好友".equals(status.getText().toString()));
		assertTrue(backend.table("friend").isEmpty());

		// Chat starts ChatActivity with the friend's mobile as userId and chatType 1.
		activity.findViewById(R.id.initiatechat).performClick();
		Intent chat = shadowOf(activity).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("13800000022", chat.getStringExtra("userId"));
		assertEquals(1, chat.getIntExtra("chatType", 0));
	}

	@Test
	public void theFriendPageIgnoresTapsWhenItsDetailsFailed() {
		// The friend details request throws, so the page shows the retry toast. Its chat and add
		// buttons then do nothing: no activity starts and no friend row is written.
		backend.route("/json/friend/detail.aspx", request -> {
			throw new Exception("down");
		});
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FriendHome.class).putExtra("friendid", "1");
		FriendHome activity = Robolectric.buildActivity(FriendHome.class, intent).setup().get();
		assertEquals("请求失败，请稍后重试！", waitForToast());
		activity.findViewById(R.id.initiatechat).performClick();
		activity.findViewById(R.id.operationstatus).performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertTrue(backend.table("friend").isEmpty());
	}

	@Test
	public void theSideBarTouchedBeforeTheFriendsLoadedDoesNothing() {
		AppContoroller.getController().setMemberid(id(member("13800000081", "我", "男", "30")));
		MyFriendAndGroup activity = Robolectric.buildActivity(MyFriendAndGroup.class).setup().get();
		// Page 1 of the pager holds the friends; a FragmentPagerAdapter tags its fragments
		// android:switcher:<pager id>:<position>.
		activity.findViewById(R.id.friend).performClick();
		View page = activity.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.viewpager + ":1").getView();
		long now = SystemClock.uptimeMillis();
		// The touch reaches the side bar before the friend list has loaded and must not throw. The
		// list then loads with no rows, because this member has no friends.
		page.findViewById(R.id.sidebar).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
		ListView listview = page.findViewById(R.id.listview);
		waitUntil(() -> listview.getAdapter() != null);
		assertEquals(0, listview.getAdapter().getCount());
	}

	@Test
	public void friendsInLetterOrderAndTheSideBarJumps() {
		String me = id(member("13800000031", "我", "男", "30"));
		AppContoroller.getController().setMemberid(me);
		String[] names = {"张三", "阿明", "bob", "李四", "陈六", "赵七"};
		Map<String, String> ids = new LinkedHashMap<String, String>();
		for (int i = 0; i < names.length; i++) {
			// The friends get mobiles 13800000040 to 13800000045, alternating genders and ages 20
			// to 25, and each has a friend row for me.
			String friend = id(member("1380000004" + i, names[i], i % 2 == 0 ? "男" : "女", "2" + i));
			ids.put(names[i], friend);
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("memberid", me);
			row.put("friendid", friend);
			backend.insert("friend", row);
		}
		MyFriendAndGroup activity = Robolectric.buildActivity(MyFriendAndGroup.class).setup().get();
		activity.findViewById(R.id.findbutton).performClick();
		assertEquals(".FindActivity", started(activity, null));
		activity.findViewById(R.id.friend).performClick();
		View page = activity.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.viewpager + ":1").getView();
		ListView listview = page.findViewById(R.id.listview);
		waitUntil(() -> listview.getAdapter() != null);

		String order = "";
		String letters = "";
		// Rows are read in adapter order. A letter header shows only on the first row of each
		// letter, so the two Z names give Z and then a dash. The lowercase name is filed under B.
		for (int i = 0; i < listview.getAdapter().getCount(); i++) {
			View row = listview.getAdapter().getView(i, null, listview);
			order += text(row, R.id.name) + " ";
			letters += row.findViewById(R.id.tvletter).getVisibility() == View.VISIBLE ? text(row, R.id.tvletter) : "-";
		}
		assertEquals("阿明 bob 陈六 李四 张三 赵七 ", order);
		assertEquals("ABCLZ-", letters);

		// the side bar holds A..Z and #: a touch on the row of Z selects the first friend under Z
		View sidebar = page.findViewById(R.id.sidebar);
		// Z is slot 25 when A is 0, so 25.5/27 of the height hits the middle of its slot. For a
		// 540 px bar, y is 510.
		float y = sidebar.getHeight() * 25.5f / 27;
		long now = SystemClock.uptimeMillis();
		sidebar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
		// Idling the main looper lets pending main-thread work finish before the selection is
		// read. Position 4 is the first Z friend.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(4, listview.getSelectedItemPosition());

		// Position 4 is the first Z friend, so FriendHome opens with that friend's id.
		listview.performItemClick(null, 4, 4);
		assertEquals(".FriendHome " + ids.get("张三"), started(activity, "friendid"));
	}

	@Test
	public void groupsOpenTheirChat() throws Exception {
		chatLogIn("13800000051");
		// Page 0 of the pager lists the group just created. Tapping it opens ChatActivity with the
		// group id and chatType 2.
		EMGroup group = EMGroupManager.getInstance().createPublicGroup("读书会", "", null, false, 200);
		MyFriendAndGroup activity = Robolectric.buildActivity(MyFriendAndGroup.class).setup().get();
		View page = activity.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.viewpager + ":0").getView();
		ListView listview = page.findViewById(R.id.listview);
		waitUntil(() -> listview.getAdapter() != null);
		assertEquals(1, listview.getAdapter().getCount());
		assertEquals("读书会", text(listview.getAdapter().getView(0, null, listview), R.id.name));
		listview.performItemClick(null, 0, 0);
		Intent chat = shadowOf(activity).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(group.getGroupId(), chat.getStringExtra("groupId"));
		assertEquals(2, chat.getIntExtra("chatType", 0));
	}

	@Test
	public void chatShowsAndSendsText() {
		chatLogIn("13800000061");
		// Both users' nicknames are stored under preferences named after their mobile numbers; the
		// title and message lines read them from there.
		RuntimeEnvironment.getApplication().getSharedPreferences("13800000061", 0).edit().putString("nickname", "我").commit();
		RuntimeEnvironment.getApplication().getSharedPreferences("13800000062", 0).edit().putString("nickname", "小红").commit();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
				.putExtra("userId", "13800000062").putExtra("chatType", 1);
		ChatActivity activity = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
		assertEquals("小红", text(activity.getWindow().getDecorView(), R.id.title));
		EditText content = activity.findViewById(R.id.content);
		content.setText("你好");
		// Sending clears the input and appends a line of the form nickname：text. The message is
		// also kept in the conversation keyed by the peer's user name, sent from the logged-in
		// user.
		activity.findViewById(R.id.send).performClick();
		assertEquals("", content.getText().toString());
		ListView listview = activity.findViewById(R.id.listview);
		assertEquals(1, listview.getAdapter().getCount());
		assertEquals("我：你好", listview.getAdapter().getItem(0));
		List<EMMessage> kept = EMChatManager.getInstance().getConversation("13800000062").getAllMessages();
		assertEquals("13800000061", kept.get(kept.size() - 1).getFrom());

		// the conversation is there when the screen opens again; a group chat has its own
		ChatActivity again = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
		assertEquals(kept.size(), ((ListView) again.findViewById(R.id.listview)).getAdapter().getCount());
		// The same intent with chatType 2 and a groupId gives the group title and an empty list,
		// because that group has no messages.
		intent.putExtra("chatType", 2).putExtra("groupId", "g-61");
		ChatActivity group = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
		assertEquals("群聊", text(group.getWindow().getDecorView(), R.id.title));
		assertEquals(0, ((ListView) group.findViewById(R.id.listview)).getAdapter().getCount());
	}

	@Test
	public void aFileMessageFromAFriendOpensFromTheChat() throws Exception {
		// 小红 puts her photo on the server as the app uploads a face, then sends it to me as a file
		String friend = id(member("13800000072", "小红", "女", "25"));
		// A hand-built multipart body with boundary b carries memberid and a file field named face
		// holding the bytes photo. The stored face value of the member then serves as the file
		// message's remote URL.
		HttpURLConnection upload = (HttpURLConnection) new URL(backend.url() + "/json/member/info/update.aspx").openConnection();
		upload.setDoOutput(true);
		upload.setRequestProperty("Content-Type", "multipart/form-data; boundary=b");
		upload.getOutputStream().write(("--b\r\nContent-Disposition: form-data; name=\"memberid\"\r\n\r\n" + friend + "\r\n--b\r\n"
				+ "Content-Disposition: form-data; name=\"face\"; filename=\"photo.jpg\"\r\n\r\nphoto\r\n--b--\r\n").getBytes(StandardCharsets.UTF_8));
		assertEquals(200, upload.getResponseCode());
		File local = new File(Files.createTempDirectory("chat").toFile(), "photo.jpg");
		// The message is sent while logged in as the friend, so it arrives as incoming once the
		// client logs in as 13800000071.
		chatLogIn("13800000072");
		EMChatManager.getInstance().sendMessage(new EMMessage("13800000071",
				new FileMessageBody((String) backend.find("member", "id", friend).get("face"), local.getPath(), "")));

		chatLogIn("13800000071");
		RuntimeEnvironment.getApplication().getSharedPreferences("13800000072", 0).edit().putString("nickname", "小红").commit();
		NewHome home = Robolectric.buildActivity(NewHome.class).setup().get();
		// The message tab lists the conversation as nickname：file name, using the nickname stored
		// for the sender's mobile.
		home.findViewById(R.id.msgradiobutton).performClick();
		shadowOf(home.getMainLooper()).idle();
		ListView rows = home.getSupportFragmentManager().findFragmentById(R.id.msgfragment).getView().findViewById(R.id.listview);
		assertEquals("小红：photo.jpg", rows.getAdapter().getItem(0));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("userId", "13800000072");
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
		ListView listview = chat.findViewById(R.id.listview);
		assertEquals("小红：photo.jpg", listview.getAdapter().getItem(0));
		// Tapping the file message starts ShowNormalFileActivity. That screen downloads the file
		// to the local path, finishes, and opens the file by its Uri.
		listview.performItemClick(null, 0, 0);
		ShowNormalFileActivity activity = Robolectric.buildActivity(ShowNormalFileActivity.class,
				shadowOf(chat).getNextStartedActivity()).setup().get();
		waitUntil(activity::isFinishing);
		assertEquals("photo", new String(Files.readAllBytes(local.toPath()), StandardCharsets.UTF_8));
		assertEquals(Uri.fromFile(local), shadowOf(activity).getNextStartedActivity().getData());
	}

	private ShowNormalFileActivity showFile(String path, File local) {
		// The screen is launched with the body as extra msgbody, and the helper waits until it
		// finishes, whether the download succeeds or fails.
		FileMessageBody body = new FileMessageBody(backend.url() + path, local.getPath(), "secret");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowNormalFileActivity.class).putExtra("msgbody", body);
		ShowNormalFileActivity activity = Robolectric.buildActivity(ShowNormalFileActivity.class, intent).setup().get();
		waitUntil(activity::isFinishing);
		return activity;
	}

	@Test
	public void fileIsDownloadedAndOpened() throws Exception {
		// The route serves a fixed body. The download writes it to the local file, sets the
		// progress bar to 100 and starts ACTION_VIEW on the file's Uri.
		backend.route("/files/note.txt", request -> "hello file");
		File local = new File(Files.createTempDirectory("chat").toFile(), "note.txt");
		ShowNormalFileActivity activity = showFile("/files/note.txt", local);
		assertEquals("hello file", new String(Files.readAllBytes(local.toPath()), StandardCharsets.UTF_8));
		assertEquals(100, ((ProgressBar) activity.findViewById(R.id.progressBar)).getProgress());
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(Uri.fromFile(local), open.getData());

		// No route serves missing.txt, so the result is the Not Found toast, no local file and no
		// started activity.
		File missing = new File(local.getParentFile(), "missing.txt");
		ShowNormalFileActivity failed = showFile("/files/missing.txt", missing);
		assertEquals("下载文件失败：Not Found", waitForToast());
		assertFalse(missing.exists());
		assertEquals(null, shadowOf(failed).getNextStartedActivity());
	}
}
