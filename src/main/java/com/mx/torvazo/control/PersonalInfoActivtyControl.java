/*
 * Backs the personal info screen: it shows dialogs that edit sex, nickname and signature, collects
 * chosen image paths, and saves the profile in a background task. init loads the current profile
 * from KernerHouse into fields and resets the pending image paths to empty; it runs again after a
 * successful save. saveUpdateMyinfo checks the network, location and name, then starts
 * updateMyinfo. That task uploads local images through uploadImg, merges changed values into the
 * profile and sends it with updateRouster. A progress dialog is shown before the task runs and
 * dismissed after it finishes.
 */
package com.mx.torvazo.control;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mx.torvazo.StudyApplication;
import com.mx.torvazo.http.HttpBase;
import com.mx.torvazo.kernel.KernerHouse;
import com.mx.torvazo.kernel.StudyConnectionAdapter;
import com.mx.torvazo.model.StudyRouster;
import com.mx.torvazo.ngt.R;
import com.mx.torvazo.ngt.activity.PersonalInfoActivity;
import com.mx.torvazo.utils.ImageTools;
import com.mx.torvazo.utils.PreferencesUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalInfoActivtyControl {

	private PersonalInfoActivity mContext;
	private ProgressDialog mProgressDialog;

	private String headphoto;
	private String signature;

	public PersonalInfoActivtyControl(PersonalInfoActivity context) {
		mContext = context;
		init();
	}

	/**
	 * With index 0 the check image shows on the woman row; any other value shows it on the man
	 * row. Tapping a row stores "Y" (man) or "N" (woman) in sex for the save and passes the
	 * display label to the activity.
	 */
	public void editUserSex(int index) {
		View view = mContext.getLayoutInflater().inflate(
				R.layout.chang_sex_title, null);
		final Dialog dlg = new Dialog(mContext, R.style.alertdialog_theme);
		dlg.setContentView(view);
		dlg.setCancelable(true);
		dlg.setCanceledOnTouchOutside(true);
		ImageView manImageView = (ImageView) view.findViewById(R.id.man_image);
		ImageView womanImageView = (ImageView) view
				.findViewById(R.id.woman_image);
		RelativeLayout textViewMan = (RelativeLayout) view
				.findViewById(R.id.man);
		RelativeLayout textViewWoman = (RelativeLayout) view
				.findViewById(R.id.woman);

		TextView textViewCanle = (TextView) view.findViewById(R.id.canle);

		if (index == 0) {
			womanImageView.setVisibility(View.VISIBLE);
		} else {
			manImageView.setVisibility(View.VISIBLE);
		}

		textViewCanle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});

		textViewMan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sex = "Y";
				mContext.setSex("男");
				dlg.dismiss();
			}
		});
		textViewWoman.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sex = "N";
				mContext.setSex("女");
				dlg.dismiss();
			}
		});

		// Offsets the dialog to y = 300 and requests full width before showing it.
		Window w = dlg.getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.y = 300;// 新位置Y坐标
		lp.width = WindowManager.LayoutParams.FILL_PARENT; // 宽度
		dlg.show();
	}

	/**
	 * type 0 edits the nickname and any other value edits the signature. On confirm the trimmed
	 * text is stored here and pushed to the activity; cancel changes nothing.
	 */
	public void editTextDialog(String title, String str, final int type) {
		View dialogView = LayoutInflater.from(mContext).inflate(
				R.layout.dialogeidtext, null);

		final EditText editText = (EditText) dialogView
				.findViewById(R.id.input_text);
		editText.setText(str);

		AlertDialog.Builder dialog = new AlertDialog.Builder(mContext)
				.setTitle(title)
				.setView(dialogView)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

								if (type == 0) {
									NICKNAME = editText.getText().toString()
											.trim();

									mContext.setNICKNAME(NICKNAME);
								} else {
									signature = editText.getText().toString()
											.trim();
									mContext.setsignature(signature);
								}

								dialog.dismiss();
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});

		dialog.show();
	}

	/**
	 * Stores the local path of a newly chosen head photo; a non-empty value makes updateMyinfo
	 * upload it.
	 */
	public void setVcardHimg(String url) {

		headphoto = url;

	}

	/**
	 * Takes one or more paths joined by ";", each either starting with http or naming a local file
	 * to upload.
	 */
	public void setIDCardImg(String url) {

		idCard = url;

	}

	public void setZGZImg(String url) {

		zigezheng = url;

	}

	private String areaid = "";

	/**
	 * Returns early with a message, without starting the task, when offline, when both areaid and
	 * locationName are null or empty, or when the activity's name is empty. The areaid kept here
	 * is later passed to updateRouster.
	 */
	public void saveUpdateMyinfo(String areaid, String locationName) {
		if (!StudyApplication.mIsNetConnect) {
			PreferencesUtils.showMsg(mContext, "网络错误");
			return;
		}
		if ((areaid == null || "".equals(areaid))
				&& (locationName == null || "".equals(locationName))) {
			PreferencesUtils.showMsg(mContext, "请选择您的所在地");
			return;
		}
		if (mContext.getNIKENAME() == null
				|| mContext.getNIKENAME().length() == 0) {
			PreferencesUtils.showMsg(mContext, "姓名不允许为空，请补充完整");
			return;
		}

		this.areaid = areaid;

		// 判断用户是否进行了编辑
		if (headphoto.length() == 0
				&& sex.length() == 0
				&& mContext.getNIKENAME().length() == 0
				&& mContext.getsignature().length() == 0
				&& idCard.length() == 0
				&& zigezheng.length() == 0) {
			Toast.makeText(mContext, "您未更新资料！", Toast.LENGTH_SHORT).show();

			return;
		}

		// Runs updateMyinfo off the main thread; the string argument is not read.
		new updateMyinfo().execute("");
	}

	/**
	 * Returns 1 when the profile was sent and init reloaded the fields. Returns 0 when an upload
	 * gave no url or updateRouster failed.
	 */
	public class updateMyinfo extends AsyncTask<String, Void, Integer> {
		protected Integer doInBackground(String... n) {
			idCardNet = "";
			zigezhengNet = "";
			// A successful upload replaces HIMG with the returned url; an empty result aborts the
			// whole save before anything is sent.
			if (headphoto != null && headphoto.length() > 0) {
				// 上传图片，获取图片的HTTP链接
				HIMG = uploadImg(headphoto);

				if (HIMG.length() == 0)
					return 0;

			}

			StudyRouster rouster = KernerHouse.instance().getMyInfo(mContext);

			if (idCard != null && idCard.length() > 0) {
				// Entries starting with "http" are kept as they are and the others are uploaded.
				// Results are appended with a leading comma each, and substring(1) strips the
				// first one. For entries "httpX" and "p.jpg" uploaded as U, the string builds to
				// ",httpX,U" and ends as "httpX,U".
				String[] pics = idCard.split(";");
				for (int i = 0; i < pics.length; i++) {

					String pic = pics[i];
					// 说明是网络地址 不用上传
					if (pics[i].startsWith("http")) {
						idCardNet = idCardNet + "," + pics[i];
					} else {
						pic = uploadImg(pics[i]);
						if (pic.length() == 0) {
							return 0;
						}

						idCardNet = idCardNet + "," + pic;
					}
				}
				idCardNet = idCardNet.substring(1);
				rouster.setIdCardImgUrl(idCardNet);

			}

			if (zigezheng != null && zigezheng.length() > 0) {
				// Same merge as for the ID card images, stored through setZigezhengImgUrl.
				String[] pics = zigezheng.split(";");
				for (int i = 0; i < pics.length; i++) {

					String pic = pics[i];
					// 说明是网络地址 不用上传
					if (pics[i].startsWith("http")) {
						zigezhengNet = zigezhengNet + "," + pics[i];
					} else {
						pic = uploadImg(pics[i]);
						if (pic.length() == 0) {
							return 0;
						}

						zigezhengNet = zigezhengNet + "," + pic;
					}
				}
				zigezhengNet = zigezhengNet.substring(1);
				rouster.setZigezhengImgUrl(zigezhengNet);

			}
			// The head image bytes are fetched only when HIMG differs from the stored url. If
			// fetching throws, neither the image nor the url is changed.
			if (HIMG != null) {
				if (!rouster.getHeadUrl().equals(HIMG)) {
					try {
						byte[] byImage = ImageTools.getImage(HIMG);
						rouster.setHeadImage(byImage);
						rouster.setHeadUrl(HIMG);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			// Each remaining value is copied onto the profile only when it is non-null and differs
			// from the stored one.
			if (mContext.getNIKENAME() != null) {
				if (!rouster.getNickName().equals(mContext.getNIKENAME())) {
					rouster.setNickName(mContext.getNIKENAME());
				}
			}

			if (mContext.getsignature() != null) {
				if (!rouster.getSignature().equals(mContext.getsignature())) {
					rouster.setSignature(mContext.getsignature());
				}
			}

			if (sex != null) {
				if (!rouster.getSex().equals(sex)) {
					rouster.setSex(sex);
				}
			}

			if (mContext.getage() != null) {
				if (!rouster.getBDAY().equals(mContext.getage())) {
					rouster.setBDAY(mContext.getage());
				}
			}

			if (mContext.getLocation() != null) {
				if (!rouster.getLocal().equals(mContext.getLocation())) {
					rouster.setLocal(mContext.getLocation());
				}
			}

			// init after success refreshes the fields from KernerHouse and clears the pending
			// image paths, so a second save does not upload them again.
			if (StudyConnectionAdapter.instance().getRosterAbility()
					.updateRouster(rouster, areaid)) {
				init();
				return 1;
			} else {
				return 0;
			}
		}

		@Override
		protected void onPreExecute() {
			showProgressDialog();
		}

		@Override
		protected void onPostExecute(Integer n) {
			cancleProgressDialog();
			if (n == 1) {
				PreferencesUtils.showMsg(mContext, "个人信息更新成功");
			} else if (n == 2) {
				PreferencesUtils.showMsg(mContext, "没有权限");
			} else {
				PreferencesUtils.showMsg(mContext, "个人信息更新失败");
			}
		}
	}

	/**
	 * Uploads one local file and returns the url from the JSON reply only when its ret field is
	 * "true". A null reply, a parse failure or any other ret value yields an empty string, which
	 * callers treat as failure.
	 */
	private String uploadImg(String imgUrl) {
		String pitcure = "";
		HttpBase base = new HttpBase(mContext);
		String requestUrl = "https://upload.example:5236/api/message?q=addfile";
		String imgRet = base.uploadFile(imgUrl, requestUrl);
		if (imgRet == null) {
			pitcure = "";
		} else {
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(imgRet);
				String ret = PreferencesUtils.isNull(jsonObject, "ret");
				if (ret != null && ret.equals("true")) {
					pitcure = PreferencesUtils.isNull(jsonObject, "url");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return pitcure;
	}

	/**
	 * Creates the dialog once and reuses it until cancleProgressDialog drops it.
	 */
	public void showProgressDialog() {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(mContext);
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setMessage("正在更新...");
		}
		mProgressDialog.setCanceledOnTouchOutside(false);
		if (mProgressDialog != null) {
			mProgressDialog.show();
		}
	}

	/**
	 * Setting the field to null makes the next showProgressDialog build a new dialog.
	 */
	public void cancleProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	private String sex;
	private String NICKNAME;
	private String HIMG;
	private String idCard;
	private String idCardNet;
	private String zigezheng;
	private String zigezhengNet;

	/**
	 * If reading the profile throws, the exception is printed and the fields not yet assigned keep
	 * their earlier values.
	 */
	public void init() {
		try {
			StudyRouster rouster = KernerHouse.instance().getMyInfo(mContext);
			sex = rouster.getSex();
			NICKNAME = rouster.getNickName();
			HIMG = rouster.getHeadUrl();
			signature = rouster.getSignature();
			headphoto = "";
			idCard = "";
			idCardNet = "";
			zigezheng = "";
			zigezhengNet = "";

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
