/*
 * Shows a paged first-run guide unless the Hawk flag IS_FIRST_OPPEN is already "FALSE"; in that
 * case it goes straight to LoginActivity.actionStart and closes. The page dots in pointLLayout
 * follow MyScrollLayout: its listener passes each new page to setcurrentPoint, which enables the
 * old dot and disables the new one, so the disabled dot marks the current page. The start button
 * records the guide as seen. It then opens SleepTelecontrolActivity when ISLOGINED is "TRUE",
 * otherwise LoginActivity, and finishes.
 */
package com.ixravia.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixravia.sleepmonitor.R;
import com.ixravia.widget.MyScrollLayout;
import com.ixravia.widget.OnViewChangeListener;
import com.orhanobut.hawk.Hawk;

public class GuideActivity extends BaseActivity implements OnViewChangeListener {

    private MyScrollLayout mScrollLayout;
    private RelativeLayout rl_guide3;
    private LinearLayout pointLLayout;
    private ImageView[] imgs;

    private int count;
    private int currentItem;
    private Button startBtn;

    private Typeface typeFace;
    private TextView tv, tv_2;
    private TextView tv2, tv2_2;
    private TextView tv3, tv3_2;
    public Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // 引导页已看过, 直接去登录或主界面
        if (Hawk.get("IS_FIRST_OPPEN", "TRUE").equals("FALSE")) {
            LoginActivity.actionStart(context);
            finish();
            return;
        }
        setContentView(R.layout.activity_guide);
        initView();
    }

    private void initView() {
        // The font is loaded from the app's assets each time the guide is shown.
        typeFace = Typeface.createFromAsset(getAssets(), "FZZYJW.TTF");
        mScrollLayout = (MyScrollLayout) findViewById(R.id.ScrollLayout);
        rl_guide3 = (RelativeLayout) findViewById(R.id.rl_guide3);
        pointLLayout = (LinearLayout) findViewById(R.id.llayout);

        tv = (TextView) findViewById(R.id.tv);
        tv_2 = (TextView) findViewById(R.id.tv_2);
        tv2 = (TextView) findViewById(R.id.tv2);
        tv2_2 = (TextView) findViewById(R.id.tv2_2);
        tv3 = (TextView) findViewById(R.id.tv3);
        tv3_2 = (TextView) findViewById(R.id.tv3_2);
        startBtn = (Button) findViewById(R.id.startBtn);
        startBtn.setOnClickListener(onClick);

        initFont();

        // One dot per page: pointLLayout must hold at least as many ImageView children as the
        // scroll layout has pages, or the cast or the index fails.
        count = mScrollLayout.getChildCount();
        imgs = new ImageView[count];

        for (int i = 0; i < count; i++) {
            imgs[i] = (ImageView) pointLLayout.getChildAt(i);
            imgs[i].setEnabled(true);
            imgs[i].setTag(i);
        }

        currentItem = 0;
        // Page 0 starts as the current page.
        imgs[currentItem].setEnabled(false);
        mScrollLayout.SetOnViewChangeListener(this);
    }

    private void initFont() {
        tv.setTypeface(typeFace);
        tv_2.setTypeface(typeFace);
        tv2.setTypeface(typeFace);
        tv2_2.setTypeface(typeFace);
        tv3.setTypeface(typeFace);
        tv3_2.setTypeface(typeFace);
    }

    @Override
    public void OnViewChange(int position) {
        setcurrentPoint(position);
    }

    private void setcurrentPoint(int position) {
        // Ignores out-of-range pages and repeats: with 3 pages, position 3 or -1 returns, as does
        // a second call for the current page.
        if (position < 0 || position > count - 1 || currentItem == position) {
            return;
        }

        imgs[currentItem].setEnabled(true);
        imgs[position].setEnabled(false);
        currentItem = position;
    }

    private View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.startBtn:
                    mScrollLayout.setVisibility(View.GONE);
                    pointLLayout.setVisibility(View.GONE);
                    // Written before navigating, so the next launch skips the guide whichever
                    // screen opens.
                    Hawk.put("IS_FIRST_OPPEN", "FALSE");

                    // 检查服务器是否已经登陆成功
                    if (Hawk.get("ISLOGINED", "FALSE").equals("TRUE")) {
                        context.startActivity(new Intent(context,
                                SleepTelecontrolActivity.class));
                    } else {
                        // 没有成功就重新登陆
                        context.startActivity(new Intent(context, LoginActivity.class));
                    }
                    finish();
                    break;
                default:
                    break;
            }
        }
    };
}
