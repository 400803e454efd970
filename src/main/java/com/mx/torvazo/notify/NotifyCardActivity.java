package com.mx.torvazo.notify;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.campus.activity.BaseActivity;
import com.mx.torvazo.db.DBManager;
import com.mx.torvazo.model.StudyRouster;
import com.mx.torvazo.ngt.R;
import com.mx.torvazo.utils.ImageTools;
import com.mx.torvazo.utils.Utils;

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
		if (mRouster == null) {
			finish();
			return;
		}
		((TextView) findViewById(R.id.card_title)).setText("服务号资料");
		findViewById(R.id.card_back).setOnClickListener(this);
		Button chat = (Button) findViewById(R.id.card_chat);
		chat.setText("进入服务号");
		chat.setOnClickListener(this);

		((TextView) findViewById(R.id.card_nick)).setText(mRouster.getNickName());
		((TextView) findViewById(R.id.card_jid)).setText("账号：" + mRouster.getJid());
		StringBuilder sb = new StringBuilder();
		sb.append("功能介绍：").append(mRouster.getSignature() == null ? "" : mRouster.getSignature());
		appendLine(sb, "所属单位", mRouster.getORGNAME());
		appendLine(sb, "电话", mRouster.getPhone());
		appendLine(sb, "备注", mRouster.getNote());
		((TextView) findViewById(R.id.card_info)).setText(sb.toString());

		byte[] img = mRouster.getHeadImage();
		if (img == null) {
			StudyRouster saved = DBManager.Instance(this).getRousterDb()
					.queryByJid(mRouster.getGroupId(), mRouster.getJid());
			if (saved != null) {
				img = saved.getHeadImage();
			}
		}
		Bitmap bmp = img == null ? null : Utils.Bytes2Bimap(img);
		ImageView head = (ImageView) findViewById(R.id.card_head);
		if (bmp != null) {
			head.setImageBitmap(ImageTools.toRoundCorner(bmp, 8, 0));
		} else {
			head.setImageResource("2".equals(mRouster.getROLE()) ? R.drawable.head_notify
					: R.drawable.head_subscribe);
		}
	}

	private static void appendLine(StringBuilder sb, String label, String value) {
		if (value != null && value.trim().length() > 0) {
			sb.append('\n').append(label).append("：").append(value);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.card_back) {
			finish();
		} else if (id == R.id.card_chat) {
			Intent intent = new Intent(this, NotificationChatActivity.class);
			intent.putExtra("ID", mRouster.getJid());
			intent.putExtra("NAME", mRouster.getNickName());
			startActivity(intent);
		}
	}
}
