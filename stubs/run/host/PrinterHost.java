// Part of the app's start (stubs/run-app): the host lines around the label printer (the stand-in
// printer, the search screen, Bluetooth).
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Parcel;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.app.sc_realsense_app.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.IOException;
import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import printer.PrinterSearchActivity;
import standin.StandInPrinter;

final class PrinterHost {
    /** How long the search screen is given before its rows are read, and at most. */
    private static final long SEARCH_MIN_MS = 8_000;
    private static final long SEARCH_MAX_MS = 20_000;
    /** Rows unchanged for this long end the wait (after SEARCH_MIN_MS). */
    private static final long SEARCH_STABLE_MS = 1_500;
    /** Bluetooth class of a printer: major class imaging, device class printer (0x680). */
    private static final int PRINTER_CLASS = 1664;

    private final AppHost app;
    private final List<StandInPrinter> printers = new ArrayList<>();

    PrinterHost(AppHost app) {
        this.app = app;
        // The phone is on Wi-Fi with this machine's loopback address, so the search browses there.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getLoopbackAddress());
        WifiManager wifi = (WifiManager) app.activity.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setConnectionInfo(info);
    }

    /** Carries out one host line; false when the line is not a printer one. */
    boolean handle(String[] words) throws Exception {
        switch (words[1]) {
            case "printer":
                printers.add(new StandInPrinter(words[2], Integer.parseInt(words[3])));
                System.out.println("host printer " + words[2] + " at "
                        + InetAddress.getLoopbackAddress().getHostAddress() + " port " + StandInPrinter.PORT);
                return true;
            case "pick":
                search(Integer.parseInt(words[2]));
                return true;
            case "cancel":
                search(-1);
                return true;
            case "bluetooth":
                bluetooth(words[2]);
                return true;
            case "bluetooth-printer":
                bluetoothPrinter(words[2], words[3]);
                return true;
            case "bluetooth-answer":
                bluetoothAnswer(words[2].equals("ok"));
                return true;
            default:
                return false;
        }
    }

    /**
     * Opens the search screen the app asked for, waits for discovery, prints its rows, then taps
     * row n (n < 0: goes back). The screen's result goes back to MainActivity.
     */
    private void search(int n) throws Exception {
        IntentForResult started = nextStarted(PrinterSearchActivity.class.getName());
        if (started == null) {
            return;
        }
        ActivityController<PrinterSearchActivity> screen =
                Robolectric.buildActivity(PrinterSearchActivity.class, started.intent).setup();
        ListView list = screen.get().findViewById(R.id.search_list_view);
        List<String> rows = waitForRows(list, n + 1);
        for (int i = 0; i < rows.size(); i++) {
            System.out.println("row " + i + ": " + rows.get(i).replace(System.lineSeparator(), " | "));
        }
        if (n >= 0 && n < rows.size()) {
            shadowOf(list).performItemClick(n);
        } else {
            if (n >= 0) {
                System.out.println("host pick: no row " + n + ", going back");
            }
            screen.get().onBackPressed();
        }
        screen.pause();
        deliver(started, screen.get());
        screen.stop().destroy();
    }

    /** Rows of the list once discovery has had its time and the list has settled. */
    private static List<String> waitForRows(ListView list, int wanted) throws InterruptedException {
        long start = System.currentTimeMillis();
        long changed = start;
        int count = -1;
        while (true) {
            tick();
            long now = System.currentTimeMillis();
            if (list.getAdapter().getCount() != count) {
                count = list.getAdapter().getCount();
                changed = now;
            }
            boolean settled = now - start >= SEARCH_MIN_MS && now - changed >= SEARCH_STABLE_MS
                    && count >= wanted;
            if (settled || now - start >= SEARCH_MAX_MS) {
                break;
            }
        }
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.add(String.valueOf(adapter.getItem(i)));
        }
        return rows;
    }

    /** Lets 50 ms pass on the main looper's clock and in real time, so posted updates run. */
    private static void tick() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        Thread.sleep(50);
    }

    /** Android's delivery of a finished screen's result to the activity that started it. */
    private void deliver(IntentForResult started, Activity screen) {
        shadowOf(app.activity).receiveResult(started.intent, shadowOf(screen).getResultCode(),
                shadowOf(screen).getResultIntent());
        AppRunner.idleMainLooper();
    }

    /** Takes the screen the app started for a result; null (and a line) when it is another. */
    private IntentForResult nextStarted(String className) {
        IntentForResult started = shadowOf(app.activity).getNextStartedActivityForResult();
        // Taken from the plain list too, so later calls wait for their own replies again.
        shadowOf(app.activity).getNextStartedActivity();
        String what = started == null ? null : started.intent.getComponent() != null
                ? started.intent.getComponent().getClassName() : started.intent.getAction();
        if (!className.equals(what)) {
            System.out.println("host: the app did not open " + className + " (opened: " + what + ")");
            return null;
        }
        return started;
    }

    private void bluetooth(String state) {
        ShadowBluetoothAdapter.setIsBluetoothSupported(!state.equals("none"));
        if (!state.equals("none")) {
            shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(state.equals("on"));
        }
    }

    /** A device paired with the phone whose Bluetooth class is the printer one. */
    private void bluetoothPrinter(String name, String mac) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            System.out.println("host bluetooth-printer: the phone has no Bluetooth");
            return;
        }
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName(name);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        Parcel parcel = Parcel.obtain();
        parcel.writeInt(PRINTER_CLASS);
        parcel.setDataPosition(0);
        shadowOf(device).setBluetoothClass(BluetoothClass.CREATOR.createFromParcel(parcel));
        parcel.recycle();
        Set<BluetoothDevice> bonded = new HashSet<>(adapter.getBondedDevices());
        bonded.add(device);
        shadowOf(adapter).setBondedDevices(bonded);
    }

    /** The user's answer to the enable prompt: ok turns the adapter on, then the result goes back. */
    private void bluetoothAnswer(boolean ok) {
        IntentForResult prompt = nextStarted(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        if (prompt == null) {
            return;
        }
        if (ok) {
            shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        }
        shadowOf(app.activity).receiveResult(prompt.intent,
                ok ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
        AppRunner.idleMainLooper();
    }

    void close() {
        for (StandInPrinter printer : printers) {
            try {
                printer.close();
            } catch (IOException e) {
                System.out.println("host: stand-in printer did not close: " + e);
            }
        }
    }
}
