package store;

/**
 * A settings store; StoreFactory hands out one per name.
 */
public final class Store {
    Store() {
    }
}
