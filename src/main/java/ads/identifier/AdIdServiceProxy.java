package ads.identifier;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class AdIdServiceProxy extends AdIdProxyBase implements AdIdService {
    AdIdServiceProxy(IBinder binder) {
        super(binder, "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
    }

    /**
     * Transaction code 1 reads one string; the reply is recycled before returning.
     */
    @Override
    public final String getAdvertisingId() throws RemoteException {
        Parcel transactAndRead = transactAndRead(1, createParcel());
        String readString = transactAndRead.readString();
        transactAndRead.recycle();
        return readString;
    }

    /**
     * Transaction code 2 sends one boolean and reads one back through ParcelHelper.
     */
    @Override
    public final boolean setLimitAdTracking(boolean trackingEnabled) throws RemoteException {
        Parcel createParcel = createParcel();
        ParcelHelper.writeBoolean(createParcel, trackingEnabled);
        Parcel transactAndRead = transactAndRead(2, createParcel);
        boolean b = ParcelHelper.readBoolean(transactAndRead);
        transactAndRead.recycle();
        return b;
    }
}
