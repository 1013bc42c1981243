/*
 * Calls .NET SOAP 1.1 web services through kSOAP2 after checking connectivity, and turns known
 * error codes in replies into user messages. getWebService returns property 0 of the reply as a
 * string. It returns -1000 if the call fails and -10000 if there is no network, and both codes are
 * in errNum, so isResponseError treats them as errors. isResponseError looks a reply up in four
 * arrays kept parallel by index, posts the error text to a Handler, and returns null for a known
 * code or the reply itself otherwise.
 */
package com.ixravia.net.soaputils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.ixravia.application.BetApplication;
import com.ixravia.dao.HandlerTag;
import com.ixravia.utils.logutils.LogUtil;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * @describe Webservice调用,错误消息,请求是否联网等操作
 * 
 *
 */
public class SoapWebServiceUtil {

	public static final int ERROR_HANDLE_MESSAGE_INDEX = 10000000;

	static final String SERVICE_NS = "http://www.service.example/";
	/**
	 * Rebuilt from the IP on every networked call, so it holds the last URL used.
	 */
	static String SERVICE_URL;

	/**
	 * Entry i of errChzn, errEng, errNum and errLv all describe the same code, so the four arrays
	 * must keep the same order and length, 29 each.
	 */
	public static String[] errChzn = { "操作失败", "登录用户存在，未激活或者密码错误", "登录用户不存在", "用户名或密码错误",
			"该手机号已注册", "该身份证号已注册", "更新用户信息失败", "已过有效期", "未给用户设置权限组", "未给对应权限组设置功能选项", "更新用户信息错误",
			"身份证号不能更新", "广告最大序号出错", "广告序号加1出错", "广告有效期内激活状态未获取", "广告最大序号获取出错", "广告图片存储文件夹不存在",
			"专家申请次数已满", "申请次数字典表无数据", "短信发送其他异常", "短信请求发生异常", "短信网络错误，无法连接服务器\t", "参数错误",
			"密码错误", "内容为空", "系统内部错误", "没有网络，请连接网络!", "消息列表为空", "网络请求超时！",

	};

	public static String[] errEng = { "操作失败", "登录用户存在，未激活或者密码错误", "登录用户不存在", "用户名或密码错误",
			"该手机号已注册", "该身份证号已注册", "更新用户信息失败", "已过有效期", "未给用户设置权限组", "未给对应权限组设置功能选项", "更新用户信息错误",
			"身份证号不能更新", "广告最大序号出错", "广告序号加1出错", "广告有效期内激活状态未获取", "广告最大序号获取出错", "广告图片存储文件夹不存在",
			"专家申请次数已满", "申请次数字典表无数据", "短信发送其他异常", "短信请求发生异常", "短信网络错误，无法连接服务器\t", "参数错误",
			"密码错误", "内容为空", "系统内部错误", "没有网络，请连接网络!", "消息列表为空", "网络请求超时！",

	};

	public static String[] errNum = { "-2", "0", "-1", "-3", "9001", "9002",
			"8000", "8001", "7000", "7001", "6001", "6002", "5000", "5001",
			"5002", "XH5003", "5004", "4000", "4001", "3000", "3001", "3002",
			"1001", "1005", "2001", "9999", "-10000","2002","-1000"};
	/**
	 * Codes with level 0 are shown to the user through the Handler; 1001 (level 1) and 2002 (level
	 * 2) are only logged, though they still make the method return null.
	 */
	public static String[] errLv = { "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0",
			"0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0",
			"1", "0", "0", "0", "0", "2", "0"};

