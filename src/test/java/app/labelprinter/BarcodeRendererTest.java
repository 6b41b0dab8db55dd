/*
 * Renders barcodes with BarcodeRenderer.renderBarcode and decodes them again with
 * BarcodeExample.read, comparing the text read back. One test checks each type with its check
 * character added, one checks renders without it, and one checks data the renderer must refuse by
 * returning null.
 */
package app.labelprinter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;

import examples.BarcodeExample;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BarcodeRendererTest {
    /**
     * Every render shares Standard HRI, Medium size, the flag true and the numbers 120 and 360;
     * only type, data and the check flag vary. The type string must be an exact BarcodeType name,
     * or valueOf throws.
     */
    private static Bitmap render(String type, String data, boolean check) {
        return BarcodeRenderer.renderBarcode(data.getBytes(), BarcodeRenderer.BarcodeType.valueOf(type),
                BarcodeRenderer.HriSize.Standard, BarcodeRenderer.BarcodeSize.Medium, true, check, 120, 360);
    }

    private static String read(Bitmap bitmap) throws Exception {
        return BarcodeExample.read(bitmap).getText();
    }

    @Test
    public void eachTypeReadsBackWithItsCheckCharacter() throws Exception {
        // Published check characters: EAN-13/8, UPC-A, UPC-E, mod 43 "258-416" -> J, mod 16 "A37859B" -> '+'.
        String[][] cases = {
                {"JAN13", "490123456789", "4901234567894"},
                {"JAN8", "9638507", "96385074"},
                {"UPCA", "03600029145", "036000291452"},
                {"UPCE", "123456", "01234565"},
                {"ITF", "1234567", "12345670"},
                {"CODE39", "258-416", "258-416J"},
                {"NW7", "A37859B", "A37859+B"},
                {"CODE128", "Label-42", "Label-42"},
        };
        for (String[] c : cases) {
            // The type name is the assertion message, so a failure names its case.
            assertEquals(c[0], c[2], read(render(c[0], c[1], true)));
        }
    }

    @Test
    public void checkCharacterOnlyWhenAskedAndItsSlotAmongSpaces() throws Exception {
        // Without a check ITF pads to an even length; a space in CODE39 data is data, not the slot.
        assertEquals("01234567", read(render("ITF", "1234567", false)));
        assertEquals("123456", read(render("ITF", "123456", false)));
        assertEquals("123XYZ", read(render("CODE39", "123XYZ", false)));
        assertEquals("A37859B", read(render("NW7", "A37859B", false)));
        // The space in "CODE 39" is kept as data, and the check character R goes after the last
        // character.
        assertEquals("CODE 39R", read(render("CODE39", "CODE 39", true)));
    }

    @Test
    public void refusedDataGivesNull() {
        // Refused cases: wrong lengths for the fixed-length types, characters a type can't encode,
        // NW7 data without a letter at both ends, and empty data.
        String[][] cases = {
                {"JAN13", "12345"}, {"JAN8", "12345678"}, {"UPCA", "0360002914"}, {"UPCE", "1234567"},
                {"JAN13", "49012345678X"}, {"CODE39", "abc"}, {"ITF", "12A4"}, {"CODE128", "caf\u00e9"},
                {"NW7", "1234"}, {"NW7", "A1234"},
                {"CODE39", ""}, {"ITF", ""}, {"NW7", ""}, {"CODE128", ""},
        };
        for (String[] c : cases) {
            assertNull(c[0] + " " + c[1], render(c[0], c[1], true));
        }
    }
}
