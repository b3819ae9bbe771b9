/*
 * Covers what PageActivity does once its config request returns: open MainActivity, show the ad
 * image, or offer an update. openSplash can point the StandIn rule at a changed data file first.
 * It then grants the splash's permissions and install permission before building the activity, so
 * no prompt interrupts the flow. opensMain peeks at the next started activity without removing it,
 * so waitFor can poll it repeatedly. Most tests change one field of the data file: adIsShow, or
 * packageVersion raised from 0.50 to 0.60 to bring up the update offer.
 */
package com.brisatec.sport.ui;

import static com.brisatec.sport.TestSupport.get;
import static com.brisatec.sport.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.ImageView;

import com.brisatec.sport.R;
import com.brisatec.sport.TestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** The splash: config from the server, then MainActivity, the ad, or the update offer. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    @Rule
    public final TestSupport.StandIn standIn = new TestSupport.StandIn();

    /** Opens the splash as a user who granted its permissions at an earlier start; null keeps the server. */
    private PageActivity openSplash(File data) throws Exception {
        // With null, whatever the rule already serves is kept;
        // failedConfigRequestStillOpensMainActivity calls after() before this.
        if (data != null) {
            standIn.use(data);
        }
        Application app = RuntimeEnvironment.getApplication();
        // Makes canRequestPackageInstalls report true for the app, which the update path consults.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        shadowOf(app).grantPermissions(PageActivity.permissionList);
        return Robolectric.buildActivity(PageActivity.class).setup().get();
    }

    private static boolean opensMain(PageActivity page) {
        // Peeking leaves the intent queued, so repeated polls keep seeing it, and the method
        // returns false until something has started.
        Intent next = shadowOf(page).peekNextStartedActivity();
        return next != null && next.getComponent().getClassName().equals(MainActivity.class.getName());
    }

    @Test
    public void sameVersionOpensMainActivity() throws Exception {
        PageActivity page = openSplash(new File(TestSupport.DATA_FILE));
        waitFor("MainActivity", () -> opensMain(page));
        // The splash finishes itself after handing over to MainActivity.
        assertTrue(page.isFinishing());
        // At the same version no update dialog is ever shown.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void shownAdIsLoadedFromTheServer() throws Exception {
        PageActivity page = openSplash(TestSupport.changedData("\"adIsShow\": 0", "\"adIsShow\": 1"));
        ImageView image = page.findViewById(R.id.page_image_view);
        waitFor("the ad", () -> image.getDrawable() instanceof BitmapDrawable);
        // The bitmap decoded from the served image is expected to be 90 pixels wide, which ties
        // the drawable to the download.
        assertEquals(90, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        waitFor("MainActivity", () -> opensMain(page));
    }

    @Test
    public void failedConfigRequestStillOpensMainActivity() throws Exception {
        // With the rule already ended, the config request gets no answer, and the splash must
        // still move on.
        standIn.after();
        PageActivity page = openSplash(null);
        waitFor("MainActivity", () -> opensMain(page));
    }

    @Test
    public void shownAdWithoutAddressStillOpensMainActivity() throws Exception {
        // The config is written inline with an empty ad address but isShow 1, so the splash is
        // told to show an ad it cannot fetch. packageVersion 0.50 matches the default data, so no
        // update is offered.
        byte[] config = ("{\"sysCode\":\"1000\",\"sysMsg\":\"成功\",\"result\":{\"startImage\":{\"imageUrl\":\"\"},"
                + "\"adImage\":{\"imageUrl\":\"\",\"isShow\":1},\"appPackageInfo\":{\"packageVersion\":\"0.50\",\"downloadUrl\":\"\"}}}")
                .getBytes(StandardCharsets.UTF_8);
        // Port 0 lets the system pick a free port, which is read back through
        // getAddress().getPort().
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/config/1.0/getConfig.do", exchange -> {
            exchange.sendResponseHeaders(200, config.length);
            exchange.getResponseBody().write(config);
            exchange.close();
        });
        server.start();
        try {
            // The property is set before the splash is built, so its config request goes to this
            // server.
            System.setProperty("sport.api.url", "http://127.0.0.1:" + server.getAddress().getPort());
            PageActivity page = openSplash(null);
            waitFor("MainActivity", () -> opensMain(page));
        } finally {
            // stop(0) shuts the server down at once, even when the wait fails.
            server.stop(0);
        }
    }

    @Test
    public void laterGoesOnWithoutUpdate() throws Exception {
        // 0.60 is above the 0.50 in the default data, which brings up the update offer.
        PageActivity page = openSplash(TestSupport.changedData("\"packageVersion\": \"0.50\"", "\"packageVersion\": \"0.60\""));
        waitFor("the update offer", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("软件更新", shadowOf(offer).getMessage().toString());
        // The negative button declines the update, and the splash carries on to MainActivity.
        offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor("MainActivity", () -> opensMain(page));
    }

    @Test
    public void downloadedPackageFailingTheCheckIsDeleted() throws Exception {
        PageActivity page = openSplash(TestSupport.changedData("\"packageVersion\": \"0.50\"", "\"packageVersion\": \"0.60\""));
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // The Downloads directory must exist for the package to be saved there.
        assertTrue(downloads.isDirectory() || downloads.mkdirs());
        waitFor("the update offer", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("MainActivity", () -> opensMain(page));
        // pd is the splash's progress dialog; a progress of 100 shows the download ran to the end
        // before the package was checked.
        ProgressDialog progress = (ProgressDialog) get(page, "pd");
        assertNotNull(progress);
        assertEquals(100, progress.getProgress());
        // The package is already gone by the time MainActivity opens, so the delete happens before
        // the splash moves on.
        assertFalse(new File(downloads, "sport.apk").exists());
    }
}
