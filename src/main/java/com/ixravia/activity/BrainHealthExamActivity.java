/*
 * Runs the brain health exam screen. initView binds the views, starts looping background music and
 * schedules an automatic exit at the clock time stored under AUTO_EXIT_EXAM. BaseNetActivity
 * callbacks drive the screen: raw data goes to the wave view, volume strings set the system volume
 * and pulse the ball image, count updates refresh the counter, and status strings refresh the
 * labels. The from field carries the ball's last scale between volume updates. childDestory
 * releases the player and timer that initData and setAutoExit create.
 */
package com.ixravia.activity;

import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixravia.application.BetApplication;
import com.ixravia.sleepmonitor.R;
import com.ixravia.utils.logutils.LogUtil;
import com.ixravia.utils.ttsutils.ToastCustom;
import com.ixravia.widget.WaveView;
import com.orhanobut.hawk.Hawk;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class BrainHealthExamActivity extends BaseNetActivity implements View.OnClickListener {

    private TextView tv_statu; // 连接状态
    private TextView tv_time; // 次数
    private ImageView iv_ball; // 脑电波
    private ImageView iv_back; // 返回按钮
    private WaveView wv_wave; // 波形左侧帧动画
    public ImageView iv_sound; // 声音
    private TextView tv_net_color, tv_net_statu; // 小球和网络连接状态
    private TextView tv_start_write; // 开始写测试数据
    private LinearLayout ll_sound;
    private TextView tv_sound;
    private MediaPlayer mediaPlayer;
    /**
     * Scale the ball reached at the end of the last volume update; the next animation starts from
     * it, and 1.0 is full size.
     */
    private float from = 1.0f;
    public boolean isMusicStart = true;
    /**
     * Makes the first voiceAndHint call show a count of 1 whatever value arrives.
     */
    public boolean isFirstExam = true;
    private ExitAppTask exitAppTask;
    private Timer exitTimer;
    /**
     * True once an exit task is scheduled, so setAutoExit cancels it before scheduling another.
     */
    private boolean isStartExit = false;
    private Chronometer c_timer;
    private AccelerateDecelerateInterpolator accelerateDecelerateInterpolator;
    private MyAnimatiorListener animatiorListener;
    /**
     * Set by MyAnimatiorListener: false while a ball scale animation runs, true after it ends.
     */
    private boolean isAnimationEnd = true;

    @Override
    public void initView() {
        setContentView(R.layout.activity_brain_health_exam);

        iv_back = (ImageView) findViewById(R.id.iv_setting);
        tv_statu = (TextView) findViewById(R.id.tv_statu);
        tv_time = (TextView) findViewById(R.id.tv_time);
        iv_ball = (ImageView) findViewById(R.id.iv_ball);
        wv_wave = (WaveView) findViewById(R.id.wv_wave);
        iv_sound = (ImageView) findViewById(R.id.iv_sound);
        tv_net_color = (TextView) findViewById(R.id.tv_net_color);
        tv_net_statu = (TextView) findViewById(R.id.tv_net_statu);
        tv_start_write = (TextView) findViewById(R.id.tv_start_write);
        ll_sound = (LinearLayout) findViewById(R.id.ll_sound);
        tv_sound = (TextView) findViewById(R.id.tv_sound);
        c_timer = (Chronometer) findViewById(R.id.c_timer);

        Typeface typeface = BetApplication.getAppContext().getTypeface();
        tv_net_statu.setTypeface(typeface);
        tv_time.setTypeface(typeface);
        tv_sound.setTypeface(typeface);

        iv_back.setOnClickListener(this);
        ll_sound.setOnClickListener(this);
        tv_start_write.setOnClickListener(this);

        // Runs after the views are bound because setAutoExit starts c_timer.
        initData();
    }

    private void initData() {
        // The player is created once and looped, so a later call only restarts playback.
        if (mediaPlayer == null) {
            mediaPlayer = MediaPlayer.create(this, R.raw.exam_background);
            mediaPlayer.setLooping(true);
        }
        mediaPlayer.start();
        animatiorListener = new MyAnimatiorListener();
        // 新建缩放动画的插入器
        accelerateDecelerateInterpolator = new AccelerateDecelerateInterpolator();
        switchConfig();
        preExitDialog();
        setAutoExit();
    }

    private void setAutoExit() {
        /**
         * 设置程序启动定时运行
         */
        exitTimer = new Timer(true);
        // Chronometer counts elapsed time from this moment.
        c_timer.setBase(SystemClock.elapsedRealtime());
        c_timer.start();
        // Stored as "HH:mm" text; with nothing stored, only a hint toast appears and no exit is
        // scheduled.
        String sleepTime = Hawk.get("AUTO_EXIT_EXAM");
        if (sleepTime == null) {
            ToastCustom.showToast(this, "您可以在设置中配置退出时间！");
        } else {
            LogUtil.e("睡眠时间:" + sleepTime);
            SimpleDateFormat dateFromate = new SimpleDateFormat("HH:mm", Locale.getDefault());
            String currentDate = dateFromate.format(new Date());
            LogUtil.e("当前时间:" + currentDate);

            long diff = 0;/// 单位：毫秒
            try {
                // Both strings parse onto the same day, so only the hour and minute difference
                // counts.
                Date sleep = dateFromate.parse(sleepTime);
                Date curre = dateFromate.parse(currentDate);
                // Example: stop at 23:00 and now 22:30 gives 1,800,000 ms.
                if (sleep.getTime() > curre.getTime()) {
                    diff = sleep.getTime() - curre.getTime();
                    LogUtil.e("睡眠时间大于当前时间" + diff);
                } else {
                    // A stop time at or before now means the next day: stop 07:00 and now 23:00
                    // gives 86,400,000 + 25,200,000 − 82,800,000 = 28,800,000 ms, eight hours.
                    // Equal times give a full day.
                    diff = 24 * 60 * 60 * 1000 + sleep.getTime() - curre.getTime();
                    LogUtil.e("睡眠时间小于当前时间" + diff);
                }
            } catch (ParseException e) {
                // On a parse failure diff stays 0, so the toast shows zero and the task is
                // scheduled with no delay.
                e.printStackTrace();
            }
            // diff is at most one day here, so days is 0 except when stop equals now, which shows
            // 1 day 0 hours.
            long days = diff / (1000 * 60 * 60 * 24);
            long hours = (diff - days * (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
            long minutes = (diff - days * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60)) / (1000 * 60);
            ToastCustom.showToast(this,
                    "程序运行:" + days + "天" + hours + "小时" + minutes + "分钟后退出");
            // Cancels any earlier task before a new one replaces it.
            if (isStartExit) {
                LogUtil.e("取消退出任务");
                exitAppTask.cancel();
            }
            LogUtil.e("开始新的退出任务");
            exitAppTask = new ExitAppTask();
            exitTimer.schedule(exitAppTask, diff);
            isStartExit = !isStartExit;
        }
    }

    public void switchConfig() {
    }

    @Override
    public void onRefreshExam() {
    }

    /**
     * 设置声音开关
     */
    protected void isMusicStart() {
        // Flips the flag first; iv_sound is selected while the sound is muted.
        isMusicStart = !isMusicStart;
        iv_sound.setSelected(!isMusicStart);
        if (isMusicStart) {
            mediaPlayer.start();
            tv_sound.setText("声音");
        } else {
            // The label changes to the mute text only if the player was actually playing.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                tv_sound.setText("静音");
            }
        }
    }

    public class ExitAppTask extends TimerTask {

        @Override
        public void run() {
            // Runs on the Timer thread. It cancels itself and clears exitTimer so childDestory
            // skips cancelling the timer, then closes the screen.
            exitAppTask.cancel();
            exitTimer = null;
            finish();
        }
    }

    @Override
    public void childDestory() {
        // Releases the player, stops the wave view and cancels the auto exit when the base class
        // tears down.
        app.stopSpeaking();
        // mediaPlayer is set to null after release, so a second teardown does not touch a released
        // player.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        wv_wave.WaveStop();
        if (exitTimer != null) {
            exitTimer.cancel();
        }
    }

    @Override
    public void childDealBleData(byte[] byteBuf) {
        // Raw bytes are passed on only while the wave view is not GONE.
        if (wv_wave.getVisibility() != View.GONE)
            wv_wave.setData(byteBuf);
    }

    @Override
    public void setStatu(String statuMsg) {
        tv_statu.setText(statuMsg);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_setting:
                exitDialog.show();
                break;
            case R.id.ll_sound:
                /**
                 * 声音播放停止
                 */
                isMusicStart();
                break;
            case R.id.tv_start_write:/*
                                 * 蓝牙数据存储按钮点击事件
								 */
                isWrittingNative = !isWrittingNative;
                if (isWrittingNative) {
                    Toast.makeText(this, "开始存储蓝牙数据到本地", Toast.LENGTH_SHORT).show();
                    tv_start_write.setText("点击结束本地数据存储");
                } else {
                    Toast.makeText(this, "结束存储蓝牙数据", Toast.LENGTH_SHORT).show();
                    tv_start_write.setText("开始本地存储蓝牙数据");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void setNetStatu(final String statuMsg,final int colorID) {
        // Posted to the UI thread so the views can be updated from whichever thread calls this.
        BrainHealthExamActivity.this.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                tv_net_color.setBackgroundResource(colorID);
                tv_net_statu.setText(statuMsg);
            }
        });
    }

    @Override
    public void ballAndValumeChange(String volume) {
        // Example: volume "100" sets the system volume to maxVolume × 140 / 255, cast to int.
        int musicVolue = (int) (app.maxVolume * (Float.valueOf(volume) + 40) / 255);
        app.setVol(musicVolue);
        // Parsed again as an int, so the string must be a whole number or parseInt throws.
        int vol = Integer.parseInt(volume);
        // Values under 80 are raised by 60: "50" becomes 110, a target scale of 110/255 ≈ 0.43.
        if (vol < 80) {
            vol += 60;
        }
        float to = Float.valueOf(vol) / 255;
        // Each step is held within 0.1 of the last scale: the first call with "100" targets 0.39,
        // but starting from 1.0 it gets 0.9.
        if ((to - from) > 0.1) {
            to = (float) (from + 0.1);
        }
        if ((from - to) > 0.1) {
            to = (float) (from - 0.1);
        }
        taijiScaleAnimation(iv_ball, from, to, 1500);
        from = to;
    }

    /**
     * Scales around the image centre; setFillAfter keeps the end scale, so the next call, starting
     * at from, continues without a jump.
     */
    public void taijiScaleAnimation(ImageView iv_taiji, float from, float to, long dur) {
        Animation scaleAnimation = new ScaleAnimation(from, to, from, to, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);

        scaleAnimation.setDuration(dur);
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setInterpolator(accelerateDecelerateInterpolator);
        scaleAnimation.setAnimationListener(animatiorListener);
        iv_taiji.startAnimation(scaleAnimation);
    }

    private class MyAnimatiorListener implements Animation.AnimationListener {

        @Override
        public void onAnimationEnd(Animation animation) {
            isAnimationEnd = true;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
            isAnimationEnd = false;
        }

    }

    @Override
    public void voiceAndHint(int time) {
        // The first call and a count of zero both show 1.
        if (isFirstExam) {
            time = 1;
        }
        if (time == 0) {
            time = 1;
        }
        tv_time.setText("计次:" + time);
        isFirstExam = false;
        // A count arriving while the label reads as disconnected switches it back to the success
        // text.
        if (tv_net_statu.getText().toString().contains("断开")) {
            tv_net_statu.setText(getString(R.string.net_status_succeed));
        }
    }

    /**
     * Back shows the exit dialog instead of finishing at once.
     */
    @Override
    public void onBackPressed() {
        exitDialog.show();
    }

    @Override
    public void analysisReport(String cmyk_brain, String cxyk_brain, String attr_brain, String words_brain,
                               String seconds_brain) {

    }
}
