/*
 * Null-tolerant string checks: blank ignores surrounding whitespace, empty does not, and
 * toStringOrEmpty maps null to "".
 */
package com.alterel.app.util;

public class StringUtils {

	public static boolean isBlank(String str) {
		return (str == null || str.trim().length() == 0);
	}
	
	public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }
	
	public static String toStringOrEmpty(Object o) {
		return (o == null) ? "" : ((o instanceof String) ? (String) o : o.toString());
	}
}
