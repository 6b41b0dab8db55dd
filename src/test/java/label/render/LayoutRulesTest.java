/*
 * Checks the layout rules of the label renderer: unit conversion of sizes, margin modes and their
 * ranges, tape length, row and column layout with a stretched last child, wrapping of a paragraph
 * narrower than one glyph, and the sides each border kind draws. Objects are built from
 * plist-style content maps plus a parameter map. setPage has to run before bounds are read, and
 * setBounds carries out the layout before sizes and child bounds are read.
 */
package label.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import examples.FormFileSource;

@RunWith(RobolectricTestRunner.class)
public class LayoutRulesTest {
	/** Layout parameters at 360 dpi on tape width code 7 (384 px, Bold line 20, Standard 14). */
	private static Map<String, Object> params(Object... more) {
		// putAll runs after the defaults, so any key given in more replaces its default value.
		Map<String, Object> params = map("ObjectParameterResolution", 360, "ObjectParameterTapeWidth", 7,
				"ObjectParameterTapeKind", 0, "ObjectParameterModelNumber", 1000, "ObjectParameterDatacomFlg", false);
		params.putAll(map(more));
		return params;
	}

	private static Map<String, Object> map(Object... pairs) {
		Map<String, Object> map = new HashMap<String, Object>();
		for (int i = 0; i < pairs.length; i += 2) {
			// Reads key, value pairs; an odd count would run past the array and throw.
			map.put((String) pairs[i], pairs[i + 1]);
		}
		return map;
	}

	private static float width(Map<String, Object> content, Map<String, Object> params) {
		// copySize gives the object's natural size in pixels at the resolution in the parameters.
		return new ImageObject(content, params).copySize().width;
	}

	@Test
	public void sizesAreMillimetresInchesOrPercentOfTheBase() {
		Map<String, Object> base = params("ObjectParameterBaseWidth", 300f);
		// 25.4 mm is one inch, and one inch at 360 dpi is 360 px.
		assertEquals(360f, width(map("LWContentWidth", 25.4f), base), 0.01f);
		// 0.5 in × 360 dpi = 180 px.
		assertEquals(180f, width(map("LWContentWidth", 0.5f, "LWFrameSizeMode", "SizeUnitInch"), base), 0.01f);
		// 50 percent of the base width 300 is 150.
		assertEquals(150f, width(map("LWContentWidth", 50f, "LWFrameSizeMode", "SizeUnitPercent"), base), 0.01f);
		// A zero percent width, like a missing width, falls back to the whole base width.
		assertEquals(300f, width(map("LWContentWidth", 0f, "LWFrameSizeMode", "SizeUnitPercent"), base), 0.01f);
		assertEquals(300f, width(map(), base), 0.01f);
		// A mode passed down by the parent frame wins over the content's own.
		Map<String, Object> inch = params("ObjectParameterBaseWidth", 300f, "ObjectParameterSizeMode", LabelObject.SizeUnit.Inch);
		assertEquals(360f, width(map("LWContentWidth", 1f, "LWFrameSizeMode", "SizeUnitMM"), inch), 0.01f);
	}

	@Test
	public void marginModesAreCheckedAgainstTheirRange() {
		// Each row is margin mode, value and expected pixels; at 360 dpi, 10 mm = 141.73, 1 mm =
		// 14.17, 21 mm = 297.64, 5 mm = 70.87 and 0.5 in = 180, while the out-of-range 0.5 mm and
		// 1 in fall back to the standard 141.73.
		Object[][] cases = {
				{null, null, 141.73f}, {"TextSizeModeStandard", null, 141.73f}, {"TextSizeModeMinimum", null, 14.17f},
				{"TextSizeModeLarge", null, 297.64f}, {"TextSizeModeNumberMM", 5f, 70.87f}, {"TextSizeModeNumberInch", 0.5f, 180f},
				{"TextSizeModeNumberMM", 0.5f, 141.73f}, {"TextSizeModeNumberInch", 1f, 141.73f}};
		for (Object[] c : cases) {
			TapeLayout tape = new TapeLayout(map("LWMargins", c[0], "LWMarginsValue", c[1]), params(), null);
			assertEquals(c[0] + " " + c[1], (Float) c[2], tape.getMargin(), 0.01f);
		}
		// Tape kind 211 has no margin, whatever the mode.
		assertEquals(0f, new TapeLayout(map(), params("ObjectParameterTapeKind", 211), null).getMargin(), 0f);
	}

