/*
 * Provides the default printer device behaviour that subclasses override. Its status and access
 * methods report success or placeholder values without using the connection. parseModelInfo and
 * parseStatus decode raw reply bytes into maps. The connection, commandFilter and statusLength
 * fields are package-visible, so subclasses in this package share them. statusLength picks the
 * byte layout that parseStatus applies, and commandFilter maps a tape width code to a
 * PrinterTapeWidth.
 */
package app.printer;

import app.labelprinter.PrintLog;

import com.epson.lwprint.sdk.core.command.CommandFilter;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import printer2.PrinterTapeWidth;

public class PrinterDevice {
    /**
     * Created once per device in the constructor; parseStatus here and in subclasses uses it to
     * map a tape width code to its PrinterTapeWidth value.
     */
    CommandFilter commandFilter;
    /**
     * Selects the layout in parseStatus. Only 8, 12, 20, 24 and 78 are decoded; any other value,
     * including the default 0, yields just the zero defaults.
     */
    int statusLength;
    PrinterConnection connection;
    boolean ready;
    int statusCode;
    boolean busy;  // set while a print or tape feed runs
    int localAddress;  // this device's IPv4 address as WifiInfo.getIpAddress gives it
    private final String tag = getClass().getSimpleName();

    public PrinterDevice(PrinterConnection connection) {
        this.connection = connection;
        this.commandFilter = new CommandFilter();
    }

    public Map<String, String> getModelInfo() {
        return null;
    }

    // ステータスコードをリトルエンディアンの 4 バイトに変換する
    public byte[] encodeStatusCode() {
        // Puts the lowest byte first: statusCode 0x01020304 gives {0x04, 0x03, 0x02, 0x01}. -1
        // gives four 0xFF bytes, because the shifts keep the sign bits and each result is masked
        // to 8 bits.
        return new byte[]{(byte) (this.statusCode & 0xff), (byte) ((this.statusCode >> 8) & 0xff), (byte) ((this.statusCode >> 16) & 0xff), (byte) ((this.statusCode >> 24) & 0xff)};
    }

    public boolean isSupported() {
        return true;
    }

    /**
     * The default reply has every value zero, so callers get a non-null map from a device that
     * reads nothing. BufferedPrinterDevice replaces it with a real read that may return null.
     */
    public Map<String, Integer> getStatusMap() {
        HashMap status = new HashMap();
        status.put("", 0);
        status.put("", 0);
        status.put("PP", 0);
        return status;
    }

    public Map<String, Integer> getStatusMapWithShortWait() {
        return getStatusMap();
    }

    /**
     * The filter map is ignored here; the result is the same as getStatusMap.
     */
    public Map<String, Integer> getStatusMapFiltered(Map<String, Integer> map) {
        return getStatusMap();
    }

    public boolean shouldCancel(boolean cancelRequest, Map<String, Integer> status) {
        // The base device has no printer state to check, so the request passes through unchanged.
        return cancelRequest;
    }

    Map<String, String> parseModelInfo(byte[] data) {
        HashMap info = new HashMap();
        // Bytes 0 to 31 give the model name and 32 to 63 the printer name, decoded with the
        // platform charset. copyOfRange pads a short array with zeros, and trim drops them because
        // NUL sorts below the space character. An array under 32 bytes makes the second copy
        // throw.
        byte[] modelName = Arrays.copyOfRange(data, 0, 32);
        byte[] printerName = Arrays.copyOfRange(data, 32, 64);
        PrintLog.logInfo(this.tag, "GET_LW_INFO: modelName=" + new String(modelName).trim() + ", printerName=" + new String(printerName).trim());
        info.put("", new String(modelName).trim());
        info.put("name", new String(printerName).trim());
        return info;
    }

