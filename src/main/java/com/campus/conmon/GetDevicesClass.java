/*
 * Handles the device list response itself instead of using the shared parse, so it doesn't write
 * the cache. It reports device id and name where other handlers report resultFlag and resultInfo.
 * On success, the first listed device becomes the current device in preferences.
 */
package com.campus.conmon;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 设备列表（equipmentList）应答处理：
 * 把第一台设备存为当前设备（DEVICE_ID、DEVICECODE、DEVICENAME、DEVICE_STATE），
 * 回调 (状态, deviceid, devicename)
 */
public class GetDevicesClass extends NetResultHandler {
	public GetDevicesClass(Context context, GetInterFace.HttpInterface face) {
		super(context, face);
	}

	@Override
	public void onResult(GetNetData.GETDATA_STATE state, String result) {
		if (state != GetNetData.GETDATA_STATE.OK) {
			// On a network failure the raw result goes out as the second argument, while the base
			// class passes it as the third.
			notifyResult(state, result, null);
			return;
		}
		try {
			JSONObject data = new JSONObject(result).getJSONObject("data");
			String resultFlag = Utils.isNull(data, "resultFlag");
			if (!resultFlag.equals("0")) {
				notifyResult(GetNetData.GETDATA_STATE.ERROR,
						Utils.isNull(data, "resultInfo"), null);
				return;
			}
			JSONArray array = Utils.getJsonArray(data, "devicelist");
			// A missing or empty device list is reported as an error and leaves the stored device
			// unchanged.
			if (array == null || array.length() == 0) {
				notifyResult(GetNetData.GETDATA_STATE.ERROR, "没有设备", null);
				return;
			}
			JSONObject device = array.getJSONObject(0);
			String deviceId = Utils.isNull(device, "deviceid");
			String deviceName = Utils.isNull(device, "devicename");
			PreferencesUtils.putSharePre(mContext, CampusApplication.DEVICE_ID, deviceId);
			PreferencesUtils.putSharePre(mContext, CampusApplication.DEVICECODE,
					Utils.isNull(device, "devicecode"));
			PreferencesUtils.putSharePre(mContext, CampusApplication.DEVICENAME, deviceName);
			PreferencesUtils.putSharePre(mContext, CampusApplication.DEVICE_STATE,
					Utils.isNull(device, "state"));
			notifyResult(GetNetData.GETDATA_STATE.OK, deviceId, deviceName);
		} catch (Exception e) {
			// Any JSON failure, including a missing data object, is reported with PARSE_ERROR.
			notifyResult(GetNetData.GETDATA_STATE.ERROR, PARSE_ERROR, null);
		}
	}
}