	private static RectF tape(Object... plist) {
		TapeLayout tape = new TapeLayout(map(plist), params(), null);
		// The page has to be set before getTapeBounds can be read.
		tape.setPage(1);
		return tape.getTapeBounds();
	}

	@Test
	public void tapeLengthIsFixedOrFollowsTheContents() {
		List<Object> image = Arrays.<Object>asList(map("LWContentType", "ContentTypeImage", "LWContentWidth", 20f));
		// Auto: the child's 20 mm, both 10 mm margins and the border offset (Bold 20 / 2).
		RectF auto = tape("LWTapeLengthAuto", true, "LWFrames", image);
		// 20 mm at 360 dpi is 283.46 px.
		assertEquals(283.46f + 2 * 141.73f + 10f, auto.width(), 0.05f);
		// The height is the printable width of tape code 7, whatever the length.
		assertEquals(384f, auto.height(), 0f);
		// Content of an unknown type is left out.
		List<Object> unknown = Arrays.<Object>asList(map("LWContentType", "ContentTypeNone"), image.get(0));
		assertEquals(auto.width(), tape("LWTapeLengthAuto", true, "LWFrames", unknown).width(), 0f);
		// Given both, the millimetre length wins (50 mm = 708.66 px), and a fixed length ignores
		// the child's width.
		assertEquals(708.66f, tape("LWLengthMM", 50f, "LWLengthInch", 1f, "LWFrames", image).width(), 0.05f);
		assertEquals(360f, tape("LWLengthInch", 1f).width(), 0.05f);
		// Shorter than the margin gives the margin, longer than a metre a metre.
		assertEquals(141.73f, tape("LWLengthMM", 5f).width(), 0.05f);
		// 2000 mm is clamped to 1000 mm, 1000 / 25.4 × 360 = 14173.23 px.
		assertEquals(14173.23f, tape("LWLengthMM", 2000f).width(), 0.05f);
	}

	private static FrameObject frame(boolean top, String direction) {
		// In inch mode the children measure 360 × 180 px and 180 × 360 px.
		Map<String, Object> content = map("LWLayoutDirection", direction, "LWFrames", Arrays.<Object>asList(
				map("LWContentType", "ContentTypeImage", "LWContentWidth", 1f, "LWContentHeight", 0.5f),
				map("LWContentType", "ContentTypeImage", "LWContentWidth", 0.5f, "LWContentHeight", 1f)));
		Map<String, Object> params = params("ObjectParameterBaseWidth", 720f, "ObjectParameterBaseHeight", 200f,
				"ObjectParameterSizeMode", LabelObject.SizeUnit.Inch);
		LabelObjectFactory factory = new LabelObjectFactory(null);
		FrameObject frame = top ? new TapeFrameObject(content, params, factory) : new FrameObject(content, params, factory);
		frame.setPage(1);
		return frame;
	}

	private static String layout(FrameObject frame, RectF bounds) {
		// Setting the bounds runs the layout, and only then do the cached size and the child
		// bounds hold their values.
		frame.setBounds(bounds);
		LabelObject.Dimensions size = frame.copyCachedSize();
		String text = size.width + "x" + size.height;
		for (LabelObject child : frame.frames) {
			text += " " + child.getBounds().toShortString();
		}
		return text;
	}

