// Stand-in for the FastBle library (com.clj.fastble), which no registry here serves: see README.md.
package com.clj.fastble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;
import android.os.SystemClock;

import com.clj.fastble.conn.BleCharacterCallback;
import com.clj.fastble.conn.BleGattCallback;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.exception.ConnectException;
import com.clj.fastble.utils.BleLog;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for FastBle's BleManager (com.clj.fastble is served by no registry here), written from
 * the app's calls on Android's Bluetooth LE API: it scans for a device that offers a service,
 * connects to the first one found, turns a characteristic's notifications on and writes a
 * characteristic. Its callbacks run on the main thread.
 */
public class BleManager {
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<UUID, BleCharacterCallback> notifyCallbacks = new HashMap<>();

    public BleManager(Context context) {
        this.context = context;
    }

    /**
     * Scans for devices that advertise uuid_service and connects to the first one found. With
     * Bluetooth off, or no such device within timeOut ms, callback.onConnectFailure runs.
     */
    public void scanAndConnect(String uuid_service, long timeOut, BleGattCallback callback) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothLeScanner scanner = adapter == null ? null : adapter.getBluetoothLeScanner();
        if (scanner == null) {
            callback.onConnectFailure(new BleException("Bluetooth is off"));
            return;
        }
        ScanCallback scanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                handler.removeCallbacksAndMessages(this);
                scanner.stopScan(this);
                connect(result.getDevice(), callback);
            }
        };
        handler.postAtTime(() -> {
            scanner.stopScan(scanCallback);
            callback.onConnectFailure(new BleException("no device found"));
        }, scanCallback, SystemClock.uptimeMillis() + timeOut);
        BleLog.i("scanning for " + uuid_service);
        ScanFilter filter = new ScanFilter.Builder().setServiceUuid(ParcelUuid.fromString(uuid_service)).build();
        scanner.startScan(Collections.singletonList(filter), new ScanSettings.Builder().build(), scanCallback);
    }

    private void connect(BluetoothDevice device, BleGattCallback callback) {
        BleLog.i("connecting to " + device.getAddress());
        device.connectGatt(context, false, new BluetoothGattCallback() {
            private boolean connected;

            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    gatt.discoverServices();
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    ConnectException exception = new ConnectException(gatt, status);
                    if (connected) {
                        handler.post(() -> callback.onDisConnected(exception));
                    } else {
                        gatt.close();
                        handler.post(() -> callback.onConnectFailure(exception));
                    }
                }
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    connected = true;
                    handler.post(() -> callback.onConnectSuccess(gatt));
                } else {
                    gatt.disconnect();
                }
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                BleCharacterCallback notifyCallback = notifyCallbacks.get(characteristic.getUuid());
                if (notifyCallback != null) {
                    handler.post(() -> notifyCallback.onSuccess(characteristic));
                }
            }
        });
    }

    /**
     * Turns on the notifications of uuid_notify under uuid_service; each one then reaches callback.
     */
    public void notify(BluetoothGatt gatt, String uuid_service, String uuid_notify, BleCharacterCallback callback) {
        BluetoothGattCharacteristic characteristic = characteristic(gatt, uuid_service, uuid_notify);
        if (characteristic == null || !gatt.setCharacteristicNotification(characteristic, true)) {
            callback.onFailure(new BleException("notifications of " + uuid_notify + " cannot be turned on"));
            return;
        }
        notifyCallbacks.put(characteristic.getUuid(), callback);
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
        if (descriptor != null) {
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            gatt.writeDescriptor(descriptor);
        }
    }

    public void writeDevice(BluetoothGatt gatt, String uuid_service, String uuid_write, byte[] data) {
        BluetoothGattCharacteristic characteristic = characteristic(gatt, uuid_service, uuid_write);
        if (characteristic == null) {
            BleLog.i("no characteristic " + uuid_write);
            return;
        }
        characteristic.setValue(data);
        if (!gatt.writeCharacteristic(characteristic)) {
            BleLog.i("write to " + uuid_write + " failed");
        }
    }

    public void closeBluetoothGatt(BluetoothGatt gatt) {
        BleLog.i("closing " + gatt.getDevice().getAddress());
        gatt.close();
    }

    private BluetoothGattCharacteristic characteristic(BluetoothGatt gatt, String uuid_service, String uuid_characteristic) {
        BluetoothGattService service = gatt.getService(UUID.fromString(uuid_service));
        return service == null ? null : service.getCharacteristic(UUID.fromString(uuid_characteristic));
    }
}
