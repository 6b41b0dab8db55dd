// Stand-in for AndroidX core's argument checks, not served here: checkArgument() refuses a false
// condition with its message (IllegalArgumentException).
package androidx.core.util;

public final class Preconditions {
    private Preconditions() {
    }

    public static void checkArgument(boolean condition, Object message) {
        if (!condition) {
            throw new IllegalArgumentException(String.valueOf(message));
        }
    }
}
