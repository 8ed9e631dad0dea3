package testing;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

public final class Await {
    /** Runs the main looper until the condition holds, while other threads do their work. */
    public static void until(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }
}
