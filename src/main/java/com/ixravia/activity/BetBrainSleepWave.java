/*
 * Takes every callback from the adapter unchanged and only records the given box name in the
 * inherited boxName field.
 */
package com.ixravia.activity;

public class BetBrainSleepWave extends BaseNetActivityAdapter{

	public BetBrainSleepWave(String BOXNAME) {
		boxName = BOXNAME;
	}
	
}
