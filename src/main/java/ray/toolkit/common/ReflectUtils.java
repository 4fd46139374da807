/*
 * Reflection helpers that map text and field types onto objects. Fixed tables of supported base
 * types drive string-to-value conversion. constructObj builds instances, giving list, map and
 * array types default forms. Generic type arguments of list and map fields are resolved, and
 * getValue walks a dotted path of fields or getters. The static tables are filled once in the
 * static block and only read afterwards, and findField supplies the hierarchy-walking field lookup
 * that getValue and the generic resolution rely on.
 */
package ray.toolkit.common;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings({"unchecked","rawtypes"})
public class ReflectUtils {

	// Maps each of the five supported primitives to its wrapper. char, byte and short are absent,
	// so toBaseWrapType returns null for them and for any class that is not a primitive.
	static private HashMap<Class<?>,Class<?>> sBaseTypeReference = new HashMap<Class<?>,Class<?>>();
	// Eleven entries: String plus the five primitives and their wrappers. isBaseType checks
	// against this list.
	static private List<Class<?>> sBaseType = null;
	// Keys are lower-case names and lookup is case-sensitive, so "Int" gives null. Each value is
	// String or a wrapper type.
	static private HashMap<String,Class<?>> sStrTypeReference = null;
	static {
		sBaseTypeReference.put(int.class, Integer.class);
		sBaseTypeReference.put(float.class, Float.class);
		sBaseTypeReference.put(boolean.class, Boolean.class);
		sBaseTypeReference.put(long.class, Long.class);
		sBaseTypeReference.put(double.class, Double.class);
		sBaseType = new ArrayList<>();
		//string
		sBaseType.add(String.class);
		//int
		sBaseType.add(int.class);
		//float
		sBaseType.add(float.class);
		//boolean
		sBaseType.add(boolean.class);
		//long
		sBaseType.add(long.class);
		//double
		sBaseType.add(double.class);
		//wrap types
		sBaseType.add(Integer.class);
		sBaseType.add(Float.class);
		sBaseType.add(Boolean.class);
		sBaseType.add(Long.class);
		sBaseType.add(Double.class);
		sStrTypeReference = new HashMap<>();
		sStrTypeReference.put("string", String.class);
		sStrTypeReference.put("int", Integer.class);
		sStrTypeReference.put("float", Float.class);
		sStrTypeReference.put("boolean", Boolean.class);
		sStrTypeReference.put("long", Long.class);
		sStrTypeReference.put("double", Double.class);
	}
	
	static public boolean isBaseType(Class<?> target) {
		return sBaseType.contains(target);
	}
	
	static public Class<?> strToBaseType(String str) {
		return sStrTypeReference.get(str);
	}
	 
	static public Class<?> toBaseWrapType(Class<?> target) {
		return sBaseTypeReference.get(target);
	}
	
	// Primitives are swapped for their wrapper first, then the value is parsed with a zero or
	// false default. For example (int.class, "12") gives 12, (int.class, "x") gives 0, and any
	// other type gives null.
	static public Object strToBaseTypeObject(Class<?> type,String value) {
		if (sBaseTypeReference.containsKey(type)) {
			type = sBaseTypeReference.get(type);
		}
		if (String.class.equals(type)) {
			return value;
		} else if (Integer.class.equals(type)) {
			return Commons.asInt(value, 0);
		} else if (Float.class.equals(type)) {
			return Commons.asFloat(value, 0f);
		} else if (Long.class.equals(type)) {
			return Commons.asLong(value, 0);
		} else if (Double.class.equals(type)) {
			return Commons.asDouble(value, 0);
		} else if (Boolean.class.equals(type)) {
			return Commons.asBool(value, false);
		} else {
			return null;
		}
	}
	
	
	// Interface List and Map types get an ArrayList and a HashMap. An array type uses args[0] as
	// its Integer length, defaulting to 0, and any other interface gives null. Concrete types use
	// the public constructor whose parameter types exactly match the argument classes, so a call
	// with no extra args uses the no-arg constructor. Any exception is printed and null is
	// returned.
	static public Object constructObj(Class<?> type, Object... args) {
		try {
			if (List.class.isAssignableFrom(type)) {
				if (type.isInterface()) {
					return new ArrayList<Object>();
				}
			} else if (Map.class.isAssignableFrom(type)) {
				if (type.isInterface()) {
					return new HashMap<Object, Object>();
				}
			} else if (type.isArray()) {
				return Array.newInstance(type.getComponentType(), args!=null?((args.length==0)?0:(Integer) args[0]):0);
			} else if (type.isInterface()) {
				return null;
			}

			if (args!=null) {
				Class<?>[] clss = new Class<?>[args.length];
				for (int i=0;i<clss.length;i++)
					clss[i] = args[i].getClass();
				return type.getConstructor(clss).newInstance(args);
			} else {
				// Reached only when args is explicitly null. Falls back to the first public
				// constructor with every argument null, which fails for primitive parameters and
				// yields null.
				try {
					return type.newInstance();
				} catch(Exception e) {
					Constructor<?>[] constructors = type.getConstructors();
					if (constructors != null && constructors.length > 0) {
						Constructor<?> firstConstructor = constructors[0];
						return firstConstructor.newInstance(new Object[firstConstructor.getParameterTypes()!=null?firstConstructor.getParameterTypes().length:0]);
					}
				}
			}
		} catch (Exception e) {
			System.out.println(e);
		}
		return null;
	}
	
