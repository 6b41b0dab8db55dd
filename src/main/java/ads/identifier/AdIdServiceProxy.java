/*
 * Client-side AdIdService that sends each call through its binder. Code 1 carries only the
 * interface token and returns a string; code 2 sends a boolean and reads one back. Each method
 * recycles the reply once it has read its value.
 */
package ads.identifier;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class AdIdServiceProxy extends AdIdProxyBase implements AdIdService {
    AdIdServiceProxy(IBinder binder) {
        super(binder, "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
    }

    @Override
    public final String getAdvertisingId() throws RemoteException {
        Parcel reply = transactAndRead(1, createParcel());
        String advertisingId = reply.readString();
        reply.recycle();
        return advertisingId;
    }

    @Override
    public final boolean setLimitAdTracking(boolean trackingEnabled) throws RemoteException {
        Parcel request = createParcel();
        ParcelHelper.writeBoolean(request, trackingEnabled);
        Parcel reply = transactAndRead(2, request);
        boolean result = ParcelHelper.readBoolean(reply);
        reply.recycle();
        return result;
    }
}
