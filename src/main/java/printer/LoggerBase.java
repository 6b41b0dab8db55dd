/*
 * Holds a tag from the runtime simple class name and the platform line separator.
 */
package printer;

public class LoggerBase {

	private final String tag = getClass().getSimpleName();
	private String newline = System.getProperty("line.separator");

}
