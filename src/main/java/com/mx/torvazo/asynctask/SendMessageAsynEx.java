/*
 * doInBackground fills in sender and receiver details, uploads a local image to swap in its URL,
 * and passes the message to deliver. deliver sends it over the shared StudyConnectionAdapter and
 * saves it. onPostExecute turns the boolean outcome into the success or failure event.
 */
package com.mx.torvazo.asynctask;

import org.json.JSONObject;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.mx.torvazo.StudyApplication;
import com.mx.torvazo.Interceptor.IChatEvent;
import com.mx.torvazo.db.DBManager;
import com.mx.torvazo.http.HttpBase;
import com.mx.torvazo.kernel.KernerHouse;
import com.mx.torvazo.kernel.StudyConnectionAdapter;
import com.mx.torvazo.model.StudyMessage;
import com.mx.torvazo.model.StudyRouster;
import com.mx.torvazo.utils.PreferencesUtils;

import de.greenrobot.event.EventBus;

/**
 * 发一条个人聊天消息：本机图片先经 addfile 上传换成网址，再由 XMPP 发给对方；
 * 发出后存库（图片仍记本机路径）、记入 KernerHouse，发 IChatEvent(on_send)。
 * 失败时发 IChatEvent(on_send_fail) 并提示。
 */
public class SendMessageAsynEx extends AsyncTask<String, Void, Boolean> {
	protected Context mContext;
	private StudyMessage mMessage;

	public SendMessageAsynEx(Context context, StudyMessage message) {
		mContext = context.getApplicationContext();
		mMessage = message;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		StudyMessage m = mMessage;
		fillSender(mContext, m);
		String localPath = m.getImgContent();
		String imgUrl = localPath;
		// Only a non-empty path that does not start with http or https is uploaded; a message with
		// no image or with an existing URL skips the upload.
		if (isLocalFile(localPath)) {
			imgUrl = uploadImage(mContext, localPath);
			// A failed upload stops before sending, so nothing is sent or saved and onPostExecute
			// reports failure.
			if (imgUrl == null) {
				return false;
			}
		}
		return deliver(m, imgUrl);
	}

	/** 发出消息（图片已换成网址 imgUrl），发出后存库；返回是否发出 */
	protected boolean deliver(StudyMessage m, String imgUrl) {
		String localPath = m.getImgContent();
		// The URL is set only for the send and the local path is put back afterwards, so both the
		// saved copy and the posted event point at the local file.
		m.setImgContent(imgUrl);
		StudyConnectionAdapter adapter = StudyConnectionAdapter.instance();
		// A missing connection adapter counts as a failed send instead of throwing.
		boolean ok = adapter != null && adapter.sendMessage(m);
		// 自己看的这一份仍用本机文件
		m.setImgContent(localPath);
		if (ok) {
			saveSentMessage(mContext, m);
		}
		return ok;
	}

	@Override
	protected void onPostExecute(Boolean ok) {
		if (ok) {
			EventBus.getDefault().post(new IChatEvent(IChatEvent.eMsgType.on_send, mMessage));
		} else {
			Toast.makeText(mContext, "发送失败，请检查网络", Toast.LENGTH_SHORT).show();
			EventBus.getDefault().post(new IChatEvent(IChatEvent.eMsgType.on_send_fail, mMessage));
		}
	}

	static boolean isLocalFile(String path) {
		return path != null && path.length() > 0 && !path.startsWith("http://")
				&& !path.startsWith("https://");
	}

	/** 补上发送者（自己）和接收者的名字、头像 */
	static void fillSender(Context context, StudyMessage m) {
		// Only empty fields are filled, so values the caller has already set are kept; these
		// getters must not return null.
		if (m.getFromJID().length() == 0) {
			m.setFromJID(PreferencesUtils.getSharePreStr(context, "account_username").trim());
		}
		if (m.getFromName().length() == 0) {
			StudyRouster me = KernerHouse.instance().getMyInfo(context);
			if (me != null) {
				m.setFromName(me.getNickName());
				m.setFromImageURL(me.getHeadUrl());
			}
		}
		if (m.getToName().length() == 0) {
			StudyRouster r = KernerHouse.instance().findRousterByJid(m.getToJid());
			if (r != null) {
				m.setToName(r.getNickName());
				m.setToImageURL(r.getHeadUrl());
			} else {
				// When the receiver is not in the roster, the jid itself is used as the display
				// name.
				m.setToName(m.getToJid());
			}
		}
		// Time, mine and read are set on every call, so the message is stamped before any upload
		// starts.
		m.setTime(System.currentTimeMillis());
		m.setMine(true);
		m.setRead(true);
	}

	/** 上传本机文件（addfile），返回 {"ret":"true","url":...} 里的网址；失败返回 null */
	static String uploadImage(Context context, String path) {
		String reply = new HttpBase(context).uploadFile(path, StudyApplication.UPLOAD_FILE_STRING);
		if (reply == null) {
			return null;
		}
		try {
			JSONObject json = new JSONObject(reply);
			String url = json.optString("url", "");
			// Success needs both ret "true" and a non-empty url; anything else, including a null
			// reply, returns null.
			if ("true".equals(json.optString("ret")) && url.length() > 0) {
				return url;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/** 自己发出的消息存库、记入会话列表 */
	static void saveSentMessage(Context context, StudyMessage m) {
		String owner = PreferencesUtils.getSharePreStr(context, "account_username").trim();
		DBManager.Instance(context).getNotifyMessageDb().insertMessage(owner, m);
		KernerHouse.instance().addMessage(m);
	}
}
