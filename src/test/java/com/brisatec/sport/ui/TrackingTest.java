/*
 * Tests the rules MainActivity applies while tracking a run. running() opens the home page with a
 * step detector, starts the run and feeds four seed fixes at LAT, LNG. Each test therefore starts
 * with four steps counted and the track anchored at the start point. fence() sends the geofence
 * broadcast with event 1 for entering and 2 for leaving. Thread.sleep separates fixes in real
 * time, because the activity measures the time between fixes by the wall clock, not the looper
 * clock.
 */
package com.brisatec.sport.ui;

import static com.brisatec.sport.TestSupport.get;
import static com.brisatec.sport.TestSupport.set;
import static com.brisatec.sport.TestSupport.text;
import static com.brisatec.sport.TestSupport.waitFor;
import static com.brisatec.sport.ui.RunSupport.LAT;
import static com.brisatec.sport.ui.RunSupport.LNG;
import static com.brisatec.sport.ui.RunSupport.METRE;
import static com.brisatec.sport.ui.RunSupport.fix;
import static com.brisatec.sport.ui.RunSupport.idle;
import static com.brisatec.sport.ui.RunSupport.seed;
import static com.brisatec.sport.ui.RunSupport.sensors;
import static com.brisatec.sport.ui.RunSupport.settings;
import static com.brisatec.sport.ui.RunSupport.sounds;
import static com.brisatec.sport.ui.RunSupport.startRun;
import static com.brisatec.sport.ui.RunSupport.step;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.location.GnssStatus;
import android.location.LocationManager;
import android.os.Vibrator;

import com.brisatec.sport.R;
import com.brisatec.sport.TestSupport;
import com.brisatec.sport.bean.FlyingGPSModel;
import com.brisatec.sport.db.DatabaseDao;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;

import java.time.Duration;

/** The rules a run rests on: which fixes count, jumps, pace, uploads, steps, fences and GPS signal. */
@RunWith(RobolectricTestRunner.class)
public class TrackingTest {
    @Rule
    public final TestSupport.StandIn standIn = new TestSupport.StandIn();

    private static MainActivity running() throws Exception {
        MainActivity main = RunSupport.openHome("20260001", Sensor.TYPE_STEP_DETECTOR).get();
        startRun(main);
        seed(main);
        return main;
    }

    private static void fence(MainActivity main, int event) {
        // Both leave calls in a test use the same customId, yet two leave events take the run out
        // of both fences.
        main.sendBroadcast(new Intent(MainActivity.GEOFENCE_BROADCAST_ACTION).putExtra("event", event).putExtra("customId", "东操场"));
        // Idling for zero time runs the queued broadcast receiver without moving the looper clock.
        idle(Duration.ZERO);
    }

    @Test
    public void fixCountsOnlyAfterAStepOverOneMetreAccurateAndInsideTheFences() throws Exception {
        MainActivity main = running();
        DatabaseDao dao = new DatabaseDao(main);
        fix(main, LAT, LNG, 10);                        // not over 1 m
        fix(main, LAT + 4 * METRE, LNG, 600);           // accuracy too poor
        assertEquals(0, dao.queryAllDB().size());
        // More than a second passes, so this 4 m fix, with the seed's last step still unused, is
        // the first one kept.
        Thread.sleep(1100);
        fix(main, LAT + 4 * METRE, LNG, 10);
        assertEquals(1, dao.queryAllDB().size());
        Thread.sleep(1100);
        fix(main, LAT + 8 * METRE, LNG, 10);            // no step since the last kept point
        fence(main, 2);
        fence(main, 2);                                 // out of both fences
        step();
        // There is a step, but outside every fence the fix is still dropped.
        fix(main, LAT + 8 * METRE, LNG, 10);
        assertEquals(1, dao.queryAllDB().size());
        // Entering one fence is enough for the next fix to count again.
        fence(main, 1);
        step();
        fix(main, LAT + 8 * METRE, LNG, 10);
        assertEquals(2, dao.queryAllDB().size());
        // Each kept point is also queued for upload.
        assertEquals(2, dao.queryUploadDB().size());
    }

    @Test
    public void jumpFasterThanSixMetresASecondIsPulledBackAndRecorded() throws Exception {
        MainActivity main = running();
        DatabaseDao dao = new DatabaseDao(main);
        // One second after the last seed fix, a 100 m move is about 100 m/s, far over 6 m/s, so it
        // goes to the flying table.
        Thread.sleep(1000);
        step();
        fix(main, LAT + 100 * METRE, LNG, 10);
        assertEquals(1, dao.queryFlyingDB().size());
        FlyingGPSModel jump = dao.queryFlyingDB().get(0);
        // nowDistance keeps the raw jump, 100 m within 1 m.
        assertEquals(100, Double.parseDouble(jump.getNowDistance()), 1);
        double kept = Double.parseDouble(dao.queryAllDB().get(0).getTotalDistance());
        // The point actually stored carries the jump's newDistance, the pulled-back value.
        assertEquals(Double.parseDouble(jump.getNewDistance()), kept, 1);
        // The pulled-back distance is at least the 6 m that one second at 6 m/s allows, and well
        // short of the raw 100 m.
        assertTrue(kept >= 6 && kept < 30);
        // The pulled-back latitude also stays within 30 m north of the start.
        assertTrue(Double.parseDouble(jump.getNewLatitude()) < LAT + 30 * METRE);

        // the one-off upload before stopping sends the jumps too, and drops them on success
        RunSupport.stopFromDashboard(main);
        // The default data is served here, so the text differs from the valid-run text that
        // RunTest gets with minMileage lowered.
        waitFor("the stop", () -> text(main, R.id.chengji).startsWith("本次里程"));
        // The jumps are gone from the flying table after the upload sent with the stop.
        assertEquals(0, dao.queryFlyingDB().size());
        assertEquals(0, dao.queryUploadDB().size());
    }

