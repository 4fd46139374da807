/*
 * Callback pair a task supplies, one run before and one after a case, with optional string
 * parameters.
 */
package ray.toolkit.testcase.core;

/**
 * Task包含前置和后置方法
 *
 */
public interface Task {
    public void doFirst(TestUnit tu, Testcase tc, String... param);
    public void doLast(TestUnit tu, Testcase tc, String... param);
}
