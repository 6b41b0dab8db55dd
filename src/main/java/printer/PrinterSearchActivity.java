/*
 * Shows a list of printers found by network service discovery and returns the tapped one's details
 * to the activity that started it. PrinterDiscovery reports arrivals and departures to the inner
 * listener, which updates the printers list at once and queues the matching change to displayNames
 * through the handler. Rows are added and removed at the same positions in both lists, so a
 * clicked row position indexes printers. Discovery starts in onCreate and stops in onDestroy.
 */
package printer;

import android.app.Activity;
import android.content.Intent;
import android.net.wifi.p2p.WifiP2pDevice;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.app.sc_realsense_app.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.labelprinter.PrinterDiscovery;
import app.labelprinter.PrinterListener;

public class PrinterSearchActivity extends Activity {

    /**
     * Joins the lines of each row's display text.
     */
    private static final String lineSeparator = System.getProperty("line.separator");

    DiscoveryListener listener;
    PrinterDiscovery discovery;
    /**
     * DNS-SD service type in the local domain; it is the only type handed to PrinterDiscovery.
     */
    private String serviceType = "_pdl-datastream._tcp.local.";

    ArrayAdapter<String> adapter;
    ListView listView;
    Handler handler = new Handler();
    /**
     * Backs the adapter, so row n on screen is item n of this list.
     */
    List<String> displayNames = new ArrayList<>();
    /**
     * Parallel to displayNames: item n here holds the full details for row n.
     */
    List<PrinterInfo> printers = new ArrayList<>();

    /**
     * Static forwarders let the inner listener reach the private queueing methods.
     */
    static void postAddItem(PrinterSearchActivity activity, String name) {
        activity.addItem(name);
    }

    static void postRemoveItem(PrinterSearchActivity activity, int index) {
        activity.removeItem(index);
    }

    static String getLineSeparator() {
        return lineSeparator;
    }

    public PrinterSearchActivity() {
        super();
    }

    private void addItem(final String name) {
        // Posting moves the change onto the handler's thread, and the adapter is notified only
        // after its backing list has changed.
        handler.postDelayed(
            new Runnable() {
                public void run() {
                    displayNames.add(name);
                    adapter.notifyDataSetChanged();
                }
            },
            1
        );
    }

