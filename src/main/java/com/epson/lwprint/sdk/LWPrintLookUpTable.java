/*
 * Static wrappers that fetch binarization look-up tables from the native LWPrint library. They
 * return either a default table chosen by type and inversion, or a table shaped by an offset and a
 * depth.
 */
package com.epson.lwprint.sdk;

public final class LWPrintLookUpTable {
    private static native byte[] nativeGetLUT(int lutType, boolean isInvert);
    private static native byte[] nativeGetLookUpTable(int lutType, boolean isInvert, int offset, int depth);

    static {
        System.loadLibrary("LWPrint");
    }

    public static byte[] getDefaultLookUpTable(int lutType, boolean isInvert) {
        return nativeGetLUT(lutType, isInvert);
    }

    public static byte[] getLookUpTable(int lutType, boolean isInvert, int offset, int depth) {
        return nativeGetLookUpTable(lutType, isInvert, offset, depth);
    }
};
