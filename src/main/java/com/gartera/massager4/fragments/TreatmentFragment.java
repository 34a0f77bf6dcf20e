/*
 * Lets the user pick a treatment area on a figure that can face four ways. MainActivity forwards
 * touch events through MyTouchListener, and a horizontal swipe inside the figure's container steps
 * currentOri and redraws the figure and its area overlay. Tapping one of four area buttons sets
 * currentOriTreat to currentOri*4 plus the button index and records it through MassagerApp. It
 * also posts EVENT_SET_MODE and, 200 ms later, EVENT_START_TREATMENT on EventBus. A global layout
 * listener keeps the container's screen position and size current, and the swipe test depends on
 * them.
 */
package com.gartera.massager4.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.gartera.massager4.Constants;
import com.gartera.massager4.MainActivity;
import com.gartera.massager4.MassagerApp;
import com.gartera.massager4.R;
import com.gartera.massager4.utils.MyEvent;
import com.zhy.android.percent.support.PercentLinearLayout;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

/**
 * 选择局部部位
 */

public class TreatmentFragment extends Fragment implements MainActivity.MyTouchListener {
    private static final String TAG = "TreatFragment";
    private Unbinder bind;
    @BindView(R.id.container_top)
    Toolbar containerTop;
    @BindView(R.id.container_rotate)
    PercentLinearLayout containerRotate;
    @BindView(R.id.iv_standing_man)
    ImageView ivStandingMan;
    @BindView(R.id.iv_areas)
    ImageView ivAreas;

    /**
     * These four values are filled by the layout listener and stay 0 until the first layout pass.
     */
    private int containerX;
    private int containerY;
    private int containerWidth;
    private int containerHeight;
    /**
     * Set by an ACTION_DOWN inside the container's vertical band and cleared on up or cancel; only
     * then are moves read as swipes.
     */
    private boolean ifTouchInContainer = false;
    private float actionDownX;
    private float actionDownY;
    private boolean ifVisible;
    // 0-3 代表四个朝向
    int currentOri = 0;
    int currentOriTreat = -1;// 当前治疗部位 -1 为 未选中

    /**
     * Figure images, indexed by currentOri from 0 to 3.
     */
    int manOriPics[] = {R.drawable.ren_1,
            R.drawable.ren_2,
            R.drawable.ren_3,
            R.drawable.ren_4};

    /**
     * Area overlays with no area highlighted, one per orientation.
     */
    int treatPics[] = {R.drawable.one,
            R.drawable.two,
            R.drawable.three,
            R.drawable.four};

    /**
     * Rows are orientations and columns are areas, read as [currentOriTreat/4][currentOriTreat%4].
     * For example, 9 gives row 2, column 1, which is three_2.
     */
    int allTreats[][] = {{R.drawable.one_1, R.drawable.one_2, R.drawable.one_3, R.drawable.one_4},
            {R.drawable.two_1, R.drawable.two_2,R.drawable.two_3,R.drawable.two_4},
            {R.drawable.three_1,R.drawable.three_2,R.drawable.three_3,R.drawable.three_4},
            {R.drawable.four_1,R.drawable.four_2,R.drawable.four_3,R.drawable.four_4}};

