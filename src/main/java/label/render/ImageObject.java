/*
 * Reads a binarisation mode, threshold and horizontal alignment from the attributes, then on each
 * draw scales the bitmap from renderBitmap into the content rectangle, converts it to two tones
 * with LWPrintBitmapBinarizer, aligns it and draws it. The constructor fills the three fields
 * once. drawBorder reads them together with the bounds, tape kind and size that LabelObject
 * supplies. Canvas state is saved before clipping and rotation and restored at the end, so neither
 * carries over to later drawing on the same canvas.
 */
package label.render;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.epson.lwprint.sdk.LWPrintBitmapBinarizer;

import java.util.Map;

/**
 * Contains a bitmap.
 */
public class ImageObject extends LabelObject {
    private ImageConversion binarization = ImageConversion.Threshold;
    private HorizontalAlign alignment = HorizontalAlign.Left;
    /**
     * Used only in Threshold mode, and the constructor reads the attribute only when that mode is
     * active, so a stored threshold is ignored for Dither or Halftone.
     */
    private int threshold = 128;

    public ImageObject(final Map<String, Object> attributes, final Map<String, Object> extras) {
        super(attributes, extras);

        // A missing mode keeps Threshold; the value is cast to String, so a non-string attribute
        // throws ClassCastException.
        final String mode = (String) attributes.get("LWBinarizationMode");
        if (mode != null) {
            binarization = EnumParser.parseEnum(ImageConversion.class, mode);
        }

        if (binarization == ImageConversion.Threshold) {
            final Float threshold = (Float) attributes.get("LWBinarizationThreshold");
            if (threshold != null) {
                // intValue truncates, so a stored 127.9 becomes 127.
                this.threshold = threshold.intValue();
            }
        }

        final String alignment = (String) attributes.get("LWImageAlignment");
        if (alignment != null) {
            this.alignment = EnumParser.parseEnum(HorizontalAlign.class, alignment);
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
        canvas.clipRect(boundaries);

        // The default inset is 5% of the bounds height, so 40 px high gives 2 px on every side;
        // with the datacom flag it becomes half the standard line width instead.
        float margin = getBounds().height() * 0.05f;

        if (isDatacomFlag()) {
            margin = computeLineWidth(LineThickness.Standard, getTapeWidth()) / 2.0f;
        }

        final int tapeKind = getTapeKind();
        // For tape kinds 210 to 213 inclusive no margin is applied and the image may fill the
        // whole clipped content rectangle.
        if (tapeKind < 210 || tapeKind > 213) {
            boundaries.inset(margin, margin);
        }

        final Bitmap source = renderBitmap();
        if (source != null) {
            final Matrix transform = new Matrix();
            final RectF target = new RectF(0, 0, source.getWidth(), source.getHeight());
            // CENTER keeps the aspect ratio: a 200×100 source in a 300×60 box scales by 0.6 to
            // 120×60; mapRect turns target into that scaled rectangle, and adding 0.5 rounds its
            // size to whole pixels.
            transform.setRectToRect(target, boundaries, Matrix.ScaleToFit.CENTER);
            transform.mapRect(target);
            final int width = (int) (target.width() + 0.5f);
            final int height = (int) (target.height() + 0.5f);

            Bitmap bitmap = null;
            // The binarizer receives the target pixel size, so scaling and conversion happen in
            // one call; if no case matches, bitmap stays null and nothing is drawn.
            switch (binarization) {
                case Threshold:
                    bitmap = LWPrintBitmapBinarizer.binarizeByThreshold(source, width, height, 0xFF000000, threshold);
                    break;
                case Dither:
                    bitmap = LWPrintBitmapBinarizer.binarizeByDither(source, width, height, 0xFF000000);
                    break;
                case Halftone:
                    bitmap = LWPrintBitmapBinarizer.binarizeByScreen(source, width, height, 0xFF000000);
                    break;
            }

            if (bitmap != null) {
                final RectF frame = new RectF();
                frame.left = boundaries.left;
                // Centres vertically and starts at the left edge; the switch below shifts right,
                // so a 120 px bitmap in a 300 px box moves 90 px for Center and 180 px for Right.
                frame.top = boundaries.top + (boundaries.height() - bitmap.getHeight()) / 2;
                frame.right = frame.left + bitmap.getWidth();
                frame.bottom = frame.top + bitmap.getHeight();

                float offset;
                switch (alignment) {
                    case Right:
                        offset = boundaries.width() - bitmap.getWidth();
                        frame.offset(offset, 0);
                        break;
                    case Center:
                        offset = (boundaries.width() - bitmap.getWidth()) / 2;
                        frame.offset(offset, 0);
                        break;
                    default:
                        // default position
                        break;
                }
                final Rect bitmapRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                final Paint paint = new Paint();
                paint.setAntiAlias(false);

                final float angle = computeSize().rotation;
                if (angle != 0.0f) {
                    canvas.rotate(angle, (frame.right + frame.left) / 2.0f, (frame.top + frame.bottom) / 2.0f);
                }

                canvas.drawBitmap(bitmap, bitmapRect, frame, paint);
            }
        }

        canvas.restore();
    }
}
