package com.gartera.massager4;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gartera.massager4.standin.Massager;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** Starts the app as StartApp does and acts on it as a person would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Massager massager;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    /** With the adapter on and the massager in range. */
    protected void start() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        massager = new Massager();
        launch();
    }

    protected void launch() {
        controller = StartApp.launch();
        activity = controller.get();
    }

    @After
    public void destroy() {
        if (controller != null && !activity.isDestroyed()) {
            controller.destroy();
        }
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void sleep(long millis) throws InterruptedException {
        Thread.sleep(millis);
        idle();
    }

    protected <T extends View> T find(int id) {
        return activity.findViewById(id);
    }

    protected void click(int id) {
        find(id).performClick();
        idle();
    }

    protected int page() {
        return ((ViewPager) find(R.id.viewpager)).getCurrentItem();
    }

    protected String text(int id) {
        return ((TextView) find(id)).getText().toString();
    }

    protected int picture(int id) {
        return shadowOf(((ImageView) find(id)).getDrawable()).getCreatedFromResId();
    }

    /** Clicks the navigation button of the toolbar on the page that fragmentClass shows. */
    protected void navigate(Class<? extends Fragment> fragmentClass, int toolbarId) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragmentClass.isInstance(fragment)) {
                View toolbar = fragment.getView().findViewById(toolbarId);
                ((View) ReflectionHelpers.getField(toolbar, "mNavButtonView")).performClick();
                idle();
            }
        }
    }

    /** Connects, picks the first area, waits for page 2 and the mode reset (a timer that the
     * reset itself starts), then picks mode. */
    protected void toStartPage(int mode) throws InterruptedException {
        click(R.id.btn_bluetooth);
        click(R.id.btn_area0);
        sleep(800);
        sleep(200);
        massager.received.clear();
        ListView modes = find(R.id.list_modes);
        modes.performItemClick(null, mode, mode);
        idle();
    }
}
