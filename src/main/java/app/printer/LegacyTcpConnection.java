/*
 * TcpConnection subtype that adds nothing beyond forwarding its properties.
 */
package app.printer;

import java.util.Map;

public class LegacyTcpConnection extends TcpConnection {
    public LegacyTcpConnection(Map<String, String> properties) {
        super(properties);
    }
}
