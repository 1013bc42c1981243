/*
 * Runs the first step of a password reset: it checks a phone number, makes a six-digit code on the
 * device and asks the SOAP service to send that code by SMS. A worker thread does the network call
 * and reports back through the handler. On success, the handler starts a one-second countdown on
 * the shared Timer, and the resend label stays disabled while it runs. When the user types back
 * the same code, the activity saves nothing more and opens SettingNewPasswordActivity, which reads
 * the number stored under "TEL".
 */
package com.ixravia.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixravia.application.BetApplication;
import com.ixravia.dao.HandlerTag;
import com.ixravia.net.soaputils.SoapWebServiceUtil;
import com.ixravia.sleepmonitor.R;
import com.ixravia.utils.ttsutils.CommonUtils;
import com.ixravia.utils.ttsutils.StringUtil;
import com.ixravia.utils.ttsutils.ToastCustom;
import com.orhanobut.hawk.Hawk;

import java.security.SecureRandom;
import java.util.Timer;
import java.util.TimerTask;

public class ResetPasswordActivity extends Activity implements View.OnClickListener {

	private ImageView iv_back;
	private TextView tv_title;
	private TextView tv_tel;
	private EditText et_tel;
	private EditText et_ver;
	private TextView tv_ver;
	private Button btn_next; 
	/**
	 * Last code sent out; 0 means no code has been made yet, since six-digit codes are never 0.
	 */
	private int verCode;
	private Timer timer;
	/**
	 * Seconds left before a resend is allowed; set to 60 on the worker thread and counted down on
	 * the main thread.
	 */
	private int timedown;
	private CountDownTimerTask task;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_password);
		initView();
		preData();
	}

	
	/**
	 * Fills the phone field with the stored login name and moves the cursor to its end. The daemon
	 * Timer made here is reused for every countdown and cancelled in onDestroy.
	 */
	private void preData() {
		timer = new Timer(true);
		String tel =Hawk.get("USERNAME", "");
		et_tel.setText(tel);
		et_tel.setSelection(tel.length());
	}


	private void initView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_tel = (TextView) findViewById(R.id.tv_tel);
		et_tel = (EditText) findViewById(R.id.et_tel);
		et_ver = (EditText) findViewById(R.id.et_ver);
		tv_ver = (TextView) findViewById(R.id.tv_ver);
		btn_next = (Button) findViewById(R.id.btn_next);
		Typeface typeface = BetApplication.getAppContext().getTypeface();
		tv_title.setTypeface(typeface);
		tv_tel.setTypeface(typeface);
		iv_back.setOnClickListener(this);
		tv_ver.setOnClickListener(this);
		btn_next.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_ver:
			getVerCode();
			break;
		case R.id.btn_next:
			toNextPage();
			break;
		}
	}

	// 跳转到下一页
	private void toNextPage() {
		String ver = et_ver.getText().toString().trim();
		if (TextUtils.isEmpty(ver)) {
			ToastCustom.showToast(ResetPasswordActivity.this, getString(R.string.RegAct_yanzhengma_null));
		} else if(verCode == 0 || !ver.equals(""+verCode)){
			ToastCustom.showToast(ResetPasswordActivity.this, getString(R.string.RegAct_yanzhengma_wrong));
		}else{
			startActivity(new Intent(ResetPasswordActivity.this, SettingNewPasswordActivity.class));
			finish();
		}
		
	}

	//获取验证码
	private void getVerCode() {
		final String tel = et_tel.getText().toString().trim();
		// Checks run in order: empty, then length not 11, then StringUtil's pattern, and only then
		// the double-click guard, so a fast second tap sends nothing.
		if (TextUtils.isEmpty(tel)) {
			ToastCustom.showToast(ResetPasswordActivity.this, "手机号不能为空");
		} else if (tel.length() != 11) {
			ToastCustom.showToast(ResetPasswordActivity.this, "手机号长度不对");
		} else if (!StringUtil.validatePhoneNumber(tel)) {
			ToastCustom.showToast(ResetPasswordActivity.this, "请输入正确的手机号");
		} else if (!CommonUtils.isFastDoubleClick()) {
			// Stored so SettingNewPasswordActivity can send the same number with the new password.
			Hawk.put("TEL", tel);
			// 获取六位验证
			verCode = 100000 + new SecureRandom().nextInt(900000);
			ToastCustom.showToast(ResetPasswordActivity.this, getString(R.string.RegAct_msg_send_before));
			new Thread() {
				public void run() {
					// Sends "tel|code|1" to GetMobile_ShortMessage on the configured host at port
					// 8088; a parsed result starting with "1" counts as sent.
					String jsonStr = SoapWebServiceUtil.getWebService(Hawk.get("TEST_IP_DEV", "203.0.113.10") + ":8088", "GetMobile_ShortMessage",
							"pStr", tel+"|"+verCode+"|"+"1");
					String result = SoapWebServiceUtil.isResponseError(jsonStr, null);
					if (result!=null&&result.startsWith("1")) {
						//发送短信成功，开始倒计时,重新发送,短信验证码
						timedown = 60;
						handler.sendEmptyMessage(HandlerTag.MSG_SUCCEES);
					} else {
						handler.sendEmptyMessage(HandlerTag.MSG_FAIL);
					}
				};
			}.start();
		}
	}
	/**
	 * Built on the main thread as a field, so every message below is handled there and may touch
	 * views. Returning false lets the Handler's own handleMessage run as well.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == HandlerTag.MSG_TIME) {
				// Each tick drops one second. The task runs first at delay 0, so the label shows
				// 59s at once; after 60 ticks the value is 0 and the task is cancelled.
				timedown--;
				if (timedown > 0) {
					tv_ver.setText("重新发送"+ timedown + "s");
					tv_ver.setEnabled(false);
				} else {
					task.cancel();
					tv_ver.setText(getString(R.string.RegAct_again_send));
					tv_ver.setEnabled(true);
				}
			} else if(msg.what==HandlerTag.MSG_SUCCEES){
				ToastCustom.showToast(ResetPasswordActivity.this, getString(R.string.RegAct_msg_send));
				// Scheduled here, on the thread that cancels the timer in onDestroy.
				if (timer != null) {
					if (task != null) {
						task.cancel();
					}
					task = new CountDownTimerTask();
					timer.schedule(task, 0, 1000);
				}
			}else if(msg.what==HandlerTag.MSG_FAIL){
				ToastCustom.showToast(ResetPasswordActivity.this, getString(R.string.RegAct_msg_send_fail));
			}
			return false;
		}
	});

	/**
	 * Timer thread tick that only posts MSG_TIME, leaving every view change to the main-thread
	 * handler.
	 */
	public class CountDownTimerTask extends TimerTask {
		@Override
		public void run() {
			handler.sendEmptyMessage(HandlerTag.MSG_TIME);
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling both stops ticks from posting to a finished activity and ends the timer
		// thread.
		if(task!=null){
			task.cancel();
			task=null;
		}
		if(timer!=null){
			timer.cancel();
			timer=null;
		}
	}
}
