/*
 * Chat screen built on ChatBaseActivity. onCreate resolves the peer's name and head image, wires
 * the back and send buttons and hands a MessageAdapter to showMessages. onClick sends the typed
 * text through SendMessageAsynEx, and MessageAdapter draws each message on the left or right
 * depending on who sent it.
 */
package com.mx.torvazo.ngt.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mx.torvazo.asynctask.SendMessageAsynEx;
import com.mx.torvazo.kernel.KernerHouse;
import com.mx.torvazo.model.StudyMessage;
import com.mx.torvazo.model.StudyRouster;
import com.mx.torvazo.ngt.R;

/**
 * 个人聊天。extras："ID" 对方帐号，"name"（或 "NAME"）对方名字，"headUrl" 对方头像。
 * 显示与对方的历史消息，输入文字经 XMPP 发出；打开期间 KernerHouse.getChatFromJid() 是对方帐号，
 * 读到的消息标为已读并发 IMessageEvent(on_read)。点图片消息打开 ShowImageActivity。
 */
public class ChatActivity extends ChatBaseActivity {
	private String mHeadUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);

		Intent intent = getIntent();
		// The name falls through the "name" extra, the "NAME" extra, the roster nickname and
		// finally the jid. For example, with no extras and no roster entry the title shows the jid
		// itself.
		mName = intent.getStringExtra("name");
		if (mName == null || mName.length() == 0) {
			mName = intent.getStringExtra("NAME");
		}
		mHeadUrl = intent.getStringExtra("headUrl");
		// mJid is read here, after super.onCreate, to find the roster entry; a null entry just
		// skips those fallbacks.
		StudyRouster r = KernerHouse.instance().findRousterByJid(mJid);
		if ((mName == null || mName.length() == 0) && r != null) {
			mName = r.getNickName();
		}
		if (mName == null || mName.length() == 0) {
			mName = mJid;
		}
		if ((mHeadUrl == null || mHeadUrl.length() == 0) && r != null) {
			mHeadUrl = r.getHeadUrl();
		}
		if (mHeadUrl == null) {
			// The head URL ends up as "" rather than null before it is copied onto outgoing
			// messages.
			mHeadUrl = "";
		}

		((TextView) findViewById(R.id.chat_title)).setText(mName);
		findViewById(R.id.chat_back).setOnClickListener(this);
		mInput = (EditText) findViewById(R.id.chat_input);
		Button send = (Button) findViewById(R.id.chat_send);
		send.setOnClickListener(this);
		showMessages((ListView) findViewById(R.id.chat_list), new MessageAdapter());
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.chat_back) {
			finish();
		} else if (id == R.id.chat_send) {
			StudyMessage m = takeInput(2);
			if (m == null) {
				return;
			}
			// toImageURL holds the other side of the conversation, so the peer's head image goes
			// here, not the user's.
			m.setToImageURL(mHeadUrl);
			new SendMessageAsynEx(this, m).execute("");
		}
	}

	private class MessageAdapter extends MessagesAdapter {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Context ctx = ChatActivity.this;
			if (convertView == null) {
				convertView = LayoutInflater.from(ctx).inflate(R.layout.item_chat_message, parent, false);
			}
			StudyMessage m = mList.get(position);
			((TextView) convertView.findViewById(R.id.msg_time)).setText(SecondActivity.formatTime(m.getTime()));
			View left = convertView.findViewById(R.id.msg_left);
			View right = convertView.findViewById(R.id.msg_right);
			// Both sides are set on every call, because recycled rows may still show the other
			// side's state.
			left.setVisibility(m.isMine() ? View.GONE : View.VISIBLE);
			right.setVisibility(m.isMine() ? View.VISIBLE : View.GONE);
			TextView text = (TextView) convertView.findViewById(m.isMine() ? R.id.msg_right_text : R.id.msg_left_text);
			ImageView image = (ImageView) convertView.findViewById(m.isMine() ? R.id.msg_right_image : R.id.msg_left_image);
			// Only a type 2 message with a non-empty imgContent shows an image. A type 2 message
			// with an empty one falls to the text branch and shows its summary label.
			if (m.getMessageType() == 2 && m.getImgContent().length() > 0) {
				text.setVisibility(View.GONE);
				showImageOf(image, m);
			} else {
				image.setVisibility(View.GONE);
				text.setVisibility(View.VISIBLE);
				// Type 1 shows the raw text; any other type, e.g. a type 3 voice message, shows
				// getSummary.
				text.setText(m.getMessageType() == 1 ? m.getTextContent() : m.getSummary());
			}
			return convertView;
		}
	}
}
