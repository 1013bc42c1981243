/*
 * Logs only the start and the end of speech playback, through LogUtil.e, so both appear only while
 * logging is on.
 */
package com.ixravia.utils.ttsutils;

import com.iflytek.cloud.SynthesizerListener;
import com.ixravia.utils.logutils.LogUtil;

/**
 * 语音合成回调
 */
public class TTSListener implements SynthesizerListener {

	@Override
	public void onSpeakBegin() {
		LogUtil.e("开始播放");
	}

	@Override
	public void onCompleted() {
		LogUtil.e("播放完成");
	}
}
