/*
 * Base of test-case arguments parsed from one XML element. The constructor reads the type, display
 * and class attributes and turns the class attribute into a Class. It then hands the trimmed
 * element text to the subclass's resolve and stores the result. The from factory picks
 * BaseTypeArg, ArrayArg or JsonArg by the type attribute, defaulting to string. Because resolve
 * runs inside this constructor, subclass field initialisers have not yet run when it is called, so
 * resolve should work only from its arguments.
 */
package ray.toolkit.testcase.core;

import org.w3c.dom.Element;

import ray.toolkit.common.Commons;
import ray.toolkit.common.ReflectUtils;
import ray.toolkit.testcase.ConfigParseException;
import ray.toolkit.testcase.core.args.ArrayArg;
import ray.toolkit.testcase.core.args.BaseTypeArg;
import ray.toolkit.testcase.core.args.JsonArg;

/**
 * 测试用例执行参数。所有的类型都需要从{@link Arg#from(Element)}工厂方法获取
 * 目前的类型都是包含子类的，如{@link BaseTypeArg}
 *
 */
public abstract class Arg {
    /** 本参数Dom Element */
    private Element argElement;
    
    /** 参数本身的类型：String、json、array、int等 */
    private String type ;
    /** 备注显示 */
    private String display;
    /** 虚拟类型：如具体Class名称等 */
    private String refClass;
    /** 参数类型的实际引用 */
    private Class<?> cls;
    /** 求值后的内容 */
    private Object argValue;

    /**
     * 对于自定义类型，可能不能直接取到值，因此通过此方法统一出口来获取
     * @return 参数内容
     */
    public Object get() {
        return argValue;
    }

    /**
     * 应通过工厂方法创建
     */
    public Arg(Element e) {
        this.argElement = e;
        // A missing or empty type means string, as in from.
        this.type = Commons.isEmpty(e.getAttribute("type")) ? "string" : e.getAttribute("type");
        this.display = e.getAttribute("display");
        this.refClass = e.getAttribute("class");

        if (!Commons.isEmpty(refClass)) {
            // Built-in type names are tried first; only when strToBaseType gives null is the value
            // loaded as a fully qualified class name, so a class that cannot be found ends
            // construction with ConfigParseException.
            cls = ReflectUtils.strToBaseType(refClass);
            
            //不是Framework内置类型，需要解析引用类对象
            if (cls == null) {
                try {
                    cls = Class.forName(refClass);
                } catch (ClassNotFoundException e1) {
                    //引用类对象找不到，只能抛出异常
                    throw new ConfigParseException("Can not initialize class with given class name "
                            + this.getRefClass());
                }
            }
        }
        
        // Surrounding whitespace of the element text is dropped before resolve; for example, text
        // ' 42 ' reaches resolve as '42'.
        this.argValue = this.resolve(this.type, e.getTextContent().trim());
    }

    /**
     * class属性解析出的类型
     * @return 参数类型
     */
    public Class<?> getArgType() {
        return this.cls;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDisplay() {
        return display;
    }

    public String getRefClass() {
        return refClass;
    }

    public void setRefClass(String refClass) {
        this.refClass = refClass;
    }

    public Object getArgValue() {
        return argValue;
    }
    
    public void setArgValue(Object v) {
        this.argValue = v;
    }
    
    public Element getArgElement() {
        return this.argElement;
    }

    /**
     * 生产工厂方法，根据配置中参数类型生成子类
     * @param e 参数Element
     * @return 参数
     * @throws ConfigParseException 配置解析异常
     */
    public static Arg from(Element e) throws ConfigParseException {
        String type = e.getAttribute("type");

        if (Commons.isEmpty(type)) {
            type = "string";
        }
        // Order matters: any name strToBaseType knows wins before array and json are checked, and
        // those two are matched case-insensitively; any other type name ends in
        // ConfigParseException.
        if (ReflectUtils.strToBaseType(type) != null) {
            return new BaseTypeArg(e);
        } else if ("array".equalsIgnoreCase(type)) {
            return new ArrayArg(e);
        } else if ("json".equalsIgnoreCase(type)) {
            return new JsonArg(e);
        }

        throw new ConfigParseException("Arg type " + type + " not supported");
    }

    /**
     * 能否接受、处理目标类型
     * @param type 目标类型
     * @return 是否匹配
     */
    protected abstract boolean match(String type);
    
    /**
     * 将标签中字符串处理为可提供使用的数据、对象
     * @param type 数据类型
     * @param val 待处理字符串
     * @return 可使用的数据
     * @throws ConfigParseException
     */
    protected abstract Object resolve(String type, String val) throws ConfigParseException;
}
