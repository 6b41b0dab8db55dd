/*
 * Device phases with fixed integer codes; the codes skip from 3 to 10, so ordinals differ from
 * codes.
 */
package printer2;

/** 设备阶段 */
public enum PrinterDevicePhase {
  DevicePhaseIdle(0),
  DevicePhasePrinting(1),
  DevicePhaseTapeFeeding(2),
  DevicePhaseOccupation(3),
  DevicePhasePrintProcessing(10);

  private int intValue;

  private PrinterDevicePhase(int intValue) {
    this.intValue = intValue;
  }

  public int getIntValue() {
    return intValue;
  }
}
