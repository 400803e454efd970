/*
 * Base screen for a one-to-one conversation. A subclass builds its layout, then passes a ListView
 * and a MessagesAdapter to showMessages. That call loads the stored history for the owner/peer
 * pair into the shared mList and subscribes to EventBus chat events. While the screen is resumed,
 * the peer's jid is KernerHouse's current chat and the conversation is marked read; onDestroy
 * clears that marker only if it still names this peer. Chat events for the peer append messages
 * whose ids are not yet listed. Image messages open ShowImageActivity, whose result updates the
 * matching entries.
 */
package com.mx.torvazo.ngt.activity;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.mx.torvazo.Interceptor.IChatEvent;
import com.mx.torvazo.Interceptor.IMessageEvent;
import com.mx.torvazo.db.DBManager;
import com.mx.torvazo.kernel.KernerHouse;
import com.mx.torvazo.model.StudyMessage;
import com.mx.torvazo.ngt.R;
import com.mx.torvazo.utils.PreferencesUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

/**
 * 与一个帐号的会话（个人聊天 ChatActivity、服务号会话 NotificationChatActivity 共用）：extras "ID" 对方帐号。
 * 列出与对方的历史消息，收到或发出的新消息加到列表；打开期间 KernerHouse.getChatFromJid() 是对方帐号，
 * 读到的消息标为已读并发 IMessageEvent(on_read)。点图片消息打开 ShowImageActivity。
 */
public abstract class ChatBaseActivity extends Activity implements View.OnClickListener {
	/**
	 * onActivityResult accepts this request code only together with result code 100 and non-null
	 * data.
	 */
	private static final int REQUEST_SHOW_IMAGE = 100;

	protected String mJid;
	protected String mName;
	private String mOwner;
	private ListView mListView;
	protected EditText mInput;
	private MessagesAdapter mAdapter;
	protected final List<StudyMessage> mList = new ArrayList<StudyMessage>();

	/** 无标题栏；读对方帐号和自己的帐号。子类接着 setContentView，建好界面后调 showMessages */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mJid = getIntent().getStringExtra("ID");
		if (mJid == null) {
			mJid = "";
		}
		// Trimmed account name; together with mJid it keys both the history query and the
		// read-marking in the database.
		mOwner = PreferencesUtils.getSharePreStr(this, "account_username").trim();
	}

	/** 列表显示与对方的历史消息，开始收聊天事件 */
	protected void showMessages(ListView listView, MessagesAdapter adapter) {
		mListView = listView;
		mAdapter = adapter;
		mListView.setAdapter(mAdapter);

		DBManager.Instance(this).getNotifyMessageDb().queryMessages(mOwner, mJid, mList);
		mAdapter.notifyDataSetChanged();
		// Scrolls to the last row so the newest message is visible.
		mListView.setSelection(mList.size() - 1);
		// Registration comes last because onEventMainThread uses mAdapter and mListView, which are
		// assigned only in this method.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Making this peer the current chat and clearing the Home flag lets onEventMainThread mark
		// incoming messages read while the screen is in front.
		KernerHouse.instance().setChatFromJid(mJid);
		KernerHouse.instance().setKeyHomeDown(false);
		markRead();
	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		// 按 Home 离开：此会话的新消息仍要弹通知
		KernerHouse.instance().setKeyHomeDown(true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		// Another conversation screen may have set its own jid since; clearing unconditionally
		// would wipe that screen's marker.
		if (mJid.equals(KernerHouse.instance().getChatFromJid())) {
			KernerHouse.instance().setChatFromJid("");
			KernerHouse.instance().setKeyHomeDown(false);
		}
	}

	/** 与对方的会话标为已读 */
	private void markRead() {
		DBManager.Instance(this).getNotifyMessageDb().setRead(mOwner, mJid);
		KernerHouse.instance().setRead(mJid);
		// Other subscribers learn through the on_read event that this peer's messages are read.
		EventBus.getDefault().post(new IMessageEvent(IMessageEvent.eMsgExecution.on_read, mJid));
	}

	/** 输入框的文字做成发给对方的文字消息（级别 level）并清空输入框；没有文字时返回 null */
	protected StudyMessage takeInput(int level) {
		// Whitespace-only input trims to empty, so nothing is built and the field is left as
		// typed.
		String text = mInput.getText().toString().trim();
		if (text.length() == 0) {
			return null;
		}
		StudyMessage m = new StudyMessage();
		m.setToJid(mJid);
		m.setToName(mName);
		m.setTextContent(text);
		// Type 1 is the type this method uses for text messages.
		m.setMessageType(1);
		m.setLevel(level);
		mInput.setText("");
		return m;
	}

	public void onEventMainThread(IChatEvent event) {
		// Events for other conversations are ignored.
		if (!mJid.equals(event.getJid())) {
			return;
		}
		if (event.getType() == IChatEvent.eMsgType.on_receive
				|| event.getType() == IChatEvent.eMsgType.on_send) {
			for (StudyMessage m : event.getMessagesList()) {
				// contains matches by id, so a message already loaded from the database or
				// delivered twice appears once.
				if (!contains(m)) {
					mList.add(m);
				}
			}
			mAdapter.notifyDataSetChanged();
			mListView.setSelection(mList.size() - 1);
			// Received messages count as read only if the user did not leave with Home; otherwise
			// they stay unread for notifications.
			if (event.getType() == IChatEvent.eMsgType.on_receive
					&& !KernerHouse.instance().getKeyHomeDown()) {
				markRead();
			}
		}
	}

	/** 已在列表中（同一行号），例如打开界面时已从库里读出 */
	private boolean contains(StudyMessage m) {
		for (StudyMessage old : mList) {
			if (old.getId() == m.getId()) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// ShowImageActivity returns code 100 with the message, now holding a local image path.
		if (requestCode == REQUEST_SHOW_IMAGE && resultCode == 100 && data != null) {
			// 图片已下载到本机
			StudyMessage m = (StudyMessage) data.getSerializableExtra("message");
			// There is no break, so every entry with that id is updated.
			for (StudyMessage old : mList) {
				if (old.getId() == m.getId()) {
					old.setImgContent(m.getImgContent());
				}
			}
			mAdapter.notifyDataSetChanged();
		}
	}

	protected void showImage(StudyMessage m) {
		Intent intent = new Intent(this, ShowImageActivity.class);
		intent.putExtra("message", m);
		startActivityForResult(intent, REQUEST_SHOW_IMAGE);
	}

	/** 列表一行里显示消息 m 的图片，点图打开 ShowImageActivity */
	protected void showImageOf(ImageView image, final StudyMessage m) {
		image.setVisibility(View.VISIBLE);
		displayImage(image, m.getImgContent());
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showImage(m);
			}
		});
	}

	/** 图片消息的图：本机文件或网址 */
	public static void displayImage(ImageView iv, String img) {
		String uri = img.startsWith("http://") || img.startsWith("https://") ? img : "file://" + img;
		try {
			ImageLoader.getInstance().displayImage(uri, iv);
		} catch (Exception e) {
			iv.setImageResource(R.drawable.photo_default);
		}
	}

	/** 列出 mList 的适配器；子类只写每行的样子 */
	protected abstract class MessagesAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are list positions, not message ids.
			return position;
		}
	}
}
