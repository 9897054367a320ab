/*
 * Covers the shipping-address screens under Robolectric against the test backend: the list with
 * delete, edit and choose, the add and edit form, the province, city and district pickers, and the
 * single-screen district chooser. Rows are inserted straight into the backend for a member logged
 * in through ProfileTest.logIn. Taps go through the adapters' own row views, so each test waits on
 * the list before touching it.
 */
package com.prisatix.wuhan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.Map;

import com.prisatix.wuhan.app.AppContoroller;
import com.prisatix.wuhan.entity.ReceiverListEntity;

public class AddressTest extends BackendTest {

	/**
	 * Inserts an address for the member with a fixed mobile, area and street. The tests later
	 * change the returned row or read it back.
	 */
	private Map<String, Object> receiver(Object memberid, String name, boolean isdefault) {
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		row.put("memberid", memberid);
		row.put("name", name);
		row.put("mobile", "13900000002");
		row.put("area", "湖北省武汉市武昌区");
		row.put("address", "中山路2号");
		row.put("isdefault", isdefault);
		return backend.insert("receiver", row);
	}

	/** The name shown in a row of the list. */
	private static String rowName(ListView listview, int position) {
		// Builds a fresh view for the position from the adapter instead of reading a laid-out
		// child, so it works before the list is drawn.
		return ((TextView) listview.getAdapter().getView(position, null, listview).findViewById(R.id.name)).getText().toString();
	}

