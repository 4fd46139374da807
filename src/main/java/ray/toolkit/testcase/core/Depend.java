package ray.toolkit.testcase.core;

import ray.toolkit.common.Commons;
import ray.toolkit.testcase.TestExecuteException;

/**
 * 用例依赖
 */
public class Depend {
    /** 依赖解析字符串 */
    private String argExpression;
    /** 依赖用例所属测试单元 */
    private TestUnit testUnit;
    
    /** 依赖用例 */
    private Testcase testCase;
    
    /** 是否拥有依赖用例 */
    private boolean isAvailable;
    
    /** 是否已经执行 */
    private boolean executed;
    
    /**
     * 解析依赖
     * @param testcase 依赖用例
     * @param argExpression 依赖解析字符串
     */
    public Depend(Testcase testcase, String argExpression) {
        if (!Commons.isEmpty(argExpression)) {
            //argExpression：xx@Unit.Case
            this.testUnit = testcase.getTestUnit();
            
            if (argExpression.contains("@")) {
                String tmp[] = argExpression.split("@");
                this.argExpression = tmp[0];
                String refStr[] = tmp[1].split("\\.");
                String refCase;

                if (refStr.length == 2) {
                    //跨测试单元的依赖
                    TestUnit unit = testcase.getTestUnit()
                                            .getConfiguration()
                                            .find(refStr[0]);
                    // An unknown unit name falls back to the case's own unit instead of failing
                    // here.
                    if (unit != null) {
                        this.testUnit = unit;
                    }
                    
                    refCase = refStr[1];
                } else {
                    refCase = refStr[0];
                }
                
                if (this.testUnit != null && !Commons.isEmpty(refCase)) {
                    this.testCase = this.testUnit.find(refCase);
                }
                
                // A reference that names no existing case throws an unchecked exception while the
                // configuration is being built.
                if ((this.testUnit == null) || (this.testCase == null)) {
                    throw new RuntimeException("无法解析Depend："
                            + argExpression);
                }
                
                //依赖解析成功
                this.isAvailable = true;
            } else {
                this.argExpression = argExpression;
            }
        }
    }
    
    /**
     * 是否具有可用依赖
     * @return 有依赖用例且尚未执行
     */
    public boolean available() {
        // Once executed, the dependency stays unavailable; no method here clears the flag.
        return isAvailable && !executed;
    }
    
    public TestUnit getTestUnit() {
        return this.testUnit;
    }
    
    public Testcase getTestCase() {
        return this.testCase;
    }
    
    public String getArgExpression() {
        return this.argExpression;
    }
    
    /**
     * 如果具有可用依赖，则执行依赖
     * @throws TestExecuteException 测试执行异常
     */
    public void execute() 
            throws TestExecuteException {
        if (this.available()) {
            // The flag is set before running so that a dependency chain leading back here does not
            // run this case again.
            this.executed = true;
            this.testUnit.execute(this.testCase);
        }
    }
    
    public boolean isExecuted() {
        return this.executed;
    }
}
