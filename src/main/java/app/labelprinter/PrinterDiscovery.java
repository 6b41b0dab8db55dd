/*
 * Finds label printers over multicast DNS on Wi-Fi, over Wi-Fi Direct and over Bluetooth, and
 * reports each one to a PrinterListener as a map of string fields. startDiscover stores the
 * context, starts a JmDNS task that chains into Wi-Fi Direct discovery, and starts a timer that
 * restarts only the multicast DNS part every 8 seconds while nothing has resolved; it then starts
 * Bluetooth discovery of bonded and nearby devices. Results from the JmDNS listener, the Wi-Fi
 * Direct peer callback and the Bluetooth receiver are checked against supported model names and
 * delivered under one shared lock. stopDiscover sets the stopped flag that background tasks check,
 * waits for a restart in progress, drops the listener and tears down each transport.
 */
package app.labelprinter;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.text.format.Formatter;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceListener;

public class PrinterDiscovery {
    /**
     * Log tag for most messages here; several messages use a fixed tag string instead.
     */
    private final String tag = getClass().getSimpleName();
    private Context context = null;
    /**
     * Receiver of found and removed reports; every delivery checks it for null, and stopDiscover
     * clears it, so results arriving afterwards are dropped.
     */
    private PrinterListener listener = null;
    /**
     * Monitor held around every listener call, so reports coming from JmDNS threads, AsyncTask
     * threads, the Timer thread and the Bluetooth receiver never run at the same time.
     */
    private Object lock = new Object();

    private JmDNS bonjour;
    /**
     * Service types the JmDNS listener is registered for; stays null unless the list constructor
     * got a non-empty list, and while null no multicast DNS results arrive.
     */
    private String[] serviceNames;

    private BluetoothAdapter bluetoothAdapter;
    private boolean bluetoothAvailable;

    /**
     * Created lazily by WifiDirectDiscoveryTask; applyCache returns null while it is missing,
     * which suppresses Wi-Fi Direct reports.
     */
    private LabelPrinter cache;
    /**
     * Supported model names from PrinterModels, used by the product, Bluetooth name and Wi-Fi
     * Direct model checks below.
     */
    private String[] nameFilters;
    private EnumSet<ConnectionType> connectionTypes;
    /**
     * Watchdog created by startWifiDiscovery(true) and cancelled by stopDiscover or by a later
     * start.
     */
    private Timer timer;
    /**
     * Both flags are volatile because they are written and read from the caller's thread, the
     * Timer thread and AsyncTask threads.
     */
    private volatile boolean stopped;
    /**
     * True while a watchdog restart is in progress; cleared by the restarted JmDNS task or by an
     * early return, and stopDiscover polls it before tearing down.
     */
    private volatile boolean restarting;
    /**
     * Count of resolved services since the last startWifiDiscovery; the watchdog restarts only
     * while it is still zero.
     */
    private int bonjourResultCount;
    /**
     * MAC addresses already reported over Wi-Fi Direct, rebuilt empty on each Wi-Fi Direct start
     * so a peer is reported at most once per run.
     */
    private List<String> foundMacAddresses;

    /**
     * Static, so a single multicast lock is shared by every instance; acquire only creates one
     * while the field is null, and release clears it.
     */
    private static WifiManager.MulticastLock multicastLock;
    private WifiManager wifiManager;
    private WifiP2pController wifiDirect;

    public PrinterDiscovery() {
        // Filters come from the supported-model list and all connection types are enabled; nothing
        // in this class changes connectionTypes afterwards.
        nameFilters = new PrinterModels().getSupportedModels();
        connectionTypes = EnumSet.of(ConnectionType.ConnectionTypeAll);
    }

    public PrinterDiscovery(List<String> serviceNames) {
        this();

        // A null or empty list leaves serviceNames null, meaning no service types are listened
        // for.
        if (serviceNames != null && serviceNames.size() > 0) {
            this.serviceNames = serviceNames.toArray(new String[serviceNames.size()]);
        }
    }

