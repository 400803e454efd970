/*
 * Posts one outgoing message as form fields to the group-message endpoint, using the image URL the
 * caller passes in. A reply counts as accepted only when the HTTP status is 200 and the JSON body
 * has "ret" equal to "true". The server's "id" is then written into the message, and only after
 * that is the message saved locally and true returned. Any failure returns false before saving, so
 * nothing is stored for rejected or unreadable replies.
 */
package com.mx.torvazo.asynctask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import android.content.Context;

import com.mx.torvazo.StudyApplication;
import com.mx.torvazo.http.HttpBase;
import com.mx.torvazo.http.HttpResponseResult;
import com.mx.torvazo.model.StudyMessage;

/**
 * 发一条服务号消息（level 1 通知公告，level 3 服务号聊天）：本机图片先经 addfile 上传，
 * 再 POST 到消息接口 addpa，服务器转给服务号的成员；成功后存库，发 IChatEvent(on_send)。
 */
public class SendNotifyMessageAsyn extends SendMessageAsynEx {

	/**
	 * Hands both arguments to the superclass, which supplies the mContext field that deliver
	 * reads.
	 */
	public SendNotifyMessageAsyn(Context context, StudyMessage message) {
		super(context, message);
	}

	/**
	 * Overrides the superclass send step: it returns true only when the server accepts the message
	 * and the local save has been done, and false on every other path.
	 */
	@Override
	protected boolean deliver(StudyMessage m, String imgUrl) {
		// The token is the string saved under the "EncodeStr" preference key; "pajid" takes the
		// message's target JID.
		List<NameValuePair> p = new ArrayList<NameValuePair>();
		p.add(new BasicNameValuePair("token",
				com.campus.conmon.PreferencesUtils.getSharePreStr(mContext, "EncodeStr")));
		p.add(new BasicNameValuePair("jid", m.getFromJID()));
		p.add(new BasicNameValuePair("pajid", m.getToJid()));
		p.add(new BasicNameValuePair("type", String.valueOf(m.getMessageType())));
		p.add(new BasicNameValuePair("level", String.valueOf(m.getLevel())));
		p.add(new BasicNameValuePair("title", m.getMessageTitle()));
		p.add(new BasicNameValuePair("content", m.getTextContent()));
		p.add(new BasicNameValuePair("img", imgUrl));
		p.add(new BasicNameValuePair("fromname", m.getFromName()));
		HttpResponseResult result = new HttpBase(mContext).HttpPost(
				StudyApplication.POST_GROUP_MESSAGE_STRING, p);
		// A null result or any status other than 200 gives false at once, before the body is
		// parsed or anything is saved.
		if (result == null || result.getStatusCode() != 200) {
			return false;
		}
		try {
			JSONObject json = new JSONObject(result.getReturnStr());
			// optString returns an empty string for a missing key, so a reply without "ret" is
			// treated as a rejection.
			if (!"true".equals(json.optString("ret"))) {
				return false;
			}
			// A missing "id" leaves the message with an empty id rather than null.
			m.setMsgId(json.optString("id", ""));
		} catch (Exception e) {
			// Malformed JSON in the reply is treated the same as a rejection.
			return false;
		}
		// Saving happens only on this accepted path, after the server id has been set.
		saveSentMessage(mContext, m);
		return true;
	}
}
