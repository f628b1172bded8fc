/*
 * Base callback for xUtils string requests: it turns the JSON reply into a header and an entity of
 * the subclass's type argument, then calls doSuccess or doFailure. onStart shows an optional
 * progress dialog, and onSuccess or onFailure hides it. Any non-empty sid and accessToken in a
 * reply's header are stored in UserPrefs, where ApiClient reads them for later requests. With a
 * cache key set, the data text of one successful reply is stored and is replayed through doCache
 * when the key is next set.
 */
package com.dalvelia.lemonmarket.net;

import android.app.ProgressDialog;
import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.dalvelia.lemonmarket.util.CommonUtil;
import com.dalvelia.lemonmarket.util.Logger;
import com.dalvelia.lemonmarket.util.UserPrefs;
import com.dalvelia.lemonmarket.entity.car.DataEntity;
import com.dalvelia.lemonmarket.entity.car.Header;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.lang.reflect.ParameterizedType;

import org.json.JSONObject;

/**
 * @title 请求回调接口
 */
public abstract class ApiCallback<T extends DataEntity> extends RequestCallBack<String> {

	/** 进度提示框 */
	private ProgressDialog mDialog;

	/** 返回的字符串 */
	private String responseText;

	/** 实体类型 */
	private Class<?> entityClass;
	/** 缓存的key */
	private String cacheKey;
	/** 是否保存到cache */
	private boolean saveCache = false;

	/**
	 * 回调接口
	 */
	public ApiCallback() {
		init();
	}

	/**
	 * 回调接口,显示进度对话框
	 */
	public ApiCallback(Context context) {
		init();
		if (context != null) {
			mDialog = new ProgressDialog(context);
			mDialog.setMessage("加载中...");
			mDialog.setCanceledOnTouchOutside(false);
		}
	}

	/**
	 * 设置要缓存的key
	 * 
	 * @param cacheKeyStr
	 */
	public ApiCallback(String cacheKeyStr) {
		// setCacheKey runs getCache inside this constructor, so doCache fires before the
		// subclass's field initializers and constructor body have run.
		init();
		setCacheKey(cacheKeyStr);
	}

	/**
	 * 取消显示进度对话框
	 */
	private void dismissProgress() {
		if (mDialog != null)
			mDialog.dismiss();
	}

	/**
	 * 从cache里取缓存数据
	 */
	private void getCache() {
		if (!CommonUtil.isEmpty(cacheKey)) {
			String cacheStr = UserPrefs.getValue(cacheKey);
			Logger.warn("Cache:" + cacheStr);
			if (!CommonUtil.isEmpty(cacheStr)) {
				// parseEntity returns null for text of two characters or fewer, or on a parse
				// error, so doCache can receive null.
				DataEntity cacheObj = EntityParser.parseEntity(cacheStr,
						entityClass);
				doCache((T) cacheObj);
			}
		}
	}

	/**
	 * 初始化数据
	 */
	private void init() {
		try {
			// Reads the type argument of the direct superclass; e.g. an anonymous new
			// ApiCallback<X>(){} gives X. When the superclass is not parameterized or its argument
			// is a type variable, the cast throws, entityClass stays null, and onSuccess skips
			// building an entity.
			ParameterizedType type = (ParameterizedType) this.getClass()
					.getGenericSuperclass();
			entityClass = (Class<?>) type.getActualTypeArguments()[0];
		} catch (Exception e) {
		}
	}

	/**
	 * 显示进度对话框
	 */
	private void showProgress() {
		if (mDialog != null && showLoading())
			mDialog.show();
	}

	/**
	 * 返回cache. 子类实现.
	 */
	public void doCache(T dataEntity) {
	}

	/**
	 * 失败. 子类实现
	 * 
	 * @param header
	 */
	public abstract void doFailure(Header header);

	/**
	 * 返回对象. 子类实现.
	 */
	public abstract void doSuccess(T dataEntity);

	/**
	 * 返回data数据. 子类可重写.
	 */
	public void doSuccess(JSONObject data) {
	}

