/*
 * Converts between JSON and plain entity classes through reflection on declared fields.
 * parseObject makes an instance with the no-argument constructor and copies each matching key in.
 * parseList does that for each array element, and toJSON goes the other way. Keys and field names
 * must match exactly.
 */
package helper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON and entity conversion by field name: each non-static field maps to the key of its name.
 */
public class JSONHelper {

	public static <T> T parseObject(String json, Class<T> clazz) throws JSONException {
		return parseObject(new JSONObject(json), clazz);
	}

	/** Missing or null keys leave the field's default; strings and numbers convert to the field's type. */
	public static <T> T parseObject(JSONObject json, Class<T> clazz) throws JSONException {
		try {
			T obj = clazz.newInstance();
			// Only fields declared on clazz itself are read; inherited fields stay at their
			// defaults.
			for (Field f : clazz.getDeclaredFields()) {
				String name = f.getName();
				// Static fields such as serialVersionUID are skipped, so the JSON never tries to
				// set them.
				if (Modifier.isStatic(f.getModifiers()) || !json.has(name) || json.isNull(name))
					continue;
				f.setAccessible(true);
				Class<?> type = f.getType();
				if (type == int.class)
					f.setInt(obj, json.getInt(name));
				else if (type == long.class)
					f.setLong(obj, json.getLong(name));
				else if (type == double.class)
					f.setDouble(obj, json.getDouble(name));
				else if (type == boolean.class)
					f.setBoolean(obj, json.getBoolean(name));
				else
					f.set(obj, json.get(name).toString());
			}
			return obj;
		} catch (InstantiationException e) {
			// A class without an accessible no-argument constructor fails here as a JSONException.
			throw new JSONException(e.toString());
		} catch (IllegalAccessException e) {
			throw new JSONException(e.toString());
		}
	}

	public static <T> ArrayList<T> parseList(JSONArray array, Class<T> clazz) throws JSONException {
		ArrayList<T> list = new ArrayList<T>();
		for (int i = 0; i < array.length(); i++)
			list.add(parseObject(array.getJSONObject(i), clazz));
		return list;
	}

	/** The JSON text of the object's non-null fields; null when it can't be read. */
	public static String toJSON(Object obj) {
		try {
			JSONObject json = new JSONObject();
			for (Field f : obj.getClass().getDeclaredFields()) {
				if (Modifier.isStatic(f.getModifiers()))
					continue;
				f.setAccessible(true);
				// putOpt skips null values, so null fields are left out; primitive fields are
				// always written.
				json.putOpt(f.getName(), f.get(obj));
			}
			return json.toString();
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, a null obj included, gives null after logging.
			return null;
		}
	}
}
