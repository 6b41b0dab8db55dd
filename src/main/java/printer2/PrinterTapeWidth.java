/*
 * Tape width constants with codes 0 to 12 plus -1 for an unknown width, and a lookup from code to
 * constant.
 */
package printer2;

/** 标签带宽度 */
public enum PrinterTapeWidth {
  PrintCoreTapeWidthNone(0),
  PrintCoreTapeWidth4mm(1),
  PrintCoreTapeWidth6mm(2),
  PrintCoreTapeWidth9mm(3),
  PrintCoreTapeWidth12mm(4),
  PrintCoreTapeWidth18mm(5),
  PrintCoreTapeWidth24mm(6),
  PrintCoreTapeWidth36mm(7),
  PrintCoreTapeWidth24mmCable(8),
  PrintCoreTapeWidth36mmCable(9),
  PrintCoreTapeWidth50mm(10),
  PrintCoreTapeWidth100mm(11),
  PrintCoreTapeWidthNew50mm(12),
  PrintCoreTapeWidthUnknown(-1);

  private int intValue;

  private PrinterTapeWidth(int intValue) {
    this.intValue = intValue;
  }

  /**
   * Scans all widths; -1 gives PrintCoreTapeWidthUnknown, while a code with no constant, such as
   * 13, returns null rather than that constant.
   */
  public static PrinterTapeWidth fromIntValue(int value) {
    for (PrinterTapeWidth tapeWidth : PrinterTapeWidth.values()) {
      if (tapeWidth.getIntValue() == value) {
        return tapeWidth;
      }
    }
    return null;
  }

  public int getIntValue() {
    return intValue;
  }
}
