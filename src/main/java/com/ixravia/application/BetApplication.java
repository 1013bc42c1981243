/*
 * Holds process-wide services for the app. onCreate sets up logging, Hawk storage, the
 * music-stream audio manager, the speech synthesizer, a bundled font and a FileUtils instance.
 * These are exposed through getters and a static instance, and getAppContext and getFileUtils
 * return null until onCreate has run. It also maps a numeric box ID onto one of six 256-wide
 * blocks to pick a control byte and two port numbers. Xunit and Yunit scale percentages to pixels
 * from the static screen size.
 */
package com.ixravia.application;

import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;
import android.media.AudioManager;

import com.ixravia.utils.fileutils.FileUtils;
import com.ixravia.utils.logutils.LogUtil;
import com.ixravia.utils.ttsutils.TTSListener;
import com.ixravia.utils.ttsutils.TTSUtils;
import com.iflytek.cloud.SpeechSynthesizer;
import com.orhanobut.hawk.Hawk;
import com.orhanobut.hawk.LogInterceptor;

public class BetApplication extends Application {
	private AudioManager audioManager;
	private static BetApplication app;
	private SpeechSynthesizer ttsSpeaker;
	private TTSListener ttsListener;
	private Typeface typeFace;
	private static FileUtils fileUtils;
	public int maxVolume, curVolume;
	public static int width, height ;
	@Override
	public void onCreate() {
		super.onCreate();
		// Set first so that getAppContext works for any code that the following init steps reach.
		app = this;
		// Logging is configured before initAudio, which logs the volume values.
		initLog();
		//初始化HWALK
		initHawk();
		// 初始化多媒体对象
		initAudio();
		// 初始化讯飞语音合成
		initTTS();
		// 初始化字体
		initTypeface();
		
		preFile();
	}

	public void preFile() {
		fileUtils = new FileUtils();
	}
	
	public static FileUtils getFileUtils() {
		return fileUtils;
	}
	
	private void initTypeface() {
		typeFace = Typeface.createFromAsset(getAssets(), "FZZYJW.TTF");
	}

	public Typeface getTypeface() {
		return typeFace;
	}

	public static BetApplication getAppContext() {
		return app;
	}

	private void initTTS() {
		// 初始化语音合成相关参数
		TTSUtils tts = new TTSUtils(this);
		ttsSpeaker = tts.getTtsSpeaker();
		ttsListener = tts.getTtsListener();
	}

	public void speaking(String speakStr) {
		ttsSpeaker.startSpeaking(speakStr, ttsListener);
	}

	public void stopSpeaking() {
		// The guard means stopSpeaking is only called on the synthesizer while speech is in
		// progress.
		if (ttsSpeaker.isSpeaking()) {
			ttsSpeaker.stopSpeaking();
		}
	}

	// 多媒体调整
	private void initAudio() {
		audioManager = (AudioManager) this
				.getSystemService(Context.AUDIO_SERVICE);
		maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		LogUtil.e("多媒体最大的音量为:" + maxVolume);
		curVolume = getCurrentVolume();// 获取当前值
		LogUtil.e("多媒体当前音量为:" + curVolume);
	}

	// 获取多媒体的当前的音量
	public int getCurrentVolume() {
		return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC); // 获取当前值
	}

	// 设置多媒体的音量
	public void setVol(int volume) {
		// Only the upper bound is clamped: a request of 20 with a max of 15 sets 15. The flags
		// value 0 asks for no volume UI and no feedback sound.
		if (volume > maxVolume) {
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, 0);
		} else {
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
		}
	
	}

	// 初始化打印
	private void initLog() {
		LogUtil.init(true);
		LogUtil.setTag("zbt");
	}
	
	//初始化HWALK
	private void initHawk() {
		Hawk.init(this)
			    .setLogInterceptor(new LogInterceptor() {
					@Override
					public void onLog(String message) {
						// Only Hawk messages containing one of these substrings reach LogUtil; all
						// others are dropped.
						if(message.contains("Stroed") || message.contains("key:")){
							LogUtil.i("Hawk", message);
					  }
					}
				})
			    .build();
	}
	
	public byte[] getBoxControlBytes(String boxIDStr){
		byte[] controlBytes =null;
		// parseInt throws NumberFormatException for a non-numeric ID. An ID outside 1..1536 falls
		// through every branch and yields null. For example, "300" lies in 257..512 and gives
		// {0x01}.
		int box_id = Integer.parseInt(boxIDStr);
		if (box_id>=1 && box_id<=256) {
			controlBytes = new byte[] { 80 };
		}else if (box_id>=257 && box_id<=512) {
			controlBytes = new byte[] { 0x01};
		}else if (box_id>=513 && box_id<=768) {
			controlBytes = new byte[] { 0x02 };
		}else if (box_id>=769 && box_id<=1024) {
			controlBytes = new byte[] { 0x03 };
		}
		else if(box_id>=1025 && box_id<=1280){
			controlBytes = new byte[] { 0x04};
		}else if(box_id>=1281 && box_id<=1536){
			controlBytes = new byte[] { 0x05 };
		}
		
		return controlBytes;
	}
	
	public int  getPort_1(String boxIDStr){	
		int port = 0;
		int box_id = Integer.parseInt(boxIDStr);
		// Uses the same six blocks as getBoxControlBytes: "300" gives 7913, and an out-of-range ID
		// leaves 0.
		if (box_id>=1 && box_id<=256) {
			port = 7906;
		}else if (box_id>=257 && box_id<=512) {
			port = 7913;
		}else if (box_id>=513 && box_id<=768) {
			port = 7919;
		}
		else if(box_id>=769 && box_id<=1024){
			port = 7925;
		}
		else if (box_id>=1025 && box_id<=1280) {
			port = 7931;
		}
		else if(box_id>=1281 && box_id<=1536){
			port = 7937;
		}
		return port;
	}
	
	public int  getPort_2(String boxIDStr){	
		int port = 0;
		int box_id = Integer.parseInt(boxIDStr);
		// In every block port 2 is 3 above port 1, so "300" gives 7916 here; an out-of-range ID
		// gives 0.
		if (box_id>=1 && box_id<=256) {
			port = 7909;
		}else if (box_id>=257 && box_id<=512) {
			port = 7916;
		}else if (box_id>=513 && box_id<=768) {
			port = 7922;
		}
		else if(box_id>=769 && box_id<=1024){
			port = 7928;
		}else if(box_id>=1025 && box_id<=1280){
			port = 7934;
		}else if(box_id>=1281 && box_id<=1536){
			port = 7940;
		}
		return port;
	}
	
	public static int Yunit(float v){
		// Below 720, which includes the default 0 before height is assigned, v is taken as a
		// percentage of 720, so v=10 gives 72. At height 1080, v=10 gives 108.
		if(height < 720){
			return (int)(v * 7.2f);
		}else{
			return (int)(height / 100f * v);
		}
	}
	
	public static int Xunit(float v){
		// Applies the same rule against 1280: v=10 gives 128 below that width and 192 at width
		// 1920.
		if(width < 1280){
			return (int)(v * 12.8f);
		}else{
			return (int)(width / 100f * v);
		}
		
	}
	
}
