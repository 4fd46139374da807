/*
 * Builds a typed Java array from the item children of an argument's XML element, and is chosen
 * when the declared type is "array" in any case. The component class comes from getArgType(). Each
 * item's text becomes either a base-type value through ReflectUtils or an object decoded by the
 * shared Initialization.JSONFACTORY, so that factory must be set before a non-base array is
 * resolved.
 */
package ray.toolkit.testcase.core.args;

import java.lang.reflect.Array;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import ray.toolkit.common.Commons;
import ray.toolkit.common.ReflectUtils;
import ray.toolkit.testcase.ConfigParseException;
import ray.toolkit.testcase.Initialization;
import ray.toolkit.testcase.core.Arg;

public class ArrayArg extends Arg {
    public ArrayArg(Element element) {
        super(element);
    }

    @Override
    protected Object resolve(String type, String text) {
        // Without a referenced class there is no component type, so the argument resolves to null
        // rather than to an array.
        if(Commons.isEmpty(getRefClass())) {
                return null;
        }
        Class<?> clazz = getArgType();
        boolean isBaseType = ReflectUtils.isBaseType(clazz);

        if(clazz == null) {
                throw new ConfigParseException(
                                "Class " + clazz + " is either base class or in-classpath class");
        }

        // getElementsByTagName matches item elements at any depth below the argument element, in
        // document order, and the array length equals that count.
        NodeList items = getArgElement().getElementsByTagName("item");
        int len = items.getLength();
        Object val = Array.newInstance(clazz, len);

        for(int i = 0; i < len; i++) {
                Node node = items.item(i);
                if(node.getNodeType() == Node.ELEMENT_NODE) {
                        String objstr = ((Element) node).getTextContent();
                        Object item = null; 

                        // Blank item text leaves that slot null instead of converting it.
                        if(!Commons.isEmpty(objstr)) {
                            if(isBaseType) {
                                    item = ReflectUtils.strToBaseTypeObject(clazz, objstr);
                            } else {
                                    try {
                                            item = Initialization.JSONFACTORY.fromJson(objstr, clazz);
                                    } catch(Exception e) {
                                            throw new ConfigParseException("Can not convert json text to class "
                                                            + clazz.getCanonicalName());
                                    }
                            }
                        }

                        Array.set(val, i, item);
                }
        }

        return val;
    }

    @Override
    protected boolean  match(String type) {
        return "array".equalsIgnoreCase(type);
    }
}
