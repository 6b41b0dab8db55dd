package ads.identifier;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * A Binder that is its own IInterface: it attaches itself under the ad-ID service descriptor, so
 * queryLocalInterface on it answers the in-process service.
 */
public class AdIdBinderBase extends Binder implements IInterface {
    protected AdIdBinderBase() {
        attachInterface(this, "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
    }

    @Override
    public IBinder asBinder() {
        return this;
    }
}
