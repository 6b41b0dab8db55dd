/*
 * Outcome codes for a device access request, each holding an int value.
 */
package app.printer;

public enum DeviceAccessStatus {
    DeviceAccessStatusConnectionSuccess(0),
    DeviceAccessStatusDisconnectionSuccess(1),
    DeviceAccessStatusPortOpenError(-2),
    DeviceAccessStatusConnectionFailure(-1);

    private int intValue;

    private DeviceAccessStatus(int val) {
        intValue = val;
    }
}
