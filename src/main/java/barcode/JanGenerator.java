package barcode;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import app.labelprinter.BarcodeRenderer;
import com.epson.lwprint.sdk.barcode.BarcodeGenerator;

import java.util.Arrays;

public class JanGenerator extends BarcodeGenerator {
    public enum JanType {
        JAN8,
        JAN13
    }

    BarcodeRenderer.BarcodeType barcodeType;

    /**
     * Any type other than JAN13 maps to JAN8.
     */
    public JanGenerator(JanType type) {
        this.barcodeType = (type == JanType.JAN13) ? BarcodeRenderer.BarcodeType.JAN13 : BarcodeRenderer.BarcodeType.JAN8;
    }

    @Override
    protected BarcodeRenderer.BarcodeType getBarcodeType() {
        return barcodeType;
    }

    @Override
    protected boolean isValidData(byte[] data, BarcodeRenderer.HriSize hriSize, BarcodeRenderer.BarcodeSize barcodeSize, boolean hri, boolean check, int height, int resolution) {
        // JAN13 takes exactly 12 bytes and JAN8 exactly 7; toSymbolData appends the last one.
        boolean ret = true;
        if (barcodeType == BarcodeRenderer.BarcodeType.JAN13) {
            if (data.length != 12)
                ret = false;
        } else {
            if (data.length != 7)
                ret = false;
        }
        if (ret) {
            ret = containsOnly(data, "1234567890");
        }
        return ret;
    }

    /**
     * Copies into a 13 or 8 byte array and puts a space in the final slot while
     * computeCheckCharacter runs, then stores its result there. Because isValidData fixes the length
     * at 12 or 7, nothing is cut off.
     */
    @Override
    protected byte[] toSymbolData(byte[] src, boolean check) {
        // check 无作用
        byte[] result = null;
        if (barcodeType == BarcodeRenderer.BarcodeType.JAN13) {
            result = Arrays.copyOf(src, 13);
            result[result.length - 1] = (byte) ' ';
            result[result.length - 1] = computeCheckCharacter(result, checkModulus(barcodeType));
        } else {
            result = Arrays.copyOf(src, 8);
            result[result.length - 1] = (byte) ' ';
            result[result.length - 1] = computeCheckCharacter(result, checkModulus(barcodeType));
        }

        return result;
    }

    /**
     * The left offset is 11 units for JAN13 and 7 for JAN8. Example: v = 2 gives 22 or 14.
     */
    @Override
    protected float leftMargin(float v) {
        return v * (barcodeType == BarcodeRenderer.BarcodeType.JAN13 ? 11 : 7);
    }

    @Override
    protected void drawHriText(Canvas canvas, String text, float digitWidth, float barsWidth, float unit) {
        float xStart = leftMargin(unit);
        float digitHeight = textHeight(digitWidth);
        // Whites out the lower half of the text height across the bars' width before the digits
        // are drawn.
        RectF rt = new RectF(xStart, imageHeight - digitHeight / 2, xStart + barsWidth, imageHeight);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        canvas.drawRect(rt, paint);

        float xText = xStart - digitWidth;
        float yText = imageHeight - digitHeight;
        RectF rtText = new RectF(xText, yText, xText + digitWidth, imageHeight);
        // JAN13's first digit is drawn left of the bars and then dropped, so 12 digits split 6 and
        // 6. JAN8 splits 8 into 4 and 4.
        if (barcodeType == BarcodeRenderer.BarcodeType.JAN13) {
            drawTextIn(canvas, text.substring(0, 1), digitWidth, rtText);
            text = text.substring(1);
        }

        int centerPos = text.length() / 2;

        // Runs start 3 units in and are 7 units per digit wide. The second starts 5 units after
        // the first ends. Example: 6 digits with unit 2 gives runs 84 wide.
        float xText1 = xStart + 3 * unit;
        float textWidth1 = centerPos * 7 * unit;
        RectF rtText1 = new RectF(xText1, yText, xText1 + textWidth1, imageHeight);
        drawTextIn(canvas, text.substring(0, centerPos), digitWidth, rtText1);
        float xText2 = rtText1.right + 5 * unit;
        RectF rtText2 = new RectF(xText2, yText, xText2 + textWidth1, imageHeight);

        drawTextIn(canvas, text.substring(centerPos), digitWidth, rtText2);
    }
}
