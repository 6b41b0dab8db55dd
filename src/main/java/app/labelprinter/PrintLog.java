/*
 * Writes warnings and errors to the Android log, using the calling class as the tag and the
 * caller's file and line as a prefix to the message, with any detail text appended after a space
 * and any throwable passed on to the log.
 */
package app.labelprinter;

import android.util.Log;

import java.util.Locale;

/**
 * Loggerクラス
 * 
 */
public class PrintLog {
	
	// 出力しない
	public static void logInfo(String tag,String msg){
	}
	
	// 出力しない
	public static void logVerbose(String msg){
    }

    /**
     * logInfo and logVerbose discard their input. Only warnings and errors reach the system log.
     */
    public static void logWarning(String msg) {
       StackTraceElement element = getStackElement(2);
       Log.w(getCallerClassName(element), formatCaller(element) + msg);
    }
    
    public static void logWarningWithDetail(String msg, String detail) {
        StackTraceElement element = getStackElement(2);
        Log.w(getCallerClassName(element), formatCaller(element) + msg + " " + detail);
    }

    public static void logWarningWithThrowable(String msg, String detail, Throwable throwable) {
        StackTraceElement element = getStackElement(2);
        Log.w(getCallerClassName(element), formatCaller(element) + msg + " " + detail, throwable);
    }
    public static void logError(String msg, String detail, Exception exception) {
        StackTraceElement element = getStackElement(2);
        Log.e(getCallerClassName(element), formatCaller(element) + msg + " " + detail, exception);
    }
    private static String formatCaller(StackTraceElement element) {
       // Builds a prefix such as "at (Foo.java:42)", with no space before the message that is
       // appended to it.
       return String.format(Locale.JAPANESE, "at (%s:%d)", element.getFileName(), element.getLineNumber());
    }
    
    /**
     * Index 0 of a new Throwable's trace is this method, 1 is the public log method and 2 is its
     * caller, so this must be called directly from a public log method or a different frame is
     * reported.
     */
    private static StackTraceElement getStackElement(int skipCount) {
       return new Throwable().getStackTrace()[skipCount];
    }

    private static String getCallerClassName(StackTraceElement element) {
       return element.getClassName();
    }
}
