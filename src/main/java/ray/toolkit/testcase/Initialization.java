/*
 * Holds one public static JsonFactory slot, which is null until something assigns it.
 */
package ray.toolkit.testcase;

public class Initialization {
	public static JsonFactory JSONFACTORY;
}
