// Stand-in for the native lookup table builders of the LWPrint library (the native methods of
// com.epson.lwprint.sdk.LWPrintLookUpTable). A table maps a grey level (0 black, 255 white) to the
// level the dither and screen conversions print; every type starts from the same tone curve here.
package shadows;

import com.epson.lwprint.sdk.LWPrintLookUpTable;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = LWPrintLookUpTable.class)
public class ShadowLWPrintLookUpTable {
    /** The depth and offset LWPrintBitmapBinarizer starts with; at these the table is the identity. */
    private static final int DEFAULT_DEPTH = 5;
    private static final int DEFAULT_OFFSET = 0;

    @Implementation
    protected static byte[] nativeGetLUT(int lutType, boolean isInvert) {
        return nativeGetLookUpTable(lutType, isInvert, DEFAULT_OFFSET, DEFAULT_DEPTH);
    }

    /**
     * Each depth step above 5 darkens the mid tones (gamma 1.1, 1.2, ...), each step below lightens
     * them; the offset is then added to every level, and an inverted table swaps black and white.
     */
    @Implementation
    protected static byte[] nativeGetLookUpTable(int lutType, boolean isInvert, int offset, int depth) {
        double gamma = (depth + 5) / 10.0;
        byte[] table = new byte[256];
        for (int i = 0; i < 256; i++) {
            int level = (int) Math.round(255 * Math.pow(i / 255.0, gamma)) + offset;
            level = Math.max(0, Math.min(255, level));
            table[i] = (byte) (isInvert ? 255 - level : level);
        }
        return table;
    }
}