    private void removeItem(final int index) {
        handler.postDelayed(
            new Runnable() {
                public void run() {
                    // The index is captured when the change is queued and applied after any
                    // changes posted before it, in posting order.
                    displayNames.remove(index);
                    adapter.notifyDataSetChanged();
                }
            },
            1
        );
    }

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        listView = this.findViewById(R.id.search_list_view);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, displayNames);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                String printer = (String) adapterView.getItemAtPosition(position);
                // Extras go on the intent that started this activity, which is handed back with
                // the result; a null field is sent as an empty string.
                Intent intent = getIntent();
                intent.putExtra("name", printers.get(position).getName() != null ? printers.get(position).getName() : "");
                intent.putExtra("product", printers.get(position).getProduct() != null ? printers.get(position).getProduct() : "");
                intent.putExtra("usbmdl", printers.get(position).getUsbModel() != null ? printers.get(position).getUsbModel() : "");
                intent.putExtra("host", printers.get(position).getHost() != null ? printers.get(position).getHost() : "");
                intent.putExtra("port", printers.get(position).getPort() != null ? printers.get(position).getPort() : "");
                intent.putExtra("type", printers.get(position).getType() != null ? printers.get(position).getType() : "");
                intent.putExtra("domain", printers.get(position).getDomain() != null ? printers.get(position).getDomain() : "");
                // Extra names match the discovery info keys, spaces included.
                intent.putExtra("Serial Number", printers.get(position).getSerialNumber() != null ? printers.get(position).getSerialNumber() : "");
                intent.putExtra("Device Class", printers.get(position).getDeviceClass() != null ? printers.get(position).getDeviceClass() : "");
                intent.putExtra("Device Status", printers.get(position).getDeviceStatus() != null ? printers.get(position).getDeviceStatus() : "");
                setResult(RESULT_OK, intent);
                // Ending the activity delivers RESULT_OK and the intent to the caller.
                finish();
            }
        });

        // Only one service type is searched. The listener is passed to setListener before
        // startDiscover is called with this activity.
        List<String> serviceTypes = new ArrayList<>();
        serviceTypes.add(this.serviceType);
        this.discovery = new PrinterDiscovery(serviceTypes);
        this.listener = new DiscoveryListener();
        this.discovery.setListener(this.listener);
        this.discovery.startDiscover(this);
    }

    public void onDestroy()
    {
        // The null check skips stopDiscover() when discovery was never set or was already released.
        if (this.discovery != null) {
            this.discovery.stopDiscover();
            this.discovery = null;
        }
        super.onDestroy();
    }

    /**
     * Receives discovery callbacks; both methods change printers directly and queue the matching
     * display change.
     */
    class DiscoveryListener implements PrinterListener {

        public DiscoveryListener() {
            super();
        }

        @Override
        public void onPrinterRemoved(PrinterDiscovery discovery, Map<String, String> info) {
            // Removal matches on name only, so the first printer with that name is removed even if
            // others share it.
            String name = info.get("name");
            int deleteIndex = -1;
            for(int i=0; i<printers.size(); i++) {
                if(name.equals(printers.get(i).getName())) {
                    deleteIndex = i;
                    break;
                }
            }
            if(deleteIndex >= 0) {
                // The display row is queued for removal at the same index that is taken out of
                // printers, keeping both lists aligned.
                postRemoveItem(PrinterSearchActivity.this, deleteIndex);
                printers.remove(deleteIndex);
            }
        }

        @Override
        public void onPrinterFound(PrinterDiscovery discovery, Map<String, String> info) {

            // A printer already listed with the same name, host and serial number is ignored;
            // TextUtils.equals treats two nulls as equal, so entries missing these keys still
            // match.
            for (PrinterInfo printer : printers) {
                if(TextUtils.equals(printer.getName(), info.get("name")) &&
                        TextUtils.equals(printer.getHost(), info.get("host")) &&
                        TextUtils.equals(printer.getSerialNumber(), info.get("Serial Number"))) {
                    return;
                }
            }

            String type = info.get("type");
            String deviceStatus = info.get("Device Status");

            PrinterInfo printerInfo = new PrinterInfo();
            printerInfo.setName(info.get("name"));
            printerInfo.setProduct(info.get("product"));
            printerInfo.setUsbModel(info.get("usbmdl"));
            printerInfo.setHost(info.get("host"));
            printerInfo.setPort(info.get("port"));
            printerInfo.setType(type);
            printerInfo.setDomain(info.get("domain"));
            printerInfo.setSerialNumber(info.get("Serial Number"));
            printerInfo.setDeviceClass(info.get("Device Class"));
            printerInfo.setDeviceStatus(deviceStatus);
            // printers grows at once, while its row is appended later through the handler.
            printers.add(printerInfo);

            // Row text: with no serial number it shows name, host and type; with a serial number
            // but no status, name, serial number and device class; otherwise name, serial number
            // and a status label.
            if (TextUtils.isEmpty(printerInfo.getSerialNumber())) {
                String display = info.get("name") + getLineSeparator() + info.get("host") + getLineSeparator() + info.get("type");
                postAddItem(PrinterSearchActivity.this, display);
            } else if (TextUtils.isEmpty(deviceStatus)) {
                String display = info.get("name") + getLineSeparator() + info.get("Serial Number") + getLineSeparator() + info.get("Device Class");
                postAddItem(PrinterSearchActivity.this, display);
            } else {
                int statusInt = -1;
                try {
                    // E.g. "3" parses to 3 and shows "Available"; a non-numeric status keeps -1,
                    // which shows "Unknown".
                    statusInt = Integer.parseInt(deviceStatus);
                } catch (NumberFormatException exp) {
                }
                String statusName = statusName(statusInt);
                String display =
                        info.get("name") + getLineSeparator() +
                                info.get("Serial Number") + getLineSeparator() +
                                statusName;
                postAddItem(PrinterSearchActivity.this, display);
            }
        }

        /**
         * Only the Wi-Fi Direct peer status codes 0 to 4 (WifiP2pDevice.CONNECTED to UNAVAILABLE)
         * have labels, e.g. 3 gives "Available". Anything else gives "Unknown".
         */
        private String statusName(int statusInt) {
            switch (statusInt) {
                case WifiP2pDevice.CONNECTED:
                    return "Connected";
                case WifiP2pDevice.AVAILABLE:
                    return "Available";
                case WifiP2pDevice.INVITED:
                    return "Invited";
                case WifiP2pDevice.UNAVAILABLE:
                    return "Unavailable";
                case WifiP2pDevice.FAILED:
                    return "Failed";
                default:
                    return "Unknown";
            }
        }

    }

}
