/*
 * Launches the app under Robolectric the way a device would, with Bluetooth on and a Massager
 * showing up in scans. launch() creates the real BluetoothService, registers its binder for
 * MainActivity's bindService, sets the activity up and drains the main looper; AppTest reuses it
 * for every test. The start test then reads the ViewPager and renders the decor view into a PNG.
 */
package com.gartera.massager4;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.gartera.massager4.standin.Massager;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app under Robolectric as Android would, with the massager stand-in in range: the
 * Bluetooth adapter on, the real BluetoothService bound, MassagerApp and then MainActivity created.
 * It prints which page shows and writes target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /** Binds the real BluetoothService as Android would, then starts MainActivity. */
    public static ActivityController<MainActivity> launch() {
        Application app = RuntimeEnvironment.getApplication();
        // create() runs onCreate, which takes the BleManager from MassagerApp, so the application
        // must already exist; onBind ignores its intent, hence null.
        BluetoothService service = Robolectric.buildService(BluetoothService.class).create().get();
        // Without this registration Robolectric has no binder to hand MainActivity when it binds
        // BluetoothService.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothService.class),
                service.onBind(null));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Runs what setup left queued on the main looper so the caller gets a settled activity.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    @Test
    public void start() throws Exception {
        // Must come before launch: with the adapter off, MainActivity asks the user to turn
        // Bluetooth on instead.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        new Massager();
        MainActivity activity = launch().get();
        ViewPager pager = activity.findViewById(R.id.viewpager);
        System.out.println("The app shows page " + pager.getCurrentItem() + " of " + pager.getAdapter().getCount());
        View root = activity.getWindow().getDecorView();
        // createBitmap rejects a zero width or height, so the decor view must already be laid out.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // Real pixels come out only because the class runs with native graphics.
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screenshot.png");
    }
}
