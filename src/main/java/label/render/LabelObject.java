/*
 * Holds the shared state of a label element: device parameters, border settings, and a size in
 * pixels with a rotation, all read once from a content map and a parameter map. Subclasses supply
 * computeSize, which setPage caches for the current page. They fetch their page text or bitmap
 * through the ResourceProvider set by setRenderer. Lengths are converted from millimetres, inches
 * or percent of a base length into pixels at the given resolution, and the border line width is
 * derived from the tape's pixel width. drawBorder strokes the sides chosen by the border type
 * along the bounds.
 */
package label.render;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import app.labelprinter.PrinterModels;
import app.labelprinter.ResourceProvider;

import java.util.Map;

/**
 * Base of every label element. setPage must run before copyCachedSize and setBounds before
 * drawBorder, since both read fields that only those calls fill in.
 */
public abstract class LabelObject {
	public enum ContentType {
		Base,
		Frame,
		String,
		VerticalString,
		Image,
		QRCode,
		Barcode,
		DataMatrix
	}
	public enum SizeUnit {
		MM,
		Inch,
		Percent
	}
	public enum LayoutDirection {
		Horizontal,
		Vertical
	}
	public enum TextSizeMode {
		Standard,
		Minimum,
		Large,
		NumberMM,
		NumberInch
	}
	public enum OverflowMode {
		Clip,
		Stretch,
		Reduction,
		Paragraph
	}
	public enum ExpandMode {
		Normal,
		Expand
	}
	public enum BorderType {
		None,
		Square,
		Round,
		LeftRight,
		TopBottom,
		Top,
		Bottom,
		Left,
		Right
	}
	public enum LineStyle {
		Solid,
		Dotted
	}
	public enum LineThickness {
		Bold,
		Standard,
		Thin
	}
	public enum HorizontalAlign {
		Left,
		Center,
		Right
	}
	public enum TextAlign {
		Left,
		Center,
		Right
	}
	public enum FontSize {
		Large,
		Medium,
		Small,
		Point
	}
	public enum FontFamily {
		DEFAULT,
		DEFAULTBOLD,
		MONOSPACE,
		SANSSERIF,
		SERIF
	}
	public enum Rotation {
		Rotate0,
		Rotate90,
		Rotate180,
		Rotate270,
		RotateDegree
	}
	public enum ImageConversion {
		Threshold,
		Dither,
		Halftone
	}
	public enum BarcodeType {
		JAN13,
		JAN8,
		EAN13,
		EAN8,
		NW7,
		ITF,
		UPCA,
		UPCE,
		CODE39,
		CODE128
	}
	public enum BarcodeWidth {
		Small,
		Standard,
		Large
	}
	public enum BarcodeRatio {
		Small,
		Medium,
		Large
	}
	public enum QualityLevel {
		Low,
		Middle,
		Quality,
		High
	}
	public enum TextEncoding {
		ShiftJIS,
		Windows1252,
		UTF8
	}
	public enum DataMatrixShape {
		Square,
		Rectangle
	}
	public enum DataMatrixPrefix {
		None,
		FNC1,
		ReaderProgramming,
		Macro05,
		Macro06
	}

	/**
	 * Width and height are in pixels; rotation is in degrees, set from the content's rotation
	 * settings.
	 */
	protected class Dimensions {
		public float width = 0;
		public float height = 0;
		public int rotation = 0;

		public Dimensions() {
			super();
		}

		/**
		 * Copy constructor behind copySize and copyCachedSize, so callers can change the result
		 * without touching the object's own state.
		 */
		public Dimensions(Dimensions dimensions) {
			this.width = dimensions.width;
			this.height = dimensions.height;
			this.rotation = dimensions.rotation;
		}
	}

	private ResourceProvider renderer;
	private int page;
	private int resolution;
	protected int tapeKind;
	private int modelNumber;
	private String contentId;
	private BorderType borderType;
	private boolean showFrame = true;
	/**
	 * Expand when the element has no border and Normal otherwise; mergeExpandMode merges it down
	 * from enclosing frames.
	 */
	protected ExpandMode expandMode;
	protected boolean flipped;
	protected LineThickness lineThickness;
	private LineStyle lineStyle;
	protected Dimensions size;
	private Rotation rotation;
	private SizeUnit sizeMode;
	private boolean datacomFlag;

