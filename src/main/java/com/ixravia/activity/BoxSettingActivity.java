/*
 * Edits the name of a device box for the brain, sleep or chair device chosen by the COME_FROM
 * intent extra, and reads and writes it in Hawk under BRAIN_BOX_NAME, SLEEP_BOX_NAME or
 * CHAIR_BOX_NAME. preData fills the field from storage or with the YFHT- prefix. A TextWatcher
 * keeps that prefix in place while the digits-only key listener limits what can be typed after it.
 * verify checks the name and saves it.
 */
package com.ixravia.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixravia.application.BetApplication;
import com.ixravia.sleepmonitor.R;
import com.orhanobut.hawk.Hawk;

public class BoxSettingActivity extends Activity implements View.OnClickListener {

	private ImageView iv_back;
	private TextView tv_boxname;
	private EditText et_boxname;
	private TextView tv_save;
	/**
	 * Prefix every box name starts with; the watcher and verify both compare against it.
	 */
	private final String FIRST_NAME = "YFHT-";
	private TextView tv_help;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_box_setting);
		initView();
		preData();
	}

	/**
	 * 从缓存中拿数据
	 */
	private void preData() {
		// Any other COME_FROM value matches none of the branches, so boxname stays null and the
		// field gets the bare prefix.
		String comefrom = getIntent().getStringExtra("COME_FROM");
		String boxname = null;
		if(comefrom.equals("BRAIN")){
			boxname = Hawk.get("BRAIN_BOX_NAME", "");
		}else if(comefrom.equals("SLEEP")){
			boxname = Hawk.get("SLEEP_BOX_NAME", "");
		}else if(comefrom.equals("CHAIR")){
			boxname = Hawk.get("CHAIR_BOX_NAME", "");
		}
		if (TextUtils.isEmpty(boxname)) {
			et_boxname.setText("YFHT-");
		} else {
			et_boxname.setText(boxname);
		}
		// Puts the cursor at the end so typing appends after the stored name or prefix.
		et_boxname.setSelection(et_boxname.getText().toString().length());
	}

	private void initView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_boxname = (TextView) findViewById(R.id.tv_boxname);
		et_boxname = (EditText) findViewById(R.id.et_boxname);
		tv_save = (TextView) findViewById(R.id.tv_save);
		tv_help = (TextView) findViewById(R.id.tv_help);

		Typeface typeface = BetApplication.getAppContext().getTypeface();
		tv_boxname.setTypeface(typeface);

		tv_help.setOnClickListener(this);
		tv_save.setOnClickListener(this);
		iv_back.setOnClickListener(this);

		// 只有数字
		DigitsKeyListener digitsKey = DigitsKeyListener
				.getInstance("0123456789");
		// Only digits can be typed; the prefix letters arrive through setText, not the keyboard.
		et_boxname.setKeyListener(digitsKey);
		et_boxname.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// If an edit removes or breaks the prefix, the whole text resets to it. The
				// setText re-enters this watcher, but the text then equals the prefix, so nothing
				// further happens.
				if (s.toString().startsWith(FIRST_NAME) == false
						|| s.length() < FIRST_NAME.length()) {
					et_boxname.setText(FIRST_NAME);
					et_boxname.setSelection(FIRST_NAME.length());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_save:
			verify();
			break;

		case R.id.tv_help:
			startActivity(new Intent(BoxSettingActivity.this,
					BoxHelpActivity.class));
			break;
		default:
			break;
		}
	}

	private void verify() {
		String boxname = et_boxname.getText().toString().trim();
		// A bare prefix counts as no name: a toast is shown and the screen stays open.
		if (boxname.equals("YFHT-")) {
			Toast.makeText(BoxSettingActivity.this, "请输入盒子名称",
					Toast.LENGTH_SHORT).show();
		} else {
			// Same COME_FROM mapping as preData; any other value saves nothing but still closes
			// the screen.
			String comefrom = getIntent().getStringExtra("COME_FROM");
			if(comefrom.equals("BRAIN")){
				Hawk.put("BRAIN_BOX_NAME", boxname);
			}else if(comefrom.equals("SLEEP")){
				Hawk.put("SLEEP_BOX_NAME", boxname);
			}else if(comefrom.equals("CHAIR")){
				Hawk.put("CHAIR_BOX_NAME", boxname);
			}
			finish();
		}
	}
}
