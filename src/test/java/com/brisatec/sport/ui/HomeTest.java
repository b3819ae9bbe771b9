/*
 * Robolectric tests of the signed-in MainActivity. Each test logs in through TestSupport.loginMain
 * with an account the StandIn serves, then waits for a screen state before asserting on views,
 * saved settings and loaded web pages. settings is the preferences object from RunSupport, so
 * tests can read what the app wrote, such as the token. waitForHome, opensLogin and page are the
 * shared probes: home loaded, login started next, and the WebView now in the page frame.
 */
package com.brisatec.sport.ui;

import static com.brisatec.sport.TestSupport.dialogMessage;
import static com.brisatec.sport.TestSupport.loginMain;
import static com.brisatec.sport.TestSupport.text;
import static com.brisatec.sport.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.webkit.WebView;

import com.brisatec.sport.R;
import com.brisatec.sport.TestSupport;
import com.brisatec.sport.fragment.MeFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Login, the home screen and its term report, the page sets, web tabs, logout and the article badge. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    @Rule
    public final TestSupport.StandIn standIn = new TestSupport.StandIn();
    private SharedPreferences settings;

    @Before
    public void setUp() {
        // Fetched before each test, so every test reads the same preferences the app writes.
        settings = RunSupport.settings();
    }

    private static void waitForHome(MainActivity main) {
        // The wait layout being gone is not enough on its own; the home counts as loaded only once
        // the kmt distance text is also non-empty.
        waitFor("the home screen", () -> main.findViewById(R.id.waitLayout).getVisibility() == View.GONE
                && !text(main, R.id.kmt).isEmpty());
    }

    private static boolean opensLogin(MainActivity main) {
        // peek leaves the request queued, so repeated checks and later code can still see it. A
        // null peek means nothing has been started for a result yet.
        Intent next = shadowOf(main).peekNextStartedActivityForResult() == null ? null
                : shadowOf(main).peekNextStartedActivityForResult().intent;
        return next != null && next.getComponent().getClassName().equals(LoginActivity.class.getName());
    }

    /** The WebView of the fragment shown in the page frame. */
    private static WebView page(MainActivity main) {
        // Expects a fragment in R.id.fragment; if there is none, findFragmentById returns null and
        // this line throws a NullPointerException.
        return (WebView) main.getSupportFragmentManager().findFragmentById(R.id.fragment).getView();
    }

    @Test
    public void loginLoadsUserAndTermReport() {
        MainActivity main = loginMain("20260001", "run2026");
        waitForHome(main);
        assertTrue(settings.getString("token", "").length() > 0);
        assertEquals("李明", text(main, R.id.name));
        assertEquals("示范大学", text(main, R.id.school));
        assertTrue(text(main, R.id.textViewVersion).startsWith("0.50 "));
        assertTrue(text(main, R.id.textViewVersion).contains(" 20260001 "));
        assertEquals("2027年第", text(main, R.id.year));
        assertEquals("1", text(main, R.id.semester));
        // 6465 m of 60 km done; class rank 2 behind 王芳, school rank 3 behind 赵强 too
        assertEquals("53.54", text(main, R.id.target));
        assertEquals("2", text(main, R.id.grade));
        assertEquals("3", text(main, R.id.The_whole_school));
        assertEquals("3 次", text(main, R.id.number));
        // 6465 m shown to two decimals is 6.47. 60 − 6.465 = 53.535, which rounds to the 53.54
        // remaining asserted above.
        assertEquals("6.47 公里", text(main, R.id.kmt));
        // The minimum mileage lands in the settings as a string.
        assertEquals("2000", settings.getString("minMileage", null));
        assertEquals(View.VISIBLE, main.findViewById(R.id.rlRaceHomePage).getVisibility());
    }

    @Test
    public void wrongOrEmptyPasswordShowsServerMessageAndReturnsToLogin() {
        // A wrong password and an empty one must both get the server's refusal text. After OK,
        // LoginActivity must be started again and no token may be stored.
        for (String password : new String[]{"wrong", ""}) {
            MainActivity main = loginMain("20260001", password);
            waitFor("the refusal", () -> "账号或密码错误".equals(dialogMessage()));
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitFor("the login screen", () -> opensLogin(main));
            assertEquals(null, settings.getString("token", null));
            // Clearing the latest dialog stops the next round's wait from matching this round's
            // message.
            ShadowAlertDialog.reset();
        }
    }

    @Test
    public void pageSetFollowsIsOpenRace() {
        // This account gets the results page set: results selected, the movement tab hidden, and
        // the frame loading the score page with the stored token.
        MainActivity results = loginMain("20260004", "run2026");
        waitFor("results page", () -> "成绩".equals(text(results, R.id.titleText)));
        assertTrue(results.findViewById(R.id.rlBtnResults).isSelected());
        assertEquals(View.GONE, results.findViewById(R.id.rlBtnMovement).getVisibility());
        assertTrue(shadowOf(page(results)).getLastLoadedUrl().endsWith("/#/score?token=" + settings.getString("token", null)));

        // The token is removed so the teacher's login starts without the first account's session.
        settings.edit().remove("token").commit();
        MainActivity management = loginMain("t1001", "teach2026");
        waitFor("management page", () -> "管理".equals(text(management, R.id.titleText)));
        assertTrue(management.findViewById(R.id.rlBtnManagement).isSelected());
        assertEquals(View.GONE, management.findViewById(R.id.rlBtnResults).getVisibility());
    }

    @Test
    public void userWithoutLoginRightGoesBackToLogin() {
        MainActivity main = loginMain("20260009", "run2026");
        waitFor("the refusal", () -> "无使用权限！".equals(dialogMessage()));
        // The wait layout stays visible because the refusal stops the home from loading.
        assertEquals(View.VISIBLE, main.findViewById(R.id.waitLayout).getVisibility());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the login screen", () -> opensLogin(main));
    }

    @Test
    public void webTabsAndRulesLoadTheirPagesWithToken() {
        MainActivity main = loginMain("20260001", "run2026");
        waitForHome(main);
        String token = settings.getString("token", null);
        // Each pair is a tab button and the id that the WebView of its fragment must carry.
        int[][] tabs = {{R.id.rlBtnManagement, R.id.wvManagement}, {R.id.rlBtnCommunity, R.id.shequ},
                {R.id.rlBtnResults, R.id.chengji}, {R.id.rlBtnMe, R.id.wode}};
        String[] pages = {"/#/courseList?token=", "/#/community?token=", "/#/score?token=", "/#/mine?token="};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i][0]).performClick();
            // The condition is true from the start, so this wait serves only for the idling
            // waitFor does before checking, letting the tab's fragment settle.
            waitFor("tab page", () -> true);
            assertEquals(tabs[i][1], page(main).getId());
            assertEquals("https://web.running-app.example" + pages[i] + token, shadowOf(page(main)).getLastLoadedUrl());
            for (int[] tab : tabs) {
                // Only the clicked tab may be selected. tab == tabs[i] compares the row arrays by
                // identity, which is exact because each row is a single array object.
                assertEquals(tab == tabs[i], main.findViewById(tab[0]).isSelected());
            }
        }
        // Both rule links must open the same article page, with id 3 and the token, under the same
        // title.
        for (int rule : new int[]{R.id.textViewHomeRaceRule, R.id.textViewResultRaceRule}) {
            main.findViewById(rule).performClick();
            waitFor("rule page", () -> true);
            assertEquals("规则", text(main, R.id.titleText));
            assertTrue(shadowOf(page(main)).getLastLoadedUrl()
                    .endsWith("/#/article?articleId=3&token=" + token));
        }
        main.findViewById(R.id.back).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.fragment).getVisibility());
    }

    @Test
    public void logoutReplyOfMinePage() {
        MainActivity main = loginMain("20260001", "run2026");
        waitForHome(main);
        main.findViewById(R.id.rlBtnMe).performClick();
        waitFor("mine page", () -> main.findViewById(R.id.wode) != null);
        MeFragment me = (MeFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment);
        // appLogout is handed the reply as a JSON string holding JSON, so the object is escaped
        // twice. A sysCode other than 1000 shows sysMsg in a dialog; 1000 clears the token and
        // starts the login.
        me.appLogout("\"{\\\"sysCode\\\":\\\"1001\\\",\\\"sysMsg\\\":\\\"退出失败\\\"}\"");
        assertEquals("退出失败", dialogMessage());
        me.appLogout("\"{\\\"sysCode\\\":\\\"1000\\\",\\\"sysMsg\\\":\\\"已退出\\\"}\"");
        assertTrue(opensLogin(main));
        assertEquals(null, settings.getString("token", null));
    }

    @Test
    public void newArticlesSetBadgeAndAreMarkedRead() throws Exception {
        // A valid token is written straight to settings, so MainActivity is built with a session
        // already saved.
        settings.edit().putString("token", TestSupport.token("20260001", "run2026")).commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The StandIn reports two new articles for this user. The count is saved and also shown as
        // the number of the first notification.
        waitFor("the badge", () -> settings.getInt("unReadArticleCount", 0) == 2);
        assertEquals(2, shadowOf(notifications).getAllNotifications().get(0).number);
        // Polls the server until it reports no new articles, which shows the app marked them read.
        // An exception from the post counts as not yet.
        waitFor("articles marked read", () -> {
            try {
                return TestSupport.post("/front/article/1.0/getNewArticleCount.do", settings.getString("token", null))
                        .contains("\"result\":0");
            } catch (Exception e) {
                return false;
            }
        });
        // After a pause and resume, the saved count must be 0 and no notification may remain.
        controller.pause().resume();
        assertEquals(0, settings.getInt("unReadArticleCount", -1));
        assertEquals(0, shadowOf(notifications).size());
    }
}
