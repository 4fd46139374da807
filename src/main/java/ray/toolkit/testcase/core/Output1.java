/*
 * Success/error form of an output element: two TestcaseResultElement children decide whether a
 * result counts as an expected success or an expected error. The constructor sets expectResult to
 * SUCCESS or ERROR when exactly one child is configured, and to AUTO otherwise. from or
 * setMatchedResult then store a match constant and the formatted text, and isOutputExpected
 * compares the two.
 */
package ray.toolkit.testcase.core;

import org.w3c.dom.Element;

/**
 * Output类
 * Output形式：
 * <output expect="xxx" display="yyy">
 * 	<success expect="xxx" display="yyy"/>
 *  <error expect="xxx" display="yyy" />
 * </output>
 * 仅配置success时预期成功，仅配置error时预期失败，否则为AUTO
 */
class Output1 implements Cloneable {
	/** 预期与实际匹配 */
	public static final int SUCCESS = 1;
	/** 预期与实际不匹配 */
	public static final int ERROR = -1;
	/** 没有找到相应标签配置 */
	public static final int NO_MATCH = 0;
	/** 未规定预期结果，预期异常 */
	public static final int ERROR_NOT_EXPECTED = -2;
	/**
	 * Stays in place until from or setMatchedResult is called.
	 */
	public static final int NO_OUTPUT = -100;
	
	/** 我所属的BaseTestVO */
	private BaseTestVO testvo;
    /** 成功结果配置 */
    private TestcaseResultElement success;
    /** 失败结果配置 */
    private TestcaseResultElement error;
    /** 未根据display配置展示且及变量解析后的展示 */
    private String resultInText;
    /** success与error均配置或均未配置时为AUTO */
    private ExceptResult expectResult; 
    /**
     * One of SUCCESS, ERROR, NO_MATCH or ERROR_NOT_EXPECTED, or a custom value given to
     * setMatchedResult.
     */
    private int matchResult = NO_OUTPUT;
    
    public enum ExceptResult {
        SUCCESS,
        ERROR,
        AUTO
    }
	
	public Output1(BaseTestVO testvo, Element e){
		this.testvo = testvo;
		
		// Both wrappers are built even when the child is absent; isElementSet tells which ones
		// were configured.
		this.success = new TestcaseResultElement(e, "success");
		this.error = new TestcaseResultElement(e, "error");
		
        /*success与error均配置或均未配置*/
        if ((this.success.isElementSet() && this.error.isElementSet())
                ||
                (!this.success.isElementSet() && !this.error.isElementSet())) {
            this.expectResult = ExceptResult.AUTO;
        } else {    /*根据配置预设置预期结果*/
            this.expectResult = this.success.isElementSet() ?
                    ExceptResult.SUCCESS : ExceptResult.ERROR;
        }
	}
	
    /**
     * 需与output-auto结合使用来最终检查
     * @return 预期结果
     */
    public ExceptResult getExceptResult() {
        return this.expectResult;
    }

	/**
	 * 输出是否与预期结果一致
	 * @return 是否与预期结果一致
	 */
	public boolean isOutputExpected() {
		// With AUTO there is no fixed expectation, so the answer is false; for example, only
		// success configured and matchResult SUCCESS gives true.
		if (expectResult != ExceptResult.AUTO) {
		    if (expectResult == ExceptResult.SUCCESS) {
		        return this.matchResult == SUCCESS;
		    } else {
		        return this.matchResult == ERROR;
		    }
		}
		
		return false;
	}
	
	void setCreator(BaseTestVO testvo) {
		this.testvo = testvo;
	}
	
	public BaseTestVO getCreator() {
		return this.testvo;
	}
	
	public boolean isAvaliable() {
	    return this.matchResult != NO_OUTPUT;
	}
	
	/**
	 * The copy belongs to the given testvo; the original keeps its own. success and error are
	 * cloned so the copy can be changed on its own.
	 */
	public Output1 clone(BaseTestVO testvo) 
			throws CloneNotSupportedException {
	    Output1 newObj = (Output1)this.clone();
	    newObj.testvo = testvo;

        newObj.success =  this.success == null ? 
                null : (TestcaseResultElement)this.success.clone();
        newObj.error = this.error != null ? 
                (TestcaseResultElement)this.error.clone() : null;
        
	    return newObj;
	}
	
	private int matchOutput(Object target) {
		// success is tried first, and a positive match wins even if error would also match.
		// Otherwise error's match value chooses: 0 gives NO_MATCH with the text untouched, a
		// positive value gives ERROR and a negative one ERROR_NOT_EXPECTED.
		if (this.success.match(target) > 0) {	//success-case
			this.resultInText = this.success.formatResultInText(target);
			return SUCCESS;
		} else {	//error-case
			int mValue = this.error.match(target);
			if (mValue == 0) {//no output
				return NO_MATCH;
			} else {
				this.resultInText = this.error.formatResultInText(target);
				return mValue > 0 ? ERROR : ERROR_NOT_EXPECTED;
			}
		}
		
	}
	
    public String getResultInText() {
        return this.resultInText;
    }
    
    /**
     * 设置匹配结果，可自定义结果
     * @param rs
     */
    public void setMatchedResult(int rs, Object target) {
		// A positive rs takes success's text and a negative one error's; zero keeps the previous
		// text but still stores 0.
		if (rs > 0) {
			this.resultInText = this.success.formatResultInText(target);
		} else if (rs < 0) {
			this.resultInText = this.error.formatResultInText(target);
        }
        this.matchResult = rs;
    }
	
	public void from(Object target) {
		// Unlike setMatchedResult, a NO_MATCH result leaves resultInText as it was.
		this.matchResult = matchOutput(target);
	}
	
	public int getMatchResult() {
		return this.matchResult;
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
     * Labels for toString; NO_MATCH and any unknown value read as NOT_CONFIGURED.
     */
    static String expectInText(int expect) {
        switch(expect) {
        case SUCCESS:
            return "SUCCESS";
        case ERROR:
            return "ERROR";
        case ERROR_NOT_EXPECTED:
        	return "ERROR_NOT_EXPECTED";
        case NO_OUTPUT:
            return "NO_OUTPUT";
        default:
            return "NOT_CONFIGURED";
        }
    }
}
