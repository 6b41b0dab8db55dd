/*
 * Draws a Data Matrix symbol for the renderer's page text, scaled up to fill the content area.
 * Shape and prefix are read from the content map, with Square and None as defaults, and passed to
 * LWPrintDataMatrix by constant name. The object keeps its configured size. Drawing clips to the
 * content rect, enlarges the generated bitmap by one factor for both sides, centres it and rotates
 * it about its centre when the configured rotation is a nonzero multiple of 90.
 */
package label.render;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import app.labelprinter.PrintLog;

import com.epson.lwprint.sdk.LWPrintDataMatrix;

import java.util.Map;

public class DataMatrixObject extends LabelObject {
	private DataMatrixShape shape;
	private DataMatrixPrefix prefix;

	public DataMatrixObject(Map<String, Object> content, Map<String, Object> parameters) {
		super(content, parameters);
		DataMatrixShape docModelShape = EnumParser.parseEnum(DataMatrixShape.class, (String)content.get("LWDataMatrixShape"));
		this.shape = (docModelShape != null)? docModelShape: DataMatrixShape.Square;
		DataMatrixPrefix docModelPrefix = EnumParser.parseEnum(DataMatrixPrefix.class, (String)content.get("LWDataMatrixPrefix"));
		this.prefix = (docModelPrefix != null)? docModelPrefix: DataMatrixPrefix.None;
	}

	@Override
	protected Dimensions computeSize() {
		return this.copySize();
	}

	@Override
	public void drawBorder(Canvas canvas) {
		super.drawBorder(canvas);
		canvas.save();
		RectF contentRect = this.getContentRect();
		canvas.clipRect(contentRect);
		String text = this.renderText();
		if (text != null ) {
			float scale;
			Bitmap bmp = LWPrintDataMatrix.generateBitmap(text.getBytes(), LWPrintDataMatrix.DataMatrixShape.valueOf(this.shape.name()), LWPrintDataMatrix.DataMatrixPrefix.valueOf(this.prefix.name()), 1);
				if (bmp != null) {

					PrintLog.logVerbose("<DataMatrix> Bitmap.width:" + bmp.getWidth() + " Bitmap.height:" + bmp.getHeight());
					// Only the rotation of this copy is used below; computeSize returns the stored
					// dimensions unchanged.
					Dimensions size = this.computeSize();

					float printableAreaHeight = contentRect.height();
					float printableAreaWidth = contentRect.width();
					// For a quarter turn the bitmap is drawn upright and rotated afterwards, so
					// its height must fit the area's width and its width the area's height.
					if (size.rotation == 90 || size.rotation == 270) {
						float tmpPrintHeight = printableAreaHeight;
						printableAreaHeight = printableAreaWidth;
						printableAreaWidth = tmpPrintHeight;
					}

					// Each axis only scales up, and only when the bitmap is smaller than the
					// truncated area side; taking the smaller factor keeps the symbol's
					// proportions. For a 20x20 bitmap in a 100x60 area the factors are 5 and 3, so
					// the symbol becomes 60x60. A bitmap already larger than the area stays at
					// scale 1 and is cut by the clip.
					float heightScale = 1.0f;
					if (bmp.getHeight() < (int) printableAreaHeight) {
						heightScale = printableAreaHeight / bmp.getHeight();
					}
					float widthScale = 1.0f;
					if (bmp.getWidth() < (int) printableAreaWidth) {
						widthScale = printableAreaWidth / bmp.getWidth();
					}
					scale = Math.min(heightScale, widthScale);
					PrintLog.logVerbose("<DataMatrix> contentRect.top:" + contentRect.top + " contentRect.bottom:" + contentRect.bottom + " getBorderArea:" + this.getBorderOffset(this.getTapeWidth()));
					PrintLog.logVerbose("<DataMatrix> scale:" + scale + " printableAreaHeight:" + printableAreaHeight);

					// Filtering is off, so the scaled modules keep hard edges instead of being
					// blended at their borders.
					Bitmap scaledBmp = Bitmap.createScaledBitmap(bmp, (int) (bmp.getWidth() * scale), (int) (bmp.getHeight() * scale), false);
					bmp.recycle();
					bmp = scaledBmp;
					int width = bmp.getWidth();
					int height = bmp.getHeight();
					PrintLog.logVerbose("<DataMatrix> scaledBitmap.width:" + width + " scaledBitmap.height:" + height);

					Rect rectSrc = new Rect(0, 0, width, height);
					int l = (int) (contentRect.left + (contentRect.width() - width) / 2.0f);
					int t = (int) (contentRect.top + (contentRect.height() - height) / 2.0f);
					int r = l + width;
					int b = t + height;
					RectF rectTgt = new RectF(l, t, r, b);
					Paint paint= new Paint();
					PrintLog.logVerbose("<DataMatrix> destRect.left:" + l + " destRect.top:" + t + " destRect.width:" + r + " destRect.height:" + b);
					// The rotation is applied to the canvas around the destination centre, and the
					// restore below undoes it together with the clip.
					if (size.rotation != 0 && size.rotation % 90 == 0) {
						float cx = (rectTgt.right + rectTgt.left) / 2.0f;
						float cy = (rectTgt.top + rectTgt.bottom) / 2.0f;
						canvas.rotate(size.rotation, cx, cy);
					}
					canvas.drawBitmap(bmp, rectSrc, rectTgt, paint);
				}
			}
			canvas.restore();

	}
}
