/*
 * Keeps the list of open GATT connections to massagers and does all Bluetooth work through the
 * BleManager that MassagerApp owns. A client binds, gets this instance through
 * BluetoothBinder.getService and calls scanAndConnect, which adds one connection per success.
 * notify and sendCmd then act on every connection in the list. A dropped link is only reported
 * through the Callback2 given to setConnectCallback; the list shrinks only through removeGatt or
 * closeConnect.
 */
package com.gartera.massager4;

import android.app.Service;
import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.clj.fastble.BleManager;
import com.clj.fastble.conn.BleCharacterCallback;
import com.clj.fastble.conn.BleGattCallback;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.exception.ConnectException;

import java.util.ArrayList;

/**
 * Bound service that holds the connections to the massager, at most Constants.MaxDeviceCount, and
 * sends them AT commands. The Bluetooth work goes through MassagerApp's BleManager.
 */
public class BluetoothService extends Service {
    private static final String TAG = "BluetoothService";
    private static final long SCAN_TIME_OUT = 10000;

    private final BluetoothBinder binder = new BluetoothBinder();
    private final ArrayList<BluetoothGatt> gatts = new ArrayList<>();
    private BleManager bleManager;
    /**
     * A single listener: each setConnectCallback replaces the last one, and null silences drop
     * reports.
     */
    private Callback2 connectCallback;

    public class BluetoothBinder extends Binder {
        public BluetoothService getService() {
            return BluetoothService.this;
        }
    }

    /** The outcome of scanAndConnect. */
    public interface Callback {
        void onConnected();

        void onFailure(String description);
    }

    /** A connected device dropped the link. */
    public interface Callback2 {
        void onDisConnected(ConnectException exception);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Casts the application, so the service runs only inside MassagerApp.
        bleManager = ((MassagerApp) getApplication()).getBleManager();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void setConnectCallback(Callback2 connectCallback) {
        this.connectCallback = connectCallback;
    }

    /**
     * Scans for the massager (a device offering UUID_SERVICE) and connects to it, unless
     * MaxDeviceCount devices are connected already.
     */
    public void scanAndConnect(Callback callback) {
        // When the list is full the method returns without calling callback, so neither
        // onConnected nor onFailure arrives.
        if (gatts.size() >= Constants.MaxDeviceCount) {
            return;
        }
        bleManager.scanAndConnect(Constants.UUID_SERVICE, SCAN_TIME_OUT, new BleGattCallback() {
            @Override
            public void onConnectSuccess(BluetoothGatt gatt) {
                // Added before the caller is told, so ifConnected is already true inside
                // onConnected.
                gatts.add(gatt);
                callback.onConnected();
            }

            @Override
            public void onConnectFailure(BleException exception) {
                callback.onFailure(exception.getDescription());
            }

            @Override
            public void onDisConnected(ConnectException exception) {
                // gatts still holds the dropped gatt here, so ifConnected stays true until
                // removeGatt or closeConnect runs.
                if (connectCallback != null) {
                    connectCallback.onDisConnected(exception);
                }
            }
        });
    }

    public boolean ifConnected() {
        return !gatts.isEmpty();
    }

    /**
     * Registers callback on each current connection only; a device connected later does not get
     * it, and with none connected nothing happens.
     */
    public void notify(String uuid_service, String uuid_notify, BleCharacterCallback callback) {
        for (BluetoothGatt gatt : gatts) {
            bleManager.notify(gatt, uuid_service, uuid_notify, callback);
        }
    }

    public void sendCmd(String cmd) {
        Log.e(TAG, "sendCmd: " + cmd);
        for (BluetoothGatt gatt : gatts) {
            // With no connection the command is only logged. getBytes uses the default charset,
            // UTF-8 on Android, so "AT+CSTR=1" goes out as nine bytes.
            bleManager.writeDevice(gatt, Constants.UUID_SERVICE, Constants.UUID_WRITE, cmd.getBytes());
        }
    }

    public void removeGatt(BluetoothGatt gatt) {
        gatts.remove(gatt);
        // Closes the gatt even when it was not in the list.
        bleManager.closeBluetoothGatt(gatt);
    }

    public void closeConnect() {
        for (BluetoothGatt gatt : gatts) {
            bleManager.closeBluetoothGatt(gatt);
        }
        // Cleared after the loop, since removing inside the for-each would throw
        // ConcurrentModificationException.
        gatts.clear();
    }
}
