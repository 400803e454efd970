/*
 * Submits a task to the server, uploading a local file first when the task needs one.
 * sendTaskToServer checks the network, stores its arguments in mDataStruct, shows progress, and
 * then either posts the task JSON through upDateTask or runs AddUploadTask, whose success calls
 * upDateTask with the returned resource code. UploadTask posts the JSON and reports the outcome
 * through AddTaskInterface.sendRelut. A conflict reply offers a dialog that resends the stored
 * data with the force flag set. mDataStruct, mBforce and infoType are shared by all these calls,
 * so a new submission replaces what a pending reply or dialog reads.
 */
package com.campus.conmon;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

import com.campus.http.HttpBase;
import com.campus.http.NetworkControl;
import com.campus.progress.CashProgress;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传任务
 */
public class UpdataTaskToServer {

	private Context mContext;
	/**
	 * Task fields from the latest sendTaskToServer call; upDateTask, AddUploadTask and the
	 * force-resend dialog all read from here rather than from their own arguments.
	 */
	private AddTaskDataStuct mDataStruct = new AddTaskDataStuct();
	/**
	 * Taken from isFORCE on each sendTaskToServer call; when true, upDateTask sends commDesc
	 * "FORCE" instead of "mTaskUpload".
	 */
	private boolean mBforce = false;
	private CashProgress mProgress;
	private AddTaskInterface mTaskInterface;
	/**
	 * Defaults to 1; only the value 0 alters the request, adding exectype 0 to the data object.
	 */
	private int infoType=1;

	public UpdataTaskToServer(Context content, AddTaskInterface taskInterface) {
		mContext = content;
		mProgress = new CashProgress(mContext);
		mTaskInterface = taskInterface;
	}
/**
 * 设置信息类型（为0时上传数据中的执行类型置为0）
 * **/
	public void setInfoType(int infoType) {
		try {
			this.infoType = infoType;
		} catch (Exception e) {

		}
	}

