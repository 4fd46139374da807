/*
 * Checks a test result against an expect expression from an output element and builds the report
 * text. The constructor splits expect into a map from condition key to allowed values. from then
 * runs the match and formats either display or else, depending on whether the result was EXPECTED.
 * matchResult and resultInText hold the last outcome. reset must be called before reuse, because
 * formatting keeps any text already computed.
 */
package ray.toolkit.testcase.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Element;

import ray.toolkit.common.Commons;
import ray.toolkit.common.ReflectUtils;

/**
 * 用例配置中Output
 * Output形式：
 * <output expect="value=1|abced&name=1&list+&null" display=""/>
 * expect为期望调用结果，各条件以&分隔。
 * -字段=值1|值2：检查字段值是否为其中之一（*表示任意值）
 * -字段名可为属性路径
 * 列表判断：
 * 	list：为列表（List）
 * 	list+：为非空列表
 * 	null:确定为null，单独判断
 */
public class Output implements Cloneable {
	/** 期望标签需要匹配 */
	public static final int EXPECTED = 1;
	/** 期望标签不需要匹配 */
	public static final int UNEXPECTED = -1;
	/** 没有找到相应标签配置 */
	public static final int NOT_FOUND = 0;
	/**
	 * Marks an Output on which from has not run since construction or reset.
	 */
	public static final int NO_OUTPUT = -100;
	
	/** 我所属的BaseTestVO */
	private BaseTestVO belonging;
    /** 文档模型 */
    private Element outputElement;
    /** expect表达式 */
    private String expectExpression;
    /** 期望标签 */
    private HashMap<String, String[]> expectCondition;
    /** 返回结果展示 */
    private String display;
    /**
     * Text shown instead of display when the match is anything other than EXPECTED.
     */
    private String elseDisplay;
    
    /** 未根据display配置展示且及变量解析后的展示 */
    private String resultInText;
    
    /** 根据目标与expect标签的匹配结果 */
    private int matchResult = NO_OUTPUT;
    
	public Output(BaseTestVO belonging, Element e){
		this.belonging = belonging;
		this.outputElement = e;
		// A null element, as a Testcase without any output gives, makes an Output that expects
		// nothing.
		if (e != null) {
			this.expectExpression = e.getAttribute("expect");
			this.display = e.getAttribute("display");
			this.elseDisplay = e.getAttribute("else");
		}
		// With no expect attribute the map is empty, so any non-null target matches.
		this.expectCondition = this.resolveExpression(this.expectExpression);
	}
	
	public String getExpectExpression() {
		return this.expectExpression;
	}
	
	/**
	 * 解析expect HashMap<"字段", 标签>
	 * 如"<expect=.xx.height=8|9&.xx.age="-1"&class=ITest&simple-class=ITest&null/>"
	 * @param expectExpression
	 * @return
	 */
    private HashMap<String, String[]> resolveExpression(String expectExpression) {
        HashMap<String, String[]> expect = new HashMap<String, String[]>();

        if (!Commons.isEmpty(expectExpression)) {
            // Example: 'height=8|9&null' gives height→[8,9] and null→[]. Parts matching no rule,
            // such as 'foo', are dropped, and a repeated key keeps its last values.
            String[] tmp = expectExpression.split("&");
            for (String i : tmp) {
                if (i.contains("=")) {
                    // The -1 limit keeps an empty value, so 'age=' expects the empty string
                    // instead of failing on a missing array index.
                    String[] a = i.split("=", -1);
                    expect.put(a[0], a[1].split("\\|"));
                } else if (i.startsWith("@")) {
                    // A key like '@x' is stored under '@x' with the single value 'x'.
                    expect.put(i, new String[]{i.substring(1, i.length())});
                } else if ("null".equalsIgnoreCase(i)
                        || Commons.ignoreCaseStartWith("list", i)) {
                    expect.put(i, new String[0]);
                }
            }
        }
        
        return expect;
    }
    
    /**
     * Clears the outcome so the same Output can be matched again; the parsed expect map is kept.
     */
    public void reset() {
        this.matchResult = NO_OUTPUT;
        this.resultInText = null;
    }
    
    public BaseTestVO getBelonging() {
        return this.belonging;
    }
    
    /**
     * 根据目标对象匹配生成结果，文本解析结果仅计算一次
     * @param target 目标对象
     */
    public void from(Object target) {
        // The match result decides which text is formatted: display for EXPECTED, else for every
        // other outcome.
        this.matchResult = matchExpect(target, this.expectCondition);
        this.resultInText = formatResultInText(target, 
                                    this.matchResult == EXPECTED ? 
                                            this.display : this.elseDisplay);
    }
    
    public int getMatchResult() {
        return this.matchResult;
    }

