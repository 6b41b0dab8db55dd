/*
 * Runs UdpStatusProtocol over real UDP against a PrinterUdpResponder on loopback.
 * LoopbackConnection sends every datagram to one loopback port and reads replies on its own
 * socket, so the protocol's requests need no network. The test picks a free port, starts the
 * responder on it, and only then queries status, access, support and model.
 */
package app.printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.labelprinter.PrinterModels;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Collections;
import java.util.Map;

import org.junit.Test;

import standin.PrinterUdpResponder;

public class UdpStatusProtocolTest {
    // UdpConnection's exchange, aimed at a port of this machine's loopback
    static final class LoopbackConnection extends PrinterConnection {
        /**
         * The responder's port; every send goes here.
         */
        final int port;
        DatagramSocket socket;

        LoopbackConnection(int port) {
            super(Collections.singletonMap("usbmdl", "LW-600P"));
            this.port = port;
        }

        @Override
        public boolean open() {
            try {
                socket = new DatagramSocket();
                // With a 3 s timeout, receive returns false when no reply comes instead of
                // blocking the test.
                socket.setSoTimeout(3000);
                return true;
            } catch (IOException e) {
                return false;
            }
        }

        @Override
        public boolean send(byte[] msg, int len) {
            try {
                socket.send(new DatagramPacket(msg, len, InetAddress.getLoopbackAddress(), port));
                return true;
            } catch (IOException e) {
                return false;
            }
        }

        @Override
        public boolean receive(byte[] buf, int len) {
            try {
                // A reply longer than len is cut to the first len bytes of buf.
                socket.receive(new DatagramPacket(buf, len));
                return true;
            } catch (IOException e) {
                return false;
            }
        }

        @Override
        public boolean close() {
            // Only valid after a successful open, since socket is set there.
            socket.close();
            return true;
        }
    }

    @Test
    public void readsStatusAccessAndModelFromPrinter() throws Exception {
        int port;
        // Binding port 0 lets the system choose a free port, and leaving the try closes the socket
        // so the responder can bind that port.
        try (DatagramSocket free = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            port = free.getLocalPort();
        }
        // The responder reports model "LW-600P" and tape width 4, which getStatusMap must return
        // under StatusKeyTapeWidth; the try closes it at the end.
        try (PrinterUdpResponder printer = new PrinterUdpResponder("LW-600P", 4, InetAddress.getLoopbackAddress(), port)) {
            printer.start();
            UdpStatusProtocol protocol = new UdpStatusProtocol(new LoopbackConnection(port));
            // statusLength comes from PrinterModels for the same model and is set before the first
            // status request.
            protocol.statusLength = new PrinterModels().getStatusLength("LW-600P");
            Map<String, Integer> status = protocol.getStatusMap();
            assertEquals(Integer.valueOf(4), status.get("StatusKeyTapeWidth"));
            assertEquals(DeviceAccessStatus.DeviceAccessStatusConnectionSuccess, protocol.openAccess());
            assertTrue(protocol.isSupported());
            assertEquals("LW-600P", protocol.getModelInfo().get("name"));
        }
    }
}
