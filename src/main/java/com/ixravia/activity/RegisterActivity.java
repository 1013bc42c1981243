/*
 * Handles registration in two steps. Requesting a code reads the name and phone, stores them in
 * Hawk, creates a random six-digit code and sends it with the phone through AsyncAuthCode. On
 * success, CountThread posts runnableUi once a second to run a 60-second countdown on the code
 * button. Registering reads the name and phone back from Hawk, checks the typed code against the
 * generated one and builds a pipe-separated record that AsyncRegisterInfo sends. Running tasks are
 * cancelled in onPause, and the counting thread is interrupted in onDestroy.
 */
package com.ixravia.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.security.SecureRandom;

import com.ixravia.net.soaputils.SoapWebServiceUtil;
import com.ixravia.sleepmonitor.R;
import com.ixravia.utils.logutils.LogUtil;
import com.ixravia.utils.ttsutils.ActivityCollector;
import com.ixravia.utils.ttsutils.CommonUtils;
import com.ixravia.utils.ttsutils.DialogUtils;
import com.ixravia.utils.ttsutils.StringUtil;
import com.ixravia.utils.ttsutils.ToastCustom;
import com.orhanobut.hawk.Hawk;

public class RegisterActivity extends BaseActivity implements View.OnClickListener{
    

	private TextView tv_login;
	private EditText et_username;
	private EditText et_phone;
	private EditText et_authcode;
	private EditText et_password;
	private Button btn_authcode;
	private Button btn_login;
	private TextView tv_username;
	private TextView tv_phone;
	private TextView tv_authcode;
	private TextView tv_password;
	private Typeface typeFace;
	private Handler handler;
	private CountThread countThread;
	private AlertDialog dialog;
	private String authcode;
	/**
	 * Holds the code made by getAuthCode; it is sent to the server and compared in getLogin.
	 */
	public String mb_smsYanzhengmaString="";
    /**
     * Seconds since the last successful send; it is reset to 0 before each new CountThread.
     */
    private int passedSeconds=0;
    private int timenumber=60;
	private String username;
	private String phonenum;
	/**
	 * This flag is static, so all instances share it; MyHandler clears it 2 seconds after exit
	 * sets it.
	 */
	private static boolean isExit = false;
	private String password;
	private String info;
	private String authCodeString="";
	private AsyncAuthCode asyncAuthCode;
	private AsyncRegisterInfo asyncRegisterInfo;
	public Context context;

	/**
	 * Error messages are passed on with a null activity.
	 */
	public Handler registerActivity_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (SoapWebServiceUtil.ERROR_HANDLE_MESSAGE_INDEX == msg.what) {
				SoapWebServiceUtil.WebServiceVerify_ERRORMessage((String) msg.obj, null);
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context =this;
		this.setContentView(R.layout.activity_register);
		init();
		// The handler is created on the main thread, so runnables that CountThread posts through
		// it run on the UI thread; exit also uses it.
		handler=new MyHandler();
	}

	private void init() {
		this.typeFace = Typeface.createFromAsset(getAssets(), "FZZYJW.TTF");
        this.tv_login=(TextView) findViewById(R.id.tv_login);
        this.tv_username=(TextView) findViewById(R.id.tv_username);
        this.et_username=(EditText) findViewById(R.id.et_username);
        this.et_username.requestFocus();
        this.tv_phone=(TextView) findViewById(R.id.tv_phone);
        this.et_phone=(EditText) findViewById(R.id.et_phone);
        this.et_phone.requestFocus();
        this.tv_authcode=(TextView) findViewById(R.id.tv_authcode);
        this.et_authcode=(EditText) findViewById(R.id.et_authcode);
        this.et_authcode.requestFocus();
        this.btn_authcode=(Button) findViewById(R.id.btn_authcode);
        this.tv_password=(TextView) findViewById(R.id.tv_password);
        this.et_password=(EditText) findViewById(R.id.et_password);
        this.et_password.requestFocus();
        this.btn_login=(Button) findViewById(R.id.btn_login);
        initFont();
        this.btn_authcode.setOnClickListener(this);
        this.btn_login.setOnClickListener(this);
	}

