// The libraries' example for LWPrintDataMatrix: datamatrix <text> <out.png>. Generates the symbol
// as DataMatrixObject asks for it (square, no prefix, margin 1), writes it on white at 10 pixels
// a module and reads it back with zxing's Data Matrix reader.
package examples;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.epson.lwprint.sdk.LWPrintDataMatrix;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.datamatrix.DataMatrixReader;

import java.io.FileOutputStream;
import java.io.OutputStream;

public final class DatamatrixExample {
    public static void run(String[] args) throws Exception {
        Bitmap symbol = LWPrintDataMatrix.generateBitmap(args[0].getBytes(), LWPrintDataMatrix.DataMatrixShape.Square,
                LWPrintDataMatrix.DataMatrixPrefix.None, 1);
        if (symbol == null) {
            System.out.println("datamatrix: no symbol");
            return;
        }
        System.out.println("datamatrix: " + (symbol.getWidth() - 2) + "x" + (symbol.getHeight() - 2) + " modules");
        Bitmap image = Bitmap.createBitmap(symbol.getWidth() * 10, symbol.getHeight() * 10, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(symbol, null, new Rect(0, 0, image.getWidth(), image.getHeight()), null);
        try (OutputStream out = new FileOutputStream(args[1])) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("written to " + args[1]);

        int[] pixels = new int[image.getWidth() * image.getHeight()];
        image.getPixels(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels)));
        System.out.println("read back: \"" + new DataMatrixReader().decode(binary).getText() + "\"");
    }
}
