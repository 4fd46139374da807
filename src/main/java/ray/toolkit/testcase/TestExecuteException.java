/*
 * Checked exception for failures while a test runs; besides the usual constructors it can carry
 * the TestUnit and Testcase where the failure happened, and both stay null unless the
 * three-argument constructor is used.
 */
package ray.toolkit.testcase;

import ray.toolkit.testcase.core.TestUnit;
import ray.toolkit.testcase.core.Testcase;

/**
 * 用例执行过程中出现异常
 *
 *
 */
public class TestExecuteException extends Exception {

    private static final long serialVersionUID = -1516814385860135268L;

    private TestUnit testUnit;
    
    private Testcase testcase;
    
    public TestExecuteException() {
        super();
    }

    public TestExecuteException(String message, Throwable cause,
            boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }

    public TestExecuteException(String message, Throwable cause) {
        super(message, cause);
    }

    public TestExecuteException(String message) {
        super(message);
    }

    public TestExecuteException(Throwable cause) {
        super(cause);
    }
    
    /**
     * The only constructor that sets unit and case; the message is passed on unchanged.
     */
    public TestExecuteException(TestUnit testUnit,
            Testcase testcase,
            String message) {
        super(message);
        this.testUnit = testUnit;
        this.testcase = testcase;
    }
    
    public TestUnit getTestUnit() {
        return this.testUnit;
    }
    
    public Testcase getTestcase() {
        return this.testcase;
    }
    
    /**
     * Wraps any exception, keeping it as the cause and copying its message; unit and case are left
     * null.
     */
    public static TestExecuteException from(Exception e) {
        return new TestExecuteException(e.getMessage(), e);
    }
}
