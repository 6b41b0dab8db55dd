/*
 * Polls a printer over a PrinterConnection for a text status reply and turns it into a
 * key-to-integer map. getStatusMap calls readPrinterStatus, which gathers chunks until it finds a
 * 64-byte frame that starts with 0x40 and ends with 0xFF. parseStatus then decodes the frame's hex
 * fields, and updateStatus adjusts the map from the raw text. Two flags shape how long a read
 * waits: waitForData, set by startMonitoring and cleared by the open, close and check calls, and
 * fastPoll, set by the short-wait variant and cleared by closeAccess.
 */
package app.printer;

import app.labelprinter.HexUtils;
import app.labelprinter.PrintLog;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import printer2.PrinterStatus;

public class BufferedPrinterDevice extends PrinterDevice {
    /**
     * When true, a waiting read passes 30000 instead of 300000 as its timeout. It stays set until
     * closeAccess clears it, so later getStatusMap calls also use the short wait.
     */
    private boolean fastPoll;
    private final String logTag = getClass().getSimpleName();
    /**
     * Codes ranked by position for updateStatus; with the empty initial array, indexOfCode returns
     * -1 for every code.
     */
    private int[] statusCodes = new int[0];
    /**
     * False makes each read pass 0 as its timeout; true selects the long or short wait. Only
     * startMonitoring sets it.
     */
    private boolean waitForData;

    public BufferedPrinterDevice(PrinterConnection printerConnection) {
        super(printerConnection);
    }

    private Map<String, Integer> readPrinterStatus() {
        byte[] frame = new byte[1024];
        byte[] received = new byte[0];
        boolean found = false;
        do {
            byte[] chunk = this.connection.readResponse(waitForData ? this.fastPoll ? 30000 : 300000 : 0);
            // An empty or null chunk ends the attempt with null and drops any bytes gathered so
            // far; getStatusMap then returns null.
            if (chunk == null || chunk.length == 0) {
                return null;
            }
            // Bytes from earlier chunks are kept, so a frame split across two reads is still
            // found.
            ByteBuffer buffer = ByteBuffer.allocate(received.length + chunk.length);
            buffer.put(received).put(chunk);
            byte[] joined = buffer.array();
            if (chunk.length == 64 && chunk[0] == 64 && chunk[63] == -1) {
                frame = Arrays.copyOfRange(joined, 0, joined.length);
            }
            // 末尾側から 0x40 で始まる 64 バイトの枠を探し、最後のバイトが 0xFF なら応答として扱う
            for (int start = joined.length - 1; start >= 0; start--) {
                // Only the last 0x40 with at least 64 bytes from it to the end is tried. With 100
                // bytes that means a start of 36 or lower, and the loop stops there whether or not
                // byte start+63 is 0xFF.
                if (joined[start] == 64 && joined.length - start >= 64) {
                    if (joined[start + 63] == -1) {
                        frame = Arrays.copyOfRange(joined, start, start + 64);
                        found = true;
                    }
                    break;
                }
            }
            received = joined;
        } while (!found);
        PrintLog.logInfo(this.logTag, "receive data(" + frame.length + "):" + new String(received) + "[ " + HexUtils.toHex(frame) + " ]");
        // parseStatus zeroes the frame's last byte, while received still holds the raw text for
        // updateStatus.
        Map<String, Integer> status = parseStatus(frame);
        updateStatus(status, received);
        PrintLog.logInfo(this.logTag, "PrinterStatus:" + status.toString());
        return status;
    }

    private int indexOfCode(int[] codes, int code) {
        for (int i = 0; i < codes.length; i++) {
            if (codes[i] == code) {
                return i;
            }
        }
        return -1;
    }

    // キーの 3 文字後ろにある 2 桁の 16 進数を読み取る。キーが無ければ 0
    private int parseHexAfter(String text, String key) {
        int at = text.lastIndexOf(key);
        if (at != -1) {
            int start = at + 3;
            // With key RR, the text "RR 1F" gives at = 0, start = 3 and 0x1F = 31. Non-hex
            // characters, or text ending before two digits, throw; updateStatus catches this per
            // line, but parseStatus does not.
            return Integer.parseInt(text.substring(start, start + 2), 16);
        }
        return 0;
    }

    private void updateStatus(Map<String, Integer> status, byte[] received) {
        // Lower positions in statusCodes win. bestIndex starts past the end, and each line whose
        // code has a smaller index sets the result. A nonzero code missing from the list ends the
        // scan as the result.
        int bestIndex = this.statusCodes.length;
        String[] lines = new String(received).split("\n");
        int result = 0;
        for (int i = 0; i < lines.length; i++) {
            if (lines[i].indexOf("") > 0) {
                int code;
                try {
                    code = parseHexAfter(lines[i], "");
                } catch (Exception e) {
                    PrintLog.logWarningWithDetail(this.logTag, "updateStatusBuffer: skip data=[" + lines[i] + "]");
                    continue;
                }
                int index = indexOfCode(this.statusCodes, code);
                if (index == -1 && code != 0) {
                    result = code;
                    break;
                } else if (index != -1 && index < bestIndex) {
                    if (bestIndex == -1) {
                        result = 0;
                    } else {
                        result = code;
                    }
                    if (index != -1) {
                        bestIndex = index;
                    }
                }
            }
        }
        if (status.containsKey("")) {
            status.put("", Integer.valueOf(result));
        }
        if (status.containsKey("")) {
            status.put("", Integer.valueOf(result));
        }
    }

