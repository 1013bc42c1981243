/*
 * Shows the box-name help layout; the back arrow only finishes this screen, so the user returns to
 * whichever screen opened it.
 */
package com.ixravia.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.ixravia.sleepmonitor.R;

/**
 * 盒子名称说明
 */
public class BoxHelpActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_box_help);
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
