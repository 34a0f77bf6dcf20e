// Stand-in for the FastBle library (com.clj.fastble), which no registry here serves: see README.md.
package com.clj.fastble.conn;

import android.bluetooth.BluetoothGatt;

import com.clj.fastble.exception.BleException;
import com.clj.fastble.exception.ConnectException;

/**
 * Stand-in for FastBle's connection callback, as BleManager.scanAndConnect reports to it, always on
 * the main thread.
 */
public interface BleGattCallback {

    /** Connected, with the services discovered. */
    void onConnectSuccess(BluetoothGatt gatt);

    /** No device found in time, or the link failed before the services were discovered. */
    void onConnectFailure(BleException exception);

    /** A connected device dropped the link. */
    void onDisConnected(ConnectException exception);
}
