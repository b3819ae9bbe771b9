/*
 * Drives a run from the home page to its result through MainActivity under Robolectric. RunSupport
 * opens a logged-in home page, presses start, feeds step events and AMap fixes, and stops the run
 * through the dashboard. Tests that change the served data call standIn.use before opening the
 * activity, so the home page and the start request already see the change. Assertions read visible
 * text views, private fields through TestSupport.get, the DatabaseDao tables and the "settings"
 * preferences.
 */
package com.brisatec.sport.ui;

import static com.brisatec.sport.TestSupport.dialogMessage;
import static com.brisatec.sport.TestSupport.get;
import static com.brisatec.sport.TestSupport.text;
import static com.brisatec.sport.TestSupport.waitFor;
import static com.brisatec.sport.ui.RunSupport.LAT;
import static com.brisatec.sport.ui.RunSupport.LNG;
import static com.brisatec.sport.ui.RunSupport.METRE;
import static com.brisatec.sport.ui.RunSupport.fix;
import static com.brisatec.sport.ui.RunSupport.seed;
import static com.brisatec.sport.ui.RunSupport.settings;
import static com.brisatec.sport.ui.RunSupport.sounds;
import static com.brisatec.sport.ui.RunSupport.startRun;
import static com.brisatec.sport.ui.RunSupport.step;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.view.View;

import com.brisatec.sport.R;
import com.brisatec.sport.TestSupport;
import com.brisatec.sport.db.DatabaseDao;
import com.brisatec.sport.db.StoresTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

/** The run from the start button to the result page, against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RunTest {
    @Rule
    public final TestSupport.StandIn standIn = new TestSupport.StandIn();

    @Test
    public void startCountsDownAndStartsTracking() throws Exception {
        MainActivity main = RunSupport.openHome("20260001", Sensor.TYPE_STEP_DETECTOR).get();
        startRun(main);
        assertEquals(View.GONE, main.findViewById(R.id.ye).getVisibility());
        // The countdown plays four clips (three, two, one, go) through the SoundPool that
        // SoundPlayUtils holds.
        for (int sound : new int[]{R.raw.count_3, R.raw.count_2, R.raw.count_1, R.raw.count_go}) {
            assertTrue(sounds().wasResourcePlayed(sound));
        }
        assertEquals("跑步中", text(main, R.id.titleText));
        assertEquals(View.VISIBLE, main.findViewById(R.id.rlDashboard).getVisibility());
        // The run loads exactly two fences from the served data before tracking begins.
        assertEquals(2, ((java.util.List<?>) get(main, "geoFenceList")).size());
        // A started run keeps its record id in settings; the stop test below checks that the id is
        // cleared again.
        assertTrue(settings().getString("raceRecordId", null) != null);
        assertFalse(main.findViewById(R.id.start).isClickable());
    }

    @Test
    public void failedStartShowsErrorAndEnablesTheButton() throws Exception {
        MainActivity main = RunSupport.openHome("20260001", Sensor.TYPE_STEP_DETECTOR).get();
        standIn.use(new File(TestSupport.DATA_FILE));   // a restarted server knows no token and refuses
        main.findViewById(R.id.start).performClick();
        // The refusal appears as a dialog, and the start button is made clickable again so the
        // user can retry.
        waitFor("the refusal", () -> "登录已失效，请重新登录".equals(dialogMessage()));
        assertTrue(main.findViewById(R.id.start).isClickable());
        standIn.after();
        main.findViewById(R.id.start).performClick();
        waitFor("the error", () -> dialogMessage() != null && dialogMessage().startsWith("网络故障(005)"));
        assertTrue(main.findViewById(R.id.start).isClickable());
        // A point left in the upload table makes start send it first, so this attempt fails with
        // code 003 instead of 005.
        new DatabaseDao(main).insertUploadDB(StoresTest.point("1797537986000"));
        main.findViewById(R.id.start).performClick();
        waitFor("the upload error", () -> dialogMessage() != null && dialogMessage().startsWith("网络故障(003)"));
        assertTrue(main.findViewById(R.id.start).isClickable());
        // The race status stays "1" after each of the three failed starts.
        assertEquals("1", get(main, "runRaceStatus"));
    }

    @Test
    public void keptPointsAreStoredDrawnAndShown() throws Exception {
        MainActivity main = RunSupport.openHome("20260001", Sensor.TYPE_STEP_DETECTOR).get();
        startRun(main);
        seed(main);
        DatabaseDao dao = new DatabaseDao(main);
        // The four seed fixes all sit on the start point, so none of them is stored.
        assertEquals(0, dao.queryAllDB().size());
        // The wait puts more than a second between fixes. 4 m in 1.1 s is about 3.6 m/s, well
        // under the 6 m/s jump limit.
        Thread.sleep(1100);
        step();
        fix(main, LAT + 4 * METRE, LNG, 10);
        assertEquals(1, dao.queryAllDB().size());
        assertEquals(1, dao.queryUploadDB().size());
        // Five steps: four from seed and one here.
        assertEquals("5", text(main, R.id.textViewTotalStep));
        // 4 * METRE of latitude is about 4 m, stored as a whole number of metres.
        assertEquals(4, Integer.parseInt(dao.queryAllDB().get(0).getTotalDistance()));
        // 4 m is 0.004 km, which shows as 0.00 at two decimals.
        assertEquals("0.00", text(main, R.id.gongli1));
    }

    @Test
    public void stopEndsTheRunWithTheServersMessage() throws Exception {
        // Lowering minMileage from 2000 to 3 lets the single 4 m point satisfy the served data.
        standIn.use(TestSupport.changedData("\"minMileage\": 2000, \"finishedRaces\": [2105",
                "\"minMileage\": 3, \"finishedRaces\": [2105"));
        MainActivity main = RunSupport.runWithOnePoint().get();
        RunSupport.stopFromDashboard(main);
        // The result text arrives with the stop response, so the test waits for it instead of
        // reading it at once.
        waitFor("the result", () -> text(main, R.id.chengji).startsWith("本次跑步有效"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.rlRaceResult).getVisibility());
        assertEquals(0, new DatabaseDao(main).queryAllDB().size());
        assertEquals(null, settings().getString("raceRecordId", null));
        assertTrue(main.findViewById(R.id.start).isClickable());
    }
}
