package com.ixravia.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

import com.ixravia.Host;
import com.ixravia.sleepmonitor.R;
import com.ixravia.utils.bluetoothutils.BlueToothUtils;
import com.orhanobut.hawk.Hawk;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.AnalysisServer;
import standin.WebService;

@RunWith(RobolectricTestRunner.class)
public class MonitorTest {

	private WebService web;
	private AnalysisServer analysis;

	@Before
	public void servers() throws Exception {
		Host.phone();
		web = WebService.start(8088);
		analysis = AnalysisServer.start(7906, 7909, 7908);
		Hawk.put("TEST_IP_DEV", "127.0.0.1");
		Hawk.put("UID", "20001");
		Hawk.put("CHAIR_BOX_NAME", "YFHT-68");
	}

	@After
	public void stop() {
		web.stop();
		analysis.stop();
	}

	/** Box frames as the box sends them: six data bytes below 0x80, then the marker. */
	static byte[] frames(int from, int n, boolean flat) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = from; i < from + n; i++) {
			int v = flat ? 40 : i * 7 % 128;
			out.write(new byte[] { (byte) v, (byte) (flat ? 40 : i * 3 % 128), 64, (byte) (flat ? 40 : 100 - i % 50), 0, 0,
					(byte) (0x80 | (flat ? 0 : i % 2)) }, 0, 7);
		}
		return out.toByteArray();
	}

	/** Ten frames a batch, as the box sends them, from batch {@code from} up to {@code to}. */
	private static void feed(OutputStream box, int from, int to) throws Exception {
		for (int b = from; b < to; b++) {
			box.write(frames(b * 10, 10, false));
			box.flush();
			Thread.sleep(30);
		}
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void monitoringRunsFromTheMainScreen() throws Exception {
		Hawk.put("AUTO_EXIT_EXAM", "07:30");
		BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
		shadowOf(device).setName("YFHT-68");
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(device));

		Activity main = Robolectric.buildActivity(SleepTelecontrolActivity.class).setup().get();
		main.findViewById(R.id.tv_chair_start).performClick();
		final Activity monitor = Host.next(main);
		assertTrue(monitor instanceof SleepMonitorActivity);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("程序运行:"));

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

		OutputStream box = shadowOf(socket).getInputStreamFeeder();
		feed(box, 0, 1);
		// the first count is shown as 1
		Host.waitFor("the first count", () -> text(monitor, R.id.tv_time).equals("计次:1"));
		feed(box, 1, 5);
		Host.waitFor("the count", () -> text(monitor, R.id.tv_time).equals("计次:50"));
		assertEquals("服务器连接成功", text(monitor, R.id.tv_net_statu));

		box.write(frames(0, 10, true));
		box.flush();
		Host.waitFor("the electrode hint", () -> text(monitor, R.id.tv_net_statu).contains("电极"));
		assertEquals(monitor.getColor(R.color.btn_red),
				((ColorDrawable) monitor.findViewById(R.id.tv_net_color).getBackground()).getColor());

		monitor.findViewById(R.id.tv_start_write).performClick();
		assertEquals("点击结束本地数据存储", text(monitor, R.id.tv_start_write));
		feed(box, 6, 22);
		Host.waitFor("A0 after the reports", () -> analysis.received.contains("$68|A0|"));
		Host.waitFor("the report upload", () -> web.reports.containsKey("20001"));
		byte[] stored = Files.readAllBytes(new File(monitor.getFilesDir(), "68@DATA.YFHT").toPath());
		assertArrayEquals(frames(60, 160, false), stored);

		Host.waitFor("the UID line", () -> analysis.received.contains("68|UID|20001"));

		assertEquals("静音", text(monitor, R.id.tv_sound));
		monitor.findViewById(R.id.ll_sound).performClick();
		assertEquals("声音", text(monitor, R.id.tv_sound));

		monitor.onBackPressed();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}
}