    private ServiceListener bonjourListener = new ServiceListener() {
        // Builds the same field map as serviceResolved from the removed service's info and passes
        // it on without the model-name check that resolution applies.
        @Override
        public void serviceRemoved(ServiceEvent ev) {
            String ip_adress = null;
            InetAddress[] inetAddress = ev.getInfo().getInetAddresses();
            if (inetAddress != null && inetAddress.length > 0) {
                // Only the first address is reported; with no addresses the host entry is null.
                ip_adress = inetAddress[0].getHostAddress();
            }
            String product = "";
            String usb_mdl = "";
            // If TXT parsing throws, the field not yet assigned keeps its empty string and the
            // event is still reported.
            try {
                product = txtValue(ev.getInfo().getTextBytes(), "product");
                usb_mdl = txtValue(ev.getInfo().getTextBytes(), "usb_MDL");
            } catch (Exception e) {
            }
            PrintLog.logInfo("LWPrintDiscoverPrinter", "Service Removed: name:" + ev.getInfo().getName() + " host:" + ip_adress + " port:" + ev.getInfo().getPort() + " type:" + ev.getInfo().getType() + " domain:" + ev.getInfo().getDomain() + " product:" + product + " usb_MDL:" + usb_mdl);
            if (listener != null) {
                Map<String, String> printerInfo = new HashMap<>();
                printerInfo.put("name", ev.getInfo().getName());
                printerInfo.put("product", product);
                printerInfo.put("usbmdl", usb_mdl);
                printerInfo.put("host", ip_adress);
                printerInfo.put("port", String.valueOf(ev.getInfo().getPort()));
                printerInfo.put("type", ev.getInfo().getType());
                printerInfo.put("domain", ev.getInfo().getDomain());
                printerInfo.put("Serial Number", "");
                printerInfo.put("Device Class", "");
                printerInfo.put("Device Status", "");
                printerInfo.put(ev.getName(), null);

                // Held so removal reports cannot interleave with found reports from the other
                // discovery threads.
                synchronized (lock) {
                    listener.onPrinterRemoved(PrinterDiscovery.this, printerInfo);
                }
            }
        }

        // JmDNS first reports a service by name only; requesting its info starts resolution, whose
        // result is delivered later through serviceResolved.
        @Override
        public void serviceAdded(ServiceEvent ev) {
            PrintLog.logInfo("LWPrintDiscoverPrinter", "Service Added: name:" + ev.getName() + " type:" + ev.getType());
            // bonjour is set to null by stopBonjour, so events that arrive during teardown skip
            // the request.
            if (bonjour != null) {
                bonjour.requestServiceInfo(ev.getType(), ev.getName(), 1L);
            }
        }

        // Turns a resolved service into a field map and reports it when its TXT "product" value
        // passes isAllowedName.
        @Override
        public void serviceResolved(ServiceEvent ev) {
            String ip_adress = null;
            InetAddress[] inetAddress = ev.getInfo().getInetAddresses();
            if (inetAddress != null && inetAddress.length > 0) {
                ip_adress = inetAddress[0].getHostAddress();
            }
            String product = "";
            String usb_mdl = "";
            try {
                product = txtValue(ev.getInfo().getTextBytes(), "product");
                usb_mdl = txtValue(ev.getInfo().getTextBytes(), "usb_MDL");
            } catch (Exception e) {
            }
            PrintLog.logInfo("LWPrintDiscoverPrinter", "Service Resolved: name:" + ev.getInfo().getName() + " host:" + ip_adress + " port:" + ev.getInfo().getPort() + " type:" + ev.getInfo().getType() + " domain:" + ev.getInfo().getDomain() + " product:" + product + " usb_MDL:" + usb_mdl);
            // Counted before any filtering, so even a service with an unsupported product keeps
            // the watchdog from restarting.
            bonjourResultCount++;
            if (listener != null) {
                // Exact match on the TXT product value; a record without a "product" key yields ""
                // and is rejected unless the filter list contains "".
                if (isAllowedName(product)) {
                    Map<String, String> printerInfo = new HashMap<>();
                    printerInfo.put("name", ev.getInfo().getName());
                    printerInfo.put("product", product);
                    printerInfo.put("usbmdl", usb_mdl);
                    printerInfo.put("host", ip_adress);
                    printerInfo.put("port", String.valueOf(ev.getInfo().getPort()));
                    printerInfo.put("type", ev.getInfo().getType());
                    printerInfo.put("domain", ev.getInfo().getDomain());
                    printerInfo.put("Serial Number", "");
                    printerInfo.put("Device Class", "");
                    printerInfo.put("Device Status", "");

                    synchronized (lock) {
                        listener.onPrinterFound(PrinterDiscovery.this, printerInfo);
                    }
                }
            }
        }

        // TXT record data: a sequence of length-prefixed "key=value" entries
        private String txtValue(byte[] txt, String key) {
            String value = new String(txt);

            HashMap<String, String> map = new HashMap<String, String>();
            // Walks the record entry by entry: each length byte is followed by that many bytes of
            // text, and pos always lands on the next length byte.
            int pos = 0;

            while (true) {
                if (pos >= txt.length) break;

                // Masking reads the length as unsigned, 0 to 255; without it a byte such as 0xC8
                // would become -56.
                int len = txt[pos] & 0xff;
                ++pos;

                // Worked example: bytes 9,'u','s','b','_','M','D','L','=','Q' give sub
                // "usb_MDL=Q", and pos moves from 1 to 10. A length running past the array makes
                // this constructor throw, which the callers catch.
                String sub = new String(txt, pos, len);
                int idx = sub.indexOf("=");
                // Entries without '=' are skipped; for a duplicate key the later entry overwrites
                // the earlier one.
                if (idx != -1) {
                    String mapKey = sub.substring(0, idx);
                    String mapValue = sub.substring(idx + 1);
                    map.put(mapKey, mapValue);
                }

                pos += len;
            }

            // A missing key gives an empty string, never null, so callers can log and compare it
            // directly.
            if (map.containsKey(key)) {
                value = map.get(key);
            } else {
                value = "";
            }

            return value;
        }
    };

