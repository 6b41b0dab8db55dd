/*
 * Draws a one-dimensional barcode for the page text supplied by the renderer. The constructor
 * reads type, bar width, ratio and flags from the content map. computeSize can widen the object to
 * fit the generated bars, and drawBorder draws the inherited border, then regenerates the barcode
 * at the inset content height and paints it centred. Both size and drawing call
 * BarcodeRenderer.renderBarcode, passing each local enum by name to the renderer's enum constant
 * of the same name.
 */
package label.render;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import app.labelprinter.BarcodeRenderer;

import java.util.Map;

public class BarcodeObject extends LabelObject {
	private BarcodeType barcodeType = BarcodeType.JAN13;
	private BarcodeWidth barcodeWidth = BarcodeWidth.Standard;
	private BarcodeRatio barcodeRatio = BarcodeRatio.Medium;
	private boolean showText = false;
	private boolean checkDigit = false;
	private boolean stretch = false;

	public BarcodeObject(Map<String, Object> content, Map<String, Object> parameters) {
		super(content, parameters);
		// EAN13 and EAN8 are folded into JAN13 and JAN8 here, so only the JAN names reach
		// BarcodeRenderer.BarcodeType.valueOf; a missing or unparsed value also ends as JAN13.
		BarcodeType docModelType = EnumParser.parseEnum(BarcodeType.class, (String)content.get("LWBarcodeType"));
		this.barcodeType = (docModelType != null)? docModelType: BarcodeType.JAN13;
		if (this.barcodeType == BarcodeType.EAN13) {
			this.barcodeType = BarcodeType.JAN13;
		}
		else if (this.barcodeType == BarcodeType.EAN8) {
			this.barcodeType = BarcodeType.JAN8;
		}
		BarcodeWidth docModelWidth = EnumParser.parseEnum(BarcodeWidth.class, (String)content.get("LWBarcodeWidth"));
		this.barcodeWidth = (docModelWidth != null)? docModelWidth: BarcodeWidth.Standard;
		BarcodeRatio docModelRatio = EnumParser.parseEnum(BarcodeRatio.class, (String)content.get("LWBarcodeRatio"));
		this.barcodeRatio = (docModelRatio != null)? docModelRatio: BarcodeRatio.Medium;
		Boolean docModelShowText = (Boolean)content.get("LWBarcodeShowText");
		this.showText = (docModelShowText != null)? docModelShowText: false;
		Boolean docModelCheckDigit = (Boolean)content.get("LWBarcodeCheckDigit");
		this.checkDigit = (docModelCheckDigit != null)? docModelCheckDigit: false;
		Boolean docModelStretch = (Boolean)content.get("LWBarcodeStretch");
		this.stretch = (docModelStretch != null)? docModelStretch: false;
	}

	@Override
	protected Dimensions computeSize() {
		Dimensions size = this.copySize();
		if (this.stretch) {
			Bitmap bmp = null;
			String text = this.renderText();
			if (text != null) {
				// The bars are rendered at the stored height rounded to the nearest pixel, so 47.6
				// gives 48.
				bmp = BarcodeRenderer.renderBarcode(text.getBytes(), BarcodeRenderer.BarcodeType.valueOf(this.barcodeType.name()), BarcodeRenderer.HriSize.valueOf(this.barcodeWidth.name()), BarcodeRenderer.BarcodeSize.valueOf(this.barcodeRatio.name()), this.showText, this.checkDigit, (int)(size.height + 0.5f), this.getResolution());
				// The new width adds a tenth to the bitmap width, so a 200 px barcode yields 220.
				// A null bitmap gives width zero, while a null text keeps the stored width.
				size.width = (bmp != null)? bmp.getWidth() * 1.1f: .0f;
			}
		}
		return size;
	}

	@Override
	public void drawBorder(Canvas canvas) {
		super.drawBorder(canvas);
		canvas.save();
		RectF bounds = this.getBounds();
		RectF contentRect = this.getContentRect();
		canvas.clipRect(contentRect);
		// The bar area loses 10% of the full bounds height at top and bottom and 5% at each side.
		// For bounds 100 px high, the bars are 20 px shorter than the content rect.
		contentRect.inset(bounds.height() * 0.05f, bounds.height() * 0.1f);
		String text = this.renderText();
		if (text != null ) {
			Bitmap bmp = BarcodeRenderer.renderBarcode(text.getBytes(), BarcodeRenderer.BarcodeType.valueOf(this.barcodeType.name()), BarcodeRenderer.HriSize.valueOf(this.barcodeWidth.name()), BarcodeRenderer.BarcodeSize.valueOf(this.barcodeRatio.name()), this.showText, this.checkDigit, (int)(contentRect.height() + 0.5f), this.getResolution());
			if (bmp != null) {
				int width = bmp.getWidth();
				int height = bmp.getHeight();
				Rect srcRect = new Rect(0, 0, width, height);
				// The bitmap is drawn at its own pixel size and centred on the full bounds;
				// anything outside the content rect is cut by the clip set above.
				float left = bounds.left + (bounds.width() - width) / 2.0f;
				float top = bounds.top + (bounds.height() - height) / 2.0f;
				RectF dstRect = new RectF(left, top, left + width, top + height);
				Paint paint = new Paint();
				canvas.drawBitmap(bmp, srcRect, dstRect, paint);
			}
		}
		// Removes the clip, so later objects drawn on the same canvas are not limited to this
		// rect.
		canvas.restore();
	}
}
