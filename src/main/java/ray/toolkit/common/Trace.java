package ray.toolkit.common;

public class Trace {
	/**
	 * Prints one line: the class's simple name, then the message formatted with args.
	 */
	public static void p(Class<?> clazz, String format, Object... args) {
		System.out.println(clazz.getSimpleName() + ": " + String.format(format, args));
	}
}
