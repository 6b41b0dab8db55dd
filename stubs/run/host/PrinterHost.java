// Part of the app's start (stubs/run-app): the host lines around the label printer (the stand-in
// printer, the search screen, Bluetooth).
package host;

final class PrinterHost {
    private final AppHost app;

    PrinterHost(AppHost app) {
        this.app = app;
    }

    /** Carries out one host line; false when the line is not a printer one. */
    boolean handle(String[] words) throws Exception {
        return false;
    }

    void close() {
    }
}
