// stubs/run-example ad-id [ID] (a random one by default): the ad-ID client against the stand-in service (a remote binder, so
// calls go through the proxy), an in-process service (found by queryLocalInterface), and null.
package examples;

import ads.identifier.AdIdService;
import ads.identifier.AdIdStubBase;
import standin.AdIdServiceBinder;

import java.util.UUID;

public final class AdIdExample {
    public static void run(String[] args) throws Exception {
        String id = args.length > 0 ? args[0] : UUID.randomUUID().toString();
        AdIdService remote = AdIdStubBase.asInterface(new AdIdServiceBinder(id));
        System.out.println("remote service -> " + remote.getClass().getSimpleName());
        System.out.println("  getAdvertisingId() = " + remote.getAdvertisingId());
        System.out.println("  setLimitAdTracking(true) = " + remote.setLimitAdTracking(true));
        System.out.println("  setLimitAdTracking(false) = " + remote.setLimitAdTracking(false));
        AdIdStubBase local = new AdIdStubBase() {
            @Override
            public String getAdvertisingId() {
                return "local-" + id;
            }

            @Override
            public boolean setLimitAdTracking(boolean trackingEnabled) {
                return trackingEnabled;
            }
        };
        AdIdService found = AdIdStubBase.asInterface(local);
        System.out.println("local service -> same object: " + (found == local)
                + ", getAdvertisingId() = " + found.getAdvertisingId());
        System.out.println("null binder -> " + AdIdStubBase.asInterface(null));
    }
}
