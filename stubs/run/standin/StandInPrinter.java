// Stand-in for a label printer on the network: on this machine's loopback it advertises itself over
// mDNS as `_pdl-datastream._tcp.local.` (TXT product and usb_MDL = its model, port 9100), the way
// the printer search finds one, and answers on UDP 9100 through PrinterUdpResponder.
package standin;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

public final class StandInPrinter implements Closeable {
    public static final String SERVICE_TYPE = "_pdl-datastream._tcp.local.";
    public static final int PORT = 9100;

    private final JmDNS jmdns;
    private final PrinterUdpResponder responder;

    /** Advertises the printer under its model name and starts its UDP side. */
    public StandInPrinter(String model, int tapeWidthCode) throws IOException {
        this(model, model, tapeWidthCode, PORT);
    }

    /** A printer with its own service name, product and UDP port. */
    public StandInPrinter(String name, String model, int tapeWidthCode, int port) throws IOException {
        InetAddress address = InetAddress.getLoopbackAddress();
        responder = new PrinterUdpResponder(model, tapeWidthCode, address, port);
        responder.start();
        jmdns = JmDNS.create(address, name.replaceAll("[^A-Za-z0-9-]", "-"));
        Map<String, String> txt = new HashMap<>();
        txt.put("product", model);
        txt.put("usb_MDL", model);
        jmdns.registerService(ServiceInfo.create(SERVICE_TYPE, name, port, 0, 0, txt));
    }

    /** Withdraws the advert (the browsers see the printer removed) and stops the UDP side. */
    @Override
    public void close() throws IOException {
        jmdns.unregisterAllServices();
        jmdns.close();
        responder.close();
    }
}
