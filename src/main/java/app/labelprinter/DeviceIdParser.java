package app.labelprinter;

import java.util.HashMap;
import java.util.Map;

/**
 * Splits a device ID of the form "KEY:VALUE;KEY:VALUE;" into a map. Keys and values are trimmed;
 * a part without ':' is skipped, so a plain model name gives an empty map, as does null.
 */
public class DeviceIdParser {
	public Map<String, String> parse(String deviceId) {
		Map<String, String> map = new HashMap<String, String>();
		if (deviceId == null)
			return map;
		for (String part : deviceId.split(";")) {
			int colon = part.indexOf(':');
			if (colon > 0) {
				map.put(part.substring(0, colon).trim(), part.substring(colon + 1).trim());
			}
		}
		return map;
	}
}
