package com.dranotec.heracles.hybrid;

import com.galvovex.pingxiang.digital.util.DoubleClickGuard;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

/** Runs the main looper until a condition holds (work posted from OkHttp threads lands there); resets the click guard. */
public final class TestUtil {
    private TestUtil() {
    }

    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Forgets the click guard's last click, which outlives the test whose clock (reset each test) set it. */
    public static void resetDoubleClickGuard() throws ReflectiveOperationException {
        Field lastClick = DoubleClickGuard.class.getDeclaredField("lastClick");
        lastClick.setAccessible(true);
        lastClick.setLong(null, -1);
    }
}