    /**
     * 判断expect标签与目标对象是否匹配
     */
    private int matchExpect(Object target, 
            HashMap<String, String[]> expect) {
        // A null target meets only the null condition, which is judged alone; else it gives
        // NOT_FOUND before any condition is looked at.
        if (target == null) {
            return expect.keySet().stream().anyMatch("null"::equalsIgnoreCase) ? EXPECTED : NOT_FOUND;
        }
        for (Map.Entry<String, String[]> i : expect.entrySet()) {
            //找下级属性值
            Object prop = null;
            
            String key = i.getKey();
            // A list key decides the result at once: bare 'list' (length 4) needs a List target, a
            // '+' suffix also needs it non-empty, and any other suffix gives UNEXPECTED.
            if (Commons.ignoreCaseStartWith("list", key)) {
                if (!List.class.isAssignableFrom(target.getClass())) {
                    return UNEXPECTED;
                } else if (key.length() == 4) {
                    //仅仅是List
                    return EXPECTED;
                } else if ("+".equals(key.substring(key.length() - 1, key.length()))) {
                    if (((List<?>)target).isEmpty()) {
                        this.resultInText = "返回结果（List）为空";
                        return UNEXPECTED;
                    } else {
                        return EXPECTED;
                    }
                } else {
                    return UNEXPECTED;
                }
            } else if ("null".equalsIgnoreCase(key)) {
                return target == null ? EXPECTED : UNEXPECTED;
            } else if ("simple-class".equals(key)) {
                prop = target.getClass().getSimpleName();
            } else if ("class".equals(key)) {
                prop = target.getClass().getCanonicalName();
            } else {
                try {
                    // Any other key is read as a property path of the target; an exception while
                    // reading is treated like a missing value and yields NOT_FOUND.
                    prop = ReflectUtils.getValue(target, key, true);
                } catch (Exception e) {
                    //ignore this exception
                }
            }
            //指定的key无法找到
            if (prop == null) {
                return NOT_FOUND;
            }
            
            //*表示只要字段值存在即可
            if (!Commons.inArray("*", i.getValue())
                    && !Commons.inArray(prop.toString(), i.getValue())) {
                return UNEXPECTED;
            }
        }
        
        return EXPECTED;
    }
    
    /**
     * 是否已经进行匹配
     * @return 是否已经进行匹配
     */
    public boolean isAvaliable() {
        // True after from has run and until reset.
        return this.matchResult != NO_OUTPUT;
    }
    
    /**
     * 结果展示文本
     * @return 结果展示文本
     */
    public String getResultInText() {
        // Never returns null, so callers can concatenate the result directly.
        return this.resultInText == null ? "" : this.resultInText; 
    }

	/**
	 * A shallow copy that belongs to the given owner and shares every other field; the original
	 * keeps its own owner.
	 */
	public Output clone(BaseTestVO belonging) 
			throws CloneNotSupportedException {
	    Output newObj = (Output)this.clone();
	    newObj.belonging = belonging;
	    return newObj;
	}

    /**
     * 格式化    <br>返回结果展示
     * @param target 用例结果
     * @param display 展示内容
     * @return 格式化后的结果，展示在报告中
     */
    private String formatResultInText(Object target, String display) {
        if (target == null) {
            return this.resultInText = "";
        }
        // Without an output element or a display text nothing is shown; for example, an Output
        // built from a null element always reports empty text.
        if (this.outputElement == null || Commons.isEmpty(display)) {
        	return this.resultInText = "";
        }
        // Text already computed, such as the empty-list message set during matching, is kept; this
        // is why reset clears resultInText.
        if (Commons.isEmpty(display) || this.resultInText != null) {
            return this.resultInText;
        }
        // Placeholders are braces holding letters, digits, parentheses or '-'. Each becomes %s and
        // is filled in order. For example, "h={height}" with height 8 gives "h=8". A value that is
        // null or fails to load prints as null.
        Matcher m = Pattern.compile("\\{([a-zA-Z0-9()-])+\\}").matcher(display);
        List<Object> vals = new ArrayList<Object>();
        boolean matched = false;
        int notNull = 0;
        while(m.find()) {
            String e = m.group();
            matched = true;
            // {show-obj} anywhere in display replaces the whole text with target.toString().
            if ("{show-obj}".equals(e)) {
            	return this.resultInText = target.toString();
            }
            
            String subKey = e.substring(1, e.length() - 1);
            Object val = null;
            try {
                val = ReflectUtils.getValue(target, subKey, true);
                // Counts values that loaded and were non-null; if none did, a failure message
                // naming the target's class is shown instead of a format full of nulls.
                notNull = val == null ? notNull: notNull + 1;
            } catch (Exception e2) {
                //ignore the exception
            }
            vals.add(val);
        }
        
        // no variable in parttern string
        if (!matched) {
            return this.resultInText = display;
        } else if (notNull == 0) {
            this.resultInText = "[" 
                    + target.getClass().getCanonicalName() 
                    + "]应用["
                    + display
                    + "]格式化失败";
        } else {
            this.resultInText = String.format(display.replaceAll("\\{([a-zA-Z0-9()-])+\\}", "%s"), 
                    vals.toArray(new Object[vals.size()]));
            // Literal backslash-n sequences in the configured text become real line breaks after
            // formatting.
            this.resultInText = this.resultInText.replace("\\n", "\n");
        }

        if (this.resultInText == null) {
            this.resultInText = "";
        }
        
        return this.resultInText;
    }
	
    @Override
    public String toString() {
    	return "[Output]" 
    			+ expectInText(matchResult) 
    			+ " " 
    			+ this.resultInText
    			+ " " + super.toString();
    }
    
    /**
     * Turns a match constant into a label for toString; unknown numbers read as NO_OUTPUT.
     */
    static String expectInText(int expect) {
        switch(expect) {
        case EXPECTED:
            return "EXCEPTED";
        case UNEXPECTED:
            return "UNEXCEPTED";
        case NOT_FOUND:
            return "NOT_FOUND";
        case NO_OUTPUT:
        default:
            return "NO_OUTPUT";
        }
    }
}
