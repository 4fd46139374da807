package ray.toolkit.testcase.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 测试用例标识，该注解标识的方法将被测试框架用于反向调用并执行用例
 *
 *
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Test {
    /**
     * 待执行用例名
     * @return 用例名称
     */
    public String value();
}
