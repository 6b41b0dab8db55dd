package com.epson.lwprint.sdk.barcode;

import app.labelprinter.BarcodeRenderer;

// CODE128 module
public class BarcodeGeneratorCODE128 extends BarcodeGenerator {
    @Override
    protected BarcodeRenderer.BarcodeType getBarcodeType() {
        return BarcodeRenderer.BarcodeType.CODE128;
    }

    /**
     * Accepts 1 to 128 printable ASCII bytes.
     */
    @Override
    protected boolean isValidData(byte[] data, BarcodeRenderer.HriSize hriSize, BarcodeRenderer.BarcodeSize barcodeSize, boolean hri, boolean check, int height, int resolution) {
        if (data.length > 128 || data.length == 0)
            return false;
        if (!containsOnly(data, " !\"#$%&'()*+,-./0123456789:;<=>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ[\\]^_`abcdefghijklmnopqrstuvwxyz{|}~"))
            return false;
        return true;
    }

    /**
     * The data comes back unchanged: the symbol always ends in its modulus 103 check character,
     * which the bar writer adds, and the text under the bars never shows it. check is not read.
     */
    @Override
    protected byte[] toSymbolData(byte[] src, boolean check) {
        return src;
    }
}
