/*
 * Posts form fields to a URL on a background thread and reports back on the UI thread through two
 * optional listeners. onPreExecute calls the start listener. doInBackground posts to the first
 * execute argument and passes any reply to a UserCredential. onPostExecute maps a null or empty
 * reply to ERROR and any other reply to OK. Type, name and area must be set before execute,
 * because the background step reads them.
 */
package com.campus.conmon;

import android.content.Context;
import android.os.AsyncTask;

import com.campus.http.HttpBase;
import com.campus.http.HttpResponseResult;

import java.util.List;

import org.apache.http.NameValuePair;

public class GetNetData
        extends
        AsyncTask<String, Void, HttpResponseResult> {
    private HttpStart mStartFace;
    private HttpReslut mResultFace;
    private List<NameValuePair> mNameValuePair;
    private Context mContext;
    private boolean isProcessLogin = false;

    public void setmType(String mType) {
        this.mType = mType;
    }

    private String mType;

    public void setmName(String mName) {
        this.mName = mName;
    }

    private String mName;

    public void setmArea(String mArea) {
        this.mArea = mArea;
    }

    private String mArea;

    public interface HttpStart {
        abstract void onStart();
    }

    /**
     * EXTERN is never produced in this class. GetLoginClass uses it for a returned user list.
     */
    public enum GETDATA_STATE {OK, ERROR, EXTERN}

    ;

    public interface HttpReslut {
        abstract void onResult(GetNetData.GETDATA_STATE state, String result);
    }

    public GetNetData(HttpStart iSFace, HttpReslut iRFace,
                      List<NameValuePair> nameValuePair, Context context, boolean isLogin) {
        this.mStartFace = iSFace;
        this.mResultFace = iRFace;
        this.mNameValuePair = nameValuePair;
        this.mContext = context;
        this.isProcessLogin = isLogin;

    }

    @Override
    protected void onPreExecute() {
        if (mStartFace != null) {
            mStartFace.onStart();
        }
    }

    @Override
    protected HttpResponseResult doInBackground(String... params) {
        UserCredential mUserCredential = new UserCredential(mContext);
        // With isLogin true, isNeedLogin runs on the worker thread before the post.
        if (isProcessLogin) {
            mUserCredential.isNeedLogin();
        }
        HttpBase httpBase = new HttpBase();
        HttpResponseResult result = httpBase.HttpPost(params[0],
                mNameValuePair, mContext);
        // Only non-empty type, name and area are passed on. reLogin then receives the raw reply
        // body, even when that body is empty.
        if (result != null) {
            if (mType != null && mType.length() > 0)
                mUserCredential.setmType(mType);
            if (mName != null && mName.length() > 0)
                mUserCredential.setmName(mName);
            if (mArea != null && mArea.length() > 0)
                mUserCredential.setmArea(mArea);
            mUserCredential.reLogin(result.getReturnStr());
        }
        return result;
    }

    @Override
    protected void onPostExecute(HttpResponseResult result) {
        // A null result, a null body and an empty body all count as failure and are reported with
        // a fixed network-error message. On success the body is passed on unchanged.
        if (result == null || result.getReturnStr() == null
                || result.getReturnStr().length() < 1) {
            // 错误处理;
            if (mResultFace != null)
                mResultFace.onResult(GetNetData.GETDATA_STATE.ERROR, "网络出错");
        } else if (mResultFace != null)
            mResultFace
                    .onResult(GetNetData.GETDATA_STATE.OK, result.getReturnStr());
    }
}
