/*
 * Operation modes reported for a print job, each holding an int code. Every mode from
 * OperationModeCutterError to OperationModeWinderHalfCutAllCut takes its code from the matching
 * PrinterDeviceStatus constant, so a device status code can be looked up here directly. Codes 0
 * and 246 to 255 and the negative -3 and -2 are set only here. All codes are distinct, so
 * fromIntValue finds at most one constant. getByteValue gives the code narrowed to a signed byte,
 * which differs from getIntValue for codes above 127.
 */
package printer2;

/**
 * 运行模式
 */
public enum PrinterOperationMode {
  OperationModeContinue(0),
  /**
   * The code comes from PrinterDeviceStatus at class load, so it is 1 here; enum initialization
   * order means PrinterDeviceStatus must load first, which Java handles automatically.
   */
  OperationModeCutterError(PrinterDeviceStatus.PrintCoreDeviceStatusCutterError.getIntValue()),
  OperationModeNoTape(PrinterDeviceStatus.PrintCoreDeviceStatusNoTapeCartridge.getIntValue()),
  OperationModeHeadOverheated(PrinterDeviceStatus.PrintCoreDeviceStatusHeadOverheated.getIntValue()),
  OperationModePrinterCancel(PrinterDeviceStatus.PrintCoreDeviceStatusPrinterCancel.getIntValue()),
  OperationModeCoverOpen(PrinterDeviceStatus.PrintCoreDeviceStatusCoverOpen.getIntValue()),
  OperationModeLowVoltage(PrinterDeviceStatus.PrintCoreDeviceStatusLowVoltage.getIntValue()),
  OperationModePowerOffCancel(PrinterDeviceStatus.PrintCoreDeviceStatusPowerOffCancel.getIntValue()),
  OperationModeTapeEject(PrinterDeviceStatus.PrintCoreDeviceStatusTapeEjectError.getIntValue()),
  OperationModeTapeFeedError(PrinterDeviceStatus.PrintCoreDeviceStatusTapeFeedError.getIntValue()),
  OperationModeInkRibbonSlack(PrinterDeviceStatus.PrintCoreDeviceStatusInkRibbonSlack.getIntValue()),
  OperationModeInkRibbonShort(PrinterDeviceStatus.PrintCoreDeviceStatusInkRibbonShort.getIntValue()),
  OperationModeTapeEnd(PrinterDeviceStatus.PrintCoreDeviceStatusTapeEnd.getIntValue()),
  OperationModeCutLabelError(PrinterDeviceStatus.PrintCoreDeviceStatusCutLabelError.getIntValue()),
  OperationModeTemperatureError(PrinterDeviceStatus.PrintCoreDeviceStatusTemperatureError.getIntValue()),
  OperationModeInsufficientParameters(PrinterDeviceStatus.PrintCoreDeviceStatusInsufficientParameters.getIntValue()),
  OperationModeHalfCutterBladeNotSet(PrinterDeviceStatus.PrintCoreDeviceStatusHalfCutterBladeNotSet.getIntValue()),
  OperationModeFullCutterBladeNotSet(PrinterDeviceStatus.PrintCoreDeviceStatusFullCutterBladeNotSet.getIntValue()),
  OperationModeHalfCutterBladeOff(PrinterDeviceStatus.PrintCoreDeviceStatusHalfCutterBladeOff.getIntValue()),
  OperationModeFullCutterBladeOff(PrinterDeviceStatus.PrintCoreDeviceStatusFullCutterBladeOff.getIntValue()),
  OperationModeWinderCoverOpen(PrinterDeviceStatus.PrintCoreDeviceStatusWinderCoverOpen.getIntValue()),
  OperationModeVinylTapeTemperatureError(PrinterDeviceStatus.PrintCoreDeviceStatusVinylTapeTemperatureError.getIntValue()),
  OperationModeWinderError(PrinterDeviceStatus.PrintCoreDeviceStatusWinderError.getIntValue()),
  OperationModeHalfCutAllCut(PrinterDeviceStatus.PrintCoreDeviceStatusHalfCutAllCut.getIntValue()),
  OperationModeBigrollRecognitionAbnormality(PrinterDeviceStatus.PrintCoreDeviceStatusBigrollRecognitionAbnormality.getIntValue()),
  OperationModeBigrollNonCompliant(PrinterDeviceStatus.PrintCoreDeviceStatusBigrollNonCompliant.getIntValue()),
  OperationModeStopPrintingByAutoPowerOff(PrinterDeviceStatus.PrintCoreDeviceStatusStopPrintingByAutoPowerOff.getIntValue()),
  OperationModeStopPrintingByPowerSupplyChange(PrinterDeviceStatus.PrintCoreDeviceStatusStopPrintingByPowerSupplyChange.getIntValue()),
  OperationModeWinderSet(PrinterDeviceStatus.PrintCoreDeviceStatusWinderSet.getIntValue()),
  OperationModeWinderNotSet(PrinterDeviceStatus.PrintCoreDeviceStatusWinderNotSet.getIntValue()),
  OperationModeWinderHalfCutAllCut(PrinterDeviceStatus.PrintCoreDeviceStatusWinderHalfCutAllCut.getIntValue()),
  /**
   * Codes 246 to 255 sit above every device status code used here, whose highest is 96.
   */
  OperationModeWithInvalid(246),
  OperationModeRibbonUnmatch(247),
  OperationModeAutoCutFailure(248),
  OperationModeRibbonNothing(249),
  OperationModeOtherUsing(250),
  OperationModeFirmwareUpdating(251),
  OperationModeDeviceUsing(252),
  OperationModeTapeWidthDiffers(253),
  OperationModeReprint(254),
  OperationModeUnknownError(255),
  /**
   * Negative codes are distinct from every positive code, so fromIntValue still tells them apart.
   */
  OperationModeDeviceTapeWidthDiffers(-3),
  OperationModeDeviceErrorReprint(-2);

  /**
   * Set by PrintController before each status evaluation.
   */
  private static int baseValue;

  private int intValue;

  private PrinterOperationMode(int intValue) {
    this.intValue = intValue;
  }

  /**
   * Compares against the int code, not the byte value: fromIntValue(254) gives
   * OperationModeReprint and fromIntValue(-2) gives OperationModeDeviceErrorReprint; unmatched
   * codes return null.
   */
  public static PrinterOperationMode fromIntValue(int value) {
    for (PrinterOperationMode mode : PrinterOperationMode.values()) {
      if (mode.getIntValue() == value) {
        return mode;
      }
    }
    return null;
  }

  /**
   * Overwrites the single static field shared by all constants, so the last call wins.
   */
  public static void setBaseValue(int value) {
    baseValue = value;
  }

  public int getIntValue() {
    return intValue;
  }

  /**
   * Narrows to a signed byte then widens back to int: 246 becomes -10 and 255 becomes -1, while
   * 254 and 253 become -2 and -3, the same values as OperationModeDeviceErrorReprint and
   * OperationModeDeviceTapeWidthDiffers.
   */
  public int getByteValue() {
    return (byte) intValue;
  }
}
