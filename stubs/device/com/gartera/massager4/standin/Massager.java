// Stand-in for the massager, a Bluetooth LE device, for tests and the start example: see README.md.
package com.gartera.massager4.standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.gartera.massager4.Constants;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * Stand-in for the massager, a Bluetooth LE device, on Robolectric's Bluetooth shadows (tests and
 * the start example only). Once made, with the adapter on, it shows up in a scan advertising service
 * fff0, accepts a connection, offers fff5 (write) and fff4 (notify), keeps each command written to
 * fff5 and answers it on fff4 with "+NAME: OK" ("AT+CMODE=3" gives "+CMODE: OK").
 */
public class Massager {
    public static final String ADDRESS = "00:11:22:33:44:55";
    /** Advertising data: the complete list of 16-bit service UUIDs, holding fff0. */
    private static final byte[] ADVERTISEMENT = {3, 0x03, (byte) 0xf0, (byte) 0xff};

    public final List<String> received = new ArrayList<>();
    public BluetoothGatt gatt;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BluetoothGattCharacteristic notifyCharacteristic;
    private BluetoothGattCallback app;

    public Massager() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
        shadowOf(device).setName("Massager");
        shadowOf(device).setGattConnectionInterceptor(this::accept);
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device,
                ScanRecord.parseFromBytes(ADVERTISEMENT), -50, SystemClock.elapsedRealtimeNanos()));
    }

    private void accept(BluetoothGatt gatt) {
        this.gatt = gatt;
        BluetoothGattService service = new BluetoothGattService(UUID.fromString(Constants.UUID_SERVICE),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(UUID.fromString(Constants.UUID_WRITE),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        notifyCharacteristic = new BluetoothGattCharacteristic(UUID.fromString(Constants.UUID_NOTIFY),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notifyCharacteristic.addDescriptor(new BluetoothGattDescriptor(
                UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(write);
        service.addCharacteristic(notifyCharacteristic);
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(notifyCharacteristic);
        app = shadow.getGattCallback();
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                app.onConnectionStateChange(gatt, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                app.onServicesDiscovered(gatt, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                app.onDescriptorWrite(gatt, descriptor, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                app.onCharacteristicWrite(gatt, characteristic, status);
                String command = new String(characteristic.getValue());
                received.add(command);
                String name = command.substring(3).split("[=?]")[0];
                notifyApp("+" + name + ": OK");
            }
        });
        handler.post(() -> shadow.notifyConnection(ADDRESS));
    }

    /** Sends text to the app as a notification of fff4. */
    public void notifyApp(String text) {
        handler.post(() -> {
            notifyCharacteristic.setValue(text.getBytes());
            app.onCharacteristicChanged(gatt, notifyCharacteristic);
        });
    }

    /** Drops the link, as when the massager is switched off. */
    public void drop() {
        shadowOf(gatt).notifyDisconnection(ADDRESS);
    }
}
