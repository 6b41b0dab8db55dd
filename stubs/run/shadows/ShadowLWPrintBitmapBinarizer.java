// Stand-in for the native black-and-white conversions of the LWPrint library (the native methods
// of com.epson.lwprint.sdk.LWPrintBitmapBinarizer). Each converts the bitmap in place: pixels that
// come out dark take the colour passed in the int (the callers pass opaque black), the rest white.
// Without a bitmap (a zero target size) a conversion reports failure.
package shadows;

import android.graphics.Bitmap;

import com.epson.lwprint.sdk.LWPrintBitmapBinarizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = LWPrintBitmapBinarizer.class)
public class ShadowLWPrintBitmapBinarizer {
    private static final int WHITE = 0xFFFFFFFF;

    /** 8x8 Bayer matrix: the order in which the screen's cells turn dark as the tone darkens. */
    private static final int[] BAYER = {
            0, 32, 8, 40, 2, 34, 10, 42,
            48, 16, 56, 24, 50, 18, 58, 26,
            12, 44, 4, 36, 14, 46, 6, 38,
            60, 28, 52, 20, 62, 30, 54, 22,
            3, 35, 11, 43, 1, 33, 9, 41,
            51, 19, 59, 27, 49, 17, 57, 25,
            15, 47, 7, 39, 13, 45, 5, 37,
            63, 31, 55, 23, 61, 29, 53, 21,
    };

    /** Grey level of each pixel, 0 black to 255 white, through the lookup table when there is one. */
    private static int[] grey(Bitmap bitmap, byte[] lut) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            int level = (299 * ((p >> 16) & 0xFF) + 587 * ((p >> 8) & 0xFF) + 114 * (p & 0xFF) + 500) / 1000;
            pixels[i] = lut != null ? lut[level] & 0xFF : level;
        }
        return pixels;
    }

    private static void store(Bitmap bitmap, boolean[] dark, int colour) {
        int[] pixels = new int[dark.length];
        for (int i = 0; i < dark.length; i++) {
            pixels[i] = dark[i] ? colour : WHITE;
        }
        bitmap.setPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
    }

    /** Floyd-Steinberg error diffusion. */
    @Implementation
    protected static boolean nativeConvertByDither(Bitmap bitmap, int level, byte[] lut) {
        if (bitmap == null) {
            return false;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] grey = grey(bitmap, lut);
        float[] value = new float[grey.length];
        for (int i = 0; i < grey.length; i++) {
            value[i] = grey[i];
        }
        boolean[] dark = new boolean[grey.length];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int i = y * width + x;
                dark[i] = value[i] < 128;
                float error = value[i] - (dark[i] ? 0 : 255);
                if (x + 1 < width) value[i + 1] += error * 7 / 16;
                if (y + 1 < height) {
                    if (x > 0) value[i + width - 1] += error * 3 / 16;
                    value[i + width] += error * 5 / 16;
                    if (x + 1 < width) value[i + width + 1] += error * 1 / 16;
                }
            }
        }
        store(bitmap, dark, level);
        return true;
    }

    /** A pixel is dark when its grey level is below lowerLimit; no lookup table. */
    @Implementation
    protected static boolean nativeConvertByThreshold(Bitmap bitmap, int level, int lowerLimit) {
        if (bitmap == null) {
            return false;
        }
        int[] grey = grey(bitmap, null);
        boolean[] dark = new boolean[grey.length];
        for (int i = 0; i < grey.length; i++) {
            dark[i] = grey[i] < lowerLimit;
        }
        store(bitmap, dark, level);
        return true;
    }

    /** Ordered screen: each pixel is compared with its cell of the Bayer matrix. */
    @Implementation
    protected static boolean nativeConvertByScreen(Bitmap bitmap, int screenTypeIndex, byte[] lut) {
        if (bitmap == null) {
            return false;
        }
        int width = bitmap.getWidth();
        int[] grey = grey(bitmap, lut);
        boolean[] dark = new boolean[grey.length];
        for (int i = 0; i < grey.length; i++) {
            dark[i] = grey[i] * 64 < (BAYER[(i / width % 8) * 8 + i % width % 8] * 2 + 1) * 128;
        }
        store(bitmap, dark, screenTypeIndex);
        return true;
    }
}
