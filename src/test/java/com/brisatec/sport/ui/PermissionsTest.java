/*
 * Tests the two permission chains, first the install prompt with request code 201 and then the
 * group prompt with code 200, in PageActivity and in MainActivity. setUp makes the package manager
 * refuse installs, so each chain begins with the install step. refuseInstallPrompt and
 * refuseGroupPrompt answer a prompt with a refusal and return the settings intent the activity
 * then opens. The test hands that intent back through receiveResult after changing what is
 * granted. The tests check the prompt order, and that the splash moves on to MainActivity once
 * installs and the whole group are allowed.
 */
package com.brisatec.sport.ui;

import static com.brisatec.sport.TestSupport.answer;
import static com.brisatec.sport.TestSupport.dialogMessage;
import static com.brisatec.sport.TestSupport.idle;
import static com.brisatec.sport.TestSupport.started;
import static com.brisatec.sport.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.brisatec.sport.TestSupport;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** The permission chains of the splash and of MainActivity, answered as a user would. */
@RunWith(RobolectricTestRunner.class)
public class PermissionsTest {
    @Rule
    public final TestSupport.StandIn standIn = new TestSupport.StandIn();
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Installs start out refused in every test, so the install prompt comes first.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(false);
    }

    /** The install permission is refused at its prompt: the app opens its settings screen. */
    private static Intent refuseInstallPrompt(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(201, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES}, request.requestedPermissions);
        // A denied answer must lead to the unknown-sources settings screen, whose intent is
        // returned so its result can be delivered later.
        answer(activity, 201, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        return started(activity, Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
    }

    /** The group is asked for; one permission is refused; the dialog's 设置 opens the app's settings. */
    private static Intent refuseGroupPrompt(Activity activity, String[] group) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(200, request.requestCode);
        assertArrayEquals(group, request.requestedPermissions);
        int[] answers = new int[group.length];
        // Only the first permission is denied; the others stay 0, which is PERMISSION_GRANTED, so
        // a single refusal is enough to bring up the dialog.
        answers[0] = PackageManager.PERMISSION_DENIED;
        answer(activity, 200, group, answers);
        assertEquals("已禁用权限，请手动授予", dialogMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the work queued by the click run before looking for the started settings activity.
        idle();
        Intent settings = started(activity, Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The details screen must be opened for this app's own package.
        assertEquals("package:com.brisatec.sport", settings.getDataString());
        return settings;
    }

    @Test
    public void splashAsksInstallThenGroupAndGoesOnOnceGranted() {
        PageActivity page = Robolectric.buildActivity(PageActivity.class).setup().get();
        Intent installSettings = refuseInstallPrompt(page);
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        // The result is RESULT_CANCELED, so the splash must go on because installs are now
        // allowed, not because of the result code.
        shadowOf(page).receiveResult(installSettings, Activity.RESULT_CANCELED, null);
        Intent appSettings = refuseGroupPrompt(page, PageActivity.permissionList);
        shadowOf(app).grantPermissions(PageActivity.permissionList);
        // After the whole group is granted, returning from the app settings, again cancelled, must
        // be enough to open MainActivity.
        shadowOf(page).receiveResult(appSettings, Activity.RESULT_CANCELED, null);
        waitFor("MainActivity", () -> TestSupport.opened(page, MainActivity.class) != null);
    }

    @Test
    public void grantedInstallPromptGoesOnToTheGroup() {
        PageActivity page = Robolectric.buildActivity(PageActivity.class).setup().get();
        // A granted install answer must lead straight to the group request, code 200, with no
        // settings screen in between.
        answer(page, 201, new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(200, shadowOf(page).getLastRequestedPermission().requestCode);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // As in the test below, result 203 marks a return from a settings screen and starts
        // MainActivity's chain again, whose install prompt is then granted.
        shadowOf(main).callOnActivityResult(203, Activity.RESULT_CANCELED, null);
        answer(main, 201, new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(200, shadowOf(main).getLastRequestedPermission().requestCode);
    }

    @Test
    public void mainActivityChecksAgainAfterTheSettingsScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The login request MainActivity starts on setup is taken off the queue first; at the end
        // it must still be the LoginActivity request.
        Intent login = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).callOnActivityResult(203, Activity.RESULT_CANCELED, null);   // back from a settings screen
        Intent installSettings = refuseInstallPrompt(main);
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        shadowOf(main).receiveResult(installSettings, Activity.RESULT_CANCELED, null);
        refuseGroupPrompt(main, MainActivity.permissionList);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
    }
}
