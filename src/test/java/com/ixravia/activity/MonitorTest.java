/*
 * Drives the monitoring screen and the screens around it under Robolectric against two local
 * servers: the web service on 8088 and an analysis server on 7906, 7909 and 7908 that records the
 * lines and connections it receives. Box data goes in through a shadow Bluetooth socket as
 * seven-byte frames, while channel-two lines are passed straight to onPort2Read, and the main
 * looper is then idled so posted screen updates show. Screens built by monitor() go into
 * Host.started and are destroyed in stop(); some tests reach private fields by reflection to get
 * at the socket and the looper threads.
 */
package com.ixravia.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TextView;

import com.ixravia.Host;
import com.ixravia.application.BetApplication;
import com.ixravia.sleepmonitor.R;
import com.ixravia.utils.bluetoothutils.BlueToothUtils;
import com.ixravia.utils.fileutils.FileUtils;
import com.orhanobut.hawk.Hawk;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.AnalysisServer;
import standin.WebService;

@RunWith(RobolectricTestRunner.class)
public class MonitorTest {

	private WebService web;
	/**
	 * Keeps what it received in received, as text lines and "connected n" entries, and channel 1's
	 * bytes in channel1.
	 */
	private AnalysisServer analysis;

	@Before
	public void servers() throws Exception {
		Host.phone();
		web = WebService.start(8088);
		analysis = AnalysisServer.start(7906, 7909, 7908);
		// The app reads the server address, user id and box name from Hawk; box YFHT-68 gives the
		// "68" prefix seen in the channel lines.
		Hawk.put("TEST_IP_DEV", "127.0.0.1");
		Hawk.put("UID", "20001");
		Hawk.put("CHAIR_BOX_NAME", "YFHT-68");
	}

	@After
	public void stop() {
		// The screen's channels connect on threads of their own, and closing it before they have
		// started throws; no tap is that quick, so wait for them.
		Host.waitFor("the channels before closing", () -> Host.started.isEmpty()
				|| analysis.received.containsAll(Arrays.asList("connected 1", "connected 2", "connected 3")));
		// Host.started also holds the screens opened through Host.next, so every screen opened in
		// a test is destroyed here.
		for (ActivityController<? extends Activity> controller : Host.started) {
			controller.destroy();
		}
		web.stop();
		analysis.stop();
	}