    /**
     * Creates the JmDNS instance bound to the device's Wi-Fi address and registers the shared
     * listener for every configured service type, then clears restarting.
     */
    public class BonjourDiscoveryTask extends AsyncTask<Object, Object, Object> {
        @Override
        protected Object doInBackground(Object... params) {
            try {
                int ipaddr = wifiManager.getConnectionInfo().getIpAddress();
                // The platform returns the IPv4 address with its first octet in the low byte, so
                // bytes are taken lowest first: 0x0101A8C0 gives 0xC0, 0xA8, 0x01, 0x01, that is
                // 192.168.1.1.
                InetAddress ia = InetAddress.getByAddress(new byte[]{(byte) (ipaddr & 0xff), (byte) (ipaddr >> 8 & 0xff), (byte) (ipaddr >> 16 & 0xff), (byte) (ipaddr >> 24 & 0xff)});

                // Checked before JmDNS is created, so a stop during a watchdog restart does not
                // open a new instance; clearing restarting ends stopDiscover's wait.
                if (stopped) {
                    restarting = false;
                    return null;
                }

                PrintLog.logInfo("LWPrintDiscoverPrinter", "start discover Wi-Fi: IP address=" + Formatter.formatIpAddress(ipaddr));
                // An existing instance is reused, so listeners are added to it again rather than
                // to a fresh one.
                if (bonjour == null) {
                    bonjour = JmDNS.create(ia);
                }
                PrintLog.logInfo("LWPrintDiscoverPrinter", "start discover Wi-Fi: Bonjour started");
            } catch (Exception e) {
                // Creation failures are only logged; bonjour then stays null and the loop below
                // adds no listeners.
                PrintLog.logWarningWithThrowable("LWPrintDiscoverPrinter", "", e);
            }

            if (serviceNames != null) {
                for (int i = 0; i < serviceNames.length; i++) {
                    if (bonjour != null) {
                        bonjour.addServiceListener(serviceNames[i], bonjourListener);
                    }
                }
            }

            // Reached on both success and failure, so a restart always signals completion to
            // stopDiscover.
            restarting = false;

            return null;
        }
    }

    /**
     * Variant used by the first start: once multicast DNS setup has run, it launches Wi-Fi Direct
     * discovery, so the two transports start in sequence.
     */
    public class WifiBonjourDiscoveryTask extends BonjourDiscoveryTask {
        public WifiBonjourDiscoveryTask() {
            super();
        }

        /**
         * Runs after doInBackground finishes, so the Wi-Fi Direct task starts only after the JmDNS
         * instance and listeners are in place.
         */
        @Override
        protected void onPostExecute(Object result) {
            new WifiDirectDiscoveryTask().execute();
        }
    }

    /**
     * The multicast lock is released first, then listeners are removed, services unregistered and
     * the instance closed, with close errors ignored. bonjour is then nulled, so the next
     * BonjourDiscoveryTask creates a new instance.
     */
    private void stopBonjour() {
        releaseMulticastLock();

        if (bonjour != null) {
            if (serviceNames != null) {
                for (int i = 0; i < serviceNames.length; i++) {
                    bonjour.removeServiceListener(serviceNames[i], bonjourListener);
                }
            }
            bonjour.unregisterAllServices();
            try {
                bonjour.close();
            } catch (Exception e) {
            }
            bonjour = null;
        }
    }

    public class WifiDirectDiscoveryTask extends AsyncTask<Object, Object, Object> {
        @Override
        protected Object doInBackground(Object... params) {
            try {
                // One-second delay before starting; an interruption only shortens it.
                Thread.sleep(1000);
            } catch (Exception e) {
            }
            // Lets a stopDiscover issued during the delay cancel the Wi-Fi Direct start.
            if (stopped) {
                return null;
            }

            if (cache == null) {
                cache = new LabelPrinter(context);
            }

            // A new empty list per run, so peers reported in an earlier run can be reported again.
            if (foundMacAddresses != null) {
                foundMacAddresses.clear();
                foundMacAddresses = null;
            }
            foundMacAddresses = new ArrayList<>();

            // The controller is created once and reused; if construction throws, Wi-Fi Direct
            // discovery is skipped for this run and only logged.
            if (wifiDirect == null) {
                try {
                    wifiDirect = new WifiP2pController(context, PrinterDiscovery.this);
                } catch (Exception e) {
                    PrintLog.logWarningWithThrowable("LWPrintDiscoverPrinter", "", e);
                    return null;
                }
            }

            wifiDirect.startDiscovery();
            PrintLog.logInfo("LWPrintDiscoverPrinter", "start discover Wi-Fi Direct");

            return null;
        }
    }

