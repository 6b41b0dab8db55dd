/*
 * Draws only the first text line vertically: each character is turned -90 degrees around its own
 * pivot and drawn left to right, stepping by the font's line height. The content rectangle is
 * inset top and bottom by half the border offset, and the text area is inset further at the sides
 * for bold. In Stretch mode computeSize widens the object to fit every character.
 */
package label.render;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.List;
import java.util.Map;

public class VerticalText extends TextObject {
	public VerticalText(Map<String, Object> plist, Map<String, Object> params) {
		super(plist, params);
		
		// Paragraph mode falls back to Clip on vertical text.
		if(getLineBreakMode() == OverflowMode.Paragraph)
			setLineBreakMode(OverflowMode.Clip);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void drawLines(Canvas g, List<String> lines, Paint paint) {
		String txt = lines.get(0);
		if(txt == null)
			return;
		
		RectF textArea = getTextArea(paint);
		int count      = txt.length();

		// One save and restore covers the clip, the optional whole-text rotation and the
		// per-character turns.
		g.save();

		final RectF clipRect = getContentRect();
		g.clipRect(clipRect);
		
		float fontSize = paint.getTextSize();
		
		// One font size per character is used only to estimate width for alignment; the actual
		// step is computed at the end of the loop.
		float chrSpacing     = fontSize;
		float lineSpacing    = Math.max(textArea.height(), fontSize);
		float chrBaseOffsetX = paint.getFontMetrics().bottom;
		// Top and bottom metrics are averaged, and the baseline is shifted by it so glyphs centre
		// on drawPivotY.
		float chrBaseOffsetY = (paint.getFontMetrics().top + paint.getFontMetrics().bottom)/2;
		
		float drawPivotY  = textArea.top + lineSpacing/2f;
		float drawOffsetY = textArea.top + lineSpacing/2f - chrBaseOffsetY;
		
		// With font size 20 and 5 characters, the width is 100; in a 160-wide clip, Center shifts
		// by 30 and Right by 60. Stretch skips this because the object is sized to the text.
		float txtWidth = chrSpacing * count;
		float shiftX   = 0f;
		if(this.lineBreakMode != OverflowMode.Stretch) {
			if(getTextAlignment() == TextAlign.Center)
				shiftX = (clipRect.width() - txtWidth)/2f;
			else if(getTextAlignment() == TextAlign.Right)
				shiftX = clipRect.width() - txtWidth;
		}
		float drawOffsetX = chrBaseOffsetX + shiftX;
		
		int rotation = computeSize().rotation;
		if(rotation !=  0) {
			g.rotate(rotation, (textArea.right+ textArea.left)/2, (textArea.top+ textArea.bottom)/2);
		}
		
		for(char chr : txt.toCharArray()) {
			String chrString = String.valueOf(chr);
			
			Rect bounds = new Rect();
			paint.getTextBounds(chrString, 0, 1, bounds);
			
			// Each character is rotated around its own horizontal center.
			float drawPivotX = textArea.left + drawOffsetX + bounds.left + bounds.width()/2;
			
			// The turn is undone right after drawing, so the next pivot is computed in unrotated
			// coordinates.
			g.rotate(-90f, drawPivotX, drawPivotY);
			
			// Draw text.
			g.drawText(chrString, textArea.left + drawOffsetX, (bounds.height()-bounds.width())/2 + drawOffsetY, paint);

			// Recover rotation and calculate position for the next character.
			g.rotate(90f, drawPivotX, drawPivotY);

			// The step is descent minus ascent; for example, 5 - (-18) = 23 px.
			drawOffsetX += paint.getFontMetrics().descent - paint.getFontMetrics().ascent;
		}
		g.restore();
	}

	@Override
	protected RectF getTextArea(Paint paint) {
		RectF textArea = getContentRect();
		
		float textExtra = 0;
		if(paint != null){
			// The sides are inset by font height times the bold extra; a null paint leaves the
			// content rectangle unchanged.
			textExtra = (paint.getFontMetrics().bottom - paint.getFontMetrics().top)*getBoldExtra();
			textArea.inset(textExtra, 0);
		}

		return textArea;
	}

	@Override
	protected Dimensions computeSize() {
		Dimensions dim = super.computeSize();

		// If overflow mode is Stretch, need to adjust size to fit text.
		if(getLineBreakMode() == OverflowMode.Stretch) {
			String txt = renderText();
			if(txt != null) {
				Paint paint = createPaint();
				float borderOffset = getBorderOffset(getTapeWidth());
				float fontHeight   = paint.getFontMetrics().bottom - paint.getFontMetrics().top;
				float letterHeight = fontHeight + fontHeight*2*getBoldExtra();
				// With font height 24 and no bold extra, 6 characters give 24*6*11/12 = 132, plus
				// twice a border offset of 4, for 140.
				float txtHeight = letterHeight * txt.length() * 11f / 12f + borderOffset*2;
				dim.width = Math.max(dim.width, txtHeight);
			}
		}
		return dim;
	}

	@Override
	protected final RectF getContentRect() {
		RectF contentRect = getBounds();
		
		// restrict
		float borderOffset = getBorderOffset(getTapeWidth());
		// Clamping to the height keeps the inset from producing a negative height.
		borderOffset = Math.min(borderOffset, contentRect.height());
		contentRect.inset(0f, borderOffset/2);
		
		return contentRect;
	}
}
