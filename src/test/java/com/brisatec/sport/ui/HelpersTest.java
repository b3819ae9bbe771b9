/*
 * Checks small helpers of PageActivity, MainActivity and MainActPersenter, and the crash callback
 * that setting up MainActivity registers with Bugly. Most tests call a helper directly on an
 * activity that is constructed but not set up, and assert on the value it returns. Location and
 * crash tests instead arrange state through Robolectric shadows, or through reflection via
 * TestSupport.get, before calling in. The StandIn rule wraps every test.
 */
package com.brisatec.sport.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;

import com.brisatec.sport.TestSupport;
import com.tencent.bugly.BuglyStrategy;
import com.tencent.bugly.CrashModule;
import com.tencent.bugly.crashreport.CrashReport;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.Map;

/** The helpers callers can use, and the crash reporting that MainActivity sets up. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    @Rule
    public final TestSupport.StandIn standIn = new TestSupport.StandIn();

    /**
     * Builds a fix whose latitude tells which provider it came from; the longitude is the same for
     * every fix.
     */
    private static Location at(String provider, double latitude) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(114.4);
        return location;
    }

    @Test
    public void lastFixPrefersNetworkThenGps() {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        ShadowLocationManager shadow = shadowOf(manager);
        MainActPersenter persenter = new MainActPersenter(null);
        shadow.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadow.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // With both providers off there is no fix at all, so null is returned.
        assertNull(persenter.getLatLng(manager));
        shadow.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadow.setLastKnownLocation(LocationManager.GPS_PROVIDER, at(LocationManager.GPS_PROVIDER, 30.1));
        assertEquals(30.1, persenter.getLatLng(manager).getLatitude(), 0);
        shadow.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // The network provider is enabled but has no last fix, and null comes back even though GPS
        // holds one. So an enabled network provider is used in place of GPS, with no fallback to
        // GPS.
        assertNull(persenter.getLatLng(manager));
        shadow.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, at(LocationManager.NETWORK_PROVIDER, 30.2));
        assertEquals(30.2, persenter.getLatLng(manager).getLatitude(), 0);
    }

    @Test
    public void versionsCompareByNumericParts() {
        PageActivity page = new PageActivity();
        assertEquals(0, page.compareVersion("0.50", "0.50"));
        assertEquals(-1, page.compareVersion("0.50", "0.60"));
        // 1.3 is below 1.10 because the parts compare as numbers (3 < 10), not as text.
        assertEquals(-1, page.compareVersion("1.3", "1.10"));
        // Missing trailing parts count as zero, so 1.0 equals 1.0.0 but is below 1.0.2.
        assertEquals(0, page.compareVersion("1.0", "1.0.0"));
        assertEquals(1, page.compareVersion("1.0.1", "1.0"));
        assertEquals(-1, page.compareVersion("1.0", "1.0.2"));
    }

    @Test
    public void equipmentDescribesThePhone() throws Exception {
        JSONObject equipment = Robolectric.buildActivity(PageActivity.class).get().getEquipment();
        assertTrue(equipment.getString("display").matches("\\d+x\\d+"));
        assertEquals(android.os.Build.MODEL, equipment.getString("model"));
        assertEquals("0", equipment.getString("latitude"));
        assertFalse(equipment.has("providers_name"));
    }

    @Test
    public void paceIsMinutesAndSecondsPerKilometre() {
        MainActivity main = new MainActivity();
        // Read as 1,500,000 ms over 5,000 m, this is 1,500 s for 5 km, or 300 s per kilometre,
        // shown as 05'00".
        assertEquals("05'00\"", main.junsuTime(1500000, 5000));
        assertEquals("05'30\"", main.shouJunsu(330));
        // shouJunsu takes seconds and pads both parts to two digits, so 9 gives 00'09". Minutes
        // are not capped, so 6000 s gives 100'00".
        assertEquals("00'09\"", main.shouJunsu(9));
        assertEquals("100'00\"", main.shouJunsu(6000));
    }

    @Test
    public void crashReportsCarryChannelVersionAndTheSavedUser() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("pro_web", CrashReport.getAppChannel());
        assertEquals("0.50", CrashReport.getAppVer());
        // The callback is read by reflection from Bugly's CrashModule field b. Its enclosing
        // instance, this$0, holds the SharedPreferences the callback reads the user from.
        BuglyStrategy.a callback = (BuglyStrategy.a) TestSupport.get(CrashModule.getInstance(), "b");
        // Bugly keeps the callback of the first MainActivity of this process: use its settings
        SharedPreferences settings = (SharedPreferences)
                TestSupport.get(TestSupport.get(callback, "this$0"), "sharedPreferences");
        settings.edit().remove("token").remove("empNo").commit();
        // With no token or empNo saved, the callback adds no extra data. commit writes
        // synchronously, so the values are in place before each callback call.
        assertTrue(callback.onCrashHandleStart(0, "java.lang.RuntimeException", "boom", "at x").isEmpty());
        settings.edit().putString("token", "t0k3n").putString("empNo", "20260001").commit();
        Map<String, String> extra = callback.onCrashHandleStart(0, "java.lang.RuntimeException", "boom", "at x");
        assertEquals("t0k3n", extra.get("token"));
        assertEquals("20260001", extra.get("empNo"));
    }
}
