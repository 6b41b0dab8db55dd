// stubs/run-example crash-handler: hands an exception to PreHandlerCrashHandler at several API
// levels and prints what it did: below 26 and above 27 nothing; on 26-27 it looks up the thread's
// pre-handler and hands the exception to it, where the platform has one.
package examples;

import android.os.Build;
import app.crash.PreHandlerCrashHandler;
import base.ThreadState;
import handler.CrashHandler;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;

public final class CrashHandlerExample {
    public static void run(String[] args) throws Exception {
        int sdk = Build.VERSION.SDK_INT;
        Field preHandler = PreHandlerCrashHandler.class.getDeclaredField("_preHandler");
        preHandler.setAccessible(true);
        System.out.println("key: " + CrashHandler.KEY);
        try {
            for (int level : new int[] {25, 26, 27, 28, sdk}) {
                ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", level);
                PreHandlerCrashHandler handler = new PreHandlerCrashHandler();
                handler.handleUncaught(new ThreadState() { }, new IllegalStateException("uncaught"));
                Object found = preHandler.get(handler);
                System.out.println("API " + level + ": " + (found == handler
                        ? "nothing (outside 26-27)"
                        : found == null
                                ? "looked up the thread's pre-handler: none on this platform, nothing handed on"
                                : "handed the exception to the pre-handler from " + found));
            }
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}
