/*
 * Common base for the framework's value objects. The constructor reads name, display, output-auto
 * and enabled from an element and builds an Output from a direct output child. Identity rests on
 * the name: equals and hashCode compare names, falling back to object identity when the name is
 * empty.
 */
package ray.toolkit.testcase.core;

import java.util.List;

import org.w3c.dom.Element;

import ray.toolkit.common.Commons;
import ray.toolkit.testcase.ConfigParseException;
import ray.toolkit.testcase.Xmls;

/**
 * 本框架VO均需要继承此类
 *
 */
public class BaseTestVO {
    /** 是否可用 */
    protected boolean enabled = true;

    /** 标识名 */
    protected String name;
    /** 显示名 */
    protected String display;
    
    protected String outputAutoText;
    
    /** 输出  */
    protected Output output;
    
    /**
     * 初始化，解析配置
     * @param e DOM Element
     * @throws ConfigParseException 配置解析异常
     */
    public BaseTestVO(Element e) {
        this.name = e.getAttribute("name").trim();
        
        // Subclasses turn the check off by overriding enableNameCheck; it is called from this
        // constructor, so the override must not depend on its own fields.
        if (this.enableNameCheck()) {
            if (Commons.isEmpty(this.name)) {
                throw new ConfigParseException("No name specified for " + this.getClass().getSimpleName());
            }
        }
        
        this.display = e.getAttribute("display");
        this.outputAutoText = e.getAttribute("output-auto");
        this.enabled = Commons.asBool(e.getAttribute("enabled"), true);
        
        // Only an output element whose parent has the same tag name as e counts, so output tags of
        // nested children are skipped; the new Output gets this object as its owner.
        Element output = Xmls.findElementByTag(e, "output");
        if (output != null) {
            this.output = new Output(this, output);
        }
    }

    public String getName() {
        return name;
    }

    public String getDisplay() {
        return display;
    }
    
    /**
     * 规定name采用[xxx]外围
     * @return 格式化后的name
     */
    public String getFormatName() {
        return "[" + this.name + "]";
    }
    
    String getOutputAutoText() {
        return this.outputAutoText;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
        
    public static boolean contains(List<? extends BaseTestVO> list, String name) {
        if (list == null) {
            return false;
        }

        // Linear scan by exact name; a null list holds nothing.
        for (BaseTestVO i : list) {
            if (i.getName().equals(name)) {
                return true;
            }
        }

        return false;
    }
    
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof BaseTestVO) {
            BaseTestVO bt = (BaseTestVO)obj;
            // Two objects with empty names are equal only if they are the same object, and an
            // empty name never equals a non-empty one; for example, '' against 'login' gives
            // false.
            return Commons.isEmpty(this.getName()) ? 
                    (Commons.isEmpty(bt.getName()) ? super.equals(obj) : false) 
                    : this.getName().equals(bt.getName()); 
        } else {
            return super.equals(obj);
        }
    }
    
    @Override
    public int hashCode() {
        return Commons.isEmpty(this.name) ? super.hashCode() : this.name.hashCode(); 
    }
    
    /**
     * 是否检查name属性
     * @return 是否检查
     */
    protected boolean enableNameCheck() {
        return true;
    }
}
