/*
 * Lets the user pick one of two server addresses, taken from the text of the two radio buttons,
 * and stores the choice in Hawk under TEST_IP_DEV.
 */
package com.ixravia.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ixravia.sleepmonitor.R;
import com.ixravia.utils.ttsutils.ToastCustom;
import com.orhanobut.hawk.Hawk;

public class IPSettingActivity extends Activity {

	private RadioGroup rb_root;
	private RadioButton rb_ip1;
	private RadioButton rb_ip2;
	private Button tv_save;
	private String iP1;
	private String iP2;
	private ImageView iv_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ip_choose);
		initView();
	}

	private void initView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		rb_root = (RadioGroup) findViewById(R.id.rb_root);
		rb_ip1 = (RadioButton) findViewById(R.id.rb_ip1);
		rb_ip2 = (RadioButton) findViewById(R.id.rb_ip2);
		tv_save = (Button) findViewById(R.id.tv_save);

		iP1 = rb_ip1.getText().toString();
		iP2 = rb_ip2.getText().toString();

		// Any stored value other than the first button's text, including one that matches neither
		// button, checks the second button.
		if (Hawk.get("TEST_IP_DEV", "203.0.113.10")
				.equals(iP1)) {
			rb_ip1.setChecked(true);
			rb_ip2.setChecked(false);
		} else {
			rb_ip1.setChecked(false);
			rb_ip2.setChecked(true);
		}
		// The listener is attached after the initial check, so setting up the screen writes
		// nothing; each later change is saved at once and shown in a toast.
		rb_root.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// IP stays empty only if an unknown id arrives.
				String IP = "";
				if (checkedId == R.id.rb_ip1) {
					IP = iP1;
				} else if (checkedId == R.id.rb_ip2) {
					IP = iP2;
				}
				ToastCustom.showToast(IPSettingActivity.this, "IP:" + IP);
				Hawk.put("TEST_IP_DEV", IP);
			}
		});
		iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The choice is already saved when it changes, so save only closes the screen.
		tv_save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}
}
