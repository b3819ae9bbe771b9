/*
 * Robolectric tests of DatabaseDao's three run tables and the OtbZbDbadapater coordinate store.
 * Each test starts from a fresh DatabaseHelper singleton and checks what is stored and read back,
 * and which rows each delete call leaves.
 */
package com.brisatec.sport.db;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.sqlite.SQLiteOpenHelper;

import com.brisatec.sport.TestSupport;
import com.brisatec.sport.bean.FlyingGPSModel;
import com.brisatec.sport.bean.PositionModel;
import com.brisatec.sport.ui.base.OtbZbDbadapater;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The run's three tables and the coordinate store. */
@RunWith(RobolectricTestRunner.class)
public class StoresTest {
    /**
     * Built anew before each test, after the helper singleton has been cleared.
     */
    private DatabaseDao dao;

    @Before
    public void setUp() {
        // Clears the static helper left by an earlier test, so this test opens its own database.
        TestSupport.setStatic(DatabaseHelper.class, "databaseHelper", null);
        dao = new DatabaseDao(RuntimeEnvironment.getApplication());
    }

    /**
     * Fixed race 7 at one location with fixed totals; only the timestamp varies between points.
     */
    public static PositionModel point(String timestamp) {
        PositionModel model = new PositionModel();
        model.setRaceRecordId("7");
        model.setRaceTimestamp(timestamp);
        model.setLatitude(30.501);
        model.setLongitude(114.401);
        model.setSpeed("300");
        model.setTotalDistance("12");
        model.setTotalStep("20");
        model.setTotalTime("6000");
        return model;
    }

    @Test
    public void pointsGoInBothTablesAndOnlyOlderUploadsAreDeleted() {
        // Three points one second apart, each written to both the all and the upload table.
        for (String timestamp : new String[]{"1797537986000", "1797537987000", "1797537988000"}) {
            dao.insertAllDB(point(timestamp));
            dao.insertUploadDB(point(timestamp));
        }
        List<PositionModel> all = dao.queryAllDB();
        assertEquals(3, all.size());
        // The double latitude comes back exactly (tolerance 0), and text fields keep their text.
        assertEquals(30.501, all.get(0).getLatitude(), 0);
        assertEquals("12", all.get(0).getTotalDistance());
        // Removes only the upload rows older than the given timestamp: 986000 goes, and 987000
        // itself stays.
        dao.deleteUploadDBByTimestamp("1797537987000");
        List<PositionModel> left = dao.queryUploadDB();
        assertEquals(2, left.size());
        // Checks that queryUploadDB returns the remaining rows oldest first.
        assertEquals("1797537987000", left.get(0).getRaceTimestamp());
        // Clearing the upload table must leave the all table's three rows untouched.
        dao.deleteUploadDB();
        assertEquals(0, dao.queryUploadDB().size());
        assertEquals(3, dao.queryAllDB().size());
        dao.deleteAllDB();
        assertEquals(0, dao.queryAllDB().size());
        PositionModel incomplete = point("1");
        incomplete.setSpeed(null);
        // A point without speed is refused, and insertAllDB reports this as -1.
        assertEquals(-1, dao.insertAllDB(incomplete));
    }

    @Test
    public void upgradeRebuildsEveryTable() {
        dao.insertAllDB(point("1797537986000"));
        DatabaseHelper helper = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
        // Calls the upgrade directly from version 1 to 2; the stored point must be gone afterwards
        // and the flying table must still be readable.
        helper.onUpgrade(helper.getWritableDatabase(), 1, 2);
        assertEquals(0, dao.queryAllDB().size());
        assertEquals(0, dao.queryFlyingDB().size());
    }

    @Test
    public void flyingPointsAreStoredAndCleared() {
        FlyingGPSModel jump = new FlyingGPSModel();
        // Values in the order of the setters below: race id, timestamp, reported latitude,
        // longitude and distance, earlier timestamp, corrected latitude, longitude and distance.
        String[] values = {"7", "1797537986000", "30.502", "114.401", "111.2", "1797537985000", "30.50106", "114.401", "6.6"};
        jump.setRaceRecordId(values[0]);
        jump.setRaceTimestamp(values[1]);
        jump.setNowLatitude(values[2]);
        jump.setNowLongitude(values[3]);
        jump.setNowDistance(values[4]);
        jump.setBeforeTimestamp(values[5]);
        jump.setNewLatitude(values[6]);
        jump.setNewLongitude(values[7]);
        jump.setNewDistance(values[8]);
        dao.insertFlyingDB(jump);
        // One insert, so the first row read is the jump just stored.
        FlyingGPSModel read = dao.queryFlyingDB().get(0);
        assertEquals("111.2", read.getNowDistance());
        assertEquals("30.50106", read.getNewLatitude());
        dao.deleteFlyingDB();
        assertEquals(0, dao.queryFlyingDB().size());
    }

    @Test
    public void coordinateStoreDeletesByRaceAndByTime() {
        OtbZbDbadapater store = new OtbZbDbadapater(RuntimeEnvironment.getApplication());
        // Stores one coordinate row through the adapter's own method; the test expects it to come
        // first in queryAllToken.
        store.insertToken("114.401", "30.501");
        // Reads the adapter's private helper so extra rows with race ids and timestamps can be
        // written straight into the coordinate table.
        SQLiteOpenHelper helper = (SQLiteOpenHelper) TestSupport.get(store, "helper");
        // Pairs of raceRecordId and raceTimestamp: one row for race 7 and two for race 8.
        String[][] rows = {{"7", "100"}, {"8", "200"}, {"8", "300"}};
        for (String[] row : rows) {
            ContentValues values = new ContentValues();
            values.put("longitude", "114.402");
            values.put("latitude", "30.502");
            values.put("raceRecordId", row[0]);
            values.put("raceTimestamp", row[1]);
            helper.getWritableDatabase().insert("coordinate", null, values);
        }
        // Four rows in all: the one from insertToken plus the three inserted here.
        assertEquals(4, store.queryAllToken().size());
        assertEquals("114.401", store.queryAllToken().get(0).get("longitude"));
        // Deletes by race id, so only the race 7 row (timestamp 100) goes, leaving 3.
        store.deleteTab("7");
        assertEquals(3, store.queryAllToken().size());
        // Deletes by time: the row at 200 is below 250 and goes, while the row at 300 stays.
        store.deleteTabs("250");
        assertEquals(2, store.queryAllToken().size());
        // The row at 300 remains second, after the row from insertToken.
        assertEquals("300", store.queryAllToken().get(1).get("raceTimestamp"));
    }
}
