package com.campus.conmon;

import android.content.Context;

import org.json.JSONObject;

/**
 * 切换天气模式（changeWeatherModel）应答处理：resultFlag 0 为成功，回调 (状态, resultFlag, resultInfo)
 */
public class SetMoudle implements GetNetData.HttpStart, GetNetData.HttpReslut {
	private Context mContext;
	private GetInterFace.HttpInterface mInterface;

	public SetMoudle(Context context, GetInterFace.HttpInterface face) {
		mContext = context;
		mInterface = face;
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
