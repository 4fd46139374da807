/*
 * Reads one result element, found by tag name under a node, and holds its expect conditions, class
 * filters and display/format settings. match checks an object against the class filters and every
 * expect condition, returning 1, 0 or -1 and remembering a success in fired. formatResultInText
 * renders the chosen fields once and caches that text. clone is the shallow Object.clone, so
 * copies share the element and the condition map.
 */
package ray.toolkit.testcase.core;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;

import ray.toolkit.common.Commons;
import ray.toolkit.common.ReflectUtils;
import ray.toolkit.testcase.Xmls;

class TestcaseResultElement implements Cloneable {
	private Element element;
	private HashMap<String, String[]> expectCondition; // 表达式
	private String display;
	private String format;
	private String refClass;
	private String refSimpleClass;
	private boolean elementSet;
	private String resultInText;
	private boolean fired;

	public boolean isElementSet() {
		return elementSet;
	}

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	/**
	 * 作为输出期望比较主体是否符合条件
	 * 
	 * @return 1:符合条件 0:未配置<output> -1:不符合条件
	 */
	public int match(Object obj) {
		// Once an element exists, expectCondition is always a map, so 0 effectively means no
		// element; an element with an empty or missing expect attribute gives an empty map and
		// therefore -1.
		if (element == null || expectCondition == null)
			return 0;
		if (expectCondition.isEmpty())
			return -1;
		if (obj == null)
			return -1;

		// 类的校验
		// refClass is compared with the canonical name and refSimpleClass with the simple name;
		// when both are set, both must hold.
		if (!Commons.isEmpty(refClass) && !obj.getClass().getCanonicalName().equals(refClass))
			return -1;
		if (!Commons.isEmpty(refSimpleClass) && !obj.getClass().getSimpleName().equals(refSimpleClass))
			return -1;

		int match = -1;
		if (matchExpect(obj, this.expectCondition)) {
			match = 1;
		}
		// fired is only ever set to true; nothing in this class clears it.
		if (match == 1) {
			this.fired = true;
		}
		return match;
	}

	public boolean isFired() {
		return this.fired;
	}

	/**
	 * 表达式解析
	 * 
	 */
	private HashMap<String, String[]> resolveExpression(String expression) {
		HashMap<String, String[]> map = new HashMap<String, String[]>();
		if (Commons.isEmpty(expression))
			return map;
		// "code=0|1&msg=ok" becomes {code:[0,1], msg:[ok]} and "msg=" gives {msg:[""]}. Parts
		// without "=" are skipped, and any text after a second "=" is dropped.
		String[] exps = expression.split("&");
		for (String exp : exps) {
			if (!exp.contains("="))
				continue;
			String[] expObj = exp.split("=", -1);
			// A key repeated in the expression keeps only its last value list.
			map.put(expObj[0], expObj[1].split("\\|"));
		}
		return map;
	}

	public String getResultInText() {
		return this.resultInText == null ? "" : this.resultInText;
	}

	public TestcaseResultElement(Element node, String tagName) {
		if (node != null) {
			this.element = Xmls.findElementByTag(node, tagName);
			this.elementSet = this.element != null;
			if (this.element != null) {
				this.expectCondition = resolveExpression(element.getAttribute("expect"));
				this.display = element.getAttribute("display");
				this.format = element.getAttribute("format");
				this.refClass = element.getAttribute("class");
				this.refSimpleClass = element.getAttribute("simple-class");
			}
		}
	}

	private boolean matchExpect(Object obj, HashMap<String, String[]> expressions) {
		if (obj == null)
			return false;
		if (expressions == null || expressions.isEmpty())
			return false;

		for (Map.Entry<String, String[]> entry : expressions.entrySet()) {
			String key = entry.getKey();
			Object value = null;
			try {
				// A failed lookup is swallowed and leaves value null, which fails the condition
				// below.
				value = ReflectUtils.getValue(obj, key, true);
			} catch (Exception e) {
			}
			// A "*" value accepts any non-null field; the other keys are still checked.
			if (value != null && Commons.inArray("*", entry.getValue()))
				continue;
			// Values are compared through toString, so an int field holding 0 matches the text
			// "0".
			if (value == null || !Commons.inArray(value.toString(), entry.getValue()))
				return false;
		}
		return true;
	}

	String formatResultInText(Object target) {
		if (target == null || this.element == null)
			return null;
		// The text is built only once, and later calls return the cached text even for a different
		// target. Without a display attribute, nothing is built and null is returned.
		if (!Commons.isEmpty(display) && this.resultInText == null) {
			String[] displays = Commons.trimSplit(display, ",");
			Object[] values = new Object[displays.length];
			int index = 0;
			for (String fieldName : displays) {
				Object value = null;
				try {
					value = ReflectUtils.getValue(target, fieldName, true);
				} catch (Exception e) {
				}
				values[index++] = value;
			}
			if (!Commons.isEmpty(format)) {
				// format is a String.format pattern taking one argument per display field in
				// order, e.g. display "code,msg" with format "%s: %s" gives "0: ok"; a literal
				// backslash-n in the output then becomes a newline.
				this.resultInText = String.format(format, values);
				if (this.resultInText != null)
					this.resultInText = this.resultInText.replaceAll("\\\\n", "\n");
			} else {
				this.resultInText = Commons.arrayToString(values);
			}
			if (this.resultInText == null)
				this.resultInText = "";
		}
		return this.resultInText;
	}
}
