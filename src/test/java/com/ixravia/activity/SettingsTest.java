/*
 * Robolectric tests that drive the main remote-control, settings, box-name and server-address
 * screens through their views, then check the intents they start, their toasts and dialogs, and
 * what they keep in Hawk. The checked keys and codes are what link the screens: COME_FROM picks
 * the box-name key, 2001 is the logout result, and UID, PASSWORD, ISLOGINED, AUTO_EXIT_EXAM and
 * TEST_IP_DEV hold the stored settings.
 */
package com.ixravia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ixravia.Host;
import com.ixravia.sleepmonitor.R;
import com.ixravia.utils.ttsutils.DialogUtils;
import com.orhanobut.hawk.Hawk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Before
	public void phone() {
		Host.phone();
	}

	@Test
	public void mainScreenSpeaksItsInstructionsAndStartsBoxSettingWithoutABox() {
		// setup() takes the activity through create, start and resume, so its views exist and its
		// opening speech has already been issued before the first assertion.
		ActivityController<SleepTelecontrolActivity> controller = Robolectric.buildActivity(SleepTelecontrolActivity.class).setup();
		Activity main = controller.get();
		// ShadowTextToSpeech records only text handed to Android's TextToSpeech, which is where
		// SpeechSynthesizer forwards everything it speaks.
		assertEquals(((TextView) main.findViewById(R.id.tv_chair_method)).getText().toString(),
				shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());

		Host.click(main.findViewById(R.id.tv_chair_start));
		// getNextStartedActivity removes the intent it returns, so the check after the settings
		// click sees only that newer intent.
		Intent start = shadowOf(main).getNextStartedActivity();
		assertEquals(BoxSettingActivity.class.getName(), start.getComponent().getClassName());
		assertEquals("CHAIR", start.getStringExtra("COME_FROM"));

		main.onBackPressed();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		// Settings' logout comes back as 2001 and the main screen hands over to login
		Host.click(main.findViewById(R.id.iv_setting));
		assertEquals(SettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// receiveResult matches this intent to the earlier request for SettingActivity and
		// delivers result code 2001 with no data.
		shadowOf(main).receiveResult(new Intent(main, SettingActivity.class), 2001, null);
		assertTrue(Host.next(main) instanceof LoginActivity);
		assertTrue(main.isFinishing());
	}

	@Test
	public void settingsStoreTheExitTimeAndLogoutClearsTheLogin() {
		Hawk.put("UID", "20001");
		Hawk.put("PASSWORD", "1234");
		Hawk.put("ISLOGINED", "TRUE");
		Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();

		Host.click(settings.findViewById(R.id.tv_timeset));
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// Hour 6 and minute 5 are stored zero-padded as "06:05" once the positive button is
		// pressed.
		picker.updateTime(6, 5);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("06:05", Hawk.get("AUTO_EXIT_EXAM"));

		Host.click(settings.findViewById(R.id.tv_upload));
		// With no box name stored, upload only shows a toast asking for the box number first.
		assertEquals("请先配置盒子号", ShadowToast.getTextOfLatestToast());

		Host.click(settings.findViewById(R.id.tv_logout));
		// Logout first asks for confirmation, so the screen stays open until the dialog's positive
		// button is pressed.
		assertFalse(settings.isFinishing());
		Host.click(DialogUtils.getPositiveBtn());
		assertEquals(2001, shadowOf(settings).getResultCode());
		assertTrue(settings.isFinishing());
		// Logout blanks UID and PASSWORD to empty strings and sets ISLOGINED to "FALSE" rather
		// than removing the keys.
		assertEquals("", Hawk.get("UID"));
		assertEquals("", Hawk.get("PASSWORD"));
		assertEquals("FALSE", Hawk.get("ISLOGINED"));
	}

	/**
	 * The COME_FROM tag chooses where the name is saved: "CHAIR" gives CHAIR_BOX_NAME and "BRAIN"
	 * gives BRAIN_BOX_NAME.
	 */
	private static Activity boxSetting(String from) {
		return Robolectric.buildActivity(BoxSettingActivity.class,
				new Intent().putExtra("COME_FROM", from)).setup().get();
	}

	@Test
	public void boxSettingKeepsThePrefixRefusesAnEmptyNameAndSavesUnderTheCallersKey() {
		Activity box = boxSetting("CHAIR");
		EditText name = box.findViewById(R.id.et_boxname);
		assertEquals("YFHT-", name.getText().toString());
		// Replacing the whole text with "68" is refused outright and leaves "YFHT-", so the prefix
		// cannot be removed or overwritten.
		name.setText("68");
		assertEquals("YFHT-", name.getText().toString());

		Host.click(box.findViewById(R.id.tv_save));
		// Text that is only the prefix counts as an empty name: a toast asks for one and nothing
		// is stored.
		assertEquals("请输入盒子名称", ShadowToast.getTextOfLatestToast());
		assertFalse(box.isFinishing());
		assertNull(Hawk.get("CHAIR_BOX_NAME"));

		name.append("68");
		Host.click(box.findViewById(R.id.tv_save));
		assertTrue(box.isFinishing());
		assertEquals("YFHT-68", Hawk.get("CHAIR_BOX_NAME"));
		assertEquals("YFHT-68", ((EditText) boxSetting("CHAIR").findViewById(R.id.et_boxname)).getText().toString());

		Activity brain = boxSetting("BRAIN");
		((EditText) brain.findViewById(R.id.et_boxname)).append("300");
		Host.click(brain.findViewById(R.id.tv_save));
		assertEquals("YFHT-300", Hawk.get("BRAIN_BOX_NAME"));
		assertEquals("YFHT-68", Hawk.get("CHAIR_BOX_NAME"));

		Host.click(brain.findViewById(R.id.tv_help));
		Activity help = Host.next(brain);
		assertTrue(help instanceof BoxHelpActivity);
		assertTrue(Host.texts(help.getWindow().getDecorView()).contains("YFHT-"));
		Host.click(help.findViewById(R.id.iv_back));
		assertTrue(help.isFinishing());
	}

	@Test
	public void serverAddressScreenStoresTheChoice() {
		Activity ip = Robolectric.buildActivity(IPSettingActivity.class).setup().get();
		assertTrue(((RadioButton) ip.findViewById(R.id.rb_ip1)).isChecked());

		Host.click(ip.findViewById(R.id.rb_ip2));
		// The choice is written to TEST_IP_DEV as soon as the button is clicked, before save is
		// pressed.
		assertEquals("203.0.113.20", Hawk.get("TEST_IP_DEV"));
		Host.click(ip.findViewById(R.id.tv_save));
		assertTrue(ip.isFinishing());

		Activity again = Robolectric.buildActivity(IPSettingActivity.class).setup().get();
		// A new screen reads TEST_IP_DEV back and checks the matching button.
		assertTrue(((RadioButton) again.findViewById(R.id.rb_ip2)).isChecked());
		Host.click(again.findViewById(R.id.rb_ip1));
		assertEquals("203.0.113.10", Hawk.get("TEST_IP_DEV"));
	}
}
