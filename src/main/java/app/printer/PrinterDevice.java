package app.printer;

import app.labelprinter.PrintLog;

import com.epson.lwprint.sdk.core.command.CommandFilter;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import printer2.PrinterTapeWidth;

public class PrinterDevice {
    CommandFilter commandFilter;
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
        return new byte[]{(byte) (this.statusCode & 0xff), (byte) ((this.statusCode >> 8) & 0xff), (byte) ((this.statusCode >> 16) & 0xff), (byte) ((this.statusCode >> 24) & 0xff)};
    }

    public boolean isSupported() {
        return true;
    }

    public Map<String, Integer> getStatusMap() {
        HashMap hashMap = new HashMap();
        hashMap.put("", 0);
        hashMap.put("", 0);
        hashMap.put("PP", 0);
        return hashMap;
    }

    public Map<String, Integer> getStatusMapWithShortWait() {
        return getStatusMap();
    }

    public Map<String, Integer> getStatusMapFiltered(Map<String, Integer> map) {
        return getStatusMap();
    }

    public boolean shouldCancel(boolean cancelRequest, Map<String, Integer> status) {
        return cancelRequest;
    }

    Map<String, String> parseModelInfo(byte[] bArr) {
        HashMap hashMap = new HashMap();
        byte[] copyOfRange = Arrays.copyOfRange(bArr, 0, 32);
        byte[] copyOfRange2 = Arrays.copyOfRange(bArr, 32, 64);
        PrintLog.logInfo(this.tag, "GET_LW_INFO: modelName=" + new String(copyOfRange).trim() + ", printerName=" + new String(copyOfRange2).trim());
        hashMap.put("", new String(copyOfRange).trim());
        hashMap.put("name", new String(copyOfRange2).trim());
        return hashMap;
    }

    // ステータス長 (statusLength) ごとの形式でステータスのバイト列を解析する
    Map<String, Integer> parseStatus(byte[] bArr) {
        HashMap hashMap = new HashMap();
        PrinterTapeWidth f = this.commandFilter.tapeWidthForCode(bArr[3] & 0xff);
        hashMap.put("", 0);
        hashMap.put("", 0);
        hashMap.put("PP", 0);
        hashMap.put("", 0);
        int i = this.statusLength;
        if (i == 8) {
            hashMap.put("", Integer.valueOf(bArr[1] & 0xff));
            hashMap.put("", Integer.valueOf(bArr[2] & 0xff));
            hashMap.put("", Integer.valueOf(bArr[3] & 0xff));
            hashMap.put("", Integer.valueOf(bArr[4] & 0xff));
            hashMap.put("", Integer.valueOf(bArr[5] & 0xff));
            hashMap.put("StatusKeyTapeWidth", Integer.valueOf(f.getIntValue()));
        } else if (i != 12) {
            if (i == 20) {
                int i2 = ((bArr[12] & 0xff) << 8) + (bArr[13] & 0xff);
                hashMap.put("", Integer.valueOf(bArr[1] & 0xff));
                hashMap.put("", Integer.valueOf(bArr[2] & 0xff));
                hashMap.put("", Integer.valueOf(bArr[3] & 0xff));
                hashMap.put("", Integer.valueOf(bArr[4] & 0xff));
                hashMap.put("", Integer.valueOf(bArr[5] & 0xff));
                hashMap.put("", Integer.valueOf(bArr[8] & 0xff));
                hashMap.put("", Integer.valueOf(bArr[9] & 0xff));
                hashMap.put("RR", Integer.valueOf(bArr[10] & 0xff));
                hashMap.put("", Integer.valueOf(bArr[11] & 0xff));
                hashMap.put("PP", Integer.valueOf(i2));
                hashMap.put("", Integer.valueOf(bArr[14] & 0xff));
                hashMap.put("", Integer.valueOf(bArr[15] & 0xff));
                hashMap.put("", Integer.valueOf(bArr[16] & 0xff));
                hashMap.put("", Integer.valueOf(bArr[17] & 0xff));
                hashMap.put("", Integer.valueOf(bArr[18] & 0xff));
                hashMap.put("", Integer.valueOf(bArr[19] & 0xff));
            } else if (i != 24) {
                if (i != 78) {
                    return hashMap;
                }
                int i3 = ((bArr[12] & 0xff) << 8) + (bArr[13] & 0xff);
                hashMap.put("", Integer.valueOf(bArr[1] & 0xff));
                hashMap.put("", Integer.valueOf(bArr[2] & 0xff));
                hashMap.put("", Integer.valueOf(bArr[3] & 0xff));
                hashMap.put("", Integer.valueOf(bArr[4] & 0xff));
                hashMap.put("", Integer.valueOf(bArr[5] & 0xff));
                hashMap.put("", Integer.valueOf(bArr[8] & 0xff));
                hashMap.put("", Integer.valueOf(bArr[9] & 0xff));
                hashMap.put("RR", Integer.valueOf(bArr[10] & 0xff));
                hashMap.put("", Integer.valueOf(bArr[11] & 0xff));
                hashMap.put("PP", Integer.valueOf(i3));
                hashMap.put("", Integer.valueOf(bArr[14] & 0xff));
                hashMap.put("", Integer.valueOf(bArr[15] & 0xff));
                hashMap.put("", Integer.valueOf(bArr[16] & 0xff));
                hashMap.put("", Integer.valueOf(bArr[17] & 0xff));
                hashMap.put("", Integer.valueOf(bArr[18] & 0xff));
                hashMap.put("", Integer.valueOf(bArr[19] & 0xff));
                hashMap.put("", Integer.valueOf(bArr[20] & 0xff));
                hashMap.put("", Integer.valueOf(bArr[21] & 0xff));
                hashMap.put("", Integer.valueOf(bArr[22] & 0xff));
                hashMap.put("", Integer.valueOf(bArr[23] & 0xff));
                hashMap.put("", Integer.valueOf(bArr[24] & 0xff));
                hashMap.put("", Integer.valueOf(((bArr[25] & 0xff) << 24) + ((bArr[26] & 0xff) << 16) + ((bArr[27] & 0xff) << 8) + (bArr[28] & 0xff)));
                hashMap.put("", Integer.valueOf(bArr[29] & 0xff));
                hashMap.put("", Integer.valueOf((bArr[31] & 0xff) + ((bArr[30] & 0xff) << 8)));
                hashMap.put("", Integer.valueOf(bArr[32] & 0xff));
                hashMap.put("", Integer.valueOf(bArr[33] & 0xff));
                hashMap.put("", Integer.valueOf(((bArr[34] & 0xff) << 24) + ((bArr[35] & 0xff) << 16) + ((bArr[36] & 0xff) << 8) + (bArr[37] & 0xff)));
                hashMap.put("BTLI", Integer.valueOf(((bArr[38] & 0xff) << 24) + ((bArr[39] & 0xff) << 16) + ((bArr[40] & 0xff) << 8) + (bArr[41] & 0xff)));
                hashMap.put("BTUL", Integer.valueOf(((bArr[42] & 0xff) << 24) + ((bArr[43] & 0xff) << 16) + ((bArr[44] & 0xff) << 8) + (bArr[45] & 0xff)));
                hashMap.put("", Integer.valueOf((bArr[47] & 0xff) + ((bArr[46] & 0xff) << 8)));
                hashMap.put("", Integer.valueOf((bArr[49] & 0xff) + ((bArr[48] & 0xff) << 8)));
                hashMap.put("", Integer.valueOf(((bArr[50] & 0xff) << 24) + ((bArr[51] & 0xff) << 16) + ((bArr[52] & 0xff) << 8) + (bArr[53] & 0xff)));
                hashMap.put("", Integer.valueOf(((bArr[54] & 0xff) << 24) + ((bArr[55] & 0xff) << 16) + ((bArr[56] & 0xff) << 8) + (bArr[57] & 0xff)));
                hashMap.put("", Integer.valueOf(bArr[58] & 0xff));
                hashMap.put("", Integer.valueOf((bArr[60] & 0xff) + ((bArr[59] & 0xff) << 8)));
                hashMap.put("", Integer.valueOf(bArr[61] & 0xff));
                hashMap.put("", Integer.valueOf(bArr[62] & 0xff));
                hashMap.put("", Integer.valueOf(bArr[63] & 0xff));
                hashMap.put("", Integer.valueOf(bArr[64] & 0xff));
                hashMap.put("RES3", Integer.valueOf(bArr[65] & 0xff));
                for (int i4 = 0; i4 < 12; i4++) {
                    hashMap.put("" + (i4 + 1), Integer.valueOf(bArr[i4 + 66] & 0xff));
                }
            } else {
                int i5 = ((bArr[12] & 0xff) << 8) + (bArr[13] & 0xff);
                hashMap.put("", Integer.valueOf(bArr[1] & 0xff));
                hashMap.put("", Integer.valueOf(bArr[2] & 0xff));
                hashMap.put("", Integer.valueOf(bArr[3] & 0xff));
                hashMap.put("", Integer.valueOf(bArr[4] & 0xff));
                hashMap.put("", Integer.valueOf(bArr[5] & 0xff));
                hashMap.put("", Integer.valueOf(bArr[8] & 0xff));
                hashMap.put("", Integer.valueOf(bArr[9] & 0xff));
                hashMap.put("RR", Integer.valueOf(bArr[10] & 0xff));
                hashMap.put("", Integer.valueOf(bArr[11] & 0xff));
                hashMap.put("PP", Integer.valueOf(i5));
                hashMap.put("", Integer.valueOf(bArr[14] & 0xff));
                hashMap.put("", Integer.valueOf(bArr[15] & 0xff));
                hashMap.put("", Integer.valueOf(bArr[16] & 0xff));
                hashMap.put("", Integer.valueOf(bArr[17] & 0xff));
                hashMap.put("", Integer.valueOf(bArr[18] & 0xff));
                hashMap.put("", Integer.valueOf(bArr[19] & 0xff));
                hashMap.put("", Integer.valueOf(bArr[20] & 0xff));
                hashMap.put("", Integer.valueOf(bArr[21] & 0xff));
                hashMap.put("", Integer.valueOf(bArr[22] & 0xff));
                hashMap.put("", Integer.valueOf(bArr[23] & 0xff));
            }
            hashMap.put("StatusKeyTapeWidth", Integer.valueOf(f.getIntValue()));
            return hashMap;
        } else {
            hashMap.put("", Integer.valueOf(bArr[1] & 0xff));
            hashMap.put("", Integer.valueOf(bArr[2] & 0xff));
            hashMap.put("", Integer.valueOf(bArr[3] & 0xff));
            hashMap.put("", Integer.valueOf(bArr[4] & 0xff));
            hashMap.put("", Integer.valueOf(bArr[5] & 0xff));
            hashMap.put("", Integer.valueOf(bArr[8] & 0xff));
            hashMap.put("", Integer.valueOf(bArr[9] & 0xff));
            hashMap.put("RR", Integer.valueOf(bArr[10] & 0xff));
            hashMap.put("", Integer.valueOf(bArr[11] & 0xff));
            hashMap.put("StatusKeyTapeWidth", Integer.valueOf(f.getIntValue()));
        }
        hashMap.put("", Integer.valueOf(bArr[2] & 0xff));
        return hashMap;
    }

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
