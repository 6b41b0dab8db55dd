/*
 * Checks through reflection that each CommonSettings holds the store StoreFactory.get("common")
 * returns, the same object for every instance, while another name gives a different store.
 */
package app.settings;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import java.lang.reflect.Field;

import org.junit.Test;

import store.StoreFactory;

public class CommonSettingsTest {

  @Test
  public void everySettingsHoldsTheOneCommonStore() throws Exception {
    Field store = CommonSettings.class.getDeclaredField("commonStore");
    store.setAccessible(true);
    // StoreFactory keeps one store per name, so this call returns the object the constructor
    // received.
    assertSame(StoreFactory.get("common"), store.get(new CommonSettings(null)));
    assertSame(store.get(new CommonSettings(null)), store.get(new CommonSettings(null)));
    assertNotSame(StoreFactory.get("common"), StoreFactory.get("other"));
  }
}
