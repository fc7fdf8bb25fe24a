/*
 * Joins strings with a delimiter, skipping null or empty items and optionally passing each through
 * a ConcatFormatter; a null list or delimiter gives "".
 */
package com.selbero.azimov.util;

import android.text.TextUtils;

import java.util.List;

public class StringUtil {

	public static String join(List<String> list, String delimiter) {
		return joinFormatted(list, delimiter, null);
	}

	public static String joinFormatted(List<String> list, String delimiter,
			ConcatFormatter formatter) {
		String result = "";
		
		if (list == null || delimiter == null) {
			return result;
		}
		
		for(String item : list) {
			if (TextUtils.isEmpty(item)) {
				continue;
			}
			
			if (formatter != null) {
				item = formatter.format(item);
			}
			
			// An empty result makes the next item the start, so ["a", null, "b"] joined with ","
			// gives "a,b".
			if (TextUtils.isEmpty(result)) {
				result = item;
			} else {
				result += delimiter + item;
			}
			
		}
		return result;
	}

	public interface ConcatFormatter {
		String format(String value);
	}
}
