/*
 * Robolectric tests of the settings leaf screens. AboutUs and Introductionofplatform show the
 * contents of the backend's about row with id 1 and id 2. Feedback refuses an empty text with a
 * toast and otherwise sends the trimmed text to the feedback table.
 */
package com.prisatix.wuhan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Map;

public class SettingsLeavesTest extends BackendTest {

	@Test
	public void aboutUsShowsTheTextOfId1() {
		AboutUs activity = Robolectric.buildActivity(AboutUs.class).setup().get();
		TextView cont = activity.findViewById(R.id.cont);
		// The expected text is taken from the backend row, so the test holds whatever that row
		// contains.
		Object expected = backend.find("about", "id", 1).get("contents");
		waitUntil(() -> expected.equals(cont.getText().toString()));
	}

	@Test
	public void introductionShowsTheTextOfId2() {
		Introductionofplatform activity = Robolectric.buildActivity(Introductionofplatform.class).setup().get();
		TextView cont = activity.findViewById(R.id.cont);
		Object expected = backend.find("about", "id", 2).get("contents");
		waitUntil(() -> expected.equals(cont.getText().toString()));
	}

	@Test
	public void emptyFeedbackIsStoppedWithItsToast() {
		Feedback activity = Robolectric.buildActivity(Feedback.class).setup().get();
		activity.findViewById(R.id.submit).performClick();
		assertEquals("请填写您的宝贵意见", waitForToast());
		// Idling the main looper lets posted work finish before checking that nothing reached the
		// feedback table.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(backend.table("feedback").isEmpty());
	}

	@Test
	public void filledFeedbackReachesTheServer() {
		Feedback activity = Robolectric.buildActivity(Feedback.class).setup().get();
		((EditText) activity.findViewById(R.id.cont)).setText("  more events please ");
		activity.findViewById(R.id.submit).performClick();
		assertEquals("提交成功，感谢您的反馈", waitForToast());
		// Leading and trailing spaces are trimmed: '  more events please ' is stored as 'more
		// events please'.
		Map<String, Object> row = backend.table("feedback").get(0);
		assertEquals("more events please", row.get("contents"));
	}
}
