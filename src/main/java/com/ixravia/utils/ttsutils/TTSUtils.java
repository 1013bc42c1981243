/*
 * Creates one speech synthesizer for the given context and one TTSListener, then hands both out
 * unchanged, so every caller pairs the same listener with that synthesizer.
 */
package com.ixravia.utils.ttsutils;

import android.content.Context;

import com.iflytek.cloud.SpeechSynthesizer;

/**
 * 语音合成初始化, 提供合成对象和合成回调
 */
public class TTSUtils {

	private SpeechSynthesizer ttsSpeaker;
	private TTSListener ttsListener;

	public TTSUtils(Context context) {
		ttsSpeaker = SpeechSynthesizer.createSynthesizer(context);
		ttsListener = new TTSListener();
	}

	public SpeechSynthesizer getTtsSpeaker() {
		return ttsSpeaker;
	}

	public TTSListener getTtsListener() {
		return ttsListener;
	}
}
