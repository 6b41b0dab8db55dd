/*
 * Runs PreHandlerCrashHandler.handleUncaught once for each of several SDK levels and reads the
 * private _preHandler field by reflection to see at which levels the handler looked up a
 * pre-handler. Only 26 and 27 may show a lookup.
 */
package app.crash;

import static org.junit.Assert.assertEquals;

import android.os.Build;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** Only on API 26-27 does the handler look up the thread's pre-handler (none on this JVM). */
@RunWith(RobolectricTestRunner.class)
public class PreHandlerCrashHandlerTest {

  @Test
  public void looksUpThePreHandlerOnlyOnApi26And27() throws Exception {
    Field preHandler = PreHandlerCrashHandler.class.getDeclaredField("_preHandler");
    preHandler.setAccessible(true);
    StringBuilder lookedUp = new StringBuilder();
    try {
      for (int level : new int[] {25, 26, 27, 28, 35}) {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", level);
        PreHandlerCrashHandler handler = new PreHandlerCrashHandler();
        handler.handleUncaught(null, new IllegalStateException());
        // A field still pointing at the handler means no lookup happened; any other value, null
        // included, counts as a lookup at that level.
        lookedUp.append(preHandler.get(handler) != handler ? level + " " : "");
      }
    } finally {
      // SDK_INT is static and shared by every test in the run, so it is put back in finally even
      // if a handler call throws.
      ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
    }
    assertEquals("26 27 ", lookedUp.toString());
  }
}
