/*
 * Generates a QR or Micro QR code natively, reads back its packed modules, and paints one pixel
 * per module with an optional quiet zone. The result is then scaled to the requested square size.
 * The method is synchronized so that one thread's generate, cell-data and cell-size calls do not
 * interleave with another's.
 */
package com.epson.lwprint.sdk;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Arrays;

import app.labelprinter.PrintLog;

public class LWPrintQRCode {
    static {
        System.loadLibrary("LWPrint");
    }

    private static native boolean nativeGenerateQRCode(byte[] code, int correctionLevel, boolean isMicroQR);
    private static native int nativeGetCellSize();
    private static native byte[] nativeGetCellData();

    public enum QRCodeCorrectionLevel {
        Low,
        Middle,
        Quality,
        High,
    }

    public static synchronized Bitmap generateBitmap(byte[] code, int imageSize, QRCodeCorrectionLevel correctionLevel, boolean isMicroQR, boolean hasQuietZone) {
        int correctionLevelParam = Arrays.asList(QRCodeCorrectionLevel.values()).indexOf(correctionLevel);
        if (!nativeGenerateQRCode(code, correctionLevelParam, isMicroQR)) {
            return null;
        }
        byte[] data = nativeGetCellData();
        int size = nativeGetCellSize();
        // Each row of cell data is padded to whole bytes, so 21 modules take (21+7)/8 = 3 bytes.
        int byteAlignWidth = (size + 7) / 8; // align 8 bits
        // The quiet zone adds 4 modules on every side, so a 21-module code becomes 29 pixels wide.
        int quietZone = hasQuietZone ? 4 : 0;

        int fullSize = size + quietZone * 2;

        PrintLog.logInfo("LWPrintQRCode", "QRCode module size: " + (float) imageSize / fullSize);

        // The clamp runs after the log line, so a request of zero or less still produces a 1x1
        // image.
        if (imageSize <= 0) {
            imageSize = 1;
        }
        Bitmap bitmap = Bitmap.createBitmap(fullSize, fullSize, Bitmap.Config.ARGB_8888);

        PrintLog.logInfo("LWPrintQRCode", "QRCode image size: " + fullSize);

        Canvas canvas = new Canvas(bitmap);
        float padding = quietZone;

        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setDither(true);
        paint.setStyle(Paint.Style.FILL);
        for (int y = 0; y < size; ++y) {
            for (int x = 0; x < size; ++x) {
                int index = y * byteAlignWidth + x / 8;
                int pattern = x % 8;
                // Modules are packed most significant bit first; with 3 bytes per row, x=10 reads
                // byte y*3+1 with mask 0x80>>2 = 0x20.
                int pixel = data[index] & (0x80 >> pattern);
                if (pixel != 0) {
                    float left = x + padding;
                    float top = y + padding;
                    canvas.drawRect(left, top, left + 1, top + 1, paint);
                }
            }
        }
        PrintLog.logInfo("LWPrintQRCode", "QRCode image width: " + bitmap.getWidth() + ", qrImageSize=" + imageSize);
        if (bitmap.getWidth() != imageSize) {
            // Scaling without filtering keeps module edges sharp. The unscaled bitmap is recycled
            // only when a new bitmap was created.
            Bitmap b = Bitmap.createScaledBitmap(bitmap, imageSize, imageSize, false);
            if (bitmap != b) bitmap.recycle();
            bitmap = b;
        }
        return bitmap;
    }
};
