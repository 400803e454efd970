/*
 * Passes canned JSON replies straight to each request class's onResult and checks what they add to
 * lists, store and report to a recording callback. Schedule and task replies append to one shared
 * list, which getTaskDataFromDb must rebuild identically from the cache; a failed task reply
 * reports its error without touching the list. Device, output, password, task control, module and
 * device info replies must reach the callback with their codes and texts.
 */
package com.campus.conmon;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;

@RunWith(RobolectricTestRunner.class)
public class GetInterFaceTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final List<String> calls = new ArrayList<String>();
	/**
	 * Each result is recorded as state:code:desc so the whole call order can be compared as one
	 * string.
	 */
	private final GetInterFace.HttpInterface callback = new GetInterFace.HttpInterface() {
		public void onResult(GetNetData.GETDATA_STATE state, String code, String desc) {
			calls.add(state + ":" + code + ":" + desc);
		}

		public void onStart() {
		}
	};

	/**
	 * Joins each entry as type/id/name, separated by spaces.
	 */
	private static String names(List<TaskData> list) {
		String s = "";
		for (TaskData t : list)
			s += t.getDataType() + "/" + t.getId() + "/" + t.getName() + " ";
		return s.trim();
	}

	@Test
	public void taskAndScheduleRepliesFillTheListAndComeBackFromTheCache() throws Exception {
		// The reply classes write to the cache, so its database folder must exist first.
		DBinfoTest.cache();
		ArrayList<TaskData> list = new ArrayList<TaskData>();
		new GetScheduleClass(context, callback, list, 0, "2026-01-05").onResult(GetNetData.GETDATA_STATE.OK,
				"{\"data\":{\"resultFlag\":\"0\",\"schedulelist\":[{\"scheduleid\":\"S1\",\"schedulename\":\"上课\"}]}}");
		new GetTaskListClass(context, callback, list, 0, "2026-01-05").onResult(GetNetData.GETDATA_STATE.OK,
				"{\"data\":{\"resultFlag\":\"0\",\"tasklist\":[{\"taskid\":\"T1\",\"taskname\":\"早间广播\"},"
						+ "{\"taskid\":\"T2\",\"taskname\":\"午间通知\"}]}}");
		// Schedule entries carry type 0 and task entries type 1, in the order their replies
		// arrived.
		assertEquals("0/S1/上课 1/T1/早间广播 1/T2/午间通知", names(list));

		ArrayList<TaskData> cached = new ArrayList<TaskData>();
		// Reads back the entries stored for the same date and index without any network reply.
		new GetInterFace(context).getTaskDataFromDb(cached, "2026-01-05", 0, callback);
		assertEquals(names(list), names(cached));

		// resultFlag 1 must report ERROR with code 1 and resultInfo as the text, and leave the
		// three entries in place.
		new GetTaskListClass(context, callback, list, 0, "2026-01-05").onResult(GetNetData.GETDATA_STATE.OK,
				"{\"data\":{\"resultFlag\":\"1\",\"resultInfo\":\"设备不在线\"}}");
		// The third OK comes from the cache read, so each successful parse and the cache read each
		// report once.
		assertEquals("[OK:0:, OK:0:, OK:0:, ERROR:1:设备不在线]", calls.toString());
		assertEquals(3, list.size());
	}

	@Test
	public void deviceOutputAndControlRepliesReachTheirCallbacks() throws Exception {
		new GetDevicesClass(context, callback).onResult(GetNetData.GETDATA_STATE.OK, "{\"data\":{\"resultFlag\":\"0\","
				+ "\"devicelist\":[{\"deviceid\":\"D01\",\"devicename\":\"一号广播\",\"devicecode\":\"C01\"}]}}");
		// A device list reply stores the device code in preferences and reports the device's id
		// and name to the callback.
		assertEquals("C01", PreferencesUtils.getSharePreStr(context, CampusApplication.DEVICECODE));
		ArrayList<HanHuaData> outputs = new ArrayList<HanHuaData>();
		new GetOutputClass(context, callback, outputs).onResult(GetNetData.GETDATA_STATE.OK,
				"{\"data\":{\"resultFlag\":\"0\",\"outputlist\":[{\"outputid\":\"A1\",\"outputname\":\"操场\"}]}}");
		assertEquals("操场", outputs.get(0).getOutputname());
		String refused = "{\"data\":{\"resultFlag\":\"1\",\"resultInfo\":\"原密码错误\"}}";
		new GetChpwdClass(context, callback).onResult(GetNetData.GETDATA_STATE.OK, refused);
		new GetTaskContolClass(context, callback).onResult(GetNetData.GETDATA_STATE.OK, "{\"data\":{\"resultFlag\":\"0\"}}");
		// A network failure passes its message as the text with an empty code.
		new SetMoudle(context, callback).onResult(GetNetData.GETDATA_STATE.ERROR, "网络出错");
		new GetDevicesInfo(context, callback).onResult(GetNetData.GETDATA_STATE.OK, "{\"data\":{\"resultFlag\":\"0\","
				+ "\"devicename\":\"一号广播\"}}");
		assertEquals("[OK:D01:一号广播, OK:0:, ERROR:1:原密码错误, OK:0:, ERROR::网络出错, OK:0:]", calls.toString());
	}
}
