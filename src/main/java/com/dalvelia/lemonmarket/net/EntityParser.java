/*
 * Parses JSON text into a DataEntity of the given class with Gson, and returns null instead of
 * throwing.
 */
package com.dalvelia.lemonmarket.net;

import com.google.gson.Gson;
import com.dalvelia.lemonmarket.util.Logger;
import com.dalvelia.lemonmarket.entity.car.DataEntity;

public class EntityParser {

	/**
	 * 解析json为实体对象
	 * 
	 * @param jsonStr
	 * @param type
	 */
	public static DataEntity parseEntity(String jsonStr, Class<?> type) {
		DataEntity entity = null;
		// Text of two characters or fewer, such as "{}", skips parsing and yields null.
		if (jsonStr != null && jsonStr.length() > 2) {
			Gson gson = new Gson();
			try {
				entity = (DataEntity) gson.fromJson(jsonStr, type);
			} catch (Exception e) {
				e.printStackTrace();
				Logger.warn("DataEntity parse error:" + e.getMessage());
			}
		}
		return entity;
	}
}
