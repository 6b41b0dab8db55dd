/*
 * Renders label forms through FormPrinterAdapter into white bitmaps and checks where dark pixels
 * land. render sets tape width, resolution and model number, calls load, and only then reads the
 * page size and draws. It keeps the adapter in a static field so a test can ask it for getLength
 * afterwards. ink looks for any pixel in a rectangle whose red channel is below 128, and mm turns
 * millimetres into pixels at 360 dpi.
 */
package app.labelprinter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import java.io.File;

import examples.FormFileSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FormPrinterAdapterTest {
    private static FormPrinterAdapter adapter;

    /**
     * Each call replaces the adapter in the static field, so getLength afterwards refers to the
     * form just drawn.
     */
    private static Bitmap render(String form, String text, int tapeWidth) {
        adapter = new FormPrinterAdapter(new FormFileSource(new File(form), text));
        adapter.setTapeWidth(tapeWidth);
        adapter.setResolution(360);
        adapter.setModelNumber(1000);
        adapter.load(1);
        // The page is sized from page 1 after load, and it is cleared to white so that ink sees
        // only what draw adds.
        Bitmap page = Bitmap.createBitmap(adapter.getWidth(1), adapter.getHeight(1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(page);
        canvas.drawColor(Color.WHITE);
        adapter.draw(canvas, 1);
        return page;
    }

    @Test
    public void drawRendersItsPageAfterTheSizeOfAnotherPageWasRead() {
        adapter = new FormPrinterAdapter(new FormFileSource(new File("src/main/assets/Sample/Simple.plist"), "") {
            @Override
            public String getString(String contentId, int page) {
                // Page 1 gets "Hello" and every other page a single space, so the two pages have
                // different contents.
                return page == 1 ? "Hello" : " ";
            }
        });
        adapter.setTapeWidth(4);
        adapter.setResolution(360);
        adapter.setModelNumber(1000);
        adapter.load(1);
        Bitmap page = Bitmap.createBitmap(adapter.getWidth(1), adapter.getHeight(1), Bitmap.Config.ARGB_8888);
        // Reading page 2's width between sizing and drawing page 1 checks that draw(canvas, 1)
        // still renders page 1's ink and not the page whose size was read last.
        adapter.getWidth(2);
        Canvas canvas = new Canvas(page);
        canvas.drawColor(Color.WHITE);
        adapter.draw(canvas, 1);
        assertTrue(ink(page, 0, 0, page.getWidth(), page.getHeight()));
    }

    /**
     * Bounds are cut to int, with left and top inclusive and right and bottom exclusive, so an
     * empty rectangle gives false.
     */
    private static boolean ink(Bitmap page, float left, float top, float right, float bottom) {
        for (int y = (int) top; y < (int) bottom; y++) {
            for (int x = (int) left; x < (int) right; x++) {
                if (Color.red(page.getPixel(x, y)) < 128) {
                    return true;
                }
            }
        }
        return false;
    }

    private static float mm(float mm) {
        // At 360 dpi, 1 mm is 360 / 25.4 ≈ 14.17 px. For example mm(200) ≈ 2834.6, which the
        // page-width assertion truncates to 2834.
        return mm * 360 / 25.4f;
    }

    @Test
    public void everyElementKindOfAFormIsDrawnInsideItsBounds() {
        // Tape width code 7 is 384 px at 360 dpi; the form is 200 mm long with standard margins.
        Bitmap page = render("src/test/resources/forms/AllElements.plist", "HELLO 123", 7);
        assertEquals((int) mm(200), page.getWidth());
        assertEquals(384, page.getHeight());
        // 141 is mm(10) ≈ 141.7 cut to int, the 10 mm margin.
        assertEquals(141, adapter.getLength(1));

        // One frame holds text, vertical text, image, barcode, QR code and Data Matrix in a row,
        // starting after the margin and half the tape's border offset (20 / 2 / 2).
        float[] widths = {25, 50, 20, 35, 20, 20};
        // The first slot starts after the 10 mm margin plus 5 px.
        float left = mm(10) + 5;
        for (float width : widths) {
            float w = mm(width);
            // Only the middle half of each slot is searched, across its width and between rows 96
            // and 288 of 384, so padding at the slot edges can't decide the result.
            assertTrue("element at " + left, ink(page, left + w / 4, 96, left + w * 3 / 4, 288));
            left += w;
        }
        // Both margins, less 2 px of slack, must stay free of ink.
        assertFalse(ink(page, 0, 0, mm(10) - 2, 384));
        assertFalse(ink(page, page.getWidth() - mm(10) + 2, 0, page.getWidth(), 384));
    }

    @Test
    public void shippedFormsShrinkTheTextInNameOrderAndDifferInMargins() {
        // Names run from the largest font to the smallest, so each render's inked height must be
        // strictly below the one before.
        String[] names = {"Simple_large_font", "Simple_medium_font", "Simple", "Simple_extra_small", "Simple_extra_extra_small"};
        String[] templates = {"Sample", "Sample_minimum_margin"};
        // 141 px matches mm(10) and 14 px matches mm(1), one margin per template.
        int[] margins = {141, 14};
        for (int t = 0; t < templates.length; t++) {
            int lastHeight = Integer.MAX_VALUE;
            for (String name : names) {
                Bitmap page = render("src/main/assets/" + templates[t] + "/" + name + ".plist", "Hello", 4);
                assertEquals(margins[t], adapter.getLength(1));
                int top = 0;
                int bottom = page.getHeight();
                while (top < bottom && !ink(page, 0, top, page.getWidth(), top + 1)) top++;
                while (bottom > top && !ink(page, 0, bottom - 1, page.getWidth(), bottom)) bottom--;
                assertTrue(name, bottom - top > 0 && bottom - top < lastHeight);
                // The strip as wide as the margin at the left must stay blank.
                assertFalse(ink(page, 0, 0, margins[t], page.getHeight()));
                lastHeight = bottom - top;
            }
        }
    }
}
