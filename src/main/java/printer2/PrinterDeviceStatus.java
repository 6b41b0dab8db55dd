/*
 * Printer device status codes paired with their constants, with a lookup from code back to
 * constant. The codes are sparse and unordered gaps appear (0, 1, 6, 21, 32 to 36, then 48 and up
 * to 96), so lookup scans all values instead of indexing by ordinal. PrinterOperationMode builds
 * most of its constants from these same codes, so changing a code here changes that mode's code
 * too.
 */
package printer2;

/**
 * 设备状态 printercore
 */
public enum PrinterDeviceStatus {
  PrintCoreDeviceStatusNoError(0),
  PrintCoreDeviceStatusCutterError(1),
  PrintCoreDeviceStatusNoTapeCartridge(6),
  PrintCoreDeviceStatusHeadOverheated(21),
  PrintCoreDeviceStatusPrinterCancel(32),
  PrintCoreDeviceStatusCoverOpen(33),
  PrintCoreDeviceStatusLowVoltage(34),
  PrintCoreDeviceStatusPowerOffCancel(35),
  PrintCoreDeviceStatusTapeEjectError(36),
  PrintCoreDeviceStatusTapeFeedError(48),
  PrintCoreDeviceStatusInkRibbonSlack(64),
  PrintCoreDeviceStatusInkRibbonShort(65),
  PrintCoreDeviceStatusTapeEnd(66),
  PrintCoreDeviceStatusCutLabelError(67),
  PrintCoreDeviceStatusTemperatureError(68),
  PrintCoreDeviceStatusInsufficientParameters(69),
  PrintCoreDeviceStatusHalfCutterBladeNotSet(80),
  PrintCoreDeviceStatusFullCutterBladeNotSet(81),
  PrintCoreDeviceStatusHalfCutterBladeOff(82),
  PrintCoreDeviceStatusFullCutterBladeOff(83),
  PrintCoreDeviceStatusWinderCoverOpen(84),
  PrintCoreDeviceStatusVinylTapeTemperatureError(85),
  PrintCoreDeviceStatusWinderError(86),
  PrintCoreDeviceStatusHalfCutAllCut(87),
  PrintCoreDeviceStatusBigrollRecognitionAbnormality(88),
  PrintCoreDeviceStatusBigrollNonCompliant(89),
  PrintCoreDeviceStatusStopPrintingByAutoPowerOff(92),
  PrintCoreDeviceStatusStopPrintingByPowerSupplyChange(93),
  PrintCoreDeviceStatusWinderSet(94),
  PrintCoreDeviceStatusWinderNotSet(95),
  PrintCoreDeviceStatusWinderHalfCutAllCut(96);

  private int intValue;

  private PrinterDeviceStatus(int intValue) {
    this.intValue = intValue;
  }

  /**
   * Scans values() in declaration order and returns the constant whose code equals status, for
   * example 33 gives PrintCoreDeviceStatusCoverOpen; a code with no constant, such as 2, returns
   * null, which callers must handle.
   */
  public static PrinterDeviceStatus fromIntValue(int status) {
    for (PrinterDeviceStatus deviceStatus : PrinterDeviceStatus.values()) {
      if (deviceStatus.getIntValue() == status) {
        return deviceStatus;
      }
    }
    return null;
  }

  public int getIntValue() {
    return intValue;
  }
}
