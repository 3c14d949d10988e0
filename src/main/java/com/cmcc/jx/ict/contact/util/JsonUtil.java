/*
 * Turns Java values into JSON text by hand and parses JSON back through Gson. toJson is the single
 * dispatcher: it picks a writer by runtime type, and the map, collection, object-array and bean
 * writers call toJson again for each entry, so nested structures are written recursively. Beans
 * are read through their public no-argument get/is methods by reflection. Every array, map and
 * bean writer appends a comma after each entry and then overwrites the last character with the
 * closing bracket. toJsonStr is a separate, Gson-based way to serialise.
 */
package com.cmcc.jx.ict.contact.util;

import com.google.gson.Gson;

import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

/** 
 * java对象转成json字符串
 */
public final class JsonUtil {

	private JsonUtil() {
	}

	static String booleanToJson(Boolean b) {
		return b.toString();
	}
	static String numberToJson(Number n){
		return n.toString();
	}
	
	static String stringToJson(String s) {
		// The capacity of input length plus 20 leaves room for the two quotes and a few escapes
		// before the builder has to grow.
		StringBuilder json = new StringBuilder(s.length() + 20);
		json.append('"');
		char c;
		for (int i = 0; i < s.length(); ++i) {
			c = s.charAt(i);
			// Quote, backslash, slash and the five named control characters get two-character
			// escapes, and every other char is copied unchanged, so the input a"b becomes "a\"b".
			switch (c) {
			case '"':
				json.append("\\\"");
				break;
			case '\\':
				json.append("\\\\");
				break;
			case '\b':
				json.append("\\b");
				break;
			case '\f':
				json.append("\\f");
				break;
			case '\n':
				json.append("\\n");
				break;
			case '\r':
				json.append("\\r");
				break;
			case '\t':
				json.append("\\t");
				break;
			case '/':
				json.append("\\/");
				break;
			default:
				json.append(c);
			}
		}
		json.append('"');
		return json.toString();
	}
	static String collectionToJson(Collection<Object> in) {
		// Collections become JSON arrays in iteration order: they are copied to an Object[] and
		// sent back through toJson, which routes them to objectArrayToJson.
		return toJson(in.toArray());
	}
	static String byteArrayToJson(byte[] array){
		// The early return is needed because with no elements there is no trailing comma, and
		// setCharAt would turn the lone "[" into "]".
		if(array.length == 0){
			return "[]";
		}
		// The builder starts with 16 characters per element, so a 3-element array gets capacity
		// 48.
		StringBuilder json = new StringBuilder(array.length << 4);
		json.append('[');
		for(byte b : array){
			json.append(Byte.toString(b));
			json.append(',');
		}
		// This replaces the comma after the last element with the closing bracket, so {1,2} builds
		// "[1,2," and ends as "[1,2]".
		json.setCharAt(json.length() - 1, ']');
		return json.toString();
	}
	static String intArrayToJson(int[] array){
		if(array.length == 0){
			return "[]";
		}
		StringBuilder json = new StringBuilder(array.length << 4);
		json.append('[');
		for(int n : array){
			json.append(Integer.toString(n));
			json.append(',');
		}
		json.setCharAt(json.length() - 1, ']');
		return json.toString();
	}
	static String doubleArrayToJson(double[] array){
		if(array.length == 0){
			return "[]";
		}
		StringBuilder json = new StringBuilder(array.length << 4);
		json.append('[');
		for(double d : array){
			json.append(Double.toString(d));
			json.append(',');
		}
		json.setCharAt(json.length() - 1, ']');
		return json.toString();
	}
	static String floatArrayToJson(float[] array){
		if(array.length == 0){
			return "[]";
		}
		StringBuilder json = new StringBuilder(array.length << 4);
		json.append('[');
		for(float f : array){
			json.append(Float.toString(f));
			json.append(',');
		}
		json.setCharAt(json.length() - 1, ']');
		return json.toString();
	}
	static String longArrayToJson(long[] array){
		if(array.length == 0){
			return "[]";
		}
		StringBuilder json = new StringBuilder(array.length << 4);
		json.append('[');
		for(long l : array){
			json.append(Long.toString(l));
			json.append(',');
		}
		json.setCharAt(json.length() - 1, ']');
		return json.toString();
	}
	static String objectArrayToJson(Object[] array){
		if(array.length == 0){
			return "[]";
		}
		StringBuilder json = new StringBuilder(array.length << 4);
		json.append('[');
		for(Object o : array){
			// Each element goes back through toJson, so nested arrays, maps and beans are written
			// recursively and null elements become null.
			json.append(toJson(o));
			json.append(',');
		}
		json.setCharAt(json.length() - 1, ']');
		return json.toString();
	}
	static String shortArrayToJson(short[] array){
		if(array.length == 0){
			return "[]";
		}
		StringBuilder json = new StringBuilder(array.length << 4);
		json.append('[');
		for(short s : array){
			json.append(Short.toString(s));
			json.append(',');
		}
		json.setCharAt(json.length() - 1, ']');
		return json.toString();
	}
	static String booleanArrayToJson(boolean[] array){
		if(array.length == 0){
			return "[]";
		}
		StringBuilder json = new StringBuilder(array.length << 4);
		json.append('[');
		for(boolean b : array){
			json.append(Boolean.toString(b));
			json.append(',');
		}
		json.setCharAt(json.length() - 1, ']');
		return json.toString();
	}

	/**
	 * Json字符串转对象
	 * @param json：json字符串
	 * @param classz：目标类型
	 */
	public static <T> T fromJson(String json, Class<T> classz){
		// A fresh Gson is built on every call, so no parser state is shared between calls.
		Gson gson = new Gson();
		return gson.fromJson(json, classz);
	}
	
