/*
 * Builds a Java object graph from XML by reflection. toObject parses the stream with XmlParser and
 * constructs the root object. traversalNodes then walks child elements depth first, matching each
 * one to a field of its parent (by field attribute or tag name), to the item type of a parent list
 * or array, or to the key and value types of a parent map. Attributes fill same-named fields, and
 * text is converted by stringToObject. Any exception makes toObject print it and return null.
 */
package ray.toolkit.common.xml;

import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import ray.toolkit.common.ReflectUtils;

/**
 * xml对象和java对象的工厂类
 */

public class XmlObjectFactory {
	/**
	 * 将xml字节流转换成包含数据的对象
	 * 
	 * @param inputStream xml的字节流
	 * @param c 根节点类的对象
	 * @return 包含数据的java对象
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public <T> T toObject(InputStream inputStream, Class<T> c){
		try{
			XmlParser parser = new XmlParser(inputStream);
			Element rootElement = parser.getRootElement();
			// With no parent, nodeToObject either converts the root's text for a base type or
			// constructs c without parameters and copies the root's attributes into it.
			Object obj = nodeToObject(c, null, null, rootElement);
			if(obj != null)
				traversalNodes(null, obj, rootElement);
			return (T) obj;
		}catch(Exception e){
			System.out.println(e);
			return null;
		}
	}
	
	private void traversalNodes(Field fatherField, Object fatherObj, Element fatherElement) throws Exception{
		if(!fatherElement.hasChildNodes()) return;
		NodeList childNodes = fatherElement.getChildNodes();
		// index is the next array slot; it grows only for children that resolved a type, so for an
		// array parent the slots follow the order of the element children.
		int index = 0;
		for(int i = 0; i < childNodes.getLength(); i++){
			Node node = childNodes.item(i);
			if(node.getNodeType() != Node.ELEMENT_NODE) continue;
			
			Element element = (Element) node;
			Class type = null;
			Class[] mapTypes = null;
			Field field = null;
			
			if(fatherObj != null){
				// List and array parents take their item type from fatherField, the field they
				// were read into; field stays null for their items.
				if(List.class.isAssignableFrom(fatherObj.getClass()) || fatherObj.getClass().isArray()){
					type = ReflectUtils.resolveListOrArrayType(fatherField);
				}else if(Map.class.isAssignableFrom(fatherObj.getClass())){
					mapTypes = ReflectUtils.resolveMapTypes(fatherField);
				}else{
					field = ReflectUtils.findField(getFieldName(element), fatherObj.getClass());
					if(field != null)
						type = field.getType();
				}
			}
			
			// A child with no matching field, or under a null parent, is skipped together with its
			// whole subtree.
			if(type != null || mapTypes != null){
				if(Map.class.isAssignableFrom(fatherObj.getClass())){
					Object[] items = nodeToSimpleMapKeyValue(mapTypes, element);
					if(items != null)
						((Map) fatherObj).put(items[0], items[1]);
				}else{
					Object obj = nodeToObject(type, fatherObj, field, element);
					// A field that already holds a value is not set again, because nodeToObject
					// has either written base values itself or filled the existing instance in
					// place.
					if(obj != null && fatherObj != null){
						if(List.class.isAssignableFrom(fatherObj.getClass()))
							((List) fatherObj).add(obj);
						else if(fatherObj.getClass().isArray())
							Array.set(fatherObj, index, obj);
						else if(field != null && field.get(fatherObj) == null)
							field.set(fatherObj, obj);
					}
					traversalNodes(field, obj, element);
					index++;
				}
			}
		}
	}
	
	boolean setFieldToObject(Object fatherObj, Object sonObj, Element sonElement) throws Exception{
		Field field = ReflectUtils.findField(getFieldName(sonElement), fatherObj.getClass());
		if(field == null) return false;
		field.set(fatherObj, sonObj);
		return true;
	}
	
	private String getFieldName(Element element){
		// DOM returns an empty string for a missing attribute, so a blank field attribute falls
		// back to the tag: <item field="name"> maps to name, and <age> maps to age.
		String value = element.getAttribute("field");
		if(value == null || value.trim().length() == 0){
			value = element.getNodeName();
		}
		return value;
	}
	
	private Object nodeToObject(Class<?> c, Object fatherObj, Field field, Element element) throws Exception{
		Object result = null;
		// With a parent field, base types are written straight into it and read back; other types
		// reuse any instance the field already holds, such as a list created by the parent.
		if(fatherObj != null && field != null){
			if(ReflectUtils.isBaseType(c)){
				field.set(fatherObj, stringToObject(c, element.getTextContent()));
				return field.get(fatherObj);
			}else{
				result = field.get(fatherObj);
			}
		}
		if(c != null && ReflectUtils.isBaseType(c)){
			return stringToObject(c, element.getTextContent());
		}
		if(result == null){
			// Only an array-typed field gets a parameter, its count of element children, e.g. 3
			// for <arr><a/><b/><c/></arr>.
			Object[] params = resolveConstructParams(field, element);
			result = ReflectUtils.constructObj(c, params);
		}
		if(result != null){
			setAttrsFields(result, element);
		}
		return result;
	}
	
	@SuppressWarnings({ "rawtypes" })
	public static Object[] nodeToSimpleMapKeyValue(Class<?>[] types, Element element) throws Exception{
		// Needs exactly two base types; e.g. for Integer and String keys and values, <e
		// key="3">abc</e> yields the pair 3 and "abc".
		if(types == null || types.length != 2) return null;
		for (Class<?> class1 : types) {
			if(!ReflectUtils.isBaseType(class1))
				throw new UnsupportedOperationException("Map's generic types must be base type");
		}
		Object[] items = new Object[2];
		String key = element.getAttribute("key");
		String value = element.getTextContent();
		items[0] = stringToObject(types[0], key);
		items[1] = stringToObject(types[1], value);
		return items;
	}
	
	/**
	 * 生产对象需要的参数
	 * @param field
	 * @param element
	 * @return 构造对象所用的参数
	 */
	private Object[] resolveConstructParams(Field field, Element element){
		if(field != null && element != null
				&& field.getType().isArray()){
			return new Object[]{getElementNodeCount(element)};
		}
		return null;
	}
	
