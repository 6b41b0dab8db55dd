/*
 * Holds a data source together with the store that StoreFactory returns for the key "common".
 */
package app.settings;

import store.Store;
import store.StoreFactory;

import data.DataSource;

public final class CommonSettings {
    private final DataSource source;
    private final Store commonStore;

    public CommonSettings(DataSource source) {
        this.source = source;
        this.commonStore = StoreFactory.get("common");
    }
}
