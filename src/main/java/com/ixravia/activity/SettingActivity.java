/*
 * Settings screen whose rows open box and IP settings, reset the welcome page flag, pick an
 * auto-exit time, log out, or upload local data. Logging out clears the stored UID and password,
 * sets ISLOGINED to "FALSE" and returns RESULT_CODE_LOGGINOUT to the caller. Upload builds a
 * BetClientTest for the configured host and the port that matches the stored box. The client then
 * calls back onActive1, onChannelException1 or onchannelInactive1, and onDestroy disconnects it.
 */
package com.ixravia.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.ixravia.application.BetApplication;
import com.ixravia.dao.Common;
import com.ixravia.net.netty.uploadtest.BetClientTest;
import com.ixravia.sleepmonitor.R;
import com.ixravia.utils.logutils.LogUtil;
import com.ixravia.utils.ttsutils.DialogUtils;
import com.ixravia.utils.ttsutils.ToastCustom;
import com.orhanobut.hawk.Hawk;

import io.netty.channel.ChannelHandlerContext;

public class SettingActivity extends Activity implements View.OnClickListener {

	private ImageView iv_back;
	private TextView tv_chair_ble;
	private TextView tv_update;
	private TextView tv_reset;
	private TextView tv_logout;
	private TextView tv_upload;
	private BetClientTest clientTest;//通道
	private ChannelHandlerContext ctx1;
	private TextView tv_timeset;
	
	/**
	 * Default exit time is 07:00; the picker opens at the last time chosen while this activity
	 * lives, and it is not read back from storage.
	 */
	protected int autoExitHour = 7;
	protected int autoExitMin;
	private AlertDialog dialog;
	private TextView tv_ip_choose;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		initView();
	}

	private void initView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_chair_ble = (TextView) findViewById(R.id.tv_chair_ble);
		tv_update = (TextView) findViewById(R.id.tv_update);
		tv_reset = (TextView) findViewById(R.id.tv_reset);
		tv_logout = (TextView) findViewById(R.id.tv_logout);
		tv_upload = (TextView) findViewById(R.id.tv_upload);
		tv_timeset = (TextView) findViewById(R.id.tv_timeset);
		tv_ip_choose = (TextView) findViewById(R.id.tv_ip_choose);
		
		Typeface typeface = BetApplication.getAppContext().getTypeface();
		tv_chair_ble.setTypeface(typeface);
		tv_update.setTypeface(typeface);
		tv_reset.setTypeface(typeface);
		tv_logout.setTypeface(typeface);
		tv_upload.setTypeface(typeface);
		tv_timeset.setTypeface(typeface);
		tv_ip_choose.setTypeface(typeface);
		iv_back.setOnClickListener(this);
		tv_chair_ble.setOnClickListener(this);
		tv_update.setOnClickListener(this);
		tv_reset.setOnClickListener(this);
		tv_logout.setOnClickListener(this);
		tv_upload.setOnClickListener(this);
		tv_timeset.setOnClickListener(this);
		tv_ip_choose.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_chair_ble://盒子设置
			Intent intent2 = new Intent(SettingActivity.this,BoxSettingActivity.class);
			intent2.putExtra("COME_FROM", "CHAIR");
			startActivity(intent2);
			break;
		case R.id.tv_ip_choose:
			Intent intent3 = new Intent(SettingActivity.this, IPSettingActivity.class);
			intent3.putExtra("COME_FROM", "CHAIR");
			startActivity(intent3);
			break;
		case R.id.tv_update://检查更新
			ToastCustom.showToast(SettingActivity.this, "当前已为最新版本!");
			break;
		case R.id.tv_reset://恢复欢迎页设置
			// Storing "TRUE" here makes the welcome flag read as first launch again.
			Hawk.put("IS_FIRST_OPPEN", "TRUE");
			ToastCustom.showToast(SettingActivity.this, "欢迎页已重置!");
			break;
		case R.id.tv_timeset://定时设置
			gettimer();
			break;
		case R.id.tv_logout://注销登录
			
			// Dialog is kept in a field so the positive-button listener can dismiss it; the button
			// comes from DialogUtils after getDialog builds it.
			dialog = DialogUtils.getDialog(this, "提示", "是否注销登入？", "确定", "取消");
			DialogUtils.getPositiveBtn().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//清除UID和密码,需要重新输入密码
					Hawk.put("UID", "");
					Hawk.put("PASSWORD", "");
					Hawk.put("ISLOGINED", "FALSE");
					dialog.dismiss();
					// SleepTelecontrolActivity answers this result code by opening LoginActivity
					// and finishing itself.
					setResult(Common.RESULT_CODE_LOGGINOUT);
					finish();
				}
			});
			dialog.show();
			break;
		case R.id.tv_upload://上传本地数据
			toUpLoad();
			break;
		}
	}

	private void gettimer() {
		// This local dialog is separate from the logout dialog field.
		TimePickerDialog dialog = new TimePickerDialog(this,
				new TimePickerDialog.OnTimeSetListener() {
					
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
						autoExitHour = hourOfDay;
						autoExitMin = minute;
						String hour =autoExitHour+"";
						String min = autoExitMin+"";
						// Pads each part to two digits, e.g. 7 and 5 give "07:05", 0 gives "00",
						// and 13 stays "13".
						if(autoExitHour == 0){
							hour = "00";
						}else if(autoExitHour<10){
							hour = "0"+autoExitHour;
						}
						if(autoExitMin == 0){
							min = "00";
						}else if(autoExitMin < 10){
							min = "0" + autoExitMin;
						}
						String answer = hour+":"+min;
						Hawk.put("AUTO_EXIT_EXAM", answer);
					}
				}, autoExitHour, autoExitMin, true);
		dialog.setTitle("几点退出测试？");
		dialog.show();
	}
	
	//上传本地数据
	private void toUpLoad() {
		ToastCustom.showToast(SettingActivity.this, "开始上传本地数据");
		doConnectPort1();
	}
	//连接端口1上传数据
	private void doConnectPort1() {
		String chair_box_name = Hawk.get("CHAIR_BOX_NAME","");
		if(chair_box_name==null||chair_box_name.length()==0){
			ToastCustom.showToast(SettingActivity.this, "请先配置盒子号");
		}else{
			// The stored name must hold a hyphen; the box ID is the part after the first one, e.g.
			// "A-12-3" gives "12".
			String boxID = chair_box_name.split("-")[1];
			int port1 = BetApplication.getAppContext().getPort_1(boxID);
			clientTest = new BetClientTest(SettingActivity.this, Hawk.get("TEST_IP_DEV", "203.0.113.10"), port1);
			clientTest.run();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(clientTest!=null){
			clientTest.disconnect1();
			clientTest=null;
		}
	}
	// 端口1打开成功
	public void onActive1(ChannelHandlerContext ctx1) {
		this.ctx1 = ctx1;
		LogUtil.e("通道1连接成功");
		//读取数据文件并发送
		BetApplication.getFileUtils().readDataFile(ctx1);
		
		// The toast is posted to the main thread because this callback can arrive on a network
		// thread.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				ToastCustom.showToast(SettingActivity.this, "数据上传结束");
			}
		});
		
	}

	// 端口1 连接异常
	public void onChannelException1(ChannelHandlerContext ctx1, Throwable cause) {
		LogUtil.e("通道1连接异常");
		this.ctx1 = ctx1;
	}

	// 端口1断开
	public void onchannelInactive1(ChannelHandlerContext ctx1) {
		LogUtil.e("通道1连接断开");
		this.ctx1 = ctx1;
	}
}
