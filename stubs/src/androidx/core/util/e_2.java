// Stand-in for AndroidX core's argument checks, under the name Camera2InfoWrapper uses: b() refuses
// a false condition with its message (IllegalArgumentException).
package androidx.core.util;

public final class e_2 {
    private e_2() {
    }

    public static void b(boolean condition, Object message) {
        if (!condition) {
            throw new IllegalArgumentException(String.valueOf(message));
        }
    }
}
