package com.campus.conmon;

import android.content.Context;

import org.json.JSONObject;

/**
 * 设备信息（equipmentInfo）与设备控制（equipmentControl）应答处理：
 * 成功时把应答中带回的设备状态存入配置，回调 (状态, resultFlag, resultInfo)
 */
public class GetDevicesInfo implements GetNetData.HttpStart, GetNetData.HttpReslut {
	private Context mContext;
	private GetInterFace.HttpInterface mInterface;

	public GetDevicesInfo(Context context, GetInterFace.HttpInterface face) {
		mContext = context;
		mInterface = face;
	}

	// 应答中有该字段时才存
	private void save(JSONObject data, String key, String preKey) {
		if (data.has(key)) {
			PreferencesUtils.putSharePre(mContext, preKey, Utils.isNull(data, key));
		}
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
				save(data, "devicename", CampusApplication.DEVICENAME);
				save(data, "state", CampusApplication.DEVICE_STATE);
				save(data, "runstatus", CampusApplication.DEVICES_RUNSTATUS);
				save(data, "simcard", CampusApplication.DEVICES_SIM_CARD);
				save(data, "signal", CampusApplication.DEVICES_SIM_SINGNAL_STRENGTH);
				save(data, "hversion", CampusApplication.HVERSION);
				save(data, "sversion", CampusApplication.SVERSION);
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
