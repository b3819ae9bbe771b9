/*
 * Drives the app from launch to the home screen in one Robolectric test and saves a PNG of three
 * screens along the way. start() answers the splash PageActivity's permission prompts and builds
 * MainActivity from the intent the splash opens. It passes MainActivity's login request on to a
 * LoginActivity, types the credentials, and hands the login result back to MainActivity. save()
 * renders an activity's window to a file. The StandIn is pointed at the data file first and
 * released in finally, so every later step runs against the replies it gives.
 */
package com.brisatec.sport.ui;

import static com.brisatec.sport.TestSupport.answer;
import static com.brisatec.sport.TestSupport.started;
import static com.brisatec.sport.TestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import com.brisatec.sport.R;
import com.brisatec.sport.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command (mvn -q test -Dtest=AppStart): the API stand-in on a free port, then
 * the launcher PageActivity under Robolectric, its prompts answered as a user would, MainActivity,
 * the login as a user of stubs/data.json, and a PNG of each screen in target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        TestSupport.StandIn standIn = new TestSupport.StandIn();
        standIn.use(new File(TestSupport.DATA_FILE));
        try {
            PageActivity page = Robolectric.buildActivity(PageActivity.class).setup().get();
            save(page, "1-splash.png");
            // The install prompt, request 201, is refused, so the splash is expected to open the
            // unknown-sources settings screen. Installs are then allowed on the package manager
            // before that screen's result is delivered, which moves the chain on to the group
            // prompt.
            answer(page, 201, new String[]{android.Manifest.permission.REQUEST_INSTALL_PACKAGES},
                    new int[]{PackageManager.PERMISSION_DENIED});
            Intent installSettings = started(page, Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
            shadowOf(page).receiveResult(installSettings, Activity.RESULT_OK, null);
            // new int[n] is all zeros, and zero is PERMISSION_GRANTED, so every permission of the
            // group is answered as granted. The grant on the application that follows makes later
            // permission checks agree with that answer.
            answer(page, 200, PageActivity.permissionList, new int[PageActivity.permissionList.length]);
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PageActivity.permissionList);
            Intent[] opened = new Intent[1];
            // The one-element array lets the lambda keep the intent it found, because a lambda can
            // only capture effectively final locals.
            waitFor("MainActivity", () -> (opened[0] = TestSupport.opened(page, MainActivity.class)) != null);

            MainActivity main = Robolectric.buildActivity(MainActivity.class, opened[0]).setup().get();
            // MainActivity asks for a login on setup. That request intent both builds the
            // LoginActivity and later routes the login's result back.
            Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class, request).setup().get();
            ((EditText) login.findViewById(R.id.etAccount)).setText("20260001");
            ((EditText) login.findViewById(R.id.etPassword)).setText("run2026");
            save(login, "2-login.png");
            login.findViewById(R.id.btnLogin).performClick();
            waitFor("the login reply", login::isFinishing);
            // Separately built activities do not pass results to each other here, so the result
            // code and data the login finished with are handed to MainActivity by hand.
            shadowOf(main).receiveResult(request, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
            waitFor("the home page", () -> main.findViewById(R.id.waitLayout).getVisibility() == View.GONE
                    && !TestSupport.text(main, R.id.kmt).isEmpty());
            save(main, "3-home.png");
        } finally {
            standIn.after();
        }
    }

    private static void save(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The decor view must already be laid out, because a width or height of zero makes
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // NATIVE graphics mode, set on the class, is what makes this draw produce real pixels
        // rather than an empty bitmap.
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // mkdirs returns false when the folder already exists, and that result is ignored. A file
        // of the same name is overwritten, and the quality value is ignored for lossless PNG.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + new File(dir, name).getAbsolutePath());
    }
}
