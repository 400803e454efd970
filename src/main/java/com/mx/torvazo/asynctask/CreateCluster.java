/*
 * Creates a study group on the server as an AsyncTask. On the UI thread it shows a progress
 * dialog; in the background it uploads the local head photo and then posts the group fields and
 * member list synchronously; back on the UI thread it parses the reply. On success it stores the
 * group in the local database and posts an IClusterEvent with the constructor's status and true on
 * EventBus. No network, a failed upload, an empty reply or an exception post the event with false.
 * If the server refuses, it only shows the server's message.
 */
package com.mx.torvazo.asynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.campus.conmon.PreferencesUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mx.torvazo.Interceptor.IClusterEvent;
import com.mx.torvazo.StudyApplication;
import com.mx.torvazo.db.DBManager;
import com.mx.torvazo.http.HttpBase;
import com.mx.torvazo.model.StudyCluster;
import com.mx.torvazo.model.StudyRouster;
import com.mx.torvazo.ngt.R;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建群组：先上传头像，再提交群组信息
 */
public class CreateCluster extends AsyncTask<String, Void, String>{
    /**
     * The group object is changed in place: its head photo becomes the uploaded URL, and on
     * success it also gets an id and a member count.
     */
    private StudyCluster mCluster;
    private List<StudyRouster> mRousters;
    private Context mContext;
    private IClusterEvent.eClusterStatus eStatus;
    /**
     * This client is only used through the blocking sendSync, which is why the call stays in
     * doInBackground.
     */
    private final HttpUtils http = new HttpUtils();
    private String mUrl   = "https://api.example/create_usergroup.action";
    private ProgressDialog  mProgressDialog;
    private String publictype;

    public CreateCluster(Context mContext,IClusterEvent.eClusterStatus e,StudyCluster mCluster, List<StudyRouster> ls, String publictype) {
        this.mContext 	= mContext;
        this.mCluster 	= mCluster;
        this.mRousters 	= ls;
        this.eStatus	= e;
        this.publictype	= publictype;
        
    }

    @Override
    protected void onPreExecute() {
        showProgressDialog();
    }

    @Override
    protected String doInBackground(String... params) {
        String result = null;
        // Returning null while offline makes onPostExecute report failure.
        if(StudyApplication.mIsNetConnect == false)
            return null;

        // uploadImage returns "" when there is no photo, so creation goes on with an empty
        // headphoto; null means the upload or its reply failed.
        String imgUrl = uploadImage(mCluster.getHeadPhoto());
        if(imgUrl == null){
            // This marker leads to the same failure event as an empty result.
            result = "error_pitcure";
            return result;
        }


        // result is reset to "" so that a failed request below still reaches onPostExecute as a
        // failure.
        result = "";
        mCluster.setHeadPhoto(imgUrl);

        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("jid",mCluster.getManager());
        requestParams.addBodyParameter("name",mCluster.getName());
        requestParams.addBodyParameter("headphoto",mCluster.getHeadPhoto());
        requestParams.addBodyParameter("remark",mCluster.getRemark());
        requestParams.addBodyParameter("password","");
        String tokenString = PreferencesUtils.getSharePreStr(mContext, "EncodeStr");
        requestParams.addBodyParameter("token",tokenString);
        
        

        // Member ids are joined with a trailing comma, e.g. "a,b,"; the field is left out when
        // there are no members.
        String usercode = "";
        if(mRousters != null && mRousters.size() > 0){
        	for (int i = 0; i < mRousters.size(); i++) {
        		usercode += mRousters.get(i).getJid() + ",";
			}
        	requestParams.addBodyParameter("usercode",usercode);
        }

        try {
            // HttpException, IOException and any other Throwable leave result as "", which counts
            // as failure.
            ResponseStream stream = http.sendSync(HttpRequest.HttpMethod.POST,mUrl,requestParams);
            try {
                result = stream.readString();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (HttpException e) {
            e.printStackTrace();
        }catch(Throwable e){
        }

        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        cancleProgressDialog();
        if(result == null || result.length() == 0){
            EventBus.getDefault().post(new IClusterEvent(eStatus,false));
            return;
        }
        if(result.equals("error_pitcure")){
            EventBus.getDefault().post(new IClusterEvent(eStatus,false));
            return;
        }

        try{
            JSONObject jsonObject = new JSONObject(result);
            String ret = com.mx.torvazo.utils.PreferencesUtils.isNull(jsonObject,"ret");
            if(ret == null || !ret.equals("true")){
                // When the server refuses, only its message is shown and no IClusterEvent is
                // posted, so listeners hear nothing.
                com.mx.torvazo.utils.PreferencesUtils.showMsg(mContext,com.mx.torvazo.utils.PreferencesUtils.isNull(jsonObject,"msg"));
            }else{
                mCluster.setId(com.mx.torvazo.utils.PreferencesUtils.isNull(jsonObject,"code"));
                if(mRousters == null){
                	// The count includes the creator, e.g. three members give "4".
                	mCluster.setGroupMemberCount("1");
                }else{
                	mCluster.setGroupMemberCount(String.valueOf(mRousters.size() + 1));
                }
                // The group is saved locally only after the server has returned its code as the
                // id.
                DBManager.Instance(mContext).getClusterDb().insertCluster(mCluster);
                EventBus.getDefault().post(new IClusterEvent(eStatus,true));
            }

        }catch(Exception e){
            // JSON parse errors and database errors are both reported as a failed creation.
            EventBus.getDefault().post(new IClusterEvent(eStatus,false));
        }

    }

    /**
     * Returns "" for an empty path, the server's "url" when "ret" is "true", and null when the
     * upload returns nothing, the reply can't be parsed or "ret" isn't "true".
     */
    public String uploadImage(String localFile){
        String tempString = "";
        if(localFile.length() == 0)
            return tempString;

        String pitcure = new HttpBase(mContext).uploadFile(localFile,"https://api.example:5236/api/message?q=addfile");
        if(pitcure == null)
            return null;

        try {
            JSONObject jsonObject = new JSONObject(pitcure);
            String ret = com.mx.torvazo.utils.PreferencesUtils.isNull(jsonObject, "ret");
            if (ret != null && ret.equals("true")) {
                tempString = com.mx.torvazo.utils.PreferencesUtils.isNull(jsonObject, "url");
            } else {
                tempString = null;
            }
        }catch(JSONException e){
            e.printStackTrace();
            tempString = null;
        }finally {
            return tempString;
        }

    }

    /**
     * The dialog is created once, shows an indeterminate "founding" message and can't be dismissed
     * by touching outside it.
     */
    private void showProgressDialog(){
        if(mProgressDialog == null){
            mProgressDialog = new ProgressDialog(mContext);
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setMessage(mContext.getString(R.string.founding)+"...");
        }

        mProgressDialog.setCanceledOnTouchOutside(false);
        if(mProgressDialog != null)
            mProgressDialog.show();
    }

    /**
     * Clearing the field means a later showProgressDialog builds a new dialog.
     */
    private void cancleProgressDialog(){
        if(mProgressDialog != null){
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }
}
