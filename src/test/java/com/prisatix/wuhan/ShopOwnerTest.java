/*
 * Robolectric tests of the shop owner's flows against the backend: opening a shop, the my-shop
 * page, the product list's on-sale and storage tabs, and releasing goods with a category,
 * attributes, spec combinations and pictures. A screen started by another is built here from the
 * recorded Intent and driven. Its result is then handed back through giveBack, which copies it
 * through a Parcel as the system would. specs and pictures chain ProductSpecActivity and
 * ReleaseProductPiC into a ReleaseGoods screen, with album answering the picker's media store
 * queries. Backend rows are plain maps, checked after the screens act on them.
 */
package com.prisatix.wuhan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;
import com.prisatix.wuhan.app.AppContoroller;
import com.prisatix.wuhan.entity.AttrAndSpecEntity;
import com.prisatix.wuhan.entity.Photo;
import com.prisatix.wuhan.entity.StockSpecEntity;
import com.prisatix.wuhan.util.AllRangedUtil;

/** Opening a shop, my shop's sold goods, its products on sale and in storage, and releasing goods. */
public class ShopOwnerTest extends BackendTest {

	/** A member row as member/register.aspx makes it; the app is logged in as this member. */
	private Map<String, Object> login() {
		// isshop and shopisexamine start false, so the open-shop flow has to set shopisexamine
		// itself.
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		row.put("loginname", "13800000002");
		row.put("nickname", "店主");
		row.put("isshop", false);
		row.put("shopisexamine", false);
		// insert returns the stored row; its id becomes the app's member id as a String.
		AppContoroller.getController().setMemberid(String.valueOf(backend.insert("member", row).get("id")));
		return row;
	}

