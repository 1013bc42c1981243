/*
 * Robolectric tests of the launcher guide screen. IS_FIRST_OPPEN in Hawk decides whether the
 * screen shows its pages or forwards at once to login, and the settings reset brings the pages
 * back. swipe() feeds MyScrollLayout synthetic touches to move the page dot, and ISLOGINED decides
 * whether the start button leads to login or to the main screen.
 */
package com.ixravia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.ixravia.Host;
import com.ixravia.sleepmonitor.R;
import com.ixravia.widget.MyScrollLayout;
import com.orhanobut.hawk.Hawk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void phone() {
		Host.phone();
	}

	private static Activity launch() {
		return Robolectric.buildActivity(GuideActivity.class).setup().get();
	}

	@Test
	public void launcherShowsTheGuideUntilItWasLeftThenLoginUntilSettingsResetIt() {
		Activity guide = launch();
		assertFalse(guide.isFinishing());
		assertTrue(Host.texts(guide.getWindow().getDecorView()).contains("立即体验"));

		Host.click(guide.findViewById(R.id.startBtn));
		// Pressing start records the guide as seen by storing "FALSE" under IS_FIRST_OPPEN.
		assertEquals("FALSE", Hawk.get("IS_FIRST_OPPEN"));
		assertTrue(Host.next(guide) instanceof LoginActivity);

		Activity again = launch();
		// Once the guide has been seen, the screen finishes during setup and hands over straight
		// to login.
		assertTrue(again.isFinishing());
		assertTrue(Host.next(again) instanceof LoginActivity);

		Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// tv_reset in settings makes the next launch show the guide pages again.
		Host.click(settings.findViewById(R.id.tv_reset));
		assertFalse(launch().isFinishing());
	}

	/**
	 * The drag is down, two moves and up, 50 ms apart at height 100; with width 1000, going from
	 * 0.9 to 0.1 of the width touches 900, 500 and 100.
	 */
	private static void swipe(MyScrollLayout pages, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		pages.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		pages.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
		pages.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, toX, 100, 0));
		pages.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, toX, 100, 0));
	}

	@Test
	public void swipingPagesMovesTheDotAndStartGoesToTheMainScreenWhenLoggedIn() {
		Hawk.put("ISLOGINED", "TRUE");
		Activity guide = launch();
		MyScrollLayout pages = guide.findViewById(R.id.ScrollLayout);
		LinearLayout dots = guide.findViewById(R.id.llayout);
		int w = pages.getWidth();
		// A positive width shows that setup() has laid the pages out, which the swipe positions
		// depend on.
		assertTrue(w > 0);
		// The current page's dot is the disabled one, so at the start, on page 0, dot 0 is
		// disabled.
		assertFalse(dots.getChildAt(0).isEnabled());

		swipe(pages, w * 0.9f, w * 0.1f);
		assertTrue(dots.getChildAt(0).isEnabled());
		assertFalse(dots.getChildAt(1).isEnabled());
		// a short swipe stays on the page, a swipe back returns
		swipe(pages, w * 0.9f, w * 0.8f);
		assertFalse(dots.getChildAt(1).isEnabled());
		swipe(pages, w * 0.1f, w * 0.9f);
		assertFalse(dots.getChildAt(0).isEnabled());
		assertTrue(dots.getChildAt(1).isEnabled());

		Host.click(guide.findViewById(R.id.startBtn));
		assertTrue(guide.isFinishing());
		assertTrue(Host.next(guide) instanceof SleepTelecontrolActivity);
	}
}
