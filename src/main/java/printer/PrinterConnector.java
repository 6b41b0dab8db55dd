package printer;

import android.os.AsyncTask;

import java.util.Map;

public class PrinterConnector {

	app.labelprinter.LabelPrinter printer;

	public PrinterConnector() {
	}

	/**
	 * result is called only after the background task ends: success("Connected") for status 0, otherwise
	 * error with an error code and messages.
	 */
	public void connect(Map<String, String> printerData, app.labelprinter.LabelPrinter labelPrinter, io.flutter.plugin.common.MethodChannel.Result result) {
		// Establish connection with the selected printer
		printer = labelPrinter;
		new AsyncTask<Object, Object, ConnectionStatus>() {
			protected ConnectionStatus doInBackground(Object... args) {
				// setup printer
				labelPrinter.setPrinterInformation(printerData);
				// Get device status from printer
				Map<String, Integer> status = labelPrinter.getStatus();
				ConnectionStatus connectionStatus = new ConnectionStatus();
				connectionStatus.setState(labelPrinter.getDeviceError(status));
				connectionStatus.setTapeWidth(labelPrinter.getTapeWidthFromStatus(status));
				return connectionStatus;
			}
			protected void onPostExecute(ConnectionStatus connectionStatus) {
				if (connectionStatus != null && connectionStatus.getStatus() == 0) {
					result.success("Connected");
				} else {
					// On failure the caller's printerData map is emptied in place, so the caller
					// sees it empty afterwards.
					printerData.clear();
					result.error("PRINTER_NOT_CONNECTED", "Not connected to printer. Please connect to a printer", "Please connect to a printer");
				}
			}
		}.execute();
	}

}
