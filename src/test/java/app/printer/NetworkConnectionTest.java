/*
 * Checks that UdpConnection and TcpConnection fail when their host can't be resolved. open returns
 * false and a second open fails too, and send and receive return false because no link was opened.
 */
package app.printer;

import static org.junit.Assert.assertFalse;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The network connections report a failed open, and no send or read without an open link. */
@RunWith(RobolectricTestRunner.class)
public class NetworkConnectionTest {
    /**
     * The connections read the model from "usbmdl" and the address from "host". A name under the
     * reserved .invalid domain never resolves.
     */
    private static Map<String, String> printer(String host) {
        Map<String, String> properties = new HashMap<>();
        properties.put("usbmdl", "LW-600P");
        properties.put("host", host);
        return properties;
    }

    @Test
    public void anUnresolvedHostLeavesTheConnectionClosed() {
        UdpConnection udp = new UdpConnection(printer("printer.invalid"));
        assertFalse(udp.open());
        assertFalse(udp.open());
        assertFalse(udp.send(new byte[32], 32));
        assertFalse(udp.receive(new byte[64], 64));

        TcpConnection tcp = new TcpConnection(printer("printer.invalid"));
        assertFalse(tcp.open());
        assertFalse(tcp.send(new byte[32], 32));
    }
}