    /**
     * Reports a Wi-Fi Direct peer at most once per run, keyed by MAC address. It needs
     * foundMacAddresses, which WifiDirectDiscoveryTask creates, and the model name it checks comes
     * from the cache's view of the peer, not from the raw device name.
     */
    protected void addWifiDirectPeer(String deviceName, String ipAddress, String deviceAddress, String primaryDeviceType, int status) {
        PrintLog.logInfo(tag, "Wi-Fi Direct: add peers device - Device name=" + deviceName + ", IP address=" + ipAddress + ", MAC address=" + deviceAddress + ", Device Type=" + primaryDeviceType + ", Device Status=" + status);

        if (!foundMacAddresses.contains(deviceAddress)) {
            Map<String, String> printerInfo = makeWifiDirectPrinterInfo(deviceName, ipAddress, deviceAddress, primaryDeviceType, status);
            // Returns null when no cache exists, in which case the peer is neither reported nor
            // recorded.
            Map<String, String> cachedInfo = applyCache(printerInfo);
            if (cachedInfo != null) {
                String usb_mdl = cachedInfo.get("usbmdl");
                String machineName = cachedInfo.get("name");

                // The cached model must be contained in some supported-model string; an empty
                // cached model never passes, and so is never copied over the model guessed from
                // the device name.
                if (listener != null && matchesAnyFilter(usb_mdl)) {
                    if (!TextUtils.isEmpty(usb_mdl)) {
                        printerInfo.put("usbmdl", usb_mdl);
                    }

                    // The MAC is recorded in the same locked block as the report, so it is marked
                    // as seen only after a successful delivery.
                    synchronized (lock) {
                        PrintLog.logInfo(tag, "Wi-Fi Direct: notify found printer - " + deviceName + "/" + deviceAddress);
                        listener.onPrinterFound(PrinterDiscovery.this, printerInfo);
                        foundMacAddresses.add(deviceAddress);
                    }
                }
            }
        }
    }

    /**
     * Synchronized on this object rather than on lock, so only one thread at a time stores into
     * the cache and reads back its merged information.
     */
    private synchronized Map<String, String> applyCache(Map<String, String> printerInfo) {
        Map<String, String> re = null;
        if (cache != null) {
            cache.setPrinterInformation(printerInfo);
            re = cache.getPrinterInformation();
        }
        return re;
    }

    /**
     * After a one-second delay, logs why Bluetooth cannot run, or registers the receiver, reports
     * bonded printers and starts a scan.
     */
    public class BluetoothDiscoveryTask extends AsyncTask<Object, Object, Object> {
        @Override
        protected Object doInBackground(Object... params) {
            try {
                Thread.sleep(1000);
            } catch (Exception e) {
            }
            try {
                String message;
                if (!bluetoothAvailable) {
                    message = "Bluetooth is not available";
                } else if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
                    message = "Bluetooth is not enabled";
                } else {
                    // The receiver is registered for both actions before the scan starts, so no
                    // early found broadcast is missed.
                    IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
                    context.registerReceiver(bluetoothReceiver, filter);

                    filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
                    context.registerReceiver(bluetoothReceiver, filter);

                    // Bonded devices are reported here because the receiver ignores bonded devices
                    // found during the scan, so each bonded printer is reported once.
                    addBondedDevices();
                    startBluetoothScan();
                    message = "start discover Bluetooth";
                }
                PrintLog.logInfo("LWPrintDiscoverPrinter", message);
            } catch (Exception e) {
                PrintLog.logWarningWithThrowable("LWPrintDiscoverPrinter", "", e);
            }

