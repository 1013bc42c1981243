/*
 * Watches system Bluetooth broadcasts for a BlueToothUtils object. When the adapter turns on, it
 * reruns the bonded-device lookup. When discovery finds a device whose name equals the target
 * name, it stores that device on the utils object, posts MSG_CONNECT_BT to the activity's
 * btHandler and cancels discovery. Discovery restarts when it ends with no device stored, and
 * after an ACL disconnect when the target was not a bonded device.
 */
package com.ixravia.utils.bluetoothutils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixravia.dao.HandlerTag;
import com.ixravia.utils.logutils.LogUtil;

public class BlueToothReceiver extends BroadcastReceiver {
    private String bluetoothName;//手机连接的蓝牙名称
    private BlueToothUtils bleUtils;

    /**
     * registerBleRec builds this receiver from the utils object's own name, so both look for the
     * same device.
     */
    public BlueToothReceiver(String bluetoothName, BlueToothUtils bleUtils) {
        this.bluetoothName = bluetoothName;
        this.bleUtils = bleUtils;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // 如果是蓝牙状态改变的广播
        if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
            // The fallback -1 matches no case, so an intent without the extra is ignored.
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
            switch (state) {
                case BluetoothAdapter.STATE_OFF:
                    LogUtil.e("蓝牙已关闭.");
                    break;
                case BluetoothAdapter.STATE_ON:
                    LogUtil.e("蓝牙已打开");
                    // The adapter enabled by initBle lands here, so the bonded lookup that initBle
                    // skipped runs now.
                    bleUtils.getBoundDevice();
                    break;
                case BluetoothAdapter.STATE_TURNING_ON:
                    LogUtil.e("蓝牙打开中...");
                    break;
                case BluetoothAdapter.STATE_TURNING_OFF:
                    LogUtil.e("蓝牙关闭中...");
                    break;
            }
        }
        if (BluetoothDevice.ACTION_FOUND.equals(action)) {
            // While a link is up, further discovery results are dropped.
            if (BlueToothUtils.IS_BLETHOOTH_CONNECTED) return;
            BluetoothDevice btDevice = intent
                    .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // getName can be null for devices whose name is not known yet; the log then prints
            // null and the check below skips the device.
            LogUtil.e("正在搜索设备,已发现:" + btDevice.getName());
            if (btDevice.getName() != null) {
                if (btDevice.getName().equals(bluetoothName)) {
                    LogUtil.e("蓝牙广播:已找到:" + btDevice.getName());
                    bleUtils.device = btDevice;
                    String deviceAddress = btDevice.getAddress();
                    LogUtil.e("蓝牙地址:" + deviceAddress);
                    //找到想要连接的蓝牙设备,通知开始连接
                    bleUtils.base.btHandler.obtainMessage(HandlerTag.MSG_CONNECT_BT, 0, 0, null).sendToTarget();

                    // Cancelling triggers ACTION_DISCOVERY_FINISHED; device is already set, so the
                    // branch below does not restart the search.
                    bleUtils.bluetoothAdapter.cancelDiscovery();
                }
            }
        }
        if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
            // A finished scan with no match starts another one, so searching repeats until the
            // named device shows up.
            if (bleUtils.device == null) {
                bleUtils.bluetoothAdapter.startDiscovery();
            }
        }

        if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
            // 连接建立时无需处理
        }

        if (BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED.equals(action)) {
            LogUtil.e("本机主动断开连接");
        }
        // 获取蓝牙设备的连接状态
        if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
            LogUtil.e("蓝牙连接断开-->" + action);
            // isPairDevice is true only when getBoundDevice found the target among bonded devices;
            // reconnection then goes through getBoundDevice instead of a scan.
            if (!bleUtils.isPairDevice) {
                //如果未配对的情况,则执行搜索
                bleUtils.bluetoothAdapter.startDiscovery();
            }
        }

    }

}
