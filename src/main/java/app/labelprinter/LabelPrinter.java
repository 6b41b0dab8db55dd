package app.labelprinter;

import android.content.Context;
import android.util.Log;

import app.printer.PrintController;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class LabelPrinter {
	Context context;

	PrintController printer;
	private final String tag = this.getClass().getSimpleName();

	private ResourceProvider formSource = null;

	static {
		System.loadLibrary("LWPrint");
	}

	Map<String, String> printerInfo;
	Map<String, Integer> status = null;

	private LabelPrinter() {
		this.printer = new PrintController();
		this.printer.setContext(this);
		Log.i("LW-Print SDK Ver." + PrinterModels.getVersion(),
				"Copyright(C) Example Devices Corporation 2013-2019. All rights reserved.");
	}

	private boolean initialized;

	public LabelPrinter(Context context) {
		this();
		this.initialized = false;
		this.context = context;
	}

	/**
	 * Prepare a print job and start printing with the given parameters.
	 * Does nothing when the parameters are missing or a job is running.
	 */
	public void print(ResourceProvider formSource, Map<String, Object> extra) {
		if (extra == null || this.printer.isPrinting())
			return;

		this.formSource = formSource;
		FormPrinterAdapter adapter = new FormPrinterAdapter(formSource);

		// Get the specified tape width from the extra.
		int tapeWidth = 0;
		if (extra.containsKey("ParameterKeyTapeWidth")) {
			Object tapeWidthObj = extra.get("ParameterKeyTapeWidth");
			if (tapeWidthObj instanceof Integer) {
				tapeWidth = ((Integer) tapeWidthObj);
			}
		}
		adapter.setTapeWidth(tapeWidth);

		// Normalize the tape width to valid parameter range.
		if (adapter.getTapeWidth() < 1 || adapter.getTapeWidth() > 12)
			adapter.setTapeWidth(5);

		// Enter printer specifications in the print form.
		adapter.setResolution(this.getResolution());
		adapter.setModelNumber(this.getModelNumber());
		adapter.setDatacomFlg(this.context
				.getPackageName().startsWith("com.epson.printerlabel"));

		// Get the specified tape kind from the extra.
		int tapeKind = 0;
		if (extra.containsKey("ParameterKeyTapeKind")) {
			Object tapeKindObj = extra.get("ParameterKeyTapeKind");
			if (tapeKindObj instanceof Integer) {
				tapeKind = ((Integer) tapeKindObj);
			}
		}
		adapter.setTapeKind(tapeKind);

		this.printer.setForm(adapter);
		this.printer.setPrintListener(null);
		this.printer.doPrint(extra);
	}

	public void doTapeFeed(int feedMode) {
		this.printer.setPrintListener(null);
		this.printer.doTapeFeed(feedMode);
	}

	public boolean isPrinting() {
		return this.printer.isPrinting();
	}

	public Map<String, Integer> getStatus() {
		synchronized (this) {
			return this.printer.getPrinterStatus();
		}
	}

	public Context getContext() {
		return this.context;
	}

	public int getDeviceError(Map<String, Integer> status) {
		PrintLog.logInfo(this.tag, "getDeviceErrorFromStatus(): "
				+ this.printer.getDeviceError(status));
		return this.printer.getDeviceError(status);
	}

	public Map<String, String> getPrinterInformation() {
		synchronized (this) {
			return this.printer.getDeviceInformation();
		}
	}

	public int getModelNumber() {
		// Get current printer information.
		String model = "";
		if (null != this.printerInfo && this.printerInfo.containsKey("")
				&& null != this.printerInfo.get("")) {
			model = this.printerInfo.get("");
		}

		// Refer to the PrinterModels class to get the model-specific number
		// from current printer information.
		Map<String, String> settings = new PrinterModels()
				.getModelSettings(model);
		int modelNumber = 1000;
		if (null != settings) {
			String number = settings.get("Model Number");
			if (null != number) {
				try {
					modelNumber = Integer.parseInt(number);
				} catch (NumberFormatException ex) {
					// Keep the default model number.
				}
			}
		}

		PrintLog.logInfo(this.tag, "getModelNumber(): " + modelNumber);

		// Return as the model-specific printer number.
		return modelNumber;
	}

	public void setPrinterInformation(Map<String, String> info) {
		this.printer.setPrinterInformation(info);
		this.printerInfo = this.printer.getPrinterInformation();
		if (null != this.printerInfo)
			PrintLog.logInfo(this.tag,
					"setPrinterInformation: " + this.printerInfo.toString());
	}

	public float getProgress() {
		return this.printer.getProgress();
	}

	/**
	 * Obtain the resolution of the device currently in use from the printer
	 * information.
	 * 
	 * @return The resolution of the device currently in use.
	 */
	public int getResolution() {
		// Get current printer information.
		String model = "";
		if (this.printerInfo != null && this.printerInfo.containsKey("")
				&& this.printerInfo.get("") != null) {
			model = this.printerInfo.get("");

		}

		// Refer to the PrinterModels class to get the model-specific resolution
		// from current printer information.
		Map<String, String> settings = new PrinterModels()
				.getModelSettings(model);
		int resolution = 360;
		if (null != settings) {
			String value = settings.get("Resolution");
			if (value != null) {
				try {
					resolution = Integer.parseInt(value);
				} catch (NumberFormatException ex) {
					// Keep the default resolution.
				}
			}
		}

		PrintLog.logInfo(this.tag, "getResolution(): " + resolution);
		// Return as the model-specific printer resolution.
		return resolution;
	}

	private static final Map<Integer, Integer> errorCodes;

	static {
		Map<Integer, Integer> aMap = new HashMap<Integer, Integer>();
		aMap.put(1, 201);
		aMap.put(2, 202);
		aMap.put(3, 203);
		aMap.put(4, 204);
		aMap.put(100, 210);
		aMap.put(101, 211);
		aMap.put(102, 212);
		aMap.put(103, 213);
		errorCodes = Collections.unmodifiableMap(aMap);
	}

	/**
	 * Obtain the tape width of the tape cartridge currently in use from device
	 * status.
	 * 
	 * @param status
	 *            The device status retrieved from the printer device.
	 * @return The tape width of the tape cartridge currently in use.
	 */
	public int getTapeWidthFromStatus(Map<String, Integer> status) {
		// Get tape width information from the device status.
		int tapeWidth = -2;
		if (status != null && status.containsKey("StatusKeyTapeWidth") && status.get("StatusKeyTapeWidth") != null) {
			tapeWidth = status.get("StatusKeyTapeWidth");
		}

		// Normalize the retrieved tape width to valid output parameter range.
		if (tapeWidth < -1 || tapeWidth > 12)
			tapeWidth = 0;
		PrintLog.logInfo(this.tag, "getTapeWidthFromStatus(): " + tapeWidth);
		return tapeWidth;
	}
	private static final Map<Integer, Integer[]> patternsA;
	private static final Map<Integer, Integer[]> patternsB;
	private static final Map<Integer, Integer[]> patternsC;
	static {
		Map<Integer, Integer[]> aMap = new HashMap<Integer, Integer[]>();
		aMap.put(0, new Integer[] { 0, 0, 0, 255 });
		aMap.put(128, new Integer[] { 255, 72, 72, 255 });
		aMap.put(64, new Integer[] { 107, 143, 255, 255 });
		aMap.put(192, new Integer[] { 255, 255, 255, 255 });
		aMap.put(32, new Integer[] { 218, 218, 218, 255 });
		aMap.put(160, new Integer[] { 220, 220, 0, 255 });
		patternsA = Collections.unmodifiableMap(aMap);

		Map<Integer, Integer[]> bMap = new HashMap<Integer, Integer[]>();
		bMap.put(9, new Integer[] { 255, 255, 255, 255 });
		bMap.put(8, new Integer[] { 255, 255, 0, 255 });
		bMap.put(4, new Integer[] { 255, 72, 72, 255 });
		bMap.put(12, new Integer[] { 107, 143, 255, 255 });
		bMap.put(2, new Integer[] { 212, 240, 255, 255 });
		bMap.put(10, new Integer[] { 0, 185, 122, 255 });
		bMap.put(6, new Integer[] { 255, 170, 0, 255 });
		bMap.put(14, new Integer[] { 198, 107, 255, 255 });
		bMap.put(1, new Integer[] { 218, 218, 218, 255 });
		bMap.put(0, new Integer[] { 0, 0, 0, 255 });
		bMap.put(5, new Integer[] { 255, 107, 198, 255 });
		bMap.put(13, new Integer[] { 182, 182, 182, 255 });
		bMap.put(3, new Integer[] { 220, 220, 0, 255 });
		bMap.put(11, new Integer[] { 80, 50, 0, 255 });
		patternsB = Collections.unmodifiableMap(bMap);

		Map<Integer, Integer[]> cMap = new HashMap<Integer, Integer[]>();
		cMap.put(0, new Integer[] { 255, 255, 255, 255 });
		cMap.put(32, new Integer[] { 255, 255, 0, 255 });
		cMap.put(4, new Integer[] { 212, 240, 255, 255 });
		cMap.put(36, new Integer[] { 255, 72, 72, 255 });
		cMap.put(2, new Integer[] { 107, 143, 255, 255 });
		cMap.put(34, new Integer[] { 0, 185, 122, 255 });
		cMap.put(6, new Integer[] { 255, 255, 255, 255 });
		cMap.put(38, new Integer[] { 255, 255, 255, 255 });
		patternsC = Collections.unmodifiableMap(cMap);
	}
}
