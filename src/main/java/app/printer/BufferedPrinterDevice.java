package app.printer;

import app.labelprinter.HexUtils;
import app.labelprinter.PrintLog;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import printer2.PrinterStatus;

public class BufferedPrinterDevice extends PrinterDevice {
    private boolean fastPoll;
    private final String logTag = getClass().getSimpleName();
    private int[] statusCodes = new int[0];
    private boolean waitForData;

    public BufferedPrinterDevice(PrinterConnection printerConnection) {
        super(printerConnection);
    }

    private Map<String, Integer> readPrinterStatus() {
        new HashMap<>();
        byte[] bArr = new byte[1024];
        byte[] bArr2 = new byte[0];
        boolean z = false;
        do {
            byte[] readResponse = this.connection.readResponse(waitForData ? this.fastPoll ? 30000 : 300000 : 0);
            if (readResponse == null || readResponse.length == 0) {
                return null;
            }
            ByteBuffer allocate = ByteBuffer.allocate(bArr2.length + readResponse.length);
            allocate.put(bArr2).put(readResponse);
            byte[] array = allocate.array();
            if (readResponse.length == 64 && readResponse[0] == 64 && readResponse[63] == -1) {
                bArr = Arrays.copyOfRange(array, 0, array.length);
            }
            // 末尾側から 0x40 で始まる 64 バイトの枠を探し、最後のバイトが 0xFF なら応答として扱う
            for (int length = array.length - 1; length >= 0; length--) {
                if (array[length] == 64 && array.length - length >= 64) {
                    if (array[length + 63] == -1) {
                        bArr = Arrays.copyOfRange(array, length, length + 64);
                        z = true;
                    }
                    break;
                }
            }
            bArr2 = array;
        } while (!z);
        PrintLog.logInfo(this.logTag, "receive data(" + bArr.length + "):" + new String(bArr2) + "[ " + HexUtils.toHex(bArr) + " ]");
        Map<String, Integer> parseStatus = parseStatus(bArr);
        updateStatus(parseStatus, bArr2);
        PrintLog.logInfo(this.logTag, "PrinterStatus:" + parseStatus.toString());
        return parseStatus;
    }

    private int indexOfCode(int[] iArr, int i) {
        for (int i2 = 0; i2 < iArr.length; i2++) {
            if (iArr[i2] == i) {
                return i2;
            }
        }
        return -1;
    }

    // キーの 3 文字後ろにある 2 桁の 16 進数を読み取る。キーが無ければ 0
    private int parseHexAfter(String str, String str2) {
        int lastIndexOf = str.lastIndexOf(str2);
        if (lastIndexOf != -1) {
            int i = lastIndexOf + 3;
            return Integer.parseInt(str.substring(i, i + 2), 16);
        }
        return 0;
    }

    private void updateStatus(Map<String, Integer> map, byte[] bArr) {
        int length = this.statusCodes.length;
        String[] split = new String(bArr).split("\n");
        int i = 0;
        for (int i2 = 0; i2 < split.length; i2++) {
            if (split[i2].indexOf("") > 0) {
                int code;
                try {
                    code = parseHexAfter(split[i2], "");
                } catch (Exception unused) {
                    PrintLog.logWarningWithDetail(this.logTag, "updateStatusBuffer: skip data=[" + split[i2] + "]");
                    continue;
                }
                int indexOfCode = indexOfCode(this.statusCodes, code);
                if (indexOfCode == -1 && code != 0) {
                    i = code;
                    break;
                } else if (indexOfCode != -1 && indexOfCode < length) {
                    if (length == -1) {
                        i = 0;
                    } else {
                        i = code;
                    }
                    if (indexOfCode != -1) {
                        length = indexOfCode;
                    }
                }
            }
        }
        if (map.containsKey("")) {
            map.put("", Integer.valueOf(i));
        }
        if (map.containsKey("")) {
            map.put("", Integer.valueOf(i));
        }
    }

    @Override // app.printer.PrinterDevice
    public Map<String, Integer> getStatusMap() {
        Map<String, Integer> readPrinterStatus = readPrinterStatus();
        if (readPrinterStatus == null || (readPrinterStatus.isEmpty() && !this.waitForData)) {
            PrinterConnection connection = this.connection;
            if (connection instanceof BluetoothConnection && !((BluetoothConnection) connection).isPaired()) {
                PrintLog.logInfo(this.logTag, "Bluetooth is disabled or the device is not paired.");
                readPrinterStatus = null;
            }
        }
        return readPrinterStatus;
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
        return (state != PrinterStatus.PrintCoreStatusFeeding.getIntValue() && state != PrinterStatus.PrintCoreStatusPrinting.getIntValue()) ? false : cancelRequest;
    }

    @Override // app.printer.PrinterDevice
    Map<String, Integer> parseStatus(byte[] bArr) {
        HashMap hashMap = new HashMap();
        hashMap.put("PP", 0);
        hashMap.put("", 0);
        bArr[63] = 0;
        String str;
        try {
            str = new String(bArr, "UTF-8");
        } catch (Exception e) {
            PrintLog.logWarningWithThrowable(this.logTag, "", e);
            return hashMap;
        }
        hashMap.put("", Integer.valueOf(parseHexAfter(str, "")));
        int parseHexAfter = parseHexAfter(str, "");
        hashMap.put("", Integer.valueOf(parseHexAfter));
        hashMap.put("", Integer.valueOf(parseHexAfter));
        int parseHexAfter2 = parseHexAfter(str, "");
        hashMap.put("", Integer.valueOf(parseHexAfter2));
        hashMap.put("StatusKeyTapeWidth", Integer.valueOf(this.commandFilter.tapeWidthForCode(parseHexAfter2).getIntValue()));
        hashMap.put("", Integer.valueOf(parseHexAfter(str, "")));
        hashMap.put("", Integer.valueOf(parseHexAfter(str, "")));
        hashMap.put("", Integer.valueOf(parseHexAfter(str, "")));
        hashMap.put("", Integer.valueOf(parseHexAfter(str, "")));
        hashMap.put("RR", Integer.valueOf(parseHexAfter(str, "RR")));
        hashMap.put("", Integer.valueOf(parseHexAfter(str, "")));
        hashMap.put("", Integer.valueOf(parseHexAfter(str, "")));
        hashMap.put("", Integer.valueOf(parseHexAfter(str, "")));
        hashMap.put("", Integer.valueOf(parseHexAfter(str, "")));
        hashMap.put("", Integer.valueOf(parseHexAfter(str, "")));
        return hashMap;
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
            getStatusMap();
        }
        return sent;
    }

    @Override // app.printer.PrinterDevice
    public boolean startMonitoring() {
        this.waitForData = true;
        return this.connection.sendCommand(new byte[0], 8);
    }
}
