/*
 * Turns each task in data.tasklist into a TaskData tagged TYPE_TASK and the caller's position.
 * Only earlier task entries are removed, so schedule entries in the same list stay. Responses are
 * cached per device, position group and start time, and getTaskListFromDb replays that cache
 * through the same parsing.
 */
package com.campus.conmon;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 任务查询（taskQuery）应答处理：
 * 把 data.tasklist 转为 TaskData 放入列表，并按开始时间缓存应答
 */
public class GetTaskListClass extends NetResultHandler {
	/**
	 * Must differ from GetScheduleClass.TYPE_SCHEDULE, because removeDataType deletes by this
	 * value.
	 */
	public static final int TYPE_TASK = 1;
	private ArrayList<TaskData> mListData;
	private int mPos;
	private String mStart;

	public GetTaskListClass(Context context, GetInterFace.HttpInterface face,
			ArrayList<TaskData> listData, int iPos, String start) {
		super(context, face);
		mListData = listData;
		mPos = iPos;
		mStart = start;
	}

	@Override
	protected String getCacheKey() {
		// An mPos of -1 maps to 0 and any other value to 1, so all other positions share one cache
		// entry per device and start. Example: device D, mPos 3 and start T give taskQuery_D_1_T.
		return "taskQuery_"
				+ PreferencesUtils.getSharePreStr(mContext, CampusApplication.DEVICE_ID)
				+ "_" + (mPos == -1 ? 0 : 1) + "_" + mStart;
	}

	// 从本地缓存取任务列表
	public void getTaskListFromDb() {
		loadFromCache();
	}

	@Override
	protected void onCacheMiss() {
		// With no cache, only task entries are cleared.
		removeDataType(mListData, TYPE_TASK);
	}

	@Override
	protected void onSuccess(JSONObject data) throws JSONException {
		// Old task entries are removed before parsing, so a JSON error partway through leaves only
		// the tasks added so far.
		removeDataType(mListData, TYPE_TASK);
		JSONArray array = Utils.getJsonArray(data, "tasklist");
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				TaskData task = new TaskData();
				task.setDataType(TYPE_TASK);
				task.setPos(mPos);
				task.setId(Utils.isNull(obj, "taskid"));
				task.setName(Utils.isNull(obj, "taskname"));
				task.setType(Utils.isNull(obj, "tasktype"));
				task.setContent(Utils.isNull(obj, "taskcontent"));
				task.setStartTime(Utils.isNull(obj, "pstarttime"));
				task.setEndTime(Utils.isNull(obj, "pendtime"));
				task.setTimeLong(Utils.isNull(obj, "timelong"));
				task.setResType(Utils.isNull(obj, "restype"));
				task.setExecTimes(Utils.isNull(obj, "exectimes"));
				task.setDate(Utils.isNull(obj, "taskdate"));
				task.setStatus(Utils.isNull(obj, "status"));
				mListData.add(task);
			}
		}
	}
}
