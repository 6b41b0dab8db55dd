package printer;

import android.os.AsyncTask;

import java.util.Map;

public class PrinterConnector {

	u1.a_2 printer;

	public PrinterConnector() {
	}

	/**
	 * result is called only after the background task ends: a("Connected") for status 0, otherwise
	 * b with an error code and messages.
	 */
	public void connect(Map<String, String> printerData, u1.a_2 labelPrinter, l8.j_2.d_2 result) {
		// Establish connection with the selected printer
		printer = labelPrinter;
		new AsyncTask<Object, Object, ConnectionStatus>() {
			protected ConnectionStatus doInBackground(Object... args) {
				// setup printer
				labelPrinter.k(printerData);
				// Get device status from printer
				Map<String, Integer> status = labelPrinter.c();
				ConnectionStatus connectionStatus = new ConnectionStatus();
				connectionStatus.setState(labelPrinter.e(status));
				connectionStatus.setTapeWidth(labelPrinter.j(status));
				return connectionStatus;
			}
			protected void onPostExecute(ConnectionStatus connectionStatus) {
				if (connectionStatus != null && connectionStatus.getStatus() == 0) {
					result.a("Connected");
				} else {
					// On failure the caller's printerData map is emptied in place, so the caller
					// sees it empty afterwards.
					printerData.clear();
					result.b("PRINTER_NOT_CONNECTED", "Not connected to printer. Please connect to a printer", "Please connect to a printer");
				}
			}
		}.execute();
	}

}
