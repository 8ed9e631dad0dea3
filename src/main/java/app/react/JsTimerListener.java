package app.react;

import com.facebook.react.bridge.WritableArray;

/**
 * An interface for the JS timers module to receive callbacks
 */

public interface JsTimerListener {
    /**
     * Called to run the JS timers with the given IDs.
     *
     * @param timerIDs IDs of the timers to run
     */
    void callTimers(WritableArray timerIDs);

    /**
     * Called to run the pending idle callbacks.
     *
     * @param targetFrameTimeNanos target time of the frame the callbacks run in
     */
    void callIdleCallbacks(double targetFrameTimeNanos);

    /**
     * Called to emit a warning about drift in timer execution.
     *
     * @param warningMessage warning message
     */
    void emitTimeDriftWarning(String warningMessage);
}
