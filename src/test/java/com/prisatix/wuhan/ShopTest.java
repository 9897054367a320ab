/*
 * Drives the shop screens under Robolectric against the backend inherited from BackendTest,
 * covering mall, categories, search, details, collection, cart and order confirmation. Most tests
 * first seed rows through the helper methods, then start an activity and wait for its lists or
 * toasts. They then check views, the intents the screen started and the backend tables. Tests that
 * need a member call login first, because it writes the member id into the shared AppContoroller,
 * and screens opened after that act for that member. Cart and order tests hand intents from one
 * activity to the next, which makes each step's result the next step's input.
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
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.prisatix.wuhan.app.AppContoroller;
import com.prisatix.wuhan.entity.ShopCarEntity;

/** Categories, product lists and search, product details, collection, cart and the confirmed order. */
public class ShopTest extends BackendTest {

	/**
	 * Inserts a member row and puts its id on the AppContoroller singleton. The id is returned
	 * through String.valueOf so assertions can compare it with string fields such as
	 * shoppingcar.memberid.
	 */
	private String login() {
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		row.put("loginname", "13800000001");
		row.put("nickname", "小武");
		String id = String.valueOf(backend.insert("member", row).get("id"));
		AppContoroller.getController().setMemberid(id);
		return id;
	}

	/** A product row as product/add.aspx makes it, on sale; specs are pairs of name and values. */
	private String product(Object owner, int cateid, String name, String price, String stock, String... specs) {
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		row.put("memberid", owner);
		row.put("cateid", cateid);
		row.put("name", name);
		row.put("price", price);
		row.put("stock", stock);
		row.put("volume", "5");
		row.put("status", 1);
		// Two picture URLs under the backend's address; the details test expects one pager page
		// and one indicator for each of them.
		row.put("imgurls", Arrays.asList(backend.url() + "/upload/a.jpg", backend.url() + "/upload/b.jpg"));
		row.put("attr", Arrays.asList(Map.of("name", "材质", "value", "棉")));
		List<Map<String, Object>> spec = new ArrayList<Map<String, Object>>();
		// Specs must come in pairs, and an odd count throws ArrayIndexOutOfBoundsException at
		// specs[i + 1]. For example, 颜色 with 红,蓝 becomes one entry whose value lists both choices
		// separated by a comma.
		for (int i = 0; i < specs.length; i += 2) {
			spec.add(Map.of("name", specs[i], "value", specs[i + 1]));
		}
		row.put("spec", spec);
		return String.valueOf(backend.insert("product", row).get("id"));
	}

	/**
	 * Adds a stock row for one combination of exactly two specs. spec must hold four strings in
	 * the order name, value, name, value; fewer throw ArrayIndexOutOfBoundsException. The stored
	 * id is returned unconverted, so callers compare it through String.valueOf.
	 */
	private Object stock(String productid, String price, String stock, String... spec) {
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		row.put("productid", productid);
		Map<String, Object> values = new LinkedHashMap<String, Object>();
		values.put(spec[0], spec[1]);
		values.put(spec[2], spec[3]);
		row.put("spec", values);
		row.put("price", price);
		row.put("stock", stock);
		return backend.insert("stock", row).get("id");
	}

	/**
	 * Puts an item straight into a member's cart without going through the screens. The tests pass
	 * stockid 0 for products that have no spec stock. The whole stored row comes back so a test
	 * can look it up by id later or compare it with what is left.
	 */
	private Map<String, Object> car(String memberid, String productid, Object stockid, String buycount) {
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		row.put("memberid", memberid);
		row.put("productid", productid);
		row.put("stockid", stockid);
		row.put("buycount", buycount);
		return backend.insert("shoppingcar", row);
	}

