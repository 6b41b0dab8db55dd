/*
 * Reads an XML property list from a stream into plain Java objects. A dict becomes a HashMap and
 * an array an ArrayList; string becomes text, integer and real become Float, data becomes bytes
 * decoded from Base64, date becomes Time, and true or false becomes Boolean. parse moves to the
 * root value, then readValue dispatches by tag and recurses through readDict and readArray, which
 * loop while the parser stays at the child depth. The one pull parser is the only shared state:
 * each reader leaves it on the next start tag so the enclosing loop can test its depth. Parse
 * errors are printed rather than thrown, and give null values.
 */
package label.render;

import android.text.TextUtils;
import android.text.format.Time;
import android.util.Base64;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PlistParser {
	/**
	 * Needs the parser on a start tag named tag. An empty element yields END_TAG rather than TEXT
	 * and returns null, leaving the caller's skipToTag to move past it.
	 */
	private static String readTextElement(XmlPullParser pullParser, String tag) {
		String text = null;
		
		try {
			int type = pullParser.getEventType();
			String startTag = pullParser.getName();
			if(TextUtils.equals(startTag, tag) && (type == XmlPullParser.START_TAG)) {
				try {
					type = pullParser.next();
					if(type != XmlPullParser.TEXT)
						return null;
					text = pullParser.getText();
				} catch(XmlPullParserException e) {
					e.printStackTrace();
				}
				
				// The event right after the text is captured before skipToTag moves on, so the
				// end-tag check below looks at the element's own closing tag.
				type = pullParser.next();
				skipToTag(pullParser);
				
				if(!TextUtils.equals(startTag, tag) || (type != XmlPullParser.END_TAG))
					return null;
			} else
				return null;
		} catch(XmlPullParserException e) {
			e.printStackTrace();
		} catch(IOException e) {
			e.printStackTrace();
		}
		
		return text;
	}
	
	/**
	 * Does not move if already on a start tag, and returns false only when the document ends
	 * first.
	 */
	private static boolean skipToTag(XmlPullParser pullParser) {
		int type = 0;
		
		try {
			type = pullParser.getEventType();
			
			while((type != XmlPullParser.START_TAG) && (type != XmlPullParser.END_DOCUMENT))
				type = pullParser.next();
		} catch(XmlPullParserException e) {
			e.printStackTrace();
		} catch(IOException e) {
			e.printStackTrace();
		}
		
		return (type != XmlPullParser.END_DOCUMENT);
	}
	
	public static Object parse(InputStream in, boolean autoClose) {
		Object plistObj = null;
		
		try {
			XmlPullParser pullParser = Xml.newPullParser();
			pullParser.setInput(in, "UTF-8");
			
			while(!TextUtils.equals(pullParser.getName(), "plist"))
				pullParser.next();
			// Steps inside the plist element and stops on its first start tag, the root value.
			pullParser.next();
			skipToTag(pullParser);
			
			plistObj = readValue(pullParser);
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			// The stream is closed even when parsing fails.
			if(autoClose) {
				try {
					in.close();
				} catch(IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return plistObj;
	}
	
	private static List<Object> readArray(XmlPullParser pullParser) throws IOException, XmlPullParserException {
		List<Object> plistArray = new ArrayList<Object>();
		// Children are one level below the container. After the container closes, the next start
		// tag lies outside it at a lower depth, which ends the loop; an empty container reads none.
		int depth = pullParser.getDepth() + 1;
		
		pullParser.next();
		if(!skipToTag(pullParser))
			return null;
		
		
		while(pullParser.getDepth() == depth) {
			Object plistObj = readValue(pullParser);
			// Values that failed to parse come back null and are dropped, so the list can be
			// shorter than the element count.
			if(plistObj != null)
				plistArray.add(plistObj);
		}
		
		return plistArray;
	}
	
	private static Map<String, Object> readDict(XmlPullParser pullParser) throws IOException, XmlPullParserException {
		Map<String, Object> dict = new HashMap<String, Object>();
		int depth = pullParser.getDepth() + 1;
		
		pullParser.next();
		if(!skipToTag(pullParser))
			return null;
		
	
		while(pullParser.getDepth() == depth) {
			// The key is read first and leaves the parser on its value. A pair missing either part
			// is dropped, and a repeated key overwrites the earlier value.
			String key = readTextElement(pullParser, "key");
			Object value = readValue(pullParser);
			if((key != null) && (value != null))
				dict.put(key, value);
		}
		
		return dict;
	}
	
	private static Object readValue(XmlPullParser pullParser) {
		Object obj   = null;
		
		try {
			int type    = pullParser.getEventType();
			// A value must begin at a start tag; any other position yields null without moving.
			if(type != XmlPullParser.START_TAG)
				return null;
			String tag = pullParser.getName();
			
			if(TextUtils.equals(tag, "dict"))
				obj = readDict(pullParser);
			else if(TextUtils.equals(tag, "array"))
				obj = readArray(pullParser);
			else {
				// Text is read once for every scalar tag; an unknown tag reads it but leaves obj
				// null.
				String text = readTextElement(pullParser, tag);
				if(TextUtils.equals(tag, "string"))
					obj = text;
				else if(TextUtils.equals(tag, "integer"))
					obj = Float.parseFloat(text);
				else if(TextUtils.equals(tag, "real"))
					obj = Float.parseFloat(text);
				else if(TextUtils.equals(tag, "data"))
					obj = Base64.decode(text, Base64.DEFAULT);
				else if(TextUtils.equals(tag, "date")) {
					// Colons and hyphens are removed so the value is in the compact form
					// Time.parse accepts.
					obj = new Time();
					((Time)obj).parse(text.replaceAll("[:-]", ""));
				} else if(TextUtils.equals(tag, "true") || TextUtils.equals(tag, "false"))
					obj = Boolean.parseBoolean(tag);
			}
			
			// Leaves the parser on the next start tag, where the container loops test depth.
			skipToTag(pullParser);
		} catch(Exception e) {
			e.printStackTrace();
			// Moves past the bad value, so the container loop goes on with the next one.
			skipToTag(pullParser);
			return null;
		}
		
		return obj;
	}
}
