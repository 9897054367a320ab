/*
 * Robolectric tests drive the app's order screens against the backend inherited from BackendTest:
 * the buyer's and the shop's tabbed order lists, the order details screen, the product evaluation
 * screen and the shipping screen. Each test seeds rows with login, which also sets the current
 * member id on AppContoroller, and with order, then builds an activity, clicks its views and polls
 * with waitUntil until the asynchronous replies reach the views. Assertions check both the views
 * and the stored rows. Results handed back between screens are replayed with receiveResult so that
 * the list or details screen reloads.
 */
package com.prisatix.wuhan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;
import com.prisatix.wuhan.adapter.OrderAdapter;
import com.prisatix.wuhan.app.AppContoroller;
import com.prisatix.wuhan.entity.OrderEntity;

public class OrdersTest extends BackendTest {

	/** A member row as member/register.aspx makes it; the app is logged in as this member. */
	private String login(String nickname) {
		// Stores the new member's id as the current member, so every screen built afterwards makes
		// its requests as this member. The id is returned in string form because the tests compare
		// it with intent extras and stored fields.
		Map<String, Object> row = new HashMap<String, Object>();
		row.put("loginname", "13900000000");
		row.put("mobile", "13900000000");
		row.put("nickname", nickname);
		row.put("face", "");
		row.put("isshop", true);
		String id = String.valueOf(backend.insert("member", row).get("id"));
		AppContoroller.getController().setMemberid(id);
		return id;
	}

	/** An order row as order/add.aspx makes it: two of one product. Status 2 (paid) is set only here. */
	private Map<String, Object> order(Object buyer, Object seller, int status, String name) {
		// Each order has one product line, productid 77 at 25.50 with buycount 2, which agrees
		// with payprice 51.00 (2 × 25.50). Tests check the ×2 and ￥25.50 labels and look up
		// comments by productid 77.
		Map<String, Object> product = new HashMap<String, Object>();
		product.put("productid", 77);
		product.put("name", name);
		product.put("imgurl", "");
		product.put("price", "25.50");
		product.put("buycount", 2);
		product.put("spec", "红色");
		Map<String, Object> row = new HashMap<String, Object>();
		// The order number comes from the name's hash, so orders within one test differ as long as
		// their names differ. Tests read the number back from the row rather than recomputing it.
		row.put("ordernumber", "2024" + name.hashCode());
		row.put("memberid", buyer);
		row.put("sellerid", seller);
		row.put("status", status);
		row.put("payprice", "51.00");
		row.put("payway", 1);
		row.put("receivername", "张三");
		row.put("receivermobile", "13800000000");
		row.put("receiveraddress", "武汉市洪山区珞喻路1号");
		row.put("pubdate", "2024-05-01 10:00:00");
		row.put("products", Arrays.asList(product));
		// The tests treat the returned map as the stored row. They read status and picture paths
		// from it after the app's requests, and they put new status values into it to simulate
		// changes made on another screen.
		return backend.insert("order", row);
	}

	private static String id(Map<String, Object> row) {
		return String.valueOf(row.get("id"));
	}

