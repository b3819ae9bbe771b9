package com.brisatec.sport;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.brisatec.sport.db.DatabaseHelper;
import com.brisatec.sport.stub.ApiServer;
import com.brisatec.sport.ui.MainActivity;

import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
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

    public static ApiServer startServer() throws Exception {
        return startServer(new File(DATA_FILE));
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
