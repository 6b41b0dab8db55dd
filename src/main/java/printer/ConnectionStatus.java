/*
 * Holds a device status code and a tape width; only the status can be read back.
 */
package printer;

public class ConnectionStatus {

	private int status;
	private int tapeWidth;

	public ConnectionStatus() {
	}

	public int getStatus() {
		return status;
	}

	public void setState(int tempState) {
		status = tempState;
	}

	public void setTapeWidth(int tapeWidth) {
		this.tapeWidth = tapeWidth;
	}

}
