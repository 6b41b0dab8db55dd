/*
 * Maps a string onto a constant of the given enum by taking the text after the first occurrence of
 * the enum's simple name. For example, "xTextSizeModeLarge" with TextSizeMode gives Large; null
 * input, no match or an unknown constant give null.
 */
package label.render;

import app.labelprinter.PrintLog;

public class EnumParser {
	public static <T extends Enum<T>> T parseEnum(Class<T> type, String name) {
		String enumTypeName    = type.getSimpleName();
		int    enumTypeNameLen = enumTypeName.length();
		
		if(name != null) {
			int startIndex = name.indexOf(enumTypeName);
			if(startIndex != -1) {
				startIndex += enumTypeNameLen;
				String enumValueString = name.substring(startIndex);
				try {
					return Enum.valueOf(type, enumValueString);
				} catch(Exception e) {
					PrintLog.logWarningWithDetail("Print SDK Error!", "value \"" + name + "\" does not exist.");
				}
			}			
		}
		
		return null;
	}
}
