package com.mx.torvazo.notify;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mx.torvazo.Interceptor.IChatEvent;
import com.mx.torvazo.Interceptor.IMessageEvent;
import com.mx.torvazo.asynctask.SendNotifyMessageAsyn;
import com.mx.torvazo.db.DBManager;
import com.mx.torvazo.kernel.KernerHouse;
import com.mx.torvazo.model.StudyMessage;
import com.mx.torvazo.ngt.R;
import com.mx.torvazo.ngt.activity.ShowImageActivity;
import com.mx.torvazo.utils.PreferencesUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

/**
 * 服务号会话（extras "ID" 服务号帐号，"NAME" 服务号名字）：列出与该服务号的全部消息，
 * 可以向服务号发文字（SendNotifyMessageAsyn）。打开期间此会话的消息标为已读、不弹通知。
 */
public class NotificationChatActivity extends Activity implements View.OnClickListener {
	private static final int REQUEST_SHOW_IMAGE = 100;

	protected String mJid;
	protected String mName;
	private String mOwner;
	private ListView mListView;
	private EditText mInput;
	private NotifyAdapter mAdapter;
	protected final List<StudyMessage> mList = new ArrayList<StudyMessage>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_notify_chat);

		mJid = getIntent().getStringExtra("ID");
		if (mJid == null) {
			mJid = "";
		}
		mName = getIntent().getStringExtra("NAME");
		if (mName == null || mName.length() == 0) {
			mName = mJid;
		}
		mOwner = PreferencesUtils.getSharePreStr(this, "account_username").trim();

		((TextView) findViewById(R.id.notify_title)).setText(mName);
		findViewById(R.id.notify_back).setOnClickListener(this);
		findViewById(R.id.notify_send).setOnClickListener(this);
		mInput = (EditText) findViewById(R.id.notify_input);
		findViewById(R.id.notify_input_bar).setVisibility(canSend() ? View.VISIBLE : View.GONE);
		mListView = (ListView) findViewById(R.id.notify_list);
		mAdapter = new NotifyAdapter();
		mListView.setAdapter(mAdapter);

		DBManager.Instance(this).getNotifyMessageDb().queryMessages(mOwner, mJid, mList);
		mAdapter.notifyDataSetChanged();
		mListView.setSelection(mList.size() - 1);
		EventBus.getDefault().register(this);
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
	protected void onResume() {
		super.onResume();
		KernerHouse.instance().setChatFromJid(mJid);
		KernerHouse.instance().setKeyHomeDown(false);
		markRead();
	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		KernerHouse.instance().setKeyHomeDown(true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		if (mJid.equals(KernerHouse.instance().getChatFromJid())) {
			KernerHouse.instance().setChatFromJid("");
			KernerHouse.instance().setKeyHomeDown(false);
		}
	}

	private void markRead() {
		DBManager.Instance(this).getNotifyMessageDb().setRead(mOwner, mJid);
		KernerHouse.instance().setRead(mJid);
		EventBus.getDefault().post(new IMessageEvent(IMessageEvent.eMsgExecution.on_read, mJid));
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.notify_back) {
			finish();
		} else if (id == R.id.notify_send) {
			String text = mInput.getText().toString().trim();
			if (text.length() == 0) {
				return;
			}
			StudyMessage m = new StudyMessage();
			m.setToJid(mJid);
			m.setToName(mName);
			m.setTextContent(text);
			m.setMessageType(1);
			m.setLevel(3);
			mInput.setText("");
			new SendNotifyMessageAsyn(this, m).execute("");
		}
	}

	public void onEventMainThread(IChatEvent event) {
		if (!mJid.equals(event.getJid())) {
			return;
		}
		if (event.getType() == IChatEvent.eMsgType.on_receive
				|| event.getType() == IChatEvent.eMsgType.on_send) {
			for (StudyMessage m : event.getMessagesList()) {
				if (!contains(m)) {
					mList.add(m);
				}
			}
			mAdapter.notifyDataSetChanged();
			mListView.setSelection(mList.size() - 1);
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
		if (requestCode == REQUEST_SHOW_IMAGE && resultCode == 100 && data != null) {
			StudyMessage m = (StudyMessage) data.getSerializableExtra("message");
			for (StudyMessage old : mList) {
				if (old.getId() == m.getId()) {
					old.setImgContent(m.getImgContent());
				}
			}
			mAdapter.notifyDataSetChanged();
		}
	}

	private class NotifyAdapter extends BaseAdapter {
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(NotificationChatActivity.this).inflate(
						R.layout.item_notify_message, parent, false);
			}
			final StudyMessage m = mList.get(position);
			((TextView) convertView.findViewById(R.id.notify_item_time)).setText(
					android.text.format.DateFormat.format("yyyy-MM-dd kk:mm", m.getTime()));
			((TextView) convertView.findViewById(R.id.notify_item_title)).setText(titleOf(m));
			TextView text = (TextView) convertView.findViewById(R.id.notify_item_text);
			String content = m.getTextContent();
			if (content.length() == 0 && m.getMessageType() != 2) {
				content = m.getSummary();
			}
			text.setText(content);
			text.setVisibility(content.length() > 0 ? View.VISIBLE : View.GONE);
			ImageView image = (ImageView) convertView.findViewById(R.id.notify_item_image);
			if (m.getImgContent().length() > 0) {
				image.setVisibility(View.VISIBLE);
				String img = m.getImgContent();
				String uri = img.startsWith("http://") || img.startsWith("https://") ? img : "file://" + img;
				try {
					ImageLoader.getInstance().displayImage(uri, image);
				} catch (Exception e) {
					image.setImageResource(R.drawable.photo_default);
				}
				image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(NotificationChatActivity.this, ShowImageActivity.class);
						intent.putExtra("message", m);
						startActivityForResult(intent, REQUEST_SHOW_IMAGE);
					}
				});
			} else {
				image.setVisibility(View.GONE);
			}
			return convertView;
		}
	}
}