	/**
	 * Collects order ids in adapter order. A missing adapter yields an empty list, so waitUntil
	 * conditions can be polled before the first reply arrives.
	 */
	private static List<String> ids(ListView list) {
		List<String> ids = new ArrayList<String>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			ids.add(((OrderEntity.Entity) list.getAdapter().getItem(i)).getId());
		}
		return ids;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Passes no convertView, so each call binds a fresh row from the adapter's current data.
	 */
	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void buyerSeesOrdersByTabConfirmsReceiptAndOpensDetails() {
		String buyer = login("买家");
		Map<String, Object> unpaid = order(buyer, 9, 1, "雨伞");
		Map<String, Object> shipped = order(buyer, 9, 3, "水杯");
		Map<String, Object> received = order(buyer, 9, 4, "台灯");
		// The paid order (status 2) and another member's order are seeded but must not appear in
		// any buyer tab checked below.
		order(buyer, 9, 2, "毛巾");
		order(1, 9, 1, "别人的");
		MOrderActivity activity = Robolectric.buildActivity(MOrderActivity.class).setup().get();
		ListView list = activity.findViewById(R.id.listview);
		// The default tab lists only the logged-in member's status-1 orders.
		waitUntil(() -> ids(list).equals(Arrays.asList(id(unpaid))));
		assertEquals("待付款", text(row(list, 0), R.id.status));

		activity.findViewById(R.id.table_receive).performClick();
		waitUntil(() -> ids(list).equals(Arrays.asList(id(shipped))));
		View row = row(list, 0);
		assertEquals("水杯", text(row, R.id.name));
		assertEquals("×2", text(row, R.id.number));
		assertEquals("确认收货", text(row, R.id.button));
		// Confirming receipt moves the order to status 4, so it leaves the receive tab and the
		// list empties.
		row.findViewById(R.id.button).performClick();
		waitUntil(() -> ids(list).isEmpty());
		assertEquals("4", String.valueOf(shipped.get("status")));

		activity.findViewById(R.id.table_evaluation).performClick();
		// Both status-4 orders now appear, with the one just confirmed second, so row 1 is the
		// confirmed order.
		waitUntil(() -> ids(list).equals(Arrays.asList(id(received), id(shipped))));
		row = row(list, 1);
		assertEquals("去评价", text(row, R.id.button));
		row.findViewById(R.id.button).performClick();
		Intent evaluation = shadowOf(activity).getNextStartedActivity();
		assertEquals(ProductEvaluation.class.getName(), evaluation.getComponent().getClassName());
		assertEquals(id(shipped), evaluation.getStringExtra("id"));

		// A row tap opens details with ordertype 1 from the buyer list; the shop test expects 2
		// for the same extra.
		list.performItemClick(row(list, 0), 0, 0);
		Intent details = shadowOf(activity).getNextStartedActivity();
		assertEquals(OrderDetails.class.getName(), details.getComponent().getClassName());
		assertEquals(id(received), details.getStringExtra("id"));
		assertEquals("1", details.getStringExtra("ordertype"));
		// Marking the order evaluated before handing back RESULT_OK simulates the evaluation
		// screen. The reload triggered by that result drops the order from the tab.
		received.put("status", 5);
		shadowOf(activity).receiveResult(details, Activity.RESULT_OK, new Intent());
		waitUntil(() -> ids(list).equals(Arrays.asList(id(shipped))));

		// a tab the server refuses keeps none of the last tab's orders
		AppContoroller.getController().setMemberid(null);
		activity.findViewById(R.id.table_pay).performClick();
		assertEquals("请先登录", waitForToast());
		assertTrue(ids(list).isEmpty());
	}

	@Test
	public void aRecycledRowOfAnEvaluatedOrderShowsNoButton() {
		// Row 0 has status 4 and shows its button; row 1 has status 5. Each order has one empty
		// product.
		OrderEntity orders = new Gson().fromJson("{order:[{status:'4',products:[{}]},{status:'5',products:[{}]}]}", OrderEntity.class);
		OrderAdapter adapter = new OrderAdapter(Robolectric.buildActivity(Activity.class).setup().get(), 1, orders);
		View row = adapter.getView(0, null, null);
		assertEquals(View.VISIBLE, row.findViewById(R.id.bt_container).getVisibility());
		// Row 0's view is passed as convertView for row 1. This checks that binding a status-5
		// order hides a button container that the earlier binding left visible.
		adapter.getView(1, row, null);
		assertEquals(View.GONE, row.findViewById(R.id.bt_container).getVisibility());
	}

