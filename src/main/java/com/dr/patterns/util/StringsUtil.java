/*
 * Converts between Properties and one line of key="value" pairs joined by commas, with quotes
 * inside values escaped by a backslash; csvToProps scans what propsToCsv writes.
 */
package com.dr.patterns.util;

import java.util.Iterator;
import java.util.Properties;

public class StringsUtil {

	
	
	public static Properties csvToProps(String csv) {
		Properties ret = new Properties();
		
		if (csv != null && csv.length()>0) {
			boolean insideQuotes = false;
			int keyStart = 0;
			int valueStart = 0;
			String key = null;
			
			for (int i = 0; i < csv.length(); i++) {
				char c = csv.charAt(i);
				// Outside quotes an equals sign ends the key begun at keyStart; inside quotes it
				// is part of the value.
				if (c == '=' && !insideQuotes) {
					key = csv.substring(keyStart, i);
				} else if (c == '"' && csv.charAt(i-1) != '\\') {
					if (insideQuotes) {
						insideQuotes = false;
					} else {
						insideQuotes = true;
					}
					
					if (insideQuotes) {
						valueStart = i+1;
					} else {
					    String value = csv.substring(valueStart, i);
					    value = value.replaceAll("\\\\\"", "\"");
					    ret.put(key, value);
					    // Skips the closing quote and its comma, so in a="x",b="y" the next key
					    // starts at b.
					    keyStart = i+2;
					}
				}
			}
		}
		
		return ret;
	}	
	
	
	public static String propsToCsv(Properties props) {
		StringBuffer ret = new StringBuffer();
		
		
	    Iterator<Object> itK = props.keySet().iterator();
	    while (itK.hasNext()) {
	    	String key = itK.next().toString();
	    	String value = props.get(key).toString();
	    	value = value.replaceAll("\"", "\\\\\"");
	    	
	    	ret.append(key);
	    	ret.append('=');
	    	ret.append('"');
	    	ret.append(value);
	    	ret.append('"');
	    	if (itK.hasNext()) {
	    		ret.append(',');
	    	}
	    }	    
	    
		return ret.toString();
	}	
	
}
