package com.zenvorio.dudu.util;

import com.alibaba.fastjson.JSON;

import java.util.List;

/**
 * JSON text to the app's entities, through fastjson.
 */
public class JsonUtil {

	public static Object json2Bean(String json, Class<?> clazz) {
		return JSON.parseObject(json, clazz);
	}

	public static <T> List<T> getObjectList(String json, Class<T> clazz) {
		return JSON.parseArray(json, clazz);
	}
}
