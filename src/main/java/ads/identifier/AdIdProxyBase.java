/*
 * Wraps a binder for client-side calls: createParcel starts a request stamped with a fixed
 * interface token, and transactAndRead sends it and returns the reply once any exception written
 * by the remote side has been rethrown.
 */
package ads.identifier;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class AdIdProxyBase implements IInterface {
    private final IBinder binder;
    private final String descriptor;

    protected AdIdProxyBase(IBinder remote, String descriptor) {
        this.binder = remote;
        this.descriptor = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
    }

    @Override
    public final IBinder asBinder() {
        return binder;
    }

    protected final Parcel createParcel() {
        Parcel request = Parcel.obtain();
        request.writeInterfaceToken(descriptor);
        return request;
    }

    /**
     * The request is recycled in every case, so callers must not reuse it; the returned reply
     * belongs to the caller, who must recycle it.
     */
    protected final Parcel transactAndRead(int code, Parcel request) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            binder.transact(code, request, reply, 0);
            reply.readException();
        } catch (RuntimeException e) {
            reply.recycle();
            throw e;
        } finally {
            request.recycle();
        }
        return reply;
    }
}
