package com.mx.torvazo.ngt.activity;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mx.torvazo.Interceptor.IChatEvent;
import com.mx.torvazo.Interceptor.IMessageEvent;
import com.mx.torvazo.asynctask.SendMessageAsynEx;
import com.mx.torvazo.db.DBManager;
import com.mx.torvazo.kernel.KernerHouse;
import com.mx.torvazo.model.StudyMessage;
import com.mx.torvazo.model.StudyRouster;
import com.mx.torvazo.ngt.R;
import com.mx.torvazo.utils.PreferencesUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

/**
 * 个人聊天。extras："ID" 对方帐号，"name"（或 "NAME"）对方名字，"headUrl" 对方头像。
 * 显示与对方的历史消息，输入文字经 XMPP 发出；打开期间 KernerHouse.getChatFromJid() 是对方帐号，
 * 读到的消息标为已读并发 IMessageEvent(on_read)。点图片消息打开 ShowImageActivity。
 */
public class ChatActivity extends Activity implements View.OnClickListener {
	private static final int REQUEST_SHOW_IMAGE = 100;

	private String mJid;
	private String mName;
	private String mHeadUrl;
	private String mOwner;
	private ListView mListView;
	private EditText mInput;
	private MessageAdapter mAdapter;
	private final List<StudyMessage> mList = new ArrayList<StudyMessage>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_chat);

		Intent intent = getIntent();
		mJid = intent.getStringExtra("ID");
		if (mJid == null) {
			mJid = "";
		}
		mName = intent.getStringExtra("name");
		if (mName == null || mName.length() == 0) {
			mName = intent.getStringExtra("NAME");
		}
		mHeadUrl = intent.getStringExtra("headUrl");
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
			mHeadUrl = "";
		}
		mOwner = PreferencesUtils.getSharePreStr(this, "account_username").trim();

		((TextView) findViewById(R.id.chat_title)).setText(mName);
		findViewById(R.id.chat_back).setOnClickListener(this);
		mInput = (EditText) findViewById(R.id.chat_input);
		Button send = (Button) findViewById(R.id.chat_send);
		send.setOnClickListener(this);
		mListView = (ListView) findViewById(R.id.chat_list);
		mAdapter = new MessageAdapter();
		mListView.setAdapter(mAdapter);

		DBManager.Instance(this).getNotifyMessageDb().queryMessages(mOwner, mJid, mList);
		mAdapter.notifyDataSetChanged();
		mListView.setSelection(mList.size() - 1);

		EventBus.getDefault().register(this);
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
		// 按 Home 离开：此会话的新消息仍要弹通知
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

	/** 与对方的会话标为已读 */
	private void markRead() {
		DBManager.Instance(this).getNotifyMessageDb().setRead(mOwner, mJid);
		KernerHouse.instance().setRead(mJid);
		EventBus.getDefault().post(new IMessageEvent(IMessageEvent.eMsgExecution.on_read, mJid));
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.chat_back) {
			finish();
		} else if (id == R.id.chat_send) {
			String text = mInput.getText().toString().trim();
			if (text.length() == 0) {
				return;
			}
			StudyMessage m = new StudyMessage();
			m.setToJid(mJid);
			m.setToName(mName);
			m.setToImageURL(mHeadUrl);
			m.setTextContent(text);
			m.setMessageType(1);
			m.setLevel(2);
			mInput.setText("");
			new SendMessageAsynEx(this, m).execute("");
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
			// 图片已下载到本机
			StudyMessage m = (StudyMessage) data.getSerializableExtra("message");
			for (StudyMessage old : mList) {
				if (old.getId() == m.getId()) {
					old.setImgContent(m.getImgContent());
				}
			}
			mAdapter.notifyDataSetChanged();
		}
	}

	private void showImage(StudyMessage m) {
		Intent intent = new Intent(this, ShowImageActivity.class);
		intent.putExtra("message", m);
		startActivityForResult(intent, REQUEST_SHOW_IMAGE);
	}

	/** 图片消息的图：本机文件或网址 */
	static void displayImage(ImageView iv, String img) {
		String uri = img.startsWith("http://") || img.startsWith("https://") ? img : "file://" + img;
		try {
			ImageLoader.getInstance().displayImage(uri, iv);
		} catch (Exception e) {
			iv.setImageResource(R.drawable.photo_default);
		}
	}

	private class MessageAdapter extends BaseAdapter {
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
			Context ctx = ChatActivity.this;
			if (convertView == null) {
				convertView = LayoutInflater.from(ctx).inflate(R.layout.item_chat_message, parent, false);
			}
			final StudyMessage m = mList.get(position);
			((TextView) convertView.findViewById(R.id.msg_time)).setText(SecondActivity.formatTime(m.getTime()));
			View left = convertView.findViewById(R.id.msg_left);
			View right = convertView.findViewById(R.id.msg_right);
			left.setVisibility(m.isMine() ? View.GONE : View.VISIBLE);
			right.setVisibility(m.isMine() ? View.VISIBLE : View.GONE);
			TextView text = (TextView) convertView.findViewById(m.isMine() ? R.id.msg_right_text : R.id.msg_left_text);
			ImageView image = (ImageView) convertView.findViewById(m.isMine() ? R.id.msg_right_image : R.id.msg_left_image);
			if (m.getMessageType() == 2 && m.getImgContent().length() > 0) {
				text.setVisibility(View.GONE);
				image.setVisibility(View.VISIBLE);
				displayImage(image, m.getImgContent());
				image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showImage(m);
					}
				});
			} else {
				image.setVisibility(View.GONE);
				text.setVisibility(View.VISIBLE);
				text.setText(m.getMessageType() == 1 ? m.getTextContent() : m.getSummary());
			}
			return convertView;
		}
	}
}
