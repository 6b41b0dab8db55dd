/*
 * Checks the three ways AdIdStubBase.asInterface can answer. A binder from outside the process
 * yields an AdIdServiceProxy that forwards each call, an in-process stub comes back as itself, and
 * null stays null.
 */
package ads.identifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.AdIdServiceBinder;

/** The ad-ID client: the proxy against a remote service, an in-process service, no binder. */
@RunWith(RobolectricTestRunner.class)
public class AdIdStubBaseTest {

  @Test
  public void proxyCallsTheRemoteService() throws Exception {
    // AdIdServiceBinder is not a local AdIdStubBase, so asInterface wraps it in a proxy, and the
    // ID given here is what the proxy must read back.
    AdIdService service = AdIdStubBase.asInterface(new AdIdServiceBinder("ad-id-1"));
    assertTrue(service instanceof AdIdServiceProxy);
    assertEquals("ad-id-1", service.getAdvertisingId());
    // Calling with both true and false shows the boolean answer really travels back rather than
    // being a fixed value.
    assertTrue(service.setLimitAdTracking(true));
    assertFalse(service.setLimitAdTracking(false));
  }

  @Test
  public void localServiceIsFoundByItsInterface() {
    AdIdStubBase local = new AdIdStubBase() {
      @Override
      public String getAdvertisingId() {
        return "local";
      }

      @Override
      public boolean setLimitAdTracking(boolean trackingEnabled) {
        return trackingEnabled;
      }
    };
    // When the object already implements the interface in this process, the same object must come
    // back, not a proxy around it.
    assertSame(local, AdIdStubBase.asInterface(local));
    assertNull(AdIdStubBase.asInterface(null));
  }
}
