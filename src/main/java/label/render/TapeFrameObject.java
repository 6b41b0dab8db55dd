/*
 * Extends FrameObject with a frame whose width is either the stored width or, with auto length,
 * the width laid out from its children, and draws its own border on top of the superclass drawing.
 * The constructor reads the auto-length flag and may mark a single child as flipped. computeSize
 * merges the FrameObject layout with the stored size. drawBorder lets the superclass draw first,
 * then paints all four edges white and strokes the sides picked by the border type with the
 * configured thickness and line style.
 */
package label.render;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.Map;

/**
 * Frame whose length can follow its contents.
 */
public class TapeFrameObject extends FrameObject {
    /**
     * When false the stored width replaces the width measured from the children; the height is at
     * least the stored height either way.
     */
    private boolean autoLength = false;

    public TapeFrameObject(final Map<String, Object> attributes, final Map<String, Object> extras, final LabelObjectFactory factory) {
        super(attributes, extras, factory);

        final Boolean autoLength = (Boolean) attributes.get("LWTapeLengthAuto");
        if (autoLength != null) {
            this.autoLength = autoLength;
        }

        // A lone child whose class is anything other than exactly FrameObject is marked flipped,
        // and that includes a TapeFrameObject child. Flipped objects such as QRCodeObject then
        // return a negative border offset.
        if (frames.size() == 1) {
            final LabelObject object = frames.get(0);
            if (!object.getClass().equals(FrameObject.class)) {
                object.flipped = true;
            }
        }
    }

    @Override
    protected boolean isStretchLast() {
        // Fixed at false for this frame type, whatever the attributes say.
        return false;
    }

    @Override
    protected Dimensions computeSize() {
        // super.computeSize gives the size from the children and copySize the stored size:
        // children needing 500×60 with a stored 300×80 give 300×80 without auto length and 500×80
        // with it.
        final Dimensions unboundedDimensions = super.computeSize();
        final Dimensions dimensions = copySize();

        if (!autoLength) {
            unboundedDimensions.width = dimensions.width;
        }

        unboundedDimensions.height = Math.max(unboundedDimensions.height, dimensions.height);
        return unboundedDimensions;
    }

    @Override
    public void drawBorder(final Canvas canvas) {
        super.drawBorder(canvas);

        final BorderType borderType = getBorderType();
        if (borderType == BorderType.None) {
            return;
        }

        final RectF boundaries = getBounds();
        // A zero-width or zero-height box draws nothing, so no dash pattern is built from a zero
        // height.
        if (boundaries.width() == 0 || boundaries.height() == 0) {
            return;
        }

        final float lineWidth = computeLineWidth(getLineThickness(), getTapeWidth());
        final Paint paint = new Paint();
        if (getLineStyle() == LineStyle.Dotted) {
            // Dash lengths follow the height: a 40 px frame gives total 200, dashes of 4 px and
            // gaps of 8 px.
            final float total = boundaries.height() * 5;
            final float segment = total * 0.02f;
            final float pattern[] = {segment, total * 0.04f};
            paint.setPathEffect(new DashPathEffect(pattern, 0));
        }
        paint.setStrokeWidth(lineWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.SQUARE);

        // White lines of the stroke width go over all four edges first, erasing what lies under
        // them, so sides left out by the border type end up white rather than showing earlier
        // drawing.
        final Paint clearPaint = new Paint();
        clearPaint.setStrokeWidth(lineWidth);
        clearPaint.setColor(Color.WHITE);
        clearPaint.setStyle(Paint.Style.FILL);

        clearPaint.setStrokeCap(Paint.Cap.SQUARE);

        canvas.drawLine(boundaries.left, boundaries.top, boundaries.left, boundaries.bottom, clearPaint);
        canvas.drawLine(boundaries.right, boundaries.top, boundaries.right, boundaries.bottom, clearPaint);
        canvas.drawLine(boundaries.left, boundaries.top, boundaries.right, boundaries.top, clearPaint);
        canvas.drawLine(boundaries.left, boundaries.bottom, boundaries.right, boundaries.bottom, clearPaint);

        switch (borderType) {
            case Round:
                // The corner radius is 10% of the height, 4 px for a 40 px frame.
                final float round = boundaries.height() * 0.1f;
                canvas.drawRoundRect(boundaries, round, round, paint);
                break;

            case Top:
                canvas.drawLine(boundaries.left, boundaries.top, boundaries.right, boundaries.top, paint);
                break;

            case Left:
                canvas.drawLine(boundaries.left, boundaries.top, boundaries.left, boundaries.bottom, paint);
                break;

            case Right:
                canvas.drawLine(boundaries.right, boundaries.top, boundaries.right, boundaries.bottom, paint);
                break;

            case Bottom:
                canvas.drawLine(boundaries.left, boundaries.bottom, boundaries.right, boundaries.bottom, paint);
                break;

            case TopBottom:
                canvas.drawLine(boundaries.left, boundaries.top, boundaries.right, boundaries.top, paint);
                canvas.drawLine(boundaries.left, boundaries.bottom, boundaries.right, boundaries.bottom, paint);
                break;

            case LeftRight:
                canvas.drawLine(boundaries.left, boundaries.top, boundaries.left, boundaries.bottom, paint);
                canvas.drawLine(boundaries.right, boundaries.top, boundaries.right, boundaries.bottom, paint);
                break;

            case Square:
                canvas.drawLine(boundaries.left, boundaries.top, boundaries.left, boundaries.bottom, paint);
                canvas.drawLine(boundaries.right, boundaries.top, boundaries.right, boundaries.bottom, paint);
                canvas.drawLine(boundaries.left, boundaries.top, boundaries.right, boundaries.top, paint);
                canvas.drawLine(boundaries.left, boundaries.bottom, boundaries.right, boundaries.bottom, paint);
                break;

            // Any other border type keeps only the white clearing lines.
            default:
                break;
        }
    }
}
