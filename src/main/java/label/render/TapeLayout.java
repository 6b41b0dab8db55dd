/*
 * Sizes a tape in pixels from the plist and the printer resolution. The constructor derives tape
 * length, height and the margin, then builds the child frame with the space left over. computeSize
 * gives either the fixed tape length or, in auto mode, a width grown from the child's size.
 * setPage updates the child, then sizes this layout and places the child through setBounds.
 * drawBorder draws the child's border before covering the margins.
 */
package label.render;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.HashMap;
import java.util.Map;

import app.labelprinter.PrinterModels;
import app.labelprinter.ResourceProvider;

/**
 * Root object for one tape: holds a single TapeFrameObject child, inset by the side margins and
 * half the border offset, with white margin strips painted over its edges.
 */
public class TapeLayout extends LabelObject {
	private TapeFrameObject objectLayout;
	private float margin;
	/**
	 * Tape height in pixels, taken from the model table or fixed for special tape kinds.
	 */
	private float height;
	/**
	 * Tape length in pixels; stays 0 unless the plist gives a length, then is raised to at least
	 * the margin.
	 */
	private float tapeLength     = 0f;
	/**
	 * When true, computeSize ignores tapeLength and fits the width to the child.
	 */
	private boolean tapeLengthAuto = false;
	private TextSizeMode marginType;
	
	public RectF getTapeBounds() {
		return this.getBounds();
	}
	
	
	public float getMargin() {
		return this.margin;
	}
	
