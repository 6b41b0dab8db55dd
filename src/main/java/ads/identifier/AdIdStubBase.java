package ads.identifier;

import android.os.IBinder;
import android.os.IInterface;

public abstract class AdIdStubBase extends AdIdBinderBase implements AdIdService {
    public static AdIdService asInterface(IBinder binder) {
        if (binder == null)
            return null;
        // Returns the same-process object when the binder is local and implements AdIdService;
        // otherwise it wraps the binder in a proxy that makes remote calls.
        IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
        if (localInterface instanceof AdIdService)
            return (AdIdService) localInterface;
        return new AdIdServiceProxy(binder);
    }
}
