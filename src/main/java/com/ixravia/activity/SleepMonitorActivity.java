/*
 * Reuses BrainHealthExamActivity, overriding switchConfig to only call isMusicStart.
 */
package com.ixravia.activity;

public class SleepMonitorActivity extends BrainHealthExamActivity {
	@Override
	public void switchConfig() {
		isMusicStart();
	}
}
