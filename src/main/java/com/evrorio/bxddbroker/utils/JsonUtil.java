/*
 * Converts between JSON text, org.json objects and Java types. Gson does the typed decoding
 * through instance and getData. The getter helpers each read one field from a JSONObject and
 * swallow errors, returning a fixed fallback for their type when the object is null, the key is
 * absent or the value cannot be converted.
 */
package com.evrorio.bxddbroker.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Json工具类
 */
public abstract class JsonUtil {

    /**
     * Shared by every instance() call; setDateFormat sets the same pattern on it each time.
     */
    private static GsonBuilder builder;

    private JsonUtil() {}

    static {
        builder = new GsonBuilder();
    }

    /**
     * 获取Gson
     */
    public static Gson instance() {
        // A new Gson is built on every call, with dates parsed and written as yyyy-MM-dd HH:mm:ss.
        return builder.setDateFormat("yyyy-MM-dd HH:mm:ss").create();
    }

    /**
     * 将json解析为指定类型的对象，String类型直接返回原文
     */
    public static Object getData(String json, TypeToken<?> returnType) {
        Object entry = null;
        if (json != null) {
            // Matches on the simple class name, so a TypeToken for String returns the text
            // unparsed; a null json gives null for any type.
            if (String.class.getSimpleName().equals(returnType.getRawType().getSimpleName())) {
                entry = json;
            } else {
                entry = instance().fromJson(json, returnType.getType());
            }
        }
        return entry;
    }

	/** 获取String，异常返回""
	 */
	public static String getValue(JSONObject jsonObject, String key) {
		String result = "";
		if (jsonObject != null && jsonObject.has(key)) {
			try {
				// toString turns any value into text, so 12 becomes "12" and a nested object
				// becomes its JSON text.
				result = jsonObject.get(key).toString();
			} catch (Exception e) {
			}
		}
		return result;
	}

	/** 获取int,异常返回-1
	 */
	public static int getInt(JSONObject jsonObject, String key) {
		int result = -1;
		if (jsonObject != null && jsonObject.has(key)) {
			try {
				// org.json coerces the value here, so "7" gives 7 and 7.9 gives 7; a stored -1
				// also returns -1, so it cannot be told apart from the fallback.
				result = jsonObject.getInt(key);
			} catch (Exception e) {
			}
		}
		return result;
	}

	/** 获取long,异常返回0
	 */
	public static Long getLong(JSONObject jsonObject, String key) {
		Long result = 0l;
		if (jsonObject != null && jsonObject.has(key)) {
			try {
				result = jsonObject.getLong(key);
			} catch (Exception e) {
			}
		}
		return result;
	}

	/** 获取JsonArray,异常返回null
	 */
	public static JSONArray getArray(JSONObject jsonObject, String key) {
		JSONArray result = null;
		if (jsonObject != null && jsonObject.has(key)) {
			try {
				result = jsonObject.getJSONArray(key);
			} catch (Exception e) {
			}
		}
		return result;
	}

	/** 获取JSONObject,异常返回null
	 */
	public static JSONObject getObject(JSONObject jsonObject, String key) {
		JSONObject result = null;
		if (jsonObject != null && jsonObject.has(key)) {
			try {
				result = jsonObject.getJSONObject(key);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/** 获取Boolean,异常返回false
	 */
	public static Boolean getBoolean(JSONObject jsonObject, String key) {
		Boolean result = false;
		if (jsonObject != null && jsonObject.has(key)) {
			try {
				result = jsonObject.getBoolean(key);
			} catch (Exception e) {
			}
		}
		return result;
	}

	public static boolean hasValue(JSONObject jsonObject, String key) {
		return jsonObject != null && jsonObject.has(key);
	}

	public static JSONObject putValue(JSONObject jsonObject, String key, Object value) {
		try {
			// A null jsonObject raises a NullPointerException that is caught, and null is
			// returned; a rejected put, such as a NaN double, leaves the object unchanged.
			jsonObject = jsonObject.put(key, value);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	public static JSONObject generateObject(String json) {
		JSONObject jsonObject;
		try {
			// Malformed text yields an empty object instead of an exception; generateArray does
			// the same with an empty array.
			jsonObject = new JSONObject(json);
		} catch (JSONException e) {
			e.printStackTrace();
			jsonObject = new JSONObject();
		}
		return jsonObject;
	}

	public static JSONArray generateArray(String json) {
		JSONArray jsonArray;
		try {
			jsonArray = new JSONArray(json);
		} catch (JSONException e) {
			e.printStackTrace();
			jsonArray = new JSONArray();
		}
		return jsonArray;
	}

    public static JSONArray toJsonArr(int[] arr) {
        JSONArray jsonArr = new JSONArray();
        for (int item : arr) {
            jsonArr.put(item);
        }
        return jsonArr;
    }
}
