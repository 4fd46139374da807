/*
 * Converts an argument's text to a base-type value; match and resolve share the strToBaseType
 * lookup, so resolve runs only for recognised type names.
 */
package ray.toolkit.testcase.core.args;

import org.w3c.dom.Element;

import ray.toolkit.common.ReflectUtils;
import ray.toolkit.testcase.core.Arg;

public class BaseTypeArg extends Arg {
    public BaseTypeArg(Element element) {
            super(element);
    }

    @Override
    protected Object resolve(String type, String text) {
        return ReflectUtils.strToBaseTypeObject(ReflectUtils.strToBaseType(type), text);
    }

    @Override
    protected boolean match(String type) {
        return ReflectUtils.strToBaseType(type) != null;
    }

}
