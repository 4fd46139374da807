/*
 * Static helpers with no shared state. They cover membership and index lookups in arrays, null and
 * blank checks, and string-to-number parsing that returns a caller default instead of throwing.
 * They also split query strings into maps and join arrays, collections and maps into delimited
 * text. The query and join helpers build on the null checks and on each other.
 */
package ray.toolkit.common;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class Commons {

	public static boolean inArray(int find,int[] arr) {
		if (arr==null)
			return false;
		for (int x:arr) {
			if (find==x)
				return true;
		}
		return false;
	}
	
	/**
	 * Uses equals on the search value. A null array or a null search value gives false, so null
	 * elements are never matched.
	 */
	public static <T> boolean inArray(T find,T[] arr) {
		if (arr==null||find==null)
			return false;
		for (T x:arr) {
			if (find.equals(x))
				return true;
		}
		return false;
	}
	
	/**
	 * Whether sub starts with the prefix str, ignoring case, e.g. ("list", "LIST+") gives true.
	 */
	public static boolean ignoreCaseStartWith(String str,CharSequence sub) {
		// Pattern.quote makes regex characters in str literal, and lookingAt anchors only at the
		// start of sub.
		return Pattern.compile(Pattern.quote(str),Pattern.CASE_INSENSITIVE).matcher(sub).lookingAt();
	}

	/**
	 * A null array gives "[]" and null elements print as null, e.g. {1, null} gives "[1,null]".
	 */
	public static String arrayToString(Object[] arr) {
		if (arr != null) {
			StringBuilder sb = new StringBuilder("[");
			int cnt = 0;
			for (Object x : arr) {
				// Every element but the first gets a comma before it.
				if (cnt++>0)
					sb.append(",");
				sb.append(x);
			}
			sb.append("]");
			return sb.toString();
		} else
			return "[]";
	}

	public static boolean notNull(Object... args) {
		for (Object a : args) {
			if (a == null)
				return false;
		}
		return true;
	}

	/**
	 * A String fails the check when it is blank after trimming, and any other object fails only
	 * when null. Calling with no arguments gives true.
	 */
	public static boolean notEmpty(Object... args) {
		for (Object a : args) {
			if (a == null)
				return false;
			if (a instanceof String) {
				if (isEmpty((String) a))
					return false;
			}
		}
		return true;
	}

	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}

	/**
	 * Any parse failure, including null or surrounding spaces, returns def, e.g. (" 5", 0) gives
	 * 0.
	 */
	public static int asInt(String str, int def) {
		try {
			return Integer.valueOf(str).intValue();
		} catch (Exception e) {
			return def;
		}
	}

	/**
	 * Only true or false in any letter case is parsed. Anything else, such as yes or 1, returns
	 * def.
	 */
	public static boolean asBool(String str, boolean def) {
		try {
			if (!isEmpty(str)) {
				if ("true".equalsIgnoreCase(str) || "false".equalsIgnoreCase(str))
					return Boolean.valueOf(str).booleanValue();
			}
		} catch (Exception e) {
		}
		return def;
	}

	public static float asFloat(String str, float def) {
		try {
			return Float.valueOf(str).floatValue();
		} catch (Exception e) {
			return def;
		}
	}

	public static double asDouble(String str, double def) {
		try {
			return Double.valueOf(str);
		} catch (Exception e) {
			return def;
		}
	}

	public static long asLong(String str, long def) {
		try {
			return Long.valueOf(str).longValue();
		} catch (Exception e) {
			return def;
		}
	}

	/**
	 * Keys are matched against the whole url string split on & and =, e.g. "p?a=1&b=2" yields the
	 * keys "p?a" and "b".
	 */
	public static String findURLQueryParam(String url, String find) {
		if (!notEmpty(url, find))
			return null;
		Map<String, String> queryParams = parseURLQueryParam(url);
		return queryParams.get(find);
	}
	
	/**
	 * seq is a regular expression. The pieces are trimmed in place, and String.split drops
	 * trailing empty pieces.
	 */
	public static String[] trimSplit(String text, String seq) {
		if (text==null)
			return null;
		String[] arr = text.split(seq);
		int cnt=0;
		for (String x:arr)
			arr[cnt++] = x.trim();
		return arr;
	}

	public static Map<String, String> parseURLQueryParam(String url) {
		if (!notEmpty(url))
			return null;
		// A pair with more than one equals sign is dropped and a bare key maps to empty text, e.g.
		// "a=1&b&c=x=y" gives {a=1, b=}.
		String[] arr = url.split("&");
		Map<String, String> map = new HashMap<String, String>(arr.length);
		for (String tmp : arr) {
			String[] kv = tmp.split("=");
			if (kv.length == 2)
				map.put(kv[0], kv[1]);
			else if (kv.length == 1)
				map.put(kv[0], "");
		}
		return map;
	}
	
	/**
	 * Both arguments must be non-null. Returns the first position whose element equals val, or -1.
	 */
	static public <T> int indexInArray(T[] arr,T val) {
		int cnt=0;
		for (T x:arr) {
			if (val.equals(x)) {
				return cnt;
			}
			cnt++;
		}
		return -1;
	}

	/**
	 * True when source is target or a subtype of it, e.g. (ArrayList.class, List.class) gives
	 * true. A null argument gives false.
	 */
	public static boolean classInstanceOf(Class<?> source,Class<?> target) {
		if (notNull(source,target))
			return target.isAssignableFrom(source);
		return false;
	}
	
	public static String implode(String delimiter, final Object[] array) {
		if (array == null) {
			return null;
		}
		return implode(delimiter, array, 0, array.length);
	}

	public static String implode(String delimiter, final Collection<?> c) {
		if (c == null || delimiter == null)
			return null;
		return implode(delimiter, c.toArray(new Object[c.size()]));
	}

	/**
	 * Joins entries as key=value in map iteration order. Null or blank keys are skipped and a null
	 * value is written as empty text.
	 */
	public static String implode(String delimiter, Map<Object, Object> map) {
		if (map == null || delimiter == null)
			return null;
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<Object, Object> e : map.entrySet()) {
			String key = e.getKey() == null ? null : e.getKey().toString();
			String v = e.getValue() == null ? "" : e.getValue().toString();
			if (!isEmpty(key)) {
				if (sb.length() > 0)
					sb.append(delimiter);
				sb.append(key);
				sb.append("=");
				sb.append(v);
			}
		}
		return sb.toString();
	}

	/**
	 * Indices are clamped to the array length but not below zero. Null elements become empty text,
	 * e.g. (",", {a, null, b}, 0, 3) gives "a,,b".
	 */
	public static String implode(String glue, Object[] array, int startIndex, int endIndex) {
		if (array == null || glue == null) {
			return null;
		}
		startIndex = Math.min(startIndex, array.length);
		endIndex = Math.min(endIndex, array.length);
		StringBuilder buf = new StringBuilder();
		for (int l = startIndex; l < endIndex; l++) {
			Object x = array[l] == null ? "" : array[l];
			String str = x.toString();
			if (str != null) {
				if (l == startIndex) {
					buf.append(str);
				} else {
					buf.append(glue).append(str);
				}
			}
		}
		return buf.toString();
	}
}
