package barcode;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import app.labelprinter.BarcodeRenderer;
import com.epson.lwprint.sdk.barcode.BarcodeGenerator;

import java.util.Arrays;

public class UpcAGenerator extends BarcodeGenerator {
    @Override
    protected BarcodeRenderer.BarcodeType m() {
        return BarcodeRenderer.BarcodeType.UPCA;
    }

    @Override
    protected boolean b(byte[] data, BarcodeRenderer.HriSize hriSize, BarcodeRenderer.BarcodeSize barcodeSize, boolean hri, boolean barcodeSwitch, int horizontalResolution, int scaleFactor) {
        if (data.length != 11)
            return false;
        if (!a(data, "1234567890"))
            return false;

        return true;
    }

    /**
     * The result is always 12 bytes: the 11 checked digits plus h's result in the last slot.
     * bCheckOut is not read.
     */
    @Override
    protected byte[] e(byte[] src, boolean bCheckOut) {
        byte[] result = Arrays.copyOf(src, 12);
        result[result.length - 1] = (byte) ' ';
        byte checkByte = h(result, n(m()));
        result[result.length - 1] = checkByte;
        return result;
    }

    /**
     * A left offset of 11 units; v = 2 gives 22.
     */
    @Override
    protected float i(float v) {
        return 11 * v;
    }

    @Override
    protected void c(Canvas canvas, String acutalData, float digitWidth, float moduleWidth, float barcodeWidth) {
        float xStart = i(barcodeWidth);
        float digitHeight = f(digitWidth);
        RectF rt = new RectF(xStart, h - digitHeight / 2, xStart + moduleWidth, h);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        canvas.drawRect(rt, paint);

        // Digit 0 goes left of the bars. Digits 1 to 5 and 6 to 10 go in runs 35 units wide (5
        // digits x 7), the second 5 units after the first. Digit 11 goes right of the bars.
        // acutalData needs at least 11 chars or substring throws.
        d(canvas, acutalData.substring(0, 1), digitWidth, new RectF(xStart - digitWidth, h - digitHeight, xStart - digitWidth + digitWidth, h));
        float textWidth = 35 * barcodeWidth;
        // The first run starts 10 units in, after the guard and first digit bars.
        RectF rtText = new RectF(xStart + 10 * barcodeWidth, h - digitHeight, xStart + 10 * barcodeWidth + textWidth, h);
        d(canvas, acutalData.substring(1, 6), digitWidth, rtText);
        d(canvas, acutalData.substring(6, 11), digitWidth, new RectF(rtText.right + 5 * barcodeWidth, h - digitHeight, rtText.right + 5 * barcodeWidth + textWidth, h));
        d(canvas, acutalData.substring(11), digitWidth, new RectF(xStart + moduleWidth, h - digitHeight, xStart + moduleWidth + digitWidth, h));
    }
}