	public TapeLayout(Map<String, Object> plist, Map<String, Object> params, ResourceProvider resProvider) {
		super(plist, params);
		
		int resolution = getResolution();
		
		Boolean _tapeLengthAuto = (Boolean)plist.get("LWTapeLengthAuto");
		if(_tapeLengthAuto != null)
			tapeLengthAuto = _tapeLengthAuto;
		Float _tapeLengthInch = (Float)plist.get("LWLengthInch");
		Float _tapeLengthMM   = (Float)plist.get("LWLengthMM");
		// Millimetres win over inches when both are present, since they are assigned last. At 180
		// dpi, 50.8 mm gives 360 px.
		if(_tapeLengthInch != null)
			tapeLength = resolution * _tapeLengthInch;
		if(_tapeLengthMM != null) {
			tapeLength = resolution * (_tapeLengthMM / 25.4f);
		}
		
		// The tape's width across sets the layout's height.
		this.height = PrinterModels.lookupPixelWidth(getTapeWidth(), resolution, getModelNumber());
		int tapeKind = getTapeKind();
		// Tape kinds 210-213 use a fixed height and no side margins.
		if(tapeKind >= 210 && tapeKind <= 213)
			this.height = 592f;
		
		//=====================
		// Margin
		//---------------------
		this.marginType = EnumParser.parseEnum(LabelObject.TextSizeMode.class,
				(String)plist.get("LWMargins"));
		// A missing or unknown margin mode becomes Standard, which takes the normal margin below.
		if(this.marginType == null)
			this.marginType = LabelObject.TextSizeMode.Standard;
		
		Float marginValue = (Float)plist.get("LWMarginsValue");
		if(marginValue == null)
			marginValue = 0.0f;
		
		// Margins of 1, 10 and 21 mm in pixels; at 180 dpi these are about 7.1, 70.9 and 148.8.
		float minMargin        = resolution*(1/25.4f);
		float normalMargin = resolution*(10/25.4f);
		float maxMargin        = resolution*(21/25.4f);
		switch(marginType) {
			case Minimum:
				margin = minMargin;
				break;
			case Large:
				margin = maxMargin;
				break;
			case NumberInch:
				margin = resolution * marginValue;
				break;
			case NumberMM:
				margin = resolution * (marginValue / 25.4f);
				break;
			default:
				margin = normalMargin;
				break;
		}
		
		// Verify margin range.
		if((margin < minMargin) || (margin > maxMargin))
			margin = normalMargin;
		
		// Applied after the range check, so this zero margin is not reset to the normal one.
		if(tapeKind >= 210 && tapeKind <= 213)
			margin = 0f;
		
		// Fix minimum tape length.
		if(tapeLength < margin)
			tapeLength = margin;
		
		// Setup a clean params which will be passed to FrameObject.
		Map<String, Object> cleanParams = new HashMap<String, Object>();
		// The caller's params are copied so the entries added below stay out of the caller's map.
		if(params != null)
			cleanParams.putAll(params);
		
		// Space for the child is the tape less both margins and one border offset, half on each
		// side as in setBounds. For example, 360 - 2*70 - 10 = 210.
		float baseWidth  = tapeLength - 2*margin - getBorderOffset(getTapeWidth());
		float baseHeight = height   - getBorderOffset(getTapeWidth());
		
		if(baseWidth < 0)
			baseWidth = 0;
		if(baseHeight < 0)
			baseHeight = 0;
		
		cleanParams.put("ObjectParameterBaseWidth",  baseWidth);
		cleanParams.put("ObjectParameterBaseHeight", baseHeight);
		cleanParams.put("ObjectParameterSizeMode",   getSizeMode());
		
		cleanParams.put("ObjectParameterShowFrame", true);
		
		LabelObjectFactory objectFactory = new LabelObjectFactory(resProvider);
		this.objectLayout = new TapeFrameObject(plist, cleanParams, objectFactory);
		this.objectLayout.mergeExpandMode(this.expandMode);
	}

	
	@Override
	protected Dimensions computeSize() {
		// In auto mode the width is the child's width plus both margins and the border offset. For
		// example, 10 + 2*70 + 500 = 650, then capped by getResolutionPerMeter.
		Dimensions childDimensions = this.objectLayout.copyCachedSize();
		
		Dimensions dim = new Dimensions();
		dim.height = this.height;
		if(tapeLengthAuto)
			dim.width  = getBorderOffset(getTapeWidth()) + this.margin*2 + childDimensions.width;
		else
			dim.width  = this.tapeLength;
		dim.width = Math.min(dim.width, getResolutionPerMeter());

		return dim;
	}
	
	
	@SuppressWarnings("deprecation")
	@Override
	public void drawBorder(Canvas g) {
		//=====================
		// Frame
		//---------------------
		if(this.objectLayout != null)
			this.objectLayout.drawBorder(g);
		
		// White strips painted after the child cover anything drawn into the left and right
		// margins; tape kinds 210-213 have no margins and are skipped.
		Paint p = new Paint();
		p.setColor(Color.WHITE);
		p.setStyle(Paint.Style.FILL);
		
		int tapeKind = getTapeKind();
		if(tapeKind < 210 || tapeKind > 213) {
			RectF bounds = getBounds();
			// Left
			g.drawRect(new RectF(0f, 0f, margin, bounds.height()), p);
			// Right
			g.drawRect(new RectF(bounds.width()-margin, 0f, bounds.width(), bounds.height()), p);
		}
	}

	
	@Override
	protected void setBounds(RectF bounds) {
		super.setBounds(bounds);
		
		float borderOffset = getBorderOffset(getTapeWidth());
		// The child starts after the left margin and half the border offset. With margin 70 and
		// border offset 10, it is placed at x 75, y 5 and keeps its cached size.
		float offsetX = this.margin + borderOffset/2;
		float offsetY = 0f + borderOffset/2;
	
		Dimensions childDimensions = this.objectLayout.copyCachedSize();
		RectF childBounds = new RectF(
				offsetX,
				offsetY,
				offsetX + childDimensions.width,
				offsetY + childDimensions.height - 1);
		this.objectLayout.setBounds(childBounds);
	}


	@Override
	public void setPage(int page) {
		// The child goes first, because this layout's size and the child's placement both read the
		// child's cached size.
		this.objectLayout.setPage(page);
		
		super.setPage(page);
		Dimensions dim = copyCachedSize();
		// Lays out this tape from the origin at its freshly computed size.
		setBounds(new RectF(0f, 0f, dim.width, dim.height));
	}
}
