package store;

import java.util.HashMap;
import java.util.Map;

public final class StoreFactory {
    private static final Map<String, Store> stores = new HashMap<>();

    private StoreFactory() {
    }

    /**
     * Returns the store of that name, made on the first request; later requests get the same one.
     */
    public static synchronized Store get(String name) {
        Store store = stores.get(name);
        if (store == null) {
            store = new Store();
            stores.put(name, store);
        }
        return store;
    }
}
