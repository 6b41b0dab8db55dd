package app.printer;

import app.labelprinter.PrinterModels;

import java.util.Map;

// Base class for communication with printer using various protocols
public class PrinterConnection {
    Map<String, String> properties;
    boolean printing;
    PrinterDevice protocol;

    /**
     * Builds a plain PrinterDevice with statusLength from "usbmdl". Subclasses replace protocol
     * after super() returns, so they must set statusLength again.
     */
    public PrinterConnection(Map<String, String> properties) {
        this.properties = properties;
        protocol = new PrinterDevice(this);
        protocol.statusLength = new PrinterModels().getStatusLength(this.properties.get("usbmdl"));
    }

    public boolean open() {
        return true;
    }

    /**
     * Base versions do no I/O and report success (readResponse returns null), so each transport
     * overrides what it uses.
     */
    public boolean send(byte[] msg, int len) { return true; };
    public boolean sendBuffer(byte[] buf, int len, boolean longerThanUsual) { return true; };
    public boolean receive(byte[] buf, int len) { return true; };
    public byte[] readResponse(int timeoutMSec) { return null; }

    /**
     * Sends command cmd with params in the frame ESC { n cmd params... sum }, where n counts the
     * bytes after it and sum is the low byte of cmd plus the params.
     */
    public boolean sendCommand(byte[] params, int cmd) {
        byte[] frame = new byte[params.length + 6];
        frame[0] = 27;
        frame[1] = 123;
        frame[2] = (byte) (params.length + 3);
        frame[3] = (byte) cmd;
        int sum = cmd;
        for (int i = 0; i < params.length; i++) {
            frame[4 + i] = params[i];
            sum += params[i];
        }
        frame[frame.length - 2] = (byte) sum;
        frame[frame.length - 1] = 125;
        return send(frame, frame.length);
    }

    public boolean endJob() {
        printing = false;
        return true;
    }

    public boolean close() {
        return true;
    }
}
