package barcode;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import app.labelprinter.BarcodeRenderer;
import com.epson.lwprint.sdk.barcode.BarcodeGenerator;

public class UpcEGenerator extends BarcodeGenerator {
    @Override
    protected BarcodeRenderer.BarcodeType getBarcodeType() {
        return BarcodeRenderer.BarcodeType.UPCE;
    }

    /**
     * Set by toSymbolData and read by drawHriText, so toSymbolData must run before drawHriText on
     * the same instance.
     */
    private byte checkDigit;

    @Override
    protected boolean isValidData(byte[] data, BarcodeRenderer.HriSize hriSize, BarcodeRenderer.BarcodeSize barcodeSize, boolean hri, boolean check, int height, int resolution) {
        if (data.length != 6)
            return false;
        if (!containsOnly(data, "1234567890"))
            return false;
        return true;
    }

    /**
     * The data comes back unchanged; computeCheckCharacter's result is kept only for drawing.
     */
    @Override
    protected byte[] toSymbolData(byte[] src, boolean check) {
        checkDigit = computeCheckCharacter(src, checkModulus(getBarcodeType()));
        return src;
    }

    /**
     * The offset is 8 units but never less than minLeftMargin().
     */
    @Override
    protected float leftMargin(float v) {
        return Math.max(v * 8, minLeftMargin());
    }

    @Override
    protected void drawHriText(Canvas canvas, String text, float digitWidth, float barsWidth, float unit) {
        float xStart = leftMargin(unit);
        float digitHeight = textHeight(digitWidth);
        RectF rt = new RectF(xStart, imageHeight - digitHeight / 2, xStart + barsWidth, imageHeight);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        canvas.drawRect(rt, paint);

        // A fixed "0" is drawn left of the bars and the 6 digits in a 42-unit run starting 3 units
        // in. checkDigit is drawn right of the bars.
        drawTextIn(canvas, "0", digitWidth, new RectF(xStart - digitWidth, imageHeight - digitHeight, xStart - digitWidth + digitWidth, imageHeight));
        drawTextIn(canvas, text, digitWidth, new RectF(xStart + 3 * unit, imageHeight - digitHeight, xStart + 3 * unit + 42 * unit, imageHeight));
        drawTextIn(canvas, "" + (char) checkDigit, digitWidth, new RectF(xStart + barsWidth, imageHeight - digitHeight, xStart + barsWidth + digitWidth, imageHeight));
    }
}
