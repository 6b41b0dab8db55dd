package com.epson.lwprint.sdk.barcode;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import app.labelprinter.BarcodeRenderer;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.CodaBarWriter;
import com.google.zxing.oned.Code128Writer;
import com.google.zxing.oned.Code39Writer;
import com.google.zxing.oned.EAN13Writer;
import com.google.zxing.oned.EAN8Writer;
import com.google.zxing.oned.ITFWriter;
import com.google.zxing.oned.UPCAWriter;
import com.google.zxing.oned.UPCEReader;
import com.google.zxing.oned.UPCEWriter;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;

/**
 * One barcode symbology: the subclass checks the data (isValidData), adds its check character or
 * start and stop (toSymbolData) and places the text under the bars (drawHriText); makeBars makes
 * the bars and drawBarcode draws them.
 */
public abstract class BarcodeGenerator {
    /**
     * Image height in dots.
     */
    protected int imageHeight;

    private String text;
    private int[] bars;
    private int barsWidth;
    private int unit;
    private float digitWidth;

    protected abstract BarcodeRenderer.BarcodeType getBarcodeType();

    protected abstract boolean isValidData(byte[] data, BarcodeRenderer.HriSize hriSize, BarcodeRenderer.BarcodeSize barcodeSize, boolean hri, boolean check, int height, int resolution);

    protected abstract byte[] toSymbolData(byte[] src, boolean check);

    /**
     * Makes the bars of data. The narrow bar is 2, 3 or 4 dots at 360 dpi for hriSize Small,
     * Standard and Large; wide bars of the two-width symbologies are 2, 2.5 or 3 narrow ones for
     * barcodeSize Small, Medium and Large. False when isValidData refuses the data or the writer
     * cannot encode it (more than 80 characters, say).
     */
    public boolean makeBars(byte[] data, BarcodeRenderer.HriSize hriSize, BarcodeRenderer.BarcodeSize barcodeSize, boolean hri, boolean check, int height, int resolution) {
        if (!isValidData(data, hriSize, barcodeSize, hri, check, height, resolution))
            return false;
        byte[] encoded = toSymbolData(data, check);
        text = new String(encoded, StandardCharsets.ISO_8859_1);
        String contents = text;
        Writer writer;
        BarcodeFormat format;
        switch (getBarcodeType()) {
            case JAN13:
                writer = new EAN13Writer();
                format = BarcodeFormat.EAN_13;
                break;
            case JAN8:
                writer = new EAN8Writer();
                format = BarcodeFormat.EAN_8;
                break;
            case UPCA:
                writer = new UPCAWriter();
                format = BarcodeFormat.UPC_A;
                break;
            case UPCE:
                // Number system 0, the six digits, then the check digit.
                contents = "0" + text + (char) computeCheckCharacter(encoded, checkModulus(getBarcodeType()));
                writer = new UPCEWriter();
                format = BarcodeFormat.UPC_E;
                break;
            case ITF:
                writer = new ITFWriter();
                format = BarcodeFormat.ITF;
                break;
            case CODE39:
                // The writer adds the '*' start and stop itself.
                contents = text.substring(1, text.length() - 1);
                writer = new Code39Writer();
                format = BarcodeFormat.CODE_39;
                break;
            case NW7:
                writer = new CodaBarWriter();
                format = BarcodeFormat.CODABAR;
                break;
            default:
                // The writer adds the modulus 103 check character; it is never shown.
                writer = new Code128Writer();
                format = BarcodeFormat.CODE_128;
                break;
        }
        BitMatrix matrix;
        try {
            matrix = writer.encode(contents, format, 0, 1, Collections.singletonMap(EncodeHintType.MARGIN, 0));
        } catch (IllegalArgumentException | WriterException ex) {
            return false;
        }

        imageHeight = height;
        unit = Math.max(1, Math.round(resolution * (hriSize.ordinal() + 2) / 360f));
        int wide = Math.round(unit * (2 + barcodeSize.ordinal() * 0.5f));
        boolean twoWidths = getBarcodeType() == BarcodeRenderer.BarcodeType.CODE39 || getBarcodeType() == BarcodeRenderer.BarcodeType.ITF || getBarcodeType() == BarcodeRenderer.BarcodeType.NW7;
        digitWidth = hri ? 6 * unit : 0;
        // Runs of one colour, black first: one run per bar or space.
        bars = new int[matrix.getWidth()];
        int count = 0;
        for (int x = 0; x < matrix.getWidth(); x++) {
            if (x > 0 && matrix.get(x, 0) == matrix.get(x - 1, 0))
                bars[count - 1]++;
            else
                bars[count++] = 1;
        }
        barsWidth = 0;
        for (int k = 0; k < count; k++) {
            bars[k] = twoWidths ? (bars[k] > 1 ? wide : unit) : bars[k] * unit;
            barsWidth += bars[k];
        }
        bars = Arrays.copyOf(bars, count);
        return true;
    }

