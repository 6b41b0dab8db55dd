package barcode;

import app.labelprinter.BarcodeRenderer;
import com.epson.lwprint.sdk.barcode.BarcodeGenerator;

// CODE39 模块
public class Code39Generator extends BarcodeGenerator {
    @Override
    protected BarcodeRenderer.BarcodeType getBarcodeType() {
        return BarcodeRenderer.BarcodeType.CODE39;
    }

    @Override
    protected boolean isValidData(byte[] data, BarcodeRenderer.HriSize hriSize, BarcodeRenderer.BarcodeSize barcodeSize, boolean withHri, boolean check, int height, int resolution) {
        // Accepts 1 to 128 bytes only.
        if (data.length > 128 || data.length == 0)
            return false;
        if (!containsOnly(data, "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ-. $/+%"))
            return false;
        return true;
    }

    /**
     * Wraps the data in '*' start and stop bytes. With check, one more byte sits before the
     * closing '*'. Example: "AB" gives "*AB*" (4 bytes) or "*ABc*" (5 bytes).
     */
    @Override
    protected byte[] toSymbolData(byte[] src, boolean check) {
        // check 是否添加校验码
        byte[] result = new byte[src.length + (check ? 3 : 2)];
        System.arraycopy(src, 0, result, 1, src.length);
        result[0] = (byte) '*';
        result[result.length - 1] = (byte) '*';
        if (check) {
            // 校验码
            result[result.length - 2] = (byte) ' ';
            result[result.length - 2] = computeCheckCharacter(result, checkModulus(getBarcodeType()));
        }
        return result;
    }
}
