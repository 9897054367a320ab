/*
 * Exercises the home page and space page fragments that NewHome hosts, by clicking their buttons
 * and checking which activity each click starts. Helpers find a fragment's view by its container
 * id, open the home page's popup to reach its entries, and log in by inserting a member and
 * setting its id in AppContoroller. Each test starts as a guest and checks that guarded buttons
 * lead to LoginActivity, then logs in and checks the real destinations.
 */
package com.prisatix.wuhan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.prisatix.wuhan.app.AppContoroller;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.Map;

/** HomeFragment and SpaceFragment hosted in NewHome: every screen is reached from the launcher by taps. */
public class HomeAndSpaceTest extends BackendTest {

	private NewHome home() {
		return Robolectric.buildActivity(NewHome.class).setup().get();
	}

	/**
	 * Looks a fragment up by the container id NewHome's layout gives it and returns the fragment's
	 * root view.
	 */
	private static View part(NewHome home, int id) {
		return home.getSupportFragmentManager().findFragmentById(id).getView();
	}

	/** Taps a view and names the screen it opened. */
	private static String tap(NewHome home, View view) {
		view.performClick();
		// Idling the main looper runs any work the click posted, so the started activity is queued
		// before it is read. The short class name begins with a dot for classes in the app's own
		// package.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(home).getNextStartedActivity().getComponent().getShortClassName();
	}

	/** Opens the 更多 popup of the home page and returns its entry. */
	static View popup(NewHome home, int id) {
		part(home, R.id.homefragment).findViewById(R.id.categorychoose).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		return popup.getContentView().findViewById(id);
	}

	/**
	 * The member row holds only a nickname; setting its id in AppContoroller is all these screens
	 * need to treat the user as logged in.
	 */
	private String logIn() {
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		row.put("nickname", "小明");
		String memberid = String.valueOf(backend.insert("member", row).get("id"));
		AppContoroller.getController().setMemberid(memberid);
		return memberid;
	}

	@Test
	public void thePopupOpensTheCartFilterAndCampaignAfterLogin() {
		NewHome home = home();
		// Cart and campaign need a member, but the filter opens for guests too.
		assertEquals(".LoginActivity", tap(home, popup(home, R.id.shopping)));
		assertEquals(".LoginActivity", tap(home, popup(home, R.id.campaign)));
		assertEquals(".FilterActivity", tap(home, popup(home, R.id.screening)));
		logIn();
		assertEquals(".ShoppingCar", tap(home, popup(home, R.id.shopping)));
		assertEquals(".LaunchedCampaign", tap(home, popup(home, R.id.campaign)));
	}

	@Test
	public void theEventsPageListsAnEventAndTheMessageButtonsShowNewHomesMessagesPage() {
		Map<String, Object> event = new LinkedHashMap<String, Object>();
		// The logged-in member publishes the event, so the event has an existing publisher.
		event.put("memberid", logIn());
		event.put("title", "周末爬山");
		event.put("contents", "一起来");
		backend.insert("information", event);
		NewHome home = home();
		View homefragment = part(home, R.id.homefragment);
		homefragment.findViewById(R.id.eventbt).performClick();
		// the pager's second page, as FragmentPagerAdapter tags it
		Fragment events = home.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":1");
		ListView list = events.getView().findViewById(R.id.listview);
		// The events page loads asynchronously, so the row count is awaited before row 0 is bound.
		waitUntil(() -> list.getCount() == 1);
		assertEquals("周末爬山", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.title)).getText().toString());

		Fragment messages = home.getSupportFragmentManager().findFragmentById(R.id.msgfragment);
		// The messages fragment starts hidden, and the two radio buttons show and hide it. Idling
		// lets each fragment transaction run before the check.
		assertTrue(messages.isHidden());
		homefragment.findViewById(R.id.msgradiobutton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(messages.isHidden());
		homefragment.findViewById(R.id.homeradiobutton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(messages.isHidden());
	}

	@Test
	public void theSpaceButtonsOpenTheirScreens() {
		NewHome home = home();
		View space = part(home, R.id.spacefragment);
		assertEquals(".LoginActivity", tap(home, space.findViewById(R.id.morder)));
		logIn();
		assertEquals(".MOrderActivity", tap(home, space.findViewById(R.id.morder)));
		assertEquals(".MyParty", tap(home, space.findViewById(R.id.mactivity)));
		assertEquals(".OpenShop", tap(home, space.findViewById(R.id.mshop)));
		// With shopisexamine set, the shop entry only toasts and starts nothing. Once isshop is
		// set too, the same entry opens MyShopsActivity.
		AppContoroller.getController().setShopisexamine(true);
		space.findViewById(R.id.mshop).performClick();
		assertEquals("正在审核申请", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(home).getNextStartedActivity());
		AppContoroller.getController().setIsshop(true);
		assertEquals(".MyShopsActivity", tap(home, space.findViewById(R.id.mshop)));
		assertEquals(".PersonalCenter", tap(home, space.findViewById(R.id.headpic)));
	}
}
