/*
 * Goes through the shared parse, then copies whichever device fields the response carries into
 * preferences. It has no cache key, so nothing is cached.
 */
package com.campus.conmon;

import android.content.Context;

import org.json.JSONObject;

/**
 * 设备信息（equipmentInfo）与设备控制（equipmentControl）应答处理：
 * 成功时把应答中带回的设备状态存入配置，回调 (状态, resultFlag, resultInfo)
 */
public class GetDevicesInfo extends NetResultHandler {
	public GetDevicesInfo(Context context, GetInterFace.HttpInterface face) {
		super(context, face);
	}

	// 应答中有该字段时才存
	private void save(JSONObject data, String key, String preKey) {
		// An absent field keeps its previously stored value, so a response with only some fields
		// updates just those.
		if (data.has(key)) {
			PreferencesUtils.putSharePre(mContext, preKey, Utils.isNull(data, key));
		}
	}

	@Override
	protected void onSuccess(JSONObject data) {
		save(data, "devicename", CampusApplication.DEVICENAME);
		save(data, "state", CampusApplication.DEVICE_STATE);
		save(data, "runstatus", CampusApplication.DEVICES_RUNSTATUS);
		save(data, "simcard", CampusApplication.DEVICES_SIM_CARD);
		save(data, "signal", CampusApplication.DEVICES_SIM_SINGNAL_STRENGTH);
		save(data, "hversion", CampusApplication.HVERSION);
		save(data, "sversion", CampusApplication.SVERSION);
	}
}
