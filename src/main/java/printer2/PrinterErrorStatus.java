/*
 * Printer error codes: zero means no error and each failure has a negative code; there is no
 * lookup from code back to constant.
 */
package printer2;

/**
 * 错误状态 printercore
 */
public enum PrinterErrorStatus {
  PrintCoreErrorStatusNoError(0),
  PrintCoreErrorStatusConnectionFailed(-1),
  PrintCoreErrorStatusDisconnected(-2),
  PrintCoreErrorStatusDeviceBusy(-3),
  PrintCoreErrorStatusOutOfMemory(-4),
  PrintCoreErrorStatusDeviceError(-5),
  PrintCoreErrorStatusCommunicationError(-6),
  PrintCoreErrorStatusOtherUsing(-1000);

  private int intValue;

  private PrinterErrorStatus(int intValue) {
    this.intValue = intValue;
  }

  public int getIntValue() {
    return intValue;
  }
}
