/*
 * Holds the two process-wide hooks that RefinerSurveyActivity sets in onCreate and clears in
 * onDestroy; each takes a form uuid, and each getter returns null before the first set or after a
 * clear.
 */
package io.refiner.ui;

import kotlin.jvm.functions.Function1;

public final class RefinerSurveyActivityKt {
    private static Function1 forceClose;
    private static Function1 forceDismiss;

    public static final Function1 getForceClose() {
        return forceClose;
    }

    public static final Function1 getForceDismiss() {
        return forceDismiss;
    }

    public static final void setForceClose(Function1 function1) {
        forceClose = function1;
    }

    public static final void setForceDismiss(Function1 function1) {
        forceDismiss = function1;
    }
}
