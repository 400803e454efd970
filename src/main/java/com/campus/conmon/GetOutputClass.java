package com.campus.conmon;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 输出设备查询（equipmentOutPutQuery）应答处理：
 * 把 data.outputlist 填入列表（并留一份在 Constants.mListHanHuaDatas），
 * 回调 (状态, resultFlag, resultInfo)
 */
public class GetOutputClass implements GetNetData.HttpStart, GetNetData.HttpReslut {
	private Context mContext;
	private GetInterFace.HttpInterface mInterface;
	private ArrayList<HanHuaData> mListDatas;

	public GetOutputClass(Context context, GetInterFace.HttpInterface face,
			ArrayList<HanHuaData> listDatas) {
		mContext = context;
		mInterface = face;
		mListDatas = listDatas;
	}

	@Override
	public void onStart() {
		if (mInterface != null) {
			mInterface.onStart();
		}
	}

	@Override
	public void onResult(GetNetData.GETDATA_STATE state, String result) {
		if (state != GetNetData.GETDATA_STATE.OK) {
			if (mInterface != null) {
				mInterface.onResult(state, "", result);
			}
			return;
		}
		try {
			JSONObject data = new JSONObject(result).getJSONObject("data");
			String resultFlag = Utils.isNull(data, "resultFlag");
			String resultInfo = Utils.isNull(data, "resultInfo");
			if (resultFlag.equals("0")) {
				ArrayList<HanHuaData> list = new ArrayList<HanHuaData>();
				JSONArray array = Utils.getJsonArray(data, "outputlist");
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
				if (mListDatas != Constants.mListHanHuaDatas) {
					Constants.mListHanHuaDatas.clear();
					Constants.mListHanHuaDatas.addAll(list);
				}
			}
			if (mInterface != null) {
				mInterface.onResult(resultFlag.equals("0") ? GetNetData.GETDATA_STATE.OK
						: GetNetData.GETDATA_STATE.ERROR, resultFlag, resultInfo);
			}
		} catch (Exception e) {
			if (mInterface != null) {
				mInterface.onResult(GetNetData.GETDATA_STATE.ERROR, "", "数据解析出错");
			}
		}
	}
}
