// stubs/run-example session-keys: the session storage keys built from the process name, and the
// codes of the session enums.
package examples;

import firebase.session.LogEnvironment;
import firebase.session.SessionEventType;
import firebase.session.SessionStorageKeys;
import firebase.session.StorageNameProvider;

public final class SessionKeysExample {
    public static void run(String[] args) {
        System.out.println("process name: " + StorageNameProvider.INSTANCE.getName());
        System.out.println("data key:     " + SessionStorageKeys.INSTANCE.getDataKey());
        System.out.println("settings key: " + SessionStorageKeys.INSTANCE.getSettingsKey());
        for (LogEnvironment environment : LogEnvironment.values()) {
            System.out.println(environment + " = " + environment.getNumber());
        }
        for (SessionEventType type : SessionEventType.values()) {
            System.out.println(type + " = " + type.getNumber());
        }
    }
}