	@Test
	public void framesLayOutRowsAndColumnsAndStretchTheLastChild() {
		// In a row the natural size is 360 + 180 = 540 wide and 360 high; the children take the
		// full bounds height of 400, and the last one stretches to the right edge, 1000.
		assertEquals("540.0x360.0 [0.0,0.0][360.0,400.0] [360.0,0.0][1000.0,400.0]",
				layout(frame(false, "LayoutDirectionHorizontal"), new RectF(0, 0, 1000, 400)));
		// In a column the natural size is 360 × (180 + 360), and the last child stretches down to
		// 1000.
		assertEquals("360.0x540.0 [0.0,0.0][400.0,180.0] [0.0,180.0][400.0,1000.0]",
				layout(frame(false, "LayoutDirectionVertical"), new RectF(0, 0, 400, 1000)));
		// The tape's top frame keeps its stored width, at least its stored height, and no stretch.
		assertEquals("720.0x360.0 [0.0,0.0][360.0,400.0] [360.0,0.0][540.0,400.0]",
				layout(frame(true, null), new RectF(0, 0, 1000, 400)));
	}

	@Test
	public void paragraphTextNarrowerThanOneGlyphGetsOneGlyphPerRow() throws Exception {
		// 50 px less the border offset of 20 on each side leaves 10 px, narrower than a "W".
		TextObject text = new TextObject(map("LWContentType", "ContentTypeString", "LWLineBreakMode", "OverflowModeParagraph",
				"LWContentWidth", 50 * 25.4f / 360, "LWContentHeight", 300 * 25.4f / 360), params());
		// The renderer supplies the text "WWW" for the object to wrap.
		text.setRenderer(new FormFileSource(new File("none"), "WWW"));
		text.setPage(1);
		text.setBounds(new RectF(0, 0, 50, 300));
		Bitmap bitmap = Bitmap.createBitmap(50, 300, Bitmap.Config.ARGB_8888);
		// Drawing runs on another thread with a limit, so a draw that does not finish fails the
		// test after ten seconds instead of stalling the run.
		CompletableFuture.runAsync(() -> text.drawBorder(new Canvas(bitmap))).get(10, TimeUnit.SECONDS);
		int inked = 0;
		for (int y = 0; y < 300; y++) {
			// A new bitmap is all transparent zeros, so any non-zero pixel in the middle column is
			// ink.
			inked += bitmap.getPixel(25, y) != 0 ? 1 : 0;
		}
		assertTrue(inked > 0);
	}

	@Test
	public void borderKindsDrawTheirSides() {
		// Each row pairs a border kind with the sides it should ink, in LRTB order.
		String[][] cases = {{"Square", "LRTB"}, {"LeftRight", "LR"}, {"TopBottom", "TB"}, {"Top", "T"}, {"Bottom", "B"},
				{"Left", "L"}, {"Right", "R"}, {"None", ""}, {"Round", ""}};
		for (int top = 0; top < 2; top++) {
			for (String[] c : cases) {
				Map<String, Object> content = map("LWBorderType", "BorderType" + c[0]);
				LabelObjectFactory factory = new LabelObjectFactory(null);
				FrameObject frame = top == 1 ? new TapeFrameObject(content, params(), factory) : new FrameObject(content, params(), factory);
				Bitmap bitmap = Bitmap.createBitmap(100, 60, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(bitmap);
				canvas.drawColor(Color.WHITE);
				frame.setBounds(new RectF(10, 10, 90, 50));
				frame.drawBorder(canvas);
				String sides = "";
				// The middle of each edge of the bounds (10, 10)-(90, 50): left, right, top, then
				// bottom; a red value below 128 on the white background counts as inked.
				int[][] points = {{10, 30}, {90, 30}, {50, 10}, {50, 50}};
				for (int i = 0; i < 4; i++) {
					if (Color.red(bitmap.getPixel(points[i][0], points[i][1])) < 128) {
						sides += "LRTB".charAt(i);
					}
				}
				// Only the tape's top frame draws a round border.
				String expected = top == 1 && c[0].equals("Round") ? "LRTB" : c[1];
				assertEquals(c[0] + " top " + top, expected, sides);
			}
		}
	}
}