    @Override // app.printer.PrinterDevice
    public Map<String, Integer> getStatusMap() {
        Map<String, Integer> status = readPrinterStatus();
        // A null read stays null either way; for an unpaired Bluetooth link the reason is logged
        // first.
        if (status == null || (status.isEmpty() && !this.waitForData)) {
            if (this.connection instanceof BluetoothConnection && !((BluetoothConnection) this.connection).isPaired()) {
                PrintLog.logInfo(this.logTag, "Bluetooth is disabled or the device is not paired.");
                status = null;
            }
        }
        return status;
    }

    @Override // app.printer.PrinterDevice
    public Map<String, Integer> getStatusMapWithShortWait() {
        this.fastPoll = true;
        return getStatusMap();
    }

    @Override // app.printer.PrinterDevice
    public boolean shouldCancel(boolean cancelRequest, Map<String, Integer> status) {
        if (status == null || !status.containsKey("")) {
            return false;
        }
        int state = status.get("").intValue();
        // A cancel request is honoured only while the printer reports feeding or printing; in any
        // other state, or with no state entry, the result is false.
        return (state != PrinterStatus.PrintCoreStatusFeeding.getIntValue() && state != PrinterStatus.PrintCoreStatusPrinting.getIntValue()) ? false : cancelRequest;
    }

    @Override // app.printer.PrinterDevice
    Map<String, Integer> parseStatus(byte[] data) {
        HashMap status = new HashMap();
        status.put("PP", 0);
        status.put("", 0);
        // Overwrites the 0xFF end marker in the caller's array so it does not enter the decoded
        // text.
        data[63] = 0;
        String text;
        try {
            text = new String(data, "UTF-8");
        } catch (Exception e) {
            PrintLog.logWarningWithThrowable(this.logTag, "", e);
            // If decoding fails, the map holds only the zero defaults.
            return status;
        }
        status.put("", Integer.valueOf(parseHexAfter(text, "")));
        int value = parseHexAfter(text, "");
        status.put("", Integer.valueOf(value));
        status.put("", Integer.valueOf(value));
        int tapeWidthCode = parseHexAfter(text, "");
        status.put("", Integer.valueOf(tapeWidthCode));
        // The raw tape code is stored as read and also mapped through commandFilter to a
        // PrinterTapeWidth value.
        status.put("StatusKeyTapeWidth", Integer.valueOf(this.commandFilter.tapeWidthForCode(tapeWidthCode).getIntValue()));
        status.put("", Integer.valueOf(parseHexAfter(text, "")));
        status.put("", Integer.valueOf(parseHexAfter(text, "")));
        status.put("", Integer.valueOf(parseHexAfter(text, "")));
        status.put("", Integer.valueOf(parseHexAfter(text, "")));
        status.put("RR", Integer.valueOf(parseHexAfter(text, "RR")));
        status.put("", Integer.valueOf(parseHexAfter(text, "")));
        status.put("", Integer.valueOf(parseHexAfter(text, "")));
        status.put("", Integer.valueOf(parseHexAfter(text, "")));
        status.put("", Integer.valueOf(parseHexAfter(text, "")));
        status.put("", Integer.valueOf(parseHexAfter(text, "")));
        return status;
    }

    @Override // app.printer.PrinterDevice
    public DeviceAccessStatus closeAccess() {
        this.fastPoll = false;
        return DeviceAccessStatus.DeviceAccessStatusDisconnectionSuccess;
    }

    @Override // app.printer.PrinterDevice
    public DeviceAccessStatus closeStatusConnection() {
        this.waitForData = false;
        return this.connection.close() ? DeviceAccessStatus.DeviceAccessStatusDisconnectionSuccess : DeviceAccessStatus.DeviceAccessStatusConnectionFailure;
    }

    @Override // app.printer.PrinterDevice
    public DeviceAccessStatus openStatusConnection() {
        if (!this.connection.open()) {
            return DeviceAccessStatus.DeviceAccessStatusPortOpenError;
        }
        // Cleared so reads right after opening use a zero timeout until startMonitoring turns
        // waiting on.
        this.waitForData = false;
        this.connection.sendCommand(new byte[0], 8);
        return DeviceAccessStatus.DeviceAccessStatusConnectionSuccess;
    }

    @Override // app.printer.PrinterDevice
    public void resetState() {
        this.connection.sendCommand(new byte[0], 6);
    }

    @Override // app.printer.PrinterDevice
    public boolean checkConnection() {
        this.waitForData = false;
        boolean sent = this.connection.sendCommand(new byte[0], 8);
        if (sent) {
            // Reads one status reply after the send; that reply is discarded and only the send
            // outcome is returned.
            getStatusMap();
        }
        return sent;
    }

    @Override // app.printer.PrinterDevice
    public boolean startMonitoring() {
        // Later status reads wait with the long or short timeout until openStatusConnection,
        // closeStatusConnection or checkConnection clears the flag.
        this.waitForData = true;
        return this.connection.sendCommand(new byte[0], 8);
    }
}
