/*
 * Encodes bytes as a Data Matrix symbol with the native LWPrint encoder. Each dark module is
 * painted as one black pixel on a transparent bitmap with a margin around it. The shape and prefix
 * enums are passed as their declaration positions. The native call returns its status and the
 * symbol size through a four-element array.
 */
package com.epson.lwprint.sdk;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Arrays;

import app.labelprinter.PrintLog;

public class LWPrintDataMatrix {
    static {
        System.loadLibrary("LWPrint");
    }

    private static native byte[] nativeGenerateDataMatrix(byte[] code, int shape, int prefix, long[] result);

    public enum DataMatrixShape {
        Square,
        Rectangle,
    }

    public enum DataMatrixPrefix {
        None,
        FNC1,
        ReaderProgramming,
        Macro05,
        Macro06,
    }

    public static synchronized Bitmap generateBitmap(byte[] code, DataMatrixShape shape, DataMatrixPrefix prefix, int margin) {
        // indexOf gives the declaration index, so Rectangle becomes 1; a null argument becomes -1.
        int shapeParam = Arrays.asList(DataMatrixShape.values()).indexOf(shape);
        int prefixParam = Arrays.asList(DataMatrixPrefix.values()).indexOf(prefix);
        PrintLog.logVerbose("DataMatrix param: code:" + new String(code));
        PrintLog.logVerbose("DataMatrix param: shape:" + shapeParam + " prefix:" + prefixParam);

        // The native call fills this array with the error code, the column count, the row count,
        // and an extra error detail that is read when the code is 0x1e.
        long[] info = new long[4];
        byte[] data = nativeGenerateDataMatrix(code, shapeParam, prefixParam, info);
        if (data == null) {
            PrintLog.logVerbose("makeCode: encode error");
            return null;
        }

        long errorCode = info[0];
        if (errorCode != 0) {
            if (errorCode == 0x1e) {
                PrintLog.logWarning("DataMatrix encode other error:" + info[3]);
            } else {
                PrintLog.logWarning("DataMatrix encode parameter error:" + info[0]);
            }
            return null;
        }
        int destinationCol = (int)info[1];
        int destinationRow = (int)info[2];
        PrintLog.logVerbose("DataMatrix: nDestinationCol:" + destinationCol + " nDestinationRow:" + destinationRow);
        // The margin is added on both sides, so a 12x12 symbol with margin 2 gives a 16x16 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(destinationCol + margin * 2, destinationRow + margin * 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        final float padding = margin;
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setDither(true);
        paint.setStyle(Paint.Style.FILL);
        for (int y = 0; y < destinationRow; ++y) {
            for (int x = 0; x < destinationCol; ++x) {
                // The data holds one byte per module in row-major order, and any nonzero byte is a
                // dark module.
                int index = y * destinationCol + x;
                if ((data[index] & 0xFF) != 0) {
                    float left = x + padding;
                    float top = y + padding;
                    canvas.drawRect(left, top, left + 1, top + 1, paint);
                }
            }
        }
        return bitmap;
    }
};
