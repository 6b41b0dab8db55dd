// stubs/run-example settings: CommonSettings built twice hold the same "common" store.
package examples;

import app.settings.CommonSettings;
import data.DataSource;
import store.Store;
import store.StoreFactory;

import java.lang.reflect.Field;

public final class SettingsExample {
    public static void run(String[] args) throws Exception {
        Field field = CommonSettings.class.getDeclaredField("commonStore");
        field.setAccessible(true);
        Store first = (Store) field.get(new CommonSettings(new DataSource() { }));
        Store second = (Store) field.get(new CommonSettings(new DataSource() { }));
        System.out.println("first settings' store:  " + first);
        System.out.println("second settings' store: " + second);
        System.out.println("same store: " + (first == second)
                + ", is StoreFactory.get(\"common\"): " + (first == StoreFactory.get("common"))
                + ", is StoreFactory.get(\"other\"): " + (first == StoreFactory.get("other")));
    }
}
