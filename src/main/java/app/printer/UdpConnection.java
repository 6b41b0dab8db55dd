/*
 * Exchanges single datagrams with port 9100 of the "host" property and installs UdpStatusProtocol
 * as its protocol. open creates a datagram socket with a 3 s receive timeout and resolves the
 * host, and close discards the socket. sendBuffer and receive return false until open has
 * succeeded.
 */
package app.printer;

import app.labelprinter.HexUtils;
import app.labelprinter.PrintLog;
import app.labelprinter.PrinterModels;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Map;

// This is connection class for UDP
public class UdpConnection extends NetworkConnection {
    private final String tag = getClass().getSimpleName();

    DatagramSocket socket;
    InetAddress address;

    public UdpConnection(Map<String, String> properties) {
        super(properties);
        protocol = new UdpStatusProtocol(this);
        protocol.statusLength = new PrinterModels().getStatusLength(this.properties.get("usbmdl"));
        socket = null;
    }

    @Override
    public boolean close() {
        if(socket != null) {
            socket.close();
            socket = null;
        }
        return true;
    }

    @Override
    public boolean open() {
        if (socket != null) {
            // OK if already open
            return true;
        }

        String host = properties.get("host");

        try {
            socket = new DatagramSocket();
            // With no datagram for 3 s, socket.receive throws SocketTimeoutException, an
            // IOException, which receive turns into false.
            socket.setSoTimeout(1000*3);
            address = InetAddress.getByName(host);
        }
        catch (Exception e) {
            PrintLog.logWarningWithThrowable(tag, "", e);
            // Resetting the socket lets a later open try again, for example after a failed host
            // lookup.
            close();
            return false;
        }

        return true;
    }

    @Override
    public boolean send(byte[] msg, int len) {
        return sendBuffer(msg, len, false);
    }

    /**
     * Waits for one datagram into the first ideal bytes of buf. A longer datagram is cut to ideal
     * bytes, and a shorter one still returns true. The log shows ideal bytes whatever the datagram
     * length, so its tail is whatever buf held before.
     */
    @Override
    public boolean receive(byte[] buf, int ideal) {
        if (socket != null) {
            try {
                DatagramPacket packet = new DatagramPacket(buf, ideal);
                socket.receive(packet);
            }
            catch (IOException e) {
                PrintLog.logWarningWithThrowable(tag, "", e);
                return false;
            }
        } else {
            return false;
        }

        byte[] tmp = new byte[ideal];
        System.arraycopy(buf, 0, tmp, 0, ideal);
        PrintLog.logInfo(tag, "receive(UDP): " + HexUtils.toHexString(tmp));
        return true;
    }

    @Override
    public boolean sendBuffer(byte[] buf, int len, boolean longer) {
        byte[] tmp = new byte[len];
        System.arraycopy(buf, 0, tmp, 0, len);
        PrintLog.logInfo(tag, "send(UDP): " + HexUtils.toHexString(tmp));

        if(socket != null) {
            try {
                // Sends the first len bytes as one datagram to the address resolved by open.
                DatagramPacket packet = new DatagramPacket(buf, len, address, 9100);
                socket.send(packet);
            } catch (IOException e) {
                PrintLog.logWarningWithThrowable(tag, "", e);
                return false;
            }
        } else {
            return false;
        }

        return true;
    }
}
