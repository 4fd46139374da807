/*
 * Decodes an argument's text as JSON into the class given by getArgType(), and is selected when
 * the type is "json" in any case.
 */
package ray.toolkit.testcase.core.args;

import org.w3c.dom.Element;

import ray.toolkit.common.Commons;
import ray.toolkit.testcase.ConfigParseException;
import ray.toolkit.testcase.Initialization;
import ray.toolkit.testcase.core.Arg;

public class JsonArg extends Arg{
        public JsonArg(Element element) {
                super(element);
        }
        @Override
        protected Object resolve(String type, String text) {
                // Empty text returns null before the class or the factory is checked, so a blank
                // json argument needs neither.
                if(Commons.isEmpty(text)) {
                    return null;
                }
                if(Commons.isEmpty(getRefClass())) {
                        throw new ConfigParseException("Class not defined for json decode");
                }

                Class<?> clazz = getArgType();
                
                // The factory is a static hook that must be assigned at startup, as Main does in
                // its static block.
                if(Initialization.JSONFACTORY == null) {
                    throw new NullPointerException("JsonFactory not set");
                }

                // Any decoding failure is rethrown as a ConfigParseException naming the target
                // class, and the original exception is dropped.
                try {
                        return Initialization.JSONFACTORY.fromJson(text, clazz);
                } catch(Exception e) {
                        throw new ConfigParseException("Can not convert json text to class "
                                        + clazz.getCanonicalName());
                }
        }
        @Override
        protected boolean  match(String type) {
                return "json".equalsIgnoreCase(type);
        }
}