	/**
	 * Each field is overwritten, not merged, so every call fully replaces the previous task in
	 * mDataStruct.
	 */
	private void iniDatas(String taskuuid, String tname, String taskContent,
			String area, String uptype, int tlen, String startTime, int ttpei,
			String resID, String execount) {
		try {
			mDataStruct.mTTypeInt = ttpei;
			mDataStruct.mTUuidString = taskuuid;
			mDataStruct.mTContentString = taskContent;
			mDataStruct.mTAreaString = area;
			mDataStruct.mUpTaskTypeString = uptype;
			mDataStruct.mTlen = tlen;
			mDataStruct.mTStartTimeString = startTime;
			mDataStruct.mResIdString = resID;
			mDataStruct.mExcueCount = execount;
			mDataStruct.mTNameString = tname;

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void sendTaskToServer(String uuid, String taskname,
			String taskContent, String area, String uptype, int tlen,
			String startTime, int tpei, String resId, String execount,
			boolean isFORCE) {
		if (!NetworkControl.getNetworkState(mContext)) {

			Toast.makeText(mContext, "没有可用网络！", Toast.LENGTH_SHORT).show();
			return;
		}

		iniDatas(uuid, taskname, taskContent, area, uptype, tlen, startTime,
				tpei, resId, execount);
		// Set before the request is built, because upDateTask reads it when filling commDesc.
		mBforce = isFORCE;
		mProgress.showProgress("正在提交...");

		if (tpei == 0) {
			upDateTask(0, 0, uuid);
		} else {
			if (taskContent.indexOf("http://") == 0) {
				upDateTask(1, 0, resId);

			} else {
				uploadFile(taskContent, 0, uuid);
			}
		}
	}

	/**
	 * Builds the mTaskUpload request from mDataStruct plus stored preferences and hands it to
	 * UploadTask. sType 0 sends the content with timelong 0. sType 1 sends empty content, mTlen as
	 * timelong, and resid. If a JSONException occurs, the fields already added are still sent.
	 */
	public void upDateTask(final int sType, final int iPos,
			final String resId) {
		// 上传任务数据
		String uidString = mDataStruct.mTUuidString;
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("command", "mTaskUpload");

			if (mBforce) {
				jsonObject.put("commDesc", "FORCE");
			} else {
				jsonObject.put("commDesc", "mTaskUpload");
			}

			// The device code, encode string, device id, unit code and user name come from shared
			// preferences, so they must be stored before any upload.
			jsonObject.put("sid",
					PreferencesUtils.getSharePreStr(mContext, "DEVICECODE"));
			jsonObject.put("timeStamp", Utils.GetTimeStamp());
			jsonObject.put("encodeStr",
					PreferencesUtils.getSharePreStr(mContext, "EncodeStr"));
			jsonObject.put("sim", "13000000000");
			JSONObject jsonData = new JSONObject();
			jsonData.put("outputid", mDataStruct.mTAreaString); // 播放区域
			jsonData.put("deviceid",
					PreferencesUtils.getSharePreStr(mContext, "DEVICE_ID")); // 设备主机的ID
			jsonData.put("schoolid",
					PreferencesUtils.getSharePreStr(mContext,"UNITCODE")); // 学校ID
			jsonData.put("tasktype", mDataStruct.mUpTaskTypeString);

			if(infoType==0){
				jsonData.put("exectype", 0);
			}
			if (sType == 0) {
				jsonData.put("taskcontent", mDataStruct.mTContentString); // 要执行的内容
				jsonData.put("timelong", 0);
			} else {
				jsonData.put("taskcontent", "");
				jsonData.put("timelong", mDataStruct.mTlen);
			}
			jsonData.put("taskid", uidString);
			jsonData.put("creater",
					PreferencesUtils.getSharePreStr(mContext, "USER_NAME")); // 创建者
			jsonData.put("pstarttime", mDataStruct.mTStartTimeString);
			jsonData.put("planid", "");
			jsonData.put("taskname", mDataStruct.mTNameString);
			jsonData.put("sortnum", 0);
			jsonData.put("exectimes", mDataStruct.mExcueCount);
			jsonData.put("restype", mDataStruct.mTTypeInt);
			if (sType == 1) {
				jsonData.put("resid", resId);
			}
			jsonObject.put("data", jsonData);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The whole JSON text travels as a single form field named "data".
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(1);
		nameValuePair.add(new BasicNameValuePair("data", jsonObject.toString()));
		// The constructor itself starts the request; the object is not kept afterwards.
		new UploadTask(nameValuePair, uidString, iPos);
	}

	public class UploadTask implements GetNetData.HttpReslut {
		String mUuidString;
		int muPos;

		public UploadTask(List<NameValuePair> nameValuePair, String uuid,
				int iPos) {
			mUuidString = uuid;
			muPos = iPos;
			new GetNetData(null, this, nameValuePair, mContext, false)
					.execute(new String[]{"https://server.example/HttpIServiceMgr"});
		}

		@Override
		public void onResult(GetNetData.GETDATA_STATE state, String hString) {
			try {
				// On any non-OK state, hString is shown as the message, progress is closed and -2
				// is reported.
				if (state != GetNetData.GETDATA_STATE.OK) {
					Toast.makeText(mContext, hString, Toast.LENGTH_SHORT)
							.show();
					chanelProgres();
					mTaskInterface.sendRelut(-2);
				} else {

					JSONObject jsonData0 = new JSONObject(hString)
							.getJSONObject("data");

					String resultFlag = Utils.isNull(jsonData0, "resultFlag");// 0,
																				// 成功
																				// 1，提示操作
																				// 2，询问操作：是否强制提交

					if (resultFlag.equals("0")) {
						// 上传成功
	
					}

					if (resultFlag.equals("1")) {
						// 提示
						Toast.makeText(mContext,
								Utils.isNull(jsonData0, "resultInfo"),
								Toast.LENGTH_SHORT).show();
					}

					// Confirming calls sendTaskToServer again with force true. That starts a full
					// new round, including the network check and, for a local path, another file
					// upload. Cancelling sends nothing more.
					if (resultFlag.equals("2")) {
						mProgress.chanelProgress();
						// 询问
						new AlertDialog.Builder(mContext)
								.setTitle("提交提示")
								.setMessage("和平台上的任务发生冲突是否强制提交？")
								.setPositiveButton(
										"确定",
										new android.content.DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												// 强制更新任务数据
												sendTaskToServer(
														mDataStruct.mTUuidString,
														mDataStruct.mTNameString,
														mDataStruct.mTContentString,
														mDataStruct.mTAreaString,
														mDataStruct.mUpTaskTypeString,
														mDataStruct.mTlen,
														mDataStruct.mTStartTimeString,
														mDataStruct.mTTypeInt,
														mDataStruct.mResIdString,
														mDataStruct.mExcueCount,
														true);
											}
										}).setNegativeButton("取消", null).show();
					}

					// Every flag reaches the callback, including "2" before the user answers the
					// dialog. A flag that is not an integer makes Integer.valueOf throw, so the
					// catch reports -2 instead.
					mTaskInterface.sendRelut(Integer.valueOf(resultFlag));
					chanelProgres();
				}

			} catch (Exception e) {
				chanelProgres();
				mTaskInterface.sendRelut(-2);
			}

		}

	}