	/**
	 * @Describe 检测网络是否已连接,返回为boolean类型
	 */
	public static boolean isNetworkConnected() {
		// Uses the application context, so no Activity is needed; the result is true only when an
		// active network exists, is connected and reports CONNECTED.
		ConnectivityManager connectivity = (ConnectivityManager) BetApplication
				.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			NetworkInfo info = connectivity.getActiveNetworkInfo();
			if (info != null && info.isConnected()) {
				if (info.getState() == NetworkInfo.State.CONNECTED) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * @param IP
	 * @param methodName
	 * @param args
	 *            参数formate: 参数name,参数value,参数name,参数value ...
	 * @return 返回webservice端返回的字符串对象的toString String
	 * @Describe 真正调用webservice的方法
	 */
	public static String getWebService(String IP, String methodName,
			String... args) {

		String returnString;
		if (isNetworkConnected()) {
			SERVICE_URL = "http://" + IP + "/mainservice.asmx";

			HttpTransportSE ht = new HttpTransportSE(SERVICE_URL);
			ht.debug = true;

			// 使用SOAP1.1协议创建Envelop对象
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);

			envelope.dotNet = true;// 如果调用的是.Net 开发的WebService

			// 一个新的SoapObject实例化，指定其命名空间和方法
			SoapObject soapObject = new SoapObject(SERVICE_NS, methodName);
			// 针对不同方法分别进行参数设置

			if (args.length > 0) {
				// args alternates name and value, so ("user","a","pwd","b") adds two properties;
				// an odd count makes args[i + 1] throw outside the try below.
				for (int i = 0; i < args.length; i = i + 2) {
					// Map,name,value
					soapObject.addProperty(args[i], args[i + 1]);
				}
			}

			envelope.bodyOut = soapObject;

			try {
				ht.call(SERVICE_NS + methodName, envelope);

				// A reply body that is not a SoapObject throws here and is caught below, giving
				// -1000 like any other failure.
				SoapObject result = (SoapObject) envelope.bodyIn;

				// Only the first property is returned; a reply with no properties also maps to
				// -1000.
				int count = result.getPropertyCount();
				if (count > 0) {
					Object resStr = result.getProperty(0);
					returnString = resStr.toString();
				} else {
					returnString = "-1000";
				}
			} catch (Exception e) {
				returnString = "-1000";
				e.printStackTrace();
				LogUtil.e(e.getMessage());
			}

		} else {

			returnString = "-10000";// 未联网情况下的返回值
		}
		return returnString;
	}

	/**
	 * @Describe 错误提示
	 * @param message
	 * @param act
	 */
	public static void errorToast(String message, Activity act) {
		if (act != null) {
			Toast toast = Toast.makeText(act, message, Toast.LENGTH_LONG);
			toast.show();
		}
	}

	/**
	 * 检验服务器返回内容是否有错误,若为错误,则返回值为null,否则为服务器返回值
	 * 
	 * @param response
	 * @param hand
	 *            用于发送提示信息的Handler
	 * @return 错误时为null,否则为response
	 */
	public static String isResponseError(String response, Handler hand) {
		// The loop does not stop at a match, but errNum has no repeated codes, so at most one
		// entry sets index; response must not be null, since equals is called on it.
		int index = -1;
		for (int i = 0; i < errNum.length; i++) {
			if (response.equals(errNum[i])) {
				index = i;
				LogUtil.e("错误等级:Lv" + errLv[index]);
				// For "-10000", i is 26 and the level is "0", so the Handler gets MSG_ERROR with
				// the no-network text.
				if(errLv[i].equals("0")){
					if(hand != null){
						Message msg = new Message();
						msg.what=HandlerTag.MSG_ERROR;
						msg.obj = errChzn[i];
						hand.sendMessage(msg);
					}
				}
				LogUtil.e("校验结果:错误原因 --> " + errChzn[i]);
			}
		}
		// Sent for every response, error or not, and always after any MSG_ERROR, so the same
		// Handler receives the error text first.
		if (hand != null) {
			hand.obtainMessage(HandlerTag.WEBSERVICE_CALLBACK, 0, 0, null)
					.sendToTarget();
		}

		if (index == -1) {
			return response;
		} else {
			return null;
		}
	}

	/**
	 * @Describe 显示错误提示
	 */
	public static void WebServiceVerify_ERRORMessage(String message,
			Activity act) {
		if (act != null) {
			Toast toast = Toast.makeText(act, message, Toast.LENGTH_SHORT);
			toast.show();

		}
	}
}
