/*
 * Deletes an appointment by posting appid, the stored USER_NAME and the token to APPOINT_DELETE
 * through HttpPostNetData. The outcome goes to the optional AsyEvent: onStart at the beginning,
 * then onSuccess with the same appid or onFailure with a fixed message.
 */
package com.mx.torvazo.asynctask;

import android.content.Context;

import com.campus.conmon.HttpGetNetData;
import com.campus.conmon.HttpPostNetData;
import com.mx.torvazo.Interceptor.AsyEvent;
import com.mx.torvazo.StudyApplication;
import com.mx.torvazo.utils.PreferencesUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 预约专家的操作（删除预约），回调在主线程上执行
 */
public class ReservationExpert {
	private Context mContext;
	private AsyEvent mEvent;

	public ReservationExpert(Context context, AsyEvent event) {
		this.mContext = context;
		this.mEvent = event;
	}

	/**
	 * 删除预约（delAppoint.action），ret 为 true 时 onSuccess(appid)，否则 onFailure
	 */
	public void asyExcueDel(final String appid) {
		List<NameValuePair> params = new ArrayList<NameValuePair>(3);
		params.add(new BasicNameValuePair("appid", appid));
		params.add(new BasicNameValuePair("usercode", PreferencesUtils.getSharePreStr(mContext, "USER_NAME")));
		params.add(new BasicNameValuePair("token", PreferencesUtils.getSharePreStr(mContext, "EncodeStr")));
		new HttpPostNetData(new HttpGetNetData.HttpGetInterFace() {
			@Override
			public void onStart() {
				if (mEvent != null) {
					mEvent.onStart();
				}
			}

			@Override
			public void onResult(String result) {
				// Without an event, the request still runs but its reply is not read.
				if (mEvent == null) {
					return;
				}
				// ok stays false for an empty reply, invalid JSON or any ret other than the string
				// "true", so each of these is reported as the same failure.
				boolean ok = false;
				try {
					if (result != null && result.length() > 0) {
						ok = "true".equals(PreferencesUtils.isNull(new JSONObject(result), "ret"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (ok) {
					mEvent.onSuccess(appid);
				} else {
					mEvent.onFailure("删除失败");
				}
			}
		}, mContext, false, params).execute(new String[] { StudyApplication.APPOINT_DELETE });
	}
}
