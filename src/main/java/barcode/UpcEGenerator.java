package barcode;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import app.labelprinter.BarcodeRenderer;
import com.epson.lwprint.sdk.barcode.BarcodeGenerator;

public class UpcEGenerator extends BarcodeGenerator {
    @Override
    protected BarcodeRenderer.BarcodeType m() {
        return BarcodeRenderer.BarcodeType.UPCE;
    }

    /**
     * Set by e and read by c, so e must run before c on the same instance.
     */
    private byte checkDigit;

    @Override
    protected boolean b(byte[] data, BarcodeRenderer.HriSize hriSize, BarcodeRenderer.BarcodeSize barcodeSize, boolean hri, boolean barcodeSwitch, int horizontalResolution, int scaleFactor) {
        if (data.length != 6)
            return false;
        if (!a(data, "1234567890"))
            return false;
        return true;
    }

    /**
     * The data comes back unchanged; h's result is kept only for drawing.
     */
    @Override
    protected byte[] e(byte[] src, boolean extraParam) {
        checkDigit = h(src, n(m()));
        return src;
    }

    /**
     * The offset is 8 units but never less than l().
     */
    @Override
    protected float i(float v) {
        return Math.max(v * 8, l());
    }

    @Override
    protected void c(Canvas canvas, String acutalData, float digitWidth, float moduleWidth, float barcodeWidth) {
        float xStart = i(barcodeWidth);
        float digitHeight = f(digitWidth);
        RectF rt = new RectF(xStart, h - digitHeight / 2, xStart + moduleWidth, h);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        canvas.drawRect(rt, paint);

        // A fixed "0" is drawn left of the bars and the 6 digits in a 42-unit run starting 3 units
        // in. checkDigit is drawn right of the module.
        d(canvas, "0", digitWidth, new RectF(xStart - digitWidth, h - digitHeight, xStart - digitWidth + digitWidth, h));
        d(canvas, acutalData, digitWidth, new RectF(xStart + 3 * barcodeWidth, h - digitHeight, xStart + 3 * barcodeWidth + 42 * barcodeWidth, h));
        d(canvas, "" + (char) checkDigit, digitWidth, new RectF(xStart + moduleWidth, h - digitHeight, xStart + moduleWidth + digitWidth, h));
    }
}
