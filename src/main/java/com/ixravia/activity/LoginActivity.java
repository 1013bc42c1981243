/*
 * Runs the login screen: stored credentials from Hawk prefill the fields and, when both are
 * present, start a login request straight away. The login button checks the phone and password,
 * checks the network and runs the same request. The phone and password are kept in the fields
 * cardNumStr and passwordStr, which getDataTask reads on its background thread, so they must be
 * set before the task executes. A reply starting with "1|" stores the returned user data, sets
 * ISLOGINED to TRUE and moves to SleepTelecontrolActivity; other replies show a message.
 */
package com.ixravia.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixravia.net.soaputils.SoapWebServiceUtil;
import com.ixravia.sleepmonitor.R;
import com.ixravia.utils.ttsutils.ActivityCollector;
import com.ixravia.utils.ttsutils.CommonUtils;
import com.ixravia.utils.ttsutils.ConnectNetWorkUtils;
import com.ixravia.utils.ttsutils.DialogUtils;
import com.ixravia.utils.ttsutils.StringUtil;
import com.ixravia.utils.ttsutils.ToastCustom;
import com.orhanobut.hawk.Hawk;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private TextView tv_user_register;
	private EditText et_username,et_userpsw;
	private Button btn_login;
	private TextView tv_register;
	private TextView tv_forget_psw;
	private Typeface typeFace;
	private ProgressBar pb;
	public Context context;
	private AlertDialog dialog;
	public String cardNumStr;
	public String passwordStr;
	SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		context = this;
		setContentView(R.layout.activity_login);
		init();
		preData();
	}

	/**
	 * 预存用户数据
	 */
	private void preData() {
		// The flag is reset to FALSE each time this screen is created, so actionStart routes back
		// here until onPostExecute records a successful login.
		Hawk.put("ISLOGINED", "FALSE");
		cardNumStr = Hawk.get("USERNAME", "");
		passwordStr = Hawk.get("PASSWORD", "");
		et_username.setText(cardNumStr);
		// Puts the cursor after the prefilled text; with nothing stored the length is 0.
		et_username.setSelection(cardNumStr.length());
		et_userpsw.setText(passwordStr);
		et_userpsw.setSelection(passwordStr.length());
		// Auto-login runs only when both stored values are non-empty, and it uses the fields just
		// assigned.
		if(!StringUtil.isNullOrEmpty(cardNumStr) && !StringUtil.isNullOrEmpty(passwordStr)){
			new getDataTask().execute(true);
		}
		
	}

	/**
	 * 初始化启动
	 */
	private void init() {
		// The font is loaded from the app's assets and, via initFont, applied only to
		// tv_user_register.
		typeFace = Typeface.createFromAsset(getAssets(), "FZZYJW.TTF");

		tv_user_register = (TextView) findViewById(R.id.tv_user_register);
		et_username = (EditText) findViewById(R.id.et_username);
		et_username.requestFocus();
		et_userpsw = (EditText) findViewById(R.id.et_userpsw);
		// Focus is requested twice; the password field asks last.
		et_userpsw.requestFocus();
		btn_login = (Button) findViewById(R.id.btn_login);
		tv_register = (TextView) findViewById(R.id.tv_register);
		tv_forget_psw = (TextView) findViewById(R.id.tv_forget_psw);
		pb = (ProgressBar) findViewById(R.id.pb);

		initFont();
		btn_login.setOnClickListener(this);
		tv_register.setOnClickListener(this);
		tv_forget_psw.setOnClickListener(this);

	}

	private void initFont() {
		this.tv_user_register.setTypeface(typeFace);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 登录按钮
		case R.id.btn_login:
			// Trimmed input goes into the fields that getDataTask sends.
			cardNumStr=et_username.getText().toString().trim();
			et_username.setSelection(et_username.length());
			passwordStr = et_userpsw.getText().toString().trim();
			et_userpsw.setSelection(passwordStr.length());
			if (TextUtils.isEmpty(cardNumStr)) {
				Toast.makeText(LoginActivity.this, "请输入手机号", Toast.LENGTH_SHORT).show();
				break;
			}
			// Only the length is checked: "1381234567" (10 characters) is rejected, while any 11
			// characters pass.
			if(cardNumStr.length() !=11){
				Toast.makeText(getApplicationContext(), "手机号长度不对", Toast.LENGTH_LONG).show();
				break;
			}
			// The username is saved before the password check, so it is remembered even when no
			// request is made.
			Hawk.put("USERNAME", cardNumStr);
			if (TextUtils.isEmpty(passwordStr)) {
				Toast.makeText(LoginActivity.this, "请输入密码", Toast.LENGTH_SHORT).show();
				break;
			}
			startAction(cardNumStr, passwordStr);
			break;
		// 注册
		case R.id.tv_register:
			RegisterActivity.actionStart(context);
			break;
		case R.id.tv_forget_psw:
			startActivity(new Intent(this,ResetPasswordActivity.class));
			break;

		default:
			break;
		}

	}

	private void startAction(final String cardNum, final String password) {
		if (!CommonUtils.isFastDoubleClick()) {
			initSocket();
		}
	}

	/**
	 * 启动连接数据
	 */
	private void initSocket() {
		// A state of 0 is treated as no network; any other value starts the request.
		int networkState = ConnectNetWorkUtils.getNetworkState(this);
		if (networkState != 0) {
			this.pb.setVisibility(View.VISIBLE);
			new getDataTask().execute(true);

		} else {
			pb.setVisibility(View.INVISIBLE);
			dialog = DialogUtils.getDialog(LoginActivity.this, "没有可用的网络",
					"是否对网络进行设置？", "确定", "取消");
			// Listeners are attached after getDialog, to the buttons DialogUtils exposes for the
			// dialog it just built.
			DialogUtils.getPositiveBtn().setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// 跳转到网络管理
							Intent intent = new Intent();
							intent.setAction("android.net.wifi.PICK_WIFI_NETWORK");
							startActivity(intent);
						}
					});
			DialogUtils.getNegativeBtn().setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ToastCustom
									.showToast(LoginActivity.this, "请链接网络");
							dialog.dismiss();
						}
					});
			dialog.show();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event opens the dialog; returning true consumes it so the activity
		// is not closed by default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			dialog = DialogUtils.getDialog(LoginActivity.this, "提示",
					"确定要退出应用吗?", "确定", "取消");
			DialogUtils.getPositiveBtn().setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ActivityCollector.finishAll();
						}
					});
			DialogUtils.getNegativeBtn().setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
			dialog.show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private class getDataTask extends AsyncTask<Boolean, Integer, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Boolean... params) {
			String resultString = "";
			if (params[0]) {
				// The host comes from Hawk key TEST_IP_DEV, or a built-in default, plus port 8088;
				// the call is GetLogin with pStr "phone|password", e.g. "13812345678|abcd".
				resultString = SoapWebServiceUtil.getWebService(Hawk.get("TEST_IP_DEV", "203.0.113.10") + ":8088", "GetLogin", "pStr",
								cardNumStr + "|" + passwordStr);
			}
			return resultString;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A null reply shows the contact message; an empty string reaches the last branch,
			// because it neither starts with "1|" nor equals "-1".
			if (result != null) {
				if(dialog !=null){
					dialog.dismiss();
				}
				
				if (result.startsWith("1|")) {
					// The reply is split on literal pipes, and indexes 1, 4 and 5 must exist:
					// "1|42|a|b|name|pw" stores UID 42, USERNAME name and PASSWORD pw.
					String[] strs = result.split("\\|");
					Hawk.put("UID", strs[1]);
					Hawk.put("USERNAME", strs[4]);
					Hawk.put("PASSWORD", strs[5]);
					Hawk.put("ISLOGINED", "TRUE");
					startActivity(new Intent(context, SleepTelecontrolActivity.class));
					// Finishing removes this screen, so back from the next screen does not return
					// here.
					finish();
				}else if( result.equals("-1")){
					pb.setVisibility(View.INVISIBLE);
					ToastCustom
					.showToast(context, "用户名不存在,请您注册后登录?");
				} else {
					pb.setVisibility(View.INVISIBLE);
					ToastCustom.showToast(context, "用户名或密码错误");
				}
			} else {
				pb.setVisibility(View.INVISIBLE);
				ToastCustom.showToast(context, "数据库暂无您的数据,请电话联系客服");
			}
		}
	}
	
	public static void actionStart(Context context){
		// Routes by the flag written in preData and onPostExecute.
		if(Hawk.get("ISLOGINED").equals("TRUE")){
			context.startActivity(new Intent(context, SleepTelecontrolActivity.class));
		}else{
			context.startActivity(new Intent(context, LoginActivity.class));
		}
	}

	/**
	 * Only messages whose what equals ERROR_HANDLE_MESSAGE_INDEX are handled: any open dialog is
	 * closed and the message text goes to WebServiceVerify_ERRORMessage with this activity.
	 * Returning false reports the message as not consumed.
	 */
	public Handler loginActivity_handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			if (SoapWebServiceUtil.ERROR_HANDLE_MESSAGE_INDEX == msg.what) {
				String string = (String) msg.obj;
				Log.e("string", string);
				Log.e("Webservice", msg.obj.toString());
				if(dialog !=null){
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
				}
				
				SoapWebServiceUtil.WebServiceVerify_ERRORMessage(
						(String) msg.obj, (Activity) context);
			}
			return false;
		}
	});
}
