/*
 * Turns an Android bitmap into a two-level image. It first scales the bitmap onto a white canvas
 * of the requested size. It then passes the result to a native dither, screen or threshold
 * conversion. Dither and screen use a shared look-up table that is refreshed from the public lut
 * fields before each call. Each method returns null when the native conversion reports failure.
 */
package com.epson.lwprint.sdk;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

public class LWPrintBitmapBinarizer {
    /**
     * Shared by the dither and screen calls and replaced on every such call, so changes to the lut
     * fields take effect on the next binarization.
     */
    private static byte[] lookUpTable = null;
    public static Boolean lutCacheEnabled = true;
    public static Boolean lutInverted = false;
    public static int lutDepth = 5;
    public static int lutOffset = 0;
    private static int lutType = 1001;

    private static native boolean nativeConvertByDither(Bitmap bitmap, int level, byte[] lut);
    private static native boolean nativeConvertByThreshold(Bitmap bitmap, int level, int lowerLimit);
    private static native boolean nativeConvertByScreen(Bitmap bitmap, int screenTypeIndex, byte[] lut);

    static {
        System.loadLibrary("LWPrint");
    }

    private static Bitmap resizeBitmap(Bitmap source, int width, int height) {
        // Bitmap.createBitmap rejects a zero size, so a zero width or height returns null instead.
        if (width == 0 || height == 0) {
            return null;
        }
        RectF srcRect = new RectF(0.0f, 0.0f, source.getWidth(), source.getHeight());
        RectF dstRect = new RectF(0.0f, 0.0f, width, height);
        Matrix matrix = new Matrix();
        // FILL scales each axis on its own and does not keep the aspect ratio: a 200x100 source
        // drawn into 50x50 shrinks by 4 across and by 2 down.
        matrix.setRectToRect(srcRect, dstRect, Matrix.ScaleToFit.FILL);
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // The white background makes transparent source pixels convert as white rather than black.
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(source, matrix, new Paint());
        return result;
    }

    public static Bitmap binarizeByDither(Bitmap source, int width, int height, int ditheringType) {
        updateLookUpTable();
        Bitmap output = resizeBitmap(source, width, height);
        if (!nativeConvertByDither(output, ditheringType, lookUpTable)) {
            return null;
        }
        return output;
    }

    public static Bitmap binarizeByScreen(Bitmap source, int width, int height, int screenType) {
        updateLookUpTable();
        Bitmap output = resizeBitmap(source, width, height);
        if (!nativeConvertByScreen(output, screenType, lookUpTable)) {
            return null;
        }
        return output;
    }

    public static Bitmap binarizeByThreshold(Bitmap source, int width, int height, int minimum, int maximum) {
        Bitmap output = resizeBitmap(source, width, height);
        if (!nativeConvertByThreshold(output, minimum, maximum)) {
            return null;
        }
        return output;
    }

    private static void updateLookUpTable() {
        // With caching on, or with no table loaded yet, the default table for lutType and
        // lutInverted is fetched. lutOffset and lutDepth apply only when caching is off and a
        // table already exists.
        if (lutCacheEnabled == true || lookUpTable == null) {
            lookUpTable = LWPrintLookUpTable.getDefaultLookUpTable(lutType, lutInverted);
        } else {
            lookUpTable = LWPrintLookUpTable.getLookUpTable(lutType, lutInverted, lutOffset, lutDepth);
        }
    }

    public static void setLutType(int type) {
        lutType = type;
    }
}
