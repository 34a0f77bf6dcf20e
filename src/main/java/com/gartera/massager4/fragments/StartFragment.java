/*
 * Runs a massage session screen. It keeps a mode, a duration in seconds taken from a minute seek
 * bar, and a strength from 1 to 15, and sends them as AT-style command strings through the
 * activity's BluetoothService. The start button toggles between two branches. Starting writes all
 * settings from a background thread and starts a one-second countdown shown in textRemainTime.
 * Pausing sends AT+QPOWP=0 and stops the countdown. flag_started is the shared state: it gates the
 * strength buttons and tells setProgressTime whether to resend. Each countdown tick copies the
 * remaining seconds into time, so starting again after a pause resumes from there.
 */
package com.gartera.massager4.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.gartera.massager4.BluetoothService;
import com.gartera.massager4.Constants;
import com.gartera.massager4.MainActivity;
import com.gartera.massager4.MassagerApp;
import com.gartera.massager4.R;
import com.gartera.massager4.activities.SelectModeActivity;
import com.gartera.massager4.utils.MyEvent;
import com.gartera.massager4.utils.ToastUtil;
import com.bumptech.glide.Glide;
import com.jakewharton.rxbinding2.view.RxView;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

/**
 * The host must be a MainActivity, because onAttach, send and the click handlers cast the activity
 * to it.
 */
