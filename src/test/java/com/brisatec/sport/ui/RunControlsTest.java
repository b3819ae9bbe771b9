/*
 * Robolectric tests of MainActivity during a run and of TheDashboardActivity. They are built on
 * RunSupport helpers that open the home with a given step sensor, start a run, feed steps and
 * location fixes, and idle the main looper. Private state such as runRaceStatus, startTimestamp
 * and beforePosition is read and written through TestSupport.get and set. Tests check the local
 * DatabaseDao table alongside the StandIn server's replies. A runRaceStatus of "2" goes with the
 * running title, and "1" goes with the home race panel after a stop.
 */
package com.brisatec.sport.ui;

import static com.brisatec.sport.TestSupport.dialogMessage;
import static com.brisatec.sport.TestSupport.get;
import static com.brisatec.sport.TestSupport.set;
import static com.brisatec.sport.TestSupport.text;
import static com.brisatec.sport.TestSupport.waitFor;
import static com.brisatec.sport.ui.RunSupport.LAT;
import static com.brisatec.sport.ui.RunSupport.LNG;
import static com.brisatec.sport.ui.RunSupport.METRE;
import static com.brisatec.sport.ui.RunSupport.fix;
import static com.brisatec.sport.ui.RunSupport.idle;
import static com.brisatec.sport.ui.RunSupport.runWithOnePoint;
import static com.brisatec.sport.ui.RunSupport.settings;
import static com.brisatec.sport.ui.RunSupport.startRun;
import static com.brisatec.sport.ui.RunSupport.step;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.view.KeyEvent;
import android.view.View;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.model.LatLng;
import com.brisatec.sport.R;
import com.brisatec.sport.TestSupport;
import com.brisatec.sport.bean.PositionBean;
import com.brisatec.sport.db.DatabaseDao;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Unfinished runs, the server's refusal to end, the clock, the dashboard, pause and the other controls. */
@RunWith(RobolectricTestRunner.class)
public class RunControlsTest {
    @Rule
    public final TestSupport.StandIn standIn = new TestSupport.StandIn();

    /** A run clock that has started: a few seconds have passed since the countdown. */
    private static boolean ticking(String clock) {
        // Matches 00:0m:ss, so under ten minutes, and rejects 00:00:00. A clock at 00:00:03
        // passes; one that never moved, or one past ten minutes, fails.
        return clock.matches("00:0\\d:\\d\\d") && !clock.equals("00:00:00");
    }

