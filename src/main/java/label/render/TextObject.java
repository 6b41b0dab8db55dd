/*
 * Lays out and draws multiline text inside the content rectangle. The constructor turns attributes
 * into a font size mode, point size, style flags, alignment, overflow mode and typeface.
 * drawBorder splits the rendered text at line endings and chooses by overflow mode: Reduction
 * shrinks the font until every line fits, Paragraph shrinks and then wraps, and Clip and Stretch
 * draw at the base size and let the clip cut overflow. Each path starts from createPaint, sized
 * from the stored height, and ends in drawLines. computeSize widens the reported width to the
 * longest line only in Stretch mode.
 */
package label.render;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Contains a string.
 */
public class TextObject extends LabelObject {
    private FontSize fontSizeMode;
    private TextAlign alignment;
    private Typeface typeface;
    private boolean bold;
    private boolean italic;
    /**
     * Set only in Point mode when a value is given, and clamped to 4–100, so 2 becomes 4 and 120
     * becomes 100.
     */
    private Float pointSize;
    protected OverflowMode lineBreakMode;

    public TextObject(final Map<String, Object> attributes, final Map<String, Object> extras) {
        super(attributes, extras);

        fontSizeMode = EnumParser.parseEnum(FontSize.class, (String) attributes.get("LWFontSize"));
        if (fontSizeMode == null) {
            fontSizeMode = FontSize.Large;
        } else if (fontSizeMode == FontSize.Point) {
            if (attributes.get("LWFontPointValue") != null) {
                pointSize = (Float) attributes.get("LWFontPointValue");
                if (pointSize < 4.0f) {
                    pointSize = 4.0f;
                } else if (pointSize > 100) {
                    pointSize = 100.0f;
                }
            } else {
                // Point mode without a value falls back to Large, so Point mode always has a point
                // size.
                fontSizeMode = FontSize.Large;
            }
        }

        final Boolean italic = (Boolean) attributes.get("LWFontItalic");
        if (italic != null) {
            this.italic = italic;
        }

        final Boolean bold = (Boolean) attributes.get("LWFontBold");
        if (bold != null) {
            this.bold = bold;
        }

        alignment = EnumParser.parseEnum(TextAlign.class, (String) attributes.get("LWTextAlignment"));
        if (alignment == null) {
            alignment = TextAlign.Left;
        }


        lineBreakMode = EnumParser.parseEnum(OverflowMode.class, (String) attributes.get("LWLineBreakMode"));
        if (lineBreakMode == null) {
            lineBreakMode = OverflowMode.Reduction;
        }

        // A fixed point size cannot shrink to fit, so Reduction becomes Clip.
        if ((fontSizeMode == FontSize.Point) && (lineBreakMode == OverflowMode.Reduction)) {
            lineBreakMode = OverflowMode.Clip;
        }

        FontFamily family = EnumParser.parseEnum(FontFamily.class, (String) attributes.get("LWTypeFace"));
        if (family == null) {
            family = FontFamily.DEFAULT;
        }

        // Maps the family to a platform typeface; a null parse result was already replaced by
        // DEFAULT.
        switch (family) {
            case DEFAULT:
                typeface = Typeface.DEFAULT;
                break;
            case DEFAULTBOLD:
                typeface = Typeface.DEFAULT_BOLD;
                break;
            case MONOSPACE:
                typeface = Typeface.MONOSPACE;
                break;
            case SANSSERIF:
                typeface = Typeface.SANS_SERIF;
                break;
            case SERIF:
                typeface = Typeface.SERIF;
                break;
        }
    }

    private void drawParagraph(final Canvas canvas, final List<String> lines) {
        final Paint paint = createPaint();

        // Divides the base size by the line count so the lines share the height: base 60 with 3
        // lines starts at 20.
        float size = paint.getTextSize() / lines.size();
        paint.setTextSize(size);
        float height = measureTextHeight(lines, paint);
        final RectF box = getTextArea(paint);
        final float minFontSize = getMinTextSize();

        // Shrinks 2.5% per step while the wrapped height exceeds the box; the last step can drop
        // below the minimum, which the max below restores.
        while (height > box.height() && size >= minFontSize) {
            size *= 0.975f;
            paint.setTextSize(size);
            height = measureTextHeight(lines, paint);
        }

        paint.setTextSize(Math.max(size, minFontSize));
        // Wraps at the final size, so the rows match the height measured in the last step.
        final List<String> wrapped = wrapLines(lines, paint);
        drawLines(canvas, wrapped, paint);
    }

    private void drawReduced(final Canvas canvas, final List<String> lines) {
        final Paint paint = createPaint();

        float size = paint.getTextSize() / lines.size();
        paint.setTextSize(size);
        Dimensions dimensions = measureTextBounds(lines, paint);
        final float minFontSize = getMinTextSize();
        final RectF box = getTextArea(paint);

        while ((dimensions.height > box.height() || dimensions.width > box.width()) && size >= minFontSize) {
            size *= 0.975f;
            paint.setTextSize(size);
            dimensions = measureTextBounds(lines, paint);
        }

        paint.setTextSize(Math.max(size, minFontSize));
        drawLines(canvas, lines, paint);
    }

