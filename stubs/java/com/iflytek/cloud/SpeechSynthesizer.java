/*
 * Stand-in for iFlytek's SpeechSynthesizer (the speech SDK is not served by any reachable
 * registry): hands the text on to Android's own android.speech.tts.TextToSpeech.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

public class SpeechSynthesizer {

	private final TextToSpeech tts;
	private SynthesizerListener listener;

	private SpeechSynthesizer(Context context) {
		tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
			@Override
			public void onInit(int status) {
			}
		});
		tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
			@Override
			public void onStart(String utteranceId) {
				if (listener != null) {
					listener.onSpeakBegin();
				}
			}

			@Override
			public void onDone(String utteranceId) {
				if (listener != null) {
					listener.onCompleted();
				}
			}

			// Errors are reported as plain completion, so a listener cannot tell them apart;
			// iFlytek instead passes the error to onCompleted.
			@Override
			public void onError(String utteranceId) {
				onDone(utteranceId);
			}
		});
	}

	public static SpeechSynthesizer createSynthesizer(Context context) {
		return new SpeechSynthesizer(context);
	}

	public int startSpeaking(String text, SynthesizerListener listener) {
		this.listener = listener;
		return tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, "tts");
	}

	public boolean isSpeaking() {
		return tts.isSpeaking();
	}

	public void stopSpeaking() {
		tts.stop();
	}
}
