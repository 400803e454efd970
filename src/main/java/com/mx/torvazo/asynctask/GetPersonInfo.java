/*
 * Fetches one user's profile from a remote endpoint by jid and hands it back as a StudyRouster.
 * asyExcue posts the jid and a stored token. The response callback checks that "ret" is "true" and
 * parses the nested "info" JSON into a rouster. It then downloads the head image on a worker
 * thread and posts the result to the main thread through GetDetailEvent. An optional progress
 * dialog opens when the request starts and closes on success or failure, and when the profile
 * belongs to the signed-in account its two image URLs are also saved to shared preferences.
 */
package com.mx.torvazo.asynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mx.torvazo.StudyApplication;
import com.mx.torvazo.model.StudyRouster;
import com.mx.torvazo.ngt.R;
import com.mx.torvazo.utils.ImageTools;
import com.mx.torvazo.utils.PreferencesUtils;

import org.json.JSONObject;

public class GetPersonInfo {
	private ProgressDialog mProgressDialog;
	private final HttpUtils http = new HttpUtils();;
	private String mUrl = "https://api.example/get_userinfo.action";
	private Context mContext;
	/**
	 * When false, both dialog helpers do nothing, so no dialog is ever created.
	 */
	private boolean isShowProgress = false;

	/*
	 * isShowProgress 是否显示等待框
	 */
	public GetPersonInfo(Context context,boolean isShow) {
		this.mContext = context;
		isShowProgress = isShow;
	}

	public GetPersonInfo(Context context) {
		this(context,false);
	}

	/**
	 * The profile is still fetched and may be saved to preferences, but no caller is notified.
	 */
	public void asyExcue(String jid) {
		asyExcue(null, jid);
	}

	public void asyExcue(GetDetailEvent getDetailEvent, String jid) {
		// When offline the method returns without sending a request or calling the event, so
		// callers get no callback at all.
		if (StudyApplication.mIsNetConnect) {
			final GetDetailEvent event = getDetailEvent;
			// The token is read through com.campus.conmon.PreferencesUtils, a different class from
			// the imported PreferencesUtils used below for parsing and saving.
			String tokenString = com.campus.conmon.PreferencesUtils
					.getSharePreStr(mContext, "EncodeStr");
			RequestParams p = new RequestParams();
			p.addBodyParameter("jid", jid);
			p.addBodyParameter("token", tokenString);
			http.send(HttpRequest.HttpMethod.POST, mUrl, p,
					new RequestCallBack<String>() {

						@Override
						public void onStart() {
							showProgressDialog();
						}

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {

						}

						@Override
						public void onFailure(HttpException exception,
								String message) {
							cancleProgressDialog();
						}

						@Override
						public void onSuccess(ResponseInfo<String> info) {
							cancleProgressDialog();
							String result = info.result;
							// A missing or empty body, a "ret" other than the string "true", or an
							// empty "info" each end here silently, and the event is never called.
							if ((result == null) || (result.length() == 0)) {
								return;
							}
							try {
								JSONObject jsonObject = new JSONObject(result);
								String ret = PreferencesUtils.isNull(
										jsonObject, "ret");
								if (ret == null || !ret.equals("true")) {
									return;
								}
								String info_str = PreferencesUtils.isNull(
										jsonObject, "info");
								// Any exception from here on, including JSON parse errors, is
								// caught below and only printed.
								if (info_str.length() != 0) {
									JSONObject infoJsonObject = new JSONObject(
											info_str);
									StudyRouster mRouster = new StudyRouster();
									// Every rouster built here gets this same fixed group id.
									mRouster.setGroupId("wdhy");
									mRouster.setJid(PreferencesUtils.isNull(
											infoJsonObject, "jid"));
									mRouster.setNickName(PreferencesUtils
											.isNull(infoJsonObject, "nickname"));
									mRouster.setHeadUrl(PreferencesUtils
											.isNull(infoJsonObject, "himg"));
									mRouster.setSex(PreferencesUtils.isNull(
											infoJsonObject, "sex"));
									mRouster.setBDAY(PreferencesUtils.isNull(
											infoJsonObject, "bday"));
									mRouster.setLocal(PreferencesUtils.isNull(
											infoJsonObject, "local"));
									mRouster.setSignature(PreferencesUtils
											.isNull(infoJsonObject, "signature"));
									mRouster.setNote(PreferencesUtils.isNull(
											infoJsonObject, "note"));
									mRouster.setPhone(PreferencesUtils.isNull(
											infoJsonObject, "phone"));
									mRouster.setROLE(PreferencesUtils.isNull(
											infoJsonObject, "role"));
									mRouster.setORGNAME(PreferencesUtils
											.isNull(infoJsonObject, "orgname"));
									mRouster.setIdCardImgUrl(PreferencesUtils
											.isNull(infoJsonObject, "idcard_pic"));
									mRouster.setZigezhengImgUrl(PreferencesUtils
											.isNull(infoJsonObject, "cert_pic"));
									String HIMG = mRouster.getHeadUrl();
									// The head image is fetched off the main thread; the event gets the profile after it.
									new Thread(new Runnable() {
										public void run() {
											// If the download is skipped or throws, the event
											// still runs and the head image stays unset.
											if (HIMG != null && HIMG.length() > 0) {
												try {
													byte[] byImage = ImageTools
															.getImage(HIMG);
													mRouster.setHeadImage(byImage);
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
											if (event != null) {
												// Posting to the main looper makes onReslut run on
												// the UI thread, whichever thread did the download.
												new Handler(Looper.getMainLooper()).post(new Runnable() {
													public void run() {
														event.onReslut(mRouster);
													}
												});
											}
										}
									}).start();
									// This runs right after start(), so preferences may be written
									// before the event fires. Each value is stored as jid, ";",
									// URL; for example, jid "a1" and idcard_pic "p.jpg" give
									// "a1;p.jpg".
									if (mRouster.getJid().equals(
											PreferencesUtils.getSharePreStr(
													mContext, "account_username"))) {
										com.mx.torvazo.utils.PreferencesUtils
												.putSharePre(
														mContext,
														"idcard_imgurl",
														mRouster.getJid()
																+ ";"
																+ mRouster
																		.getIdCardImgUrl());
										com.mx.torvazo.utils.PreferencesUtils
												.putSharePre(
														mContext,
														"zgz_imgurl",
														mRouster.getJid()
																+ ";"
																+ mRouster
																		.getZigezhengImgUrl());
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
		}
	}

	private void showProgressDialog() {
		if (isShowProgress) {
			// The dialog is built on first use and then reused. cancleProgressDialog sets it to
			// null, so the next request builds a fresh one.
			if (mProgressDialog == null) {
				mProgressDialog = new ProgressDialog(mContext);
				mProgressDialog.setIndeterminate(true);
				mProgressDialog.setMessage(mContext
						.getString(R.string.pull_to_refresh_footer_refreshing_label));
			}
			mProgressDialog.setCanceledOnTouchOutside(false);
			if (mProgressDialog != null) {
				mProgressDialog.show();
			}
		}
	}

	private void cancleProgressDialog() {
		if (isShowProgress) {
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
		}
	}

	/**
	 * Receives the parsed profile at most once per request, only after a successful response.
	 */
	public interface GetDetailEvent {
		public void onReslut(StudyRouster mRouster);
	}
}