	/**
	 * -1 stands for "no adapter yet". This lets a wait on an exact count, including 0, tell a
	 * loaded empty list apart from one that has not been filled.
	 */
	private static int count(AdapterView<?> view) {
		return view.getAdapter() == null ? -1 : view.getAdapter().getCount();
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	/**
	 * Builds a new view for the position with nothing to recycle, so a row exists even when the
	 * list was never laid out. The view is detached, and the tests click its children directly.
	 */
	private static View row(AdapterView<?> view, int position) {
		return view.getAdapter().getView(position, null, view);
	}

	/**
	 * Passes the position as the row id too; the item click listener receives the freshly built
	 * row.
	 */
	private static void tap(AdapterView<?> view, int position) {
		view.performItemClick(row(view, position), position, position);
	}

	/**
	 * getNextStartedActivity removes the intent it returns, so consecutive calls walk through
	 * started activities in order. When nothing was started, intent is null and getComponent
	 * throws NullPointerException.
	 */
	private static Intent next(Activity activity, Class<?> target) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(target.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** The view of a dialog or a group that shows the text. */
	private static View withText(View view, String text) {
		// Depth-first search that returns the first TextView, buttons included, whose text equals
		// the given one, or null if none matches.
		if (view instanceof TextView && text.equals(text(view))) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = withText(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void theMallFromTheHomePopupShowsHotCategoriesAndGoodsAndOpensThemAndTheSearch() {
		String phone = product(1, 21, "小米手机", "999.00", "10");
		NewHome home = Robolectric.buildActivity(NewHome.class).setup().get();
		// The mall entry of the home popup must start ShoppingMall, and the intent it started is
		// the one used to build the mall.
		HomeAndSpaceTest.popup(home, R.id.mall).performClick();
		ShoppingMall mall = Robolectric.buildActivity(ShoppingMall.class, next(home, ShoppingMall.class)).setup().get();
		AdapterView<?> hot = mall.findViewById(R.id.gridview);
		ListView categories = mall.findViewById(R.id.listview);
		// The category list fills only after the backend answers, and three top categories are
		// expected.
		waitUntil(() -> count(categories) == 3);
		assertEquals("数码", text(row(hot, 1).findViewById(R.id.name)));
		tap(hot, 1);
		// The second hot tile opens the category screen with cateid "2" as a string extra.
		assertEquals("2", next(mall, Classificationofgoods.class).getStringExtra("cateid"));
		View digital = row(categories, 1);
		assertEquals("数码", text(digital.findViewById(R.id.name)));
		AdapterView<?> goods = digital.findViewById(R.id.gridview);
		assertEquals(1, count(goods));
		// The phone was seeded under child category 21 and shows in the second category's grid,
		// while the first category's grid stays empty.
		assertEquals(0, count(row(categories, 0).findViewById(R.id.gridview)));
		View good = row(goods, 0);
		assertEquals("小米手机", text(good.findViewById(R.id.name)));
		// The click goes to the inner container of the tile, not to a grid item.
		good.findViewById(R.id.container).performClick();
		assertEquals(phone, next(mall, ProductDetails.class).getStringExtra("id"));
		mall.findViewById(R.id.search).performClick();
		next(mall, FindProduct.class);
	}

	@Test
	public void emptyCartLeadsToTheCategoriesAndAChildToItsProducts() {
		login();
		ShoppingCar car = Robolectric.buildActivity(ShoppingCar.class).setup().get();
		waitUntil(() -> car.findViewById(R.id.emptycar).getVisibility() == View.VISIBLE);
		car.findViewById(R.id.pickproduct).performClick();
		// started with no cateid: the first top category is chosen
		Classificationofgoods activity = Robolectric.buildActivity(Classificationofgoods.class, next(car, Classificationofgoods.class)).setup().get();
		ListView listview = activity.findViewById(R.id.listview);
		AdapterView<?> gridview = activity.findViewById(R.id.gridview);
		// The child grid fills for the chosen top category, and 男装 at its head shows which
		// category that is.
		waitUntil(() -> count(gridview) == 3);
		assertEquals(3, count(listview));
		assertEquals("男装", text(row(gridview, 0).findViewById(R.id.name)));
		// Tapping the second top category reloads the grid until 手机 leads it. Tapping that child
		// opens the product list for cateid 21.
		tap(listview, 1);
		waitUntil(() -> "手机".equals(text(row(gridview, 0).findViewById(R.id.name))));
		tap(gridview, 0);
		assertEquals("21", next(activity, ProductListActivity.class).getStringExtra("cateid"));

		// When cateid 3 is passed in, that top category is shown from the start, and its first
		// child is 零食.
		Classificationofgoods food = Robolectric.buildActivity(Classificationofgoods.class, new Intent().putExtra("cateid", "3")).setup().get();
		AdapterView<?> foodgrid = food.findViewById(R.id.gridview);
		waitUntil(() -> count(foodgrid) == 3 && "零食".equals(text(row(foodgrid, 0).findViewById(R.id.name))));
	}

	@Test
	public void categoryListAndSearchShowProductsOnSaleAndOpenThem() {
		String phone = product(1, 21, "小米手机", "999.00", "10");
		// The stored row is changed to status 2 after insert, which keeps that phone off the list.
		// The earphones sit in category 23, so the list for 21 holds one item.
		backend.find("product", "id", product(1, 21, "华为手机", "1999.00", "10")).put("status", 2);
		product(1, 23, "蓝牙耳机", "99.00", "10");
		ProductListActivity list = Robolectric.buildActivity(ProductListActivity.class, new Intent().putExtra("cateid", "21")).setup().get();
		AdapterView<?> grid = list.findViewById(R.id.geidview);
		waitUntil(() -> count(grid) == 1);
		assertEquals("小米手机", text(row(grid, 0).findViewById(R.id.name)));
		// Price is shown with the ￥ sign and the two decimals it was stored with.
		assertEquals("￥999.00", text(row(grid, 0).findViewById(R.id.price)));
		tap(grid, 0);
		assertEquals(phone, next(list, ProductDetails.class).getStringExtra("id"));

		FindProduct find = Robolectric.buildActivity(FindProduct.class).setup().get();
		find.findViewById(R.id.determine).performClick();
		assertEquals("请输入商品名称", waitForToast());
		((EditText) find.findViewById(R.id.conditions)).setText("手机");
		find.findViewById(R.id.determine).performClick();
		AdapterView<?> found = find.findViewById(R.id.gridview);
		// Searching 手机 matches both phone names, but only the one on sale is found.
		waitUntil(() -> count(found) == 1);
		tap(found, 0);
		assertEquals(phone, next(find, ProductDetails.class).getStringExtra("id"));
	}

	@Test
	public void detailsShowTheProductItsPicturesAndComments() {
		// Stock 0 leads to the 库存不足 toast further down.
		String id = product(1, 21, "小米手机", "999.00", "0");
		for (int i = 1; i <= 3; i++) {
			Map<String, Object> comment = new LinkedHashMap<String, Object>();
			comment.put("productid", id);
			comment.put("nickname", "买家" + i);
			comment.put("contents", "好评" + i);
			comment.put("score", "4.0");
			comment.put("pubdate", "2024-05-0" + i + " 10:00:00");
			backend.insert("comment", comment);
		}
		ProductDetails activity = Robolectric.buildActivity(ProductDetails.class, new Intent().putExtra("id", id)).setup().get();
		ViewPager viewpager = activity.findViewById(R.id.viewpager);
		ListView comments = activity.findViewById(R.id.listview);
		// Two pager pages match the two seeded picture URLs. The page lists two of the three
		// comments.
		waitUntil(() -> viewpager.getChildCount() == 2 && count(comments) == 2);
		assertEquals("小米手机", text(activity.findViewById(R.id.name)));
		assertEquals("￥999.00", text(activity.findViewById(R.id.currentprice)));
		assertEquals("销量：5", text(activity.findViewById(R.id.volume)));
		assertEquals("库存量：0", text(activity.findViewById(R.id.stock)));
		// Each attr entry is rendered as the name, a colon, two spaces, the value and a newline.
		assertEquals("材质:  棉\n", text(activity.findViewById(R.id.showattr)));
		assertEquals(2, ((LinearLayout) activity.findViewById(R.id.tagcontainer)).getChildCount());
		// the two newest comments, and all of them one tap further
		assertEquals("好评3", text(row(comments, 0).findViewById(R.id.cont)));
		assertEquals("2024-05-03", text(row(comments, 0).findViewById(R.id.date)));
		activity.findViewById(R.id.morecomment).performClick();
		AllComment all = Robolectric.buildActivity(AllComment.class, next(activity, AllComment.class)).setup().get();
		ListView alllist = all.findViewById(R.id.listview);
		waitUntil(() -> count(alllist) == 3);

		// Tapping a page opens the magnifier, and tapping a page there finishes it.
		viewpager.getChildAt(0).performClick();
		Intent magnify = next(activity, ProductPicMagnify.class);
		ProductPicMagnify pictures = Robolectric.buildActivity(ProductPicMagnify.class, magnify).setup().get();
		assertEquals(2, ((LinearLayout) pictures.findViewById(R.id.tagcontainer)).getChildCount());
		((ViewPager) pictures.findViewById(R.id.viewpager)).getChildAt(0).performClick();
		assertTrue(pictures.isFinishing());

		// without specs the stock decides; pulling down reads the product again
		login();
		activity.findViewById(R.id.spec_choose).performClick();
		assertEquals("无规格库存", ShadowToast.getTextOfLatestToast());
		activity.findViewById(R.id.addcar).performClick();
		assertEquals("库存不足", ShadowToast.getTextOfLatestToast());
		// The stored row is edited directly and onRefresh is called as a pull-down would call it.
		// The new name proves the product was read again.
		backend.find("product", "id", id).put("name", "小米手机 Pro");
		activity.onRefresh();
		waitUntil(() -> "小米手机 Pro".equals(text(activity.findViewById(R.id.name))));
	}

	@Test
	public void chosenSpecsGiveTheirPriceAndStockAndGoIntoTheCart() {
		// Two specs with two values each, but only two of the four combinations get stock rows.
		String id = product(1, 11, "衬衫", "99.00", "20", "颜色", "红,蓝", "尺码", "M,L");
		stock(id, "99.00", "3", "颜色", "红", "尺码", "M");
		Object blueL = stock(id, "109.00", "7", "颜色", "蓝", "尺码", "L");
		ProductDetails activity = Robolectric.buildActivity(ProductDetails.class, new Intent().putExtra("id", id)).setup().get();
		waitUntil(() -> "衬衫".equals(text(activity.findViewById(R.id.name))));
		// No member yet, so adding to the cart opens the login screen.
		activity.findViewById(R.id.addcar).performClick();
		next(activity, LoginActivity.class);

		String memberid = login();
		// One tap on the plus gives the count that later lands in the cart as "2". With specs
		// unchosen, adding opens the spec popup instead.
		activity.findViewById(R.id.add_img).performClick();
		activity.findViewById(R.id.addcar).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		View content = popup.getContentView();
		ListView specs = content.findViewById(R.id.spec_listview);
		withText(row(specs, 0), "蓝").performClick();
		// idle runs the work posted to the main looper. With only the colour chosen, no stock row
		// matches and the stock label stays empty.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", text(content.findViewById(R.id.popstock)));
		withText(row(specs, 1), "L").performClick();
		// Blue with L matches the second stock row, so stock 7 and price 109.00 replace the
		// product's 99.00.
		waitUntil(() -> "库存：7".equals(text(content.findViewById(R.id.popstock))));
		assertEquals("￥109.00", text(content.findViewById(R.id.popprice)));
		content.findViewById(R.id.complete).performClick();
		assertFalse(popup.isShowing());

		// Earlier toasts are cleared so that only the toast from this tap can satisfy the wait.
		ShadowToast.reset();
		activity.findViewById(R.id.addcar).performClick();
		assertEquals("已加入购物车", waitForToast());
		Map<String, Object> car = backend.find("shoppingcar", "memberid", memberid);
		assertEquals(String.valueOf(blueL), car.get("stockid"));
		assertEquals("2", car.get("buycount"));
	}

	@Test
	public void tapsAfterTheProductOrTheCartFailedToLoadDoNothing() {
		login();
		// Both routes throw on every request, so the details and the cart load nothing.
		for (String path : Arrays.asList("/json/product/detail.aspx", "/json/member/shoppingcar/list.aspx")) {
			backend.route(path, request -> {
				throw new IllegalStateException("down");
			});
		}
		ProductDetails details = Robolectric.buildActivity(ProductDetails.class, new Intent().putExtra("id", product(1, 21, "小米手机", "999.00", "10"))).setup().get();
		assertEquals("请求失败", waitForToast());
		// Taps after the failed load must neither crash nor write a cart row.
		details.findViewById(R.id.spec_choose).performClick();
		details.findViewById(R.id.addcar).performClick();
		assertTrue(backend.table("shoppingcar").isEmpty());

		ShoppingCar car = Robolectric.buildActivity(ShoppingCar.class).setup().get();
		// The cart list failed to load too, so placing an order starts no activity.
		car.findViewById(R.id.placeorder).performClick();
		assertNull(shadowOf(car).getNextStartedActivity());
	}

	@Test
	public void collectingThenUncollecting() {
		String id = product(1, 21, "小米手机", "999.00", "10");
		ProductDetails activity = Robolectric.buildActivity(ProductDetails.class, new Intent().putExtra("id", id)).setup().get();
		waitUntil(() -> "小米手机".equals(text(activity.findViewById(R.id.name))));
		ImageView collect = activity.findViewById(R.id.collect_button);
		collect.performClick();
		next(activity, LoginActivity.class);

		String memberid = login();
		collect.performClick();
		assertEquals("收藏成功", waitForToast());
		// Robolectric's drawable shadow reports the resource the icon came from, which tells
		// collected and not collected apart.
		assertEquals(R.drawable.icon_collection_productyes, shadowOf(collect.getDrawable()).getCreatedFromResId());
		MyCollection mine = Robolectric.buildActivity(MyCollection.class).setup().get();
		AdapterView<?> grid = mine.findViewById(R.id.gridview);
		waitUntil(() -> count(grid) == 1);
		assertEquals("小米手机", text(row(grid, 0).findViewById(R.id.name)));
		assertEquals("￥999.00", text(row(grid, 0).findViewById(R.id.price)));
		// opened again, the product shows collected
		ProductDetails again = Robolectric.buildActivity(ProductDetails.class, new Intent().putExtra("id", id)).setup().get();
		ImageView collected = again.findViewById(R.id.collect_button);
		// The drawable can be null before the product loads, hence the null check.
		waitUntil(() -> collected.getDrawable() != null
				&& shadowOf(collected.getDrawable()).getCreatedFromResId() == R.drawable.icon_collection_productyes);

		ShadowToast.reset();
		collected.performClick();
		assertEquals("已取消收藏", waitForToast());
		assertEquals(R.drawable.icon_collection_productno, shadowOf(collected.getDrawable()).getCreatedFromResId());
		// Uncollecting deletes the member's collection row.
		assertNull(backend.find("collection", "memberid", memberid));
		MyCollection none = Robolectric.buildActivity(MyCollection.class).setup().get();
		AdapterView<?> empty = none.findViewById(R.id.gridview);
		waitUntil(() -> count(empty) == 0);
	}

	@Test
	public void cartTotalsTheSelectedItemsAndDeletesAfterTheConfirm() {
		String memberid = login();
		String shirt = product(1, 11, "衬衫", "99.00", "20", "颜色", "红,蓝", "尺码", "M,L");
		// The shirt's stock price 12.50 overrides the product's 99.00, and that is the price the
		// row shows.
		car(memberid, shirt, stock(shirt, "12.50", "3", "颜色", "红", "尺码", "M"), "2");
		Map<String, Object> socks = car(memberid, product(1, 11, "袜子", "5.00", "20"), 0, "1");
		car(memberid, product(1, 31, "饼干", "3.00", "20"), 0, "1");
		// The lifecycle is split so the views can be found between create and start.
		ActivityController<ShoppingCar> controller = Robolectric.buildActivity(ShoppingCar.class).create();
		ShoppingCar activity = controller.get();
		ListView listview = activity.findViewById(R.id.listview);
		// found before the rows come, which hold a price and a cb of their own
		CheckBox all = activity.findViewById(R.id.cb);
		TextView price = activity.findViewById(R.id.price);
		controller.start().resume().visible();
		waitUntil(() -> count(listview) == 3);
		activity.findViewById(R.id.placeorder).performClick();
		// With nothing selected, placing an order only shows a toast.
		assertEquals("请选择商品", ShadowToast.getTextOfLatestToast());

		View first = row(listview, 0);
		assertEquals("￥12.50", text(first.findViewById(R.id.price)));
		first.findViewById(R.id.cb).performClick();
		row(listview, 2).findViewById(R.id.cb).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Shirt 12.50 × 2 + biscuits 3.00 × 1 = 28.00.
		assertEquals("价格：￥28.00", text(price));
		first.findViewById(R.id.add_img).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("3", text(first.findViewById(R.id.buynumber)));
		// 3 × 12.50 + 3.00 = 40.50. The select-all box stays unchecked because the socks are not
		// selected.
		assertEquals("价格：￥40.50", text(price));
		assertFalse(all.isChecked());
		activity.findViewById(R.id.placeorder).performClick();
		// The intent carries the whole cart with each item's select flag, not just the chosen
		// items.
		ShopCarEntity sent = (ShopCarEntity) next(activity, MakeSureOrder.class).getSerializableExtra("SER_KEY");
		assertTrue(sent.getElements().get(0).isIsselect() && !sent.getElements().get(1).isIsselect());

		// at a count of 1 the minus asks before it deletes; a selected item leaves the total
		row(listview, 1).findViewById(R.id.cb).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Selecting the socks adds 5.00, giving 40.50 + 5.00 = 45.50.
		assertEquals("价格：￥45.50", text(price));
		row(listview, 1).findViewById(R.id.reduct_img).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Cancel closes the dialog and keeps the item.
		withText(dialog.getWindow().getDecorView(), "取消!").performClick();
		assertFalse(dialog.isShowing());
		row(listview, 1).findViewById(R.id.reduct_img).performClick();
		withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除!").performClick();
		// Deleting removes the row and its backend record, and the total drops by 5.00 back to
		// 40.50. Both remaining items are selected, so the select-all box checks itself.
		waitUntil(() -> count(listview) == 2);
		assertNull(backend.find("shoppingcar", "id", socks.get("id")));
		assertEquals("价格：￥40.50", text(price));
		assertTrue(all.isChecked());
		// Unchecking all gives a total of "￥0", shown without decimals.
		all.performClick();
		assertEquals("价格：￥0", text(price));
	}

	@Test
	public void confirmedOrderIsUnpaidPerShopAndLeavesTheCart() {
		String memberid = login();
		Map<String, Object> receiver = new LinkedHashMap<String, Object>();
		receiver.put("memberid", memberid);
		receiver.put("name", "张三");
		receiver.put("mobile", "13800000002");
		receiver.put("area", "湖北省武汉市洪山区");
		receiver.put("address", "珞喻路1号");
		receiver.put("isdefault", true);
		backend.insert("receiver", receiver);
		// Owners 7 and 8 act as two sellers with two products each.
		String shirt = product(7, 11, "衬衫", "99.00", "20", "颜色", "红,蓝", "尺码", "M,L");
		car(memberid, shirt, stock(shirt, "12.50", "3", "颜色", "红", "尺码", "M"), "2");
		car(memberid, product(7, 11, "袜子", "5.00", "20"), 0, "1");
		car(memberid, product(8, 31, "饼干", "3.00", "20"), 0, "3");
		Map<String, Object> kept = car(memberid, product(8, 31, "糖果", "1.00", "20"), 0, "1");
		ShoppingCar cart = Robolectric.buildActivity(ShoppingCar.class).setup().get();
		ListView listview = cart.findViewById(R.id.listview);
		waitUntil(() -> count(listview) == 4);
		// The first three items are selected, and the candy stays unselected.
		for (int i = 0; i < 3; i++) {
			row(listview, i).findViewById(R.id.cb).performClick();
		}
		cart.findViewById(R.id.placeorder).performClick();
		Intent toConfirm = next(cart, MakeSureOrder.class);

		MakeSureOrder activity = Robolectric.buildActivity(MakeSureOrder.class, toConfirm).setup().get();
		assertEquals(3, ((LinearLayout) activity.findViewById(R.id.productcontainer)).getChildCount());
		// 12.50 × 2 + 5.00 × 1 + 3.00 × 3 = 25.00 + 5.00 + 9.00 = 39.00.
		assertEquals("合计：￥39.00", text(activity.findViewById(R.id.payprice)));
		activity.findViewById(R.id.submit).performClick();
		assertEquals("请选择收货地址", ShadowToast.getTextOfLatestToast());
		activity.findViewById(R.id.receiver).performClick();
		Intent choose = next(activity, ShippingAddress.class);
		// whetherreturned tells the address screen to return the pick to the caller.
		assertTrue(choose.getBooleanExtra("whetherreturned", false));
		ShippingAddress addresses = Robolectric.buildActivity(ShippingAddress.class, choose).setup().get();
		ListView addresslist = addresses.findViewById(R.id.listview);
		waitUntil(() -> count(addresslist) == 1);
		tap(addresslist, 0);
		// Robolectric does not deliver results between activities on its own, so the address
		// screen's result intent is fed back into the order screen here.
		shadowOf(activity).receiveResult(choose, Activity.RESULT_OK, shadowOf(addresses).getResultIntent());
		assertEquals("张三  13800000002", text(activity.findViewById(R.id.receivername)));

		ShadowToast.reset();
		activity.findViewById(R.id.submit).performClick();
		assertEquals("下单成功", waitForToast());
		assertTrue(activity.isFinishing());
		next(activity, OnlinePayment.class);
		List<Map<String, Object>> orders = backend.table("order");
		// One order per seller: seller 7 gets the shirt and socks, and seller 8 gets the biscuits.
		assertEquals(2, orders.size());
		Map<String, Object> first = orders.get(0);
		// 30.00 = 25.00 + 5.00, status 1 means unpaid, and the address is the area followed by the
		// street.
		assertEquals(Arrays.asList(memberid, "7", "1", "30.00", "张三", "湖北省武汉市洪山区珞喻路1号"), Arrays.asList(first.get("memberid"),
				first.get("sellerid"), String.valueOf(first.get("status")), first.get("payprice"), first.get("receivername"), first.get("receiveraddress")));
		Map<?, ?> line = (Map<?, ?>) ((List<?>) first.get("products")).get(0);
		// The spec is stored as name:value pairs joined by a space.
		assertEquals(Arrays.asList(shirt, "衬衫", "12.50", "2", "颜色:红 尺码:M"),
				Arrays.asList(line.get("productid"), line.get("name"), line.get("price"), line.get("buycount"), line.get("spec")));
		// 3 × 3.00 = 9.00 for the biscuits.
		assertEquals("9.00", orders.get(1).get("payprice"));
		// Only the unselected candy remains in the cart.
		assertEquals(Collections.singletonList(kept), backend.table("shoppingcar"));

		// the cart reads itself again and counts nothing chosen; the buyer's unpaid orders list them
		TextView price = ((View) cart.findViewById(R.id.placeorder).getParent()).findViewById(R.id.price);
		// The total still shows 39.00 until the cart gets its result.
		assertEquals("价格：￥39.00", text(price));
		// Handing the cart its result makes it reload, which leaves one row and a total of 0.
		shadowOf(cart).receiveResult(toConfirm, Activity.RESULT_OK, null);
		waitUntil(() -> count(listview) == 1);
		assertEquals("价格：￥0", text(price));
		MOrderActivity myorders = Robolectric.buildActivity(MOrderActivity.class).setup().get();
		ListView orderlist = myorders.findViewById(R.id.listview);
		waitUntil(() -> count(orderlist) == 2);

		// paying only chooses the way; the orders stay unpaid
		OnlinePayment payment = Robolectric.buildActivity(OnlinePayment.class).setup().get();
		// The two payment checkboxes exclude each other.
		payment.findViewById(R.id.zfb).performClick();
		assertTrue(((CheckBox) payment.findViewById(R.id.cb_zfb)).isChecked());
		payment.findViewById(R.id.wx).performClick();
		assertTrue(((CheckBox) payment.findViewById(R.id.cb_wx)).isChecked());
		assertFalse(((CheckBox) payment.findViewById(R.id.cb_zfb)).isChecked());
		assertEquals("1", String.valueOf(first.get("status")));
	}
}
