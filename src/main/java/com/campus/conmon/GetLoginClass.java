/*
 * Turns a login server response into stored user settings and a callback to a
 * GetInterFace.HttpInterface. As a GetNetData listener it forwards onStart, sends successful
 * bodies to processLogin, and passes failures straight through with a null third argument.
 * processLogin reads the top-level encodeStr and the nested data object. It saves the user fields
 * through PreferencesUtils when resultFlag is "0", reports a user list for "9", and reports an
 * error message for any other flag. A private helper builds an equipmentList request from stored
 * preferences and hands the reply to GetDevicesClass, either synchronously or through GetNetData.
 */
package com.campus.conmon;

import android.content.Context;

import com.campus.http.HttpBase;
import com.campus.http.HttpResponseResult;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetLoginClass implements GetNetData.HttpStart, GetNetData.HttpReslut {
    private Context mContext;
    private GetInterFace.HttpInterface mInterface;

    public GetLoginClass(Context context, GetInterFace.HttpInterface face) {
        mContext = context;
        mInterface = face;

    }

    /**
     * The request body is one form field named data. It holds a JSON envelope with command, sid
     * from DEVICECODE, a timestamp, the saved encodeStr, a fixed sim value, and a nested data
     * object whose schoolid comes from UNITCODE.
     */
    private void getDeviceList(boolean isReLogin) {
        JSONObject jsonObject = new JSONObject();
        JSONObject data = null;
        try {
            jsonObject.put("command", "equipmentList");
            jsonObject.put("commDesc", "equipmentList");
            jsonObject.put("sid", PreferencesUtils.getSharePreStr(mContext, CampusApplication.DEVICECODE));
            jsonObject.put("TimeStamp", Utils.GetTimeStamp());
            jsonObject.put("encodeStr", PreferencesUtils.getSharePreStr(mContext, CampusApplication.ENCODESTR));
            jsonObject.put("sim", "13800000000");
            data = new JSONObject();
            data.put("areacode", "");
            data.put("schoolid", PreferencesUtils.getSharePreStr(mContext, CampusApplication.UNITCODE));
            data.put("deviceid", "");
            jsonObject.put("data", data);
        } catch (JSONException e) {
            // A JSON error is only printed, so the request still goes out with whatever fields
            // were put before the error.
            e.printStackTrace();
        }

        List<NameValuePair> mNameList = new ArrayList<NameValuePair>(1);
        mNameList.add(new BasicNameValuePair("data", jsonObject.toString()));
        GetDevicesClass mClass = new GetDevicesClass(mContext, mInterface);
        // With isReLogin, the post runs on the calling thread and GetDevicesClass only hears about
        // a non-empty reply. Otherwise GetNetData posts in the background with no start listener
        // and login handling turned off.
        if (isReLogin) {
            HttpBase httpBase = new HttpBase();
            HttpResponseResult result = httpBase.HttpPost(Constants.SERVICE_URL, mNameList, mContext);
            if (result != null && result.getReturnStr().length() > 0) {
                mClass.onResult(GetNetData.GETDATA_STATE.OK, result.getReturnStr());
            }

        } else {
            GetNetData mData = new GetNetData(null, mClass, mNameList, mContext, false);
            mData.execute(Constants.SERVICE_URL);

        }

    }

    /**
     * @param result
     */
    public void processLogin(String result, boolean isReLogin) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(result);
            // encodeStr is read from the top level before jsonObject is replaced by its data
            // child, because it cannot be read from the data child afterwards.
            String encoderStr = Utils.isNull(jsonObject, "encodeStr");
            jsonObject = jsonObject.getJSONObject("data");
            String resultFlag = Utils.isNull(jsonObject, "resultFlag");
            // On success every field is saved before the callback. The callback then reads
            // USER_NAME and MENULIST back from preferences rather than from the JSON.
            if (resultFlag.equals("0")) { // 用户信息正确
                PreferencesUtils.putSharePre(mContext,
                        CampusApplication.ENCODESTR, encoderStr);
                String strDataString = Utils.isNull(jsonObject, "unitcode");
                PreferencesUtils.putSharePre(mContext,
                        CampusApplication.UNITCODE, strDataString);

                strDataString = Utils.isNull(jsonObject, "rolename");
                PreferencesUtils.putSharePre(mContext,
                        CampusApplication.ROLE_NAME, strDataString);

                strDataString = Utils.isNull(jsonObject, "truename");
                PreferencesUtils.putSharePre(mContext,
                        CampusApplication.TRUENAME, strDataString);

                strDataString = Utils.isNull(jsonObject, "username");
                PreferencesUtils.putSharePre(mContext,
                        CampusApplication.USER_NAME, strDataString);

                strDataString = Utils.isNull(jsonObject, "mobilenum");
                PreferencesUtils.putSharePre(mContext,
                        CampusApplication.MOBILE_NUM, strDataString);
                strDataString = Utils.isNull(jsonObject, "areacode");
                PreferencesUtils.putSharePre(mContext,
                        CampusApplication.AREACODE, strDataString);
                strDataString = Utils.isNull(jsonObject, "upgradeflag");
                PreferencesUtils.putSharePre(mContext,
                        CampusApplication.Upgradeflag, strDataString);

                strDataString = Utils.isNull(jsonObject, "upgradeurl");
                PreferencesUtils.putSharePre(mContext,
                        CampusApplication.APP_UP_URL, strDataString);
                strDataString = Utils.isNull(jsonObject, "menulist");
                PreferencesUtils.putSharePre(mContext, CampusApplication.MENULIST, strDataString);
                strDataString = Utils.isNull(jsonObject, "usertype");
                PreferencesUtils.putSharePre(mContext, CampusApplication.USERTYPE, strDataString);
                strDataString = Utils.isNull(jsonObject, "modify_limited");
                PreferencesUtils.putSharePre(mContext, CampusApplication.MODIFY_LIMITED, strDataString);
                strDataString = Utils.isNull(jsonObject, "upgradedesc");
                PreferencesUtils.putSharePre(mContext, CampusApplication.UPGRADEDESC, strDataString);

                if (mInterface != null) {
                    mInterface.onResult(GetNetData.GETDATA_STATE.OK, PreferencesUtils.getSharePreStr(mContext, CampusApplication.USER_NAME), PreferencesUtils.getSharePreStr(mContext, CampusApplication.MENULIST));

                }

            } else if (resultFlag.equals("9")) {
                // Flag "9" reports EXTERN with the userList array as JSON text, or with an empty
                // string when that array is absent.
                if (mInterface != null) {
                    JSONArray jsonArray = Utils.getJsonArray(jsonObject,
                            "userList");
                    String strarray = "";
                    if (jsonArray != null) {
                        strarray = jsonArray.toString();
                    }

                    mInterface.onResult(GetNetData.GETDATA_STATE.EXTERN,
                            strarray, null);
                }

            } else {
                // Any other flag reports ERROR with the server's resultInfo text.
                if (mInterface != null) {
                    mInterface.onResult(GetNetData.GETDATA_STATE.ERROR,
                            Utils.isNull(jsonObject, "resultInfo"), null);
                }
            }

        } catch (Exception e) {
            // Malformed JSON, a missing data object or any other exception while parsing reports
            // ERROR with NetResultHandler.PARSE_ERROR.
            if (mInterface != null) {
                mInterface.onResult(GetNetData.GETDATA_STATE.ERROR, NetResultHandler.PARSE_ERROR, null);
            }
        }
    }

    @Override
    public void onStart() {

        // Exceptions thrown by the listener's onStart are swallowed so they do not reach
        // GetNetData.onPreExecute.
        try {

            if (mInterface != null) {
                mInterface.onStart();

            }
        } catch (Exception e) {


        }
    }

    @Override
    public void onResult(GetNetData.GETDATA_STATE state, String result) {

        // Only OK bodies are parsed. GetNetData reports OK for any non-empty reply, so a failure
        // reported by the server still arrives here and is sorted by resultFlag.
        if (state == GetNetData.GETDATA_STATE.OK) {

            processLogin(result, false);


        } else {
            if (mInterface != null) {
                mInterface.onResult(state, result, null);
            }
        }

    }

}