	@Test
	public void buyerConfirmsReceiptInDetailsThenGoesToEvaluateAndHandsTheChangeBack() {
		String buyer = login("买家");
		Map<String, Object> order = order(buyer, 9, 3, "水杯");
		Intent intent = new Intent().putExtra("id", id(order)).putExtra("ordertype", "1");
		OrderDetails activity = Robolectric.buildActivity(OrderDetails.class, intent).setup().get();
		// Details load asynchronously. Status 3 shows the awaiting-receipt label, and payway 1
		// maps to the label asserted below.
		waitUntil(() -> text(activity, R.id.status).equals("待收货"));
		assertEquals("订单号：" + order.get("ordernumber"), text(activity, R.id.ordernumber));
		assertEquals("￥51.00", text(activity, R.id.payprice));
		assertEquals("支付宝", text(activity, R.id.payway));
		assertEquals("水杯", text(activity, R.id.name));
		assertEquals("×2", text(activity, R.id.number));
		assertEquals("￥25.50", text(activity, R.id.price));
		assertEquals("张三", text(activity, R.id.username));
		assertEquals("电话：13800000000", text(activity, R.id.usermobile));
		assertEquals("收货地址:\t\t武汉市洪山区珞喻路1号", text(activity, R.id.useraddress));
		assertEquals("确认收货", text(activity, R.id.button));

		// Confirming receipt updates the stored row to 4 and updates this screen in place, whose
		// button turns to evaluate.
		activity.findViewById(R.id.button).performClick();
		waitUntil(() -> text(activity, R.id.status).equals("待评价"));
		assertEquals("4", String.valueOf(order.get("status")));
		assertEquals("去评价", text(activity, R.id.button));

		activity.findViewById(R.id.button).performClick();
		Intent evaluation = shadowOf(activity).getNextStartedActivity();
		assertEquals(ProductEvaluation.class.getName(), evaluation.getComponent().getClassName());
		assertEquals(id(order), evaluation.getStringExtra("id"));
		// Setting status 5 before the result simulates a finished evaluation. The details screen
		// reloads and hides its bottom bar for a completed order.
		order.put("status", 5);
		shadowOf(activity).receiveResult(evaluation, Activity.RESULT_OK, new Intent());
		waitUntil(() -> text(activity, R.id.status).equals("已完成"));
		assertEquals(View.GONE, activity.findViewById(R.id.bottomcontainer).getVisibility());

		// Going back after a change finishes with RESULT_OK, the result that makes the list
		// screens reload.
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
	}