	private RectF bounds;
	private Dimensions cachedSize;
	protected int tapeWidth;

	public LabelObject(Map<String, Object> content, Map<String, Object> parameters) {
		super();
		// These five parameters are unboxed directly, so each must be present; a missing one
		// throws NullPointerException.
		this.resolution = (Integer)parameters.get("ObjectParameterResolution");
		this.tapeWidth = (Integer)parameters.get("ObjectParameterTapeWidth");
		this.tapeKind = (Integer)parameters.get("ObjectParameterTapeKind");
		this.modelNumber = (Integer)parameters.get("ObjectParameterModelNumber");
		this.datacomFlag = (Boolean)parameters.get("ObjectParameterDatacomFlg");

		Boolean showFrameValue = (Boolean)content.get("ObjectParameterShowFrame");
		if (showFrameValue != null) {
			this.showFrame = showFrameValue;
		}
		this.contentId = (String)content.get("LWContentID");

		// A size unit passed down by an enclosing frame takes precedence over the element's own
		// LWFrameSizeMode, and MM is the fallback.
		SizeUnit sizeMode = (SizeUnit)parameters.get("ObjectParameterSizeMode");
		if (sizeMode == null) {
			sizeMode = EnumParser.parseEnum(SizeUnit.class, (String) content.get("LWFrameSizeMode"));
			if (sizeMode == null) {
				sizeMode = SizeUnit.MM;
			}
		}
		this.sizeMode = sizeMode;

		this.borderType = EnumParser.parseEnum(BorderType.class, (String)content.get("LWBorderType"));
		if (this.borderType == null) {
			this.borderType = BorderType.None;
		}
		// This choice controls how far getContentRect insets the content: by the full bold line
		// width for Normal and by half of it for Expand.
		this.expandMode = (this.borderType == BorderType.None)? ExpandMode.Expand: ExpandMode.Normal;
		this.flipped = false;
		this.lineStyle = EnumParser.parseEnum(LineStyle.class, (String)content.get("LWLineStyle"));
		if (this.lineStyle == null) {
			this.lineStyle = LineStyle.Solid;
		}
		this.lineThickness = EnumParser.parseEnum(LineThickness.class, (String)content.get("LWLineThickness"));
		if (this.lineThickness == null) {
			this.lineThickness = LineThickness.Standard;
		}

		this.size = new Dimensions();
		Float width = (Float)content.get("LWContentWidth");
		Float baseWidth = (Float)parameters.get("ObjectParameterBaseWidth");
		if (baseWidth == null) {
			baseWidth = .0f;
		}
		// An absent width or height takes the base length unchanged. A child of a frame therefore
		// defaults to the frame's size, and an element without a base gets 0.
		if (width == null) {
			this.size.width = baseWidth;
		}
		else {
			this.size.width = toPixels(width, baseWidth);
		}
		Float height = (Float)content.get("LWContentHeight");
		Float baseHeight = (Float)parameters.get("ObjectParameterBaseHeight");
		if (baseHeight == null) {
			baseHeight = .0f;
		}
		if (height == null) {
			this.size.height = baseHeight;
		}
		else {
			this.size.height = toPixels(height, baseHeight);
		}
		String rotateValue = (String)content.get("LWContentRotate");
		Float rotateDegreeValue = (Float)content.get("LWContentRotateDegreeValue");
		// The degree value is truncated, so 45.9 gives 45.
		int degree = (rotateDegreeValue != null)? rotateDegreeValue.intValue(): 0;
		this.rotation = EnumParser.parseEnum(Rotation.class, rotateValue);
		if (this.rotation == null) {
			this.rotation = Rotation.Rotate0;
		}
		switch (this.rotation) {
			case Rotate90:
				this.size.rotation = 90;
				return;
			case Rotate180:
				this.size.rotation = 180;
				return;
			case Rotate270:
				this.size.rotation = 270;
				return;
			// A degree outside 0 to 359 falls through to default and leaves rotation 0, as does
			// any unparsed rotation.
			case RotateDegree:
				if (degree >= 0 && degree < 360) {
					this.size.rotation = degree;
					return;
				}
			default:
				break;
		}
		this.size.rotation = 0;
	}

