package ray.toolkit.testcase;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import ray.toolkit.common.Commons;

public class Xmls {
    
    /**
     * 在指定Element下查找指定tag名称的Element
     * @param element 指定Element
     * @param tag 找到的Element的Tag
     * @return 找到的Element
     */
    public static Element findElementByTag(Element element, String tag) {
        if (element == null) {
            return null;
        }
        
        // getElementsByTagName searches every descendant. The loop below accepts only a node whose
        // parent has the same tag name as element. It compares tag names, not node identity.
        NodeList nodes = element.getElementsByTagName(tag);
        
        for (int i = 0, len = nodes.getLength(); i < len; i++) {
            Node node = nodes.item(i);
            //不递归查找（子孙级下output不处理）
            if (node instanceof Element && 
                    element.getTagName().equals(((Element)(node.getParentNode())).getTagName())) {
                return (Element)node;
            }
        }
        
        return null;
    }
    
    /**
     * 获取指定Element的属性
     * @param node 指定Node
     * @param attr 属性名称
     * @param defValue 默认值
     * @return 属性值
     */
    public static String getAttr(Node node, String attr, String... defValue) {
        // Only the first default is used. An empty attribute, or a node that is not an Element,
        // yields that default.
        String def = defValue == null || defValue.length == 0 ? "" : defValue[0];
        String value = node instanceof Element ? 
                        ((Element)node).getAttribute(attr) : null;
        return Commons.isEmpty(value) ? def : value;
    }
    
    /**
     * 对指定Node下的指定标签遍历处理
     * @param node 父级Node
     * @param tag 子级节点标签
     * @param impl 遍历处理回调
     */
    public static void foreach(Node node, String tag, Impl impl) {
        // Anything other than an Element, null included, does nothing. Matching descendants at any
        // depth are visited, not only direct children.
        if (node instanceof Element) {
            Xmls.foreach(((Element)node).getElementsByTagName(tag), impl);
        }
    }
    
    /**
     * 遍历处理
     * @param nodes 待遍历节点列表
     * @param impl 遍历处理回调
     */
    public static void foreach(NodeList nodes, Impl impl) {
        if (nodes == null) {
            return;
        }
        
        // Only Element items reach the callback. Text and comment nodes are skipped.
        for (int i = 0, len = nodes.getLength(); i < len; i++) {
            Node node = nodes.item(i);
            if (node instanceof Element) {
                impl.impl((Element)node);
            }
        }
    }
    
    /**
     * 遍历特定Tag的子级Node回调接口
     *
     */
    public static interface Impl {
        /**
         * 遍历特定Tag的子级Node时回调
         * @param e 特定Tag的子级Node
         */
        public void impl(Element e);
    }
}
