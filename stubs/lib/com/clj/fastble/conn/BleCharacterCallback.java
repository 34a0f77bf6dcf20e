// Stand-in for the FastBle library (com.clj.fastble), which no registry here serves: see README.md.
package com.clj.fastble.conn;

import android.bluetooth.BluetoothGattCharacteristic;

import com.clj.fastble.exception.BleException;

/**
 * Stand-in for FastBle's characteristic callback: onSuccess gets each notification of the
 * characteristic, with its value set; onFailure tells why the notification could not be turned on.
 */
public interface BleCharacterCallback {

    void onSuccess(BluetoothGattCharacteristic characteristic);

    void onFailure(BleException exception);
}