	/**
	 * Null-checked and swallows exceptions, so the error paths can call it even after progress was
	 * already closed.
	 */
	private void chanelProgres() {
		try {
			if (mProgress != null) {
				mProgress.chanelProgress();
			}
		} catch (Exception e) {
		}

	}

	/**
	 * iPos is carried through the upload and handed back to upDateTask.
	 */
	public void uploadFile(String path, int iPos, String uuid) {
		new AddUploadTask(path, iPos, uuid)
				.execute(new String[]{"https://server.example/rms/servlet/RrmUploadServlet"});
	}

	public class AddUploadTask extends AsyncTask<String, Void, String> {
		private String mPathString;
		private int muPos;
		private String mUuid;

		public AddUploadTask(String path, int nPos, String uuid) {
			mPathString = path;
			muPos = nPos;
			mUuid = uuid;
		}

		@Override
		protected String doInBackground(String... params) {
			String returnString = "";
			HttpBase http = new HttpBase();
			// Example: "/a/b/c.mp3" gives pos 4 and name "c.mp3". A path with no slash gives pos
			// -1, so the whole string becomes the name.
			int pos = mPathString.lastIndexOf("/");
			String tNameString = mPathString.substring(pos + 1,
					mPathString.length());
			Map<String, String> param = new HashMap<String, String>();
			param.put("usercode", PreferencesUtils.getSharePreStr(mContext, "USER_NAME"));
			// The single-argument URLEncoder.encode uses the platform default charset.
			param.put("username",
					URLEncoder.encode(PreferencesUtils.getSharePreStr(mContext, "TRUENAME")));
			param.put("schoolCode",PreferencesUtils.getSharePreStr(mContext, "UNITCODE"));
			param.put("timelength", String.valueOf(mDataStruct.mTlen));
			Map<String, File> files = new HashMap<String, File>();
			files.put(tNameString, new File(mPathString));
			try {
				// On IOException the empty returnString is passed on. onPostExecute then fails to
				// parse it and reports -2.
				returnString = http.post(params[0], param, files);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return returnString;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// Progress is closed before parsing; the follow-up upDateTask call does not show
				// it again.
				mProgress.chanelProgress();
				JSONObject robj = new JSONObject(result);
				// type "1" means the file was stored. rmsCode becomes the resid of the task
				// request, sent as sType 1.
				if (Utils.isNull(robj, "type").equals("1")) {
					// 成功
					String resId = Utils.isNull(robj, "rmsCode");
					upDateTask(1, muPos, resId);
				} else {
					Toast.makeText(mContext,
							URLDecoder.decode(Utils.isNull(robj, "msg"), "UTF-8"),
							Toast.LENGTH_SHORT).show();
					// An upload rejection reports 1, the same code the server's prompt flag
					// produces.
					mTaskInterface.sendRelut(1);
				}

				if (result != null && result.length() > 0) {

				} else {
					chanelProgres();
				}
			} catch (Exception e) {
				chanelProgres();
				Toast.makeText(mContext, "文件上传失败", Toast.LENGTH_SHORT).show();
				mTaskInterface.sendRelut(-2);
			}
		}
	}

}
