/*
 * Sends print data over a TCP stream to port 9100 of the "host" property, while status queries go
 * through a UdpConnection delegate. The constructor opens that delegate at once and adopts its
 * protocol object and properties map. open must succeed before send or sendBuffer write anything,
 * and receive never reads the stream.
 */
package app.printer;

import app.labelprinter.HexUtils;
import app.labelprinter.PrintLog;
import app.labelprinter.PrinterModels;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Map;

// This is connection class for TCP
public class TcpConnection extends NetworkConnection {
    private final String tag = getClass().getSimpleName();
    Socket socket;
    InputStream input;
    OutputStream output;
    UdpConnection udpDelegate;
    boolean connectRequested;

    public TcpConnection(Map<String, String> properties) {
        super(properties);
        if (udpDelegate != null) {
            udpDelegate.close();
        }
        udpDelegate = new UdpConnection(properties);
        udpDelegate.open();

        // The adopted protocol was built with the delegate as its connection, so its open, send,
        // receive and close calls go over UDP rather than through this class's overrides.
        protocol = udpDelegate.protocol;
        this.properties = udpDelegate.properties;

        protocol.statusLength = new PrinterModels().getStatusLength(this.properties.get("usbmdl"));
    }

    @Override
    public boolean close() {
        // Each stream and the socket is closed separately with IOException ignored and the field
        // nulled, so a second close does nothing. The UDP delegate is closed too; each status
        // exchange opens it again.
        if (this.output != null) {
            try {
                this.output.close();
            } catch (IOException e) {}
            this.output = null;
        }
        if (this.input != null) {
            try {
                this.input.close();
            } catch (IOException e) {}
            this.input = null;
        }
        if (this.socket != null) {
            try {
                this.socket.close();
            } catch (IOException e) {}
            this.socket = null;
        }
        udpDelegate.close();
        return true;
    }

    @Override
    public boolean open() {
        // Only the first call connects; while the socket field is set, later calls return true
        // without checking it. Stream reads time out after 120 s.
        String host = properties.get("host");
        connectRequested = true;

        if (this.socket == null) {
            try {
                this.socket = new Socket(host, 9100);
                this.socket.setSoTimeout(1000*120);
                this.input = new BufferedInputStream(socket.getInputStream());
                this.output = new BufferedOutputStream(socket.getOutputStream());
            } catch (Exception e) {
                PrintLog.logWarningWithThrowable(tag, "", e);
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean receive(byte[] buf, int len) {
        // Reports success without reading anything.
        return true;
    }

    @Override
    public boolean send(byte[] msg, int len) {
        return sendBuffer(msg, len, false);
    }

    @Override
    public boolean sendBuffer(byte[] buf, int len, boolean longer) {
        // Logs the first len bytes in hex before writing; the longer flag has no effect. Returns
        // false when open has not created the stream or when write or flush throws.
        byte[] tmp = new byte[len];
        System.arraycopy(buf, 0, tmp, 0, len);
        PrintLog.logInfo(tag, "send(TCP): " + HexUtils.toHexString(tmp));

        if (this.output != null) {
            try {
                this.output.write(buf, 0, len);
                this.output.flush();
            } catch (IOException e) {
                PrintLog.logWarningWithThrowable(tag, "", e);
                return false;
            }
        } else {
            return false;
        }

        PrintLog.logInfo(tag, "send(TCP): success");
        return true;

    }
}
