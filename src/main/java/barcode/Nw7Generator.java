/*
 * Validates and prepares NW7 data: input must start and end with one of A to D, and toSymbolData
 * optionally inserts a computed check byte just before the final byte.
 */
package barcode;

import app.labelprinter.BarcodeRenderer;
import com.epson.lwprint.sdk.barcode.BarcodeGenerator;

import java.util.Arrays;

// NW7模块
public class Nw7Generator extends BarcodeGenerator {
    @Override
    protected BarcodeRenderer.BarcodeType getBarcodeType() {
        return BarcodeRenderer.BarcodeType.NW7;
    }

    @Override
    protected boolean isValidData(byte[] data, BarcodeRenderer.HriSize hriSize, BarcodeRenderer.BarcodeSize barcodeSize, boolean hri, boolean check, int height, int resolution) {
        // The accepted length is 2 to 128 bytes. The two outer bytes are checked on their own and
        // the bytes between against the digit-and-symbol set. Example: "A12-3D" passes; "12B"
        // fails on its first byte.
        if (data.length > 128)
            return false;
        if (data.length < 2)
            return false;
        byte[] actualData = new byte[data.length - 2];
        System.arraycopy(data, 1, actualData, 0, actualData.length);
        if (!containsOnly(actualData, "0123456789-.$/+:"))
            return false;
        if (!containsOnly(new byte[]{data[0]}, "ABCD"))
            return false;
        if (!containsOnly(new byte[]{data[data.length - 1]}, "ABCD"))
            return false;
        return true;
    }

    /**
     * With check, one byte is inserted before the last byte, which stays last. Example:
     * "A123B" becomes "A123cB". Without it, src is returned as is.
     */
    @Override
    protected byte[] toSymbolData(byte[] src, boolean check) {
        byte[] result = src;
        if (check) {
            result = Arrays.copyOf(result, result.length + 1);
            // Copies the final byte into the new last slot first, so the old last slot can take
            // the check byte without losing it.
            result[result.length - 1] = result[result.length - 2];
            result[result.length - 2] = (byte) ' ';
            result[result.length - 2] = computeCheckCharacter(result, checkModulus(getBarcodeType()));
        }
        return result;
    }
}
