/*
 * Shows a service account's profile card from the "rouster" extra and opens its conversation.
 * Without that extra the screen closes at once. The card text is an introduction line followed by
 * unit, phone and note lines added through RousterCardActivity.appendLine.
 * RousterCardActivity.showCard then draws it with a head icon chosen by role.
 */
package com.mx.torvazo.notify;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.campus.activity.BaseActivity;
import com.mx.torvazo.model.StudyRouster;
import com.mx.torvazo.ngt.R;
import com.mx.torvazo.ngt.activity.RousterCardActivity;

/**
 * 服务号名片：资料，以及进入服务号（NotificationChatActivity）。额外参数 "rouster"。
 */
public class NotifyCardActivity extends BaseActivity implements View.OnClickListener {
	private StudyRouster mRouster;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_rouster_card);
		mRouster = (StudyRouster) getIntent().getSerializableExtra("rouster");
		// The return after finish is needed because the rest of onCreate dereferences mRouster.
		if (mRouster == null) {
			finish();
			return;
		}
		((TextView) findViewById(R.id.card_title)).setText("服务号资料");
		findViewById(R.id.card_back).setOnClickListener(this);
		Button chat = (Button) findViewById(R.id.card_chat);
		chat.setText("进入服务号");
		chat.setOnClickListener(this);

		StringBuilder sb = new StringBuilder();
		sb.append("功能介绍：").append(mRouster.getSignature() == null ? "" : mRouster.getSignature());
		RousterCardActivity.appendLine(sb, "所属单位", mRouster.getORGNAME());
		RousterCardActivity.appendLine(sb, "电话", mRouster.getPhone());
		RousterCardActivity.appendLine(sb, "备注", mRouster.getNote());
		// Role "2" gets the notice head icon. Any other role, null included, gets the subscription
		// icon.
		RousterCardActivity.showCard(this, mRouster, sb.toString(),
				"2".equals(mRouster.getROLE()) ? R.drawable.head_notify : R.drawable.head_subscribe);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.card_back) {
			finish();
		} else if (id == R.id.card_chat) {
			Intent intent = new Intent(this, NotificationChatActivity.class);
			// The conversation screen shows this nickname as its title, or the id when the
			// nickname is empty.
			intent.putExtra("ID", mRouster.getJid());
			intent.putExtra("NAME", mRouster.getNickName());
			startActivity(intent);
		}
	}
}
