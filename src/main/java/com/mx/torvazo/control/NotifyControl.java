/*
 * Turns incoming chat messages into status-bar notifications and clears them when the matching
 * conversation is read. The constructor registers the instance on the default EventBus, so
 * removeEvent must be called to stop event delivery. Received-message events go to
 * onReceiveOneMessage, which picks the newest message, stores it in mCurrMessage and calls
 * sendNotify. sendNotify rebuilds the Notification and its target Intent through initNotify on
 * every call, clears earlier notifications, then posts under an id that grows by one per post.
 */
package com.mx.torvazo.control;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.widget.RemoteViews;

import com.mx.torvazo.Interceptor.IChatEvent;
import com.mx.torvazo.Interceptor.IMessageEvent;
import com.mx.torvazo.db.DBManager;
import com.mx.torvazo.kernel.KernerHouse;
import com.mx.torvazo.model.StudyMessage;
import com.mx.torvazo.ngt.R;
import com.mx.torvazo.ngt.activity.ChatActivity;
import com.mx.torvazo.notify.LevelUpNotifyChatActivity;
import com.mx.torvazo.notify.NotificationChatActivity;

import de.greenrobot.event.EventBus;

import java.util.List;

public class NotifyControl {
	private Context mActivity;

	public NotifyControl(Context activity) {
		mActivity = activity;

		EventBus.getDefault().register(this);
	}

