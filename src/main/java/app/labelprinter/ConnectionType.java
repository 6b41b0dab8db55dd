/*
 * Connection kinds, each holding an integer code: 0 any, 1 network, 2 Bluetooth.
 */
package app.labelprinter;

/** 接続種類 */
public enum ConnectionType
{
	/**種類指定しない */
	ConnectionTypeAll(0),
	/** ネットワーク接続のみ */
	ConnectionTypeNetwork(1),
	/** Bluetooth接続のみ */
	ConnectionTypeBluetooth(2),
	;

	private int intValue;

	ConnectionType(int value)
	{
	  this.intValue = value;
	}
}