	@Override
	public void onFailure(HttpException e, String s) {
		if (e != null) {
			Logger.warn("onFailure:" + e.getExceptionCode() + e.getMessage()
					+ s);
		} else {
			Logger.warn("onFailure:" + s);
		}
		dismissProgress();
		Header header = new Header();
		header.setMessage(s);
		doFailure(header);
	}

	/**
	 * 网络不可用
	 */
	public void onNetError() {
	}

	@Override
	public void onStart() {
		super.onStart();
		showProgress();
	}

	@Override
	public void onSuccess(ResponseInfo<String> info) {
		dismissProgress();
		responseText = info.result;
		Logger.warn("onSuccess:" + responseText);
		Header header = new Header();
		Gson gson = new Gson();
		JSONObject jData;
		String strData;
		try {
			// Text that is not a JSON object ends in doFailure with whatever header was built so
			// far.
			JSONObject json = new JSONObject(responseText);

			// 读取header
			JSONObject jHeader = json.optJSONObject("header");
			if (jHeader != null) {
				String sid = jHeader.optString("sid");
				if (CommonUtil.isNotEmpty(sid))
					UserPrefs.putValue("sid", sid);
				String access_token = jHeader.optString("accessToken");
				if (CommonUtil.isNotEmpty(access_token)) {
					UserPrefs.putValue("accessToken", access_token);
					Logger.warn("Save-----------accessToken");
				}
				// Gson maps the whole header object, so fields beyond sid and accessToken, such as
				// the code checked below, come from here.
				header = gson.fromJson(jHeader.toString(), Header.class);
			}

			// 处理数据
			jData = json.optJSONObject("data");
			strData = jData == null ? "" : jData.toString();
		} catch (Exception e) {
			e.printStackTrace();
			Logger.warn(e.getMessage());
			doFailure(header);
			return;
		}

		// Only code 200 counts as success; every other code goes to doFailure with the parsed
		// header.
		if (header.getCode() == 200) {
			if (entityClass != null) {
				DataEntity dataEntity = null;

				try {
					// An empty strData (no "data" object) makes Gson return null. Only
					// JsonSyntaxException is caught here: data that does not fit the entity is a
					// failure, and nothing is cached.
					dataEntity = (DataEntity) gson.fromJson(strData,
							entityClass);
					if (dataEntity != null) {
						dataEntity.setHeader(header);
					}
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
					Logger.error(e.getMessage());
					header.setMessage("data error");
					doFailure(header);
					return;
				}

				// This is called even without a "data" object, so doSuccess(T) must accept null.
				doSuccess((T) dataEntity);
			} else {
				Logger.warn("entityClass is null,deal json data");
			}
			// The raw data object, which is null when absent, is passed on whether or not an
			// entity was built, so a subclass may override either doSuccess.
			doSuccess(jData);
			// 缓存
			saveCacheStr(strData);
		} else {
			doFailure(header);
		}
	}

	/**
	 * 是否需要加载
	 */
	public boolean showLoading() {
		return true;
	}

	/**
	 * 设置是否保存数据到cache
	 * 
	 * @param saveCache
	 */
	public void saveCache(boolean saveCache) {
		this.saveCache = saveCache;
	}

	/**
	 * 保存字符串到缓存
	 * 
	 * @param str
	 */
	public void saveCacheStr(String str) {
		// Stores only while saveCache is true, which setCacheKey turns on, and then clears it, so
		// at most one reply is cached per setCacheKey call.
		if (saveCache && !CommonUtil.isEmpty(cacheKey)) {
			Logger.warn("do Cache");
			UserPrefs.putValue(cacheKey, str);
			// 只做一次存储，后面不再重复存储
			saveCache = false;
		}
	}

	/**
	 * 设置缓存用的key
	 * 
	 * @param keyStr
	 */
	public void setCacheKey(String keyStr) {
		cacheKey = keyStr;
		saveCache = true;
		// 获取缓存数据
		getCache();
	}

}
