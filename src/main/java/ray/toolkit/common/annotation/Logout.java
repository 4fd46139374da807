/*
 * Declares a run-time-retained annotation with one int value, plus named int constants 0 to 5 and
 * 10 to supply it.
 */
package ray.toolkit.common.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 日志打印
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Logout {
	public static final int OFF		= 0;
	public static final int F 		= 1;
	public static final int E 		= 2;
	public static final int W 		= 3;
	public static final int I 		= 4;
	public static final int D 		= 5;
	public static final int V 		= 10;
	
	public int value();
}