	// Converts a length in the current size unit to pixels; Percent is relative to the base length.
	private final float toPixels(float length, float baseLength) {
		// At a resolution of 360, 25.4 mm becomes 1 inch and so 360 px.
		if (this.sizeMode == SizeUnit.MM) {
			length /= 25.4f;
			length *= this.resolution;
		}
		else if (this.sizeMode == SizeUnit.Inch) {
			length *= this.resolution;
		}
		else if (this.sizeMode == SizeUnit.Percent) {
			// Percent of a zero base is 0, and a zero percent means the whole base. Otherwise 50
			// percent of a base of 200 gives 100.
			if (baseLength == .0f) {
				length = .0f;
			}
			else if (length == .0f) {
				length = baseLength;
			}
			else {
				length *= baseLength / 100.0f;
			}
		}
		return length;
	}

	protected void mergeExpandMode(ExpandMode expandMode) {
		// Only Expand gives way: an element in Expand mode takes the parent's Normal, while a
		// Normal element stays Normal, so Normal wins whenever either side has it.
		if (expandMode != this.expandMode) {
			if (this.expandMode != ExpandMode.Normal) {
				this.expandMode = expandMode;
			}
		}
	}

	protected final boolean isShowFrame() {
		return this.showFrame;
	}

	protected abstract Dimensions computeSize();

	public void drawBorder(Canvas canvas) {
		if (this.showFrame) {
			// Round is skipped as well as None, and a border is drawn only when both sides of the
			// bounds are nonzero.
			if (this.borderType != BorderType.None && this.borderType != BorderType.Round) {
				RectF bounds = this.bounds;
				if (bounds.width() != .0f && bounds.height() != .0f) {
					float lineWidth = this.computeLineWidth(this.lineThickness, this.tapeWidth);
					Paint border = new Paint();
					border.setStrokeWidth(lineWidth);
					border.setStyle(Paint.Style.STROKE);
					border.setStrokeCap(Paint.Cap.SQUARE);
					Paint clear = new Paint();
					clear.setStrokeWidth(lineWidth);
					clear.setColor(Color.WHITE);
					clear.setStyle(Paint.Style.FILL);
					clear.setStrokeCap(Paint.Cap.SQUARE);
					float x0;
					float x1;
					float y0;
					float y1;
					// Each case draws its extra sides directly and leaves the last side in x0..y1
					// for the shared drawLine after the switch. For example, Square draws left,
					// right and top here and the bottom below.
					switch (this.borderType) {
						case Square:
							canvas.drawLine(bounds.left, bounds.top, bounds.left, bounds.bottom, border);
							canvas.drawLine(bounds.right, bounds.top, bounds.right, bounds.bottom, border);
							canvas.drawLine(bounds.left, bounds.top, bounds.right, bounds.top, border);
							x0 = bounds.left;
							y0 = bounds.bottom;
							x1 = bounds.right;
							y1 = y0;
							break;
						case LeftRight:
							canvas.drawLine(bounds.left, bounds.top, bounds.left, bounds.bottom, border);
							x0 = bounds.right;
							y0 = bounds.top;
							x1 = x0;
							y1 = bounds.bottom;
							break;
						case TopBottom:
							canvas.drawLine(bounds.left, bounds.top, bounds.right, bounds.top, border);
							x0 = bounds.left;
							y0 = bounds.bottom;
							x1 = bounds.right;
							y1 = y0;
							break;
						case Top:
							x0 = bounds.left;
							y0 = bounds.top;
							x1 = bounds.right;
							y1 = y0;
							break;
						case Bottom:
							x0 = bounds.left;
							y0 = bounds.bottom;
							x1 = bounds.right;
							y1 = y0;
							break;
						case Left:
							x0 = bounds.left;
							y0 = bounds.top;
							x1 = x0;
							y1 = bounds.bottom;
							break;
						case Right:
							x0 = bounds.right;
							y0 = bounds.top;
							x1 = x0;
							y1 = bounds.bottom;
							break;
						case None:
						case Round:
						default:
							return;
					}
					canvas.drawLine(x0, y0, x1, y1, border);
				}
			}
		}
	}

