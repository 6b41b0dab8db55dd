// Stand-in for the remote ad-ID service (the other side of AdIdService): a plain Binder that reads
// the interface token as the proxy writes it, answers transaction 1 with the ID it holds and
// transaction 2 with the flag it was sent.
package standin;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

public final class AdIdServiceBinder extends Binder {
    private static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

    private final String advertisingId;

    public AdIdServiceBinder(String advertisingId) {
        this.advertisingId = advertisingId;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code != 1 && code != 2) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(DESCRIPTOR);
        reply.writeNoException();
        if (code == 1) {
            reply.writeString(advertisingId);
        } else {
            reply.writeInt(data.readInt());
        }
        return true;
    }
}