	public void removeEvent() {
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Cancels all notifications only when a read event arrives for the same jid as the last
	 * notified message; before any message has been notified mCurrMessage is null and nothing
	 * happens.
	 */
	public void onEventMainThread(IMessageEvent event) {
		if (mCurrMessage != null && mCurrMessage.getToJid().length() != 0
				&& event.getType() == IMessageEvent.eMsgExecution.on_read
				&& mCurrMessage.getToJid().equals(event.getJid())) {
			messageNotificatioManager.cancelAll();
		}
	}

	/**
	 * Only on_receive events with a non-empty message list reach onReceiveOneMessage; other chat
	 * event types are ignored.
	 */
	public void onEventMainThread(IChatEvent event) {
		if (event.getType() == IChatEvent.eMsgType.on_receive) {
			List<StudyMessage> list = event.getMessagesList();
			if (list == null || list.size() == 0) {
				return;
			}
			onReceiveOneMessage(list);
		}
	}

	/**
	 * Last message that produced a notification; initNotify and sendNotify read its level, jid and
	 * name, so it must be set before either runs.
	 */
	private StudyMessage mCurrMessage;

	public void onReceiveOneMessage(List<StudyMessage> list) {
		if (list.size() == 0) {
			return;
		}

		// Only the last message of the batch is notified: for a list of three, index 2 is used and
		// the other two get no notification of their own.
		StudyMessage message = list.get(list.size() - 1);
		String from = message.getToJid().trim();
		// When the message's jid matches the chat currently open, no notification is posted unless
		// the home-key flag in KernerHouse is set; a null or empty current jid never suppresses
		// it.
		String curJid = KernerHouse.instance().getChatFromJid();
		// 如果在聊天界面
		if (curJid != null && curJid.length() != 0 && from.equals(curJid)) {
			//如果跳到首页
			if(KernerHouse.instance().getKeyHomeDown()){
				
			}else{
				//不跳转到首页显示直接返回不弹通知
				return;
			}
			
		}
		
		String content = "";

		// Type 1 shows the text body and type 22 the message title; every other type, including
		// unknown ones, shows a fixed bracketed label.
		if (message.getMessageType() == 1) {
			content = message.getTextContent();
		} else if (message.getMessageType() == 2) {
			content = "[图片]";
		} else if (message.getMessageType() == 7) {
			content = "[富文本消息]";
		} else if (message.getMessageType() == 3) {
			content = "[语音消息]";
		} else if (message.getMessageType() == 20) {
			content = "[MP3]";
		} else if (message.getMessageType() == 21) {
			content = "[文件]";
		} else if (message.getMessageType() == 22) {
			content = message.getMessageTitle();
		} else if (message.getMessageType() == 8) {
			content = "[通知]";
		} else {
			content = "[多媒体消息]";
		}
		
		// Level 1 overrides whatever label was chosen above, whatever the message type.
		if (message.getLevel() == 1) {
			content = "[通知公告]";
		}
		
		this.mCurrMessage = message;
		this.sendNotify(content);
	}

	private Intent messageIntent = null;
	private PendingIntent messagePendingIntent = null;
	/**
	 * Starts at 1000 and is incremented after every post, so each notification gets a new id.
	 */
	private int messageNotificationID = 1000;
	private Notification messageNotification = null;
	private NotificationManager messageNotificatioManager = null;
	private RemoteViews contentView = null;

	/**
	 * Builds a fresh Notification from the custom notify layout. Sound or vibration is enabled
	 * only when the local settings row stores 1. The LED blinks green for 300 ms on and 3000 ms
	 * off, and the notification cancels itself when tapped. The target activity depends on
	 * mCurrMessage's level: 1 opens LevelUpNotifyChatActivity, 2 opens ChatActivity, and any other
	 * value opens NotificationChatActivity.
	 */
	public void initNotify() {
		messageNotification = new Notification();  
		messageNotification.icon = R.drawable.ic_launcher;  
		contentView = new RemoteViews(mActivity.getPackageName(), R.layout.notify);  
		contentView.setImageViewResource(R.id.image, R.drawable.ic_launcher);  
		messageNotification.contentView = contentView; 
		
		
		int voice = DBManager.Instance(mActivity).getMySettingDb()
				.queryIsLocalDb().getVoice();
		if (voice == 1) {
			messageNotification.defaults |= Notification.DEFAULT_SOUND;// 默认有声音
		}
		int shake = DBManager.Instance(mActivity).getMySettingDb()
				.queryIsLocalDb().getShake();
		if (shake == 1) {
			messageNotification.defaults |= Notification.DEFAULT_VIBRATE;// 默认震动
		}

		messageNotification.ledARGB = Color.GREEN;
		messageNotification.ledOnMS = 300;
		messageNotification.ledOffMS = 3000;
		messageNotification.flags |= Notification.FLAG_SHOW_LIGHTS;
		messageNotification.flags |= Notification.FLAG_AUTO_CANCEL;

		messageNotificatioManager = (NotificationManager) mActivity
				.getSystemService(Context.NOTIFICATION_SERVICE);

		if (this.mCurrMessage.getLevel() == 1) {
			messageIntent = new Intent(mActivity,
					LevelUpNotifyChatActivity.class);
		} else if (this.mCurrMessage.getLevel() == 2) {
			messageIntent = new Intent(mActivity, ChatActivity.class);
		} else {
			messageIntent = new Intent(mActivity,
					NotificationChatActivity.class);
		}
	}

	public void sendNotify(String content) {
		initNotify();
		// clear runs after initNotify has fetched the manager, so earlier notifications are
		// removed and only the newest one from this class stays visible.
		clear();

		messageIntent.putExtra("ID", this.mCurrMessage.getToJid());
		messageIntent.putExtra("NAME", this.mCurrMessage.getToName());
		
		messageNotification.setLatestEventInfo(mActivity, mCurrMessage.getToName() ,content ,messagePendingIntent);
		
		// FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with request code 0, so the ID
		// and NAME extras set above are the ones delivered.
		messagePendingIntent = PendingIntent.getActivity(mActivity, 0,
				messageIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		
		messageNotification.contentIntent = messagePendingIntent;
		messageNotificatioManager.notify(messageNotificationID,
				messageNotification);
		messageNotificationID++;
	}

	/**
	 * Does nothing until initNotify has obtained the NotificationManager.
	 */
	public void clear() {

		if (messageNotificatioManager != null) {
			messageNotificatioManager.cancelAll();
		}
	}
}
