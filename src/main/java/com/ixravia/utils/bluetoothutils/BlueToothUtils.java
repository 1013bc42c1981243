/*
 * Keeps one RFCOMM serial-port link to a Bluetooth device chosen by name and hands its incoming
 * bytes to the owning activity. Setup enables the adapter or searches the bonded devices; an
 * unbonded name starts discovery, and BlueToothReceiver takes over from there. Either path posts
 * MSG_CONNECT_BT to the activity's btHandler. connectBluetooth opens the socket, writes the
 * control bytes once and loops reading into onBleByteRecive while base.isAllRunning holds, with a
 * one-second Timer reporting stalls. A failure to connect, write or read runs reConnBluetooth,
 * which closes the socket and repeats the device lookup, while UI status goes out as messages on
 * base.baseHandler.
 */
package com.ixravia.utils.bluetoothutils;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.SystemClock;

import com.ixravia.activity.BaseNetActivity;
import com.ixravia.application.BetApplication;
import com.ixravia.dao.HandlerTag;
import com.ixravia.sleepmonitor.R;
import com.ixravia.utils.fileutils.FileUtils;
import com.ixravia.utils.logutils.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class BlueToothUtils {
    /**
     * Static so BlueToothReceiver can test it without an instance; volatile so a change made on
     * one thread is seen by the broadcast thread.
     */
    public volatile static boolean IS_BLETHOOTH_CONNECTED = false;//蓝牙是否连接完成
    //串口服务(SPP) UUID
    UUID UUID_BT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public BluetoothAdapter bluetoothAdapter;
    public BluetoothDevice device;
    private BluetoothSocket bluetoothSocket;
    private InputStream blueToothInput;// 输入流
    private OutputStream blueToothOutput;// 输出流
    private String bluetoothName;//手机连接的蓝牙名称
    private byte[] controlBytes;//控制命令
    private Timer bleTaskTimer = null;//蓝牙超时判断计时器
    private BluetoothBlockTask bluetoothBlockTask;//蓝牙通信超时任务
    public BaseNetActivity base;//所有需要蓝牙连接的Activity基类
    private BlueToothReceiver bleReceiver;
    /**
     * Shared instance; the constructor also assigns it, so any newly built object becomes the
     * shared one.
     */
    public static BlueToothUtils bleUtils;
    /**
     * 蓝牙配对请求
     */
    String ACTION_PAIRING_REQUEST = "android.bluetooth.device.action.PAIRING_REQUEST";
    /**
     * 蓝牙是否配对
     */
    public boolean isPairDevice;
    /**
     * Keeps a second timeout task from being scheduled while one is pending; startTimer sets it,
     * stopTimer and the task's shutdown branch clear it.
     */
    private volatile boolean isStartTimer = false;
    private Context context;

    /**
     * 获取BlueToothUtils单例
     *
     * @param context       上下文
     * @param bluetoothName 蓝牙名称
     * @param controlBytes  蓝牙连接后的控制指令
     * @return BlueToothUtils 对象
     */
    public static BlueToothUtils getSingleInstance(Context context, String bluetoothName, byte[] controlBytes) {
        // First call builds the object, and the constructor already runs initBle; later calls
        // point the existing object at the new activity, name and control bytes and rerun setup.
        if (bleUtils == null) {
            synchronized (BlueToothUtils.class) {
                if (bleUtils == null) {
                    bleUtils = new BlueToothUtils(context, bluetoothName, controlBytes);
                }
            }
        } else {
            bleUtils.init(context, bluetoothName, controlBytes);
        }
        return bleUtils;
    }

    /**
     * 蓝牙连接工具
     *
     * @param context       上下文
     * @param bluetoothName 蓝牙名称
     * @param controlBytes  蓝牙连接后的控制指令
     */
    public BlueToothUtils(Context context, String bluetoothName, byte[] controlBytes) {
        this.context = context;
        this.bluetoothName = bluetoothName;
        this.controlBytes = controlBytes;
        // The context must be a BaseNetActivity, otherwise this cast throws ClassCastException.
        this.base = (BaseNetActivity) context;
        //初始化定时器
        bleTaskTimer = new Timer(true);
        // The bonded search below may already ask the Bluetooth thread to connect through bleUtils.
        bleUtils = this;
        initBle();
    }

    private void init(Context context, String bluetoothName, byte[] controlBytes) {
        this.context = context;
        this.bluetoothName = bluetoothName;
        this.controlBytes = controlBytes;
        this.base = (BaseNetActivity) context;
        //初始化定时器
        bleTaskTimer.cancel();
        bleTaskTimer = new Timer(true);
        initBle();
    }

    /**
     * 初始化蓝牙
     */
    private void initBle() {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter(); // 初始化本机蓝牙功能
        if (bluetoothAdapter != null) {
            // 如果打开本机的蓝牙功能,则可以连接蓝牙设备
            if (!bluetoothAdapter.isEnabled()) {
                // 直接打开蓝牙
                bluetoothAdapter.enable();
            } else {
                // When the adapter is off, enable() only starts it, and the lookup waits for
                // BlueToothReceiver's STATE_ON branch.
                getBoundDevice();
            }

        } else {
            // 蓝牙不可用
            LogUtil.e("您的设备没有蓝牙功能");
        }
    }

    /**
     * 获取已配对的设备，找匹配的
     */
    public void getBoundDevice() {
        if (bluetoothAdapter == null) bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        device = null;
        // 1.搜索已经绑定的蓝牙设备
        Set<BluetoothDevice> boundedDevices = bluetoothAdapter.getBondedDevices();
        String info;
        for (BluetoothDevice btDevice : boundedDevices) {
            if (btDevice.getName() != null && btDevice.getName().equals(bluetoothName)) {
                isPairDevice = true;
                device = btDevice;
                info = "已找到指定蓝牙设备:" + btDevice.getName();
                LogUtil.e(info);
                //找到想要连接的蓝牙设备,更新UI
                while (base.baseHandler == null || base.btHandler == null) {//baseHandler、btHandler为空时等待
                    SystemClock.sleep(10);
                }
                base.baseHandler.obtainMessage(HandlerTag.MSG_BLUETOOTH_FOUND, 0, 0, info).sendToTarget();
                base.btHandler.obtainMessage(HandlerTag.MSG_CONNECT_BT, 0, 0, null).sendToTarget();
                // Only the first bonded device with a matching name is used.
                break;
            }
        }
        // device was cleared above, so a box that is not bonded, or a new box name, is searched for.
        if (device == null) {
            isPairDevice = false;
            info = "您还未与设备\"" + bluetoothName + "\"配对,正在搜索附近的设备";
            base.baseHandler.obtainMessage(HandlerTag.MSG_BLUETOOTH_FAIL, 0, 0, info).sendToTarget();
            LogUtil.e(info);
            // Matches come back through BlueToothReceiver's ACTION_FOUND branch.
            bluetoothAdapter.startDiscovery();

        }
    }


    /**
     * 蓝牙连接
     */
    public void connectBluetooth() {
        // Every connect attempt, reconnects included, starts with a 300 ms pause.
        SystemClock.sleep(300);
        try {
            // From API 10 the insecure variant is used, which connects without requiring an
            // authenticated link key; older versions use the secure call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
                // 以蓝牙SOCKET方式连接
                bluetoothSocket = device
                        .createInsecureRfcommSocketToServiceRecord(UUID_BT);

            } else {
                bluetoothSocket = device.createRfcommSocketToServiceRecord(UUID_BT);//创建连接的接口
                // 以蓝牙SOCKET方式连接
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (bluetoothSocket != null) {
            // 初始化连接

            try {
                LogUtil.e("开始连接蓝牙");
                String deviceConning = context.getString(R.string.base_activity_ble_conneted);
                base.baseHandler.obtainMessage(HandlerTag.MSG_BLUETOOTH_CONNECTING, 0, 0, deviceConning).sendToTarget();
                // connect() blocks until the link is up or throws IOException.
                bluetoothSocket.connect();
            } catch (IOException e) {
                LogUtil.e("蓝牙连接失败:" + e.getMessage());
                // A failed connect returns right after starting reconnection, so this attempt
                // never reaches the read loop.
                reConnBluetooth();
                return;
            }

        }
        if (bluetoothSocket != null && bluetoothSocket.isConnected()) {
            //如果通道连接成功就执行下一步
            // 创建两个对象。输出流和输入流
            try {
                blueToothInput = bluetoothSocket.getInputStream();
                blueToothOutput = bluetoothSocket.getOutputStream();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (blueToothOutput != null) {
            // 如果对象不为NULL，则说明连接成功
            // 首先向通道中写入控制指令
            try {
                // The control bytes go out once per connection, before any read; a write failure
                // is treated as a broken link.
                blueToothOutput.write(controlBytes);
                blueToothOutput.flush();
            } catch (IOException e) {//Socket断开,执行蓝牙重连
                LogUtil.e("蓝牙IO发送断开" + e.getMessage());
                reConnBluetooth();
                return;
            }
        }

        String info = "蓝牙设备工作正常";
        LogUtil.e(info);
        FileUtils fu = BetApplication.getFileUtils();
        fu.writeLogFile(info);
        String deviceWorking = context.getString(R.string.base_activity_ble_workok);
        base.baseHandler.obtainMessage(HandlerTag.MSG_BLUETOOTH_SUCCEES, 0, 0, deviceWorking).sendToTarget();

        // Each read fills at most 1024 bytes and is copied into an array of exact length, e.g. a
        // 37-byte read yields temp of length 37, so the activity never sees stale bytes from an
        // earlier read.
        byte[] buffer = new byte[1024]; // buffer store for the stream
        byte[] temp;
        int bytes;
        while (base.isAllRunning) {
            if (bluetoothSocket == null || !bluetoothSocket.isConnected()) {//Socket关闭,执行蓝牙重连
                LogUtil.e("连接不成功,重连蓝牙");
                // reConnBluetooth does not call this method again; it restarts the device search,
                // which posts MSG_CONNECT_BT once the device is found.
                reConnBluetooth();
                break;
            }
            temp = null;
            try {
                // Read from the InputStream
                //在1s内如果没有收到蓝牙发过来的数据，则提示超时
                startTimer();
                if ((bytes = blueToothInput.read(buffer)) > 0) {
                    temp = new byte[bytes];
                    System.arraycopy(buffer, 0, temp, 0, bytes);
                    stopTimer();
                }
            } catch (IOException e) { // 连接断开时进入此处并重新连接
                // Once the activity has stopped, the stream error is expected and no reconnect is
                // started.
                if (base.isAllRunning) {
                    LogUtil.e("蓝牙IO接收断开:" + e.getMessage());
                    reConnBluetooth();
                }
                break;
            }
            if (temp != null) {
                // Delivered on whichever thread runs this loop.
                base.onBleByteRecive(temp);
            }
        }
    }

    /**
     * 重连蓝牙
     */
    private void reConnBluetooth() {
        String info = "蓝牙连接已断开,准备重新连接";
        LogUtil.e(info);
        FileUtils fu = BetApplication.getFileUtils();
        fu.writeLogFile(info);

        String deviceReConning = context.getString(R.string.base_activity_ble_block);
        base.baseHandler.obtainMessage(HandlerTag.MSG_BLUETOOTH_RECONNING, 0, 0, deviceReConning).sendToTarget();
        //断开蓝牙,重新连接蓝牙
        cleanBleSocket();
        cleanBleAdapter();
        getBoundDevice();
    }

    /**
     * 销毁蓝牙连接，但不包括蓝牙广播接收者BlueToothReceiver
     */
    private void cleanBleSocket() {
        if (bluetoothSocket != null) {
            // Streams are closed only while the socket reports connected; the socket itself is
            // closed either way, and the finally clears all three references even when close
            // throws.
            if (bluetoothSocket.isConnected()) {
                try {
                    if (blueToothInput != null) {
                        blueToothInput.close();
                    }
                    if (blueToothOutput != null) {
                        blueToothOutput.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bluetoothSocket != null) {
                try {
                    bluetoothSocket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    bluetoothSocket = null;
                    blueToothInput = null;
                    blueToothOutput = null;
                }
            }
        }
        //停止通信超时计时器
        stopTimer();
    }

    /**
     * 开始计时,与蓝牙通信时候用于超时检测
     */
    private void startTimer() {
        if (!isStartTimer) {
            bluetoothBlockTask = new BluetoothBlockTask();
            //1秒后如果该次通信仍阻塞,则发送超时提示
            bleTaskTimer.schedule(bluetoothBlockTask, 1000);
            isStartTimer = true;
        }
    }

    /**
     * 停止计时,接收到数据必须停止定时器
     */
    private void stopTimer() {
        // A cancelled TimerTask cannot be scheduled again, which is why startTimer always makes a
        // new one.
        if (bluetoothBlockTask != null) {
            bluetoothBlockTask.cancel();
            isStartTimer = false;
        }
    }

    /**
     * 蓝牙超时任务类
     */
    public class BluetoothBlockTask extends TimerTask {

        @Override
        public void run() {
            // Only a UI notice; the blocked read is not interrupted.
            if (base.isAllRunning) {
                String deviceTimeOut = context.getString(R.string.base_activity_ble_refresh);
                LogUtil.e(deviceTimeOut);
                base.baseHandler.obtainMessage(HandlerTag.MSG_BLUETOOTH_FAIL, 0, 0, deviceTimeOut).sendToTarget();
            } else {
                // After shutdown the task drops its reference and clears isStartTimer itself, so the
                // next start schedules timeouts again.
                bluetoothBlockTask = null;
                isStartTimer = false;
            }
        }
    }

    /**
     * 注册蓝牙可用状态改变的广播接收者
     */
    public void registerBleRec() {
        // 创建意图过滤器
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
        intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);

        // Hands the receiver the shared static instance rather than this.
        bleReceiver = new BlueToothReceiver(bluetoothName, bleUtils);
        context.registerReceiver(bleReceiver, intentFilter); // 注册广播
    }

    /**
     * 注销蓝牙监听广播
     */
    public void unRegisterBleRec() {
        // The null check lets this be called again without unregistering twice.
        if (bleReceiver != null) {
            context.unregisterReceiver(bleReceiver);
            bleReceiver = null;
        }
        cleanBleAdapter();
        cleanBleSocket();
    }

    /**
     * 停止蓝牙搜索与蓝牙适配器对象
     */
    private void cleanBleAdapter() {
        // The adapter reference is dropped only when a scan was running; getBoundDevice fetches it
        // again when it finds it null.
        if (bluetoothAdapter != null && bluetoothAdapter.isDiscovering()) {
            bluetoothAdapter.cancelDiscovery();
            bluetoothAdapter = null;
        }

    }
}