	/**
	 * This overload takes a full Type, so callers can describe generic targets, such as a list of
	 * a given element type, that a plain Class cannot express.
	 */
	public static <T> T fromJson(String json, Type type){
		Gson gson = new Gson();
		return gson.fromJson(json, type);
	}
	
	/**
	 * Map转成Json
	 */
	public static String map2Json(Map<String,Object> map) {
		// An empty map returns "{}" early for the same reason as the array writers. Keys are
		// written between quotes as given and values through toJson, in the map's key-set order.
		if(map.isEmpty()) return "{}";
		StringBuilder json = new StringBuilder(map.size()<<4);
		json.append('{');
		for(Iterator<String> it = map.keySet().iterator(); it.hasNext();) {
		String key = it.next();
		Object value = map.get(key);
		json.append('"');
		json.append(key);
		json.append('"');
		json.append(':');
		json.append(toJson(value));
		json.append(',');
		}
		// This swaps the last trailing comma for the closing brace.
		json.setCharAt(json.length() - 1, '}');
		return json.toString();
	}
	/**
	 * @Description：自定义bean转成json
	 */
	public static String object2Json(Object bean) {
		// A null bean becomes an empty object, although toJson itself turns null into "null"
		// before reaching here.
		if(bean==null) {
			return "{}";
		}
		// getMethods returns every public method, including inherited ones, so getters declared in
		// superclasses also become properties.
		Method[] methods = bean.getClass().getMethods();
		StringBuilder json = new StringBuilder(methods.length << 4);
		json.append('{');
		for(Method method : methods){

			try{

				String methodName = method.getName();
				String name = "";
				// getClass is skipped so that the runtime class never turns into a "Class"
				// property.
				if(methodName.startsWith("get")){
					name = methodName.substring(3);
					String[] comperKey = new String[]{"Class"};
					boolean flag = false;

					for(String key:comperKey){
						if(key.equals(name)){
							flag = true;
						}
					}
					if(flag){
						continue;
					}
				}else if(methodName.startsWith("is")){
					name = methodName.substring(2);
				}  
				// Only parameterless methods whose remaining name starts with an upper-case letter
				// become properties. Any other method leaves name empty or fails this test and is
				// ignored.
				if(name.length() > 0 && Character.isUpperCase(name.charAt(0)) && method.getParameterTypes().length == 0){
					// A single letter is lowercased ("getX" gives "x"). A second letter in lower
					// case lowercases the first ("getUserName" gives "userName"). Two leading
					// capitals are kept ("getURL" gives "URL").
					if(name.length() == 1){
						name = name.toLowerCase();
					}else if(!Character.isUpperCase(name.charAt(1))){
						name = name.substring(0, 1).toLowerCase() + name.substring(1);
					}

					// Each getter's value goes back through toJson, so nested beans are written
					// recursively.
					Object objValue = method.invoke(bean);

					json.append('"');
					json.append(name);
					json.append('"');
					json.append(':');
					json.append(toJson(objValue));
					json.append(',');
				}
			}catch(Exception e){
				throw new RuntimeException("\u9366\u3125\u76a2bean\u704f\u4f7d\ue5ca\u93b4\u601eSON\u93cd\u714e\u7d21\u93c3\u8dfa\u7d13\u752f\u9769\u7d30"+e.getMessage(),e);
			} 
		}
		// When no property was written, the builder holds only "{", and the bean's toString is
		// returned instead of JSON.
		if(json.length()==1){
			return bean.toString();
		}
		json.setCharAt(json.length() - 1, '}');
		return json.toString();
	}
	/**
	 * map或bean转成json字符串
	 */
	public static String toJson(Object _object) {
		// The order of checks matters: Object[] catches every array of references, each primitive
		// array type has its own writer, and any other non-null value falls through to the bean
		// writer.
		if(_object==null){
			return "null";
		} else if(_object instanceof String){
			return stringToJson((String)_object);
		} else if(_object instanceof Boolean){
			return booleanToJson((Boolean)_object);
		} else if(_object instanceof Number){
			return numberToJson((Number)_object);
		} else if(_object instanceof Map){
			return map2Json((Map)_object);
		} else if(_object instanceof Collection){
			return collectionToJson((Collection)_object);
		}else if(_object instanceof Object[]){
			return objectArrayToJson((Object[])_object);
		}else if(_object instanceof int[]){
			return intArrayToJson((int[])_object);
		}else if(_object instanceof boolean[]){
			return booleanArrayToJson((boolean[])_object);
		}else if(_object instanceof long[]){
			return longArrayToJson((long[])_object);
		}else if(_object instanceof float[]){
			return floatArrayToJson((float[])_object);
		}else if(_object instanceof double[]){
			return doubleArrayToJson((double[])_object);
		}else if(_object instanceof short[]){
			return shortArrayToJson((short[])_object);
		}else if(_object instanceof byte[]){
			return byteArrayToJson((byte[])_object);
		}else if(_object instanceof Object){
			return object2Json(_object);
		}
		throw new RuntimeException("\u6d93\u5d86\u656e\u93b8\u4f7a\u6b91\u7eeb\u8bf2\u7037: " + _object.getClass().getName());
	}
	/**
	 * Unlike toJson, this goes through Gson, so the output follows Gson's default field-based
	 * rules instead of the getter-based rules above.
	 */
	public static String toJsonStr(Object obj){
		Gson gson = new Gson();
		return gson.toJson(obj);
	}
}
