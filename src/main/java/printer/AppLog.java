/*
 * Static info and error log calls whose bodies do nothing with their arguments.
 */
package printer;

public class AppLog {
	public static final void info(String tag, String msg) {
	}
	public static final void error(String tag, String msg, Throwable tr){
	}
}
