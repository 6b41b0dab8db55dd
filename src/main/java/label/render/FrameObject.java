/*
 * Lays out child objects, built from the content's LWFrames entries, in a row or a column. The
 * constructor creates the children through the factory with parameters derived from this frame.
 * setPage refreshes the children before the frame's own cached size, because computeSize adds up
 * the children's cached sizes along the layout direction. setBounds then gives each child a slice
 * of the frame's bounds, and drawing paints the children first and the frame's border over them.
 */
package label.render;

import android.graphics.Canvas;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FrameObject extends LabelObject {
	private LayoutDirection layoutDirection = LayoutDirection.Horizontal;
	protected List<LabelObject> frames;

	public FrameObject(Map<String, Object> content, Map<String, Object> parameters, LabelObjectFactory factory) {
		super(content, parameters);
		LayoutDirection tmpLayoutDirection = EnumParser.parseEnum(LayoutDirection.class, (String) content.get("LWLayoutDirection"));
		this.layoutDirection = (tmpLayoutDirection != null)? tmpLayoutDirection: LayoutDirection.Horizontal;
		List<?> docModelFrames = (List<?>)content.get("LWFrames");
		List<LabelObject> frames = new ArrayList<LabelObject>();
		if (docModelFrames != null) {
			// Children get a copy of the parent parameters with this frame's size as base, so
			// their Percent lengths and missing sizes resolve against the frame; the size unit,
			// resolution, frame flag and tape width are passed down too.
			Map<String, Object> objectParams = new HashMap<String, Object>(parameters);
			Dimensions size = this.copySize();
			objectParams.put("ObjectParameterBaseWidth", size.width);
			objectParams.put("ObjectParameterBaseHeight", size.height);
			objectParams.put("ObjectParameterSizeMode", this.getSizeMode());
			objectParams.put("ObjectParameterResolution", this.getResolution());
			objectParams.put("ObjectParameterShowFrame", this.isShowFrame());
			objectParams.put("ObjectParameterTapeWidth", this.getTapeWidth());
			for (Map<String, Object> docModelFrame : (List<Map<String, Object>>) docModelFrames) {
				LabelObject label = factory.create(docModelFrame, objectParams);
				// The factory yields null for entries with a missing or unknown type, and those
				// are dropped. A child takes on Normal expand mode when this frame has it.
				if (label != null) {
					label.mergeExpandMode(this.expandMode);
					frames.add(label);
				}
			}
		}
		this.frames = frames;
	}

	protected boolean isStretchLast() {
		return true;
	}

	@Override
	protected Dimensions computeSize() {
		// Horizontal sums widths and keeps the tallest height, and vertical does the reverse.
		// Children of 100x40 and 50x60 in a row give 150x60.
		Dimensions size = new Dimensions();
		if (this.layoutDirection == LayoutDirection.Horizontal) {
			for (LabelObject frame : this.frames) {
				Dimensions cachedSize = frame.copyCachedSize();
				size.width += cachedSize.width;
				size.height = Math.max(size.height, cachedSize.height);
			}
		}
		else if (this.layoutDirection == LayoutDirection.Vertical) {
			for (LabelObject frame : this.frames) {
				Dimensions cachedSize = frame.copyCachedSize();
				size.width = Math.max(size.width, cachedSize.width);
				size.height += cachedSize.height;
			}
		}
		// With no children the frame falls back to its own stored size.
		if (this.frames == null || this.frames.size() < 1) {
			size.width = Math.max(size.width, this.size.width);
			size.height = Math.max(size.height, this.size.height);
		}
		return size;
	}

	@Override
	public void drawBorder(Canvas canvas) {
		for (LabelObject frame : this.frames) {
			frame.drawBorder(canvas);
		}
		super.drawBorder(canvas);
	}

	@Override
	public void setBounds(final RectF bounds) {
		super.setBounds(bounds);
		float left = bounds.left;
		float top = bounds.top;
		for (LabelObject frame : this.frames) {
			Dimensions cachedSize = frame.copyCachedSize();
			RectF frameBounds;
			if (this.layoutDirection == LayoutDirection.Horizontal) {
				// Each child gets its cached extent along the layout direction and the frame's
				// full extent across it, placed right after the previous child.
				frameBounds = new RectF(left, top, left + cachedSize.width, top + bounds.height());
				left += cachedSize.width;
			}
			else {
				frameBounds = new RectF(left, top, left + bounds.width(), top + cachedSize.height);
				top += cachedSize.height;
			}
			frame.setBounds(frameBounds);
		}
		// The last child is then stretched to the frame's far edge. In a 300 px wide frame with
		// children 100 and 50 wide, the second moves from 100..150 to 100..300.
		if (this.frames.size() > 0 && this.isStretchLast()) {
			LabelObject lastFrame = this.frames.get(this.frames.size() - 1);
			RectF frameBounds = lastFrame.getBounds();
			if (this.layoutDirection == LayoutDirection.Horizontal) {
				frameBounds.right = bounds.right;
			}
			else {
				frameBounds.bottom = bounds.bottom;
			}
			lastFrame.setBounds(frameBounds);
		}
	}

	@Override
	public void setPage(int page) {
		// Children are updated first because the frame's computeSize, run by super.setPage, reads
		// their cached sizes.
		for (LabelObject frame : this.frames) {
			frame.setPage(page);
		}
		super.setPage(page);
	}
}
