// Stand-in for a label printer's UDP side (port 9100): it reads the requests that CommandFilter
// builds and answers them in the byte layout the app's printer code reads. It prints each request.
package standin;

import app.labelprinter.PrinterModels;

import java.io.Closeable;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Replies by the request's first two bytes, read as a big-endian command: its 32-byte header
 * copied back, then a fixed payload, zeros except the tape-width code in a status, 0x10 for the
 * support query and the model name, cut to 32 bytes, at offsets 0 and 32 of model info; shorter
 * requests and unknown commands get no reply.
 */
public final class PrinterUdpResponder implements Closeable {
    private static final int HEADER = 32;

    private final String model;
    private final int tapeWidthCode;
    private final int statusLength;
    private final DatagramSocket socket;

    public PrinterUdpResponder(String model, int tapeWidthCode, InetAddress address, int port)
            throws IOException {
        this.model = model;
        this.tapeWidthCode = tapeWidthCode;
        this.statusLength = new PrinterModels().getStatusLength(model);
        socket = new DatagramSocket(new InetSocketAddress(address, port));
    }

    /** Answers requests on a daemon thread until close. */
    public void start() {
        Thread thread = new Thread(this::serve, "printer-udp");
        thread.setDaemon(true);
        thread.start();
    }

    private void serve() {
        byte[] buf = new byte[256];
        while (!socket.isClosed()) {
            DatagramPacket request = new DatagramPacket(buf, buf.length);
            try {
                socket.receive(request);
            } catch (IOException e) {
                return;
            }
            if (request.getLength() < HEADER) {
                continue;
            }
            int cmd = (buf[0] & 0xff) << 8 | (buf[1] & 0xff);
            String name;
            byte[] payload;
            switch (cmd) {
                case 1:
                    name = "status request";
                    // Idle, no error, the tape-width code at offset 3 (PrinterDevice.parseStatus)
                    payload = new byte[statusLength];
                    if (statusLength > 3) {
                        payload[3] = (byte) tapeWidthCode;
                    }
                    break;
                case 2:
                case 3:
                case 4:
                    name = cmd == 3 ? "release" : cmd == 2 ? "access request" : "access answer";
                    // 0 at offset 1: accepted
                    payload = new byte[3];
                    break;
                case 5:
                    name = "model info request";
                    payload = new byte[64];
                    byte[] text = model.getBytes(StandardCharsets.US_ASCII);
                    System.arraycopy(text, 0, payload, 0, Math.min(text.length, 32));
                    System.arraycopy(text, 0, payload, 32, Math.min(text.length, 32));
                    break;
                case 256:
                    name = "support query";
                    payload = new byte[]{0x10};
                    break;
                case 257:
                    name = "reset";
                    payload = new byte[0];
                    break;
                default:
                    System.out.println("printer: got unknown request " + cmd);
                    continue;
            }
            System.out.println("printer: got " + name);
            // The reply repeats the request header, then carries the payload.
            byte[] reply = Arrays.copyOf(buf, HEADER + payload.length);
            System.arraycopy(payload, 0, reply, HEADER, payload.length);
            try {
                socket.send(new DatagramPacket(reply, reply.length, request.getSocketAddress()));
            } catch (IOException e) {
                return;
            }
        }
    }

    @Override
    public void close() {
        socket.close();
    }
}
