package app.printer;

import app.labelprinter.PrinterModels;

import java.util.Map;

// Base class for communication with printer using various protocols
public class PrinterConnection {
    Map<String, String> properties;
    boolean printing;
    PrinterDevice protocol;

    /**
     * Builds a plain PrinterDevice with modelCode from "usbmdl". Subclasses replace protocol after
     * super() returns, so they must set modelCode again.
     */
    public PrinterConnection(Map<String, String> properties) {
        this.properties = properties;
        protocol = new PrinterDevice(this);
        PrinterModels prtModels = new PrinterModels();
        protocol.modelCode = prtModels.getModelSettings(this.properties.get("usbmdl"));
    }

    public boolean open() {
        return true;
    }

    /**
     * Base versions do no I/O and report success (readResponse returns null), so each transport
     * overrides what it uses.
     */
    public boolean send2(byte[] msg, int len) { return true; };
    public boolean sendBuffer(byte[] buf, int len, boolean longerThanUsual) { return true; };
    public boolean receive2(byte[] buf, int len) { return true; };
    public byte[] readResponse(int timeoutMSec) { return null; }

    public boolean endJob() {
        printing = false;
        return true;
    }

    public boolean close() {
        return true;
    }
}
