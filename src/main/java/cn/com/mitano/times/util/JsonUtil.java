/*
 * Maps beans to JSON and back by reflection over their declared non-static String fields.
 * setAccessible lets the mapper reach private fields without getters. The same fields helper
 * drives both directions, so a list written by listToJsonStr reads back through jsonArrToList with
 * the same String values.
 */
package cn.com.mitano.times.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists of beans to and from a JSON array. Each object holds the bean's String fields by name;
 * a null field is left out.
 */
public class JsonUtil {

	/**
	 * putOpt skips a null value, so a null field writes no key at all, and an empty list gives
	 * "[]". Errors are thrown to the caller rather than caught here.
	 */
	public static String listToJsonStr(List<?> list) throws JSONException, IllegalAccessException {
		JSONArray arr = new JSONArray();
		for (Object bean : list) {
			JSONObject obj = new JSONObject();
			// Fields come from each element's runtime class, so a list holding beans of different
			// classes writes each bean's own fields.
			for (Field f : fields(bean.getClass())) {
				obj.putOpt(f.getName(), f.get(bean));
			}
			arr.put(obj);
		}
		return arr.toString();
	}

	/**
	 * The beans of a JSON array; null when the text is not such an array.
	 */
	public static <T> List<T> jsonArrToList(Class<T> clazz, String json) {
		try {
			JSONArray arr = new JSONArray(json);
			List<T> list = new ArrayList<T>();
			for (int i = 0; i < arr.length(); i++) {
				JSONObject obj = arr.getJSONObject(i);
				// newInstance needs an accessible no-argument constructor. Its failure, like any
				// parse error, ends in the catch below and gives null.
				T bean = clazz.newInstance();
				for (Field f : fields(clazz)) {
					// A key missing from the object leaves the field at its default, which is null
					// for a String.
					if (obj.has(f.getName())) {
						f.set(bean, obj.getString(f.getName()));
					}
				}
				list.add(bean);
			}
			return list;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static List<Field> fields(Class<?> clazz) {
		List<Field> result = new ArrayList<Field>();
		// getDeclaredFields omits inherited fields, so fields declared in a superclass are neither
		// written nor read.
		for (Field f : clazz.getDeclaredFields()) {
			if (f.getType() == String.class && !Modifier.isStatic(f.getModifiers())) {
				f.setAccessible(true);
				result.add(f);
			}
		}
		return result;
	}
}
