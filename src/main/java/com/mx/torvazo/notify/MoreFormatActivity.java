/*
 * Builds a titled notice for a service account and passes it to SendNotifyMessageAsyn. onCreate
 * takes the message from extras, forces type 8, applies "level" and shows a preview of any
 * attached image. On send, the trimmed title must not be empty. The message then gets its title
 * and body, is sent in the background, and this screen is replaced by the notice list of the same
 * account.
 */
package com.mx.torvazo.notify;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mx.torvazo.asynctask.SendNotifyMessageAsyn;
import com.mx.torvazo.model.StudyMessage;
import com.mx.torvazo.ngt.R;
import com.mx.torvazo.ngt.activity.ChatBaseActivity;

/**
 * 向通知公告类服务号（level 1）发布一条图文通知。extras："notifymessage" 已填好收发双方和图片的消息，
 * "type"、"level"（消息类型、级别）、"ID"、"NAME"（服务号）。填写标题和正文后经 SendNotifyMessageAsyn 发出，
 * 再打开该服务号的公告列表。
 */
public class MoreFormatActivity extends Activity implements View.OnClickListener {
	private StudyMessage mMessage;
	private String mJid;
	private String mName;
	private EditText mTitle;
	private EditText mContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_more_format);

		Intent intent = getIntent();
		mJid = intent.getStringExtra("ID");
		mName = intent.getStringExtra("NAME");
		// Only when this extra is missing is a new message built and addressed to ID and NAME; a
		// message passed in keeps the recipient it already has.
		mMessage = (StudyMessage) intent.getSerializableExtra("notifymessage");
		if (mMessage == null) {
			mMessage = new StudyMessage();
			mMessage.setToJid(mJid);
			mMessage.setToName(mName);
		}
		// The extra replaces the level only when it is present; otherwise the message keeps its
		// own level.
		mMessage.setLevel(intent.getIntExtra("level", mMessage.getLevel()));
		if (mMessage.getMessageType() != 8) {
			mMessage.setMessageType(8);
		}

		((TextView) findViewById(R.id.format_title_text)).setText("发布通知" + (mName == null ? "" : " - " + mName));
		findViewById(R.id.format_back).setOnClickListener(this);
		findViewById(R.id.format_send).setOnClickListener(this);
		mTitle = (EditText) findViewById(R.id.format_title);
		mContent = (EditText) findViewById(R.id.format_content);
		ImageView image = (ImageView) findViewById(R.id.format_image);
		String img = mMessage.getImgContent();
		if (img.length() > 0) {
			image.setVisibility(View.VISIBLE);
			ChatBaseActivity.displayImage(image, img);
		} else {
			image.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.format_back) {
			finish();
		} else if (id == R.id.format_send) {
			String title = mTitle.getText().toString().trim();
			if (title.length() == 0) {
				Toast.makeText(this, "请输入标题", Toast.LENGTH_SHORT).show();
				return;
			}
			mMessage.setMessageTitle(title);
			mMessage.setTextContent(mContent.getText().toString().trim());
			// The list is opened at once without waiting for the send to finish, so its result is
			// not checked here.
			new SendNotifyMessageAsyn(this, mMessage).execute("");
			Intent intent = new Intent(this, LevelUpNotifyChatActivity.class);
			intent.putExtra("ID", mJid);
			intent.putExtra("NAME", mName);
			startActivity(intent);
			finish();
		}
	}
}
