// The libraries' example for FormPrinterAdapter: render-form <dir> <form.plist> <text> <tape-width-code>
// <out.png>. Loads page 1 of <dir>/<form.plist>, every content id taking <text> and each image
// element the file <dir>/Image/<content id>, draws it on white and writes the PNG.
package examples;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import app.labelprinter.FormPrinterAdapter;
import app.labelprinter.ResourceProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public final class RenderFormExample {
    public static void run(String[] args) throws Exception {
        final File dir = new File(args[0]);
        final File form = new File(dir, new File(args[1]).getName());
        final String text = args[2];
        ResourceProvider source = new FormFileSource(form, text);

        FormPrinterAdapter adapter = new FormPrinterAdapter(source);
        adapter.setTapeWidth(Integer.parseInt(args[3]));
        // The resolution and model number LabelPrinter falls back to.
        adapter.setResolution(360);
        adapter.setModelNumber(1000);
        adapter.reset();
        adapter.load(1);
        int width = adapter.getWidth(1);
        int height = adapter.getHeight(1);
        System.out.println("render-form: width " + width + " height " + height + " margin " + adapter.getLength(1));
        if (width <= 0 || height <= 0) {
            return;
        }
        Bitmap page = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(page);
        canvas.drawColor(Color.WHITE);
        adapter.draw(canvas, 1);
        adapter.release();
        try (OutputStream out = new FileOutputStream(args[4])) {
            page.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("render-form: written to " + args[4]);
    }
}
