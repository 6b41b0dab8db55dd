// The libraries' example for LWPrintQRCode: qr <text> <size> <out.png>. Generates the symbol as
// QRCodeObject asks for it (Micro QR, Middle correction, quiet zone), writes it on white and reads
// it back with BoofCV's Micro QR detector.
package examples;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import boofcv.abst.fiducial.MicroQrCodePreciseDetector;
import boofcv.alg.fiducial.microqr.MicroQrCode;
import boofcv.factory.fiducial.FactoryFiducial;
import boofcv.struct.image.GrayU8;

import com.epson.lwprint.sdk.LWPrintQRCode;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public final class QrExample {
    public static void run(String[] args) throws Exception {
        Bitmap symbol = LWPrintQRCode.generateBitmap(args[0].getBytes(StandardCharsets.UTF_8), Integer.parseInt(args[1]),
                LWPrintQRCode.QRCodeCorrectionLevel.Middle, true, true);
        if (symbol == null) {
            System.out.println("qr: no symbol (the data does not fit a Micro QR symbol)");
            return;
        }
        Bitmap image = Bitmap.createBitmap(symbol.getWidth(), symbol.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(symbol, 0, 0, null);
        try (OutputStream out = new FileOutputStream(args[2])) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("qr: " + image.getWidth() + "x" + image.getHeight() + " written to " + args[2]);

        GrayU8 grey = new GrayU8(image.getWidth(), image.getHeight());
        for (int y = 0; y < grey.height; y++) {
            for (int x = 0; x < grey.width; x++) {
                grey.set(x, y, Color.red(image.getPixel(x, y)));
            }
        }
        MicroQrCodePreciseDetector<GrayU8> detector = FactoryFiducial.microqr(null, GrayU8.class);
        detector.process(grey);
        for (MicroQrCode found : detector.getDetections()) {
            System.out.println("read back: \"" + found.message + "\" (Micro QR M" + found.version + ", level " + found.error + ")");
        }
    }
}
