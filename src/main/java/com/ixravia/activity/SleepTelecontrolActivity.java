/*
 * Home screen with a settings button and a start button; it reads its method text aloud through
 * the application's speech on open. Speech stops before either button leaves the screen and again
 * in onDestroy. The exit dialog is built once in onCreate and shown on back press; confirming it
 * ends the whole process. A logout result from SettingActivity sends the user to LoginActivity.
 */
package com.ixravia.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixravia.application.BetApplication;
import com.ixravia.dao.Common;
import com.ixravia.sleepmonitor.R;
import com.ixravia.utils.logutils.LogUtil;
import com.ixravia.utils.ttsutils.DialogUtils;
import com.orhanobut.hawk.Hawk;

public class SleepTelecontrolActivity extends Activity implements View.OnClickListener {

	private AlertDialog dialog;
	
	private ImageView iv_setting;
	private TextView tv_chair_title;
	private TextView tv_chair_target;
	private TextView tv_chair_method;
	private TextView tv_chair_start;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chair_telecontrol);
		preData();
		initView();
	}

	//会话框
	private void preData() {
		// Built before initView and reused on each back press, so onBackPressed never sees a null
		// dialog.
		dialog = DialogUtils.getDialog(this, "退出提示", "是否退出程序？", "确定", "取消");
		DialogUtils.getPositiveBtn().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// After moving the task back and finishing, the process is killed and the VM
				// exited, so nothing after these calls runs.
				moveTaskToBack(true);
				finish();
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(0);
			}
		});
	}

	private void initView() {

		iv_setting = (ImageView) findViewById(R.id.iv_setting);
		tv_chair_title = (TextView) findViewById(R.id.tv_chair_title);
		tv_chair_target = (TextView) findViewById(R.id.tv_chair_target);
		tv_chair_method = (TextView) findViewById(R.id.tv_chair_method);
		tv_chair_start = (TextView) findViewById(R.id.tv_chair_start);
		Typeface typeface = BetApplication.getAppContext().getTypeface();
		tv_chair_title.setTypeface(typeface);
		tv_chair_target.setTypeface(typeface);
		tv_chair_method.setTypeface(typeface);
		tv_chair_start.setTypeface(typeface);
		iv_setting.setOnClickListener(this);
		tv_chair_start.setOnClickListener(this);
		BetApplication.getAppContext().speaking(tv_chair_method.getText().toString());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_setting:
			Intent intent = new Intent(SleepTelecontrolActivity.this, SettingActivity.class);
			BetApplication.getAppContext().stopSpeaking();
			startActivityForResult(intent, Common.REQUEST_CODE);
			break;
		case R.id.tv_chair_start://睡觉监测
			Intent intent2;
			// Only a missing value (null) sends the user to box setup first; any stored name opens
			// monitoring.
			String chair_box_name = Hawk.get("CHAIR_BOX_NAME");
			if(chair_box_name!=null){
				intent2 = new Intent(SleepTelecontrolActivity.this, SleepMonitorActivity.class);
			}else{
				intent2 = new Intent(SleepTelecontrolActivity.this, BoxSettingActivity.class);
			}
			intent2.putExtra("COME_FROM", "CHAIR");
			BetApplication.getAppContext().stopSpeaking();
			startActivity(intent2);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BetApplication.getAppContext().stopSpeaking();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtil.e("requestCode:"+ requestCode);
		LogUtil.e("resultCode:"+ resultCode);
		// Chooses on resultCode alone, whatever the request code was.
		switch (resultCode) {
		case Common.RESULT_CODE_LOGGINOUT:
			startActivity(new Intent(this, LoginActivity.class));
			finish();
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onBackPressed() {
			// super is not called, so back never closes this screen without the dialog.
			dialog.show();
	}
}
