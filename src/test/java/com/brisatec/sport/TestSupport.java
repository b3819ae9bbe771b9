package com.brisatec.sport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.brisatec.sport.config.Constant;
import com.brisatec.sport.db.DatabaseHelper;
import com.brisatec.sport.httpClient.RequestManager;
import com.brisatec.sport.stub.ApiServer;
import com.brisatec.sport.ui.LoginActivity;
import com.brisatec.sport.ui.MainActivity;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/** Shared by the tests: the API stand-in on a free port, the app pointed at it, and waits. */
public final class TestSupport {
    public static final String DATA_FILE = "stubs/data.json";

    private TestSupport() {
    }

    /** Starts the stand-in, points Constant at it and clears the app's static state of a past test. */
    public static ApiServer startServer(File dataFile) throws Exception {
        ApiServer server = new ApiServer(0, dataFile).start();
        System.setProperty("sport.api.url", "http://127.0.0.1:" + server.getPort());
        setStatic(DatabaseHelper.class, "databaseHelper", null);
        setStatic(MainActivity.class, "isExit", false);
        return server;
    }

    /** The API stand-in for each test: started before it on a free port, stopped after it. */
    public static class StandIn extends ExternalResource {
        private ApiServer server;

        @Override
        protected void before() throws Exception {
            use(new File(DATA_FILE));
        }

        /** Restarts the stand-in with another data file. */
        public void use(File dataFile) throws Exception {
            after();
            server = startServer(dataFile);
        }

        @Override
        public void after() {
            if (server != null) {
                server.stop();
                server = null;
            }
        }
    }

    /** A copy of the stand-in's data (and the files it names) with one piece of text replaced. */
    public static File changedData(String from, String to) throws IOException {
        File dir = Files.createTempDirectory("stub-data").toFile();
        String text = new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8);
        if (!text.contains(from)) {
            throw new IllegalArgumentException(from);
        }
        Files.write(new File(dir, "data.json").toPath(), text.replace(from, to).getBytes(StandardCharsets.UTF_8));
        for (String name : new String[]{"ad.png", "start.png", "sport-update.apk"}) {
            Files.copy(Paths.get("stubs", name), new File(dir, name).toPath());
        }
        return new File(dir, "data.json");
    }

    /** Logs in through the app's own RequestManager, as LoginActivity does, and gives the token. */
    public static String token(String account, String password) throws Exception {
        Map<String, String> form = new HashMap<>();
        form.put("account", account);
        form.put("password", password);
        String reply = RequestManager.getInstance(RuntimeEnvironment.getApplication())
                .requestPostBySyn(Constant.getApiUrl() + Constant.login, form);
        return new JSONObject(reply).getString("result");
    }

    /** A form POST with the token to a path of the stand-in, through the app's RequestManager. */
    public static String post(String path, String token) throws Exception {
        Map<String, String> form = new HashMap<>();
        form.put("token", token);
        return RequestManager.getInstance(RuntimeEnvironment.getApplication()).requestPostBySyn(Constant.getApiUrl() + path, form);
    }

    /** Opens MainActivity with no saved token and logs in on the login screen it opens. */
    public static MainActivity loginMain(String account, String password) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, request).setup().get();
        ((EditText) login.findViewById(R.id.etAccount)).setText(account);
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        waitFor("the login reply", login::isFinishing);
        assertEquals(Constant.RESULT_CODE_LOGIN, shadowOf(login).getResultCode());
        shadowOf(main).receiveResult(request, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        return main;
    }

    /** Text of a TextView of the activity. */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Runs the main looper until the condition holds; worker threads answer in between. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The system's answer to a permission prompt, delivered as Android delivers it. */
    public static void answer(Activity activity, int requestCode, String[] names, int[] results) {
        Intent data = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", requestCode, Activity.RESULT_OK, data);
    }

    /** The newest screen the activity started with this action. */
    public static Intent started(Activity activity, String action) {
        ShadowActivity.IntentForResult next;
        while ((next = shadowOf(activity).getNextStartedActivityForResult()) != null) {
            if (action.equals(next.intent.getAction())) {
                return next.intent;
            }
        }
        throw new AssertionError("not started: " + action);
    }

    /** Drains what the activity started and gives the intent that opens the given screen, or null. */
    public static Intent opened(Activity activity, Class<?> screen) {
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) {
                return next;
            }
        }
        return null;
    }

    /** Runs what the main looper has due now. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The message of the newest dialog, or null. */
    public static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    public static Object get(Object target, String name) {
        try {
            return field(target.getClass(), name).get(target);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    public static void set(Object target, String name, Object value) {
        try {
            field(target.getClass(), name).set(target, value);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    public static Object getStatic(Class<?> type, String name) {
        try {
            return field(type, name).get(null);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    public static void setStatic(Class<?> type, String name, Object value) {
        try {
            field(type, name).set(null, value);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private static Field field(Class<?> type, String name) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new IllegalArgumentException(name);
    }
}