	/** Box frames as the box sends them: six data bytes below 0x80, then the marker. */
	static byte[] frames(int from, int n, boolean flat) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = from; i < from + n; i++) {
			// Frame i carries i*7%128, i*3%128, 64 and 100-i%50, all below 0x80; flat frames carry
			// 40 in each of those places.
			int v = flat ? 40 : i * 7 % 128;
			// The marker byte is 0x80 or 0x81 in turn for changing frames and always 0x80 for flat
			// ones.
			out.write(new byte[] { (byte) v, (byte) (flat ? 40 : i * 3 % 128), 64, (byte) (flat ? 40 : 100 - i % 50), 0, 0,
					(byte) (0x80 | (flat ? 0 : i % 2)) }, 0, 7);
		}
		return out.toByteArray();
	}

	/** Ten frames a batch, as the box sends them, from batch {@code from} up to {@code to}. */
	private static void feed(OutputStream box, int from, int to) throws Exception {
		// Batch b holds frames b*10 to b*10+9, so feed(box, 1, 5) sends frames 10 to 49.
		for (int b = from; b < to; b++) {
			box.write(frames(b * 10, 10, false));
			box.flush();
			// The pause lets each batch arrive as its own read, as the box sends it.
			Thread.sleep(30);
		}
	}

	/** The monitoring screen as the main screen starts it, the box YFHT-68 set. */
	private static BrainHealthExamActivity monitor() {
		// COME_FROM=CHAIR makes it start the way the main screen starts it; the object returned is
		// a BrainHealthExamActivity.
		ActivityController<SleepMonitorActivity> controller = Robolectric.buildActivity(SleepMonitorActivity.class,
				new Intent().putExtra("COME_FROM", "CHAIR")).setup();
		Host.started.add(controller);
		return controller.get();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void monitoringRunsFromTheMainScreen() throws Exception {
		// A set exit time makes the screen show its "程序运行:" toast when it opens.
		Hawk.put("AUTO_EXIT_EXAM", "07:30");
		BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
		shadowOf(device).setName("YFHT-68");
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(device));

		// The bonded YFHT-68 device above is the one the monitor should connect to.
		Activity main = Robolectric.buildActivity(SleepTelecontrolActivity.class).setup().get();
		main.findViewById(R.id.tv_chair_start).performClick();
		final Activity monitor = Host.next(main);
		assertTrue(monitor instanceof SleepMonitorActivity);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("程序运行:"));

		// The socket is private to BlueToothUtils, so the test reads it by reflection to feed box
		// data into it.
		Field f = BlueToothUtils.class.getDeclaredField("bluetoothSocket");
		f.setAccessible(true);
		Host.waitFor("the box's socket", () -> {
			try {
				BluetoothSocket s = (BluetoothSocket) f.get(BlueToothUtils.bleUtils);
				return s != null && s.isConnected();
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		});
		BluetoothSocket socket = (BluetoothSocket) f.get(BlueToothUtils.bleUtils);
		Host.waitFor("the box working", () -> text(monitor, R.id.tv_statu).equals("脑电盒子工作正常"));
		Host.waitFor("the three channels", () -> analysis.received.contains("$68|37|")
				&& analysis.received.contains("connected 1") && analysis.received.contains("connected 3"));

		// Bytes written here are what the app reads from the socket.
		OutputStream box = shadowOf(socket).getInputStreamFeeder();
		feed(box, 0, 1);
		// the first count is shown as 1
		Host.waitFor("the first count", () -> text(monitor, R.id.tv_time).equals("计次:1"));
		// Batches 1 to 4 bring the total to 50 frames.
		feed(box, 1, 5);
		Host.waitFor("the count", () -> text(monitor, R.id.tv_time).equals("计次:50"));
		assertEquals("服务器连接成功", text(monitor, R.id.tv_net_statu));

		// Ten flat frames make the status show the electrode hint in red.
		box.write(frames(0, 10, true));
		box.flush();
		Host.waitFor("the electrode hint", () -> text(monitor, R.id.tv_net_statu).contains("电极"));
		assertEquals(monitor.getColor(R.color.btn_red),
				((ColorDrawable) monitor.findViewById(R.id.tv_net_color).getBackground()).getColor());

		// Recording starts now; the flat frames before it aren't stored.
		monitor.findViewById(R.id.tv_start_write).performClick();
		assertEquals("点击结束本地数据存储", text(monitor, R.id.tv_start_write));
		// Batches 6 to 21 send frames 60 to 219; batch 5 is skipped, so the stored file equals
		// frames(60, 160, false) exactly.
		feed(box, 6, 22);
		Host.waitFor("A0 after the reports", () -> analysis.received.contains("$68|A0|"));
		Host.waitFor("the report upload", () -> web.reports.containsKey("20001"));
		byte[] stored = Files.readAllBytes(new File(monitor.getFilesDir(), "68@DATA.YFHT").toPath());
		assertArrayEquals(frames(60, 160, false), stored);

		Host.waitFor("the UID line", () -> analysis.received.contains("68|UID|20001"));

		// The sound label reads 静音 before the tap and 声音 after it.
		assertEquals("静音", text(monitor, R.id.tv_sound));
		monitor.findViewById(R.id.ll_sound).performClick();
		assertEquals("声音", text(monitor, R.id.tv_sound));

		// Back doesn't close the screen at once; it shows a dialog first.
		monitor.onBackPressed();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void settingsUploadSendsTheStoredBoxDataOnChannelOne() {
		// Writes 30 frames through the app's own FileUtils, so the saved file name is the one the
		// settings upload looks up.
		FileUtils files = BetApplication.getFileUtils();
		files.createDataFile("68@DATA.YFHT");
		byte[] data = frames(0, 30, false);
		files.writeDataFile(data);
		Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		Host.click(settings.findViewById(R.id.tv_upload));
		// Channel 1 must receive exactly the stored bytes, no more and in order.
		Host.waitFor("the stored bytes on channel 1", () -> Arrays.equals(data, analysis.channel1.toByteArray()));
		Host.waitFor("the end toast", () -> "数据上传结束".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void channelTwoLinesAreDispatchedByBoxPrefixAndType() {
		BrainHealthExamActivity m = monitor();
		// The first count line shows 计次:1 whatever its last field holds.
		m.onPort2Read("68|2|60|5");
		idle();
		assertEquals("计次:1", text(m, R.id.tv_time));
		m.onPort2Read("68|2|60|7");
		// A line for another box (prefix 168) is ignored, and so is one with a field missing; the
		// count stays 7.
		m.onPort2Read("168|2|60|9");
		m.onPort2Read("68|2|60");
		idle();
		assertEquals("计次:7", text(m, R.id.tv_time));

		// Type 3 sets the status text from its third field.
		m.onPort2Read("68|3|电极脱落");
		idle();
		assertEquals("电极脱落", text(m, R.id.tv_net_statu));
		// Type 16 with "0001" leaves the status as it was; with "ok" it shows 服务器连接成功 in green.
		m.onPort2Read("68|16|0001");
		idle();
		assertEquals("电极脱落", text(m, R.id.tv_net_statu));
		m.onPort2Read("68|16|ok");
		idle();
		assertEquals("服务器连接成功", text(m, R.id.tv_net_statu));
		assertEquals(m.getColor(R.color.green), ((ColorDrawable) m.findViewById(R.id.tv_net_color).getBackground()).getColor());
	}

	private static void report(BaseNetActivity m, String last) {
		// One report is the type 1, 11, 12 and 13 lines, with the last field of type 13 given by
		// last.
		m.onPort2Read("68|1|1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16|睡眠平稳");
		m.onPort2Read("68|11|a");
		m.onPort2Read("68|12|b");
		m.onPort2Read("68|13|" + last);
		idle();
	}

	@Test
	public void aReportIsUploadedOnlyWhenWholeAndChanged() throws Exception {
		BrainHealthExamActivity m = monitor();
		// A type 13 line alone isn't a whole report and uploads nothing.
		m.onPort2Read("68|13|c");
		idle();
		report(m, "c");
		Host.waitFor("the first upload", () -> web.reports.containsKey("20001"));
		assertEquals(List.of(), Host.crashes);
		// The same report again uploads nothing; changing the type 13 part makes the second
		// upload, with b and d in it.
		report(m, "c");
		report(m, "d");
		Host.waitFor("the changed report", () -> web.reports.get("20001").size() == 2);
		assertTrue(web.reports.get("20001").get(1).contains(" / b / d / "));
	}

	/** The thread of one of the screen's looper threads, once it has started. */
	private static Thread looperThread(BaseNetActivity m, String handler) throws Exception {
		// The screen keeps its handlers in private fields, so they are reached by reflection.
		Field f = BaseNetActivity.class.getDeclaredField(handler);
		f.setAccessible(true);
		// The field stays null until the screen's thread has created its handler.
		while (f.get(m) == null) {
			Thread.sleep(10);
		}
		return ((Handler) f.get(m)).getLooper().getThread();
	}

	@Test
	public void closingTheScreenEndsItsThreadsAndANewBoxIsSearchedFor() throws Exception {
		BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
		shadowOf(device).setName("YFHT-68");
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(device));
		BaseNetActivity first = monitor();
		Host.waitFor("the channels", () -> analysis.received.contains("connected 3"));
		List<Thread> threads = new ArrayList<>();
		// The three handler threads of the first screen, taken before it is destroyed.
		for (String handler : new String[] { "btHandler", "waveHandler", "transmitHandler" }) {
			threads.add(looperThread(first, handler));
		}
		// Removed from Host.started so stop() doesn't destroy it twice.
		Host.started.remove(0).destroy();
		for (Thread t : threads) {
			// Each thread gets up to 5 s to end after the screen is destroyed.
			t.join(5000);
			assertFalse("a looper thread of the closed screen still runs", t.isAlive());
		}

		// Cleared so stop() waits for the second screen's own connections.
		analysis.received.clear();
		Hawk.put("CHAIR_BOX_NAME", "YFHT-69");
		BrainHealthExamActivity m = monitor();
		idle();
		// YFHT-69 isn't bonded, so the screen starts Bluetooth discovery and says so in the
		// status.
		assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
		assertEquals("您还未与设备\"YFHT-69\"配对,正在搜索附近的设备", text(m, R.id.tv_statu));
	}

	/** The toast of a monitoring screen opened with the exit time set that far from now (none: null). */
	private static String exitToast(Long fromNow) throws InterruptedException {
		// Waits while the clock is in the last three seconds of a minute, so the HH:mm written
		// here and the time the screen reads fall in the same minute.
		while (System.currentTimeMillis() % 60000 > 57000) {
			Thread.sleep(500);
		}
		// null removes the setting, and the screen then shows the settings hint instead.
		if (fromNow == null) {
			Hawk.delete("AUTO_EXIT_EXAM");
		} else {
			long at = System.currentTimeMillis() + fromNow;
			// Only hours and minutes are saved, so the offset turns into a time of day.
			Hawk.put("AUTO_EXIT_EXAM", new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(at)));
		}
		monitor();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void autoExitWaitsForTheNextTimeTheClockShowsTheSetTime() throws Exception {
		assertEquals("程序运行:0天2小时0分钟后退出", exitToast(2 * 3600000L));
		// A time an hour ago means the next one is 23 hours ahead.
		assertEquals("程序运行:0天23小时0分钟后退出", exitToast(-3600000L));
		// A time equal to the current minute counts as a full day ahead.
		assertEquals("程序运行:1天0小时0分钟后退出", exitToast(0L));
		assertEquals("您可以在设置中配置退出时间！", exitToast(null));
	}

	private static float ballAfter(BrainHealthExamActivity m, String value) {
		// Changes the ball and the music volume from the value, and leaves a scale animation on
		// iv_ball.
		m.ballAndValumeChange(value);
		Animation scale = m.findViewById(R.id.iv_ball).getAnimation();
		// An animation must be initialized before getTransformation returns anything.
		scale.initialize(100, 100, 100, 100);
		Transformation t = new Transformation();
		scale.getTransformation(0, t);
		// Starting at 0 and asking again at 5000 ms gives the end state, which this returns as the
		// x scale.
		scale.getTransformation(5000, t);
		float[] v = new float[9];
		t.getMatrix().getValues(v);
		return v[Matrix.MSCALE_X];
	}

	@Test
	public void theBallStepsAtMostATenthAndTheVolumeFollowsTheValue() {
		BrainHealthExamActivity m = monitor();
		AudioManager audio = m.getSystemService(AudioManager.class);
		// The first value, 60, ends the ball at 0.9.
		assertEquals(0.9f, ballAfter(m, "60"), 1e-4);
		// 15*100/255 is integer arithmetic, so the expected volume is 5.
		assertEquals(15 * 100 / 255, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		// From 0.9 toward 200/255, about 0.784, one step reaches only 0.8.
		assertEquals(0.8f, ballAfter(m, "200"), 1e-4);
		assertEquals(200 / 255f, ballAfter(m, "200"), 1e-4);
		// From 200/255, a step toward 1 stops a tenth higher, about 0.884.
		assertEquals(200 / 255f + 0.1f, ballAfter(m, "255"), 1e-4);
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void boxIdsFallInBlocksOf256WithTheirControlByteAndPorts() {
		BetApplication app = (BetApplication) RuntimeEnvironment.getApplication();
		// Ids 1 to 256 form the first block, 257 to 512 the second, and so on; 1536 closes the
		// sixth block.
		String[] ids = { "1", "256", "257", "600", "1024", "1025", "1536" };
		// The first block has control byte 80; each later block n has byte n, so 600 (block 2)
		// gives 2.
		byte[] control = { 80, 80, 1, 2, 3, 4, 5 };
		// Port 1 is 7906 for block 0 and 7913 for block 1, then 6 more per block: block 5 gives
		// 7937.
		int[] port1 = { 7906, 7906, 7913, 7919, 7925, 7931, 7937 };
		// Port 2 is port 1 plus 3 in every block.
		int[] port2 = { 7909, 7909, 7916, 7922, 7928, 7934, 7940 };
		for (int i = 0; i < ids.length; i++) {
			assertArrayEquals(new byte[] { control[i] }, app.getBoxControlBytes(ids[i]));
			assertEquals(port1[i], app.getPort_1(ids[i]));
			assertEquals(port2[i], app.getPort_2(ids[i]));
		}
		// Ids 0 and 1537 fall outside all blocks and give a null control byte and port 0.
		for (String outside : new String[] { "0", "1537" }) {
			assertNull(app.getBoxControlBytes(outside));
			assertEquals(0, app.getPort_1(outside));
			assertEquals(0, app.getPort_2(outside));
		}
	}
}
