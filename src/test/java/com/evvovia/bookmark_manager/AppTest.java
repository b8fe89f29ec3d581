package com.evvovia.bookmark_manager;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evvovia.bookmark_manager.app.BMApplication;
import com.evvovia.bookmark_manager.app.BMModel;
import com.evvovia.bookmark_manager.persistence.DatabaseHelper;
import com.evvovia.bookmark_manager.util.ImageUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/** Base of the tests: the app starts fresh for each test and the main looper is idled by hand. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /** The handler BMApplication registered; tests run without it, as it ends the process. */
    protected Thread.UncaughtExceptionHandler appHandler;

    @Before
    public void keepProcessAlive() {
        appHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    @After
    public void resetSingletons() throws Exception {
        // A worker still running would otherwise fail into the next test's crash handler, which ends the process.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t != Thread.currentThread()) {
                t.setUncaughtExceptionHandler((thread, e) -> e.printStackTrace());
            }
        }
        // Cleared first, so that a worker still running can't reopen this test's database for the next one.
        field(BMApplication.class, "context").set(null, null);
        field(BMApplication.class, "instance").set(null, null);
        if (field(DatabaseHelper.class, "instance").get(null) != null) {
            DatabaseHelper.releaseHelper();
        }
        field(BMModel.class, "instance").set(null, null);
        ImageUtils.getInstance().clearCache();
    }

    private static Field field(Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** Idles the main looper until the condition holds, while worker threads and loaders run. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            Thread.sleep(20);
        }
    }
}
