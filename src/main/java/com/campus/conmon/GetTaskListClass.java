package com.campus.conmon;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 任务查询（taskQuery）应答处理：
 * 把 data.tasklist 转为 TaskData 放入列表，并按开始时间缓存应答
 */
public class GetTaskListClass implements GetNetData.HttpStart, GetNetData.HttpReslut {
	public static final int TYPE_TASK = 1;
	private Context mContext;
	private GetInterFace.HttpInterface mInterface;
	private ArrayList<TaskData> mListData;
	private int mPos;
	private String mStart;

	public GetTaskListClass(Context context, GetInterFace.HttpInterface face,
			ArrayList<TaskData> listData, int iPos, String start) {
		mContext = context;
		mInterface = face;
		mListData = listData;
		mPos = iPos;
		mStart = start;
	}

	private String getCacheKey() {
		return "taskQuery_"
				+ PreferencesUtils.getSharePreStr(mContext, CampusApplication.DEVICE_ID)
				+ "_" + (mPos == -1 ? 0 : 1) + "_" + mStart;
	}

	// 从本地缓存取任务列表
	public void getTaskListFromDb() {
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
			if (it.next().getDataType() == TYPE_TASK) {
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