    /**
     * Draws the bars made by makeBars, with the same room left and right of them, and the text under
     * them when makeBars was asked for it.
     */
    public Bitmap drawBarcode() {
        float left = leftMargin(unit);
        Bitmap bitmap = Bitmap.createBitmap((int) (2 * left) + barsWidth, imageHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        float x = left;
        for (int k = 0; k < bars.length; k++) {
            if (k % 2 == 0)
                canvas.drawRect(x, 0, x + bars[k], imageHeight, paint);
            x += bars[k];
        }
        if (digitWidth > 0)
            drawHriText(canvas, text, digitWidth, barsWidth, unit);
        return bitmap;
    }

    /**
     * What computeCheckCharacter needs for a type: its modulus.
     */
    protected int checkModulus(BarcodeRenderer.BarcodeType type) {
        switch (type) {
            case NW7:
                return 16;
            case CODE39:
                return 43;
            default:
                return 10;
        }
    }

    /**
     * The check character of data, whose last ' ' marks its slot. Modulus 10 (JAN, UPC, ITF)
     * weighs the digits 3 and 1 going left from the slot and gives 10 minus the sum's remainder;
     * UPC-E data has no slot and is first written in its UPC-A form. Modulus 16 (NW7) sums every
     * other character, start and stop included, and gives 16 minus the remainder. Modulus 43
     * (CODE39) sums the characters between the '*'s and gives the remainder. Example: "A37859 B"
     * gives '+', "*123XYZ *" gives 'M'.
     */
    protected byte computeCheckCharacter(byte[] data, int modulus) {
        String src = new String(data, StandardCharsets.ISO_8859_1);
        if (src.indexOf(' ') < 0)
            src = UPCEReader.convertUPCEtoUPCA("0" + src + " ");
        String table = modulus == 16 ? "0123456789-$:/.+ABCD" : modulus == 43 ? "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ-. $/+%" : "0123456789";
        int slot = src.lastIndexOf(' ');
        int sum = 0;
        for (int k = 0; k < src.length(); k++) {
            int value = table.indexOf(src.charAt(k));
            if (k != slot && value >= 0)
                sum += value * (modulus == 10 && (slot - k) % 2 == 1 ? 3 : 1);
        }
        int check = modulus == 43 ? sum % 43 : (modulus - sum % modulus) % modulus;
        return (byte) table.charAt(check);
    }

    /**
     * True when every byte of data is one of allowed.
     */
    protected boolean containsOnly(byte[] data, String allowed) {
        for (byte value : data) {
            if (allowed.indexOf((char) (value & 0xff)) < 0)
                return false;
        }
        return true;
    }

    /**
     * The left offset of the bars for a narrow bar of v dots: 10 of them, or minLeftMargin() if
     * more.
     */
    protected float leftMargin(float v) {
        return Math.max(10 * v, minLeftMargin());
    }

    /**
     * The least left offset: room for one character of the text.
     */
    protected float minLeftMargin() {
        return digitWidth;
    }

    /**
     * The text centred under the bars, barsWidth wide, starting at leftMargin(unit).
     */
    protected void drawHriText(Canvas canvas, String text, float digitWidth, float barsWidth, float unit) {
        float xStart = leftMargin(unit);
        drawTextIn(canvas, text, digitWidth, new RectF(xStart, imageHeight - textHeight(digitWidth), xStart + barsWidth, imageHeight));
    }

    /**
     * Whites out rect and draws the characters of text in equal cells across it, on its bottom.
     * Characters wider than their cell are squeezed.
     */
    protected void drawTextIn(Canvas canvas, String text, float digitWidth, RectF rect) {
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        canvas.drawRect(rect, paint);
        paint.setColor(Color.BLACK);
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(textHeight(digitWidth));
        float cell = rect.width() / text.length();
        paint.setTextScaleX(Math.min(1f, cell / paint.measureText("0")));
        for (int k = 0; k < text.length(); k++) {
            canvas.drawText(text.substring(k, k + 1), rect.left + cell * (k + 0.5f), rect.bottom - paint.descent(), paint);
        }
    }

    /**
     * The height of the text for a character digitWidth wide.
     */
    protected float textHeight(float digitWidth) {
        return digitWidth * 1.5f;
    }
}