    private void drawClipped(final Canvas canvas, final List<String> lines) {
        final Paint paint = createPaint();
        // Divides by the line count and never shrinks further; anything outside the content
        // rectangle is cut by the clip in drawLines.
        paint.setTextSize(Math.max(paint.getTextSize() / lines.size(), getMinTextSize()));
        drawLines(canvas, lines, paint);
    }

    private float getMinTextSize() {
        return 1.0f;
    }

    private float measureTextHeight(final List<String> lines, final Paint paint) {
        float height = 0;
        final RectF box = getTextArea(paint);

        for (final String line : lines) {
            // Counts one row per wrap segment; the max with 1 makes every row consume a character,
            // so one wider than the box still advances the loop.
            int end = Math.max(1, paint.breakText(line, true, box.width(), null));
            height += paint.getTextSize();

            for (int current = end; current < line.length(); current += end) {
                end = Math.max(1, paint.breakText(line.substring(current), true, box.width(), null));
                height += paint.getTextSize();
            }
        }

        return height;
    }

    private Dimensions measureTextBounds(final List<String> lines, final Paint paint) {
        final Dimensions dimensions = new Dimensions();
        // Assumes one row per source line at exactly the text size; widths include the italic and
        // bold allowances.
        dimensions.height = paint.getTextSize() * lines.size();

        for (final String line : lines) {
            final float width = measureLineWidth(line, paint);
            dimensions.width = Math.max(dimensions.width, width);
        }

        return dimensions;
    }

    private float getItalicSkew() {
        return italic ? 0.25f : 0.0f;
    }

    private float fitTextSize(final float size, final boolean isBold, final Typeface typeface) {
        final Paint paint = new Paint();
        paint.setFakeBoldText(isBold);
        paint.setTypeface(typeface);
        paint.setTextSize(size);

        // Shrinks until the ascent-to-descent height is no more than the requested size, so a 40
        // px request measuring 46 px tall steps down by 2.5% until it is under 40.
        float current = paint.descent() - paint.ascent();
        float fittedSize = size;

        while (current > size) {
            fittedSize *= 0.975f;
            paint.setTextSize(fittedSize);
            current = paint.descent() - paint.ascent();
        }

        return fittedSize;
    }

    private List<String> wrapLines(final List<String> lines, final Paint paint) {
        final List<String> wrapped = new ArrayList<String>();
        final RectF box = getTextArea(paint);

        for (String current : lines) {
            while (current.length() > 0) {
                // Takes at least one character per row, so a too-wide character gets its own row;
                // an empty source line adds no row here.
                final int end = Math.max(1, paint.breakText(current, true, box.width(), null));
                wrapped.add(current.substring(0, end));
                current = current.substring(end);
            }
        }

        return wrapped;
    }

    protected void drawLines(final Canvas canvas, final List<String> lines, final Paint paint) {
        final RectF boundaries = getTextArea(paint);
        canvas.save();
        canvas.clipRect(getContentRect());

        // Rows are spread evenly over the box but never closer than the text size; y starts at the
        // first row's centre, corrected by the ascent/descent midpoint so glyphs sit centred. A 60
        // px box with 2 lines at size 20 gives interval 30 and a first centre 15 px below the top.
        final float interval = Math.max(boundaries.height() / lines.size(), paint.getTextSize());
        float y = boundaries.top + interval / 2 - (paint.ascent() + paint.descent()) / 2;
        final float maxWidth = getResolutionPerMeter();

        final float angle = computeSize().rotation;
        if (angle != 0.0f) {
            canvas.rotate(angle, (boundaries.right + boundaries.left) / 2.0f, (boundaries.top + boundaries.bottom) / 2.0f);
        }
        for (final String line : lines) {
            float offset = 0;
            if (alignment == TextAlign.Center) {
                offset = (boundaries.width() - measureLineWidth(line, paint)) / 2.0f;
            } else if (alignment == TextAlign.Right) {
                offset = boundaries.width() - measureLineWidth(line, paint);
            }
            // Draws as many characters as breakText fits within getResolutionPerMeter plus one,
            // capped at the line length.
            final int end = paint.breakText(line, true, maxWidth, null) + 1;
            canvas.drawText(line, 0, end > line.length() ? line.length() : end, boundaries.left + offset, y, paint);
            y += interval;
        }
        canvas.restore();
    }

    protected float getBoldExtra() {
        // Four per cent of the line height, used to inset the text area on both sides and to widen
        // measured lines.
        return bold ? 4 / 100.0f : 0.0f;
    }

    protected final OverflowMode getLineBreakMode() {
        return lineBreakMode;
    }

