/*
 * Runs one measuring session: Bluetooth bytes from the device named boxName are relayed to a Netty
 * server, the server's text replies drive the screen, and a report is uploaded over SOAP once the
 * final report message arrives. onCreate sets up the window, then preData reads the device name,
 * derives boxID, idRemainder, host and ports, creates the log files and starts baseHandler plus
 * three Looper threads; initNet then binds NettyService, and initBle registers the Bluetooth
 * receiver. Bluetooth data fans out from onBleByteRecive to the transmit thread, which writes to
 * channel 1, and to the wave thread, which calls childDealBleData. Channel 2 lines reach
 * onPort2Read, are filtered by idRemainder and posted to baseHandler, which keeps the latest
 * reports. onDestroy stops the network, the timers and the threads in that order.
 */
package com.ixravia.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.ixravia.application.BetApplication;
import com.ixravia.dao.HandlerTag;
import com.ixravia.net.netty.NettyService;
import com.ixravia.net.soaputils.SoapWebServiceUtil;
import com.ixravia.sleepmonitor.R;
import com.ixravia.utils.bluetoothutils.BlueToothUtils;
import com.ixravia.utils.fileutils.FileUtils;
import com.ixravia.utils.logutils.LogUtil;
import com.ixravia.utils.ttsutils.DialogUtils;
import com.ixravia.utils.ttsutils.ToastCustom;
import com.orhanobut.hawk.Hawk;

import io.netty.channel.ChannelHandlerContext;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Subclasses supply the view, the per-chunk Bluetooth handling (run on the wave thread) and the
 * status and report display; this class owns the connections, timers and worker threads.
 */
public abstract class BaseNetActivity extends Activity {
	/**
	 * Null until onServiceConnected runs, which is why closeNet checks it before disconnecting.
	 */
	protected NettyService nettyService;
	private ServiceConnection connection;
	/**
	 * Each context is replaced by every active, exception and inactive callback of its channel.
	 * Channel 1 carries raw Bluetooth bytes, channel 2 commands and acknowledgements, channel 3
	 * the UID; each writer skips the write while its context is null.
	 */
	private ChannelHandlerContext ctx1;
	private ChannelHandlerContext ctx2;
	private ChannelHandlerContext ctx3;
	private Timer lightedTimer;
	private PowerManager.WakeLock wakeLock;
	private LightenTimerTask lightenTimerTask;
	private String host;
	private int port1;
	private int port2;
	public String boxName;
	private String boxID;

	// 判断两次收到的数据是否相同
	private boolean isEqualReport1, isEqualReport2, isEqualReport3,
			isEqualReport4;
	/**
	 * Each holds the last full line "remainder|type|payload…" of one report type; starting empty
	 * lets sendTocloud wait until reports 1, 11 and 12 have all arrived.
	 */
	private String historyReport1 = "", historyReport2 = "",
			historyReport3 = "", historyReport4 = "";
	/**
	 * Counts report-4 rounds in which all four reports were unchanged; it is reset to 0 when it
	 * reaches 60.
	 */
	private int sameReport = 0;

	/**
	 * Chosen per boxID by the application in preData and handed to BlueToothUtils in initBle.
	 */
	private byte[] controlBytes;
	private BlueToothUtils blueUtils;
	public Handler baseHandler;
	public BetApplication app;
	private FileUtils fu;
	private String DATA_NAME = "DATA.YFHT", LOG_NAME = "NETLOG.TXT";
	public AlertDialog exitDialog;
	private WifiManager.WifiLock wifiLock;

	/**
	 * Sends the UID on channel 3 every 20 s, starting 10 s after preData.
	 */
	private Timer transponUIDTimer;
	private TranspondTimeTask transpondUIDTask;

	// 本设备所能产生的id余数
	private int idRemainder;

