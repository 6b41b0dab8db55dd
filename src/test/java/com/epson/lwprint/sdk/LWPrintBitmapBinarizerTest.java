package com.epson.lwprint.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The three conversions to black and white, and the lookup tables they use. */
@RunWith(RobolectricTestRunner.class)
public class LWPrintBitmapBinarizerTest {
    /** Grey ramp, black at the left to white at the right, 256 x 32. */
    private static Bitmap ramp() {
        int[] pixels = new int[256 * 32];
        for (int i = 0; i < pixels.length; i++) {
            int level = i % 256;
            pixels[i] = 0xFF000000 | level << 16 | level << 8 | level;
        }
        return Bitmap.createBitmap(pixels, 256, 32, Bitmap.Config.ARGB_8888);
    }

    /** Share of black pixels in columns [from, to); fails on any pixel neither black nor white. */
    private static double black(Bitmap bitmap, int from, int to) {
        int count = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = from; x < to; x++) {
                int pixel = bitmap.getPixel(x, y);
                assertTrue(Integer.toHexString(pixel), pixel == 0xFF000000 || pixel == 0xFFFFFFFF);
                count += pixel == 0xFF000000 ? 1 : 0;
            }
        }
        return count / (double) ((to - from) * bitmap.getHeight());
    }

    @Test
    public void eachConversionLeavesBlackAndWhiteAndKeepsTheRamp() {
        Bitmap[] results = {
                LWPrintBitmapBinarizer.binarizeByThreshold(ramp(), 256, 32, 0xFF000000, 128),
                LWPrintBitmapBinarizer.binarizeByDither(ramp(), 256, 32, 0xFF000000),
                LWPrintBitmapBinarizer.binarizeByScreen(ramp(), 256, 32, 0xFF000000),
        };
        for (Bitmap result : results) {
            assertTrue(black(result, 0, 64) > 0.8);
            assertTrue(black(result, 192, 256) < 0.2);
            // The middle of the ramp comes out about half black.
            assertEquals(0.5, black(result, 96, 160), 0.1);
        }
        // The threshold cuts exactly at its level.
        assertEquals(1.0, black(results[0], 0, 128), 0);
        assertEquals(0.0, black(results[0], 128, 256), 0);
    }

    @Test
    public void invertedTableTurnsTheRampAround() {
        byte[] table = LWPrintLookUpTable.getDefaultLookUpTable(1001, false);
        byte[] inverted = LWPrintLookUpTable.getDefaultLookUpTable(1001, true);
        for (int i = 0; i < 256; i++) {
            assertEquals(255 - (table[i] & 0xFF), inverted[i] & 0xFF);
        }
        LWPrintBitmapBinarizer.lutInverted = true;
        try {
            Bitmap result = LWPrintBitmapBinarizer.binarizeByDither(ramp(), 256, 32, 0xFF000000);
            assertTrue(black(result, 0, 64) < 0.2);
            assertTrue(black(result, 192, 256) > 0.8);
        } finally {
            LWPrintBitmapBinarizer.lutInverted = false;
        }
    }
}