    // ステータス長 (statusLength) ごとの形式でステータスのバイト列を解析する
    Map<String, Integer> parseStatus(byte[] data) {
        HashMap status = new HashMap();
        // This runs before the length check, so every call needs at least four bytes even when the
        // layout is unknown. The & 0xff turns the signed byte into 0 to 255.
        PrinterTapeWidth tapeWidth = this.commandFilter.tapeWidthForCode(data[3] & 0xff);
        status.put("", 0);
        status.put("", 0);
        status.put("PP", 0);
        status.put("", 0);
        // Each layout reads single bytes as unsigned values. Byte 0 is never read, and the longer
        // layouts skip bytes 6 and 7.
        if (statusLength == 8) {
            status.put("", Integer.valueOf(data[1] & 0xff));
            status.put("", Integer.valueOf(data[2] & 0xff));
            status.put("", Integer.valueOf(data[3] & 0xff));
            status.put("", Integer.valueOf(data[4] & 0xff));
            status.put("", Integer.valueOf(data[5] & 0xff));
            status.put("StatusKeyTapeWidth", Integer.valueOf(tapeWidth.getIntValue()));
        } else if (statusLength != 12) {
            if (statusLength == 20) {
                status.put("", Integer.valueOf(data[1] & 0xff));
                status.put("", Integer.valueOf(data[2] & 0xff));
                status.put("", Integer.valueOf(data[3] & 0xff));
                status.put("", Integer.valueOf(data[4] & 0xff));
                status.put("", Integer.valueOf(data[5] & 0xff));
                status.put("", Integer.valueOf(data[8] & 0xff));
                status.put("", Integer.valueOf(data[9] & 0xff));
                status.put("RR", Integer.valueOf(data[10] & 0xff));
                status.put("", Integer.valueOf(data[11] & 0xff));
                // A two-byte field, high byte first: data[12] = 0x01 and data[13] = 0x2C give 256
                // + 44 = 300.
                status.put("PP", Integer.valueOf(((data[12] & 0xff) << 8) + (data[13] & 0xff)));
                status.put("", Integer.valueOf(data[14] & 0xff));
                status.put("", Integer.valueOf(data[15] & 0xff));
                status.put("", Integer.valueOf(data[16] & 0xff));
                status.put("", Integer.valueOf(data[17] & 0xff));
                status.put("", Integer.valueOf(data[18] & 0xff));
                status.put("", Integer.valueOf(data[19] & 0xff));
            } else if (statusLength != 24) {
                if (statusLength != 78) {
                    // Any other length returns only the zero defaults, without a tape width entry.
                    return status;
                }
                status.put("", Integer.valueOf(data[1] & 0xff));
                status.put("", Integer.valueOf(data[2] & 0xff));
                status.put("", Integer.valueOf(data[3] & 0xff));
                status.put("", Integer.valueOf(data[4] & 0xff));
                status.put("", Integer.valueOf(data[5] & 0xff));
                status.put("", Integer.valueOf(data[8] & 0xff));
                status.put("", Integer.valueOf(data[9] & 0xff));
                status.put("RR", Integer.valueOf(data[10] & 0xff));
                status.put("", Integer.valueOf(data[11] & 0xff));
                status.put("PP", Integer.valueOf(((data[12] & 0xff) << 8) + (data[13] & 0xff)));
                status.put("", Integer.valueOf(data[14] & 0xff));
                status.put("", Integer.valueOf(data[15] & 0xff));
                status.put("", Integer.valueOf(data[16] & 0xff));
                status.put("", Integer.valueOf(data[17] & 0xff));
                status.put("", Integer.valueOf(data[18] & 0xff));
                status.put("", Integer.valueOf(data[19] & 0xff));
                status.put("", Integer.valueOf(data[20] & 0xff));
                status.put("", Integer.valueOf(data[21] & 0xff));
                status.put("", Integer.valueOf(data[22] & 0xff));
                status.put("", Integer.valueOf(data[23] & 0xff));
                status.put("", Integer.valueOf(data[24] & 0xff));
                // Four bytes are read high byte first into an int. A first byte of 0x80 or more
                // overflows to a negative value; for example, 0x80 0x00 0x00 0x00 gives
                // -2147483648.
                status.put("", Integer.valueOf(((data[25] & 0xff) << 24) + ((data[26] & 0xff) << 16) + ((data[27] & 0xff) << 8) + (data[28] & 0xff)));
                status.put("", Integer.valueOf(data[29] & 0xff));
                // The low byte is written first here, but data[30] is still the high byte,
                // matching the other two-byte fields.
                status.put("", Integer.valueOf((data[31] & 0xff) + ((data[30] & 0xff) << 8)));
                status.put("", Integer.valueOf(data[32] & 0xff));
                status.put("", Integer.valueOf(data[33] & 0xff));
                status.put("", Integer.valueOf(((data[34] & 0xff) << 24) + ((data[35] & 0xff) << 16) + ((data[36] & 0xff) << 8) + (data[37] & 0xff)));
                status.put("BTLI", Integer.valueOf(((data[38] & 0xff) << 24) + ((data[39] & 0xff) << 16) + ((data[40] & 0xff) << 8) + (data[41] & 0xff)));
                status.put("BTUL", Integer.valueOf(((data[42] & 0xff) << 24) + ((data[43] & 0xff) << 16) + ((data[44] & 0xff) << 8) + (data[45] & 0xff)));
                status.put("", Integer.valueOf((data[47] & 0xff) + ((data[46] & 0xff) << 8)));
                status.put("", Integer.valueOf((data[49] & 0xff) + ((data[48] & 0xff) << 8)));
                status.put("", Integer.valueOf(((data[50] & 0xff) << 24) + ((data[51] & 0xff) << 16) + ((data[52] & 0xff) << 8) + (data[53] & 0xff)));
                status.put("", Integer.valueOf(((data[54] & 0xff) << 24) + ((data[55] & 0xff) << 16) + ((data[56] & 0xff) << 8) + (data[57] & 0xff)));
                status.put("", Integer.valueOf(data[58] & 0xff));
                status.put("", Integer.valueOf((data[60] & 0xff) + ((data[59] & 0xff) << 8)));
                status.put("", Integer.valueOf(data[61] & 0xff));
                status.put("", Integer.valueOf(data[62] & 0xff));
                status.put("", Integer.valueOf(data[63] & 0xff));
                status.put("", Integer.valueOf(data[64] & 0xff));
                status.put("RES3", Integer.valueOf(data[65] & 0xff));
                // The last 12 bytes, 66 to 77, go under keys suffixed 1 to 12, so the 78-byte
                // layout needs all of data[0] to data[77].
                for (int i = 0; i < 12; i++) {
                    status.put("" + (i + 1), Integer.valueOf(data[i + 66] & 0xff));
                }
            } else {
                // The 24-byte layout repeats the 20-byte fields and adds bytes 20 to 23.
                status.put("", Integer.valueOf(data[1] & 0xff));
                status.put("", Integer.valueOf(data[2] & 0xff));
                status.put("", Integer.valueOf(data[3] & 0xff));
                status.put("", Integer.valueOf(data[4] & 0xff));
                status.put("", Integer.valueOf(data[5] & 0xff));
                status.put("", Integer.valueOf(data[8] & 0xff));
                status.put("", Integer.valueOf(data[9] & 0xff));
                status.put("RR", Integer.valueOf(data[10] & 0xff));
                status.put("", Integer.valueOf(data[11] & 0xff));
                status.put("PP", Integer.valueOf(((data[12] & 0xff) << 8) + (data[13] & 0xff)));
                status.put("", Integer.valueOf(data[14] & 0xff));
                status.put("", Integer.valueOf(data[15] & 0xff));
                status.put("", Integer.valueOf(data[16] & 0xff));
                status.put("", Integer.valueOf(data[17] & 0xff));
                status.put("", Integer.valueOf(data[18] & 0xff));
                status.put("", Integer.valueOf(data[19] & 0xff));
                status.put("", Integer.valueOf(data[20] & 0xff));
                status.put("", Integer.valueOf(data[21] & 0xff));
                status.put("", Integer.valueOf(data[22] & 0xff));
                status.put("", Integer.valueOf(data[23] & 0xff));
            }
            status.put("StatusKeyTapeWidth", Integer.valueOf(tapeWidth.getIntValue()));
            return status;
        } else {
            // The 12-byte layout stops at byte 11, so PP keeps its default 0.
            status.put("", Integer.valueOf(data[1] & 0xff));
            status.put("", Integer.valueOf(data[2] & 0xff));
            status.put("", Integer.valueOf(data[3] & 0xff));
            status.put("", Integer.valueOf(data[4] & 0xff));
            status.put("", Integer.valueOf(data[5] & 0xff));
            status.put("", Integer.valueOf(data[8] & 0xff));
            status.put("", Integer.valueOf(data[9] & 0xff));
            status.put("RR", Integer.valueOf(data[10] & 0xff));
            status.put("", Integer.valueOf(data[11] & 0xff));
            status.put("StatusKeyTapeWidth", Integer.valueOf(tapeWidth.getIntValue()));
        }
        // Reached only by the 8- and 12-byte layouts; it stores byte 2 once more after the layout
        // fields.
        status.put("", Integer.valueOf(data[2] & 0xff));
        return status;
    }

    /**
     * These default access and monitoring methods touch no connection and always report success;
     * only subclasses that override them do real I/O.
     */
    public DeviceAccessStatus openAccess() {
        return DeviceAccessStatus.DeviceAccessStatusConnectionSuccess;
    }

    public DeviceAccessStatus closeAccess() {
        return DeviceAccessStatus.DeviceAccessStatusDisconnectionSuccess;
    }

    public DeviceAccessStatus openStatusConnection() {
        return DeviceAccessStatus.DeviceAccessStatusConnectionSuccess;
    }

    public DeviceAccessStatus closeStatusConnection() {
        return DeviceAccessStatus.DeviceAccessStatusDisconnectionSuccess;
    }

    public void resetState() {
    }

    public boolean checkConnection() {
        return true;
    }

    public boolean startMonitoring() {
        return true;
    }

    public boolean stopMonitoring() {
        return true;
    }
}
