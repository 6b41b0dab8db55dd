/*
 * Tests the printer search end to end: calls sent through DartSide on the "com.printer" channel
 * make MainActivity start PrinterSearchActivity, and the Search helper runs that screen, reads its
 * list, taps a row and hands the screen's result back to MainActivity. Setup gives the Wi-Fi
 * connection the loopback address and registers one bonded Bluetooth device, so its row appears
 * beside printers found over the network. Each StandInPrinter a test adds to printers is closed
 * after the test. Replies to startLwPrinterActivity are read only after a result has been
 * delivered.
 */
package printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Parcel;
import android.widget.ListView;

import com.app.sc_realsense_app.DartSide;
import com.app.sc_realsense_app.MainActivity;
import com.app.sc_realsense_app.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import standin.StandInPrinter;

/**
 * The printer search through MainActivity and the Dart side: printers found over real
 * mDNS on the loopback (run inside stubs/netns) and paired Bluetooth printers.
 */
@RunWith(RobolectricTestRunner.class)
public class PrinterSearchTest {
    private static final String LOOPBACK = InetAddress.getLoopbackAddress().getHostAddress();

    /**
     * Closed in closePrinters; a printer the test closes itself must be removed from here first,
     * or it would be closed twice.
     */
    private final List<StandInPrinter> printers = new ArrayList<>();
    private MainActivity main;

