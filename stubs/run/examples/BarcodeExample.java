// stubs/run-example barcode <TYPE> <data> <out.png>: BarcodeRenderer draws the barcode (bars 3 dots
// at 360 dpi, 120 dots high, text under the bars, check character where the type takes one); a
// reader reads the bars back and prints what they hold, and the image goes to out.png.
package examples;

import android.graphics.Bitmap;

import app.labelprinter.BarcodeRenderer;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.FileOutputStream;
import java.util.EnumMap;
import java.util.Map;

public final class BarcodeExample {
    public static void run(String[] args) throws Exception {
        BarcodeRenderer.BarcodeType type = BarcodeRenderer.BarcodeType.valueOf(args[0]);
        Bitmap bitmap = BarcodeRenderer.renderBarcode(args[1].getBytes(), type, BarcodeRenderer.HriSize.Standard,
                BarcodeRenderer.BarcodeSize.Medium, true, true, 120, 360);
        if (bitmap == null) {
            System.out.println(type + " refused the data \"" + args[1] + "\"");
            return;
        }
        Result result = read(bitmap);
        System.out.println(type + " \"" + args[1] + "\" encoded as \"" + result.getText() + "\" ("
                + result.getBarcodeFormat() + ", " + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
        try (FileOutputStream out = new FileOutputStream(args[2])) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("wrote " + args[2]);
    }

    /** Reads the bars of the bitmap back with zxing's readers (Codabar with its start and stop). */
    public static Result read(Bitmap bitmap) throws Exception {
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, true);
        hints.put(DecodeHintType.RETURN_CODABAR_START_END, true);
        return new MultiFormatReader().decode(
                new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))), hints);
    }
}
