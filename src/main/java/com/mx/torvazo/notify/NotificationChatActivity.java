/*
 * Shows the conversation with one service account and, in this class, lets the user send text to
 * it. mName, mJid, mInput and mList, along with takeInput, showMessages and showImageOf, come from
 * ChatBaseActivity. This class fills in the layout, chooses the title and supplies the list
 * adapter. Subclasses change the behaviour through canSend, which decides whether the input bar is
 * shown, and titleOf, which sets the heading of each row.
 */
package com.mx.torvazo.notify;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mx.torvazo.asynctask.SendNotifyMessageAsyn;
import com.mx.torvazo.model.StudyMessage;
import com.mx.torvazo.ngt.R;
import com.mx.torvazo.ngt.activity.ChatBaseActivity;

/**
 * 服务号会话（extras "ID" 服务号帐号，"NAME" 服务号名字）：列出与该服务号的全部消息，
 * 可以向服务号发文字（SendNotifyMessageAsyn）。打开期间此会话的消息标为已读、不弹通知。
 */
public class NotificationChatActivity extends ChatBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notify_chat);

		mName = getIntent().getStringExtra("NAME");
		// A missing or empty NAME falls back to the account id read by the base class, so the
		// title shows the id instead of nothing.
		if (mName == null || mName.length() == 0) {
			mName = mJid;
		}

		((TextView) findViewById(R.id.notify_title)).setText(mName);
		findViewById(R.id.notify_back).setOnClickListener(this);
		findViewById(R.id.notify_send).setOnClickListener(this);
		mInput = (EditText) findViewById(R.id.notify_input);
		findViewById(R.id.notify_input_bar).setVisibility(canSend() ? View.VISIBLE : View.GONE);
		showMessages((ListView) findViewById(R.id.notify_list), new NotifyAdapter());
	}

	/** 能否在这里给服务号发消息 */
	protected boolean canSend() {
		return true;
	}

	/** 一条消息的标题行：通知类消息的标题，否则为发送者名字 */
	protected String titleOf(StudyMessage m) {
		if (m.getMessageTitle().length() > 0) {
			return m.getMessageTitle();
		}
		return m.isMine() ? "我" : m.getFromName();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.notify_back) {
			finish();
		} else if (id == R.id.notify_send) {
			// A null result from takeInput ends the click without sending anything.
			StudyMessage m = takeInput(3);
			if (m == null) {
				return;
			}
			new SendNotifyMessageAsyn(this, m).execute("");
		}
	}

	private class NotifyAdapter extends MessagesAdapter {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(NotificationChatActivity.this).inflate(
						R.layout.item_notify_message, parent, false);
			}
			StudyMessage m = mList.get(position);
			((TextView) convertView.findViewById(R.id.notify_item_time)).setText(
					android.text.format.DateFormat.format("yyyy-MM-dd kk:mm", m.getTime()));
			((TextView) convertView.findViewById(R.id.notify_item_title)).setText(titleOf(m));
			TextView text = (TextView) convertView.findViewById(R.id.notify_item_text);
			String content = m.getTextContent();
			// Type 2 messages never fall back to the summary, so an empty body hides their text
			// view. Every other type shows its summary when the body is empty.
			if (content.length() == 0 && m.getMessageType() != 2) {
				content = m.getSummary();
			}
			text.setText(content);
			text.setVisibility(content.length() > 0 ? View.VISIBLE : View.GONE);
			ImageView image = (ImageView) convertView.findViewById(R.id.notify_item_image);
			if (m.getImgContent().length() > 0) {
				showImageOf(image, m);
			} else {
				image.setVisibility(View.GONE);
			}
			return convertView;
		}
	}
}