	// 是否需要写本地数据
	public boolean isWrittingNative = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// displayConfig runs first because requestWindowFeature only takes effect before any
		// content is set; preData must precede initNet and initBle, which read host, ports,
		// boxName and controlBytes.
		super.onCreate(savedInstanceState);
		displayConfig();
		preData();
		initView();
		initNet();
		initBle();
	}

	public abstract void initView();

	private void preBaseHandler() {
		// Created without a Looper argument on the main thread, so every branch runs on the UI
		// thread, even when the message was posted from the Netty thread in onPort2Read.
		baseHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				if (msg.what == HandlerTag.MSG_TIME) {
					// The text was built with Integer.parseInt in onPort2Read, so parsing it back
					// gives the same number.
					voiceAndHint(Integer.parseInt(msg.obj.toString()));

					setNetStatu(getResources().getString(
							R.string.net_status_succeed), R.color.green);
				}

				// 正在搜索中
				else if (msg.what == HandlerTag.MSG_BLUETOOTH_FOUND) {
					LogUtil.e("正在搜索蓝牙设备");
					String msgStr = (String) msg.obj;
					setStatu(msgStr);
				}

				// 正在连接中
				else if (msg.what == HandlerTag.MSG_BLUETOOTH_CONNECTING) {
					LogUtil.e("正在连接蓝牙设备");
					String msgStr = (String) msg.obj;
					setStatu(msgStr);
				}

				// 显示已连接上
				else if (msg.what == HandlerTag.MSG_BLUETOOTH_SUCCEES) {
					LogUtil.e("蓝牙设备连接成功");
					// Static flag shared with BlueToothUtils; the failure branch and onDestroy set
					// it back to false.
					BlueToothUtils.IS_BLETHOOTH_CONNECTED = true;
					String msgStr = (String) msg.obj;
					setStatu(msgStr);
				}

				// 正在转发蓝牙数据
				else if (msg.what == HandlerTag.MSG_BLUETOOTH_TO_NET) {
					LogUtil.e("正在转发蓝牙数据");
					String msgStr = (String) msg.obj;
					setStatu(msgStr);
				}

				// 蓝牙连接出错
				else if (msg.what == HandlerTag.MSG_BLUETOOTH_FAIL) {
					LogUtil.e("蓝牙设备连接失败");
					BlueToothUtils.IS_BLETHOOTH_CONNECTED = false;
					String msgStr = (String) msg.obj;
					setStatu(msgStr);
				}

				// 正在重新连接蓝牙设备
				else if (msg.what == HandlerTag.MSG_BLUETOOTH_RECONNING) {
					LogUtil.e("重新连接蓝牙设备");
					String msgStr = (String) msg.obj;
					setStatu(msgStr);
				}

				else if (msg.what == HandlerTag.MSG_SPEAK_RULE) {
					// Type 3 (MSG_SPEAK_RULE) and type 16 (MSG_SPEAK) are handled the same way:
					// "0001" and "0000" are only logged, text containing "电极" is shown in red, and
					// anything else restores the green success status.
					String speak = msg.obj.toString();
					// 计次到70次
					if (speak.equals("0001")) {
						LogUtil.e("计次到70次");
					}

					// 计次到200次
					else if (speak.equals("0000")) {
						LogUtil.e("计次到200次");
					}

					// 电极脱落提示
					else if (speak.contains("电极")) {
						setNetStatu(speak, R.color.btn_red);
					} else {
						setNetStatu(getResources().getString(
								R.string.net_status_succeed), R.color.green);
					}
				}

				else if (msg.what == HandlerTag.MSG_SPEAK) {
					// 计次到70次
					String speak = msg.obj.toString();
					if (speak.equals("0001")) {
						LogUtil.e("计次到70次");
					}

					// 计次到200次
					else if (speak.equals("0000")) {
						LogUtil.e("计次到200次");
					}
					// 电极脱落提示
					else if (speak.contains("电极")) {
						setNetStatu(speak, R.color.btn_red);
					} else {
						setNetStatu(getResources().getString(
								R.string.net_status_succeed), R.color.green);
					}
				}

				else if (msg.what == HandlerTag.BALL_AND_VOLUME) {

					String volume = msg.obj.toString();
					ballAndValumeChange(volume);

				} else if (msg.what == HandlerTag.MSG_REPORT_1) {
					String curReport1 = msg.obj.toString();
					// The flag is true only when this line matches the previous one exactly; e.g.
					// the same line received twice gives true, and historyReport1 is rewritten
					// only when the text changes.
					isEqualReport1 = curReport1.equals(historyReport1);
					if (!isEqualReport1) {
						historyReport1 = curReport1;
					}
				}

				else if (msg.what == HandlerTag.MSG_REPORT_2) {
					String curReport2 = msg.obj.toString();
					isEqualReport2 = curReport2.equals(historyReport2);
					if (!isEqualReport2) {
						historyReport2 = curReport2;
					}
				}

				else if (msg.what == HandlerTag.MSG_REPORT_3) {
					String curReport3 = msg.obj.toString();
					isEqualReport3 = curReport3.equals(historyReport3);
					if (!isEqualReport3) {
						historyReport3 = curReport3;
					}
				}

				else if (msg.what == HandlerTag.MSG_REPORT_4) {
					String curReport4 = msg.obj.toString();
					isEqualReport4 = curReport4.equals(historyReport4);
					if (!isEqualReport4) {
						historyReport4 = curReport4;
					}
					// Report 4 (type 13) closes a round: an A0 acknowledgement goes out on channel
					// 2 and then the upload is tried with the reports stored so far.
					notifiServiceExamIsOver();
					sendTocloud();
				}

				return false;
			}
		});
	}

	private void initBle() {
		// Runs after preData, so boxName, controlBytes and the Bluetooth Looper thread already
		// exist.
		blueUtils = BlueToothUtils.getSingleInstance(BaseNetActivity.this, boxName, controlBytes);
		blueUtils.registerBleRec();

	}
	
	/**
	 * 蓝牙接收到数据需要处理的
	 * @param byteBuf
	 */
	public void onBleByteRecive(byte[] byteBuf){
		
		// 写入本地文件文件
		if (isWrittingNative) {
			fu.writeDataFile(byteBuf);
		}
		// 转发数据
		transmitHandler.obtainMessage(HandlerTag.MSG_TRANSMIT_DATA, 0, 0, byteBuf).sendToTarget();
		// 更新波形数据
		waveHandler.obtainMessage(HandlerTag.MSG_UPDATA_WAVE, 0, 0, byteBuf).sendToTarget();
		
	}

	public abstract void childDealBleData(byte[] byteBuf);

	private BleRunnable ble_Runnable;
	private Thread ble_Thread;

	/**
	 * Owns a Looper thread, so Bluetooth connection runs off the UI thread. MSG_CONNECT_BT connects
	 * only while isAllRunning is true. btHandler is null until this thread has started.
	 */
	private class BleRunnable implements Runnable {
		@Override
		public void run() {
			Looper.prepare();
			btHandler = new Handler(new Handler.Callback() {

				@Override
				public boolean handleMessage(Message msg) {
					if (msg.what == HandlerTag.MSG_CONNECT_BT && isAllRunning) {
						LogUtil.e("btHander Action --> 开始连接蓝牙");
						// getSingleInstance posts MSG_CONNECT_BT before it returns, so blueUtils may not be set yet
						BlueToothUtils.bleUtils.connectBluetooth();
					}
					return false;
				}
			});
			// Blocks until closeBle quits this Looper.
			Looper.loop();
		}
	}

	private void preBleHandler() {
		ble_Runnable = new BleRunnable();
		ble_Thread = new Thread(ble_Runnable);
		ble_Thread.start();
	}

	public Handler btHandler;

	private WaveViewRunnable waveRunnable;
	private Thread waveThread;

	private class WaveViewRunnable implements Runnable {
		@Override
		public void run() {
			Looper.prepare();

			// Assigned from the worker thread, so childDealBleData always runs off the UI thread.
			waveHandler = new Handler(new Handler.Callback() {

				@Override
				public boolean handleMessage(Message msg) {

					// 收到蓝牙数据后更新wave_view
					if (msg.what == HandlerTag.MSG_UPDATA_WAVE) {
						byte[] bleByte = (byte[]) msg.obj;
						childDealBleData(bleByte);
					}

					return false;
				}
			});

			Looper.loop();
		}
	}

	private TransmitRunnable transmitRunnable;
	private Thread transmitThread;

	private Handler waveHandler;

	private class TransmitRunnable implements Runnable {
		@Override
		public void run() {
			Looper.prepare();

			transmitHandler = new Handler(new Handler.Callback() {

				@Override
				public boolean handleMessage(Message msg) {

					// 收到蓝牙数据后实时转发给netty接收方
					if (msg.what == HandlerTag.MSG_TRANSMIT_DATA) {
						byte[] bleByte = (byte[]) msg.obj;
						if (ctx1 != null) {
							// Raw Bluetooth bytes go to channel 1 unchanged; while that channel
							// has no context they are dropped.
							ctx1.writeAndFlush(bleByte);
						}
					}
					return false;
				}
			});

			Looper.loop();
		}
	}

	private void preWaveHandler() {
		waveRunnable = new WaveViewRunnable();
		waveThread = new Thread(waveRunnable);
		waveThread.start();
	}

	private void preTransmitHandler() {
		transmitRunnable = new TransmitRunnable();
		transmitThread = new Thread(transmitRunnable);
		transmitThread.start();
	}

	private Handler transmitHandler;

	private void initNet() {
		Intent intent = new Intent(this, NettyService.class);
		// The service is started as well as bound, so it does not depend on this binding alone to
		// be created.
		startService(intent);
		connection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				LogUtil.e("socket连接服务启动");
				NettyService.NettyBinder nettyBinder = (NettyService.NettyBinder) service;
				nettyService = nettyBinder.getService();
				// The activity itself is passed in, so the service can reach its public channel
				// callbacks and onPort2Read.
				nettyService.connect(BaseNetActivity.this, host, port1, port2);
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				LogUtil.e("onServiceDisconnected()");
			}
		};
		bindService(intent, connection, Context.BIND_AUTO_CREATE);
		// Needs lightedTimer, which preData created earlier in onCreate.
		screenLighten();
	}

	/**
	 * Volatile because onDestroy writes it on the main thread while the Bluetooth thread reads it.
	 */
	public volatile boolean isAllRunning = true;

	private void preData() {
		isAllRunning = true;
		app = (BetApplication) getApplication();
		// Daemon timers, so their threads do not keep the process alive; closeNet cancels both.
		lightedTimer = new Timer(true);
		transponUIDTimer = new Timer(true);
		transpondUIDTask = new TranspondTimeTask();
		transponUIDTimer.schedule(transpondUIDTask, 10 * 1000, 20 * 1000);

		// 设备名称
		// 获取设备名称
		String comefrom = getIntent().getStringExtra("COME_FROM");
		boxName = null;
		if (comefrom.equals("BRAIN")) {
			boxName = Hawk.get("BRAIN_BOX_NAME", "");

		} else if (comefrom.equals("SLEEP")) {
			boxName = Hawk.get("SLEEP_BOX_NAME", "");

		} else if (comefrom.equals("CHAIR")) {
			boxName = Hawk.get("CHAIR_BOX_NAME", "");

		}

		// boxID is the text after the first "-", e.g. "XX-300" gives "300", whose remainder 300 %
		// 256 = 44 prefixes every channel 2 exchange; the name part "798" is mapped to "68".
		boxID = boxName.split("-")[1];
		if (boxID.equals("798")) {
			boxID = "68";
		}

		LogUtil.e("boxName:" + boxName);
		LogUtil.e("boxID:" + boxID);

		// 求出该设备的id余数
		idRemainder = Integer.parseInt(boxID) % 256;

		// 配置控制指令
		controlBytes = app.getBoxControlBytes(boxID);

		host = Hawk.get("TEST_IP_DEV", "203.0.113.10");
		// Both ports are looked up per boxID and passed to NettyService.connect.
		port1 = app.getPort_1(boxID);
		port2 = app.getPort_2(boxID);
		fu = BetApplication.getFileUtils();
		fu.createDataFile(boxID + "@" + DATA_NAME);
		fu.createLogFile(boxID + "@" + LOG_NAME);

		fu.writeLogFile("开始测试");

		// Started last; each worker thread assigns its Handler on its own thread shortly after
		// start().
		preBaseHandler();
		preBleHandler();
		preWaveHandler();
		preTransmitHandler();
	}

	/**
	 * Runs on the Timer thread, so transpondUID writes to channel 3 from there.
	 */
	public class TranspondTimeTask extends TimerTask {
		@Override
		public void run() {
			transpondUID();
		}
	}

	/**
	 * The click listener goes on the positive button DialogUtils returns after building this
	 * dialog; finish() leads to onDestroy and the full teardown.
	 */
	public void preExitDialog() {
		exitDialog = DialogUtils.getDialog(BaseNetActivity.this, "退出提示",
				"是否退出测试？", "确定", "取消");
		DialogUtils.getPositiveBtn().setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						exitDialog.dismiss();
						finish();
					}
				});
	}

	private void displayConfig() {
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去除标题栏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		BetApplication.width = dm.widthPixels;
		BetApplication.height = dm.heightPixels;
		// Asks the system to keep Wi-Fi on while the screen sleeps; the WifiLock below is held
		// until onDestroy.
		Settings.System.putInt(getContentResolver(),Settings.System.WIFI_SLEEP_POLICY,Settings.System.WIFI_SLEEP_POLICY_NEVER);
		// 屏幕灯常量
		wakeLock = ((PowerManager) getSystemService(POWER_SERVICE)).newWakeLock(
				PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_DIM_WAKE_LOCK, "zbt");
		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		wifiLock = wifiManager.createWifiLock("zbt");
		wifiLock.acquire();
	}

	public class LightenTimerTask extends TimerTask {

		@Override
		public void run() {
			LogUtil.e("1小时触发 --> 点亮屏幕");
			screenFlashLight();
		}
	}

	// 点亮屏幕
	public void screenLighten() {
		// Needs lightedTimer from preData; first run after 1 s, then once per hour.
		lightenTimerTask = new LightenTimerTask();
		// 延迟1秒点亮屏幕，每1小时点亮一次
		lightedTimer.schedule(lightenTimerTask, 1 * 1000, 1 * 60 * 60 * 1000);
	}

	public void setText(String string) {
		LogUtil.e(string);
	}

	public void onActive1(ChannelHandlerContext ctx1) {
		// The transmit thread reads this context to forward Bluetooth bytes.
		this.ctx1 = ctx1;
		String info = "通道1连接成功";
		LogUtil.e(info);
		FileUtils fu = BetApplication.getFileUtils();
		fu.writeLogFile(info);
	}

	public void onChannelException1(ChannelHandlerContext ctx1, Throwable cause) {
		this.ctx1 = ctx1;
		String info = "通道1连接异常";
		LogUtil.e(info);
		FileUtils fu = BetApplication.getFileUtils();
		fu.writeLogFile(info);
	}

	public void onchannelInactive1(ChannelHandlerContext ctx1) {
		this.ctx1 = ctx1;
		String info = "通道1连接断开";
		LogUtil.e(info);
		FileUtils fu = BetApplication.getFileUtils();
		fu.writeLogFile(info);
		// A drop on any channel shows the failure status in red; it turns green again only when a
		// MSG_TIME or speak message arrives.
		setNetStatu(getString(R.string.net_status_failed), R.color.btn_red);
	}

	/**
	 * Makes only the first activation of channel 2 send the refresh; later reconnections do not.
	 */
	private boolean isFristRefresh = true;

	public void onActive2(ChannelHandlerContext ctx2) {
		this.ctx2 = ctx2;
		if (isFristRefresh) {
			refreshExam();
			isFristRefresh = false;
		}
		String info = "通道2连接成功";
		LogUtil.e(info);
		FileUtils fu = BetApplication.getFileUtils();
		fu.writeLogFile(info);
	}

	public abstract void onRefreshExam();

	public void onPort2Read(final String msgStr) {

		// Lines must begin with "remainder|", e.g. idRemainder 44 accepts "44|2|7|15" but not
		// "144|2|7|15". The line is split on "|", and field 1 selects the message type.
		if (msgStr.startsWith(idRemainder + "|")) {
			LogUtil.e(msgStr);

			String[] msgs = msgStr.split("\\|");

			if (msgs.length >= 3) {
				if (msgs[1].equals("2")) {
					if (msgs.length >= 4) {
						// Type 2 needs at least four fields: "44|2|007|15" posts "7" as
						// BALL_AND_VOLUME and "15" as MSG_TIME, because parseInt drops leading
						// zeros.
						baseHandler.obtainMessage(
								HandlerTag.BALL_AND_VOLUME, 0, 0, ""
										+ Integer.parseInt(msgs[2]))
								.sendToTarget();
						baseHandler
								.obtainMessage(
										HandlerTag.MSG_TIME,
										0, 0, ""
												+ Integer.parseInt(msgs[3]))
								.sendToTarget();
					}
				}

				else if (msgs[1].equals("3")) {
					baseHandler.obtainMessage(
							HandlerTag.MSG_SPEAK_RULE, 0, 0, ""
									+ msgs[2]).sendToTarget();

				}

				else if (msgs[1].equals("16")) {
					baseHandler.obtainMessage(
							HandlerTag.MSG_SPEAK, 0, 0, ""
									+ msgs[2]).sendToTarget();
				}

				else if (msgs[1].equals("1")) {
					// Types 1, 11, 12 and 13 pass the whole line as reports 1 to 4.
					baseHandler.obtainMessage(HandlerTag.MSG_REPORT_1, 0, 0,"" + msgStr).sendToTarget();
				}

				else if (msgs[1].equals("11")) {
					baseHandler.obtainMessage(HandlerTag.MSG_REPORT_2, 0, 0,"" + msgStr).sendToTarget();

				}

				else if (msgs[1].equals("12")) {
					baseHandler.obtainMessage(HandlerTag.MSG_REPORT_3, 0, 0,"" + msgStr).sendToTarget();
				}

				else if (msgs[1].equals("13")) {
					baseHandler.obtainMessage(HandlerTag.MSG_REPORT_4, 0, 0,"" + msgStr).sendToTarget();
				}
			}
		}
	}

	public abstract void ballAndValumeChange(String volume);

	public abstract void voiceAndHint(int value);

	public abstract void setNetStatu(String netStatu, int color);

	public abstract void setStatu(String s);

	public void onChannelException2(ChannelHandlerContext ctx2, Throwable cause) {
		this.ctx2 = ctx2;
		String info = "通道2连接异常";
		LogUtil.e(info);
		FileUtils fu = BetApplication.getFileUtils();
		fu.writeLogFile(info);
	}

	public void onchannelInactive2(ChannelHandlerContext ctx2) {
		this.ctx2 = ctx2;
		String info = "通道2连接断开";
		LogUtil.e(info);
		FileUtils fu = BetApplication.getFileUtils();
		fu.writeLogFile(info);
		setNetStatu(getString(R.string.net_status_failed), R.color.btn_red);
	}

	public void onActive3(ChannelHandlerContext ctx3) {
		this.ctx3 = ctx3;
		String info = "通道3连接成功";
		LogUtil.e(info);
		FileUtils fu = BetApplication.getFileUtils();
		fu.writeLogFile(info);
	}

	public void onChannelException3(ChannelHandlerContext ctx3, Throwable cause) {
		this.ctx3 = ctx3;
		String info = "通道3连接异常";
		LogUtil.e(info);
		FileUtils fu = BetApplication.getFileUtils();
		fu.writeLogFile(info);
	}

	public void onchannelInactive3(ChannelHandlerContext ctx3) {
		this.ctx3 = ctx3;
		String info = "通道3连接断开";
		LogUtil.e(info);
		FileUtils fu = BetApplication.getFileUtils();
		fu.writeLogFile(info);
		setNetStatu(getString(R.string.net_status_failed), R.color.btn_red);
	}

	/**
	 * Each call holds the wake lock on a new thread for 3 s; ACQUIRE_CAUSES_WAKEUP turns the
	 * screen on, and release runs even if the sleep is interrupted.
	 */
	public void screenFlashLight() {
		new Thread() {
			@Override
			public void run() {
				wakeLock.acquire();
				try {
					Thread.sleep(3 * 1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				wakeLock.release();
			}
		}.start();
	}

	@Override
	protected void onDestroy() {
		// Cleared first so that queued MSG_CONNECT_BT messages no longer start a connection during teardown.
		isAllRunning = false;
		BlueToothUtils.IS_BLETHOOTH_CONNECTED = false;
		childDestory();
		// Network and timers stop before the worker Loopers quit.
		closeNet();
		closeBle();
		if (wifiLock.isHeld()) {
			wifiLock.release();
		}
		fu.writeLogFile("结束测试");
		System.gc();
		super.onDestroy();
	}

	public abstract void childDestory();

	private void closeBle() {
		blueUtils.unRegisterBleRec();
		if (ble_Runnable != null) {
			ble_Runnable = null;
		}
		if (ble_Thread != null) {
			// Quitting the Looper lets run() return; the interrupt follows and the thread field is
			// cleared.
			btHandler.getLooper().quit();
			ble_Thread.interrupt();
			ble_Thread = null;
		}
		if (waveRunnable != null) {
			waveRunnable = null;
		}
		if (waveThread != null) {
			waveHandler.getLooper().quit();
			waveThread.interrupt();
			waveThread = null;
		}
		if (transmitRunnable != null) {
			transmitRunnable = null;
		}
		if (transmitThread != null) {
			transmitHandler.getLooper().quit();
			transmitThread.interrupt();
			transmitThread = null;
		}
	}

	private void closeNet() {
		if (nettyService != null) {
			nettyService.disConnect();
		}
		// Timers are cancelled after unbinding, so no further UID sends or screen flashes are
		// scheduled.
		unbindService(connection);
		if (lightedTimer != null) {
			lightedTimer.cancel();
			lightedTimer = null;
		}
		if (transponUIDTimer != null) {
			transponUIDTimer.cancel();
			transponUIDTimer = null;
		}
	}

	/**
	 * 发送重新计数命令
	 */

	public void refreshExam() {

		// The same refresh code 37 is sent in two framings; with remainder 44 they are "$44|37|"
		// and "#44|37$".
		String refresh50 = "$" + idRemainder + "|" + "37|";
		String refresh03 = "#" + idRemainder + "|" + "37" + "$";

		LogUtil.e("▁▂▃▄▅发送37,重新开始计次▅▄▃▂▁");
		try {
			byte[] bytes50 = refresh50.getBytes("UTF8");
			byte[] bytes03 = refresh03.getBytes("UTF8");
			if (ctx2 != null) {
				ctx2.writeAndFlush(bytes50);
				ctx2.writeAndFlush(bytes03);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Called whether or not channel 2 was connected.
		onRefreshExam();
	}

	/**
	 * 通知服务器已经收到报告
	 */
	public void notifiServiceExamIsOver() {
		// With remainder 44 the acknowledgement is "$44|A0|".
		String over = "$" + idRemainder + "|" + "A0|";

		LogUtil.e("▅▄▃▂▁发送A0,已收到报告▁▂▃▄▅");
		try {
			byte[] overBytes = over.getBytes("UTF8");

			if (ctx2 != null) {
				ctx2.writeAndFlush(overBytes);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		onRefreshExam();
	}

	/**
	 * 发送中转UID信息
	 */

	public void transpondUID() {

		// Encoded as GB2312, e.g. "300|UID|<uid>@\n", and written to channel 3 only while it has a
		// context.
		String s = boxID + "|" + "UID" + "|" + Hawk.get("UID") + "@\n";
		try {
			byte[] uidbytes = s.getBytes("gb2312");
			if (ctx3 != null) {
				ctx3.writeAndFlush(uidbytes);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	public abstract void analysisReport(String r1, String r2, String r3,
			String r4, String scoreStr);

	/**
	 * 发送报告到云端
	 */
	protected void sendTocloud() {
		LogUtil.e("sendTocloud()");
		// The upload reads fields of reports 1, 11 and 12, so nothing is sent until each has come.
		if (historyReport1.isEmpty() || historyReport2.isEmpty() || historyReport3.isEmpty()) {
			return;
		}
		// 如果数据相同次数到达60次或者脑电仪数据更新，则上传最新数据
		if (isEqualReport1 && isEqualReport2 && isEqualReport3 && isEqualReport4) {
			// Only the 60th unchanged round in a row reaches the upload; any round with a changed
			// report uploads at once and leaves the counter as it is.
			sameReport++;
			if (sameReport != 60)

				return;
			else{sameReport = 0;}
		}

		// The SOAP call does network I/O, which Android does not allow on the main thread, so it
		// runs on a new thread and only the result is sent back with runOnUiThread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String biaozhi = "TEST";
				String hospitol = "";
				String uid = Hawk.get("UID", "20803");
				final String MethodName = "InsertBrainReport_Latest";
				SimpleDateFormat sDateFormat = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
				String time = sDateFormat.format(System.currentTimeMillis());
				String pStr = biaozhi + "|" + uid + "|" + time
						+ "|^|^|^|^|^|^|^|^|^";
				// Field 2 of report 1 is a comma list indexed up to 15, so it must hold at least
				// 16 values.
				String[] reportStrs = historyReport1.split("\\|");

				String[] brainAttr = reportStrs[2].split(",");
				// 按上传顺序排列的脑电属性值
				String[] attrFormat = { "|" + brainAttr[8],
						"|" + brainAttr[11], "|" + brainAttr[1],
						"|" + brainAttr[5], "|" + brainAttr[0],
						"|" + brainAttr[15], "|" + brainAttr[14],
						"|" + brainAttr[9], "|" + brainAttr[12],
						"|" + brainAttr[3], "|" + brainAttr[4],
						"|" + brainAttr[2], "|" + brainAttr[11],
						"|" + brainAttr[6], "|" + brainAttr[10],
						"|" + brainAttr[13], "|" + brainAttr[7] };

				// Each value is appended as "|value" after the fixed "^" placeholders of pStr.
				for (int i = 0; i < attrFormat.length; i++) {
					pStr += attrFormat[i];
				}

				// Fixed layout: hospitol is empty and boxID sits in one slot among the "^"
				// placeholders.
				String str = hospitol + "|" + "|^|^|^|^|^|^|^|^|^|^|^|"
						+ boxID + "|" + "|"
						+ "|^|^|^|^|^|^|^|^|^|^|^|^|^|^|^|^|^|^|^|^|^|^|^|^|^|^|^|^|^|^|^|^|^|^|^|^|^|^|^";
				// bg1 is the last field of report 1; bg2 to bg4 are field 2 of reports 11, 12 and
				// 13.
				String bg1 = reportStrs[reportStrs.length - 1];
				String bg2 = historyReport2.split("\\|")[2];
				String bg3 = historyReport3.split("\\|")[2];
				String bg4 = historyReport4.split("\\|")[2];
				// The endpoint is the stored host with port 8088 appended.
				final String resultStr = SoapWebServiceUtil.getWebService(
						Hawk.get("TEST_IP_DEV", "203.0.113.10") + ":8088", MethodName, "pStr", pStr,
						"bg1", bg1, "bg2", bg2, "bg3", bg3, "bg4", bg4, "str",
						str);
				LogUtil.e("服务器返回的结果:" + resultStr);
				final String checkedStr = SoapWebServiceUtil.isResponseError(
						resultStr, baseHandler);
				// Example: payload "5,6" gives "uid|time|5|6|".
				final String scoreStr = uid + "|"
						+ time + "|"
						+ reportStrs[2].replace(",", "|") + "|";
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Only a checked response beginning with "1" passes the reports to
						// analysisReport; anything else, including null, shows the failure toast.
						if (checkedStr != null && checkedStr.startsWith("1")) {
							LogUtil.e("校验结果:" + checkedStr);
							analysisReport(bg1, bg2, bg3, bg4, scoreStr);
						} else {
							ToastCustom.showToast(BaseNetActivity.this,
									"报告未发送成功");
						}
					}
				});
			}
		}).start();
	}

}
