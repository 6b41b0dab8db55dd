/*
 * Declares a binder interface with one call returning a string and one exchanging booleans.
 */
package ads.identifier;

import android.os.IInterface;
import android.os.RemoteException;

public interface AdIdService extends IInterface {
    String getAdvertisingId() throws RemoteException;

    boolean setLimitAdTracking(boolean trackingEnabled) throws RemoteException;
}
