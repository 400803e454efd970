/*
 * Shows a contact card for the StudyRouster passed as "rouster" and lets the user open a chat or
 * add or remove the contact as a friend. onCreate builds the info text with appendLine and renders
 * it through the shared showCard. It hides the chat and friend actions when the card is the
 * logged-in user's own. It then registers with EventBus so that roster events call
 * updateFriendButton. Friend state is not stored: it is re-derived from the "wdhy" group in
 * KernerHouse on each check.
 */
package com.mx.torvazo.ngt.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.campus.activity.BaseActivity;
import com.mx.torvazo.Interceptor.IRosterEvent;
import com.mx.torvazo.StudyApplication;
import com.mx.torvazo.asynctask.AddRousterAsyn;
import com.mx.torvazo.asynctask.DelRousterAsyn;
import com.mx.torvazo.db.DBManager;
import com.mx.torvazo.kernel.KernerHouse;
import com.mx.torvazo.model.StudyGroup;
import com.mx.torvazo.model.StudyRouster;
import com.mx.torvazo.ngt.R;
import com.mx.torvazo.utils.ImageTools;
import com.mx.torvazo.utils.PreferencesUtils;
import com.mx.torvazo.utils.Utils;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 联系人名片：资料、发消息（ChatActivity），以及加为好友或删除好友。额外参数 "rouster"。
 */
public class RousterCardActivity extends BaseActivity implements View.OnClickListener {
	private StudyRouster mRouster;
	private Button mFriendButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_rouster_card);
		mRouster = (StudyRouster) getIntent().getSerializableExtra("rouster");
		// Every later line dereferences mRouster, so the activity closes at once; onDestroy's
		// isRegistered check covers this path, where register was never reached.
		if (mRouster == null) {
			finish();
			return;
		}

		findViewById(R.id.card_back).setOnClickListener(this);
		findViewById(R.id.card_chat).setOnClickListener(this);
		mFriendButton = (Button) findViewById(R.id.card_friend);
		mFriendButton.setOnClickListener(this);

		StringBuilder sb = new StringBuilder();
		// Any sex value other than "Y", including null, shows as female and picks the girl avatar.
		sb.append("性别：").append("Y".equals(mRouster.getSex()) ? "男" : "女");
		appendLine(sb, "地区", mRouster.getLocal());
		appendLine(sb, "单位", mRouster.getORGNAME());
		appendLine(sb, "电话", mRouster.getPhone());
		appendLine(sb, "签名", mRouster.getSignature());
		appendLine(sb, "备注", mRouster.getNote());
		showCard(this, mRouster, sb.toString(), "Y".equals(mRouster.getSex()) ? R.drawable.head_boy
				: R.drawable.head_girl);

		if (isMe()) {
			findViewById(R.id.card_chat).setVisibility(View.GONE);
		}
		updateFriendButton();
		// Registered after the first updateFriendButton, so the initial label comes straight from
		// the current groups.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
	}

	/** 资料里加一行"label：value"（value 为空时不加）；NotifyCardActivity 也用 */
	public static void appendLine(StringBuilder sb, String label, String value) {
		// Example: a value of "  " is skipped, while "Nanjing" appends a newline plus
		// "地区：Nanjing". The sex line always comes first, so each added label starts on its own
		// line.
		if (value != null && value.trim().length() > 0) {
			sb.append('\n').append(label).append("：").append(value);
		}
	}

	/**
	 * activity_rouster_card 上的昵称、账号、资料和头像；NotifyCardActivity 也用。
	 * 头像先取 rouster 带的，再取表里存的，都没有时用 defaultHead
	 */
	public static void showCard(Activity activity, StudyRouster rouster, String info, int defaultHead) {
		((TextView) activity.findViewById(R.id.card_nick)).setText(rouster.getNickName());
		((TextView) activity.findViewById(R.id.card_jid)).setText("账号：" + rouster.getJid());
		((TextView) activity.findViewById(R.id.card_info)).setText(info);
		// The database lookup by group id and jid runs only when the passed object carries no
		// image bytes.
		byte[] img = rouster.getHeadImage();
		if (img == null) {
			StudyRouster saved = DBManager.Instance(activity).getRousterDb()
					.queryByJid(rouster.getGroupId(), rouster.getJid());
			if (saved != null) {
				img = saved.getHeadImage();
			}
		}
		// A decode that yields null also ends in defaultHead.
		Bitmap bmp = img == null ? null : Utils.Bytes2Bimap(img);
		ImageView head = (ImageView) activity.findViewById(R.id.card_head);
		if (bmp != null) {
			head.setImageBitmap(ImageTools.toRoundCorner(bmp, 8, 0));
		} else {
			head.setImageResource(defaultHead);
		}
	}

	private boolean isMe() {
		// The stored account name is trimmed; the match against the jid is exact and
		// case-sensitive, and a null jid never counts as self.
		String me = PreferencesUtils.getSharePreStr(this, "account_username").trim();
		return mRouster.getJid() != null && mRouster.getJid().equals(me);
	}

	/** 是否已在"我的好友"里 */
	private boolean isFriend() {
		List<StudyGroup> groups = KernerHouse.instance().getRousterGroup();
		for (int i = 0; i < groups.size(); i++) {
			// Only members of the group with id "wdhy" count; the scan returns at the first jid
			// match.
			if ("wdhy".equals(groups.get(i).getId())) {
				List<StudyRouster> rs = groups.get(i).getRousterList();
				for (int j = 0; j < rs.size(); j++) {
					if (rs.get(j).getJid().equals(mRouster.getJid())) {
						return true;
					}
				}
			}
		}
		return false;
	}

	private void updateFriendButton() {
		if (isMe()) {
			mFriendButton.setVisibility(View.GONE);
			return;
		}
		mFriendButton.setVisibility(View.VISIBLE);
		mFriendButton.setText(isFriend() ? getString(R.string.delete_rouster)
				: getString(R.string.add_rouster));
	}

	/**
	 * EventBus calls this on the main thread for every IRosterEvent, whatever its type, so the
	 * button label is recomputed after any roster change.
	 */
	public void onEventMainThread(IRosterEvent event) {
		updateFriendButton();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.card_back) {
			finish();
		} else if (id == R.id.card_chat) {
			Intent intent = new Intent(this, ChatActivity.class);
			// The nickname goes under both "name" and "NAME", the same pair
			// SecondActivity.openSession sends when it opens ChatActivity.
			intent.putExtra("ID", mRouster.getJid());
			intent.putExtra("name", mRouster.getNickName());
			intent.putExtra("NAME", mRouster.getNickName());
			intent.putExtra("headUrl", mRouster.getHeadUrl());
			startActivity(intent);
		} else if (id == R.id.card_friend) {
			// Only adding checks the network flag; with no connection, an add shows net_error
			// instead of starting the task.
			if (isFriend()) {
				new DelRousterAsyn(mRouster, this).execute("");
			} else if (StudyApplication.mIsNetConnect) {
				new AddRousterAsyn(mRouster, this).execute("");
			} else {
				PreferencesUtils.showMsg(this, getString(R.string.net_error));
			}
		}
	}
}
