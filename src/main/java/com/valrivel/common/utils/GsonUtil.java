/*
 * Serializes and parses JSON through one shared Gson instance. toJson never throws a serialization
 * error. A null target becomes "{}". On failure it logs through VolleyLog and returns "[]" for
 * collections, iterators, enumerations and arrays, or "{}" for anything else. Every fromJson
 * overload turns any exception from Gson, and any null result, into a DataParseError. Callers
 * therefore get either a non-null object or that checked exception.
 */
package com.valrivel.common.utils;

import com.android.volley.VolleyLog;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.valrivel.common.exception.DataParseError;

import java.lang.reflect.Type;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;

/**
 * @describe Gson 工具类
 */
public class GsonUtil {

	private static Gson gson = new Gson();

	public static final String DEFAULT_DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";
	public static final String EMPTY = "";
	public static final String EMPTY_JSON = "{}";
	public static final String EMPTY_JSON_ARRAY = "[]";
	public static final Double SINCE_VERSION_10 = 1.0;
	public static final Double SINCE_VERSION_11 = 1.1;
	public static final Double SINCE_VERSION_12 = 1.2;

	/**
	 * @describe 将target 对象按targetType序列化成Json字符串
	 */
	public static String toJson(Object target, Type targetType) {
		String ret = null;
		try {
			if (target == null)
				ret = EMPTY_JSON;
			else if (targetType != null)
				ret = gson.toJson(target, targetType);
			else
				ret = gson.toJson(target);
		} catch (Exception ex) {
			// target is non-null here, because the null branch cannot throw.
			VolleyLog.e("目标对象 " + target.getClass().getName() + " 转换 JSON 字符串时，发生异常！" + ex.getMessage());
			if (target instanceof Collection || target instanceof Iterator
					|| target instanceof Enumeration
					|| target.getClass().isArray()) {
				ret = EMPTY_JSON_ARRAY;
			} else {
				ret = EMPTY_JSON;
			}
		}
		return ret;
	}

	/**
	 * @describe 将target 对象序列化成Json字符串
	 */
	public static String toJson(Object target) {
		// A null type lets Gson use the runtime class of target, which loses generic type
		// arguments such as a List's element type.
		return toJson(target, null);
	}

	/**
	 * @describe 将Json字符串json, 反序列化成实体对象type
	 */
	public static <T> T fromJson(String json, Type type) throws DataParseError {
		T ret = null;
		try {
			// The Type overloads accept generic types, e.g. new
			// TypeToken<List<Foo>>(){}.getType(). The Class overloads cannot express those type
			// parameters.
			ret = gson.fromJson(json, type);
		} catch (Exception e) {
			throw new DataParseError("gson解析异常");
		}
		// Gson returns null for null input, so this check makes a missing body fail the same way
		// as malformed JSON.
		if(ret==null)throw new DataParseError("gson解析异常");
		return ret;
	}
	
	/**
	 * @describe 将Json字符串json, 反序列化成实体对象type
	 */
	public static <T> T fromJson(String json, TypeToken<T> token) throws DataParseError {
		T ret = null;
		try {
			ret = gson.fromJson(json, token.getType());
		} catch (Exception e) {
			throw new DataParseError("gson解析异常");
		}
		if(ret==null)throw new DataParseError("gson解析异常");
		return ret;
	}
	
	/**
	 * @describe 将JsonElement jsonEl, 反序列化成实体对象type
	 */
	public static <T> T fromJson(JsonElement jsonEl, Type tType) throws DataParseError {
		T ret = null;
		try {
			ret = gson.fromJson(jsonEl, tType);
		} catch (Exception e) {
			throw new DataParseError("gson解析异常");
		}
		if(ret==null)throw new DataParseError("gson解析异常");
		return ret;
	}

	/**
	 * @describe 将JsonElement jsonEl, 反序列化成实体对象type
	 */
	public static <T> T fromJson(JsonElement jsonEl, TypeToken<T> token) throws DataParseError {
		T ret = null;
		try {
			ret = gson.fromJson(jsonEl, token.getType());
		} catch (Exception e) {
			throw new DataParseError("gson解析异常");
		}
		if(ret==null)throw new DataParseError("gson解析异常");
		return ret;
	}

	/**
	 * @describe 将JsonElement jsonEl, 反序列化成实体对象class
	 */
	public static <T> T fromJson(JsonElement jsonEl, Class<T> clazz)
			throws DataParseError {
		T ret = null;
		try {
			ret = gson.fromJson(jsonEl, clazz);
		} catch (Exception e) {
			throw new DataParseError("gson解析异常");
		}
		if(ret==null)throw new DataParseError("gson解析异常");
		return ret;
	}

	/**
	 * @describe 将json字符串json, 反序列化成实体对象class
	 */
	public static <T> T fromJson(String json, Class<T> clazz)
			throws DataParseError {
		T ret = null;
		try {
			ret = gson.fromJson(json, clazz);
		} catch (Exception e) {
			throw new DataParseError("gson解析异常");
		}
		if(ret==null)throw new DataParseError("gson解析异常");
		return ret;
	}
}
