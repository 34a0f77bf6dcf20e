/*
 * Tests the start page, reached through AppTest.toStartPage, by the AT commands Massager records
 * and by the views shown. It covers mode labels, the start and pause sequences, the countdown and
 * its end, the duration seek bar, the power limits and picking a mode through SelectModeActivity.
 * Waits are real sleeps followed by looper idles, except at the countdown's end, where RxJava's
 * new-thread scheduler is swapped for a TestScheduler to skip a minute.
 */
package com.gartera.massager4;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.SeekBar;

import com.gartera.massager4.activities.SelectModeActivity;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class StartPageTest extends AppTest {

    /** Clicks btn_start and waits for the commands that a start sends. */
    private void startOrPause() throws InterruptedException {
        click(R.id.btn_start);
        // The start commands are not all sent within the click, so 300 ms of real time passes
        // before received is read.
        sleep(300);
    }

    private void release(int minutes) {
        SeekBar bar = find(R.id.progress_time);
        bar.setProgress(minutes);
        // setProgress alone only updates the label; a running treatment restarts on
        // onStopTrackingTouch, called here as a lifted finger would.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    @Test
    public void pickingAModeOpensTheStartPage() throws Exception {
        start();
        toStartPage(3);
        assertEquals(3, page());
        assertEquals("CUP", text(R.id.text_mode));
        // Mode index 3 goes out as AT+CMODE=4: the device numbers modes from 1.
        assertEquals(Collections.singletonList("AT+CMODE=4"), massager.received);
    }

    @Test
    public void startNeedsADevice() {
        start();
        click(R.id.btn_start);
        assertEquals("no device connected", ShadowToast.getTextOfLatestToast());
        // The button keeps the picture it shows when stopped.
        assertEquals(R.mipmap.kaishi, picture(R.id.btn_start));
    }

    @Test
    public void startsCountsDownPausesAndGoesOn() throws Exception {
        start();
        toStartPage(0);
        massager.received.clear();
        startOrPause();
        // A start sends the mode (index 0 as CMODE=1), the duration as CDCLK in hhmmss (10 minutes
        // as 001000), power 1 as CSTR=1, then QPOWS=1.
        assertEquals(Arrays.asList("AT+CMODE=1", "AT+CDCLK=001000", "AT+CSTR=1", "AT+QPOWS=1"), massager.received);
        assertEquals("10 min 00 s", text(R.id.text_remain_time));
        assertEquals(R.mipmap.zanting, picture(R.id.btn_start));
        sleep(1000);
        assertEquals("09 min 59 s", text(R.id.text_remain_time));
        massager.received.clear();
        startOrPause();
        // Pausing sends only QPOWP=0, and the remaining time freezes, as the next sleep shows.
        assertEquals(Collections.singletonList("AT+QPOWP=0"), massager.received);
        assertEquals(R.mipmap.kaishi, picture(R.id.btn_start));
        sleep(1000);
        assertEquals("09 min 59 s", text(R.id.text_remain_time));
        startOrPause();
        // Resuming sends the remaining 9 min 59 s as 000959; index 2 because received still holds
        // the pause's QPOWP=0 and then the resume's CMODE.
        assertEquals("AT+CDCLK=000959", massager.received.get(2));
    }

    @Test
    public void countdownEndBringsBackTheStartPictureAndTheDuration() throws Exception {
        start();
        toStartPage(0);
        release(1);
        TestScheduler clock = new TestScheduler();
        // Any Observable on the new-thread scheduler now runs on clock, so advancing 61 s ends the
        // 1-minute countdown at once; reset puts real time back before the sleeps.
        RxJavaPlugins.setNewThreadSchedulerHandler(scheduler -> clock);
        click(R.id.btn_start);
        clock.advanceTimeBy(61, TimeUnit.SECONDS);
        idle();
        RxJavaPlugins.reset();
        assertEquals("00 min 00 s", text(R.id.text_remain_time));
        assertEquals(R.mipmap.kaishi, picture(R.id.btn_start));
        sleep(1000);
        massager.received.clear();
        startOrPause();
        // After the end the next start sends the full minute again, 000100, right after CMODE.
        assertEquals("AT+CDCLK=000100", massager.received.get(1));
    }

    @Test
    public void durationFollowsTheSeekBarAndRestartsARunningTreatment() throws Exception {
        start();
        toStartPage(0);
        ((SeekBar) find(R.id.progress_time)).setProgress(60);
        // The label follows the bar at once, before any release.
        assertEquals(": 60", text(R.id.text_time));
        startOrPause();
        massager.received.clear();
        release(60);
        sleep(300);
        // Releasing during a run pauses, then starts again with the new duration, 60 min as
        // 010000.
        assertEquals(Arrays.asList("AT+QPOWP=0", "AT+CMODE=1", "AT+CDCLK=010000", "AT+CSTR=1", "AT+QPOWS=1"),
                massager.received);
        assertEquals("60 min 00 s", text(R.id.text_remain_time));
    }

    @Test
    public void powerChangesOnlyWhileRunning() throws Exception {
        start();
        toStartPage(0);
        click(R.id.power_up);
        // Before the start, power_up leaves power at 1; once running it rises to 2 and each change
        // sends CSTR.
        assertEquals("1", text(R.id.text_power));
        startOrPause();
        massager.received.clear();
        click(R.id.power_up);
        assertEquals("2", text(R.id.text_power));
        click(R.id.btn_power_down);
        assertEquals(Arrays.asList("AT+CSTR=2", "AT+CSTR=1"), massager.received);
    }

    @Test
    public void powerStaysBetweenOneAndFifteen() throws Exception {
        start();
        toStartPage(0);
        startOrPause();
        // At 1, power down has no effect; fifteen ups from 1 would reach 16 but stop at 15, the
        // last CSTR sent.
        click(R.id.btn_power_down);
        assertEquals("1", text(R.id.text_power));
        for (int i = 0; i < 15; i++) {
            click(R.id.power_up);
        }
        assertEquals("15", text(R.id.text_power));
        assertEquals("AT+CSTR=15", massager.received.get(massager.received.size() - 1));
    }

    /** Taps img_mode, lets pick act on SelectModeActivity, and hands its result back. */
    private SelectModeActivity selectMode(java.util.function.Consumer<SelectModeActivity> pick) throws Exception {
        click(R.id.img_mode);
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The started intent is replayed into a real SelectModeActivity so its result can be read
        // back.
        SelectModeActivity select = Robolectric.buildActivity(SelectModeActivity.class, request).setup().get();
        pick.accept(select);
        // When pick sets no result, the code is RESULT_CANCELED and the intent null.
        shadowOf(activity).receiveResult(request, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        sleep(300);
        return select;
    }

    @Test
    public void selectModeActivityChangesTheMode() throws Exception {
        start();
        toStartPage(0);
        massager.received.clear();
        selectMode(SelectModeActivity::onBackPressed);
        assertEquals("SCRAPE", text(R.id.text_mode));
        // Cancelling sends nothing and keeps SCRAPE.
        assertEquals(Collections.emptyList(), massager.received);
        SelectModeActivity select = selectMode(s -> ((ListView) s.findViewById(R.id.list_modes)).performItemClick(null, 4, 4));
        assertTrue(select.isFinishing());
        // Picking index 4 pauses with QPOWP=0, then sends CMODE=5 and resets power to 1.
        assertEquals(Arrays.asList("AT+QPOWP=0", "AT+CMODE=5"), massager.received);
        assertEquals("SMOOTH", text(R.id.text_mode));
        assertEquals("1", text(R.id.text_power));
        assertArrayEquals(new int[]{2, 4}, MassagerApp.getMassageParam(activity));
    }
}