	protected final Bitmap renderBitmap() {
		// Both renderBitmap and renderText give null until setRenderer has supplied a provider;
		// content is looked up by content ID and the current page.
		return (this.renderer != null)? this.renderer.getBitmap(this.getContentId(), this.getPage()): null;
	}

	protected float getBorderOffset(final int tapeWidth) {
		// The offset is based on the bold line width, whatever the element's own thickness. In
		// Expand mode it is halved and is negated when flipped, which makes getContentRect grow
		// outward rather than shrink.
		float borderOffset = this.computeLineWidth(LineThickness.Bold, tapeWidth);
		if (this.expandMode == ExpandMode.Expand) {
			borderOffset /= 2.0f;
			if (this.flipped) {
				borderOffset = -borderOffset;
			}
		}
		return borderOffset;
	}

	protected final BorderType getBorderType() {
		return this.borderType;
	}

	protected final float computeLineWidth(LineThickness thickness, final int tapeWidth) {
		int kind = this.getTapeKind();
		// Tape kinds 210 to 213 get no border line.
		if (kind >= 210 && kind <= 213) {
			return 0;
		}
		// The tape's pixel width divided by 27, with a floor of 2 px, is the standard width. Thin
		// divides it by the square root of 2, and Bold multiplies by it and then falls through to
		// Standard's rounding. For 270 px this gives 10 standard, 7 thin and 14 bold; at the 2 px
		// floor, thin rounds to 1 and bold to 3.
		float lineWidth = Math.max(PrinterModels.lookupPixelWidth(tapeWidth, this.resolution,this.modelNumber) / 27.0f, 2.0f);
		switch (thickness) {
			case Thin:
				lineWidth /= (float) Math.sqrt(2);
				lineWidth = Math.round(lineWidth);
				break;
			case Bold:
				lineWidth *= (float) Math.sqrt(2);
			case Standard:
				lineWidth = Math.round(lineWidth);
				break;
		}
		return lineWidth;
	}

	protected final RectF getBounds() {
		// Returns a copy so callers such as the subclasses' drawBorder can inset it freely; the
		// stored bounds change only through setBounds.
		return new RectF(this.bounds);
	}

	protected RectF getContentRect() {
		RectF bounds = this.getBounds();
		float borderOffset = this.getBorderOffset(this.getTapeWidth());
		// The inset per side is capped at the rect's own width or height, and a negative offset
		// from a flipped Expand element enlarges the rect.
		bounds.inset(Math.min(borderOffset, bounds.width()), Math.min(borderOffset, bounds.height()));
		return bounds;
	}

	protected final String getContentId() {
		return this.contentId;
	}

	protected final Dimensions copySize() {
		return new Dimensions(this.size);
	}

	protected final boolean isDatacomFlag() {
		return this.datacomFlag;
	}

	/**
	 * cachedSize stays null until setPage has run.
	 */
	protected final Dimensions copyCachedSize() {
		return new Dimensions(this.cachedSize);
	}

	protected final SizeUnit getSizeMode() {
		return this.sizeMode;
	}

	protected final LineStyle getLineStyle() {
		return this.lineStyle;
	}

	protected final LineThickness getLineThickness() {
		return this.lineThickness;
	}

	protected final float getResolutionPerMeter() {
		// Multiplying dots per inch by 39.37008 inches per metre gives dots per metre.
		return this.getResolution() * 39.37008f;
	}

	protected final int getModelNumber() {
		return this.modelNumber;
	}

	protected final int getPage() {
		return this.page;
	}

	protected final int getResolution() {
		return this.resolution;
	}

	protected final String renderText() {
		return (this.renderer != null)? this.renderer.getString(this.getContentId(), this.getPage()): null;
	}

	protected final int getTapeKind() {
		return this.tapeKind;
	}

	protected final int getTapeWidth() {
		return this.tapeWidth;
	}

	protected void setBounds(final RectF bounds) {
		// The bounds are copied, so the caller may go on changing its own rect without moving the
		// element.
		this.bounds = new RectF(bounds);
	}

	public final void setRenderer(ResourceProvider renderer) {
		this.renderer = renderer;
	}

	public void setPage(int page) {
		// The cached size is recomputed on every call, because the rendered content depends on
		// the page.
		this.page = page;
		this.cachedSize = this.computeSize();
	}
}
