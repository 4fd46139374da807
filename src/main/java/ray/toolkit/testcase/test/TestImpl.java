/*
 * Supplies the task methods a test configuration calls, plus doFirst and doLast hooks that print
 * the unit and testcase names with any extra strings.
 */
package ray.toolkit.testcase.test;

import ray.toolkit.common.Commons;
import ray.toolkit.common.Trace;
import ray.toolkit.testcase.annotation.Test;
import ray.toolkit.testcase.core.Task;
import ray.toolkit.testcase.core.TestUnit;
import ray.toolkit.testcase.core.Testcase;

public class TestImpl implements Task {

    /**
     * Always returns an ErrorResult with code 420, whatever name and password are passed.
     */
    @Test("login")
    public Object requestLogin(String name, String pwd) {
        Trace.p(getClass(), "do Login Test");
        return new ErrorResult(420, "账号密码错误");
    }

    public void test1() {
        Trace.p(getClass(), "I am test1");
    }

    public void test2(String str, int  len) {
        Trace.p(getClass(), "I am test2 %s, %s", str, len);
    }

    public Object test3(String str, Person person) {
        Trace.p(getClass(), "I am test3 %s, %s", str, person);
        // Returns the string ok only when the person's age is 26, and otherwise returns a
        // Person.Err with code 101.
        return person.getAge() == 26 ? "ok" 
                : new Person.Err(101, "Not");
    }
    
    @Override
    public void doFirst(TestUnit unit, Testcase testcase, String... strings) {
        System.out.println("doFirst:[" + unit.getName() + "@" + testcase.getName() + "] with " + Commons.arrayToString(strings));
    }

    @Override
    public void doLast(TestUnit unit, Testcase testcase, String... strings) {
        System.out.println("doLast:[" + unit.getName() + "@" + testcase.getName() + "] with " + Commons.arrayToString(strings));
    }

    /**
     * Holds an error code and message for a returned result; the fields are set once in the
     * constructor and only read afterwards.
     */
    public static class ErrorResult {

        private int code;
        private String message;

        public ErrorResult(int code, String message) {
            this.code = code;
            this.message = message;
        }

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }

        
    }
}
