/*
 * Checks ITF input (1 to 128 digits) and builds symbol data of even length, padding with a leading
 * '0' when needed and appending a computed check byte if check is set.
 */
package barcode;

import app.labelprinter.BarcodeRenderer;
import com.epson.lwprint.sdk.barcode.BarcodeGenerator;

import java.util.Arrays;

public class ItfGenerator extends BarcodeGenerator {
    @Override
    protected BarcodeRenderer.BarcodeType getBarcodeType() {
        return BarcodeRenderer.BarcodeType.ITF;
    }

    @Override
    protected boolean isValidData(byte[] data, BarcodeRenderer.HriSize hriSize, BarcodeRenderer.BarcodeSize barcodeSize, boolean hri, boolean check, int height, int resolution) {
        if (data.length > 128 || data.length == 0)
            return false;
        if (!containsOnly(data, "1234567890")) {
            return false;
        }
        return true;
    }

    @Override
    protected byte[] toSymbolData(byte[] src, boolean check) {
        byte[] result = src;
        // Pads when the length plus the optional check byte would be odd. Example: "123" without
        // check becomes "0123"; "1234" with check becomes "01234", which is 6 bytes after the
        // check byte is added.
        if ((check && (src.length % 2 == 0)) || (!check && (src.length % 2 == 1))) {
            byte[] tmp = new byte[result.length + 1];
            System.arraycopy(result, 0, tmp, 1, result.length);
            tmp[0] = (byte) '0';
            result = tmp;
        }
        if (check) {
            result = Arrays.copyOf(result, result.length + 1);
            // A space fills the new last slot while computeCheckCharacter runs; its result then
            // replaces it.
            result[result.length - 1] = (byte) ' ';
            result[result.length - 1] = computeCheckCharacter(result, checkModulus(getBarcodeType()));

        }
        return result;
    }
}
