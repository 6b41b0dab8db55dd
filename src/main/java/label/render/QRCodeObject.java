/*
 * Encodes the rendered text as a QR code sized to the shorter side of the content rectangle and
 * draws it centred there. The constructor fixes the correction level, text encoding and size flag,
 * defaulting to Middle, UTF8 and the standard size. drawBorder maps the encoding to a Java charset
 * name, checks that the text survives an encode-decode round trip and only then asks LWPrintQRCode
 * for the bitmap. getBorderOffset sets the inset from the expand mode and the flipped flag, which
 * TapeFrameObject may set.
 */
package label.render;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

import com.epson.lwprint.sdk.LWPrintQRCode;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * Encodes text as a QR code image.
 */
public class QRCodeObject extends LabelObject {
    private QualityLevel correctLevel;
    private TextEncoding encoding;
    /**
     * Only compared against "LWQRCodeSizeLarge"; any other value, including the default, passes
     * true as the last generateBitmap argument.
     */
    private String codeSize;

    public QRCodeObject(final Map<String, Object> attributes, final Map<String, Object> extras) {
        super(attributes, extras);

        correctLevel = EnumParser.parseEnum(QualityLevel.class, (String) attributes.get("LWQRCorrectQualityType"));
        if (correctLevel == null) {
            correctLevel = QualityLevel.Middle;
        }

        encoding = EnumParser.parseEnum(TextEncoding.class, (String) attributes.get("LWQREncodeType"));
        if (encoding == null) {
            encoding = TextEncoding.UTF8;
        }

        codeSize = (String) attributes.get("LWQRCodeSize");
        if (codeSize == null) {
            codeSize = "LWQRCodeSizeStandard";
        }
    }

    @Override
    protected Dimensions computeSize() {
        return copySize();
    }

    @Override
    public void drawBorder(final Canvas canvas) {
        super.drawBorder(canvas);

        canvas.save();

        final RectF boundaries = getContentRect();

        String charsetName = null;
        switch (encoding) {
            case Windows1252:
                charsetName = "Windows-1252";
                break;
            case UTF8:
                charsetName = "UTF-8";
                break;
            case ShiftJIS:
                charsetName = "Shift_JIS";
                break;
            default:
                break;
        }

        String text;
        if ((text = renderText()) != null) {
            try {
                final byte[] bytes = text.getBytes(charsetName);
                // Characters the charset cannot represent decode to something else, so the
                // comparison fails and no code is drawn at all.
                if (TextUtils.equals(text, new String(bytes, charsetName))) {
                    // The correction level is converted by constant name, so QualityLevel names
                    // must match QRCodeCorrectionLevel names or valueOf throws
                    // IllegalArgumentException.
                    final Bitmap src = LWPrintQRCode.generateBitmap(bytes, (int) Math.min(boundaries.width(), boundaries.height()), LWPrintQRCode.QRCodeCorrectionLevel.valueOf(correctLevel.name()), true, !codeSize.equals("LWQRCodeSizeLarge"));
                    if (src != null) {
                        final int srcWidth = src.getWidth();
                        final int srcHeight = src.getHeight();
                        final Rect sourceRect = new Rect(0, 0, srcWidth, srcHeight);
                        // Places the bitmap at its own size without scaling: a 70×70 bitmap in a
                        // 100×80 box lands 15 px from the left and 5 px from the top.
                        final RectF destRect = new RectF(boundaries.left + (boundaries.width() - srcWidth) / 2.0f, boundaries.top + (boundaries.height() - srcHeight) / 2.0f,
                                boundaries.left + (boundaries.width() - srcWidth) / 2.0f + srcWidth, boundaries.top + (boundaries.height() - srcHeight) / 2.0f + srcHeight
                        );
                        final Paint paint = new Paint();

                        final int angle = computeSize().rotation;
                        // Only nonzero multiples of 90 rotate the code; an angle such as 45 leaves
                        // it unrotated.
                        if (angle != 0 && angle % 90 == 0) {
                            canvas.rotate(angle, (destRect.right + destRect.left) / 2.0f, (destRect.top + destRect.bottom) / 2.0f);
                        }
                        canvas.drawBitmap(src, sourceRect, destRect, paint);
                    }
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        canvas.restore();
    }

    @Override
    protected float getBorderOffset(final int tapeWidth) {
        // Starts from the bold line width. With Expand, an unflipped object halves it, while a
        // flipped one negates it and divides by 2.5 on tape width 1, else by 2. A width of 10 thus
        // gives 5, −5 or −4; other expand modes return the full 10.
        float offset = computeLineWidth(LineThickness.Bold, tapeWidth);
        if (expandMode == ExpandMode.Expand) {
            if (flipped) {
                offset = -((1 == tapeWidth) ? offset / 2.5f : offset / 2);
            } else {
                offset /= 2;
            }
        }
        return offset;
    }
}
