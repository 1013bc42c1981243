/*
 * Gives empty bodies for the BaseNetActivity callbacks listed here, so a subclass such as
 * BetBrainSleepWave overrides only what it needs; every body does nothing, so the status, data and
 * report calls are dropped.
 */
package com.ixravia.activity;

public class BaseNetActivityAdapter extends BaseNetActivity {

	@Override
	public void initView() {

	}

	@Override
	public void childDestory() {

	}

	@Override
	public void childDealBleData(byte[] byteBuf) {

	}



	@Override
	public void setStatu(String statuMsg) {


	}

	@Override
	public void setNetStatu(String statuMsg, int colorID) {


	}

	@Override
	public void ballAndValumeChange(String volume) {


	}

	@Override
	public void voiceAndHint(int time) {


	}

	@Override
	public void onRefreshExam() {


	}

	@Override
	public void analysisReport(String cmyk_brain, String cxyk_brain, String attr_brain, String words_brain,
			String seconds_brain) {


	}
}