    protected final TextAlign getTextAlignment() {
        return alignment;
    }

    protected RectF getTextArea(final Paint paint) {
        final RectF boundaries = getContentRect();
        if (paint != null) {
            final float factor = getItalicSkew();
            // Moves the left edge in by descent times the skew factor and the right edge by the
            // magnitude of ascent times it; ascent is negative, hence the double minus.
            boundaries.left += paint.descent() * factor;
            boundaries.right -= -paint.ascent() * factor;
            boundaries.inset((paint.descent() - paint.ascent()) * getBoldExtra(), 0);
        }
        return boundaries;
    }

    protected Paint createPaint() {
        // The base height is the stored height less the border offset on both sides; Medium
        // divides it by √2 (60 becomes about 42.4), Small by 2.
        float fontHeight = copySize().height - getBorderOffset(getTapeWidth()) * 2;

        switch (fontSizeMode) {
            case Medium:
                fontHeight /= 1.4142135f;
                break;
            case Small:
                fontHeight /= 2;
                break;
            case Point:
                if (pointSize != null) {
                    // Converts points to pixels: 12 pt at resolution 180 gives 4/3 × 12 × 180 / 72
                    // = 40.
                    fontHeight = (4f / 3) * pointSize * getResolution() / 72;
                }
                break;
            default:
                break;
        }

        // A zero or negative height, when the border offsets exceed the object height, falls back
        // to the 1-unit minimum instead of being fitted.
        if (fontHeight > 0) {
            fontHeight = fitTextSize(fontHeight, bold, typeface);
        } else {
            fontHeight = getMinTextSize();
        }

        final Paint paint = new Paint();
        paint.setTextSize(fontHeight);
        // The skew sign is the opposite of the positive 0.25 used for measuring; only that
        // magnitude enters the width allowances.
        paint.setTextSkewX(italic ? -0.25f : 0.0f);
        paint.setFakeBoldText(bold);
        paint.setTypeface(typeface);

        return paint;
    }

    protected float measureLineWidth(final String line, final Paint paint) {
        // Adds one italic and one bold allowance, both proportional to the font's line height.
        final float space = paint.descent() - paint.ascent();
        final float italicFix = space * getItalicSkew();
        final float boldFix = space * getBoldExtra();
        return paint.measureText(line) + italicFix + boldFix;
    }

    protected void setLineBreakMode(final OverflowMode lineBreakMode) {
        this.lineBreakMode = lineBreakMode;
    }

    @Override
    protected Dimensions computeSize() {
        final Dimensions dimensions = copySize();

        if (lineBreakMode == OverflowMode.Stretch) {
            final String text = renderText();
            if (text != null) {
                final Paint paint = createPaint();

                final String[] lines = text.split("\n|\r\n|\r");
                // Uses the same divided size as drawClipped, which Stretch mode draws with, so the
                // measured width matches the drawing.
                paint.setTextSize(Math.max(paint.getTextSize() / lines.length, getMinTextSize()));

                final float inset = getBorderOffset(getTapeWidth());
                final float space = paint.descent() - paint.ascent();
                final float italicFix = space * getItalicSkew();
                // Counts the bold allowance twice and the border inset on both sides; the width
                // only grows, so shorter text keeps the stored width.
                final float boldFix = space * getBoldExtra() * 2;
                for (final String line : lines) {
                    float lineWidth = paint.measureText(line) + inset * 2 + italicFix + boldFix;
                    dimensions.width = Math.max(dimensions.width, lineWidth);
                }
            }
        }

        return dimensions;
    }

    @Override
    public void drawBorder(final Canvas canvas) {
        super.drawBorder(canvas);

        final RectF boundaries = getContentRect();
        // A content rectangle under one unit in either direction draws nothing.
        if (boundaries.width() < getMinTextSize() || boundaries.height() < getMinTextSize()) {
            return;
        }

        final String text = renderText();
        if (text == null) {
            return;
        }

        // Splits at \n, \r\n or \r; String.split drops trailing empty strings, so a final line
        // ending adds no empty line.
        final List<String> lines = Arrays.asList(text.split("\n|\r\n|\r"));

        switch (lineBreakMode) {
            case Reduction:
                drawReduced(canvas, lines);
                break;
            case Clip:
            case Stretch:
                drawClipped(canvas, lines);
                break;
            case Paragraph:
                drawParagraph(canvas, lines);
                break;
        }
    }

    @Override
    protected RectF getContentRect() {
        final RectF boundaries = getBounds();
        final float inset = getBorderOffset(getTapeWidth());
        // Insets each side by half the border offset, each capped at the rectangle's size: offset
        // 10 on a 100×6 box gives 5 horizontally and 3 vertically.
        boundaries.inset(Math.min(inset, boundaries.width()) / 2, Math.min(inset, boundaries.height()) / 2);
        return boundaries;
    }
}
