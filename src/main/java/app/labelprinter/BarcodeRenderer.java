/*
 * Picks a bar generator for the requested symbology and has it build the bar pattern from the data
 * bytes and the size, human-readable-text, check, height and resolution options. It then draws the
 * pattern as a bitmap. makeBars must succeed before drawBarcode is called, and both failure paths
 * return null.
 */
package app.labelprinter;

import android.graphics.Bitmap;

import com.epson.lwprint.sdk.barcode.BarcodeGenerator;
import com.epson.lwprint.sdk.barcode.BarcodeGeneratorCODE128;

import barcode.Code39Generator;
import barcode.ItfGenerator;
import barcode.JanGenerator;
import barcode.Nw7Generator;
import barcode.UpcAGenerator;
import barcode.UpcEGenerator;

public class BarcodeRenderer {

	public enum HriSize {
		Small, Standard, Large
	}

	public enum BarcodeSize {
		Small, Medium, Large
	}

	public enum BarcodeType {
		JAN13, JAN8, NW7, UPCA, ITF, UPCE, CODE39, CODE128
	}

	public static Bitmap renderBarcode(byte[] resource, BarcodeType type, HriSize hriSize, BarcodeSize barcodeSize,
			boolean hri, boolean check, int height, int resolution) {
		
		BarcodeGenerator g;

		// Select a barcode generator for the specified barcode type.
		switch (type) {
		// JAN-13 and JAN-8 share one generator class, told apart by its JanType argument.
		case JAN13:
			g = new JanGenerator(JanGenerator.JanType.JAN13);
			break;

		case JAN8:
			g = new JanGenerator(JanGenerator.JanType.JAN8);
			break;

		case CODE39:
			g = new Code39Generator();
			break;

		case ITF:
			g = new ItfGenerator();
			break;

		case NW7:
			g = new Nw7Generator();
			break;

		case UPCA:
			g = new UpcAGenerator();
			break;

		case UPCE:
			g = new UpcEGenerator();
			break;

		// Code 128 is the only type that uses the SDK's own generator rather than one from the
		// barcode package.
		case CODE128:
			g = new BarcodeGeneratorCODE128();
			break;

		default:
			// Not supported.
			return null;
		}
		
		// Generate the desired barcode pattern with specified barcode
		// resource and the barcode options.
		if (!g.makeBars(resource,
				hriSize, barcodeSize, hri, check, height, resolution)) {
			// A false result means no pattern was built, so nothing is drawn.
			return null;
		}

		// Return the barcode pattern image.
		return g.drawBarcode();
	}
}
