package com.campus.conmon;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 周日程（schoolScheduleTimeSetQuery）应答处理：
 * 把 data.schedulelist 转为 TaskData 放入列表，并按日期缓存应答
 */
public class GetScheduleClass implements GetNetData.HttpStart, GetNetData.HttpReslut {
	public static final int TYPE_SCHEDULE = 0;
	private Context mContext;
	private GetInterFace.HttpInterface mInterface;
	private ArrayList<TaskData> mListData;
	private int mPos;
	private String mDatetime;

	public GetScheduleClass(Context context, GetInterFace.HttpInterface face,
			ArrayList<TaskData> listData, int iPos, String datetime) {
		mContext = context;
		mInterface = face;
		mListData = listData;
		mPos = iPos;
		mDatetime = datetime;
	}

	private String getCacheKey() {
		return "schoolScheduleTimeSetQuery_"
				+ PreferencesUtils.getSharePreStr(mContext, CampusApplication.SCHOOLID)
				+ "_" + mDatetime;
	}

	// 从本地缓存取日程
	public void getSechduleFromDb() {
		String json = DBinfo.Instance().getJsonString(getCacheKey());
		if (json != null && json.length() > 0) {
			parse(json, false);
		} else {
			removeOld();
			if (mInterface != null) {
				mInterface.onResult(GetNetData.GETDATA_STATE.OK, "0", "");
			}
		}
	}

	private void removeOld() {
		Iterator<TaskData> it = mListData.iterator();
		while (it.hasNext()) {
			if (it.next().getDataType() == TYPE_SCHEDULE) {
				it.remove();
			}
		}
	}

	private void parse(String result, boolean save) {
		try {
			JSONObject data = new JSONObject(result).getJSONObject("data");
			String resultFlag = Utils.isNull(data, "resultFlag");
			if (!resultFlag.equals("0")) {
				if (mInterface != null) {
					mInterface.onResult(GetNetData.GETDATA_STATE.ERROR, resultFlag,
							Utils.isNull(data, "resultInfo"));
				}
				return;
			}
			removeOld();
			JSONArray array = Utils.getJsonArray(data, "schedulelist");
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.getJSONObject(i);
					TaskData task = new TaskData();
					task.setDataType(TYPE_SCHEDULE);
					task.setPos(mPos);
					task.setId(Utils.isNull(obj, "scheduleid"));
					task.setName(Utils.isNull(obj, "schedulename"));
					task.setType(Utils.isNull(obj, "scheduletype"));
					task.setStartTime(Utils.isNull(obj, "starttime"));
					task.setEndTime(Utils.isNull(obj, "endtime"));
					task.setDate(Utils.isNull(obj, "date"));
					task.setStatus(Utils.isNull(obj, "status"));
					mListData.add(task);
				}
			}
			if (save) {
				DBinfo.Instance().insertjson(getCacheKey(), result);
			}
			if (mInterface != null) {
				mInterface.onResult(GetNetData.GETDATA_STATE.OK, resultFlag,
						Utils.isNull(data, "resultInfo"));
			}
		} catch (Exception e) {
			if (mInterface != null) {
				mInterface.onResult(GetNetData.GETDATA_STATE.ERROR, "", "数据解析出错");
			}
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
		if (state == GetNetData.GETDATA_STATE.OK) {
			parse(result, true);
		} else if (mInterface != null) {
			mInterface.onResult(state, "", result);
		}
	}
}
