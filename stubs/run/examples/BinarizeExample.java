// The libraries' example for LWPrintBitmapBinarizer: binarize threshold|dither|screen <in.png>
// <out.png>. Converts the picture at its own size with the arguments ImageObject passes and
// counts the pixels of each colour in the result.
package examples;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.epson.lwprint.sdk.LWPrintBitmapBinarizer;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.TreeMap;

public final class BinarizeExample {
    public static void run(String[] args) throws Exception {
        Bitmap source;
        try (InputStream in = new FileInputStream(args[1])) {
            source = BitmapFactory.decodeStream(in);
        }
        int width = source.getWidth();
        int height = source.getHeight();
        Bitmap result;
        switch (args[0]) {
            case "threshold":
                result = LWPrintBitmapBinarizer.binarizeByThreshold(source, width, height, 0xFF000000, 128);
                break;
            case "dither":
                result = LWPrintBitmapBinarizer.binarizeByDither(source, width, height, 0xFF000000);
                break;
            default:
                result = LWPrintBitmapBinarizer.binarizeByScreen(source, width, height, 0xFF000000);
                break;
        }
        try (OutputStream out = new FileOutputStream(args[2])) {
            result.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Map<String, Integer> colours = new TreeMap<>();
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                colours.merge(String.format("%08X", result.getPixel(x, y)), 1, Integer::sum);
            }
        }
        System.out.println("binarize " + args[0] + ": " + width + "x" + height + " written to " + args[2] + ", pixels by colour " + colours);
    }
}