	/** Waits for the list's rows and taps the one with the name, as a finger on the row would. */
	private static void tapRow(ListView listview, String name) {
		// Waits for a non-empty adapter because the rows arrive after setup.
		waitUntil(() -> listview.getAdapter() != null && listview.getAdapter().getCount() > 0);
		for (int i = 0; i < listview.getAdapter().getCount(); i++) {
			if (name.equals(rowName(listview, i))) {
				// The position is also passed as the row id.
				listview.performItemClick(listview.getAdapter().getView(i, null, listview), i, i);
				return;
			}
		}
		// Failing here stops a test from passing when the row it meant to tap is absent.
		throw new AssertionError("no row " + name);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void listShowsTheAddressesDeletesOneAndOpensOneForEditing() {
		Object memberid = ProfileTest.logIn(backend).get("id");
		Map<String, Object> home = receiver(memberid, "王明", true);
		Map<String, Object> office = receiver(memberid, "王小明", false);
		ShippingAddress activity = Robolectric.buildActivity(ShippingAddress.class).setup().get();
		ListView listview = activity.findViewById(R.id.listview);
		waitUntil(() -> listview.getAdapter() != null);
		// Lays out the rows so getChildAt can reach them. Both addresses appear, and only the
		// first has its default box checked.
		shadowOf(listview).populateItems();
		assertEquals(2, listview.getChildCount());
		// The area line joins the area and the street with nothing between them.
		assertEquals("湖北省武汉市武昌区中山路2号", ((TextView) listview.getChildAt(0).findViewById(R.id.area)).getText().toString());
		assertTrue(((CheckBox) listview.getChildAt(0).findViewById(R.id.isdefault)).isChecked());
		assertFalse(((CheckBox) listview.getChildAt(1).findViewById(R.id.isdefault)).isChecked());

		// a tap without whetherreturned chooses nothing
		tapRow(listview, "王明");
		assertFalse(activity.isFinishing());

		// Editing starts the form with the address id as a string extra.
		listview.getChildAt(1).findViewById(R.id.editor).performClick();
		Intent edit = shadowOf(activity).getNextStartedActivity();
		assertEquals(AddShippingAddress.class.getName(), edit.getComponent().getClassName());
		assertEquals(String.valueOf(office.get("id")), edit.getStringExtra("id"));

		// After the default address is deleted, the office address is the only row left, at
		// position 0.
		listview.getChildAt(0).findViewById(R.id.delect).performClick();
		assertEquals("删除成功", waitForToast());
		assertEquals(1, listview.getAdapter().getCount());
		assertNull(backend.find("receiver", "id", home.get("id")));

		// the list is read again when the editor returns
		office.put("name", "王大明");
		// The list shows the changed name after RESULT_OK, and that name can only come from a
		// fresh read of the backend row.
		shadowOf(activity).receiveResult(edit, Activity.RESULT_OK, null);
		waitUntil(() -> "王大明".equals(rowName(listview, 0)));
	}

	@Test
	public void startedToChooseItReturnsTheTappedAddress() {
		Object memberid = ProfileTest.logIn(backend).get("id");
		receiver(memberid, "王明", true);
		Map<String, Object> office = receiver(memberid, "王小明", false);
		// With whetherreturned set, a tap finishes the screen and hands back the tapped address as
		// a Serializable under SER_KEY.
		Intent intent = new Intent().putExtra("whetherreturned", true);
		ShippingAddress activity = Robolectric.buildActivity(ShippingAddress.class, intent).setup().get();
		tapRow(activity.findViewById(R.id.listview), "王小明");
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		ReceiverListEntity.Entity chosen = (ReceiverListEntity.Entity) shadowOf(activity).getResultIntent()
				.getSerializableExtra("SER_KEY");
		assertEquals(String.valueOf(office.get("id")), chosen.getId());
		assertEquals("王小明", chosen.getName());
		assertEquals("13900000002", chosen.getMobile());
		assertEquals("湖北省武汉市武昌区", chosen.getArea());
		assertEquals("中山路2号", chosen.getAddress());
	}

	@Test
	public void newAddressIsCheckedFieldByFieldInOrder() {
		ProfileTest.logIn(backend);
		AddShippingAddress activity = Robolectric.buildActivity(AddShippingAddress.class).setup().get();
		String[] toasts = {"请填写收货人", "请填写联系方式", "请选择区域", "请填写详细地址"};
		int[] fields = {R.id.name, R.id.phone, R.id.city_button, R.id.detailedaddress};
		// Each pass clicks save, expects the toast for the first field still empty, then fills
		// that field. This pins the check order: name, phone, area, street.
		for (int i = 0; i < fields.length; i++) {
			ShadowToast.reset();
			activity.findViewById(R.id.save).performClick();
			assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
			((TextView) activity.findViewById(fields[i])).setText("x");
		}
		// Save is not clicked after the last field is filled, so no row is written.
		assertTrue(backend.table("receiver").isEmpty());
	}

	@Test
	public void areaPickedThroughProvinceCityAndDistrictIsSavedWithTheNewAddress() {
		Object memberid = ProfileTest.logIn(backend).get("id");
		ActivityController<AddShippingAddress> controller = Robolectric.buildActivity(AddShippingAddress.class).setup();
		AddShippingAddress activity = controller.get();
		((EditText) activity.findViewById(R.id.name)).setText("王明");
		((EditText) activity.findViewById(R.id.phone)).setText("13900000002");
		((EditText) activity.findViewById(R.id.detailedaddress)).setText("解放大道1号");
		((CheckBox) activity.findViewById(R.id.isdefaults)).setChecked(true);

		activity.findViewById(R.id.city_button).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		ProvinceSelection province = Robolectric.buildActivity(ProvinceSelection.class, next).setup().get();
		tapRow(province.findViewById(R.id.listview), "湖北省");
		next = shadowOf(province).getNextStartedActivity();
		// The city picker receives the tapped province's id as fatherid.
		assertEquals("1", next.getStringExtra("fatherid"));
		CitySelection city = Robolectric.buildActivity(CitySelection.class, next).setup().get();
		tapRow(city.findViewById(R.id.listview), "武汉市");
		next = shadowOf(city).getNextStartedActivity();
		DistrictSelection district = Robolectric.buildActivity(DistrictSelection.class, next).setup().get();
		tapRow(district.findViewById(R.id.listview), "江岸区");
		// Tapping a district closes all three pickers together.
		assertTrue(province.isFinishing() && city.isFinishing() && district.isFinishing());

		// Cycling the form through stop and restart makes it show the picked area when it comes
		// back. The selection flag is cleared afterwards.
		controller.pause().stop().restart().start().resume();
		assertEquals("湖北省武汉市江岸区", text(activity, R.id.city_button));
		assertFalse(AppContoroller.getController().Isselectarea());

		activity.findViewById(R.id.save).performClick();
		waitUntil(activity::isFinishing);
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		Map<String, Object> row = backend.table("receiver").get(0);
		// The member id is stored as a string, and the default box is saved as true.
		assertEquals(String.valueOf(memberid), row.get("memberid"));
		assertEquals("湖北省武汉市江岸区", row.get("area"));
		assertEquals("解放大道1号", row.get("address"));
		assertEquals(true, row.get("isdefault"));
	}

	@Test
	public void editLoadsTheAddressAndSendsTheChanges() {
		Object memberid = ProfileTest.logIn(backend).get("id");
		Map<String, Object> home = receiver(memberid, "王明", true);
		Map<String, Object> office = receiver(memberid, "王小明", false);
		Intent intent = new Intent().putExtra("id", String.valueOf(office.get("id")));
		AddShippingAddress activity = Robolectric.buildActivity(AddShippingAddress.class, intent).setup().get();
		// The form fills itself after setup rather than at once, so the test waits for the name.
		waitUntil(() -> "王小明".equals(text(activity, R.id.name)));
		assertEquals("修改地址", text(activity, R.id.activity_title));
		assertEquals("湖北省武汉市武昌区", text(activity, R.id.city_button));
		CheckBox isdefaults = activity.findViewById(R.id.isdefaults);
		assertFalse(isdefaults.isChecked());

		((EditText) activity.findViewById(R.id.phone)).setText("13900000003");
		isdefaults.setChecked(true);
		activity.findViewById(R.id.save).performClick();
		waitUntil(activity::isFinishing);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals("13900000003", office.get("mobile"));
		assertEquals(true, office.get("isdefault"));
		// Making this address the default clears the flag on the member's other address.
		assertEquals(false, home.get("isdefault"));
	}

	@Test
	public void districtChooseWalksThreeLevelsBackAndReturnsTheDistrict() {
		AppContoroller.getController().setDistrict("江汉区");
		DistrictChoose activity = Robolectric.buildActivity(DistrictChoose.class).setup().get();
		// The district kept in the controller is shown when the screen opens.
		assertEquals("江汉区", text(activity, R.id.detailedaddress));
		ListView listview = activity.findViewById(R.id.listview);
		tapRow(listview, "广东省");
		waitUntil(() -> "广州市".equals(rowName(listview, 0)));
		// Back steps up one level instead of closing, and shows the provinces with no wait.
		activity.findViewById(R.id.goback).performClick();
		assertEquals("湖北省", rowName(listview, 0));
		tapRow(listview, "湖北省");
		waitUntil(() -> "武汉市".equals(rowName(listview, 0)));
		tapRow(listview, "武汉市");
		waitUntil(() -> "江岸区".equals(rowName(listview, 0)));
		tapRow(listview, "武昌区");
		// A district tap ends the walk and returns the district's name under the extra "name".
		assertTrue(activity.isFinishing());
		assertEquals("武昌区", shadowOf(activity).getResultIntent().getStringExtra("name"));
	}
}