    private static void answer(String message, int button) {
        // Waits until the latest dialog carries the message, presses the given button, then idles
        // for zero time so only work already due runs.
        waitFor(message, () -> message.equals(dialogMessage()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle(Duration.ZERO);
    }

    @Test
    public void unfinishedRunContinuesFromTheFullTable() throws Exception {
        // Pausing, stopping and destroying leaves a run with one fix saved but never ended, so the
        // next home offers to continue it.
        runWithOnePoint().pause().stop().destroy();
        MainActivity main = RunSupport.openHome("20260001", Sensor.TYPE_STEP_DETECTOR).get();
        main.findViewById(R.id.start).performClick();
        answer("您有一次未完成的跑步，是否继续？", DialogInterface.BUTTON_POSITIVE);
        // Continuing restores the run from the saved rows: running status, 5 steps, and the last
        // position four METRE steps north.
        assertEquals("2", get(main, "runRaceStatus"));
        assertEquals("跑步中", text(main, R.id.titleText));
        assertEquals("5", text(main, R.id.textViewTotalStep));
        PositionBean restored = (PositionBean) get(main, "beforePosition");
        assertEquals(LAT + 4 * METRE, restored.getNowLatLng().latitude, 1e-9);
        long ran = Long.parseLong(new DatabaseDao(main).queryAllDB().get(0).getTotalTime());
        // startTimestamp is set so that now minus it equals the saved running time. The 2000 ms
        // delta covers the time the test itself takes.
        assertEquals(System.currentTimeMillis() - ran, (Long) get(main, "startTimestamp"), 2000);
    }

    @Test
    public void newRunEndsTheUnfinishedOneOnTheServer() throws Exception {
        String token = TestSupport.token("20260001", "run2026");
        // A run is first opened on the server directly, so the app finds it unfinished. Answering
        // no must start a new record whose id differs from that open one.
        String open = new org.json.JSONObject(TestSupport.post("/front/raceRecord/1.0/startRaceRecord.do", token)).getString("result");
        MainActivity main = RunSupport.openHome("20260001", Sensor.TYPE_STEP_DETECTOR).get();
        main.findViewById(R.id.start).performClick();
        answer("您有一次未完成的跑步，是否继续？", DialogInterface.BUTTON_NEGATIVE);
        waitFor("the countdown", () -> main.findViewById(R.id.ye) != null);
        String started = settings().getString("raceRecordId", null);
        assertTrue(started != null && !started.equals(open));
    }

    @Test
    public void refusedEndCanContinueRunning() throws Exception {
        MainActivity main = runWithOnePoint().get();
        // The run has covered about 4 m, below the 2.00 km minimum, so ending it is refused and
        // the reason is shown in the chengji view.
        RunSupport.stopFromDashboard(main);
        waitFor("the refusal", () -> text(main, R.id.chengji).startsWith("本次里程0.00公里，未达到最低里程2.00公里"));
        // The dialog carries the same text as chengji, so that text is what answer waits for.
        answer(text(main, R.id.chengji), DialogInterface.BUTTON_POSITIVE);
        assertEquals("跑步中", text(main, R.id.titleText));
        assertEquals("2", get(main, "runRaceStatus"));
        // More than a second passes before the next step and fix. The table must then hold three
        // rows, which shows the run went on saving.
        Thread.sleep(1100);
        step();
        fix(main, LAT + 8 * METRE, LNG, 10);
        assertEquals(3, new DatabaseDao(main).queryAllDB().size());
    }

    @Test
    public void refusedEndCanBeGivenUp() throws Exception {
        MainActivity main = runWithOnePoint().get();
        RunSupport.stopFromDashboard(main);
        waitFor("the refusal", () -> text(main, R.id.chengji).startsWith("本次里程"));
        answer(text(main, R.id.chengji), DialogInterface.BUTTON_NEGATIVE);
        // Giving up must clear raceRecordId, empty the table, and leave the server accepting a new
        // start with sysCode 1000.
        waitFor("the forced end", () -> settings().getString("raceRecordId", null) == null);
        assertEquals(0, new DatabaseDao(main).queryAllDB().size());
        String reply = TestSupport.post("/front/raceRecord/1.0/startRaceRecord.do", settings().getString("token", null));
        assertTrue(reply.contains("\"sysCode\":\"1000\""));
    }

    @Test
    public void stopBeforeTheFirstFixIsRefused() throws Exception {
        MainActivity main = RunSupport.openHome("20260001", Sensor.TYPE_STEP_DETECTOR).get();
        startRun(main);
        RunSupport.stopFromDashboard(main);
        // A stop before any fix is refused straight away, and the run stays in status 2.
        assertEquals("开始跑步时间太短不可停止！", dialogMessage());
        assertEquals("2", get(main, "runRaceStatus"));
    }

    @Test
    public void clockCountsAndStopsTheRunAfterFortyMinutes() throws Exception {
        MainActivity main = RunSupport.openHome("20260001", Sensor.TYPE_STEP_DETECTOR).get();
        startRun(main);
        set(main, "startTimestamp", System.currentTimeMillis() - 65000);
        idle(Duration.ofSeconds(1));
        assertEquals("00:01:05", text(main, R.id.shichang));
        set(main, "startTimestamp", System.currentTimeMillis() - 41 * 60000);
        idle(Duration.ofSeconds(1));
        answer("跑步最长时间(40分钟)已到", DialogInterface.BUTTON_POSITIVE);
        assertEquals("1", get(main, "runRaceStatus"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.rlRaceHomePage).getVisibility());
    }

    @Test
    public void dashboardShowsTheSavedRun() throws Exception {
        MainActivity main = runWithOnePoint().get();
        main.findViewById(R.id.iv_position).performClick();
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        TheDashboardActivity dashboard = Robolectric.buildActivity(TheDashboardActivity.class, request).setup().get();
        waitFor("the dashboard's clock", () -> ticking(text(dashboard, R.id.textViewTotalTime)));
        // One fix 4 m on gives 0.00 km, 5 steps, a pace of 00'00'', and progress 4 of a 2000
        // maximum, which matches the 2.00 km minimum in metres.
        assertEquals("0.00", text(dashboard, R.id.textViewTotalDistance));
        assertEquals("5", text(dashboard, R.id.textViewTotalStep));
        assertEquals("00'00''", text(dashboard, R.id.textViewAverageSpeed));
        View progress = dashboard.findViewById(R.id.progressBar1);
        assertEquals(4, get(progress, "value"));
        assertEquals(2000, get(progress, "max"));

        View stop = dashboard.findViewById(R.id.stop), goOn = dashboard.findViewById(R.id.go_on);
        View pause = dashboard.findViewById(R.id.suspended), map = dashboard.findViewById(R.id.map);
        assertEquals(View.VISIBLE, stop.getVisibility());
        assertEquals(View.VISIBLE, goOn.getVisibility());
        assertEquals(View.GONE, pause.getVisibility());
        // Go on shows pause and makes stop and go on INVISIBLE. Pause swaps them back and leaves
        // the map button INVISIBLE.
        goOn.performClick();
        assertEquals(View.VISIBLE, pause.getVisibility());
        assertEquals(View.INVISIBLE, stop.getVisibility());
        assertEquals(View.INVISIBLE, goOn.getVisibility());
        pause.performClick();
        assertEquals(View.VISIBLE, stop.getVisibility());
        assertEquals(View.VISIBLE, goOn.getVisibility());
        assertEquals(View.INVISIBLE, map.getVisibility());

        // After a pause the map button stays hidden, so it is pressed on a dashboard opened again.
        TheDashboardActivity again = Robolectric.buildActivity(TheDashboardActivity.class, request).setup().get();
        assertEquals(View.VISIBLE, again.findViewById(R.id.map).getVisibility());
        again.findViewById(R.id.map).performClick();
        // Map must close the dashboard with RESULT_CANCELED, returning to the MainActivity that
        // started it.
        assertTrue(again.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
    }

    @Test
    public void leavingAndComingBackRebuildsTheTrack() throws Exception {
        ActivityController<MainActivity> controller = runWithOnePoint();
        MainActivity main = controller.get();
        PositionBean before = (PositionBean) get(main, "beforePosition");
        // A pause and resume must rebuild beforePosition as a new object with the same latitude
        // and 4 m total. The run must stay on, with its clock still ticking.
        controller.pause();
        controller.resume();
        PositionBean rebuilt = (PositionBean) get(main, "beforePosition");
        assertNotSame(before, rebuilt);
        assertEquals(before.getNowLatLng().latitude, rebuilt.getNowLatLng().latitude, 1e-9);
        assertEquals(4, (int) rebuilt.getTotalDistance());
        assertEquals("跑步中", text(main, R.id.titleText));
        idle(Duration.ofSeconds(1));
        assertTrue(ticking(text(main, R.id.shichang)));
    }

    @Test
    public void otherControlsWhileRunning() throws Exception {
        MainActivity main = runWithOnePoint().get();
        AMap map = (AMap) get(main, "aMap");
        // The camera is moved away first, so ding is seen bringing it back to the last fix, four
        // METRE steps north, within 1e-5 degrees.
        map.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(LAT - 0.01, LNG)));
        main.findViewById(R.id.ding).performClick();
        assertEquals(LAT + 4 * METRE, map.getCameraPosition().target.latitude, 1e-5);

        // While running, a tab press shows a dialog and leaves the page frame hidden.
        main.findViewById(R.id.rlBtnCommunity).performClick();
        assertEquals("跑步中。。。", dialogMessage());
        assertEquals(View.GONE, main.findViewById(R.id.fragment).getVisibility());

        // The first back press must only show the toast. The static isExit is read after two
        // seconds of idling to check it is false again.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        idle(Duration.ofSeconds(2));   // a later press asks again instead of exiting
        assertEquals(false, TestSupport.getStatic(MainActivity.class, "isExit"));
    }
}
