/*
 * Checks that the data and settings keys join a fixed prefix, the process name in URL-safe Base64
 * and a suffix, and that two protobuf enums report their wire numbers.
 */
package firebase.session;

import static org.junit.Assert.assertEquals;

import com.google.protobuf.Internal;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The session keys hold the URL-safe, unwrapped Base64 of the process name; the enums' codes. */
@RunWith(RobolectricTestRunner.class)
public class SessionStorageKeysTest {

  private static String encodedName() {
    // The JDK URL encoder keeps the '=' padding and never wraps, so the key carries padding
    // whenever the name's UTF-8 byte count is not a multiple of three.
    return Base64.getUrlEncoder().encodeToString(
        StorageNameProvider.INSTANCE.getName().getBytes(StandardCharsets.UTF_8));
  }

  @Test
  public void dataKey() {
    assertEquals("firebase_session_" + encodedName() + "_data", SessionStorageKeys.INSTANCE.getDataKey());
  }

  @Test
  public void settingsKey() {
    assertEquals("firebase_session_" + encodedName() + "_settings", SessionStorageKeys.INSTANCE.getSettingsKey());
  }

  @Test
  public void enumCodes() {
    Internal.EnumLite prod = LogEnvironment.LOG_ENVIRONMENT_PROD;
    Internal.EnumLite start = SessionEventType.SESSION_START;
    // getNumber gives the number the enum value is written with on the wire.
    assertEquals(3, prod.getNumber());
    assertEquals(1, start.getNumber());
  }
}
