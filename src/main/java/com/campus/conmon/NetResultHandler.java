/*
 * Gives the response handlers one flow. onResult takes the network state, then parse unwraps the
 * data envelope and calls onSuccess when resultFlag is 0. It caches the raw text under getCacheKey
 * and reports through notifyResult. loadFromCache replays a cached response through the same parse
 * without saving it again. Subclasses hook in with onSuccess, getCacheKey and onCacheMiss.
 */
package com.campus.conmon;

import android.content.Context;

import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * 接口应答处理的公共部分：开始回调、data 信封解析（resultFlag 0 为成功）、
 * 结果回调 (状态, resultFlag, resultInfo)，以及按 getCacheKey() 的本地缓存
 */
abstract class NetResultHandler implements GetNetData.HttpStart, GetNetData.HttpReslut {
	static final String PARSE_ERROR = "数据解析出错";
	protected Context mContext;
	protected GetInterFace.HttpInterface mInterface;

	NetResultHandler(Context context, GetInterFace.HttpInterface face) {
		mContext = context;
		mInterface = face;
	}

	@Override
	public void onStart() {
		if (mInterface != null) {
			mInterface.onStart();
		}
	}

	protected void notifyResult(GetNetData.GETDATA_STATE state, String code, String desc) {
		if (mInterface != null) {
			mInterface.onResult(state, code, desc);
		}
	}

	@Override
	public void onResult(GetNetData.GETDATA_STATE state, String result) {
		if (state != GetNetData.GETDATA_STATE.OK) {
			// Network failures report an empty code, with the raw result as the description.
			notifyResult(state, "", result);
			return;
		}
		parse(result, true);
	}

	// 解析应答；成功时交 onSuccess 处理，save 为真且有缓存键时存入本地缓存
	void parse(String result, boolean save) {
		try {
			JSONObject data = new JSONObject(result).getJSONObject("data");
			String resultFlag = Utils.isNull(data, "resultFlag");
			String resultInfo = Utils.isNull(data, "resultInfo");
			if (resultFlag.equals("0")) {
				onSuccess(data);
				// Saved only after onSuccess returns, so a response it can't process is not
				// cached; the whole response text is stored, not just data.
				String key = save ? getCacheKey() : null;
				if (key != null) {
					DBinfo.Instance().insertjson(key, result);
				}
			}
			// A non-zero flag is reported as ERROR, together with the server's own resultFlag and
			// resultInfo.
			notifyResult(resultFlag.equals("0") ? GetNetData.GETDATA_STATE.OK
					: GetNetData.GETDATA_STATE.ERROR, resultFlag, resultInfo);
		} catch (Exception e) {
			// Covers bad JSON, a missing data object and exceptions thrown by onSuccess.
			notifyResult(GetNetData.GETDATA_STATE.ERROR, "", PARSE_ERROR);
		}
	}

	// 从本地缓存取应答解析；没有缓存时按空结果成功回调
	void loadFromCache() {
		String json = DBinfo.Instance().getJsonString(getCacheKey());
		if (json != null && json.length() > 0) {
			// save is false, so replaying the cache doesn't write it back.
			parse(json, false);
		} else {
			onCacheMiss();
			// No cache counts as an empty success, reported after onCacheMiss has cleared the old
			// data.
			notifyResult(GetNetData.GETDATA_STATE.OK, "0", "");
		}
	}

	// resultFlag 为 0 时处理 data
	protected void onSuccess(JSONObject data) throws Exception {
	}

	// 本地缓存键，null 表示不缓存
	protected String getCacheKey() {
		return null;
	}

	protected void onCacheMiss() {
	}

	// 移除列表中指定类型的旧数据
	static void removeDataType(List<TaskData> list, int type) {
		// Removal goes through the iterator, because removing through the list inside the loop
		// would throw ConcurrentModificationException.
		Iterator<TaskData> it = list.iterator();
		while (it.hasNext()) {
			if (it.next().getDataType() == type) {
				it.remove();
			}
		}
	}
}
