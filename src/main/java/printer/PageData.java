/*
 * Maps content names to string values for one page; setContents replaces the whole map, and
 * getValue returns null for a missing key or a null map.
 */
package printer;

import java.util.HashMap;

public class PageData {

	private HashMap<String, String> contents = null;

	public PageData()
	{
		contents = new HashMap<String, String>();
	}

	public String getValue(String key)
	{
		String value = null;

		if (contents != null)
			value = contents.get(key);

		return value;
	}

	public void setContents(HashMap<String, String> data)
	{
		contents = data;
	}
}
