/*
 * Adapts BluetoothChannel to the PrinterConnection calls used for printing. open resolves the
 * device from the "Serial Number" property, sends use per-call write timeouts, and receive and
 * readResponse read back. While the printing flag is set, close keeps the link up and open reuses
 * a connected channel, so a job holds one socket until endJob clears the flag and closes. An open
 * within 500 ms of construction or a close is delayed first.
 */
package app.printer;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import app.labelprinter.PrintLog;
import app.labelprinter.PrinterModels;

import java.util.Map;
import java.util.Set;

public class BluetoothConnection extends PrinterConnection {
    private final String tag = getClass().getSimpleName();

    private BluetoothAdapter adapter;
    private BluetoothChannel channel;
    /**
     * Cleared by a successful open; while it is true, readResponse stops after its first empty
     * poll.
     */
    boolean notConnected;
    long lastActionTime;  // to handle the case of multiple operation with in short time

    public BluetoothConnection(Map<String, String> properties) {
        super(properties);
        // Replaces the protocol made by the superclass, so statusLength is set again on the new
        // instance.
        protocol = new BufferedPrinterDevice(this);
        protocol.statusLength = new PrinterModels().getStatusLength(this.properties.get("usbmdl"));
        notConnected = true;
        this.adapter= BluetoothAdapter.getDefaultAdapter();
        channel = new BluetoothChannel(this);
        lastActionTime = System.currentTimeMillis();
    }

    @Override
    public boolean close() {
        // While printing, close does nothing but still reports success, and lastActionTime is left
        // unchanged.
        if(this.printing){
            PrintLog.logInfo(tag, "It is not closed during printing.");
            return true;
        }

        if(channel != null) {
            channel.close();
        }
        lastActionTime = System.currentTimeMillis();
        return true;
    }

    @Override
    public boolean endJob() {
        // The flag must be cleared first, or close would keep the socket open.
        printing = false;
        return close();
    }

    @Override
    public boolean open() {
        String addr = properties.get("Serial Number");

        if (this.adapter == null) {
            return false;
        }

        if (printing && this.channel.isConnected()) {
            PrintLog.logInfo(tag, "Bluetooth socket is already open, but does not open.");
            notConnected = false;
            return true;
        }

        // to handle the case of multiple operation with in short time
        if (System.currentTimeMillis() - lastActionTime < 500) {
            try {
                Thread.sleep(500);
            } catch (Exception e) {
            }
        }

        BluetoothDevice device = adapter.getRemoteDevice(addr);
        boolean ans = channel.connect(device);
        if (ans) notConnected = false;
        return ans;
    }

    @Override
    public boolean receive(byte[] buf, int len) {
        // Gives each read call 60 s and returns true only when all len bytes arrived, since
        // readFully returns an empty array otherwise. buf must hold at least len bytes.
        byte[] readData = this.channel.readFully(len, 60000);
        if (readData.length > 0) {
            System.arraycopy(readData, 0, buf, 0, readData.length);
            return true;
        }
        return false;
    }

    @Override
    public byte[] readResponse(int timeoutMSec) {
        // A value of 0 means 60 s. available() does not block, so the loop polls every 100 ms
        // until data arrives, a read fails (null), the deadline passes or notConnected is set. For
        // example, a timeout of 1000 gives about ten polls.
        if (timeoutMSec == 0) {
            timeoutMSec = 1000 * 60;
        }

        long start = System.currentTimeMillis();
        while (true) {

            byte[] buf = this.channel.readAvailable(1000 * 20);
            if (buf == null) {
                return null;
            }

            if (buf.length > 0) {
                return buf;
            }

            if (System.currentTimeMillis() - start > timeoutMSec) {
                break;
            }

            if (notConnected) {
                break;
            }

            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }
        }
        return null;
    }

    @Override
    public boolean send(byte[] data, int len) {
        return sendBuffer(data, len, false);
    }

    @Override
    public boolean sendBuffer(byte[] buf, int len, boolean isPrinterCommand) {
        boolean ans = false;
        try {
            // An empty buf sends nothing and returns false. Only the first len bytes are written,
            // with a 60 s watchdog for printer commands and 20 s otherwise; a len beyond buf makes
            // arraycopy throw, which is logged and returns false.
            if (buf.length > 0) {
                byte[] tmp = new byte[len];
                System.arraycopy(buf, 0, tmp, 0, len);
                if (isPrinterCommand) {
                    ans = channel.write(tmp, 1000 * 60);
                } else {
                    ans = channel.write(tmp, 1000 * 20);
                }
            }
        } catch (Exception e) {
            PrintLog.logWarningWithThrowable(tag, "", e);
        }
        return ans;
    }

    /**
     * True only when the adapter exists and is on, and a bonded device's address equals the
     * "Serial Number" property as an exact string.
     */
    public boolean isPaired() {
        if (this.adapter == null) {
            return false;
        }
        Set<BluetoothDevice> devices = adapter.getBondedDevices();
        if (adapter.isEnabled() == false || devices.size() == 0) {
            return false;
        }

        String addr = properties.get("Serial Number");
        for (BluetoothDevice dev : devices) {
            if (dev.getAddress().equals(addr)) {
                return true;
            }
        }
        return false;
    }
}
