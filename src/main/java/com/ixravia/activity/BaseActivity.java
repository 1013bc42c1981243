/*
 * Registers every screen built on it with ActivityCollector in onCreate and removes it in
 * onDestroy, so ActivityCollector.finishAll can close whichever are still open.
 */
package com.ixravia.activity;

import android.app.Activity;
import android.os.Bundle;

import com.ixravia.utils.ttsutils.ActivityCollector;

/**
 * 引导、登录、注册界面的基类, 记入 ActivityCollector 以便退出应用时一起关闭
 */
public class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityCollector.addActivity(this);
	}

	@Override
	protected void onDestroy() {
		ActivityCollector.removeActivity(this);
		super.onDestroy();
	}
}
