package ads.identifier;

import android.os.IBinder;
import android.os.IInterface;

public abstract class AdIdStubBase extends AdIdBinderBase implements AdIdService {
    /**
     * Returns null for null. An in-process AdIdService is returned directly; otherwise calls go
     * through AdIdServiceProxy.
     */
    public static AdIdService asInterface(IBinder iBinder) {
        if (iBinder == null)
            return null;
        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
        if (queryLocalInterface instanceof AdIdService)
            return (AdIdService) queryLocalInterface;
        return new AdIdServiceProxy(iBinder);
    }
}