	/** A product row as product/add.aspx makes it. */
	private Map<String, Object> product(Object owner, String name, int status) {
		// Status 1 rows appear in the on-sale tab and status 2 rows in storage, as the product
		// list test checks; imgurls starts as an empty list.
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		row.put("memberid", owner);
		row.put("cateid", "11");
		row.put("name", name);
		row.put("price", "30.00");
		row.put("status", status);
		row.put("imgurls", new ArrayList<String>());
		return backend.insert("product", row);
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	private static String text(Activity activity, int id) {
		return text(activity.findViewById(id));
	}

	/**
	 * -1 tells 'no adapter yet' apart from an empty list, so a wait for count 0 does not pass
	 * before the screen has loaded.
	 */
	private static int count(AdapterView<?> view) {
		return view.getAdapter() == null ? -1 : view.getAdapter().getCount();
	}

	/**
	 * Builds a new row view with no convertView, so it shows the adapter's item at that position
	 * without reusing a view.
	 */
	private static View row(AdapterView<?> view, int position) {
		return view.getAdapter().getView(position, null, view);
	}

	/**
	 * Takes the next recorded started Intent and fails unless it targets that class.
	 */
	private static Intent next(Activity activity, Class<?> target) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(target.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** The copy of an Intent that the system hands over: its extras go through a Parcel. */
	private static Intent parceled(Intent intent) {
		// Writing and reading back through a Parcel gives the receiver copies of the Parcelable
		// and Serializable extras, not the sender's objects. setDataPosition(0) rewinds before
		// reading, and the Parcel is recycled once the copy exists.
		Parcel parcel = Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		return copy;
	}

	/** Hands the result of a finished screen back to the screen that started it, as the system does. */
	private static void giveBack(Activity from, Activity to, Intent request) {
		// The result is handed back only once the screen is finishing. request must be the Intent
		// the starting screen recorded, so the result reaches the handler for its request code.
		assertTrue(from.isFinishing());
		shadowOf(to).receiveResult(request, shadowOf(from).getResultCode(), parceled(shadowOf(from).getResultIntent()));
	}

	/** Clicks release and reads the toast that refuses it. */
	private static void refused(Activity activity, String toast) {
		// The toast is read right after the click, with no wait, so the refusal must be shown
		// during the click itself.
		activity.findViewById(R.id.release).performClick();
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	/** Writes a small picture to the file. */
	private static File picture(File file) throws Exception {
		// Writes a 4x4 ARGB bitmap as PNG; PNG ignores the quality of 100.
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	/** Puts pictures in the device's image store, oldest first. */
	private static void album(File... pictures) {
		// A cursor with only the DATA column, one row per file in the given order.
		final MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
		for (File picture : pictures) {
			cursor.addRow(new Object[] {picture.getPath()});
		}
		// Registering under MediaStore.AUTHORITY sends the test's media store queries to this
		// provider. It returns the same cursor whatever the Uri, projection, selection or order,
		// and its writing methods change nothing.
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
			public boolean onCreate() {
				return true;
			}

			public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
				return cursor;
			}

			public String getType(Uri uri) {
				return null;
			}

			public Uri insert(Uri uri, ContentValues values) {
				return null;
			}

			public int delete(Uri uri, String selection, String[] args) {
				return 0;
			}

			public int update(Uri uri, ContentValues values, String selection, String[] args) {
				return 0;
			}
		});
	}

	/** Chooses spec values in ProductSpecActivity, gives each combination a price and a stock, and hands the result back. */
	private static void specs(ReleaseGoods activity, List<String> values, String... priceAndStock) {
		activity.findViewById(R.id.choosespec).performClick();
		Intent request = next(activity, ProductSpecActivity.class);
		// The spec screen is built from a parceled copy of the request, as the system would
		// deliver it.
		ProductSpecActivity spec = Robolectric.buildActivity(ProductSpecActivity.class, parceled(request)).setup().get();
		AdapterView<?> types = spec.findViewById(R.id.listview);
		// Every option whose text is in values gets clicked, across every spec type row and its
		// grid of options.
		for (int i = 0; i < count(types); i++) {
			AdapterView<?> options = row(types, i).findViewById(R.id.gridview);
			for (int j = 0; j < count(options); j++) {
				View option = row(options, j).findViewById(R.id.name);
				if (values.contains(text(option))) {
					option.performClick();
				}
			}
		}
		// Idling lets the combination list update after the clicks before determine is pressed.
		shadowOf(Looper.getMainLooper()).idle();
		spec.findViewById(R.id.determine).performClick();
		// determine must be refused while prices and stocks are empty. The list then holds one row
		// per combination, half the priceAndStock count: two types of two values give 4 rows for 8
		// strings.
		assertEquals("请将价格和库存填写完整", ShadowToast.getTextOfLatestToast());
		AdapterView<?> stocks = spec.findViewById(R.id.stocklistview);
		assertEquals(priceAndStock.length / 2, count(stocks));
		for (int i = 0; i < count(stocks); i++) {
			// Row i takes priceAndStock[2i] as price and priceAndStock[2i+1] as stock, e.g. row 1
			// gets '109' and '2'.
			View row = row(stocks, i);
			((EditText) row.findViewById(R.id.price)).setText(priceAndStock[2 * i]);
			((EditText) row.findViewById(R.id.stock)).setText(priceAndStock[2 * i + 1]);
		}
		shadowOf(Looper.getMainLooper()).idle();
		spec.findViewById(R.id.determine).performClick();
		giveBack(spec, activity, request);
	}

	/** Picks that many new pictures of the device's image store in ReleaseProductPiC for ReleaseGoods. */
	private static void pictures(ReleaseGoods activity, int number) throws Exception {
		File[] files = new File[number];
		for (int i = 0; i < number; i++) {
			// Files go to the app cache folder as shot0.png, shot1.png and so on, and album lists
			// them in that order.
			files[i] = picture(new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot" + i + ".png"));
		}
		album(files);
		activity.findViewById(R.id.choosepic).performClick();
		Intent request = next(activity, ReleaseProductPiC.class);
		ReleaseProductPiC picker = Robolectric.buildActivity(ReleaseProductPiC.class, request).setup().get();
		AdapterView<?> gridview = picker.findViewById(R.id.gridview);
		// Clicks exactly number cells; the album holds number files, so each click picks a
		// different picture.
		for (int i = 0; i < number; i++) {
			row(gridview, i).findViewById(R.id.img).performClick();
		}
		picker.findViewById(R.id.completebutton).performClick();
		giveBack(picker, activity, request);
	}

	/** The price and stock of each combination of the product's specs in the stock table. */
	private Map<Object, String> stocks(Object productid) {
		Map<Object, String> stocks = new LinkedHashMap<Object, String>();
		for (Map<String, Object> stock : backend.where("stock", "productid", productid)) {
			// Keys are the stock rows' spec values, and values are 'price;stock', e.g. price 99
			// and stock 1 give '99;1'. The tests compare with Map.of, so the order of the rows
			// does not matter.
			stocks.put(stock.get("spec"), stock.get("price") + ";" + stock.get("stock"));
		}
		return stocks;
	}

	@Test
	public void openShopChecksEachFieldLocatesTheShopAndPutsTheMemberUnderReview() throws Exception {
		Map<String, Object> member = login();
		OpenShop activity = Robolectric.buildActivity(OpenShop.class).setup().get();
		// Each refused click names the first missing field, in a fixed order: name, address,
		// located area, id number, front photo, back photo.
		refused(activity, "请填写店铺名称");
		((EditText) activity.findViewById(R.id.name)).setText("小武的店");
		refused(activity, "请填写详细地址");
		((EditText) activity.findViewById(R.id.address)).setText("珞喻路1号");
		refused(activity, "请选择店铺地址");

		activity.findViewById(R.id.map).performClick();
		Intent map = next(activity, MapLocationActivity.class);
		MapLocationActivity location = Robolectric.buildActivity(MapLocationActivity.class, map).setup().get();
		// The map screen locates the address typed so far and shows the full address; determine
		// hands back the part before the street, which then shows on the map button.
		waitUntil(() -> text(location, R.id.address).equals("湖北省武汉市洪山区珞喻路1号"));
		location.findViewById(R.id.determine).performClick();
		giveBack(location, activity, map);
		assertEquals("湖北省武汉市洪山区", text(activity, R.id.map));

		refused(activity, "请填写身份证");
		((EditText) activity.findViewById(R.id.idnumber)).setText("420100199001011234");
		refused(activity, "请选择身份证正面照");

		// the front by camera, the back from the gallery, each cropped
		activity.findViewById(R.id.idnumberpositive).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.photo).performClick();
		Intent camera = shadowOf(activity).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri shot = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		picture(new File(shot.getPath()));
		shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
		// The crop started after the camera result is answered with RESULT_OK right away.
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, null);
		refused(activity, "请选择身份证反面照");

		activity.findViewById(R.id.idnumberreverse).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.gallery).performClick();
		Intent gallery = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/3")));
		Intent crop = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		picture(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, null);

