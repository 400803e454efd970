/*
 * Turns each schedule entry into a TaskData tagged TYPE_SCHEDULE and the caller's position. Only
 * earlier schedule entries are replaced, so other entry types in the same list stay. Responses are
 * cached per school and date, and getSechduleFromDb replays that cache instead of going to the
 * network.
 */
package com.campus.conmon;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 周日程（schoolScheduleTimeSetQuery）应答处理：
 * 把 data.schedulelist 转为 TaskData 放入列表，并按日期缓存应答
 */
public class GetScheduleClass extends NetResultHandler {
	/**
	 * Must differ from GetTaskListClass.TYPE_TASK, so removal by type can tell schedule entries
	 * from task entries.
	 */
	public static final int TYPE_SCHEDULE = 0;
	private ArrayList<TaskData> mListData;
	private int mPos;
	private String mDatetime;

	public GetScheduleClass(Context context, GetInterFace.HttpInterface face,
			ArrayList<TaskData> listData, int iPos, String datetime) {
		super(context, face);
		mListData = listData;
		mPos = iPos;
		mDatetime = datetime;
	}

	@Override
	protected String getCacheKey() {
		// Example: school id S1 and datetime D give the key schoolScheduleTimeSetQuery_S1_D.
		return "schoolScheduleTimeSetQuery_"
				+ PreferencesUtils.getSharePreStr(mContext, CampusApplication.SCHOOLID)
				+ "_" + mDatetime;
	}

	// 从本地缓存取日程
	public void getSechduleFromDb() {
		loadFromCache();
	}

	@Override
	protected void onCacheMiss() {
		// With no cached response for this date, old schedule entries are removed so another
		// date's schedule isn't shown.
		removeDataType(mListData, TYPE_SCHEDULE);
	}

	@Override
	protected void onSuccess(JSONObject data) throws JSONException {
		// Old entries are removed before parsing, so a JSON error partway through leaves only the
		// entries added so far.
		removeDataType(mListData, TYPE_SCHEDULE);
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
	}
}