    private int currentListTreat;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_treatment, container, false);
        bind = ButterKnife.bind(this, view);
        ((MainActivity) getActivity()).registerMyTouchListener(this);
        // 范围值
        ViewTreeObserver vto = view.getViewTreeObserver();
        // The listener runs on every layout pass, so the bounds follow later size or position
        // changes. getLocationOnScreen gives screen coordinates.
        vto.addOnGlobalLayoutListener(() -> {
            containerHeight = containerRotate.getHeight();
            containerWidth = containerRotate.getWidth();
            int[] xy = new int[2];
            containerRotate.getLocationOnScreen(xy);
            containerX = xy[0];
            containerY = xy[1];
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();

        containerTop.setNavigationOnClickListener(view1 -> EventBus.getDefault().post(new MyEvent(Constants.EVENT_BACK_PRESSED)));
    }

    private void initView() {
        setManOri();
    }

    private void setManOri() {
        // 根据当前朝向设置图片
        if (currentOri >= 4) {
            currentOri = currentOri - 4;
        } else if (currentOri < 0) {
            currentOri = currentOri + 4;
        }
        // The overlay is refreshed before the figure image so both match the new orientation.
        setCurrentTreatPic();
        ivStandingMan.setImageResource(manOriPics[currentOri]);
    }

    private void setCurrentTreatPic() {
        // Stores the current choice, -1 when none, on every refresh, including refreshes caused by
        // a swipe.
        MassagerApp.setMassageParam(getActivity(),1,currentOriTreat);
        if (currentOriTreat == -1) {
            ivAreas.setImageResource(treatPics[currentOri]);
        } else {
            // The highlight appears only while the chosen area belongs to the shown orientation.
            // For example, 6 is highlighted only when currentOri is 1, showing two_3.
            if (currentOriTreat / 4 == currentOri) {
                ivAreas.setImageResource(allTreats[currentOriTreat/4][currentOriTreat%4]);
            } else {
                ivAreas.setImageResource(treatPics[currentOri]);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        bind.unbind();
    }

    @OnClick({R.id.btn_area0, R.id.btn_area1, R.id.btn_area2, R.id.btn_area3})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_area0:
                // Area indexes run from 0 to 15: orientation times four plus the button number.
                currentOriTreat = currentOri*4 + 0;
                setCurrentTreatPic();
                toStartFragment();
                break;
            case R.id.btn_area1:
                currentOriTreat = currentOri*4 + 1;
                setCurrentTreatPic();
                toStartFragment();
                break;
            case R.id.btn_area2:
                currentOriTreat = currentOri*4 + 2;
                setCurrentTreatPic();
                toStartFragment();
                break;
            case R.id.btn_area3:
                currentOriTreat = currentOri*4 + 3;
                setCurrentTreatPic();
                toStartFragment();
                break;
        }
    }

    private void toStartFragment() {
        // EVENT_SET_MODE is posted now. The switch to the start page, EVENT_START_TREATMENT,
        // follows 200 ms later on the main thread.
        Flowable.timer(200, TimeUnit.MILLISECONDS, Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(aLong -> {
            // 跳转到 开始 页面
            EventBus.getDefault().post(new MyEvent(Constants.EVENT_START_TREATMENT));
        });
        EventBus.getDefault().post(new MyEvent(Constants.EVENT_SET_MODE));

    }

    @Override
    public void onTouchEvent(MotionEvent event) {
        /*
        * 滑动 处理
        * */

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                actionDownX = event.getX();
                actionDownY = event.getY();
                Log.e(TAG, "onTouchEvent: downX: " + actionDownX + " downY: " + actionDownY);
                Log.e(TAG, "onTouchEvent: " + containerX + "  " + containerWidth + "\n" + containerY + "  " + containerHeight);
                // Only the vertical band is tested, so a touch anywhere across the screen's width
                // within that band counts.
                if (actionDownY >= containerY && actionDownY <= containerY + containerHeight) {
                    ifTouchInContainer = true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Lifting the finger, or a cancel, ends the gesture.
                ifTouchInContainer = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (ifTouchInContainer) {
                    // 被选中的范围
                    float x = event.getX();
                    float y = event.getY();
                    Log.e(TAG, "onTouchEvent: x: " + x + " y: " + y);
                    // Uses integer thresholds. With a width of 900 and a height of 1000, a swipe
                    // needs more than 300 horizontally and less than 200 vertically.
                    if (Math.abs((x - actionDownX)) > containerWidth / 3 && Math.abs(y - actionDownY) < containerHeight / 5) {
                        // Swiping right turns the figure back one orientation, and swiping left
                        // turns it forward one.
                        if (x > actionDownX) {
                            currentOri -= 1;
                            //右滑
                        } else {
                            currentOri += 1;
                            // 左滑
                        }
                        setManOri();

                        // Moving the anchor lets one long drag turn the figure several times, each
                        // turn needing another third of the width.
                        actionDownX = x;
                        actionDownY = y;
                    }
                }


                break;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Keeps the visible state opposite to the hidden flag passed in.
        ifVisible = !hidden;
    }
}
