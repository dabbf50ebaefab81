// Stand-in for the desugar runtime's ThrowableExtension, which Android's desugar tool copies into
// an app (no artifact serves it). Only the calls the app makes, printing the trace as the platform does.
package com.google.devtools.build.android.desugar.runtime;

import java.io.PrintWriter;

public final class ThrowableExtension {
    private ThrowableExtension() {
    }

    public static void printStackTrace(Throwable throwable) {
        throwable.printStackTrace();
    }

    public static void printStackTrace(Throwable throwable, PrintWriter writer) {
        throwable.printStackTrace(writer);
    }
}
