/*
 * Network transport base that discards the protocol the superclass built.
 */
package app.printer;

import java.util.Map;

public class NetworkConnection extends PrinterConnection {
    public NetworkConnection(Map<String, String> properties) {
        super(properties);
        protocol = null;
    }
}