    @Test
    public void distanceIsShownInKilometresAndPaceIsCapped() throws Exception {
        // Moving the start 600000 ms (10 minutes) back makes the pace 10 minutes over 0.02 km,
        // about 500 minutes per km.
        MainActivity main = running();
        set(main, "startTimestamp", System.currentTimeMillis() - 600000);
        // 20 m over 3.5 s is about 5.7 m/s, just under the 6 m/s jump limit, so the fix is kept as
        // it is.
        Thread.sleep(3500);
        step();
        fix(main, LAT + 20 * METRE, LNG, 10);
        assertEquals("0.02", text(main, R.id.gongli1));
        // The 500 min/km pace is capped at 99'59'', stored as 99 * 60 + 59 = 5999 seconds.
        assertEquals("99'59''", text(main, R.id.shisu));
        assertEquals("5999", settings().getString("averageSpeed", null));
    }

    @Test
    public void periodicUploadDeletesTheSentPoints() throws Exception {
        MainActivity main = RunSupport.runWithOnePoint().get();
        DatabaseDao dao = new DatabaseDao(main);
        // runWithOnePoint leaves one point queued for upload.
        assertEquals(1, dao.queryUploadDB().size());
        // Advancing the looper 20 s fires the periodic upload; its result arrives later, so
        // waitFor polls until the table is empty.
        idle(Duration.ofSeconds(20));
        waitFor("the upload", () -> dao.queryUploadDB().isEmpty());
        // Uploading empties only the upload table; the track table keeps its point.
        assertEquals(1, dao.queryAllDB().size());
    }

    @Test
    public void accelerometerStepsRaiseTheTotalUntilTheRunStops() throws Exception {
        MainActivity main = RunSupport.openHome("20260001", Sensor.TYPE_ACCELEROMETER).get();
        startRun(main);
        Sensor accelerometer = sensors().getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        long time = 0;
        // Each round sends z = 13 and then z = 9.8, 300000000 ns (0.3 s) apart in sensor time, and
        // each pair counts as one step.
        for (int i = 0; i < 4; i++) {
            if (i == 3) {   // the 40-minute limit stops the run: the last step and GPS are no longer heard
                set(main, "startTimestamp", System.currentTimeMillis() - 41 * 60000);
                idle(Duration.ofSeconds(1));
            }
            for (float z : new float[]{13f, 9.8f}) {
                time += 300000000L;
                shadowOf(sensors()).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                        .setSensor(accelerometer).setValues(new float[]{0, 0, z}).setTimestamp(time).build());
            }
        }
        // Only the three pairs sent before the stop count; the fourth is not heard.
        assertEquals("3", text(main, R.id.textViewTotalStep));
        assertEquals("3", settings().getString("totalStep", null));
        LocationManager locations = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        // Stopping also removes the activity's listener from LocationManager, so location updates
        // end as well.
        assertFalse(shadowOf(locations).getLocationUpdateListeners().contains(get(main, "locationListener")));
    }

    @Test
    public void leavingEveryFenceAlarmsAndEnteringClearsIt() throws Exception {
        MainActivity main = running();
        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        // Clearing the played list means only the sounds from here on are checked.
        sounds().clearPlayed();
        fence(main, 2);
        // Leaving one of the two fences plays no alarm and leaves isGeoFence true.
        assertFalse(sounds().wasResourcePlayed(R.raw.fence_out));
        assertTrue((Boolean) get(main, "isGeoFence"));
        fence(main, 2);
        // The second leave means every fence is left, so the alarm plays and the phone vibrates.
        assertTrue(sounds().wasResourcePlayed(R.raw.fence_out));
        assertTrue(shadowOf(vibrator).isVibrating());
        assertFalse((Boolean) get(main, "isGeoFence"));
        fence(main, 1);
        assertTrue((Boolean) get(main, "isGeoFence"));
    }

    /** Satellites with these signal-to-noise ratios (dB-Hz). */
    private static GnssStatus satellites(float... snr) {
        // Each satellite gets svid i + 1, elevation 45 and azimuth 90, and is marked as having
        // ephemeris and almanac and as used in the fix; only cn0 varies.
        GnssStatus.Builder builder = new GnssStatus.Builder();
        for (int i = 0; i < snr.length; i++) {
            builder.addSatellite(GnssStatus.CONSTELLATION_GPS, i + 1, snr[i], 45, 90, true, true, true, false, 0, false, 0);
        }
        return builder.build();
    }

    @Test
    public void weakGpsIsCheckedEveryThirtySeconds() throws Exception {
        MainActivity main = running();
        // Extracting the shadow of LocationManager as ShadowGpsLocationManager gives access to
        // report(), which sets the satellites and notifies the app's listeners.
        ShadowGpsLocationManager gps = Shadow.extract(main.getSystemService(Context.LOCATION_SERVICE));
        waitFor("the first check", () -> sounds().wasResourcePlayed(R.raw.gps_weak));   // nothing heard yet at the start
        // Five satellites at 35 dB-Hz count as a good signal.
        gps.report(satellites(35, 35, 35, 35, 35));
        sounds().clearPlayed();
        // 30 s is one check period, so exactly one more check runs.
        idle(Duration.ofSeconds(30));
        assertFalse(sounds().wasResourcePlayed(R.raw.gps_weak));
        // With three at 35 and two at 20 dB-Hz, the next check reports a weak signal.
        gps.report(satellites(35, 35, 35, 20, 20));
        idle(Duration.ofSeconds(30));
        assertTrue(sounds().wasResourcePlayed(R.raw.gps_weak));
    }
}