public class StartFragment extends Fragment implements MainActivity.BLENotifyListener {
    private static final String TAG = "StartFragment";
    @BindView(R.id.img_mode)
    ImageView imgMode;
    @BindView(R.id.text_mode)
    TextView textMode;
    @BindView(R.id.text_time)
    TextView textTime;
    @BindView(R.id.progress_time)
    SeekBar progressTime;
    @BindView(R.id.text_power)
    TextView textPower;
    @BindView(R.id.btn_start)
    ImageView btnStart;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.text_remain_time)
    TextView textRemainTime;
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-M-d");
    private int currentMode;
    /**
     * Each countdown tick overwrites this with the remaining seconds. For example, 600 s paused
     * after 60 ticks leaves 541, and the next start sends and counts 541.
     */
    private int time;// 秒为单位 时长 取决于时间
    /**
     * Kept between 1 and 15 by onViewClicked; any mode change or reset sets it back to 1.
     */
    private int power;// 强度 15档
    private boolean flag_started;// 是否开始治疗
    private boolean flag_paused; // 是否被暂停了
    /**
     * This is the only handle to the running interval, and stopCountDown disposes it.
     */
    private Disposable subscribeCountDown;
    private Unbinder bind;
    private BluetoothService mBluetoothService;

    public StartFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This can be null here, so send and the start-click handler fetch it again when they find
        // null.
        mBluetoothService = ((MainActivity) context).getBluetoothService();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_start, container, false);

        bind = ButterKnife.bind(this, view);
        return view;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The countdown writes to the views that unbind clears.
        stopCountDown();
        bind.unbind();
    }

    /**
     * The remaining seconds shown on screen are countDownLength minus countDownPassedTime; both
     * restart in countDown.
     */
    private int countDownLength = 0;// 倒计时 总长 与 已计时间 秒
    private int countDownPassedTime = 0;
    /**
     * Restores mode 0, 10 minutes, strength 1 and the stopped icon, and stops the countdown, but
     * sends nothing to the device.
     */
    public void reset(){
        currentMode = 0;
        Glide.with(getActivity()).load(Constants.modePics[currentMode]).into(imgMode);
        textMode.setText(Constants.modeStrings[currentMode]);
        time = 10*60;
        // Setting the progress in code fires onProgressChanged, which updates textTime, but not
        // onStopTrackingTouch, so nothing is resent.
        progressTime.setProgress(10);
        power = 1;
        textPower.setText(String.valueOf(power));
        flag_started = false;
        btnStart.setImageResource(R.mipmap.kaishi);
        stopCountDown();
        textRemainTime.setText(secondString(0));
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity)getActivity()).registerNotifyListener(this);

        currentMode = 0;
        textPower.setText(String.valueOf(power));
        flag_started = false;// 是否开始治疗
        flag_paused = false; // 是否被暂停了
        btnStart.setImageResource(R.mipmap.kaishi);

        time = 10*60;
        power = 1;
        textPower.setText(String.valueOf(power));
        // Back navigation is only announced on EventBus; this fragment does not pop itself.
        toolbar.setNavigationOnClickListener(view1 -> EventBus.getDefault().post(new MyEvent(Constants.EVENT_BACK_PRESSED)));
        // 注册事件： 开始；暂停；开始时长； 时长 progress改变 强度改变； 模式改变；
        // 不能多次快速点击的问题
        RxView.clicks(btnStart).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe(o -> {
            if (mBluetoothService == null) {
                mBluetoothService = ((MainActivity) getActivity()).getBluetoothService();
            }
            // When no device is connected, only a toast appears and the session state is left
            // unchanged.
            if (!mBluetoothService.ifConnected()) {
                ToastUtil.showToast(getActivity(), "no device connected");
            } else {
                startTreatment();
            }


        });

        progressTime.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The label follows the drag live, but time changes only when the finger is
                // released.
                textTime.setText(String.format(": %s", String.valueOf(progress)));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                setProgressTime(progress);
            }
        });
    }

    /**
     * The progress value is minutes, so 25 becomes 1500 s. While running, the device is stopped,
     * all settings are rewritten and the countdown restarts from the full new length. While
     * stopped, the value is only stored for the next start.
     */
    private void setProgressTime(int progress) {
        time = progress * 60;
        // 如果正在工作 则 直接设置 模式 强度 并暂停 时长之后 再开始
        if (flag_started) {
            send("AT+QPOWP=0");
            setStartAttrs();
            countDown(time);
        }
    }

    /**
     * 停止治疗 停止倒计时 停止 播放动画
     */
    private void stopTreatment() {
        // flag
        flag_started = false;
        btnStart.setImageResource(R.mipmap.kaishi);
        // 其它
        send("AT+QPOWP=0");
        // 倒计时 
        stopCountDown();
    }

    /**
     * 开始 调整 模式 时长 次数 缓存模式 设置倒计时 是否重置
     */
    private void startTreatment() {
        // Both branches end by flipping flag_started, so the button icon always matches the new
        // state.
        if (!flag_started) {// 还没开始
            // 参数设置
            Log.e("aaa", "startTreatment: ");
            setStartAttrs();
            // 倒计时 动画
            countDown(time);
        } else {// 暂停
            // time still holds the remaining seconds, so the next press resumes rather than
            // restarts.
            send("AT+QPOWP=0");
            flag_paused = true;// 治疗被暂停了
            stopCountDown();
        }

        flag_started = !flag_started;
        btnStart.setImageResource(flag_started?R.mipmap.zanting:R.mipmap.kaishi);
    }


    /**
     * Each send waits 20 ms on a new thread and is then posted to the UI thread in order, so the
     * device receives mode, duration, strength and then AT+QPOWS=1 over about 80 ms. Field values
     * are read when each runnable runs, not when the thread starts.
     */
    private void setStartAttrs() {
        // 写入模式 时长 强度 开始
        Flowable.just("").observeOn(Schedulers.newThread()).subscribe(s -> {
            // 保证按顺序写入
            // 模式
            Thread.sleep(20);
            // currentMode is 0-based but the device numbering starts at 1, so mode 0 is sent as
            // AT+CMODE=1.
            this.getActivity().runOnUiThread(() -> send("AT+CMODE=" + String.valueOf(currentMode + 1)));
            // 时长
            Thread.sleep(20);
            this.getActivity().runOnUiThread(() -> send("AT+CDCLK=" + timeToString(time)));
            // 强度

            Thread.sleep(20);
            this.getActivity().runOnUiThread(() -> send("AT+CSTR=" + power));

            Thread.sleep(20);
            this.getActivity().runOnUiThread(() -> send("AT+QPOWS=1"));
        });
    }

    /**
     * Builds zero-padded HHMMSS with no separators. For example, 3725 gives 01, 02, 05, which
     * makes "010205", and 600 gives "001000".
     */
    private String timeToString(int time) {
        String hour = String.valueOf(time / 3600);
        if (hour.length() < 2) {
            hour = "0" + hour;
        }

        String minute = String.valueOf(time % 3600 / 60);
        if (minute.length() < 2) {
            minute = "0" + minute;
        }

        String second = String.valueOf(time % 60);
        if (second.length() < 2) {
            second = "0" + second;
        }
        String timeString = hour + minute + second;
        Log.e(TAG, "timeToString: " + timeString);
        return timeString;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The code 23 matches the startActivityForResult call in onViewClicked. A missing
        // "selected" extra yields -1.
        if (requestCode == 23 && resultCode == Activity.RESULT_OK) {
            currentMode = data.getIntExtra("selected", -1);
            MassagerApp.setMassageParam(getActivity(), 2, currentMode);
            // A new mode stops any running session, and nothing restarts it, so the user must
            // press start again.
            stopTreatment();
            // 切换模式要让蓝牙 有足够的反映时间
            Flowable.timer(100, TimeUnit.MILLISECONDS, Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(aLong -> setMode());

            // 强度复位
            power = 1;
            textPower.setText(String.valueOf(power));
        }
    }

    // 模式复位（同一页有多个模式 而跳转页后 同一页模式也需要重置）
    public void resetMode() {
        // Stops the session and resets strength like stopTreatment does, then resends the current
        // mode. The mode picture and text are not refreshed here.
        flag_started = false;
        btnStart.setImageResource(R.mipmap.kaishi);
        // 其它
        send("AT+QPOWP=0");
        // 倒计时
        stopCountDown();
        // 强度复位
        power = 1;
        textPower.setText(String.valueOf(power));
        // The 20 ms delay keeps the mode command behind the AT+QPOWP=0 sent above.
        Flowable.timer(20, TimeUnit.MILLISECONDS, Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(aLong -> send("AT+CMODE=" + String.valueOf(currentMode + 1)));
    }

    /**
     * 只是切换模式 并不会修改以前设定的时长 次数
     */
    private void setMode() {
        // currentMode must be a valid index into Constants.modePics and modeStrings. A running
        // session is not stopped here.
        Glide.with(getActivity()).load(Constants.modePics[currentMode]).into(imgMode);
        textMode.setText(Constants.modeStrings[currentMode]);
        send("AT+CMODE=" + String.valueOf(currentMode + 1));
    }

    /**
     * Sets the 0-based mode and applies it to the screen and the device immediately.
     */
    public void setMode(int mode) {
        currentMode = mode;
        setMode();
    }


    @OnClick({R.id.power_up, R.id.img_mode, R.id.btn_power_down})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.power_up:
                // 只在工作状态下 才可以调控强度 不然没有任何作用
                if (flag_started) {
                    // For example, 14 becomes 15. At 15 the value stays 15, yet AT+CSTR=15 is
                    // still sent again.
                    if (power <= 14) {
                        power++;
                    } else {
                        power = 15;
                    }
                    setPower();
                }

                break;
            case R.id.img_mode:
                Intent intent = new Intent(getActivity(), SelectModeActivity.class);
                // The result comes back in onActivityResult under the same request code, 23.
                startActivityForResult(intent,23);
                break;
            case R.id.btn_power_down:
                if (flag_started) {
                    // At 1 the value stays 1, and AT+CSTR=1 is sent again.
                    if (power >= 2) {
                        power--;
                    } else {
                        power = 1;
                    }
                    setPower();
                }

                break;
        }
    }

    // 强度设置调整
    private void setPower() {
        textPower.setText(String.valueOf(power));
        send("AT+CSTR=" + power);
    }

    /**
     * Commands are not queued. When the device is disconnected, each call only shows a toast, so
     * one start can show several toasts.
     */
    private void send(String cmd) {
        if (mBluetoothService == null) {
            mBluetoothService = ((MainActivity) getActivity()).getBluetoothService();
        }
        if (mBluetoothService.ifConnected()) {
            mBluetoothService.sendCmd(cmd);
        } else {
            ToastUtil.showToast(getActivity(), "no device connected");
        }

    }

    @Override
    public void onNotify(String data) {
        // Only logs the line. Known acknowledgement strings are matched but change no state, and
        // other strings fall through.
        Log.e("notify", "onNotify: " + data);
        switch (data) {
            case "+CMODE: OK":
                break;
            case "+CDCLK: OK":
                break;
            case "+CSTR: OK":
                break;
            case "+QPOWS: OK":
                break;
            case "+QPOWP: OK":
                break;
        }
    }


    // 倒计时 比如 1分钟 60 到 0
    private void countDown(int time) {
        // Disposing first ensures only one interval drives the display and the time field.
        stopCountDown();
        countDownPassedTime = 0;
        countDownLength = time;
        // The initial delay of 0 shows the full length at once. With time 3, the screen shows 3,
        // 2, 1 and then 0 at 3 s, when countDownPassedTime becomes 4, which is more than 3, and
        // the countdown stops.
        subscribeCountDown = Flowable.interval(0, 1, TimeUnit.SECONDS, Schedulers.newThread()) // 使用新线程进行计时
                .observeOn(AndroidSchedulers.mainThread()).subscribe(aLong -> {
                    // 动画
                    textRemainTime.setText(secondString(countDownLength - countDownPassedTime));
                    // Mirroring the remaining seconds here is what lets a pause and restart
                    // continue from the same point.
                    StartFragment.this.time = countDownLength - countDownPassedTime;
                    countDownPassedTime++;
                    if (countDownPassedTime > countDownLength) {
                        // Reaching zero resets the flags, the button and the duration to the seek
                        // bar's; no stop command is sent to the device here.
                        StartFragment.this.time = progressTime.getProgress() * 60;
                        flag_started = false;
                        flag_paused = false; // 是否被暂停了
                        btnStart.setImageResource(R.mipmap.kaishi);
                        // 逻辑停止 倒计时动画停止
                        stopCountDown();
                    }
                });

    }


    /**
     * Does nothing when no countdown has been created or it is already disposed, so repeated calls
     * are harmless.
     */
    private void stopCountDown() {
        if (subscribeCountDown != null) {
            if (!subscribeCountDown.isDisposed()) {
                subscribeCountDown.dispose();
            }
        }
    }

    /**
     * Minutes are not wrapped into hours, so 3725 shows as "62 min 05 s".
     */
    private String secondString(int second) {
        String minutes = String.valueOf(second / 60);
        String seconds = String.valueOf(second % 60);

        if (minutes.length() == 1) {
            minutes = "0" + minutes;
        }
        if (seconds.length() == 1) {
            seconds = "0" + seconds;
        }
        return minutes + " min " + seconds + " s";
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The view teardown has usually disposed the countdown already; calling again does nothing
        // then.
        stopCountDown();
    }
}
