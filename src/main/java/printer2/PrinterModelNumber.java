/*
 * Printer model constants with fixed codes grouped by hundreds per family, plus 10000 for MP100,
 * and a lookup from code.
 */
package printer2;

/** 机型 */
public enum PrinterModelNumber {
  PrintCoreModelNumberLW1000P(1000),
  PrintCoreModelNumberLW600P(1001),
  PrintCoreModelNumberOK1000P(1100),
  PrintCoreModelNumberOK600P(1101),
  PrintCoreModelNumberLWPX800(1200),
  PrintCoreModelNumberLWPX400(1201),
  PrintCoreModelNumberLWC410(1300),
  PrintCoreModelNumberLWZ710(1400),
  PrintCoreModelNumberLWZ5000(1500),
  PrintCoreModelNumberLWZ5010(1501),
  PrintCoreModelNumberMP100(10000);

  private int intValue;

  private PrinterModelNumber(int intValue) {
    this.intValue = intValue;
  }

  /**
   * Linear scan over all models; for example 1201 gives PrintCoreModelNumberLWPX400, and an
   * unlisted code such as 1002 returns null.
   */
  public static PrinterModelNumber fromIntValue(int value) {
    for (PrinterModelNumber model : PrinterModelNumber.values()) {
      if (model.getIntValue() == value) {
        return model;
      }
    }
    return null;
  }

  public int getIntValue() {
    return intValue;
  }
}
