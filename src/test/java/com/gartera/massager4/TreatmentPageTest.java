/*
 * Tests the treatment page's figure. A horizontal swipe on the rotate box turns it only once
 * connecting has moved the pager to page 1, and only when the swipe is longer than a third of the
 * box width. A rightward turn from ren_1 wraps to ren_4. Picking an area saves it and, after a
 * delay, shows the modes.
 */
package com.gartera.massager4;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;
import android.view.View;

import java.util.Arrays;

import org.junit.Test;

public class TreatmentPageTest extends AppTest {

    /** A horizontal swipe through MainActivity, across the middle of the figure's box. */
    private void swipe(float dx) {
        View box = find(R.id.container_rotate);
        int[] xy = new int[2];
        box.getLocationOnScreen(xy);
        float x = xy[0] + box.getWidth() / 2f;
        float y = xy[1] + box.getHeight() / 2f;
        // Dispatched through the activity, like a real finger, so the view hierarchy decides who
        // handles the swipe.
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x + dx, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x + dx, y, 0));
        idle();
    }

    @Test
    public void swipeTurnsTheFigureOnlyOnPageOne() {
        start();
        int width = find(R.id.container_rotate).getWidth();
        // Still on page 0, so ren_1 stays.
        swipe(-width / 2f);
        assertEquals(R.drawable.ren_1, picture(R.id.iv_standing_man));
        click(R.id.btn_bluetooth);
        swipe(-width / 2f);
        assertEquals(R.drawable.ren_2, picture(R.id.iv_standing_man));
        assertEquals(R.drawable.two, picture(R.id.iv_areas));
    }

    @Test
    public void turnsPastAThirdOfTheWidthAndWrapsAround() {
        start();
        click(R.id.btn_bluetooth);
        int third = find(R.id.container_rotate).getWidth() / 3;
        // Exactly a third does not turn; one pixel more does. Two leftward turns then go from
        // ren_4 to ren_1 to ren_2.
        swipe(third);
        assertEquals(R.drawable.ren_1, picture(R.id.iv_standing_man));
        swipe(third + 1);
        assertEquals(R.drawable.ren_4, picture(R.id.iv_standing_man));
        swipe(-third - 1);
        swipe(-third - 1);
        assertEquals(R.drawable.ren_2, picture(R.id.iv_standing_man));
    }

    @Test
    public void pickingAnAreaSavesItAndShowsTheModes() throws Exception {
        start();
        click(R.id.btn_bluetooth);
        swipe(-find(R.id.container_rotate).getWidth() / 2f);
        click(R.id.btn_area2);
        assertEquals(R.drawable.two_3, picture(R.id.iv_areas));
        assertArrayEquals(new int[]{1, 6}, MassagerApp.getMassageParam(activity));
        // Page 2 appears within 400 ms; the next waits let the mode reset send QPOWP=0 and
        // CMODE=1.
        sleep(400);
        assertEquals(2, page());
        sleep(400);
        sleep(200);
        assertEquals(Arrays.asList("AT+QPOWP=0", "AT+CMODE=1"), massager.received);
    }
}
