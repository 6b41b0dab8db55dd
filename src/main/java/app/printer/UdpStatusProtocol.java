/*
 * Implements the printer's status exchanges over UdpConnection datagrams. Each query has
 * commandFilter.filter fill toSend for a numeric request code, then sends its first 32 bytes
 * through sendAndReceive and reads a reply whose payload starts at offset 32. openAccess and
 * closeAccess set accessGranted, and most later requests pass it to filter.
 */
package app.printer;

import app.labelprinter.PrintLog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class UdpStatusProtocol extends PrinterDevice {
    private final String tag = getClass().getSimpleName();

    byte[] statusBuffer = new byte[8];
    boolean accessGranted = false; // デバイスコネクションclose or open成功で有効になる

    public UdpStatusProtocol(PrinterConnection connection) {
        super(connection);
    }

    /**
     * Makes up to `repeat` attempts. Each attempt opens, sends lenKey bytes, reads lenBuf bytes
     * and closes again. A failed open ends everything at once with no retry. A failed exchange
     * waits 100 ms and then 1000 ms, so 10 attempts spend at least 11 s sleeping. An interrupt
     * during these waits ends the attempts with false and keeps the thread's interrupt flag.
     */
    private boolean sendAndReceive(byte[] key, int lenKey, byte[] buf, int lenBuf, int repeat) {
        boolean ans = false;
        for (int i = 0; i < repeat; i++) {
            if (connection.open() == false) {
                PrintLog.logInfo(tag, "sendAndReceive[" + i + "]: deviceConnection open error");
                return false;
            }

            // Runs a single pass, so rp is always 0 in the log lines.
            for (int rp = 0; rp < 1; rp++) {

                PrintLog.logInfo(tag, "sendAndReceive[" + rp + "]: sendLength(" + i + "," + rp + ")=" + lenKey);

                if (connection.send(key, lenKey)) {
                    // Zeroing before each receive makes bytes past a short datagram read as 0
                    // rather than leftovers of an earlier attempt.
                    Arrays.fill(buf, (byte)0);
                    if (connection.receive(buf, lenBuf)) {
                        PrintLog.logInfo(tag, "sendAndReceive[" + rp + "]: receiveLength(" + i + "," + rp + ")=" + lenBuf);
                        ans = true;
                        break;
                    }
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }

            if (ans) {
                connection.close();
                break;
            } else {
                connection.close();
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return false;
                }
            }
        }

        PrintLog.logInfo(tag, "sendAndReceive: Result: " + ans);

        return ans;
    }

    /**
     * Code 5 with three attempts. On success, payload offsets 32 to 95 go to parseModelInfo; on
     * failure the result is null.
     */
    @Override
    public Map<String, String> getModelInfo() {
        byte[] toSend = new byte[256];
        byte[] toRecv = new byte[256];
        commandFilter.filter(5, toSend, toRecv, statusBuffer, accessGranted, encodeStatusCode());

        byte[] buf = new byte[256];
        return sendAndReceive(toSend, 32, buf, 32 + 64, 3) ? parseModelInfo(Arrays.copyOfRange(buf, 32, 32 + 64)) : null;
    }

    /**
     * Code 256 with ten attempts and one payload byte. The result is true only when bit 0x10 of
     * that byte is set, so 0x30 gives true and 0x20 gives false; a failed exchange gives false.
     */
    @Override
    public boolean isSupported() {
        byte[] toSend = new byte[256];
        byte[] toRecv = new byte[256];
        commandFilter.filter(256, toSend, toRecv, statusBuffer, accessGranted, encodeStatusCode());

        byte[] buf = new byte[256];
        return sendAndReceive(toSend, 32, buf, 32+1, 10) && (buf[32] & 0x10) == 0x10;
    }

    @Override
    public Map<String, Integer> getStatusMap() {
        HashMap<String, Integer> status = new HashMap<>();
        byte[] toSend = new byte[256];
        byte[] toRecv = new byte[256];
        commandFilter.filter(1, toSend, toRecv, statusBuffer, accessGranted, encodeStatusCode());

        byte[] buf = new byte[256];
        // Reads 32 + statusLength bytes but hands offsets 32..255 to parseStatus, so bytes past the
        // reply are zero. On failure the result is an empty map, not null.
        return sendAndReceive(toSend, 32, buf, 32 + statusLength, 10) ? parseStatus(Arrays.copyOfRange(buf, 32, 256)) : status;
    }

    /**
     * Runs the full ten-attempt getStatusMap.
     */
    @Override
    public Map<String, Integer> getStatusMapWithShortWait() {
        return getStatusMap();
    }

    /**
     * Ignores the given map and returns a fresh getStatusMap result.
     */
    @Override
    public Map<String, Integer> getStatusMapFiltered(Map<String, Integer> status) {
        return getStatusMap();
    }

    /**
     * Code 3, always sent with the access flag true. Success needs the second payload byte
     * (buf[33]) to be 0, and sets accessGranted just as openAccess does; any other reply or failed
     * exchange clears it.
     */
    @Override
    public DeviceAccessStatus closeAccess() {
        byte[] toSend = new byte[256];
        byte[] toRecv = new byte[256];
        byte[] buf = new byte[256];

        boolean ok = false;
        commandFilter.filter(3, toSend, toRecv, statusBuffer, true, encodeStatusCode());
        if (sendAndReceive(toSend, 32, buf, 32+3, 10)) {
            if (buf[32 + 1] == 0) {
                PrintLog.logInfo(tag, "release success");
                ok = true;
            } else {
                PrintLog.logInfo(tag, "release access failed");
            }
        }

        if (ok) {
            accessGranted = true;
            return DeviceAccessStatus.DeviceAccessStatusConnectionSuccess;
        } else {
            accessGranted = false;
            return DeviceAccessStatus.DeviceAccessStatusConnectionFailure;
        }
    }


    /**
     * A two-step handshake: code 2 with the flag false, then code 4 with the flag true, sent only
     * if the first reply has buf[33] == 0. The second reply must also have buf[33] == 0. Each step
     * makes up to ten attempts.
     */
    @Override
    public DeviceAccessStatus openAccess() {
        byte[] toSend = new byte[256];
        byte[] toRecv = new byte[256];
        byte[] buf = new byte[256];

        boolean ok = false;
        commandFilter.filter(2, toSend, toRecv, statusBuffer, false, encodeStatusCode());
        if (sendAndReceive(toSend, 32, buf, 32+3, 10) && buf[32+1] == 0) {
            PrintLog.logInfo(tag, "access request success");

            commandFilter.filter(4, toSend, toRecv, statusBuffer, true, encodeStatusCode());
            if (sendAndReceive(toSend, 32, buf, 32+3, 10)) {
                PrintLog.logInfo(tag, "access response receive");
                if (buf[32 + 1] == 0) {
                    PrintLog.logInfo(tag, "access SUCCESS");
                    ok = true;
                }
            }
        }

        if (ok) {
            accessGranted = true;
            return DeviceAccessStatus.DeviceAccessStatusConnectionSuccess;
        } else {
            accessGranted = false;
            return DeviceAccessStatus.DeviceAccessStatusConnectionFailure;
        }
    }

    /**
     * Code 257. It reads only the 32-byte header and ignores whether the exchange succeeded.
     */
    @Override
    public void resetState() {
        byte[] toSend = new byte[256];
        byte[] toRecv = new byte[256];
        commandFilter.filter(257, toSend, toRecv, statusBuffer, accessGranted, encodeStatusCode());
        byte[] buf = new byte[256];
        sendAndReceive(toSend, 32, buf, 32, 10);
    }
}
