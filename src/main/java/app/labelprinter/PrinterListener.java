/*
 * Callback pair through which PrinterDiscovery reports printers found or removed, as field maps.
 */
package app.labelprinter;

import java.util.Map;

public interface PrinterListener {
    void onPrinterRemoved(PrinterDiscovery discovery, Map<String, String> printerInfo);
    void onPrinterFound(PrinterDiscovery discovery, Map<String, String> printerInfo);
}
