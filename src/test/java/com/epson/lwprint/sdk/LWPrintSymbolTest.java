package com.epson.lwprint.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import boofcv.abst.fiducial.MicroQrCodePreciseDetector;
import boofcv.factory.fiducial.FactoryFiducial;
import boofcv.struct.image.GrayU8;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.datamatrix.DataMatrixReader;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The QR code and Data Matrix bitmaps, read back with BoofCV and zxing. */
@RunWith(RobolectricTestRunner.class)
public class LWPrintSymbolTest {
    /** The symbol on white, enlarged without filtering, as grey pixels. */
    private static int[] onWhite(Bitmap symbol, int scale, int[] size) {
        Bitmap image = Bitmap.createBitmap(symbol.getWidth() * scale, symbol.getHeight() * scale, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(symbol, null, new Rect(0, 0, image.getWidth(), image.getHeight()), null);
        size[0] = image.getWidth();
        size[1] = image.getHeight();
        int[] pixels = new int[size[0] * size[1]];
        image.getPixels(pixels, 0, size[0], 0, 0, size[0], size[1]);
        return pixels;
    }

    private static String readMicroQr(Bitmap symbol) {
        int[] size = new int[2];
        int[] pixels = onWhite(symbol, 1, size);
        GrayU8 grey = new GrayU8(size[0], size[1]);
        for (int i = 0; i < pixels.length; i++) {
            grey.data[i] = (byte) Color.red(pixels[i]);
        }
        MicroQrCodePreciseDetector<GrayU8> detector = FactoryFiducial.microqr(null, GrayU8.class);
        detector.process(grey);
        assertEquals(1, detector.getDetections().size());
        return detector.getDetections().get(0).message;
    }

    private static BinaryBitmap binary(Bitmap symbol, int scale) {
        int[] size = new int[2];
        int[] pixels = onWhite(symbol, scale, size);
        return new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(size[0], size[1], pixels)));
    }

    @Test
    public void qrCodeReadsBackAsMicroOrPlainSymbol() throws Exception {
        Bitmap micro = LWPrintQRCode.generateBitmap("LW 42".getBytes(), 120, LWPrintQRCode.QRCodeCorrectionLevel.Middle, true, true);
        assertEquals(120, micro.getWidth());
        assertEquals("LW 42", readMicroQr(micro));

        Bitmap plain = LWPrintQRCode.generateBitmap("https://example.org/labels?id=42".getBytes(), 200, LWPrintQRCode.QRCodeCorrectionLevel.High, false, false);
        assertEquals("https://example.org/labels?id=42", new QRCodeReader().decode(binary(plain, 1)).getText());
    }

    @Test
    public void qrCodeThatDoesNotFitGivesNull() {
        byte[] longText = new String(new char[200]).replace('\0', 'x').getBytes();
        assertNull(LWPrintQRCode.generateBitmap(longText, 120, LWPrintQRCode.QRCodeCorrectionLevel.Low, true, true));
        // Micro QR symbols have no level H.
        assertNull(LWPrintQRCode.generateBitmap("1".getBytes(), 120, LWPrintQRCode.QRCodeCorrectionLevel.High, true, true));
    }

    @Test
    public void dataMatrixReadsBackInEachShape() throws Exception {
        Bitmap square = LWPrintDataMatrix.generateBitmap("Shelf A-12".getBytes(), LWPrintDataMatrix.DataMatrixShape.Square, LWPrintDataMatrix.DataMatrixPrefix.None, 1);
        assertEquals(square.getWidth(), square.getHeight());
        assertEquals("Shelf A-12", new DataMatrixReader().decode(binary(square, 10)).getText());

        Bitmap rectangle = LWPrintDataMatrix.generateBitmap("Shelf A-12".getBytes(), LWPrintDataMatrix.DataMatrixShape.Rectangle, LWPrintDataMatrix.DataMatrixPrefix.None, 1);
        assertTrue(rectangle.getWidth() > rectangle.getHeight());
        assertEquals("Shelf A-12", new DataMatrixReader().decode(binary(rectangle, 10)).getText());
    }

    @Test
    public void dataMatrixPrefixLeadsTheSymbol() throws Exception {
        Bitmap gs1 = LWPrintDataMatrix.generateBitmap("0104912345678904".getBytes(), LWPrintDataMatrix.DataMatrixShape.Square, LWPrintDataMatrix.DataMatrixPrefix.FNC1, 1);
        assertEquals("]d2", new DataMatrixReader().decode(binary(gs1, 10)).getResultMetadata()
                .get(ResultMetadataType.SYMBOLOGY_IDENTIFIER));

        Bitmap macro = LWPrintDataMatrix.generateBitmap("A-12".getBytes(), LWPrintDataMatrix.DataMatrixShape.Square, LWPrintDataMatrix.DataMatrixPrefix.Macro05, 1);
        assertEquals("[)>\u001E05\u001DA-12\u001E\u0004", new DataMatrixReader().decode(binary(macro, 10)).getText());
    }

    @Test
    public void dataMatrixThatDoesNotFitTheShapeGivesNull() {
        byte[] text = new String(new char[100]).replace('\0', 'x').getBytes();
        assertNull(LWPrintDataMatrix.generateBitmap(text, LWPrintDataMatrix.DataMatrixShape.Rectangle, LWPrintDataMatrix.DataMatrixPrefix.None, 1));
    }
}
