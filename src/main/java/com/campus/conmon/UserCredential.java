/*
 * Logs in again with saved account credentials when the stored encode string is missing or a
 * server reply marks the token as expired. isNeedLogin checks the preference and reLogin checks a
 * reply's resultFlag for "-1". Both lead to login, which reads the username and password from the
 * "amis" preferences, builds the clientLogin request with getLoginParam, and passes a non-empty
 * reply to GetLoginClass.processLogin. login waits on the calling thread for the post's result.
 */
package com.campus.conmon;

import android.content.Context;
import android.content.SharedPreferences;

import com.campus.http.HttpBase;
import com.campus.http.HttpResponseResult;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录凭证过期处理
 */
public class UserCredential {
	private Context mContext;
	private String mName;
	/**
	 * Set through the setters before login. An empty mType becomes type "1", and an empty mName or
	 * mArea is left out of the request.
	 */
	private String mType;
	private String mArea;

	public void setmType(String mType) {
		this.mType = mType;
	}

	public void setmName(String mName) {
		this.mName = mName;
	}

	public void setmArea(String mArea) {
		this.mArea = mArea;
	}

	public UserCredential(Context context) {
		mContext = context;
	}

	/**
	 * Returns true only when the reply parses and data.resultFlag equals "-1". Null, empty or
	 * unparsable replies, or a reply without data, give false.
	 */
	private boolean JsonParse(String string) {

		try {

			if (string != null && string.length() > 0) {

				JSONObject jsonData0 = new JSONObject(string)
						.getJSONObject("data");
				String resultFlag = Utils.isNull(jsonData0, "resultFlag");

				if (resultFlag.equals("-1")) {
					// token过期需要重新登录
					return true;
				}

			}

		} catch (Exception e) {

		}
		return false;
	}

	/**
	 * The envelope has the same shape as the task upload request, and the JSON is sent as a single
	 * "data" form field.
	 */
	public List<NameValuePair> getLoginParam(String userName, String password,
			String type, String name, String area) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("command", "clientLogin");
			jsonObject.put("commDesc", "login");
			jsonObject.put("sid", PreferencesUtils.getSharePreStr(mContext, "DEVICECODE"));
			jsonObject.put("TimeStamp", Utils.GetTimeStamp());
			jsonObject.put("encodeStr", "sb");
			jsonObject.put("sim", "13000000000");

			JSONObject jsonData = new JSONObject();
			jsonData.put("sversion", "AV" + Utils.getVersion(mContext));
			jsonData.put("username", userName);
			jsonData.put("logintype", "1");
			jsonData.put("password", password);
			if (type == null || type.length() == 0) {

				jsonData.put("type", "1");
			} else {

				jsonData.put("type", type);
			}
			if (name != null && name.length() > 0) {
				jsonData.put("name", name);
			}
			if (area != null && area.length() > 0) {
				jsonData.put("area", area);
			}
			jsonObject.put("data", jsonData);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		List<NameValuePair> nameValuePair = new ArrayList<>(1);
		nameValuePair.add(new BasicNameValuePair("data", jsonObject.toString()));
		return nameValuePair;

	}

	public void isNeedLogin() {
		try {

			String endcoderString = PreferencesUtils.getSharePreStr(mContext,
					"EncodeStr");
			// An encode string of two characters or fewer counts as absent and triggers login.
			if (endcoderString != null && endcoderString.length() > 2) {
			} else {
				login();
			}

		} catch (Exception e) {

		}

	}

	/**
	 * With no saved account, empty strings are sent as username and password. All exceptions are
	 * swallowed, so a failed login leaves no signal to the caller.
	 */
	private void login() {
		try {
			SharedPreferences preferences = mContext.getSharedPreferences("amis",
					Context.MODE_PRIVATE);
			String userNameString = preferences.getString("account_username",
					"");
			String pwdString = preferences.getString("account_password", "");
			HttpBase http = new HttpBase();
			HttpResponseResult httpResult = http.HttpPost("https://server.example/HttpIServiceMgr",
					getLoginParam(userNameString, pwdString, mType, mName, mArea), mContext);
			// A null result or an empty reply body skips processing.
			if(httpResult!=null&&httpResult.getReturnStr().length()>0)
			{
				// 处理登录结果
				GetLoginClass getLogin = new GetLoginClass(mContext, null);
				getLogin.processLogin(httpResult.getReturnStr(), true);
			}
		} catch (Exception e) {

		}

	}

	// 凭证过期时重新登录
	public void reLogin(String reslut) {

		try {
			if (JsonParse(reslut)) {
				login();
			}

		} catch (Exception e) {
		}

	}

}
