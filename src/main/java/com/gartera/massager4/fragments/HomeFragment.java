/*
 * Home page whose Bluetooth button asks MainActivity's BluetoothService to scan and connect,
 * announcing success as EVENT_CONNECTED on the EventBus and showing a failure as a toast. The
 * button picture changes only through setBluetoothBtn, which the fragment itself never calls.
 */
package com.gartera.massager4.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.gartera.massager4.BluetoothService;
import com.gartera.massager4.Constants;
import com.gartera.massager4.MainActivity;
import com.gartera.massager4.R;
import com.gartera.massager4.utils.MyEvent;
import com.gartera.massager4.utils.ToastUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * Home page. Its Bluetooth button connects to the massager and shows whether one is connected.
 */
public class HomeFragment extends Fragment {
    @BindView(R.id.btn_bluetooth)
    ImageView btnBluetooth;
    private Unbinder bind;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        bind = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        bind.unbind();
    }

    @OnClick(R.id.btn_bluetooth)
    public void onViewClicked() {
        // Casts the host, so this fragment works only inside MainActivity.
        BluetoothService bluetoothService = ((MainActivity) getActivity()).getBluetoothService();
        // When BluetoothService already holds its maximum of connections, neither callback runs
        // and the click has no visible effect.
        bluetoothService.scanAndConnect(new BluetoothService.Callback() {
            @Override
            public void onConnected() {
                EventBus.getDefault().post(new MyEvent(Constants.EVENT_CONNECTED));
            }

            @Override
            public void onFailure(String description) {
                ToastUtil.showToast(getActivity(), description);
            }
        });
    }

    public void setBluetoothBtn(boolean connected) {
        // true shows bluetooth_on, false shows bluetooth_off.
        btnBluetooth.setImageResource(connected ? R.mipmap.bluetooth_on : R.mipmap.bluetooth_off);
    }
}