		// The final click passes every check. The screen finishes and the member is marked under
		// review in the backend, in AppContoroller and in the 'wuhanapp' shared preferences. A
		// shop row holds the name, area, latitude, id number and two uploaded photo URLs.
		activity.findViewById(R.id.release).performClick();
		waitUntil(activity::isFinishing);
		assertEquals("申请已提交，请等待审核", waitForToast());
		assertEquals(true, member.get("shopisexamine"));
		assertTrue(AppContoroller.getController().isShopisexamine());
		assertTrue(activity.getSharedPreferences("wuhanapp", Activity.MODE_PRIVATE).getBoolean("shopisexamine", false));
		Map<String, Object> shop = backend.find("shop", "id", member.get("shopid"));
		assertEquals("小武的店", shop.get("name"));
		assertEquals("湖北省武汉市洪山区", shop.get("city"));
		assertEquals("30.5215", shop.get("lat"));
		assertEquals("420100199001011234", shop.get("idnumber"));
		assertTrue(((String) shop.get("idnumber1")).startsWith(backend.url() + "/upload/"));
		assertTrue(((String) shop.get("idnumber2")).startsWith(backend.url() + "/upload/"));
	}

	@Test
	public void myShopShowsTheGoodsSoldAndOpensThemTheProductsAndTheOrders() {
		Object seller = login().get("id");
		String[] names = {"台灯", "书桌", "椅子"};
		// Orders with statuses 4, 5 and 2; the grid shows only two, so the status 2 order is left
		// out.
		int[] statuses = {4, 5, 2};
		for (int i = 0; i < names.length; i++) {
			Map<String, Object> line = new LinkedHashMap<String, Object>();
			// productid is 70 plus the index, so the first order's line is product '70'.
			line.put("productid", String.valueOf(70 + i));
			line.put("name", names[i]);
			line.put("imgurl", "");
			line.put("price", "25.50");
			line.put("buycount", "1");
			Map<String, Object> order = new LinkedHashMap<String, Object>();
			order.put("memberid", 9);
			order.put("sellerid", seller);
			order.put("status", statuses[i]);
			order.put("products", Arrays.asList(line));
			backend.insert("order", order);
		}
		MyShopsActivity activity = Robolectric.buildActivity(MyShopsActivity.class).setup().get();
		AdapterView<?> gridview = activity.findViewById(R.id.gridview);
		waitUntil(() -> count(gridview) == 2);
		// Row 0 is the second order's '书桌', and the cell clicked at position 1 opens product '70'
		// of the first order, so the grid lists them in reverse of insertion.
		assertEquals("书桌", text(row(gridview, 0).findViewById(R.id.name)));
		// Prices are shown as '￥' followed by the backend's price string.
		assertEquals("￥25.50", text(row(gridview, 1).findViewById(R.id.price)));
		gridview.performItemClick(row(gridview, 1), 1, 1);
		assertEquals("70", next(activity, ProductDetails.class).getStringExtra("id"));
		activity.findViewById(R.id.product).performClick();
		next(activity, ProductActivity.class);
		activity.findViewById(R.id.order_bt).performClick();
		next(activity, ShoporderActivity.class);
	}

	@Test
	public void productsAreTakenOffAndPutOnTheShelfDeletedAndReadAgainAfterARelease() {
		Object owner = login().get("id");
		Map<String, Object> lamp = product(owner, "台灯", 1);
		Map<String, Object> desk = product(owner, "书桌", 2);
		// A product of member 8, not the owner, must never be listed.
		product(8, "别家的台灯", 1);
		ProductActivity activity = Robolectric.buildActivity(ProductActivity.class).setup().get();
		AdapterView<?> listview = activity.findViewById(R.id.listview);
		// Only the owner's on-sale lamp is listed at first: one row out of the three products.
		waitUntil(() -> count(listview) == 1);
		View row = row(listview, 0);
		assertEquals("台灯", text(row.findViewById(R.id.name)));
		assertEquals("出售中", text(row.findViewById(R.id.status)));
		assertEquals("下架", text(row.findViewById(R.id.listbutton)));
		// Taking the lamp off the shelf sets its status to 2 in the backend and drops it from the
		// on-sale tab.
		row.findViewById(R.id.listbutton).performClick();
		waitUntil(() -> count(listview) == 0);
		assertEquals(2, lamp.get("status"));

		activity.findViewById(R.id.radio_storage).performClick();
		// The storage tab lists both of the owner's status 2 products, the lamp first.
		waitUntil(() -> count(listview) == 2);
		row = row(listview, 0);
		assertEquals("台灯", text(row.findViewById(R.id.name)));
		assertEquals("仓库中", text(row.findViewById(R.id.status)));
		assertEquals("上架", text(row.findViewById(R.id.listbutton)));
		row.findViewById(R.id.listbutton).performClick();
		waitUntil(() -> count(listview) == 1);
		assertEquals(1, lamp.get("status"));
		assertEquals("书桌", text(row(listview, 0).findViewById(R.id.name)));
		// rigjtbutton deletes the product row from the backend, which leaves the storage tab
		// empty.
		row(listview, 0).findViewById(R.id.rigjtbutton).performClick();
		waitUntil(() -> count(listview) == 0);
		assertEquals(null, backend.find("product", "id", desk.get("id")));

		activity.findViewById(R.id.release).performClick();
		Intent release = next(activity, ReleaseGoods.class);
		// A new status 2 row is added while ReleaseGoods is open, so a count of 1 after RESULT_OK
		// shows the storage tab re-read the backend.
		product(owner, "衣柜", 2);
		shadowOf(activity).receiveResult(release, Activity.RESULT_OK, null);
		waitUntil(() -> count(listview) == 1);
	}

	@Test
	public void releasedGoodsWithTwoSpecTypesReachTheListWithEachCombinationsPrice() throws Exception {
		login();
		ProductActivity products = Robolectric.buildActivity(ProductActivity.class).setup().get();
		AdapterView<?> list = products.findViewById(R.id.listview);
		// Waits for the empty list to load (0, not -1) before starting a release.
		waitUntil(() -> count(list) == 0);
		products.findViewById(R.id.release).performClick();
		Intent release = next(products, ReleaseGoods.class);
		ReleaseGoods activity = Robolectric.buildActivity(ReleaseGoods.class, release).setup().get();
		// Release with no title is refused, and choosing specs before a category is refused with a
		// toast.
		refused(activity, "请输入标题");
		activity.findViewById(R.id.choosespec).performClick();
		assertEquals("请选择商品的类别", waitForToast());

		// a top category, then one of its children; going back shows the top ones again
		activity.findViewById(R.id.choosecate).performClick();
		Intent cate = next(activity, ChooseCateId.class);
		ChooseCateId choose = Robolectric.buildActivity(ChooseCateId.class, cate).setup().get();
		AdapterView<?> cates = choose.findViewById(R.id.listview);
		// Two passes: the first opens the first top category and goes back, checking that the
		// three top rows return; the second opens it again and stays.
		for (int i = 0; i < 2; i++) {
			waitUntil(() -> count(cates) == 3 && "服装".equals(text(row(cates, 0).findViewById(R.id.name))));
			cates.performItemClick(row(cates, 0), 0, 0);
			waitUntil(() -> "男装".equals(text(row(cates, 0).findViewById(R.id.name))));
			if (i == 0) {
				choose.findViewById(R.id.goback).performClick();
			}
		}
		// Clicking the first child picks it, and the screen finishes with its id and name.
		cates.performItemClick(row(cates, 0), 0, 0);
		giveBack(choose, activity, cate);
		assertEquals("男装", text(activity, R.id.catenameview));
		AdapterView<?> attrs = activity.findViewById(R.id.listview);
		// Category '男装' brings two attribute rows, whose values are typed into their EditTexts.
		waitUntil(() -> count(attrs) == 2);
		((EditText) row(attrs, 0).findViewById(R.id.value)).setText("棉");
		((EditText) row(attrs, 1).findViewById(R.id.value)).setText("武汉");

		// black and white in M and L; the lists come back as parceled copies and are kept
		specs(activity, Arrays.asList("黑色", "白色", "M", "L"), "99", "1", "109", "2", "119", "3", "129", "4");
		assertEquals("已编辑", text(activity, R.id.spectag));
		assertEquals("10", text(activity, R.id.stocks));
		// Two pictures make the completed layout visible and add two children to the tag
		// container.
		pictures(activity, 2);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.completelayout).getVisibility());
		assertEquals(2, ((LinearLayout) activity.findViewById(R.id.tagcontainer)).getChildCount());
		((EditText) activity.findViewById(R.id.title)).setText("衬衫");
		((EditText) activity.findViewById(R.id.price)).setText("99");
		activity.findViewById(R.id.release).performClick();
		waitUntil(activity::isFinishing);
		assertEquals("发布成功", waitForToast());

		// Handing the release's result code to ProductActivity makes it reload the list with the
		// new product.
		shadowOf(products).receiveResult(release, shadowOf(activity).getResultCode(), null);
		waitUntil(() -> count(list) == 1);
		assertEquals("衬衫", text(row(list, 0).findViewById(R.id.name)));
		assertEquals("￥99", text(row(list, 0).findViewById(R.id.price)));
		Map<String, Object> product = backend.find("product", "name", "衬衫");
		// The backend holds stock '10', two image URLs, attributes as name/value pairs, specs with
		// their values joined by commas, and one stock row per combination.
		assertEquals("10", product.get("stock"));
		assertEquals(2, ((List<?>) product.get("imgurls")).size());
		assertEquals(Arrays.asList(Map.of("name", "材质", "value", "棉"), Map.of("name", "产地", "value", "武汉")), product.get("attr"));
		assertEquals(Arrays.asList(Map.of("name", "颜色", "value", "黑色,白色"), Map.of("name", "尺码", "value", "M,L")), product.get("spec"));
		// The first type varies slowest: black M, black L, white M and white L take the prices in
		// that order.
		assertEquals(Map.of(Map.of("颜色", "黑色", "尺码", "M"), "99;1", Map.of("颜色", "黑色", "尺码", "L"), "109;2",
				Map.of("颜色", "白色", "尺码", "M"), "119;3", Map.of("颜色", "白色", "尺码", "L"), "129;4"), stocks(product.get("id")));
	}

	@Test
	public void aSingleSpecTypeKeepsEachPriceOnItsOwnRow() throws Exception {
		login();
		ReleaseGoods activity = Robolectric.buildActivity(ReleaseGoods.class).setup().get();
		AdapterView<?> attrs = activity.findViewById(R.id.listview);
		// First '33', whose template has one attribute and no specs, then '13', which has one
		// attribute and specs. Each choice is handed back directly without building ChooseCateId.
		String[][] cates = {{"33", "水果"}, {"13", "童装"}};
		for (String[] cate : cates) {
			activity.findViewById(R.id.choosecate).performClick();
			Intent chosen = new Intent().putExtra("cateid", cate[0]).putExtra("catename", cate[1]);
			shadowOf(activity).receiveResult(next(activity, ChooseCateId.class), Activity.RESULT_OK, chosen);
			// The name in the attribute row tells which template has arrived: '产地' for the first
			// category, '材质' for the second.
			waitUntil(() -> count(attrs) == 1 && text(row(attrs, 0).findViewById(R.id.name)).equals(cate == cates[0] ? "产地" : "材质"));
			if (cate == cates[0]) {
				activity.findViewById(R.id.choosespec).performClick();
				assertEquals("该类别无规格", waitForToast());
			}
		}
		// One spec type gives one combination per value, so 100, 110 and 120 each keep their own
		// price and stock.
		specs(activity, Arrays.asList("100", "110", "120"), "50", "1", "60", "2", "70", "3");
		pictures(activity, 1);
		((EditText) activity.findViewById(R.id.title)).setText("童装T恤");
		((EditText) activity.findViewById(R.id.price)).setText("50");
		activity.findViewById(R.id.release).performClick();
		waitUntil(activity::isFinishing);
		Object id = backend.find("product", "name", "童装T恤").get("id");
		assertEquals(Map.of(Map.of("尺码", "100"), "50;1", Map.of("尺码", "110"), "60;2", Map.of("尺码", "120"), "70;3"), stocks(id));
	}

	@Test
	public void picturePickerShowsTheNewestFirstAndStopsAtTheNumberLeft() throws Exception {
		File old = picture(new File(RuntimeEnvironment.getApplication().getCacheDir(), "old.png"));
		File last = picture(new File(RuntimeEnvironment.getApplication().getCacheDir(), "new.png"));
		// old is listed before new, so the picker, which shows the newest first, puts new at
		// position 0.
		album(old, last);
		// number 1 is how many pictures may still be chosen: the second click is refused with a
		// toast, and the count stays '1'.
		ReleaseProductPiC activity = Robolectric.buildActivity(ReleaseProductPiC.class, new Intent().putExtra("number", 1)).setup().get();
		AdapterView<?> gridview = activity.findViewById(R.id.gridview);
		row(gridview, 0).findViewById(R.id.img).performClick();
		row(gridview, 1).findViewById(R.id.img).performClick();
		assertEquals("已达到可选最大值", ShadowToast.getTextOfLatestToast());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1", text(activity, R.id.picnumber));
		activity.findViewById(R.id.completebutton).performClick();
		// The result carries a list of Photo under 'SER_KEY' holding only the chosen newest file.
		List<?> photos = (List<?>) shadowOf(activity).getResultIntent().getSerializableExtra("SER_KEY");
		assertEquals(1, photos.size());
		assertEquals(last.getPath(), ((Photo) photos.get(0)).getPhotoPath());
	}

	@Test
	public void backLeavesTheCategoriesWhenTheyFailedToLoad() {
		// Every request for the category list throws, so loading fails. Once a dialog has been
		// shown and closed, back must finish the screen even with no category level shown.
		backend.route("/json/cate/list.aspx", request -> {
			throw new IllegalStateException("down");
		});
		ChooseCateId choose = Robolectric.buildActivity(ChooseCateId.class).setup().get();
		waitUntil(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
		choose.findViewById(R.id.goback).performClick();
		assertTrue(choose.isFinishing());
	}

	@Test
	public void specsAndReleaseWaitForTheTemplateOfTheCategoryChosenLast() throws Exception {
		login();
		ReleaseGoods activity = Robolectric.buildActivity(ReleaseGoods.class).setup().get();
		AdapterView<?> attrs = activity.findViewById(R.id.listview);
		pictures(activity, 1);
		((EditText) activity.findViewById(R.id.title)).setText("外套");
		((EditText) activity.findViewById(R.id.price)).setText("80");
		// Right after each category choice, the spec and release clicks start nothing until that
		// category's template has loaded. The first category gets specs, and the second replaces
		// its template. The released product therefore has cateid '13', one empty attribute and no
		// stock rows.
		String[][] cates = {{"11", "男装"}, {"13", "童装"}};
		for (String[] cate : cates) {
			activity.findViewById(R.id.choosecate).performClick();
			Intent chosen = new Intent().putExtra("cateid", cate[0]).putExtra("catename", cate[1]);
			shadowOf(activity).receiveResult(next(activity, ChooseCateId.class), Activity.RESULT_OK, chosen);
			((EditText) activity.findViewById(R.id.stocks)).setText("5");
			// its template is still on the way: no specs to edit and nothing to release yet
			activity.findViewById(R.id.choosespec).performClick();
			activity.findViewById(R.id.release).performClick();
			// Neither click started a screen while the template was still pending.
			assertEquals(null, shadowOf(activity).getNextStartedActivity());
			waitUntil(() -> count(attrs) == (cate == cates[0] ? 2 : 1));
			if (cate == cates[0]) {
				specs(activity, Arrays.asList("黑色", "M"), "99", "1");
			}
		}
		activity.findViewById(R.id.release).performClick();
		waitUntil(activity::isFinishing);
		List<Map<String, Object>> released = backend.where("product", "name", "外套");
		assertEquals(1, released.size());
		assertEquals("13", released.get(0).get("cateid"));
		assertEquals(Arrays.asList(Map.of("name", "材质", "value", "")), released.get(0).get("attr"));
		assertEquals(Map.of(), stocks(released.get(0).get("id")));
	}

	@Test
	public void aRecycledAttributeRowShowsAndKeepsItsOwnValue() {
		ReleaseGoods activity = Robolectric.buildActivity(ReleaseGoods.class).setup().get();
		activity.findViewById(R.id.choosecate).performClick();
		Intent chosen = new Intent().putExtra("cateid", "11").putExtra("catename", "男装");
		shadowOf(activity).receiveResult(next(activity, ChooseCateId.class), Activity.RESULT_OK, chosen);
		AdapterView<?> attrs = activity.findViewById(R.id.listview);
		waitUntil(() -> count(attrs) == 2);
		View view = row(attrs, 0);
		EditText value = view.findViewById(R.id.value);
		value.setText("棉");
		// getView with a convertView reuses row 0's view for item 1. The reused EditText must
		// first show item 1's empty value, so the appended text goes to item 1 alone and item 0
		// keeps '棉'.
		attrs.getAdapter().getView(1, view, attrs);
		value.append("武汉");
		assertEquals("棉", ((AttrAndSpecEntity.AttrEntity) attrs.getAdapter().getItem(0)).getOptions());
		assertEquals("武汉", ((AttrAndSpecEntity.AttrEntity) attrs.getAdapter().getItem(1)).getOptions());
	}

	@Test
	public void anEmptySpecOptionStillMakesEveryCombination() {
		// The color options start with a comma, so splitting gives an empty value and '红色'.
		// GetAllRanged still makes 2x1 = 2 combinations, the empty one first; Gson reads the
		// single-quoted JSON leniently.
		String mould = "{spec:[{name:'颜色',options:',红色'},{name:'尺码',options:'M'}]}";
		List<StockSpecEntity> ranged = AllRangedUtil.GetAllRanged(new Gson().fromJson(mould, AttrAndSpecEntity.class).getSpec());
		assertEquals(2, ranged.size());
		assertEquals("", ranged.get(0).getSpeclist().get(0).getSpecvalue());
		assertEquals("红色", ranged.get(1).getSpeclist().get(0).getSpecvalue());
	}
}
