// Stand-in for the FastBle library (com.clj.fastble), which no registry here serves: see README.md.
package com.clj.fastble.exception;

import android.bluetooth.BluetoothGatt;

/**
 * Stand-in for FastBle's connection error: the gatt whose link failed or dropped, with its status.
 */
public class ConnectException extends BleException {

    private final BluetoothGatt bluetoothGatt;

    public ConnectException(BluetoothGatt bluetoothGatt, int gattStatus) {
        super("connection to " + bluetoothGatt.getDevice().getAddress() + " lost, gatt status " + gattStatus);
        this.bluetoothGatt = bluetoothGatt;
    }

    public BluetoothGatt getBluetoothGatt() {
        return bluetoothGatt;
    }
}
