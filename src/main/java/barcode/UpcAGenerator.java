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
    protected BarcodeRenderer.BarcodeType getBarcodeType() {
        return BarcodeRenderer.BarcodeType.UPCA;
    }

    @Override
    protected boolean isValidData(byte[] data, BarcodeRenderer.HriSize hriSize, BarcodeRenderer.BarcodeSize barcodeSize, boolean hri, boolean check, int height, int resolution) {
        if (data.length != 11)
            return false;
        if (!containsOnly(data, "1234567890"))
            return false;

        return true;
    }

    /**
     * The result is always 12 bytes: the 11 checked digits plus computeCheckCharacter's result in
     * the last slot. check is not read.
     */
    @Override
    protected byte[] toSymbolData(byte[] src, boolean check) {
        byte[] result = Arrays.copyOf(src, 12);
        result[result.length - 1] = (byte) ' ';
        result[result.length - 1] = computeCheckCharacter(result, checkModulus(getBarcodeType()));
        return result;
    }

    /**
     * A left offset of 11 units; v = 2 gives 22.
     */
    @Override
    protected float leftMargin(float v) {
        return 11 * v;
    }

    @Override
    protected void drawHriText(Canvas canvas, String text, float digitWidth, float barsWidth, float unit) {
        float xStart = leftMargin(unit);
        float digitHeight = textHeight(digitWidth);
        RectF rt = new RectF(xStart, imageHeight - digitHeight / 2, xStart + barsWidth, imageHeight);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        canvas.drawRect(rt, paint);

        // Digit 0 goes left of the bars. Digits 1 to 5 and 6 to 10 go in runs 35 units wide (5
        // digits x 7), the second 5 units after the first. Digit 11 goes right of the bars.
        // text needs at least 11 chars or substring throws.
        drawTextIn(canvas, text.substring(0, 1), digitWidth, new RectF(xStart - digitWidth, imageHeight - digitHeight, xStart - digitWidth + digitWidth, imageHeight));
        float textWidth = 35 * unit;
        // The first run starts 10 units in, after the guard and first digit bars.
        RectF rtText = new RectF(xStart + 10 * unit, imageHeight - digitHeight, xStart + 10 * unit + textWidth, imageHeight);
        drawTextIn(canvas, text.substring(1, 6), digitWidth, rtText);
        drawTextIn(canvas, text.substring(6, 11), digitWidth, new RectF(rtText.right + 5 * unit, imageHeight - digitHeight, rtText.right + 5 * unit + textWidth, imageHeight));
        drawTextIn(canvas, text.substring(11), digitWidth, new RectF(xStart + barsWidth, imageHeight - digitHeight, xStart + barsWidth + digitWidth, imageHeight));
    }
}
