/*
 * Opens each activity with Robolectric and checks that a view from its layout is present;
 * TransitActivity is checked only for a decor view. MainActivity is built with no token in
 * settings, so it starts LoginActivity for a result. The test reads that request from the shadow's
 * queue of activities started for a result.
 */
package com.brisatec.sport.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.brisatec.sport.R;
import com.brisatec.sport.TestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Every screen opens with its layout; MainActivity with no saved token opens the login. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    @Rule
    public final TestSupport.StandIn standIn = new TestSupport.StandIn();

    @Test
    public void everyScreenOpens() {
        assertNotNull(Robolectric.buildActivity(PageActivity.class).setup().get().findViewById(R.id.page_image_view));
        assertNotNull(Robolectric.buildActivity(TheDashboardActivity.class).setup().get().findViewById(R.id.progressBar1));
        assertNotNull(Robolectric.buildActivity(TransitActivity.class).setup().get().getWindow().getDecorView());
        assertNotNull(Robolectric.buildActivity(LoginActivity.class).setup().get().findViewById(R.id.btnLogin));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(main.findViewById(R.id.map));
        // The login is read from the activities started for a result, which matches MainActivity
        // asking LoginActivity to report back.
        Intent login = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
    }
}
