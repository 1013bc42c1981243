package com.ixravia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;

import com.ixravia.Host;
import com.ixravia.net.soaputils.SoapWebServiceUtil;
import com.ixravia.sleepmonitor.R;
import com.ixravia.utils.ttsutils.DialogUtils;
import com.orhanobut.hawk.Hawk;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.WebService;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * Started fresh before each test and stopped after it, so users added in one test don't carry
	 * into the next.
	 */
	private WebService web;
	/** screens whose countdowns post every second until they are destroyed */
	private final List<ActivityController<? extends Activity>> counting = new ArrayList<>();

	@Before
	public void service() throws Exception {
		Host.phone();
		web = WebService.start(8088);
		Hawk.put("TEST_IP_DEV", "127.0.0.1");
	}

	@After
	public void stop() {
		// Destroying the screens first stops their once-a-second countdown posts before the
		// service goes away.
		for (ActivityController<? extends Activity> screen : counting) {
			screen.destroy();
		}
		web.stop();
	}

	/**
	 * Calls the service directly, with no screen, passing the whole argument string as pStr.
	 */
	private static String call(String method, String pStr) {
		return SoapWebServiceUtil.getWebService("127.0.0.1:8088", method, "pStr", pStr);
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Waits up to Host.waitFor's limit for the newest toast to equal text, so an older toast with
	 * other text doesn't pass.
	 */
	private static void toast(String text) {
		Host.waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Each call overwrites both fields, so it can repeat on the same screen with new values.
	 */
	private static void login(Activity login, String phone, String password) {
		type(login, R.id.et_username, phone);
		type(login, R.id.et_userpsw, password);
		Host.click(login.findViewById(R.id.btn_login));
	}

	@Test
	public void loginChecksTheScreenThenTheServiceAndSavedCredentialsLogInByThemselves() {
		// Adds a user on the service beforehand, so a later login with 13800138000 and 1234 can
		// succeed.
		call("InsertRegisterUserInfo_ShortMessage", "张三||13800138000|1234||^|0");
		Activity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The checks run in the order the toasts show: empty phone, a 10-digit phone, no password,
		// a wrong password, then an unknown number.
		login(screen, "", "");
		toast("请输入手机号");
		login(screen, "1380013800", "");
		toast("手机号长度不对");
		login(screen, "13800138000", "");
		toast("请输入密码");
		login(screen, "13800138000", "9999");
		toast("用户名或密码错误");
		login(screen, "13900139000", "1234");
		toast("用户名不存在,请您注册后登录?");

		// Correct credentials open SleepTelecontrolActivity and save ISLOGINED, UID and PASSWORD
		// in Hawk.
		login(screen, "13800138000", "1234");
		Host.waitFor("the main screen", () -> shadowOf(screen).peekNextStartedActivity() != null);
		assertTrue(Host.next(screen) instanceof SleepTelecontrolActivity);
		assertEquals("TRUE", Hawk.get("ISLOGINED"));
		assertEquals("20001", Hawk.get("UID"));
		assertEquals("1234", Hawk.get("PASSWORD"));

		// With those values saved, a new login screen starts the next screen and finishes itself
		// without any tap.
		Activity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Host.waitFor("the saved login", () -> shadowOf(again).peekNextStartedActivity() != null);
		assertTrue(again.isFinishing());
	}

	@Test
	public void offlineLoginAsksForNetworkAndErrorCodesAreRecognised() {
		// No active network, so the login tap shows a dialog instead of calling the service.
		shadowOf(Host.phone().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		Activity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login(screen, "13800138000", "1234");
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// The negative button is the one DialogUtils kept from the last dialog it built.
		Host.click(DialogUtils.getNegativeBtn());
		assertEquals("请链接网络", ShadowToast.getTextOfLatestToast());
		// A direct call without network returns "-10000" instead of a reply.
		assertEquals("-10000", call("GetLogin", "13800138000|1234"));

		List<String> messages = new ArrayList<String>();
		// Collects each message as what:obj, so the assertion below can compare the whole list in
		// order.
		Handler handler = new Handler(Looper.getMainLooper(), msg -> messages.add(msg.what + ":" + msg.obj));
		assertNull(SoapWebServiceUtil.isResponseError("-1", handler));
		assertNull(SoapWebServiceUtil.isResponseError("1001", handler));
		assertEquals("1|20001", SoapWebServiceUtil.isResponseError("1|20001", handler));
		// The messages are posted to the main looper, so they arrive only after it is idled.
		shadowOf(Looper.getMainLooper()).idle();
		// Three calls give four messages: one carries the text shown, three carry a null obj.
		assertEquals(List.of("1005:登录用户不存在", "1048:null", "1048:null", "1048:null"), messages);
	}

	@Test
	public void newUserRegistersWithTheSmsCodeAndLogsIn() {
		ActivityController<RegisterActivity> registering = Robolectric.buildActivity(RegisterActivity.class).setup();
		counting.add(registering);
		Activity register = registering.get();
		// "12345" fails the phone check before any request, which the web.calls assertion confirms
		// later.
		type(register, R.id.et_username, "李四");
		type(register, R.id.et_phone, "12345");
		Host.click(register.findViewById(R.id.btn_authcode));
		toast("请检查手机号格式是否正确");

		type(register, R.id.et_phone, "13700137000");
		Host.click(register.findViewById(R.id.btn_authcode));
		toast("验证码已发送，请注意查收！");
		// A second tap only 100 ms later, through performClick and without Host.click's one-second
		// pause, must not send another SMS.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		register.findViewById(R.id.btn_authcode).performClick();
		// The service keeps the last SMS it was asked to send; the field after the first '|' is
		// the code typed below.
		String code = web.lastSms.split("\\|")[1];
		// Picks a code that surely differs from the one sent: 111111 when the real code is 000000,
		// otherwise 000000.
		type(register, R.id.et_authcode, "000000".equals(code) ? "111111" : "000000");
		type(register, R.id.et_password, "1234");
		Host.click(register.findViewById(R.id.btn_login));
		toast("请输入正确的验证码");

		// leaving the screen while the request is out gives the button back
		type(register, R.id.et_authcode, code);
		ConnectivityManager manager = register.getSystemService(ConnectivityManager.class);
		ShadowConnectivityManager network = shadowOf(manager);
		NetworkInfo online = manager.getActiveNetworkInfo();
		// Without network the request can't complete, so the button stays disabled until the
		// screen gives it back.
		network.setActiveNetworkInfo(null);
		register.findViewById(R.id.btn_login).performClick();
		// Pausing while the request is still out must make the button clickable again.
		registering.pause();
		Host.waitFor("the button back", () -> register.findViewById(R.id.btn_login).isClickable());
		registering.resume();
		// The saved NetworkInfo brings the same connected state back for the real attempt.
		network.setActiveNetworkInfo(online);

		// The correct code and password register the user, and the screen finishes.
		Host.click(register.findViewById(R.id.btn_login));
		toast("注册成功");
		assertTrue(register.isFinishing());
		// nothing went out for the wrong number, the second tap and the failed checks
		assertEquals(List.of("GetMobile_ShortMessage", "InsertRegisterUserInfo_ShortMessage"), web.calls);

		// A new register screen rejects the same number when the code is asked for.
		Activity again = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(again, R.id.et_username, "李四");
		type(again, R.id.et_phone, "13700137000");
		Host.click(again.findViewById(R.id.btn_authcode));
		toast("该手机号已注册，请直接登录....");

		// Logging in with the new number saves it under USERNAME.
		Activity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login(screen, "13700137000", "1234");
		Host.waitFor("the main screen", () -> shadowOf(screen).peekNextStartedActivity() != null);
		assertEquals("13700137000", Hawk.get("USERNAME"));
	}

	@Test
	public void passwordIsResetBySmsCode() {
		// The same seeded user as in the login test, since each test starts with a fresh service.
		call("InsertRegisterUserInfo_ShortMessage", "张三||13800138000|1234||^|0");
		// The reset screen takes the number from USERNAME; 13900139000 is unknown to the service,
		// so sending fails.
		Hawk.put("USERNAME", "13900139000");
		Activity unknown = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
		Host.click(unknown.findViewById(R.id.tv_ver));
		toast("验证码发送失败");

		Hawk.put("USERNAME", "13800138000");
		ActivityController<ResetPasswordActivity> leaving = Robolectric.buildActivity(ResetPasswordActivity.class).setup();
		// Lets a second pass before the raw performClick, so the tap isn't taken for a quick
		// repeat.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		leaving.get().findViewById(R.id.tv_ver).performClick();
		// Destroyed while the request is out; the toast must still come and no app thread may
		// crash.
		leaving.destroy();
		toast("验证码已发送，请注意查收！");
		assertEquals(List.of(), Host.crashes);

		ActivityController<ResetPasswordActivity> resetting = Robolectric.buildActivity(ResetPasswordActivity.class).setup();
		counting.add(resetting);
		Activity reset = resetting.get();
		// "0" fails the check before any code has been sent.
		type(reset, R.id.et_ver, "0");
		Host.click(reset.findViewById(R.id.btn_next));
		toast("请输入正确的验证码");
		Host.click(reset.findViewById(R.id.tv_ver));
		toast("验证码已发送，请注意查收！");
		String code = web.lastSms.split("\\|")[1];
		type(reset, R.id.et_ver, "000000".equals(code) ? "111111" : "000000");
		Host.click(reset.findViewById(R.id.btn_next));
		toast("请输入正确的验证码");
		type(reset, R.id.et_ver, code);
		Host.click(reset.findViewById(R.id.btn_next));
		// The right code opens SettingNewPasswordActivity, which Host.next builds and records in
		// Host.started.
		Activity next = Host.next(reset);
		assertTrue(next instanceof SettingNewPasswordActivity);

		// Unequal entries fail first; equal ones save the new password and finish the screen.
		type(next, R.id.et_password, "5678");
		type(next, R.id.et_conform, "5679");
		Host.click(next.findViewById(R.id.btn_next));
		toast("两次输入的密码不一致");
		type(next, R.id.et_conform, "5678");
		Host.click(next.findViewById(R.id.btn_next));
		toast("密码修改成功,请重新登入!");
		assertTrue(next.isFinishing());
		// The service now accepts 5678 and answers "-3" to the old 1234.
		assertTrue(call("GetLogin", "13800138000|5678").startsWith("1|"));
		assertEquals("-3", call("GetLogin", "13800138000|1234"));
	}
}
