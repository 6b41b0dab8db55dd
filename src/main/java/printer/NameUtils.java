/*
 * Splits a dotted name at its last dot, e.g. "a.b.c" gives "a.b" and "c"; with no dot both methods
 * return the input.
 */
package printer;

public class NameUtils {

	public static String getPackageName(String s)
	{
		if (s == null)
			return null;
		int i = s.lastIndexOf(".");
		if (i != -1)
			return s.substring(0, i);
		else
			return s;
	}

	public static String getSimpleName(String s)
	{
		if (s == null)
			return null;
		int i = s.lastIndexOf(".");
		if (i != -1)
			return s.substring(i + 1, s.length());
		else
			return s;
	}
}
