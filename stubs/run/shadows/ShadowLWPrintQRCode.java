// Stand-in for the native QR code encoder of the LWPrint library (the native methods of
// com.epson.lwprint.sdk.LWPrintQRCode). Micro QR symbols come from BoofCV, plain QR symbols from
// zxing; the last symbol's modules are kept for the two calls that read them.
package shadows;

import boofcv.alg.fiducial.microqr.MicroQrCode;
import boofcv.alg.fiducial.microqr.MicroQrCodeEncoder;
import boofcv.alg.fiducial.microqr.MicroQrCodeGenerator;
import boofcv.struct.image.GrayU8;

import com.epson.lwprint.sdk.LWPrintQRCode;
import com.google.zxing.WriterException;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.charset.StandardCharsets;

@Implements(value = LWPrintQRCode.class)
public class ShadowLWPrintQRCode {
    private static int cellSize;
    private static byte[] cellData;

    /**
     * Levels in the order of LWPrintQRCode.QRCodeCorrectionLevel. Micro QR symbols have no level H.
     */
    private static final ErrorCorrectionLevel[] LEVELS = {
            ErrorCorrectionLevel.L, ErrorCorrectionLevel.M, ErrorCorrectionLevel.Q, ErrorCorrectionLevel.H};
    private static final MicroQrCode.ErrorLevel[] MICRO_LEVELS = {
            MicroQrCode.ErrorLevel.L, MicroQrCode.ErrorLevel.M, MicroQrCode.ErrorLevel.Q, null};

    @Implementation
    protected static boolean nativeGenerateQRCode(byte[] code, int correctionLevel, boolean isMicroQR) {
        // ISO-8859-1 maps each byte to one char and back (zxing's and, as set, BoofCV's byte mode
        // charset), so byte mode carries the bytes unchanged.
        String text = new String(code, StandardCharsets.ISO_8859_1);
        boolean[][] modules;
        if (isMicroQR) {
            if (MICRO_LEVELS[correctionLevel] == null) {
                return false;
            }
            MicroQrCodeEncoder encoder = new MicroQrCodeEncoder();
            encoder.setByteCharacterSet(StandardCharsets.ISO_8859_1);
            encoder.setError(MICRO_LEVELS[correctionLevel]);
            MicroQrCode symbol;
            try {
                symbol = encoder.addAutomatic(text).fixate();
            } catch (IllegalArgumentException e) {
                // The data does not fit the largest Micro QR symbol at this level.
                return false;
            }
            // One pixel per module and no border: 0 is a dark module.
            GrayU8 image = MicroQrCodeGenerator.renderImage(1, 0, symbol);
            modules = new boolean[image.height][image.width];
            for (int y = 0; y < image.height; y++) {
                for (int x = 0; x < image.width; x++) {
                    modules[y][x] = image.get(x, y) == 0;
                }
            }
        } else {
            ByteMatrix matrix;
            try {
                matrix = Encoder.encode(text, LEVELS[correctionLevel]).getMatrix();
            } catch (WriterException e) {
                return false;
            }
            modules = new boolean[matrix.getHeight()][matrix.getWidth()];
            for (int y = 0; y < matrix.getHeight(); y++) {
                for (int x = 0; x < matrix.getWidth(); x++) {
                    modules[y][x] = matrix.get(x, y) == 1;
                }
            }
        }
        // Eight modules a byte, the leftmost in the most significant bit, rows padded to whole bytes.
        int size = modules.length;
        int rowBytes = (size + 7) / 8;
        byte[] data = new byte[rowBytes * size];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                if (modules[y][x]) {
                    data[y * rowBytes + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
        cellSize = size;
        cellData = data;
        return true;
    }

    @Implementation
    protected static int nativeGetCellSize() {
        return cellSize;
    }

    @Implementation
    protected static byte[] nativeGetCellData() {
        return cellData;
    }
}
