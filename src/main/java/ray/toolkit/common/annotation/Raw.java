/*
 * Declares a run-time-retained annotation with one String value, readable through reflection.
 */
package ray.toolkit.common.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 在一个变量中解析成指定的值.<br/>
 * 在一个list或数组的类型中指定的类型。
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Raw {
	public String value();
}
