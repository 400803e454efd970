/*
 * Uploads batches of play-time logs to two servers with blocking HTTP calls. updateBrowsingTime
 * sends the batch as a data form field to the app server. rmsBrowsingTime wraps the batch,
 * together with user, token and school fields, in one JSON object for the resource server. Both
 * build the same array shape through toJsonArray, differing only in the id key, and report to the
 * AsyEvent on the calling thread.
 */
package com.mx.torvazo.asynctask;

import android.content.Context;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mx.torvazo.Interceptor.AsyEvent;
import com.mx.torvazo.StudyApplication;
import com.mx.torvazo.model.PlayLogModel;
import com.mx.torvazo.utils.PreferencesUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传播放日志（同步执行，由 MyIntentService 的工作线程调用）
 * 成功时 onSuccess(上传的那组日志)，调用方据此删除本地记录；失败时 onFailure(提示文字)
 */
public class RmsPlayLog {
	private static final String RMS_URL = "https://api.example/rms//iphoneInterface/iphoneServlet.do";
	private Context mContext;

	public RmsPlayLog(Context context) {
		mContext = context;
	}

	/**
	 * 资讯类的浏览时长 -> updateBrowsingTime.action
	 */
	public void updateBrowsingTime(List<PlayLogModel> list, AsyEvent event) {
		// The calling thread is blocked until the reply arrives or the request fails; any
		// exception, including unparsable JSON, is reported as a failure.
		event.onStart();
		try {
			RequestParams params = new RequestParams("UTF-8");
			params.addBodyParameter("jid", PreferencesUtils.getSharePreStr(mContext, "USER_NAME"));
			params.addBodyParameter("token", PreferencesUtils.getSharePreStr(mContext, "EncodeStr"));
			params.addBodyParameter("data", toJsonArray(list, "newsid").toString());
			ResponseStream stream = new HttpUtils(10000).sendSync(HttpRequest.HttpMethod.POST,
					StudyApplication.UPDATE_BROWSING_TIME, params);
			JSONObject json = new JSONObject(stream.readString());
			if ("true".equals(PreferencesUtils.isNull(json, "ret"))) {
				event.onSuccess(list);
			} else {
				event.onFailure("浏览时长上传失败");
			}
		} catch (Exception e) {
			e.printStackTrace();
			event.onFailure("浏览时长上传失败");
		}
	}

	/**
	 * 资源圈的播放时长 -> 资源服务器 serviceCode=browsingTime
	 */
	public void rmsBrowsingTime(List<PlayLogModel> list, AsyEvent event) {
		event.onStart();
		try {
			JSONObject data = new JSONObject();
			data.put("serviceCode", "browsingTime");
			data.put("userCode", PreferencesUtils.getSharePreStr(mContext, "USER_NAME"));
			data.put("token", PreferencesUtils.getSharePreStr(mContext, "EncodeStr"));
			data.put("schoolId", PreferencesUtils.getSharePreStr(mContext, "UNITCODE"));
			data.put("logs", toJsonArray(list, "resId"));
			RequestParams params = new RequestParams();
			params.addBodyParameter("data", data.toString());
			ResponseStream stream = new HttpUtils(10000).sendSync(HttpRequest.HttpMethod.POST, RMS_URL, params);
			JSONObject json = new JSONObject(stream.readString());
			// The two servers signal success differently: the app server with ret "true", the
			// resource server with result "0".
			if ("0".equals(PreferencesUtils.isNull(json, "result"))) {
				event.onSuccess(list);
			} else {
				event.onFailure("播放时长上传失败");
			}
		} catch (Exception e) {
			e.printStackTrace();
			event.onFailure("播放时长上传失败");
		}
	}

	private JSONArray toJsonArray(List<PlayLogModel> list, String idKey) throws JSONException {
		JSONArray array = new JSONArray();
		for (PlayLogModel log : list) {
			JSONObject o = new JSONObject();
			// Each entry holds the id under idKey, such as {"newsid": id, "timeLong": ...,
			// "playTime": ...} for the app server, or "resId" in place of "newsid" for the
			// resource server.
			o.put(idKey, log.getResId());
			o.put("timeLong", log.getTimeLong());
			o.put("playTime", log.getPlayTime());
			array.put(o);
		}
		return array;
	}
}
