/*
 * Demand operations sent to the printer, each tied to a fixed integer code from 0 to 2.
 */
package printer2;

/** 要求操作 */
public enum PrinterDemandOperation {
  DemandOperationPrint(0),
  DemandOperationTapeFeed(1),
  DemandOperationTapeWidth(2);

  private int intValue;

  private PrinterDemandOperation(int intValue) {
    this.intValue = intValue;
  }

  public int getIntValue() {
    return intValue;
  }
}
