/*
 * Second step of a password reset: it checks the new password twice, then sends the phone number
 * saved under "TEL" and the password to the ChangePWD service from a worker thread. The handler on
 * the main thread shows the result. On success it clears the stored password, so the next login
 * needs the new one, and closes the screen.
 */
package com.ixravia.activity;

import android.app.Activity;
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
import com.ixravia.utils.logutils.LogUtil;
import com.ixravia.utils.ttsutils.CommonUtils;
import com.ixravia.utils.ttsutils.ToastCustom;
import com.orhanobut.hawk.Hawk;

public class SettingNewPasswordActivity extends Activity implements View.OnClickListener {

	private ImageView iv_back;
	private TextView tv_title;
	private TextView tv_password;
	private EditText et_password;
	private TextView tv_conform;
	private EditText et_conform;
	private Button btn_next;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_new_password);
		initView();
	}


	private void initView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_password = (TextView) findViewById(R.id.tv_password);
		et_password = (EditText) findViewById(R.id.et_password);
		tv_conform = (TextView) findViewById(R.id.tv_conform);
		et_conform = (EditText) findViewById(R.id.et_conform);
		btn_next = (Button) findViewById(R.id.btn_next);
		Typeface typeface = BetApplication.getAppContext().getTypeface();
		tv_title.setTypeface(typeface);
		tv_password.setTypeface(typeface);
		tv_conform.setTypeface(typeface);
		iv_back.setOnClickListener(this);
		btn_next.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.btn_next:
			verify();
			break;
		}
	}

	private void verify() {
		final String psw = et_password.getText().toString().trim();
		String conf = et_conform.getText().toString().trim();
		// Checks in order: empty password, fewer than 4 characters after trimming, empty
		// confirmation, mismatch, then the double-click guard; only the first failing check is
		// shown.
		if (TextUtils.isEmpty(psw)) {
			ToastCustom.showToast(SettingNewPasswordActivity.this, "密码不能为空");
		} else if(psw.length()<4){
			ToastCustom.showToast(SettingNewPasswordActivity.this, "请设置最少4位密码");
		}else if(TextUtils.isEmpty(conf)){
			ToastCustom.showToast(SettingNewPasswordActivity.this, "确认密码不能为空");
		}else if(!psw.equals(conf)){
			ToastCustom.showToast(SettingNewPasswordActivity.this, "两次输入的密码不一致");
		} else if (!CommonUtils.isFastDoubleClick()) {
			new Thread() {
				public void run() {
					String tel = Hawk.get("TEL");
					// With no number stored, the thread ends and posts no message, so the user
					// sees nothing.
					if(tel!=null){
						// Request body is "tel|password"; a parsed result starting with "1" counts
						// as success.
						String jsonStr = SoapWebServiceUtil.getWebService(Hawk.get("TEST_IP_DEV", "203.0.113.10") + ":8088", "ChangePWD",
								"pStr", tel+"|"+psw);
						
						LogUtil.e("密码修改:"+jsonStr);
						String result = SoapWebServiceUtil.isResponseError(jsonStr, null);
						LogUtil.e("密码修改:"+result);
						if (null!=result&&result.startsWith("1")) {
							handler.sendEmptyMessage(HandlerTag.MSG_SUCCEES);
						}else{
							handler.sendEmptyMessage(HandlerTag.MSG_FAIL);
						}
					}
				};
			}.start();
		}
	}
	
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if(msg.what==HandlerTag.MSG_SUCCEES){
				Hawk.put("PASSWORD", "");
				ToastCustom.showToast(SettingNewPasswordActivity.this, "密码修改成功,请重新登入!");
				finish();
			}else if(msg.what==HandlerTag.MSG_FAIL){
				ToastCustom.showToast(SettingNewPasswordActivity.this, "密码修改失败,请检查网络!");
			}
			return false;
		}
	});

}