    @Before
    public void phone() throws Exception {
        // The Wi-Fi info is set on the WifiManager after MainActivity is built but before any
        // search screen starts, so a search reads the loopback address.
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getLoopbackAddress());
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf((WifiManager) main.getApplicationContext().getSystemService(Context.WIFI_SERVICE))
                .setConnectionInfo(wifi);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(device).setName("LW-600P-BT");
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        // setDataPosition(0) rewinds the parcel so createFromParcel reads the int just written;
        // without it the read starts after that int.
        Parcel parcel = Parcel.obtain();
        parcel.writeInt(1664);
        parcel.setDataPosition(0);
        shadowOf(device).setBluetoothClass(BluetoothClass.CREATOR.createFromParcel(parcel));
        // This is the only bonded device, so each search lists it as "LW-600P-BT |
        // 00:11:22:33:44:55 | PRINTER".
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
    }

    @After
    public void closePrinters() throws Exception {
        for (StandInPrinter printer : printers) {
            printer.close();
        }
    }

    @Test
    public void searchListsSupportedPrintersAndAnswersThePickedName() throws Exception {
        printers.add(new StandInPrinter("LW-600P", 4));
        printers.add(new StandInPrinter("XX-100", "XX-100", 4, 9101));
        // The array is read only after tap has delivered the screen's result.
        String[] reply = call("startLwPrinterActivity");
        Search search = new Search();
        search.waitFor(rows -> rows.contains("LW-600P | " + LOOPBACK + " | _pdl-datastream._tcp.local."));
        search.waitFor(rows -> rows.contains("LW-600P-BT | 00:11:22:33:44:55 | PRINTER"));
        // A printer without a serial number, reported twice, is listed once.
        Map<String, String> noSerial = new HashMap<>();
        noSerial.put("name", "LW-700");
        noSerial.put("host", LOOPBACK);
        // The same map without a "Serial Number" key is passed straight to the screen's listener
        // twice, as if discovery had reported it twice.
        search.screen.listener.onPrinterFound(search.screen.discovery, noSerial);
        search.screen.listener.onPrinterFound(search.screen.discovery, noSerial);
        search.settle();
        // Three rows: LW-600P over the network, LW-600P-BT over Bluetooth and LW-700 once, with no
        // XX-100.
        assertEquals(3, search.rows().size());
        assertFalse(search.rows().toString().contains("XX-100"));

        search.tap(search.rows().indexOf("LW-600P | " + LOOPBACK + " | _pdl-datastream._tcp.local."));
        assertEquals("success LW-600P", reply[0]);
        assertEquals("success LW-600P", call("getPrinterName")[0]);
        // Picking the printer answers its name but leaves isConnected at -1.
        assertEquals("success -1", call("isConnected")[0]);
    }

    @Test
    public void printerReportedTwiceIsListedOnceAndRemovedOneLeaves_cancelKeepsTheChoice() throws Exception {
        call("startLwPrinterActivity");
        Search first = new Search();
        // With no printer on the network, the one row is the bonded Bluetooth device, so tap(0)
        // picks it.
        first.waitFor(rows -> rows.size() == 1);
        first.tap(0);
        assertEquals("success LW-600P-BT", call("getPrinterName")[0]);

        StandInPrinter printer = new StandInPrinter("LW-600P", 4);
        printers.add(printer);
        String[] reply = call("startLwPrinterActivity");
        Search search = new Search();
        search.waitFor(rows -> rows.size() == 2);
        Map<String, String> again = new HashMap<>();
        again.put("name", "LW-600P");
        again.put("host", LOOPBACK);
        // An empty serial number, reported again, must not add a second LW-600P row.
        again.put("Serial Number", "");
        search.screen.listener.onPrinterFound(search.screen.discovery, again);
        search.settle();
        assertEquals(2, search.rows().size());

        printers.remove(printer);
        printer.close();
        // After the printer closes, only the Bluetooth row is left once its network row drops off
        // the list.
        search.waitFor(rows -> rows.size() == 1);
        assertEquals("[LW-600P-BT | 00:11:22:33:44:55 | PRINTER]", search.rows().toString());

        search.screen.onBackPressed();
        search.deliver();
        // Backing out answers null, and the choice made with the first search is kept.
        assertEquals("success null", reply[0]);
        assertEquals("success LW-600P-BT", call("getPrinterName")[0]);
    }

    private String[] call(String method) {
        // The call passes null arguments.
        return DartSide.send(main, "com.printer", method, null);
    }

    /** The search screen MainActivity started, run as Android would run it. */
    private final class Search {
        /**
         * Takes the next activity started for result, so each Search must be built after its own
         * startLwPrinterActivity call.
         */
        final IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        final ActivityController<PrinterSearchActivity> controller =
                Robolectric.buildActivity(PrinterSearchActivity.class, started.intent).setup();
        final PrinterSearchActivity screen = controller.get();
        final ListView list = screen.findViewById(R.id.search_list_view);

        /** What the list shows, one line per row. */
        List<String> rows() {
            List<String> rows = new ArrayList<>();
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                // An item holds its fields on separate lines; joining them with " | " lets a whole
                // row be compared as one string.
                rows.add(((String) list.getAdapter().getItem(i)).replace(System.lineSeparator(), " | "));
            }
            return rows;
        }

        /** Lets discovery run (the main looper's clock with it) until the rows match; 30 s at most. */
        void waitFor(Predicate<List<String>> wanted) throws InterruptedException {
            long end = System.currentTimeMillis() + 30_000;
            while (!wanted.test(rows())) {
                assertTrue("rows: " + rows(), System.currentTimeMillis() < end);
                // idleFor moves the main looper's clock forward, and the sleep gives discovery 50
                // ms of real time, so each round advances both clocks.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(50);
            }
        }

        void settle() throws InterruptedException {
            long end = System.currentTimeMillis() + 1_500;
            // The predicate ignores the rows, so settle always waits 1.5 s, which lets repeated
            // reports arrive before the rows are counted.
            waitFor(rows -> System.currentTimeMillis() >= end);
        }

        void tap(int row) {
            // deliver must follow the click, since the result reaches MainActivity only through
            // receiveResult.
            shadowOf(list).performItemClick(row);
            deliver();
        }

        /** The finished screen's result goes back to MainActivity, then the screen is destroyed. */
        void deliver() {
            // The screen is paused before MainActivity receives its result, then stopped and
            // destroyed, in the order Android follows when a screen finishes.
            controller.pause();
            shadowOf(main).receiveResult(started.intent, shadowOf(screen).getResultCode(),
                    shadowOf(screen).getResultIntent());
            controller.stop().destroy();
        }
    }
}
