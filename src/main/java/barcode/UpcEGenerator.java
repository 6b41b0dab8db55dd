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
    protected boolean isValidData(byte[] data, BarcodeRenderer.HriSize hriSize, BarcodeRenderer.BarcodeSize barcodeSize, boolean hri, boolean barcodeSwitch, int horizontalResolution, int scaleFactor) {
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
    protected byte[] toSymbolData(byte[] src, boolean extraParam) {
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
    protected void drawHriText(Canvas canvas, String acutalData, float digitWidth, float moduleWidth, float barcodeWidth) {
        float xStart = leftMargin(barcodeWidth);
        float digitHeight = textHeight(digitWidth);
        RectF rt = new RectF(xStart, imageHeight - digitHeight / 2, xStart + moduleWidth, imageHeight);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        canvas.drawRect(rt, paint);

        // A fixed "0" is drawn left of the bars and the 6 digits in a 42-unit run starting 3 units
        // in. checkDigit is drawn right of the module.
        drawTextIn(canvas, "0", digitWidth, new RectF(xStart - digitWidth, imageHeight - digitHeight, xStart - digitWidth + digitWidth, imageHeight));
        drawTextIn(canvas, acutalData, digitWidth, new RectF(xStart + 3 * barcodeWidth, imageHeight - digitHeight, xStart + 3 * barcodeWidth + 42 * barcodeWidth, imageHeight));
        drawTextIn(canvas, "" + (char) checkDigit, digitWidth, new RectF(xStart + moduleWidth, imageHeight - digitHeight, xStart + moduleWidth + digitWidth, imageHeight));
    }
}