	@Test
	public void shopSeesOrdersByTabAndGoesToShipFromRowAndDetails() {
		String seller = login("店主");
		Map<String, Object> paid = order(1, seller, 2, "雨伞");
		Map<String, Object> shipped = order(1, seller, 3, "水杯");
		Map<String, Object> received = order(1, seller, 4, "台灯");
		Map<String, Object> evaluated = order(1, seller, 5, "毛巾");
		// Another seller's paid order must not appear in this shop's tabs.
		order(1, 8, 2, "别家的");
		ShoporderActivity activity = Robolectric.buildActivity(ShoporderActivity.class).setup().get();
		ListView list = activity.findViewById(R.id.listview);
		// The shop's default tab lists its paid orders (status 2), which await shipment.
		waitUntil(() -> ids(list).equals(Arrays.asList(id(paid))));
		View row = row(list, 0);
		assertEquals("待发货", text(row, R.id.status));
		row.findViewById(R.id.button).performClick();
		Intent delivery = shadowOf(activity).getNextStartedActivity();
		assertEquals(ShopDelivery.class.getName(), delivery.getComponent().getClassName());
		assertEquals(id(paid), delivery.getStringExtra("id"));

		// The same row opens details with ordertype 2. Building that screen from the captured
		// intent shows a ship button that also starts ShopDelivery with the order id.
		list.performItemClick(row, 0, 0);
		Intent details = shadowOf(activity).getNextStartedActivity();
		assertEquals("2", details.getStringExtra("ordertype"));
		OrderDetails detailsActivity = Robolectric.buildActivity(OrderDetails.class, details).setup().get();
		waitUntil(() -> text(detailsActivity, R.id.button).equals("发货"));
		detailsActivity.findViewById(R.id.button).performClick();
		delivery = shadowOf(detailsActivity).getNextStartedActivity();
		assertEquals(ShopDelivery.class.getName(), delivery.getComponent().getClassName());
		assertEquals(id(paid), delivery.getStringExtra("id"));

		activity.findViewById(R.id.table_receive).performClick();
		waitUntil(() -> ids(list).equals(Arrays.asList(id(shipped))));
		// Shipped orders show no action buttons in the shop list.
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.bt_container).getVisibility());
		activity.findViewById(R.id.table_complete).performClick();
		// The complete tab lists the status-4 and status-5 orders, with the evaluated one first.
		waitUntil(() -> ids(list).equals(Arrays.asList(id(evaluated), id(received))));

		// Moving the shipped order to 4 and replaying a RESULT_OK makes the list reload its
		// current tab, which then lists three orders.
		shipped.put("status", 4);
		shadowOf(activity).receiveResult(details, Activity.RESULT_OK, new Intent());
		waitUntil(() -> ids(list).equals(Arrays.asList(id(evaluated), id(received), id(shipped))));
	}

	@Test
	public void evaluationWritesTheCommentOnTheProductOnce() {
		String buyer = login("小王");
		Map<String, Object> order = order(buyer, 9, 4, "台灯");
		Intent intent = new Intent().putExtra("id", id(order));
		ProductEvaluation activity = Robolectric.buildActivity(ProductEvaluation.class, intent).setup().get();
		waitUntil(() -> text(activity, R.id.name).equals("台灯"));
		assertEquals("订单号：" + order.get("ordernumber"), text(activity, R.id.ordernumber));
		assertEquals("￥25.50", text(activity, R.id.price));

		// Submitting with no comment text only yields the enter-comment toast.
		activity.findViewById(R.id.submit).performClick();
		assertEquals("请输入评论内容", waitForToast());
		((RatingBar) activity.findViewById(R.id.rbar)).setRating(4);
		((EditText) activity.findViewById(R.id.commentcont)).setText(" 灯光柔和 ");
		// The comment is stored trimmed, and the rating 4 is stored as the string 4.0. The order
		// becomes status 5, and the screen finishes with RESULT_OK.
		activity.findViewById(R.id.submit).performClick();
		waitUntil(activity::isFinishing);
		assertEquals("评价成功", waitForToast());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("5", String.valueOf(order.get("status")));
		Map<String, Object> comment = backend.where("comment", "productid", 77).get(0);
		assertEquals(buyer, comment.get("memberid"));
		assertEquals("小王", comment.get("nickname"));
		assertEquals("灯光柔和", comment.get("contents"));
		assertEquals("4.0", comment.get("score"));
		// pubdate must have the form yyyy-MM-dd HH:mm:ss.
		assertTrue(((String) comment.get("pubdate")).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

		// A second screen for the same order is refused because the order is no longer status 4.
		// ShadowToast.reset clears the success toast so that waitForToast sees the refusal, and
		// the comment table keeps its single row.
		ProductEvaluation again = Robolectric.buildActivity(ProductEvaluation.class, intent).setup().get();
		waitUntil(() -> text(again, R.id.name).equals("台灯"));
		((EditText) again.findViewById(R.id.commentcont)).setText("再评一次");
		ShadowToast.reset();
		again.findViewById(R.id.submit).performClick();
		assertEquals("该订单不是待评价订单", waitForToast());
		assertFalse(again.isFinishing());
		assertEquals(1, backend.table("comment").size());
	}

	@Test
	public void orderScreensWithoutTheirOrderSayItAndIgnoreTheButtons() {
		Map<String, Object> order = order(1, login("店主"), 2, "雨伞");
		// Id 0 matches no order, so both screens report a load failure.
		Intent missing = new Intent().putExtra("id", "0").putExtra("ordertype", "1");
		Robolectric.buildActivity(ProductEvaluation.class, missing).setup();
		assertEquals("加载失败", waitForToast());
		ShadowToast.reset();
		Robolectric.buildActivity(OrderDetails.class, missing).setup();
		assertEquals("加载失败", waitForToast());

		// Once the details endpoint throws, the release and action buttons are pressed on screens
		// built afterwards. The order must keep status 2, and the delivery screen must stay open.
		backend.route("/json/order/detail.aspx", request -> {
			throw new IllegalStateException("down");
		});
		Intent intent = new Intent().putExtra("id", id(order)).putExtra("ordertype", "2");
		ShopDelivery delivery = Robolectric.buildActivity(ShopDelivery.class, intent).setup().get();
		delivery.findViewById(R.id.release).performClick();
		OrderDetails details = Robolectric.buildActivity(OrderDetails.class, intent).setup().get();
		details.findViewById(R.id.button).performClick();
		assertFalse(delivery.isFinishing());
		assertEquals("2", String.valueOf(order.get("status")));
	}

	/** Plays the camera or the crop screen: writes a picture where the intent asks for it. */
	private static void writePicture(Intent intent) throws Exception {
		// The Uri's path is opened as a local file, so EXTRA_OUTPUT must carry a file path. The
		// picture is a 1200×1800 JPEG at quality 90.
		Uri output = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		FileOutputStream out = new FileOutputStream(output.getPath());
		Bitmap.createBitmap(1200, 1800, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
	}

	@Test
	public void shopShipsAPaidOrderWithACameraPhotoAndAGalleryPhoto() throws Exception {
		String seller = login("店主");
		Map<String, Object> order = order(1, seller, 2, "雨伞");
		// payway 4 is set on the stored row before the screen loads, so the screen shows the other
		// pay label.
		order.put("payway", 4);
		ShopDelivery activity = Robolectric.buildActivity(ShopDelivery.class,
				new Intent().putExtra("id", id(order))).setup().get();
		waitUntil(() -> text(activity, R.id.payway).equals("微信支付"));
		assertEquals("订单号：" + order.get("ordernumber"), text(activity, R.id.ordernumber));
		assertEquals("张三", text(activity, R.id.receivername));
		assertEquals("13800000000", text(activity, R.id.receivermobile));
		assertEquals("武汉市洪山区珞喻路1号", text(activity, R.id.receiveraddress));

		// picone opens a chooser dialog. Its photo choice starts the camera with an output Uri,
		// the camera's result starts a crop, and the crop's result puts the picture in the
		// ImageView.
		activity.findViewById(R.id.picone).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.photo).performClick();
		Intent camera = shadowOf(activity).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		writePicture(camera);
		shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = shadowOf(activity).getNextStartedActivity();
		shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, null);
		ImageView picone = activity.findViewById(R.id.picone);
		waitUntil(() -> picone.getDrawable() != null);

		// the photos are named by the second they are taken in
		long second = System.currentTimeMillis() / 1000;
		// The test waits for the clock's second to change so that the two picture names differ,
		// which assertNotEquals checks below.
		waitUntil(() -> System.currentTimeMillis() / 1000 != second);
		activity.findViewById(R.id.pictwo).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.gallery).performClick();
		Intent gallery = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		// The picked content Uri becomes the crop's data, and the crop then writes to the output
		// it carries.
		shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/5")));
		crop = shadowOf(activity).getNextStartedActivity();
		assertEquals(Uri.parse("content://media/external/images/media/5"), crop.getData());
		writePicture(crop);
		shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, null);
		ImageView pictwo = activity.findViewById(R.id.pictwo);
		waitUntil(() -> pictwo.getDrawable() != null);

		// Shipping stores status 3 and two different picture URLs containing small_. Each URL must
		// be fetchable and return at least one byte.
		activity.findViewById(R.id.release).performClick();
		waitUntil(activity::isFinishing);
		assertEquals("发货成功", waitForToast());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("3", String.valueOf(order.get("status")));
		String one = (String) order.get("piconepath"), two = (String) order.get("pictwopath");
		assertNotEquals(one, two);
		for (String url : Arrays.asList(one, two)) {
			assertTrue(url, url.contains("small_"));
			InputStream in = new URL(url).openStream();
			assertTrue(in.read() >= 0);
			in.close();
		}
	}

	@Test
	public void refusedShippingKeepsTheScreenOpen() {
		String seller = login("店主");
		Map<String, Object> order = order(1, seller, 1, "雨伞");
		ShopDelivery activity = Robolectric.buildActivity(ShopDelivery.class,
				new Intent().putExtra("id", id(order))).setup().get();
		// Waiting for the order number ensures the order has loaded before release is pressed.
		waitUntil(() -> text(activity, R.id.ordernumber).startsWith("订单号"));
		activity.findViewById(R.id.release).performClick();
		assertEquals("该订单不是待发货订单", waitForToast());
		assertFalse(activity.isFinishing());
		assertEquals("1", String.valueOf(order.get("status")));
	}
}
