// Stand-in for the native Data Matrix encoder of the LWPrint library (the native method of
// com.epson.lwprint.sdk.LWPrintDataMatrix), handing on to zxing's Data Matrix encoder.
package shadows;

import com.epson.lwprint.sdk.LWPrintDataMatrix;
import com.google.zxing.datamatrix.encoder.DefaultPlacement;
import com.google.zxing.datamatrix.encoder.ErrorCorrection;
import com.google.zxing.datamatrix.encoder.MinimalEncoder;
import com.google.zxing.datamatrix.encoder.SymbolInfo;
import com.google.zxing.datamatrix.encoder.SymbolShapeHint;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.charset.StandardCharsets;

@Implements(value = LWPrintDataMatrix.class)
public class ShadowLWPrintDataMatrix {
    /** Shapes in the order of LWPrintDataMatrix.DataMatrixShape. */
    private static final SymbolShapeHint[] SHAPES = {SymbolShapeHint.FORCE_SQUARE, SymbolShapeHint.FORCE_RECTANGLE};
    /** First codeword of each LWPrintDataMatrix.DataMatrixPrefix: FNC1, Reader Programming, Macro 05, Macro 06. */
    private static final int[] PREFIX_CODEWORDS = {0, 232, 234, 236, 237};
    private static final long ERROR_OTHER = 0x1e;

    /**
     * Fills result with [0] error code, [1] columns, [2] rows, [3] the codewords needed when the data
     * fits no symbol of the shape; returns one byte per module, row by row, 1 for a dark module.
     */
    @Implementation
    protected static byte[] nativeGenerateDataMatrix(byte[] code, int shape, int prefix, long[] result) {
        String text = new String(code, StandardCharsets.ISO_8859_1);
        // GS1 data marks its separators with GS (0x1D); with any other prefix no character is an FNC1
        // (0x100 is no byte), yet the encoder leads with an FNC1 codeword that is then replaced.
        int fnc1 = prefix == 0 ? -1 : prefix == 1 ? 0x1D : 0x100;
        String codewords = MinimalEncoder.encodeHighLevel(text, StandardCharsets.ISO_8859_1, fnc1, SHAPES[shape]);
        if (prefix > 1) {
            codewords = (char) PREFIX_CODEWORDS[prefix] + codewords.substring(1);
        }
        SymbolInfo symbol = SymbolInfo.lookup(codewords.length(), SHAPES[shape], null, null, false);
        if (symbol == null) {
            result[0] = ERROR_OTHER;
            result[3] = codewords.length();
            return new byte[0];
        }
        DefaultPlacement placement = new DefaultPlacement(ErrorCorrection.encodeECC200(codewords, symbol),
                symbol.getSymbolDataWidth(), symbol.getSymbolDataHeight());
        placement.place();

        // Each data region gets its finder: solid left and bottom edges, alternating top and right.
        int columns = symbol.getSymbolWidth();
        int rows = symbol.getSymbolHeight();
        byte[] modules = new byte[columns * rows];
        int row = 0;
        for (int y = 0; y < symbol.getSymbolDataHeight(); y++) {
            if (y % symbol.matrixHeight == 0) {
                for (int x = 0; x < columns; x++) {
                    modules[row * columns + x] = (byte) ((x + 1) % 2);
                }
                row++;
            }
            int column = 0;
            for (int x = 0; x < symbol.getSymbolDataWidth(); x++) {
                if (x % symbol.matrixWidth == 0) {
                    modules[row * columns + column++] = 1;
                }
                modules[row * columns + column++] = (byte) (placement.getBit(x, y) ? 1 : 0);
                if (x % symbol.matrixWidth == symbol.matrixWidth - 1) {
                    modules[row * columns + column++] = (byte) ((y + 1) % 2);
                }
            }
            row++;
            if (y % symbol.matrixHeight == symbol.matrixHeight - 1) {
                for (int x = 0; x < columns; x++) {
                    modules[row * columns + x] = 1;
                }
                row++;
            }
        }
        result[0] = 0;
        result[1] = columns;
        result[2] = rows;
        return modules;
    }
}