            return null;
        }
    }

    /**
     * True only when a default adapter exists; any exception while fetching it counts as
     * unavailable.
     */
    private boolean initBluetoothAdapter() {
        try {
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        } catch (Exception e) {
            PrintLog.logWarningWithThrowable(tag, "Can not get default bluetooth adapter", e);
            return false;
        }

        if (bluetoothAdapter == null) {
            return false;
        }

        return true;
    }

    private void startBluetoothScan() {
        try {
            // A scan already in progress is cancelled first, so discovery restarts rather than
            // continuing an older scan.
            if (bluetoothAdapter.isDiscovering()) {
                bluetoothAdapter.cancelDiscovery();
            }

            bluetoothAdapter.startDiscovery();
        } catch (Exception e) {
            PrintLog.logWarningWithThrowable(tag, "Can not start discovery", e);
        }
    }

    /**
     * Logs every bonded device, but reports only those with a Bluetooth class that pass
     * isPrinterDevice; any exception stops the rest of the list and is logged.
     */
    private void addBondedDevices() {
        try {
            Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();
            if (bondedDevices.size() > 0) {
                Iterator<BluetoothDevice> it = bondedDevices.iterator();
                while (it.hasNext()) {
                    BluetoothDevice device = it.next();
                    BluetoothClass bc = device.getBluetoothClass();
                    String btclass = "Unknown";
                    if (bc != null) {
                        btclass = getDeviceClassName(bc.getDeviceClass());
                    }
                    PrintLog.logInfo(tag, "Bluetooth Bonded Devices: Device name=" + device.getName() + ", MAC address=" + device.getAddress() + ", Device Class=" + btclass);

                    if (bc != null && listener != null && isPrinterDevice(device)) {
                        Map<String, String> printerInfo = makeBluetoothPrinterInfo(device);
                        synchronized (lock) {
                            listener.onPrinterFound(PrinterDiscovery.this, printerInfo);
                        }
                    }
                }
            }
        } catch (Exception e) {
            PrintLog.logWarningWithThrowable(tag, "Can not get bonded devices", e);
        }
    }

    /**
     * Runs on the watchdog's Timer thread: closes the current JmDNS instance, then starts
     * multicast DNS again without the Wi-Fi Direct chain or a new timer.
     */
    private void restartDiscovery() {
        PrintLog.logInfo(tag, "restartDiscoverWifi: restarting...");

        stopBonjour();

        // Checked after teardown so a stop that arrived meanwhile still ends with JmDNS closed and
        // restarting cleared.
        if (stopped) {
            restarting = false;
            return;
        }

        startWifiDiscovery(false);

        PrintLog.logInfo(tag, "restartDiscoverWifi: restarted");
    }

    /**
     * With isBoth true this is the initial start, which chains Wi-Fi Direct and installs the
     * watchdog; with false it is a watchdog restart of multicast DNS only.
     */
    private void startWifiDiscovery(boolean isBoth) {
        // Up to three attempts to obtain the multicast lock; with a null context every attempt
        // does nothing, and discovery goes on without the lock.
        for (int i = 0; i < 3; i++) {
            acquireMulticastLock(context);
            if (wifiManager != null && multicastLock != null) {
                PrintLog.logInfo(tag, "startDiscoverWifi: MulticastLock acquire success");
                break;
            }
        }

        boolean isWifiSelected = false;
        if (connectionTypes.contains(ConnectionType.ConnectionTypeAll) || connectionTypes.contains(ConnectionType.ConnectionTypeNetwork)) {
            isWifiSelected = true;
        }

        if (isWifiSelected) {
            // Reset here so the watchdog judges only results from this start.
            bonjourResultCount = 0;

            if (isBoth) {
                PrintLog.logInfo(tag, "startDiscoverWifi: start discover Wi-Fi and Wi-Fi Direct");
                new WifiBonjourDiscoveryTask().execute();

                // Any earlier timer is cancelled so repeated starts never leave two watchdogs
                // running.
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }

                timer = new Timer();
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        // Restarts only while not stopped and while no service at all has
                        // resolved; once one resolves, later ticks do nothing.
                        if (!stopped && bonjourResultCount == 0) {
                            restarting = true;
                            restartDiscovery();
                        }
                    }
                };
                // First check 8000 ms after start, then every 8000 ms, for example at 8 s, 16 s
                // and 24 s, until cancelled.
                timer.schedule(task, 8000, 8000);

            } else {
                // On a restart that raced with stopDiscover, clear restarting so the stop's wait
                // loop ends at once.
                if (stopped) {
                    restarting = false;
                    return;
                }

                PrintLog.logInfo(tag, "startDiscoverWifi: start discover Bonjour");
                new BonjourDiscoveryTask().execute();
            }
        }
    }

    /**
     * Releases only if still held, then clears the static field so the next acquire creates a new
     * lock.
     */
    public void releaseMulticastLock() {
        if (multicastLock != null) {
            if (multicastLock.isHeld()) {
                multicastLock.release();
            }
            multicastLock = null;
        }
    }

    /**
     * Does nothing while a lock already exists, so repeated calls from the retry loop do not
     * create extra locks.
     */
    public void acquireMulticastLock(Context context) {
        if (context != null && multicastLock == null) {
            wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null) {
                multicastLock = wifiManager.createMulticastLock("Print SDK");
                // With reference counting, every acquire needs a matching release; here a single
                // acquire is paired with the single release in releaseMulticastLock.
                multicastLock.setReferenceCounted(true);
                multicastLock.acquire();
            }
        }
    }

    /**
     * A null filter list accepts every product; otherwise the product must equal one filter
     * exactly.
     */
    private boolean isAllowedName(String product) {
        return (nameFilters == null || Arrays.asList(nameFilters).contains(product));
    }

    /**
     * A device qualifies only with the imaging major class, the exact printer device class, a
     * non-empty name, and a name containing some supported-model string, for example the name
     * "XYZ-600P 1234" contains the filter "XYZ-600P".
     */
    private boolean isPrinterDevice(BluetoothDevice device) {
        BluetoothClass bc = device.getBluetoothClass();
        if (bc != null) {
            int majorClass = bc.getMajorDeviceClass();
            int deviceClass = bc.getDeviceClass();
            String deviceName = device.getName();
            // 1664: imaging / printer device class
            if (majorClass == BluetoothClass.Device.Major.IMAGING && deviceClass == 1664 &&
                    !TextUtils.isEmpty(deviceName)) {
                for (int i = 0; i < nameFilters.length; i++) {
                    if (deviceName.indexOf(nameFilters[i]) != -1) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Matches in the opposite direction to isPrinterDevice: the filter string must contain the
     * value, so with filters {"ABC-10"} the value "ABC" matches while "ABC-10X" does not.
     */
    private boolean matchesAnyFilter(String deviceName) {
        if (!TextUtils.isEmpty(deviceName)) {
            for (int i = 0; i < nameFilters.length; i++) {
                if (nameFilters[i].indexOf(deviceName) != -1) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Builds the same keys the multicast DNS path uses, with empty host and port and the Bluetooth
     * MAC address stored as the serial number.
     */
    private Map<String, String> makeBluetoothPrinterInfo(BluetoothDevice device) {
        BluetoothClass bc = device.getBluetoothClass();
        String btclass = "Unknown";
        if (bc != null) {
            btclass = getDeviceClassName(bc.getDeviceClass());
        }

        Map<String, String> printerInfo = new HashMap<String, String>();
        printerInfo.put("name", device.getName() == null ? "Unknown" : device.getName());
        printerInfo.put("domain", "local.");
        printerInfo.put("type", "_pdl-datastream._bluetooth.");
        String usb_mdl = null;
        if (device.getName() != null) {
            // Takes the first model whose key occurs in the device name, in the map's iteration
            // order; when several keys match, that order decides the result.
            Map<String, String> modelNames = new PrinterModels().getModelNames();
            for (String modelName : modelNames.keySet()) {
                if (device.getName().indexOf(modelName) != -1) {
                    usb_mdl = modelNames.get(modelName);
                    break;
                }
            }
        }
        // Without a matching model name, a fixed default model is reported so usbmdl and product
        // are never null.
        if (usb_mdl == null) {
            usb_mdl = "LW-600P";
        }
        printerInfo.put("usbmdl", usb_mdl);
        printerInfo.put("product", usb_mdl);
        printerInfo.put("host", "");
        printerInfo.put("port", "");
        printerInfo.put("Serial Number", device.getAddress());
        printerInfo.put("Device Class", btclass);
        printerInfo.put("Device Status", "");

        PrintLog.logInfo("LWPrintDiscoverPrinter", "makePrinterInfoFromBluetoothDevice: " + printerInfo.toString());

        return printerInfo;
    }

    /**
     * Builds the field map for a Wi-Fi Direct peer; unlike the Bluetooth map, product holds the
     * raw device name and host holds the peer's IP address.
     */
    private Map<String, String> makeWifiDirectPrinterInfo(String deviceName, String ipAddress, String macAddress, String primaryDeviceType, int status) {
        Map<String, String> printerInfo = new HashMap<String, String>();
        printerInfo.put("name", deviceName == null ? "Unknown" : deviceName);
        printerInfo.put("domain", "local.");
        printerInfo.put("type", "_pdl-datastream._wifidirect.");
        String usb_mdl = null;
        if (deviceName != null) {
            Map<String, String> modelNames = new PrinterModels().getModelNames();
            for (String modelName : modelNames.keySet()) {
                if (deviceName.indexOf(modelName) != -1) {
                    usb_mdl = modelNames.get(modelName);
                    break;
                }
            }
        }
        if (usb_mdl == null) {
            usb_mdl = "LW-1000P";
        }
        printerInfo.put("usbmdl", usb_mdl);
        // May be null when the device name is null, whereas the name entry falls back to
        // "Unknown".
        printerInfo.put("product", deviceName);
        printerInfo.put("host", ipAddress);
        printerInfo.put("port", "");
        printerInfo.put("Serial Number", macAddress);
        printerInfo.put("Device Class", primaryDeviceType);
        printerInfo.put("Device Status", String.valueOf(status));

        PrintLog.logInfo("LWPrintDiscoverPrinter", "makePrinterInfoFromWifiP2pDevice: " + printerInfo.toString());

        return printerInfo;
    }

    /**
     * Handles scan results and the scan-finished notice registered by BluetoothDiscoveryTask; the
     * finished notice is only logged.
     */
    private final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                // Bonded devices were already reported by addBondedDevices, so they are skipped
                // here to avoid a second report.
                if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                    return;
                }

                BluetoothClass bc = device.getBluetoothClass();
                String btclass = "Unknown";
                if (bc != null) {
                    btclass = getDeviceClassName(bc.getDeviceClass());
                }
                PrintLog.logInfo(tag, "BluetoothDevice.ACTION_FOUND: Device name=" + device.getName() + ", MAC address=" + device.getAddress() + ", Device Class=" + btclass);

                // Same checks as for bonded devices: a Bluetooth class, a listener, and
                // isPrinterDevice.
                if (bc != null && listener != null && isPrinterDevice(device)) {
                    Map<String, String> printerInfo = makeBluetoothPrinterInfo(device);
                    synchronized (lock) {
                        listener.onPrinterFound(PrinterDiscovery.this, printerInfo);
                    }
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                PrintLog.logInfo(tag, "BluetoothDevice.ACTION_DISCOVERY_FINISHED");
            }
        }
    };

    /**
     * Results that arrive while no listener is set are dropped, not queued.
     */
    public void setListener(PrinterListener listener) {
        this.listener = listener;
    }

    /**
     * Entry point: clears both flags, starts Wi-Fi discovery with the Wi-Fi Direct chain and the
     * watchdog, then Bluetooth discovery when that type is selected.
     */
    public void startDiscover(Context ctx) {
        PrintLog.logInfo(tag, "startDiscover: starting...");

        // Stored before any task starts, because multicast lock acquisition, the cache, the Wi-Fi
        // Direct controller and receiver registration all use it.
        context = ctx;

        restarting = false;
        stopped = false;

        startWifiDiscovery(true);

        boolean isBluetoothSelected = false;
        if (connectionTypes.contains(ConnectionType.ConnectionTypeAll) || connectionTypes.contains(ConnectionType.ConnectionTypeBluetooth)) {
            isBluetoothSelected = true;
        }
        // The adapter lookup runs on the calling thread; the task only reads the stored result
        // after its delay.
        if (isBluetoothSelected) {
            bluetoothAvailable = initBluetoothAdapter();
            new BluetoothDiscoveryTask().execute();
        }

        PrintLog.logInfo(tag, "startDiscover: started");
    }

    /**
     * Tears discovery down in the order that keeps background work from restarting it: flag,
     * timer, wait, listener, then each transport.
     */
    public void stopDiscover() {
        PrintLog.logInfo(tag, "stopDiscover is called - restarting=" + restarting);

        // Set first so the timer, pending AsyncTasks and the restart path all see the stop and
        // return early.
        stopped = true;

        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        // Waits up to 10 seconds, polling every 100 ms, for a watchdog restart to finish, so JmDNS
        // is not closed while that restart is still creating it.
        long start = System.currentTimeMillis();
        while (restarting) {
            if (System.currentTimeMillis() - start > 10000) {
                break;
            }

            try {
                Thread.sleep(100);
            } catch (Exception e) {
            }
        }

        PrintLog.logInfo(tag, "stopDiscover: stopping...");

        // Cleared before the transports stop, so callbacks still in flight find no listener and
        // report nothing.
        listener = null;

        if (wifiDirect != null) {
            wifiDirect.stop();
            wifiDirect = null;
        }

        try {
            if (bluetoothAdapter != null) {
                if (bluetoothAdapter.isDiscovering()) {
                    bluetoothAdapter.cancelDiscovery();
                }
                bluetoothAdapter = null;
            }

        } catch (Exception e) {
        } finally {
            // Runs even if cancelling the scan failed; an exception, for example when the receiver
            // was never registered, is ignored.
            try {
                context.unregisterReceiver(bluetoothReceiver);

            } catch (Exception e) {
            }
        }

        // Closing JmDNS runs on an AsyncTask thread instead of the caller's thread; the log line
        // runs once the close has finished.
        new AsyncTask<Object, Object, Object>() {
            @Override
            protected Object doInBackground(Object... params) {
                stopBonjour();
                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                PrintLog.logInfo("LWPrintDiscoverPrinter", "stopDiscover: NsdManager closed");
            }

        }.execute();

        PrintLog.logInfo(tag, "stopDiscover: stopped");
    }

    /**
     * Maps a Bluetooth device class to a readable constant name for logs and the "Device Class"
     * field; unlisted values give "UNKNOWN".
     */
    private String getDeviceClassName(int device_class) {
        String str;

        switch (device_class) {
            case BluetoothClass.Device.COMPUTER_DESKTOP:
                str = "COMPUTER_DESKTOP";
                break;
            case BluetoothClass.Device.COMPUTER_HANDHELD_PC_PDA:
                str = "COMPUTER_HANDHELD_PC_PDA";
                break;
            case BluetoothClass.Device.COMPUTER_LAPTOP:
                str = "COMPUTER_LAPTOP";
                break;
            case BluetoothClass.Device.COMPUTER_PALM_SIZE_PC_PDA:
                str = "COMPUTER_PALM_SIZE_PC_PDA";
                break;
            case BluetoothClass.Device.COMPUTER_SERVER:
                str = "COMPUTER_SERVER";
                break;
            case BluetoothClass.Device.COMPUTER_UNCATEGORIZED:
                str = "COMPUTER_UNCATEGORIZED";
                break;
            case BluetoothClass.Device.COMPUTER_WEARABLE:
                str = "COMPUTER_WEARABLE";
                break;
            case BluetoothClass.Device.PHONE_CELLULAR:
                str = "PHONE_CELLULAR";
                break;
            case BluetoothClass.Device.PHONE_CORDLESS:
                str = "PHONE_CORDLESS";
                break;
            case BluetoothClass.Device.PHONE_ISDN:
                str = "PHONE_ISDN";
                break;
            case BluetoothClass.Device.PHONE_MODEM_OR_GATEWAY:
                str = "PHONE_MODEM_OR_GATEWAY";
                break;
            case BluetoothClass.Device.PHONE_SMART:
                str = "PHONE_SMART";
                break;
            case BluetoothClass.Device.PHONE_UNCATEGORIZED:
                str = "PHONE_UNCATEGORIZED";
                break;
            case BluetoothClass.Device.AUDIO_VIDEO_CAMCORDER:
                str = "AUDIO_VIDEO_CAMCORDER";
                break;
            case BluetoothClass.Device.AUDIO_VIDEO_CAR_AUDIO:
                str = "AUDIO_VIDEO_CAR_AUDIO";
                break;
            case BluetoothClass.Device.AUDIO_VIDEO_HANDSFREE:
                str = "AUDIO_VIDEO_HANDSFREE";
                break;
            case BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES:
                str = "AUDIO_VIDEO_HEADPHONES";
                break;
            case BluetoothClass.Device.AUDIO_VIDEO_HIFI_AUDIO:
                str = "AUDIO_VIDEO_HIFI_AUDIO";
                break;
            case BluetoothClass.Device.AUDIO_VIDEO_LOUDSPEAKER:
                str = "AUDIO_VIDEO_LOUDSPEAKER";
                break;
            case BluetoothClass.Device.AUDIO_VIDEO_MICROPHONE:
                str = "AUDIO_VIDEO_MICROPHONE";
                break;
            case BluetoothClass.Device.AUDIO_VIDEO_PORTABLE_AUDIO:
                str = "AUDIO_VIDEO_PORTABLE_AUDIO";
                break;
            case BluetoothClass.Device.AUDIO_VIDEO_SET_TOP_BOX:
                str = "AUDIO_VIDEO_SET_TOP_BOX";
                break;
            case BluetoothClass.Device.AUDIO_VIDEO_UNCATEGORIZED:
                str = "AUDIO_VIDEO_UNCATEGORIZED";
                break;
            case BluetoothClass.Device.AUDIO_VIDEO_VCR:
                str = "AUDIO_VIDEO_VCR";
                break;
            case BluetoothClass.Device.AUDIO_VIDEO_VIDEO_CAMERA:
                str = "AUDIO_VIDEO_VIDEO_CAMERA";
                break;
            case BluetoothClass.Device.AUDIO_VIDEO_VIDEO_CONFERENCING:
                str = "AUDIO_VIDEO_VIDEO_CONFERENCING";
                break;
            case BluetoothClass.Device.AUDIO_VIDEO_VIDEO_DISPLAY_AND_LOUDSPEAKER:
                str = "AUDIO_VIDEO_VIDEO_DISPLAY_AND_LOUDSPEAKER";
                break;
            case BluetoothClass.Device.AUDIO_VIDEO_VIDEO_GAMING_TOY:
                str = "AUDIO_VIDEO_VIDEO_GAMING_TOY";
                break;
            case BluetoothClass.Device.AUDIO_VIDEO_VIDEO_MONITOR:
                str = "AUDIO_VIDEO_VIDEO_MONITOR";
                break;
            case BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET:
                str = "AUDIO_VIDEO_WEARABLE_HEADSET";
                break;
            case BluetoothClass.Device.HEALTH_BLOOD_PRESSURE:
                str = "HEALTH_BLOOD_PRESSURE";
                break;
            case BluetoothClass.Device.HEALTH_DATA_DISPLAY:
                str = "HEALTH_DATA_DISPLAY";
                break;
            case BluetoothClass.Device.HEALTH_GLUCOSE:
                str = "HEALTH_GLUCOSE";
                break;
            case BluetoothClass.Device.HEALTH_PULSE_OXIMETER:
                str = "HEALTH_PULSE_OXIMETER";
                break;
            case BluetoothClass.Device.HEALTH_PULSE_RATE:
                str = "HEALTH_PULSE_RATE";
                break;
            case BluetoothClass.Device.HEALTH_THERMOMETER:
                str = "HEALTH_THERMOMETER";
                break;
            case BluetoothClass.Device.HEALTH_UNCATEGORIZED:
                str = "HEALTH_UNCATEGORIZED";
                break;
            case BluetoothClass.Device.HEALTH_WEIGHING:
                str = "HEALTH_WEIGHING";
                break;
            case BluetoothClass.Device.TOY_CONTROLLER:
                str = "TOY_CONTROLLER";
                break;
            case BluetoothClass.Device.TOY_DOLL_ACTION_FIGURE:
                str = "TOY_DOLL_ACTION_FIGURE";
                break;
            case BluetoothClass.Device.TOY_GAME:
                str = "TOY_GAME";
                break;
            case BluetoothClass.Device.TOY_ROBOT:
                str = "TOY_ROBOT";
                break;
            case BluetoothClass.Device.TOY_UNCATEGORIZED:
                str = "TOY_UNCATEGORIZED";
                break;
            case BluetoothClass.Device.TOY_VEHICLE:
                str = "TOY_VEHICLE";
                break;
            case BluetoothClass.Device.WEARABLE_GLASSES:
                str = "WEARABLE_GLASSES";
                break;
            case BluetoothClass.Device.WEARABLE_HELMET:
                str = "WEARABLE_HELMET";
                break;
            case BluetoothClass.Device.WEARABLE_JACKET:
                str = "WEARABLE_JACKET";
                break;
            case BluetoothClass.Device.WEARABLE_PAGER:
                str = "WEARABLE_PAGER";
                break;
            case BluetoothClass.Device.WEARABLE_UNCATEGORIZED:
                str = "WEARABLE_UNCATEGORIZED";
                break;
            case BluetoothClass.Device.WEARABLE_WRIST_WATCH:
                str = "WEARABLE_WRIST_WATCH";
                break;
            // Same value isPrinterDevice requires, labelled here for the reported class name.
            case 1664:
                str = "PRINTER";
                break;
            default:
                str = "UNKNOWN";
        }

        return str;
    }
}