	private void initFont() {
		this.tv_login.setTypeface(typeFace);
		this.tv_username.setTypeface(typeFace);
		this.tv_phone.setTypeface(typeFace);
		this.tv_authcode.setTypeface(typeFace);
		this.tv_password.setTypeface(typeFace);
	}	
	 Runnable runnableUi=new  Runnable(){ 
        @Override 
        public void run() { 
        	// With passedSeconds 15 the button shows 45 and stays disabled.
        	btn_authcode.setText("重新发送("+ (timenumber-passedSeconds)+")");
        	btn_authcode.setEnabled(false);
            //更新界面 
            if(passedSeconds==timenumber){
            	btn_authcode.setEnabled(true);
            	btn_authcode.setText("重新获取");
            	btn_authcode.setClickable(true);
            	if (asyncAuthCode != null&& asyncAuthCode
						.getStatus() == AsyncTask.Status.RUNNING) {
            		asyncAuthCode.cancel(true);
            		asyncAuthCode = null;
            	}
            	// Drops any copies of runnableUi still queued.
            	handler.removeCallbacks(runnableUi);
            }
        } 

    }; 
    
	
	
/**
 * 注册
 * */
	private boolean getLogin() {
		this.authcode=et_authcode.getText().toString().trim();
		this.et_authcode.setSelection(authcode.length());
		this.password=et_password.getText().toString().trim();
		this.et_password.setSelection(password.length());
		// The name and phone come from Hawk, as saved by the last getAuthCode, not from the
		// current text fields.
		this.username=Hawk.get("username", "");
		this.phonenum=Hawk.get("phonenum", "");
		if (this.username.equals("") || this.username == null) {
			ToastCustom.showToast(context, "请输入用户名");
		} else if (TextUtils.isEmpty(phonenum)) {
			ToastCustom.showToast(context, "请输入手机号");
		}else if(!StringUtil.validatePhoneNumber(phonenum)){
			Toast.makeText(this, "请检查手机号格式是否正确", Toast.LENGTH_SHORT).show();
		}
		else if (authcode.equals("") || authcode == null) {
			ToastCustom.showToast(context, "请填写验证码");
		}else if(!authcode.equals(mb_smsYanzhengmaString)){
			ToastCustom.showToast(context, "请输入正确的验证码");
		}
		else if (TextUtils.isEmpty(password)) {
			ToastCustom.showToast(context, "请输入密码");
		}else{
			// At least four characters are required: "abc" fails and "abcd" passes.
			if(password.length()>=4){
				// Layout: name, an empty field, phone, password, a fixed run of separators, then
				// "|^" 26 times and a final "|0"; e.g. "li||13812345678|abcd||^||||^|^|^||"
				// followed by the repeats.
				info=username+"||"+phonenum+"|"+password+"||^||||^|^|^||";
				for (int i = 0; i < 26; i++) {
					info+="|^";
				}
				info+="|0";
				return true;
			}else{
				ToastCustom.showToast(context, "请输入至少四位密码");
			}
					 
		}
		return false;
	}

	/**
	 * 获取验证码
	 * */
	private boolean getAuthCode() {
		this.username=et_username.getText().toString().trim();
		this.et_username.setSelection(username.length());
		this.phonenum = et_phone.getText().toString().trim();
		this.et_phone.setSelection(phonenum.length());
		
		/**
		 * 数据暂存
		 * */
		
		 Hawk.put("username",username);
		 // Both values are stored before validation, so even an invalid phone replaces the saved
		 // one.
		 Hawk.put("phonenum",phonenum);
		 if(phonenum.equals("")){
			 ToastCustom.showToast(context, "手机号码不能为空");
		 }else if(!StringUtil.validatePhoneNumber(phonenum)){
			 ToastCustom.showToast(context, "请检查手机号格式是否正确");
		 }
		 else if(!CommonUtils.isFastDoubleClick()) {
				// 六位验证码 100000-999999
				int numcode=new SecureRandom().nextInt(900000)+100000;
				mb_smsYanzhengmaString=Integer.toString(numcode);
				return true;
		 }
		 return false;
	}
	public static void actionStart(Context context){
		Intent register_start=new Intent(context,RegisterActivity.class);
		context.startActivity(register_start);
	}
	
