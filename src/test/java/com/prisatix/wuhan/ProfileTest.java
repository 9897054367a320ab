/*
 * Robolectric tests of the member profile screens. PersonAttribute shows the logged-in member and
 * a default receiver, and starts the age, gender, address and nickname editors with the current
 * value as extras. It reloads from the backend when an editor returns RESULT_OK, and sends its
 * head picture through camera or gallery, then a crop, then an upload. logIn must run before any
 * screen is built, since it inserts the member and sets AppContoroller's member id. The tests read
 * results straight from the member map they inserted, so they rely on the backend keeping and
 * changing that same map.
 */
package com.prisatix.wuhan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import backend.Backend;
import com.prisatix.wuhan.app.AppContoroller;

public class ProfileTest extends BackendTest {

	/** A member as member/register.aspx makes it, logged in. */
	static Map<String, Object> logIn(Backend backend) {
		// The id is read back from this map after insert, so backend.insert has to write the
		// generated id into the same map it was given.
		Map<String, Object> member = new LinkedHashMap<String, Object>();
		member.put("loginname", "13800000001");
		member.put("mobile", "13800000001");
		member.put("nickname", "小明");
		member.put("realname", "王明");
		member.put("face", "");
		member.put("gender", "男");
		member.put("age", "20");
		backend.insert("member", member);
		// setMemberid takes a String, hence String.valueOf; every screen built after this acts for
		// this member.
		AppContoroller.getController().setMemberid(String.valueOf(member.get("id")));
		return member;
	}

	/**
	 * Reads the shown text of a view by id; a view that is not a TextView throws
	 * ClassCastException, and an id missing from the layout throws NullPointerException.
	 */
	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void profileShowsTheMemberOpensItsEditorsAndReloadsOnReturn() {
		Map<String, Object> member = logIn(backend);
		// A default receiver of the member; the address field must show area and address joined
		// with no separator, as asserted below.
		Map<String, Object> receiver = new LinkedHashMap<String, Object>();
		receiver.put("memberid", member.get("id"));
		receiver.put("area", "湖北省武汉市江岸区");
		receiver.put("address", "解放大道1号");
		receiver.put("isdefault", true);
		backend.insert("receiver", receiver);

		PersonAttribute activity = Robolectric.buildActivity(PersonAttribute.class).setup().get();
		// The profile fills in after setup returns, so the first field is waited on and the others
		// are checked once it has arrived.
		waitUntil(() -> "小明".equals(text(activity, R.id.nickname)));
		assertEquals("王明", text(activity, R.id.realname));
		assertEquals("13800000001", text(activity, R.id.mobile));
		assertEquals("男", text(activity, R.id.gender));
		assertEquals("20", text(activity, R.id.age));
		assertEquals("湖北省武汉市江岸区解放大道1号", text(activity, R.id.address));

		// getNextStartedActivity hands out recorded Intents in order and consumes each, so each
		// check right after a click reads the Intent that click started.
		activity.findViewById(R.id.choose_age).performClick();
		Intent age = shadowOf(activity).getNextStartedActivity();
		assertEquals(ModifyPersonInformation.class.getName(), age.getComponent().getClassName());
		assertEquals("age", age.getStringExtra("type"));
		assertEquals("20", age.getStringExtra("typevalue"));
		activity.findViewById(R.id.choose_gender).performClick();
		assertEquals(ModifyGender.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		activity.findViewById(R.id.choose_address).performClick();
		assertEquals(ShippingAddress.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		activity.findViewById(R.id.modifynickname).performClick();
		Intent nickname = shadowOf(activity).getNextStartedActivity();
		assertEquals("nickname", nickname.getStringExtra("type"));
		assertEquals("小明", nickname.getStringExtra("typevalue"));

		// The backend row is changed before the result comes back, so '大明' can only appear if the
		// screen reloads from the backend on RESULT_OK.
		member.put("nickname", "大明");
		shadowOf(activity).receiveResult(nickname, Activity.RESULT_OK, null);
		waitUntil(() -> "大明".equals(text(activity, R.id.nickname)));
	}

	@Test
	public void cameraAndGalleryPicturesAreCroppedAndTheFaceIsSentAsAFile() throws Exception {
		Map<String, Object> member = logIn(backend);
		PersonAttribute activity = Robolectric.buildActivity(PersonAttribute.class).setup().get();
		waitUntil(() -> "小明".equals(text(activity, R.id.nickname)));

		// camera: the shot goes to the crop
		activity.findViewById(R.id.headpic).performClick();
		// The head picture click shows a chooser dialog, and its photo option has to close it
		// before starting the camera.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.photo).performClick();
		assertTrue(!dialog.isShowing());
		Intent camera = shadowOf(activity).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera is told where to write through EXTRA_OUTPUT, and no camera runs, so the test
		// writes a picture to that path before returning RESULT_OK.
		Uri shot = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		writePicture(shot);
		shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
		// A camera result leads straight to a crop of the very Uri the shot was written to.
		Intent crop = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(shot, crop.getData());

		// gallery: the picked picture goes to the crop, whose result is sent
		activity.findViewById(R.id.headpic).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.gallery).performClick();
		Intent gallery = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		// A gallery pick returns its Uri as the result data; the crop then reads that Uri and
		// writes to its own EXTRA_OUTPUT, which the test fills before answering.
		Uri picked = Uri.parse("content://media/external/images/media/7");
		shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
		crop = shadowOf(activity).getNextStartedActivity();
		assertEquals(picked, crop.getData());
		Uri cropped = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		writePicture(cropped);
		shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, null);
		// After the crop the face is uploaded: the member's face must become a URL under the
		// backend's upload path, while AppContoroller keeps the local cropped file path.
		waitUntil(() -> String.valueOf(member.get("face")).startsWith(backend.url() + "/upload/"));
		waitUntil(() -> cropped.getPath().equals(AppContoroller.getController().getFace()));
	}

