/*
 * Builds the output list from data.outputlist, then replaces the contents of both the caller's
 * list and the shared Constants list.
 */
package com.campus.conmon;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 输出设备查询（equipmentOutPutQuery）应答处理：
 * 把 data.outputlist 填入列表（并留一份在 Constants.mListHanHuaDatas），
 * 回调 (状态, resultFlag, resultInfo)
 */
public class GetOutputClass extends NetResultHandler {
	private ArrayList<HanHuaData> mListDatas;

	public GetOutputClass(Context context, GetInterFace.HttpInterface face,
			ArrayList<HanHuaData> listDatas) {
		super(context, face);
		mListDatas = listDatas;
	}

	@Override
	protected void onSuccess(JSONObject data) throws JSONException {
		// Filled as a local list first, so a JSON error partway through leaves both target lists
		// as they were.
		ArrayList<HanHuaData> list = new ArrayList<HanHuaData>();
		JSONArray array = Utils.getJsonArray(data, "outputlist");
		// A missing outputlist produces an empty list, which then clears both targets.
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				HanHuaData item = new HanHuaData();
				item.setOutputid(Utils.isNull(obj, "outputid"));
				item.setOutputname(Utils.isNull(obj, "outputname"));
				item.setStatus(Utils.isNull(obj, "status"));
				list.add(item);
			}
		}
		if (mListDatas != null) {
			mListDatas.clear();
			mListDatas.addAll(list);
		}
		// Skipped when the caller passed the shared list itself, since it was just refilled.
		if (mListDatas != Constants.mListHanHuaDatas) {
			Constants.mListHanHuaDatas.clear();
			Constants.mListHanHuaDatas.addAll(list);
		}
	}
}
