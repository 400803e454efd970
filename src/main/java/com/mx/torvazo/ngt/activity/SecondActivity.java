/*
 * Builds the message tab. It is a plain View subclass whose real content is a separately inflated
 * layout returned by getView, with one row per conversation. The constructor loads chats from the
 * database into KernerHouse, fills mList from its chat list, and creates a SecondActivityControl
 * bound to this view; removeEvent delegates to that control. Each onUiChange overload re-reads the
 * list from KernerHouse; the roster one does so only for event type 2. Rows look up names, heads
 * and unread counts in KernerHouse each time they are drawn, and a tap routes by message level.
 */
package com.mx.torvazo.ngt.activity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mx.torvazo.Interceptor.IChatEvent;
import com.mx.torvazo.Interceptor.IMessageEvent;
import com.mx.torvazo.Interceptor.IRosterEvent;
import com.mx.torvazo.control.SecondActivityControl;
import com.mx.torvazo.kernel.KernerHouse;
import com.mx.torvazo.model.StudyMessage;
import com.mx.torvazo.model.StudyRouster;
import com.mx.torvazo.ngt.R;
import com.mx.torvazo.notify.LevelUpNotifyChatActivity;
import com.mx.torvazo.notify.NotificationChatActivity;

/**
 * 消息标签页：每个会话一行（对方头像、名字、最后一条消息、时间、未读数），
 * 点一行按消息级别打开 LevelUpNotifyChatActivity（1）、ChatActivity（2）或 NotificationChatActivity（其它）。
 * 数据取自 KernerHouse 的会话列表，收到聊天、已读、通讯录事件时刷新。
 */
public class SecondActivity extends View {
	private Context mContext;
	private View mView;
	private ListView mListView;
	private TextView mEmptyView;
	private SessionAdapter mAdapter;
	private SecondActivityControl mActivityControl;
	/**
	 * Replaced wholesale by refresh; the adapter and click handler read this field, so they always
	 * see the newest list.
	 */
	private List<StudyMessage> mList = new ArrayList<StudyMessage>();

	public SecondActivity(Context context) {
		super(context);
		mContext = context;
		mView = LayoutInflater.from(context).inflate(R.layout.activity_second, null);
		mListView = (ListView) mView.findViewById(R.id.session_list);
		mEmptyView = (TextView) mView.findViewById(R.id.session_empty);
		// With the empty view set, the ListView hides itself and shows session_empty whenever
		// getCount is 0.
		mListView.setEmptyView(mEmptyView);
		mAdapter = new SessionAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openSession(mList.get(position));
			}
		});
		// Must run before refresh so the first list already contains the stored chats.
		KernerHouse.instance().loadChatFromDb(context);
		refresh();
		mActivityControl = new SecondActivityControl(this);
	}

	/**
	 * The caller must place this inflated layout on screen; the SecondActivity view itself never
	 * holds it as a child.
	 */
	public View getView() {
		return mView;
	}

	public void removeEvent() {
		mActivityControl.removeEvent();
	}

	public void onUiChange(IChatEvent event) {
		refresh();
	}

	public void onUiChange(IMessageEvent event) {
		refresh();
	}

	public void onUiChange(IRosterEvent event) {
		// 通讯录加载完后名字和头像可能有了
		if (event.getType() == 2) {
			refresh();
		}
	}

	private void refresh() {
		mList = KernerHouse.instance().getChatList();
		mAdapter.notifyDataSetChanged();
	}

	private void openSession(StudyMessage m) {
		Intent intent = new Intent();
		// Levels 1 and 2 get their own screens; any other level, including unknown values, opens
		// NotificationChatActivity.
		if (m.getLevel() == 1) {
			intent.setClass(mContext, LevelUpNotifyChatActivity.class);
		} else if (m.getLevel() == 2) {
			intent.setClass(mContext, ChatActivity.class);
			intent.putExtra("name", displayName(m));
			intent.putExtra("headUrl", m.getToImageURL());
		} else {
			intent.setClass(mContext, NotificationChatActivity.class);
		}
		// "ID" and "NAME" are set for all three targets; "name" and "headUrl" only for the level-2
		// chat.
		intent.putExtra("ID", m.getToJid());
		intent.putExtra("NAME", displayName(m));
		mContext.startActivity(intent);
	}

	/** 通讯录里的昵称优先，否则用消息里记的名字，再没有就用帐号 */
	private static String displayName(StudyMessage m) {
		StudyRouster r = KernerHouse.instance().findRousterByJid(m.getToJid());
		if (r != null && r.getNickName() != null && r.getNickName().length() > 0) {
			return r.getNickName();
		}
		// Expects getToName to be non-null; an empty name falls back to the jid, for example
		// toName "" with toJid "u1" gives "u1".
		return m.getToName().length() > 0 ? m.getToName() : m.getToJid();
	}

	static String formatTime(long time) {
		Date d = new Date(time);
		// Compares the full yyyyMMdd string, so only the current calendar day shows hour:minute;
		// the same month and day in another year shows month-day.
		SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
		if (day.format(d).equals(day.format(new Date()))) {
			return new SimpleDateFormat("HH:mm", Locale.CHINA).format(d);
		}
		return new SimpleDateFormat("MM-dd", Locale.CHINA).format(d);
	}

	private class SessionAdapter extends BaseAdapter {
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
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_chat_session, parent, false);
			}
			StudyMessage m = mList.get(position);
			ImageView head = (ImageView) convertView.findViewById(R.id.session_head);
			TextView name = (TextView) convertView.findViewById(R.id.session_name);
			TextView content = (TextView) convertView.findViewById(R.id.session_content);
			TextView time = (TextView) convertView.findViewById(R.id.session_time);
			TextView unread = (TextView) convertView.findViewById(R.id.session_unread);

			name.setText(displayName(m));
			String text = m.getSummary();
			// The prefix marks the last message as the user's own in the preview.
			if (m.isMine()) {
				text = "我：" + text;
			}
			content.setText(text);
			time.setText(formatTime(m.getTime()));
			// The unread count is looked up by jid for each row rather than stored on the message;
			// above 99 it is capped, so 150 shows "99+" and 99 shows "99".
			int n = KernerHouse.instance().getUnreadCount(m.getToJid());
			if (n > 0) {
				unread.setText(n > 99 ? "99+" : String.valueOf(n));
				unread.setVisibility(View.VISIBLE);
			} else {
				unread.setVisibility(View.GONE);
			}
			setHead(head, m);
			return convertView;
		}
	}

	/** 通讯录里存的头像；没有时服务号用服务号图标，个人用默认头像 */
	static void setHead(ImageView head, StudyMessage m) {
		StudyRouster r = KernerHouse.instance().findRousterByJid(m.getToJid());
		Bitmap bm = null;
		if (r != null && r.getHeadImage() != null) {
			// decodeByteArray returns null for bytes it cannot decode, and that case falls through
			// to the defaults below.
			bm = BitmapFactory.decodeByteArray(r.getHeadImage(), 0, r.getHeadImage().length);
		}
		if (bm != null) {
			head.setImageBitmap(bm);
		} else if (m.getLevel() == 2) {
			head.setImageResource(R.drawable.head_boy);
		} else {
			head.setImageResource(R.drawable.head_notify);
		}
	}
}