	// An array field gives its component type. A list field gives its single type argument when
	// that is a plain class. It gives String when the arguments cannot be read or there is not
	// exactly one, and null for a wildcard or nested generic argument.
	public static Class<?> resolveListOrArrayType(Field f) throws Exception {
		if (f.getType().isArray()) {
			return f.getType().getComponentType();
		} else {
			Type[] types = getGenericArgsTypes(f);
			if (types!=null&&types.length==1) {
				if (!WildcardType.class.isAssignableFrom(types[0].getClass())) {
					if (types[0] instanceof Class)
						return (Class<?>)types[0];
				}
			} else {
				return String.class;
			}
		}
		return null;
	}
	
	// Only the key argument is checked to be a plain class. For example Map<String, Integer> gives
	// {String, Integer}, while a raw or wildcard-keyed map gives null.
	public static Class<?>[] resolveMapTypes(Field f) throws Exception {
		Type[] types = getGenericArgsTypes(f);
		if (types!=null&&types.length==2) {
			if (!WildcardType.class.isAssignableFrom(types[0].getClass())) {
				if (types[0] instanceof Class)
					return new Class[] {(Class<?>)types[0],(Class<?>)types[1]};
			}
		}
		return null;
	}
	 
	// The type arguments come from the runtime's ParameterizedType implementation, which is
	// recognised by class name. Any other implementation, or a raw type, gives null.
	public static Type[] getGenericArgsTypes(Field f) throws Exception {
		Type genericType = f.getGenericType();
		if (genericType.getClass().getSimpleName().equals("ParameterizedTypeImpl")) {
			return ((ParameterizedType) genericType).getActualTypeArguments();
		} else if (genericType.getClass().getName().equals("org.apache.harmony.luni.lang.reflect.ImplForType")) {

			// Reads the type arguments through this implementation's internal args and
			// resolvedTypes fields, which findField makes accessible.
			Field f1 = findField("args", genericType.getClass());
			Object obj = f1.get(genericType);
			if (obj!=null) {
				Field f2 = findField("resolvedTypes", obj.getClass());
				return (Type[]) f2.get(obj);
			}
		}
		return null;
	}
	
	// A collection is replaced by its first element, and an empty one returns the text "List is
	// empty". A base-type instance returns its toString only for a path starting with @, otherwise
	// null. path must be non-null for any other instance.
	public static Object getValue(Object inst,String path,boolean forceMethod) throws Exception {
		if (inst == null) {
			return null;
		} else {
			if (inst instanceof Collection) {
				Collection clt = (Collection)inst;
				if (clt.size()<=0) {
					return "List is empty";
				} else {
					inst = clt.iterator().next();
				}
			}
			Class<?> clz = inst.getClass();
			if (isBaseType(clz)) {
				if (path!=null&&path.startsWith("@")) {
					return inst.toString();
				} else {
					return null;
				}
			}
				
			String[] segments = path.split("\\.");
			int segmentIndex = 1;
			Object result = inst;
			for (String var:segments) {
				if (Commons.isEmpty(var))
					return null;
				boolean isMethod = var.endsWith("()");
				boolean found = false;
				Object value = null;
				Method method = null;
				// With forceMethod, a plain segment such as name calls the public getName(). A
				// segment like size() calls size() directly. A failure of either leaves found
				// false.
				if (forceMethod||isMethod) {
					try {
						String methodName = !isMethod?"get"+var.substring(0, 1).toUpperCase()+var.substring(1,var.length()):var.replace("()", "");
						method = clz.getMethod(methodName);
						if (method!=null) {
							found = true;
							method.setAccessible(true);
							value = method.invoke(result);
						}
					} catch (Exception e) {
						value = null;
						found = false;
					}
				}
				// fall back to a field when no getter was used
				if (!found&&!isMethod) {
					Field field = findField(var, clz);
					if (field!=null) {
						value = field.get(result);
					} else {
						value = null;
					}
				}
				// A null at any segment ends the walk with null. This includes a missing field and
				// a failed segment ending in (), which never falls back to a field.
				if (value == null)
					return value;
				else {
					// segmentIndex is the 1-based index of the current segment.
					if (segmentIndex==segments.length) {
						return value;
					} else {
						// The next segment is resolved against this value's runtime class, e.g.
						// "owner.name" reads owner, then looks up name on the actual class of that
						// owner.
						clz = value.getClass();
					}
				}
				result = value;
				segmentIndex++;
			}
			return null;
		}
	}
	
	// Searches the declared fields of clz and of each superclass below Object, so private and
	// inherited fields are found and the nearest declaration wins. The field found is made
	// accessible. A missing field or blank input gives null.
	public static Field findField(String var,Class<?> clz) {
		try {
			if (var == null || var.trim().length() == 0 || clz == null) {
				return null;
			} else {
				Field field = null;
				Class<?> origin = clz;
				while (field == null&&!Object.class.equals(origin)) {
					try {
						field = origin.getDeclaredField(var);
					} catch (Exception e) {
					}
					origin = origin.getSuperclass();
					if (field != null)
						field.setAccessible(true);
				}
				return field;
			}
		} catch (Exception e) {
			return null;
		}
	}
	
	// Runs only when both objects have the same class. Instance field values are copied as
	// references; static fields are left alone. Any failure stops copying silently, leaving earlier
	// fields already copied.
	static public void copyObj(Object from,Object to) {
		if (from.getClass().equals(to.getClass())) {
			try {
				Class<?> root = from.getClass();
				// Walks up through the superclasses so inherited and private fields are copied
				// too.
				while(!Object.class.equals(root)) {
					Field[] fields = root.getDeclaredFields();
					for (Field f:fields) {
						if (Modifier.isStatic(f.getModifiers()))
							continue;
						f.setAccessible(true);
						f.set(to, f.get(from));
					}
					root = root.getSuperclass();
				}
			} catch (Exception e) {
			}
		}
	}
}