	 @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
			// A single press finishes the screen; a held key with repeats goes to exit(). Both
			// cases still reach super.onKeyDown.
			if (keyCode == KeyEvent.KEYCODE_BACK){
				if (event.getRepeatCount() == 0) {
					finish();
				} else {
					exit();
				}
			}
			return super.onKeyDown(keyCode, event);
		}
	 
	 /**
	  * The first call sets isExit and posts message 0 after 2000 ms so MyHandler clears it; a call
	  * inside that window shows the quit dialog.
	  */
	 private void exit() {
			if (!isExit) {
				isExit = true;
				ToastCustom.showToast(context, "再按一次退出程序");
				handler.sendEmptyMessageDelayed(0, 2000);
			} else {
				dialog = DialogUtils.getDialog(this, "提示", "确定要退出应用吗?", "确定", "取消");
				DialogUtils.getPositiveBtn().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ActivityCollector.finishAll();
					}
				});
				DialogUtils.getNegativeBtn().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.show();
			}
		}
	
    /**  
    * 定义一个要刷新UI的线程  
    */   
   private class CountThread extends Thread{ 
       @Override 
       public void run() { 
           // The body runs for passedSeconds 0 through 60, so 61 posts about a second apart; an
           // interrupt ends the thread through the catch.
           while(passedSeconds < timenumber+1){ 
               try { 
            	   handler.post(runnableUi); 
                   Thread.sleep(1000);
                   ++passedSeconds;
               } catch (InterruptedException e) { 
                   e.printStackTrace(); 
                   return;
               } 
           } 
       } 
   } 
	 
	
   private class AsyncAuthCode extends AsyncTask<Void, Integer, String>{

	
	@Override
	protected String doInBackground(Void... params) {
		// Sends "phone|code|0" to GetMobile_ShortMessage.
		authCodeString=SoapWebServiceUtil.getWebService(Hawk.get("TEST_IP_DEV", "203.0.113.10") + ":8088", "GetMobile_ShortMessage", "pStr", phonenum+"|"+mb_smsYanzhengmaString+"|"+"0");
		LogUtil.e("authCodeString:"+authCodeString);
		return authCodeString;
	}

	@Override
	protected void onPostExecute(String result) {
		if(result != null){
			String[] successed = result.split("\\|");

			// A first field of "1" means the code was sent; a null reply does nothing.
			if(successed.length>0 && successed[0].equals("1")){
				btn_authcode.setClickable(false);
				
				ToastCustom.showToast(context, "验证码已发送，请注意查收！");
				passedSeconds=0;
				countThread = new CountThread();
				countThread.start();
			}else if(!StringUtil.validatePhoneNumber(phonenum)){
				ToastCustom.showToast(context, "请检查手机号格式是否正确");
			}
			else {
				ToastCustom.showToast(context,"该手机号已注册，请直接登录....");
			}
		
		}

		
	}
	   
   }
   
   
   
   
   private class AsyncRegisterInfo extends AsyncTask<Void, Integer, String>{
		private String registerInfoStr;
		@Override
		protected String doInBackground(Void... params) {
			registerInfoStr=SoapWebServiceUtil.
					getWebService(Hawk.get("TEST_IP_DEV", "203.0.113.10") + ":8088", "InsertRegisterUserInfo_ShortMessage", "pStr", info);
		
			return registerInfoStr;
		}

		@Override
		protected void onCancelled() {
			btn_login.setClickable(true);
		}

		@Override
		protected void onPostExecute(String result) {
			if(result !=null && !result.equals("")){
				String[] successed = result.split("\\|");
				// Success needs at least two fields and a first field of "1", e.g. "1|ok". A reply
				// such as "0|x" shows no message but still re-enables the button.
				if(successed.length>1 &&successed[0].equals("1")){
					ToastCustom.showToast(context, "注册成功");
					finish();
				}
			} else {
				ToastCustom.showToast(context, "注册失败");
			}
			btn_login.setClickable(true);
			
			
			
			
		}
	   
   }
   
	 
	
	private class MyHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Any message clears the flag; only message 0 is ever sent.
			isExit = false;
		}
	}
    
    @Override 
	protected void onPause() {
    	if (this.asyncAuthCode != null && this.asyncAuthCode
				.getStatus() == AsyncTask.Status.RUNNING) {
		   this.asyncAuthCode.cancel(true);
		   this.asyncAuthCode = null;
	   }
    	if (this.asyncRegisterInfo !=null && this.asyncRegisterInfo.getStatus()==AsyncTask.Status.RUNNING) {
    		this.asyncRegisterInfo.cancel(true);
    		this.asyncRegisterInfo =null;
    	}
    	super.onPause();
    	
	}

	@Override
	protected void onDestroy() {
		// The interrupt makes sleep throw, so the counting thread stops posting to this activity.
		if (this.countThread != null) {
			this.countThread.interrupt();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			if (!this.getLogin()) {
				break;
			}
			this.asyncRegisterInfo = new AsyncRegisterInfo();
			//防止重复点击
			this.btn_login.setClickable(false);
			this.asyncRegisterInfo.execute();
			if (CommonUtils.isFastDoubleClick()) {
				
			}
			break;
		case R.id.btn_authcode:
			if (!this.getAuthCode()) {
				break;
			}
			// A new task is created for each request because an AsyncTask instance can be executed
			// only once.
			this.asyncAuthCode=new AsyncAuthCode();
			this.asyncAuthCode.execute();
			break;
			

		default:
			break;
		}
	}
}
