/*
 * Discovers Wi-Fi Direct peers through WifiP2pManager and reports connected printers to a
 * PrinterDiscovery callback. startDiscovery clears the stored peer and group owner address,
 * registers peerReceiver and starts a peer scan. The receiver then asks the manager for the peer
 * list or connection info, which arrive through onPeersAvailable and onConnectionInfoAvailable. A
 * peer is reported only when it is connected, passes isPrinterDevice and a group owner address is
 * known, and each report runs addWifiDirectPeer on an AsyncTask under lock. stop unregisters the
 * receiver.
 */
package app.labelprinter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class WifiP2pController implements WifiP2pManager.PeerListListener, WifiP2pManager.ConnectionInfoListener {
    private final String tag = getClass().getSimpleName();
    private WifiP2pManager wifiP2pManager;
    private WifiP2pManager.Channel channel;
    private PrinterDiscovery callback;
    private boolean deviceConnected;
    private WifiP2pDevice peerDevice;
    private String groupOwnerAddress;
    private Context context;
    /**
     * Serializes the callback calls made from background tasks, so addWifiDirectPeer is never
     * entered by two tasks at once.
     */
    private Object lock = new Object();

    public WifiP2pController(Context context, PrinterDiscovery callback) {
        this.context = context;
        this.callback = callback;
        wifiP2pManager = (WifiP2pManager) context.getSystemService(Context.WIFI_P2P_SERVICE);
        // The channel uses the main looper, so onPeersAvailable and onConnectionInfoAvailable run
        // on the main thread, alongside peerReceiver.
        channel = wifiP2pManager.initialize(context, context.getMainLooper(), null);
        PrintLog.logInfo(tag, "Wi-Fi P2P: initialize success");
    }

    private String statusToString(int status) {
        switch (status) {
            case WifiP2pDevice.CONNECTED:
                return "Connected";
            case WifiP2pDevice.INVITED:
                return "Invited";
            case WifiP2pDevice.FAILED:
                return "Failed";
            case WifiP2pDevice.AVAILABLE:
                return "Available";
            case WifiP2pDevice.UNAVAILABLE:
                return "Unavailable";
            default:
                return "Unknown";
        }
    }

    private boolean isPrinterDevice(WifiP2pDevice device) {
        boolean isPrinter = false;

        // The type is split on hyphens; for example, "3-abc-1" gives three parts and counts as a
        // printer, because only a first part of "3" and a third part of "1" match. A null or empty
        // type gives an empty array and so false.
        String[] devicetype = splitString(device.primaryDeviceType, "-");
        if (devicetype != null && devicetype.length >= 3) {
            if (String.valueOf(3).equals(devicetype[0]) && String.valueOf(1).equals(devicetype[2])) {
                isPrinter = true;
            }
        }

        return isPrinter;
    }

    private String[] splitString(String str, String delim) {
        String[] returns = new String[0];

        if (!TextUtils.isEmpty(str) && !TextUtils.isEmpty(delim)) {
            // String.split takes a regular expression, but "-" has no special meaning there, so it
            // splits on literal hyphens.
            returns = str.split(delim);
        }

        return returns;
    }

    final private BroadcastReceiver peerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION.equals(action)) {
                // Wifi Direct enable/disable state change.
                int state = intent.getIntExtra(WifiP2pManager.EXTRA_WIFI_STATE, -1);
                if (state == WifiP2pManager.WIFI_P2P_STATE_ENABLED) {
                    PrintLog.logInfo(tag, "Wi-Fi P2P: state changed - enabled");
                } else {
                    PrintLog.logInfo(tag, "Wi-Fi P2P: state changed - disabled");
                }
            } else if (WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION.equals(action)) {
                // available Peer list is changed.
                if (wifiP2pManager == null) {
                    return;
                }
                // The peer list comes back asynchronously through onPeersAvailable on this object.
                wifiP2pManager.requestPeers(channel, WifiP2pController.this);
                PrintLog.logInfo(tag, "Wi-Fi P2P: peers changed");
            } else if (WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(action)) {
                // connection state change.
                if (wifiP2pManager == null) {
                    return;
                }
                NetworkInfo netInfo = intent.getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO);
                if (netInfo.isConnected()) {
                    PrintLog.logInfo(tag, "Wi-Fi P2P: connection changed - connected");
                    // Connection info is requested only on connect; its answer,
                    // onConnectionInfoAvailable, is what fills groupOwnerAddress.
                    wifiP2pManager.requestConnectionInfo(channel, WifiP2pController.this);
                } else {
                    PrintLog.logInfo(tag, "Wi-Fi P2P: connection changed - disconnected");
                }
            } else if (WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION.equals(action)) {
                // This device's state change.
                WifiP2pDevice device = intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_DEVICE);
                String status = statusToString(device.status);
                PrintLog.logInfo(tag, "Wi-Fi P2P: this device changed - " + status);
                // Any status other than CONNECTED clears peerDevice and empties groupOwnerAddress,
                // which stops onPeersAvailable from reporting peers until new connection info
                // arrives.
                if (device.status == WifiP2pDevice.CONNECTED) {
                    deviceConnected = true;
                } else {
                    deviceConnected = false;
                    peerDevice = null;
                    groupOwnerAddress = "";
                }
            }
        }
    };

    @Override
    public void onConnectionInfoAvailable(WifiP2pInfo wifi_p2p_info) {
        // Keeps the group owner's IP as text; onPeersAvailable treats an empty value as meaning no
        // connection info has arrived yet.
        groupOwnerAddress = wifi_p2p_info.groupOwnerAddress.getHostAddress();
        PrintLog.logInfo(tag, "Wi-Fi P2P: Group Owner IP=" + groupOwnerAddress + ", Group Owner=" + wifi_p2p_info.isGroupOwner);

        // The fields are copied into finals so the task reports the values seen now, even if the
        // receiver clears them before the task runs. Only a peer already stored by
        // onPeersAvailable is reported here.
        final WifiP2pDevice peer = peerDevice;
        final String address = groupOwnerAddress;
        if (peer != null && isPrinterDevice(peer)) {
            if (callback != null) {
                new AsyncTask<Object, Object, Object>() {
                    @Override
                    protected Object doInBackground(Object... params) {
                        synchronized (lock) {
                            callback.addWifiDirectPeer(peer.deviceName, address, peer.deviceAddress, peer.primaryDeviceType, peer.status);
                        }
                        return null;
                    }
                }.execute();
            }
        }
    }

    @Override
    public void onPeersAvailable(WifiP2pDeviceList peer_list) {
        List<WifiP2pDevice> devices = new ArrayList<WifiP2pDevice>();
        devices.clear();
        devices.addAll(peer_list.getDeviceList());

        PrintLog.logInfo(tag, "Wi-Fi P2P: found devices=" + devices.size());

        for (int i = 0; i < devices.size(); i++) {
            WifiP2pDevice peer = devices.get(i);
            String status = statusToString(peer.status);
            PrintLog.logInfo(tag, "Wi-Fi P2P: found device[" + i + "] - Device=" + peer.deviceName + ", deviceAddress=" + peer.deviceAddress + ", primary type=" + peer.primaryDeviceType + ", status=" + status);
            // A peer is stored and reported only once a group owner address is known. Each
            // qualifying peer replaces peerDevice, so the last one in the list is kept, and every
            // new peer list reports it again, so the callback may see the same peer more than
            // once.
            if (peer.status == WifiP2pDevice.CONNECTED && !"".equals(groupOwnerAddress)) {
                if (isPrinterDevice(peer)) {
                    peerDevice = peer;
                    if (callback != null) {
                        new AsyncTask<Object, Object, Object>() {
                            @Override
                            protected Object doInBackground(Object... params) {
                                synchronized (lock) {
                                    // groupOwnerAddress is read from the field when the task runs,
                                    // not when the task is queued.
                                    callback.addWifiDirectPeer(peer.deviceName, groupOwnerAddress, peer.deviceAddress, peer.primaryDeviceType, peer.status);
                                }
                                return null;
                            }
                        }.execute();
                    }
                }
            }
        }
    }

    public void startDiscovery() {
        // Resets state first so that a peer or address from an earlier session is not reported.
        deviceConnected = false;
        peerDevice = null;
        groupOwnerAddress = "";

        new AsyncTask<Object, Object, Object>() {
            @Override
            protected Object doInBackground(Object... params) {

                //register Wi-Fi P2P related intent
                IntentFilter peerFilter = new IntentFilter();
                peerFilter.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);
                peerFilter.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
                peerFilter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
                peerFilter.addAction(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION);

                // Registration happens inside the background task, so the receiver may start only
                // after startDiscovery has returned; broadcasts are still delivered on the main
                // thread.
                context.registerReceiver(peerReceiver, peerFilter);
                PrintLog.logInfo(tag, "Wi-Fi P2P: registerReceiver success");

                //start Wi-Fi P2P device discovery
                wifiP2pManager.discoverPeers(channel, new WifiP2pManager.ActionListener() {
                    @Override
                    public void onFailure(int reason) {
                        PrintLog.logInfo(tag, "Wi-Fi P2P: discovery failed - " + reason);
                    }

                    @Override
                    public void onSuccess() {
                        PrintLog.logInfo(tag, "Wi-Fi P2P: discovery initiated");
                    }
                });

                return null;
            }
        }.execute();
    }

    public void stop() {
        try {
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered, for example on a second stop or before startDiscovery's task has run;
            // the catch ignores it.
            context.unregisterReceiver(peerReceiver);
            PrintLog.logInfo(tag, "Wi-Fi P2P: unregisterReceiver success");
        } catch (Exception e) {
        }
    }
}
