/*
 * Stand-in for iFlytek's synthesis callback (the speech SDK is not served by any reachable
 * registry): told when speaking begins and when it has completed.
 */
package com.iflytek.cloud;

public interface SynthesizerListener {

	void onSpeakBegin();

	void onCompleted();
}