	private int getElementNodeCount(Element element){
		NodeList childNodes = element.getChildNodes();
		int count = 0;
		for(int i = 0; i < childNodes.getLength(); i++){
			if(childNodes.item(i).getNodeType() == Node.ELEMENT_NODE)
				count++;
		}
		return count;
	}
	
	private void setAttrsFields(Object obj, Element element) throws Exception{
		NamedNodeMap attrNodes = element.getAttributes();
		Class c = obj.getClass();
		for(int i = 0; i < attrNodes.getLength(); i++){
			Node node = attrNodes.item(i);
			Field field = ReflectUtils.findField(node.getNodeName(), c);
			if(field == null) continue;
			field.set(obj, stringToObject(field.getType(), node.getNodeValue()));
		}
	}

	/**
	 * 把字符串转换呈指定类型
	 * @param type 指定的类型
	 * @param value 值的字符串
	 * @return 指定类型的对象
	 */
	@SuppressWarnings("rawtypes")
	public static Object stringToObject(Class<?> type, String value){
		if(type == null || String.class.isAssignableFrom(type)) return value;
		// Primitives become their wrapper so that a static valueOf(String) can be found; e.g. int
		// with "42" calls Integer.valueOf and yields 42.
		Class wrapClass = ReflectUtils.toBaseWrapType(type);
		if(wrapClass != null) type = wrapClass;
		
		Method method = null;
		try {
			method = type.getMethod("valueOf", String.class);
		} catch (Exception e) {
			System.out.println(e);
		}
		try {
			if(method == null){
				// Fallback for a type without valueOf: a static method named parse plus the simple
				// class name, e.g. parseFoo on a class Foo.
				method = type.getMethod("parse" + type.getSimpleName(), String.class);
			}
			if(method != null){
				int modifiers = method.getModifiers();
				if(Modifier.isStatic(modifiers)){
					return method.invoke(null, value);
				}
				return null;
			}
		} catch (Exception e) {
		}
		// Reached when no method is found or the call throws, such as valueOf on unparsable text.
		System.out.println(value + "无法转换至" + type.getSimpleName() + "类型");
		return null;
	}
	
	public static boolean isListOrMap(Class<?> c){
		return c != null && (List.class.isAssignableFrom(c) || Map.class.isAssignableFrom(c));
	}
	
	void print(Object o){
		System.out.println(o);
	}
}