	@Test
	public void cameraShotIsCroppedAfterTheScreenIsRecreatedWhileTheCameraIsInFront() throws Exception {
		logIn(backend);
		ActivityController<PersonAttribute> controller = Robolectric.buildActivity(PersonAttribute.class).setup();
		waitUntil(() -> "小明".equals(text(controller.get(), R.id.nickname)));
		controller.get().findViewById(R.id.headpic).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.photo).performClick();
		Uri shot = shadowOf(controller.get()).getNextStartedActivity().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		writePicture(shot);

		// recreate destroys the screen and builds a new instance, as the system may do while the
		// camera is in front; the new instance must still know where the shot was written.
		controller.recreate();
		PersonAttribute activity = controller.get();
		waitUntil(() -> "小明".equals(text(activity, R.id.nickname)));
		// Request code 1 is the one the camera result arrives with; a null data Intent must still
		// lead to a crop of the shot Uri saved before recreation.
		shadowOf(activity).callOnActivityResult(1, Activity.RESULT_OK, null);
		Intent crop = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(shot, crop.getData());
	}

	/**
	 * Only getPath is used, so the Uri must be a file Uri whose folder already exists.
	 */
	private static void writePicture(Uri uri) throws Exception {
		FileOutputStream out = new FileOutputStream(new File(uri.getPath()));
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	@Test
	public void nicknameEditorRefusesAnEmptyValueAndSendsTheNewOne() {
		Map<String, Object> member = logIn(backend);
		Intent intent = new Intent().putExtra("type", "nickname").putExtra("typevalue", "小明");
		ModifyPersonInformation activity = Robolectric.buildActivity(ModifyPersonInformation.class, intent).setup().get();
		// The title and the field are filled from the 'type' and 'typevalue' extras.
		assertEquals("昵称修改", text(activity, R.id.title));
		EditText edittext = activity.findViewById(R.id.edittext);
		assertEquals("小明", edittext.getText().toString());

		// The clear button empties the field and then hides itself.
		activity.findViewById(R.id.empty_bt).performClick();
		assertEquals("", edittext.getText().toString());
		assertEquals(View.GONE, activity.findViewById(R.id.empty_bt).getVisibility());
		// An empty value is refused with a toast, and the screen does not finish.
		activity.findViewById(R.id.save).performClick();
		assertEquals("请输入数据", waitForToast());

		// Surrounding spaces are trimmed before sending: ' 大明 ' is stored as '大明', and the screen
		// finishes with RESULT_OK.
		edittext.setText(" 大明 ");
		activity.findViewById(R.id.save).performClick();
		waitUntil(activity::isFinishing);
		assertEquals("大明", member.get("nickname"));
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
	}

	@Test
	public void genderChoiceIsSentAndReturned() {
		Map<String, Object> member = logIn(backend);
		ModifyGender activity = Robolectric.buildActivity(ModifyGender.class).setup().get();
		// One click on the female option both sends the value and finishes; no save step is
		// involved.
		activity.findViewById(R.id.female).performClick();
		waitUntil(activity::isFinishing);
		assertEquals("女", member.get("gender"));
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
	}
}
