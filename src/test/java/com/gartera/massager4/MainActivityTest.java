/*
 * Tests MainActivity's start-up and its handling of the Bluetooth link through AppTest's helpers,
 * with Massager as the device. It covers the first page and keeping the page across recreate, the
 * request and toasts when Bluetooth is off or absent, and back navigation through all four pages.
 * It also covers connecting, passing notifications to every listener, the reset to home when the
 * device drops, and the cleanup on destroy.
 */
package com.gartera.massager4;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.Intent;

import com.gartera.massager4.fragments.StartFragment;
import com.gartera.massager4.fragments.TreatmentFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowToast;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class MainActivityTest extends AppTest {

    @Test
    public void startsOnHomeAndRestoresThePage() throws Exception {
        start();
        assertEquals(0, page());
        assertEquals("fonts/arvo.ttf", CalligraphyConfig.get().getFontPath());
        assertTrue(activity.getBluetoothService() != null);
        toStartPage(0);
        // recreate saves and restores state, so page 3 must survive it instead of falling back to
        // home.
        controller.recreate();
        activity = controller.get();
        assertEquals(3, page());
    }

    @Test
    public void asksToTurnBluetoothOn() {
        // Calls launch without start, so the adapter stays off and no Massager exists.
        launch();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
        assertEquals(activity.getString(R.string.bluetooth_enable), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // RESULT_OK kept the activity alive; RESULT_CANCELED must show a failure toast and finish
        // it.
        shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Turn on Bluetooth failure"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void finishesWithoutBluetooth() {
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        // With no adapter at all, the activity must give up at once with a toast.
        launch();
        assertEquals("Device not support bluetooth", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void goesBackPageByPage() throws Exception {
        start();
        toStartPage(0);
        assertEquals(3, page());
        // The pages traced: 3 start, toolbar back to 2 modes, system back to 1 treatment, top bar
        // back to 0 home, and back on home finishes the activity.
        navigate(StartFragment.class, R.id.toolbar);
        assertEquals(2, page());
        activity.onBackPressed();
        assertEquals(1, page());
        // TreatmentFragment's toolbar has the id container_top.
        navigate(TreatmentFragment.class, R.id.container_top);
        assertEquals(0, page());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void connectsToTheMassager() {
        start();
        click(R.id.btn_bluetooth);
        assertEquals(1, page());
        assertTrue(activity.getBluetoothService().ifConnected());
        assertEquals(R.mipmap.bluetooth_on, picture(R.id.btn_bluetooth));
        // The last write the gatt saw must be the descriptor write that turns notifications on.
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, shadowOf(massager.gatt).getLatestWrittenBytes());
    }

    @Test
    public void passesDeviceMessagesToEveryListener() {
        start();
        click(R.id.btn_bluetooth);
        List<String> messages = new ArrayList<>();
        // The same method reference registered twice counts as two listeners, so one notification
        // must arrive twice.
        activity.registerNotifyListener(messages::add);
        activity.registerNotifyListener(messages::add);
        massager.notifyApp("+CSTR: OK");
        idle();
        assertEquals(Arrays.asList("+CSTR: OK", "+CSTR: OK"), messages);
    }

    @Test
    public void returnsHomeWhenTheDeviceDrops() throws Exception {
        start();
        toStartPage(3);
        // Mode 3 shows CUP; after the drop the label is back at SCRAPE, mode 0, and the pager back
        // at page 0.
        assertEquals("CUP", text(R.id.text_mode));
        BluetoothGatt gatt = massager.gatt;
        // Reports a disconnection, which reaches BluetoothService's Callback2.
        massager.drop();
        idle();
        assertEquals("a device has disconnected", ShadowToast.getTextOfLatestToast());
        assertEquals("SCRAPE", text(R.id.text_mode));
        assertEquals(R.mipmap.bluetooth_off, picture(R.id.btn_bluetooth));
        assertFalse(activity.getBluetoothService().ifConnected());
        assertTrue(shadowOf(gatt).isClosed());
        assertEquals(0, page());
        // The second drop checks that the recreated activity handles a drop the same way.
        controller.recreate();
        activity = controller.get();
        click(R.id.btn_bluetooth);
        massager.drop();
        idle();
        assertEquals(0, page());
        assertEquals(R.mipmap.bluetooth_off, picture(R.id.btn_bluetooth));
    }

    @Test
    public void closesTheConnectionWhenDestroyed() {
        start();
        click(R.id.btn_bluetooth);
        controller.destroy();
        assertTrue(shadowOf(massager.gatt).isClosed());
        // Exactly one unbound connection is expected, the one to BluetoothService.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
    }
}
