/*
 * Parses XML property lists given as strings and checks the Java type each value becomes: strings,
 * Float for both integers and reals, Boolean, Base64-decoded byte arrays, Lists and Maps. An entry
 * whose value is empty or will not parse is dropped while its siblings stay, and input that is not
 * XML gives null.
 */
package label.render;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlistParserTest {
	private static Object parse(String xml) {
		return PlistParser.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), true);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void readsEveryValueType() {
		Map<String, Object> plist = (Map<String, Object>) parse("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<plist version=\"1.0\">\n<dict>\n"
				+ "\t<key>s</key><string>text</string>\n\t<key>i</key><integer>12</integer>\n\t<key>r</key><real>2.5</real>\n"
				+ "\t<key>t</key><true/>\n\t<key>f</key><false/>\n\t<key>d</key><data>AQID</data>\n"
				+ "\t<key>a</key><array><string>x</string><integer>1</integer></array>\n"
				+ "\t<key>n</key><dict><key>k</key><string>v</string></dict>\n\t<key>empty</key><string></string>\n</dict>\n</plist>\n");
		assertEquals("text", plist.get("s"));
		// Integers come back as Float, the same type as reals, so callers read every number as a
		// float.
		assertEquals(12f, plist.get("i"));
		assertEquals(2.5f, plist.get("r"));
		assertEquals(true, plist.get("t"));
		assertEquals(false, plist.get("f"));
		// The data element's Base64 text is decoded into bytes.
		assertArrayEquals(new byte[] {1, 2, 3}, (byte[]) plist.get("d"));
		assertEquals(Arrays.asList("x", 1f), plist.get("a"));
		assertEquals(Collections.singletonMap("k", "v"), plist.get("n"));
		// An entry without a value is dropped.
		assertEquals(8, plist.size());
	}

	@Test
	public void aBadValueIsDroppedAndABrokenDocumentGivesNull() {
		// The integer "x" does not parse, so its key is dropped while the following real survives
		// as 1f.
		assertEquals(Collections.singletonMap("r", 1f), parse("<plist><dict><key>i</key><integer>x</integer><key>r</key><real>1</real></dict></plist>"));
		assertNull(parse("not xml"));
	}

	@Test
	public void emptyContainersAndEmptyValuesLeaveTheirSiblingsInPlace() throws Exception {
		Map<String, Object> expected = new HashMap<String, Object>();
		expected.put("a", Collections.emptyList());
		expected.put("d", Collections.emptyMap());
		expected.put("s", "x");
		String xml = "<plist><dict><key>a</key><array/><key>d</key><dict></dict>"
				+ "<key>i</key><integer></integer><key>s</key><string>x</string></dict></plist>";
		// Empty array and dict elements become empty containers, the empty integer is dropped, and
		// the string after it is still read; the limit makes a parse that does not return fail
		// after ten seconds.
		assertEquals(expected, CompletableFuture.supplyAsync(() -> parse(xml)).get(10, TimeUnit.SECONDS));
	}
}
