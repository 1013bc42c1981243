package com.ixravia;

import android.app.Activity;

import com.ixravia.activity.GuideActivity;
import com.orhanobut.hawk.Hawk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as a phone's launcher does (GuideActivity) and prints what the screen shows.
 * -DIS_FIRST_OPPEN=FALSE starts it as after the guide was left once.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		Host.phone();
		String first = System.getProperty("IS_FIRST_OPPEN");
		if (first != null) {
			Hawk.put("IS_FIRST_OPPEN", first);
			Hawk.put("ISLOGINED", "FALSE");
		}
		Activity screen = Robolectric.buildActivity(GuideActivity.class).setup().get();
		if (screen.isFinishing()) {
			screen = Host.next(screen);
		}
		System.out.println("== " + screen.getClass().getSimpleName() + " ==");
		System.out.print(Host.texts(screen.getWindow().getDecorView()));
	}
}
