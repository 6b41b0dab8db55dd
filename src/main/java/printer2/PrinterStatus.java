/*
 * Print status constants with fixed, sparse codes (0 to 6, 16 to 19, 32, 34, 72 to 75) and a
 * lookup from code to constant.
 */
package printer2;

/** 印刷状态 */
public enum PrinterStatus {
  PrintCoreStatusIdle(0),
  PrintCoreStatusFeeding(1),
  PrintCoreStatusPrinting(2),
  PrintCoreStatusDataSending(3),
  PrintCoreStatusFeedEnd(4),
  PrintCoreStatusPrintEnd(5),
  PrintCoreStatusPickAndPrintPrinting(6),
  PrintCoreStatusDemoPrinting(16),
  PrintCoreStatusDeviceFeeding(17),
  PrintCoreStatusDevicePrinting(18),
  PrintCoreStatusFirmwareUpdating(19),
  PrintCoreStatusSmallRollWaiting(32),
  PrintCoreStatusWaitingForTapeRemoval(34),
  PrintCoreStatusEngraving(72),
  PrintcoreStatusEngravingEnd(73),
  PrintCoreStatusEngravingFeed(74),
  PrintCoreStatusEngravingFeedEnd(75);

  private int intValue;

  private PrinterStatus(int intValue) {
    this.intValue = intValue;
  }

  /**
   * Scans every constant in declaration order and returns the one with this code, for example 18
   * gives PrintCoreStatusDevicePrinting; a gap such as 7 or 33 returns null.
   */
  public static PrinterStatus fromIntValue(int status) {
    for (PrinterStatus printerStatus : PrinterStatus.values()) {
      if (printerStatus.getIntValue() == status) {
        return printerStatus;
      }
    }
    return null;
  }

  public int getIntValue() {
    return intValue;
  }
}
