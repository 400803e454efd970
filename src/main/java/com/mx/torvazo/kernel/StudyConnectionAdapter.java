/*
 * Manages the app's XMPP session. createConnectAsync runs connectAndLogin on a background thread,
 * which replaces any stale connection, logs in with the saved account and announces each outcome
 * through ILoginEvent. Incoming chat packets pass through mMessageListener into the database and
 * KernerHouse before an IChatEvent is posted; sendMessage writes the same fields out as message
 * properties. Keep-alive is a chain on a main-looper Handler: each ping starts a pong alarm, and
 * only a matching pong cancels the alarm and schedules the next ping. Unexpected disconnects
 * schedule a delayed retry, while loginout sets mStopped so nothing reconnects.
 */
package com.mx.torvazo.kernel;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.StringUtils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.mx.torvazo.PongTimeoutAlarmReceiver;
import com.mx.torvazo.StudyApplication;
import com.mx.torvazo.Interceptor.IChatEvent;
import com.mx.torvazo.Interceptor.ILoginEvent;
import com.mx.torvazo.db.DBManager;
import com.mx.torvazo.model.StudyMessage;
import com.mx.torvazo.model.StudyRouster;
import com.mx.torvazo.utils.PreferencesUtils;

import de.greenrobot.event.EventBus;

/**
 * StudyService 持有的 XMPP 连接（smack 3.2.1）。
 * 连接 StudyApplication.HOST:PORT，用 account_username / account_password 登录；
 * 登录结果发 ILoginEvent；收到的消息存库、记入 KernerHouse 后发 IChatEvent(on_receive)；
 * 每隔 PING_INTERVAL 向服务器发 ping，等 pong 期间设一个到 PongTimeoutAlarmReceiver 的闹钟，
 * pong 到了就取消；闹钟响了说明连接已死，服务重启时 createConnectAsync 会重新连接。
 *
 * 消息的线路格式：body 是文字内容（非文字消息是摘要加图片地址，普通客户端也能看懂），
 * 其余字段放在 smack 的消息属性里：messageType、level、textContent、imgContent、messageTitle、
 * fromName、fromImageURL。没有这些属性的消息（普通客户端发来的）按文字消息、个人聊天处理。
 */
public class StudyConnectionAdapter {
	private static final String TAG = "StudyConnectionAdapter";
	/** 两次 ping 之间的间隔 */
	private static final long PING_INTERVAL = 60 * 1000;
	/** 等 pong 的最长时间 */
	private static final long PONG_TIMEOUT = 20 * 1000;
	/** 连接意外断开后，过这么久重连 */
	private static final long RETRY_DELAY = 10 * 1000;

	/**
	 * Set by each constructor call, so instance() returns the most recently constructed adapter.
	 */
	private static StudyConnectionAdapter mInstance;

	private Service mService;
	/**
	 * Volatile because the connect thread, smack listener threads and main-thread runnables all
	 * read it; each method copies it to a local first, since it can become null at any time.
	 */
	private volatile XMPPConnection mConnection;
	private RousterAbility mRosterAbility;
	/**
	 * Ping and retry runnables run on the main thread through this handler.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/** 正在连接（后台线程在跑） */
	private boolean mConnecting = false;
	/** 已注销：注销前开始的连接完成后立即断开 */
	private volatile boolean mStopped = false;
	/** 已发出、还没等到 pong 的 ping 的包 id */
	private volatile String mPingId;
	/** pong 超时闹钟已响：下次 createConnectAsync 丢掉旧连接重新连接 */
	private volatile boolean mPongTimeout = false;

	public StudyConnectionAdapter(Service service) {
		mService = service;
		mInstance = this;
	}

	/** StudyService 创建前为 null */
	public static StudyConnectionAdapter instance() {
		return mInstance;
	}

	/** 通讯录能力；登录成功时创建，登录前就有人要用时在这里创建 */
	public synchronized RousterAbility getRosterAbility() {
		// Locks the same monitor as the creation block in connectAndLogin, so only one
		// RousterAbility is built.
		if (mRosterAbility == null) {
			mRosterAbility = new RousterAbility(mService);
		}
		return mRosterAbility;
	}

	/** 在后台线程连接并登录；已在连接时忽略；已登录且连接正常时什么也不做 */
	public void createConnectAsync() {
		synchronized (this) {
			// mConnecting is checked and set under this lock, so a second call while a thread runs
			// returns at once; mStopped is cleared so a connect after loginout keeps its
			// connection.
			if (mConnecting) {
				return;
			}
			mConnecting = true;
			mStopped = false;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					connectAndLogin();
				} catch (Exception e) {
					Log.e(TAG, "connect", e);
				} finally {
					synchronized (StudyConnectionAdapter.this) {
						// Cleared in finally, so failures and exceptions still allow the next
						// attempt.
						mConnecting = false;
					}
				}
			}
		}).start();
	}

	private void connectAndLogin() {
		XMPPConnection old = mConnection;
		// An outstanding ping counts as unhealthy: if a ping is still waiting for its pong, the
		// connection is dropped and rebuilt rather than reused.
		if (old != null && old.isConnected() && old.isAuthenticated() && mPingId == null && !mPongTimeout) {
			return;
		}
		mPongTimeout = false;
		// 旧连接已断或 pong 超时：丢掉它重新连接
		mHandler.removeCallbacks(mPingRunnable);
		mHandler.removeCallbacks(mRetryRunnable);
		mPingId = null;
		mConnection = null;
		closeQuietly(old);

		String user = PreferencesUtils.getSharePreStr(mService, "account_username").trim();
		String password = PreferencesUtils.getSharePreStr(mService, "account_password").trim();

		ConnectionConfiguration config = new ConnectionConfiguration(StudyApplication.HOST, StudyApplication.PORT);
		config.setSASLAuthenticationEnabled(true);
		// 重连由本类和 StudyService 负责
		config.setReconnectionAllowed(false);
		XMPPConnection conn = new XMPPConnection(config);
		try {
			conn.connect();
		} catch (XMPPException e) {
			Log.e(TAG, "connect failed: " + e.getMessage());
			// No retry is scheduled on connect failure; the next createConnectAsync call tries
			// again.
			StudyApplication.mInitSuccessful = false;
			EventBus.getDefault().post(new ILoginEvent(ILoginEvent.eLogin.on_connect_fail));
			return;
		}
		EventBus.getDefault().post(new ILoginEvent(ILoginEvent.eLogin.on_connect_successful));

		// Listeners are added before login so packets arriving right after authentication are not
		// missed; the pong listener sees every IQ and filters by id.
		conn.addPacketListener(mMessageListener, new PacketTypeFilter(Message.class));
		conn.addPacketListener(mPongListener, new PacketTypeFilter(IQ.class));
		try {
			conn.login(user, password);
		} catch (Exception e) {
			// 密码错误时 XMPPException，用户名为空时 IllegalArgumentException
			Log.e(TAG, "login failed: " + e.getMessage());
			StudyApplication.mInitSuccessful = false;
			// A failed login closes the connection without ever storing it in mConnection.
			closeQuietly(conn);
			EventBus.getDefault().post(new ILoginEvent(ILoginEvent.eLogin.on_login_fail));
			return;
		}
		// loginout may have run while login was in progress; the connection is then closed instead
		// of published.
		if (mStopped) {
			closeQuietly(conn);
			return;
		}
		// The connection listener is attached only to a published connection, so retries are
		// scheduled only for a live session.
		conn.addConnectionListener(mConnectionListener);
		mConnection = conn;
		StudyApplication.mInitSuccessful = true;
		// The conversation list is loaded before on_login_successful is posted, so subscribers
		// find it filled.
		KernerHouse.instance().loadChatFromDb(mService);
		EventBus.getDefault().post(new ILoginEvent(ILoginEvent.eLogin.on_login_successful));

		synchronized (this) {
			// The first login builds RousterAbility; later logins reuse it and call getRouster()
			// again.
			if (mRosterAbility == null) {
				mRosterAbility = new RousterAbility(mService);
			} else {
				mRosterAbility.getRouster();
			}
		}
		// The first ping goes out one interval after login; mPongListener schedules each later
		// one.
		mHandler.postDelayed(mPingRunnable, PING_INTERVAL);
	}

	private void closeQuietly(XMPPConnection conn) {
		if (conn == null) {
			return;
		}
		try {
			// Listeners come off before disconnect, so a deliberate close triggers no retry and
			// delivers no further packets.
			conn.removeConnectionListener(mConnectionListener);
			conn.removePacketListener(mMessageListener);
			conn.removePacketListener(mPongListener);
			conn.disconnect();
		} catch (Exception e) {
			Log.e(TAG, "disconnect", e);
		}
	}

	/**
	 * 注销：停止保活、断开连接，发 ILoginEvent（toLoginActivity 为 true 时是
	 * on_login_out_2_loginactivity，此时清空内存中的通讯录和会话，因为可能换帐号；否则 on_login_out）
	 */
	public void loginout(boolean toLoginActivity) {
		// Set first so an in-progress connectAndLogin discards its connection and
		// connectionClosedOnError schedules no retry.
		mStopped = true;
		mHandler.removeCallbacks(mPingRunnable);
		mHandler.removeCallbacks(mRetryRunnable);
		cancelPongTimeoutAlarm();
		mPingId = null;
		final XMPPConnection conn = mConnection;
		mConnection = null;
		StudyApplication.mInitSuccessful = false;
		if (conn != null) {
			// The disconnect runs on its own thread, so loginout returns without waiting for the
			// network.
			new Thread(new Runnable() {
				@Override
				public void run() {
					closeQuietly(conn);
				}
			}).start();
		}
		if (toLoginActivity) {
			// Only the return-to-login path clears memory, since another account may sign in next.
			KernerHouse.instance().reset();
			EventBus.getDefault().post(new ILoginEvent(ILoginEvent.eLogin.on_login_out_2_loginactivity));
		} else {
			EventBus.getDefault().post(new ILoginEvent(ILoginEvent.eLogin.on_login_out));
		}
	}

	/**
	 * 把消息发给 message.getToJid()（不带域名的帐号）；记下包 id。未登录时返回 false。
	 * 只发送，不存库。
	 */
	public boolean sendMessage(StudyMessage message) {
		XMPPConnection conn = mConnection;
		if (conn == null || !conn.isConnected() || !conn.isAuthenticated()) {
			return false;
		}
		String to = message.getToJid();
		// A bare account gets the server domain: "abc" becomes "abc@" followed by
		// getServiceName().
		if (to.indexOf('@') < 0) {
			to = to + "@" + conn.getServiceName();
		}
		Message msg = new Message(to, Message.Type.chat);
		String body = message.getTextContent();
		// Type 1 sends its text. Other types send the summary, plus a space and the image address
		// when there is one, so clients that ignore properties still show something.
		if (message.getMessageType() != 1) {
			body = message.getSummary();
			if (message.getImgContent().length() > 0) {
				body = body + " " + message.getImgContent();
			}
		}
		msg.setBody(body);
		msg.setProperty("messageType", message.getMessageType());
		msg.setProperty("level", message.getLevel());
		msg.setProperty("textContent", message.getTextContent());
		msg.setProperty("imgContent", message.getImgContent());
		msg.setProperty("messageTitle", message.getMessageTitle());
		msg.setProperty("fromName", message.getFromName());
		msg.setProperty("fromImageURL", message.getFromImageURL());
		// The packet id is written back before sending so the caller can match the message.
		message.setMsgId(msg.getPacketID());
		try {
			conn.sendPacket(msg);
		} catch (Exception e) {
			Log.e(TAG, "send", e);
			return false;
		}
		return true;
	}

	/** 收到消息：转成 StudyMessage，存库，记入 KernerHouse，发 IChatEvent(on_receive) */
	private PacketListener mMessageListener = new PacketListener() {
		@Override
		public void processPacket(Packet packet) {
			Message msg = (Message) packet;
			// Error packets and packets without a sender are ignored.
			if (msg.getType() == Message.Type.error || msg.getFrom() == null) {
				return;
			}
			Object type = msg.getProperty("messageType");
			if (msg.getBody() == null && type == null) {
				// 没有内容的包（如输入状态）
				return;
			}
			// parseName keeps the part before '@'; a sender that is only a domain gives "" and is
			// skipped.
			String peer = StringUtils.parseName(msg.getFrom());
			if (peer.length() == 0) {
				// 服务器本身发来的
				return;
			}
			StudyMessage m = new StudyMessage();
			m.setMsgId(msg.getPacketID());
			// Without a messageType property the packet is treated as plain text at level 2.
			if (type == null) {
				m.setMessageType(1);
				m.setLevel(2);
				m.setTextContent(msg.getBody());
			} else {
				m.setMessageType(toInt(type, 1));
				m.setLevel(toInt(msg.getProperty("level"), 2));
				m.setTextContent(toStr(msg.getProperty("textContent")));
				m.setImgContent(toStr(msg.getProperty("imgContent")));
				m.setMessageTitle(toStr(msg.getProperty("messageTitle")));
				m.setFromName(toStr(msg.getProperty("fromName")));
				m.setFromImageURL(toStr(msg.getProperty("fromImageURL")));
			}
			StudyRouster r = KernerHouse.instance().findRousterByJid(peer);
			// An empty sender name falls back to the contact's nickname and then to the bare
			// account; an empty avatar falls back to the contact's head URL.
			if (m.getFromName().length() == 0) {
				m.setFromName(r != null && r.getNickName() != null && r.getNickName().length() > 0
						? r.getNickName() : peer);
			}
			if (m.getFromImageURL().length() == 0 && r != null) {
				m.setFromImageURL(r.getHeadUrl());
			}
			m.setFromJID(peer);
			// toJid is the peer, so the message joins the same conversation key that
			// KernerHouse.addMessage uses for sent messages.
			m.setToJid(peer);
			m.setToName(m.getFromName());
			m.setToImageURL(m.getFromImageURL());
			m.setTime(System.currentTimeMillis());
			m.setMine(false);
			m.setRead(false);

			// Stored, then recorded in memory, then posted, so event subscribers find both already
			// updated.
			String owner = PreferencesUtils.getSharePreStr(mService, "account_username").trim();
			DBManager.Instance(mService).getNotifyMessageDb().insertMessage(owner, m);
			KernerHouse.instance().addMessage(m);
			EventBus.getDefault().post(new IChatEvent(IChatEvent.eMsgType.on_receive, m));
		}
	};

	private static int toInt(Object o, int def) {
		// Numbers convert directly; anything else is parsed from its trimmed text, so "3 " gives 3
		// while "abc" or null give def.
		if (o instanceof Number) {
			return ((Number) o).intValue();
		}
		try {
			return Integer.parseInt(String.valueOf(o).trim());
		} catch (Exception e) {
			return def;
		}
	}

	private static String toStr(Object o) {
		return o == null ? "" : String.valueOf(o);
	}

	// ---------------- 保活 ----------------

	private Runnable mPingRunnable = new Runnable() {
		@Override
		public void run() {
			sendPing();
		}
	};

	private Runnable mRetryRunnable = new Runnable() {
		@Override
		public void run() {
			// Skips the retry if a login has already succeeded in the meantime.
			if (!StudyApplication.mInitSuccessful) {
				createConnectAsync();
			}
		}
	};

	/** 向服务器发一个 XEP-0199 ping，并设 pong 超时闹钟 */
	private void sendPing() {
		XMPPConnection conn = mConnection;
		// Without an authenticated connection no ping is sent and none is rescheduled, so the
		// chain stops until the next login.
		if (conn == null || !conn.isAuthenticated()) {
			return;
		}
		IQ ping = new IQ() {
			@Override
			public String getChildElementXML() {
				return "<ping xmlns=\"urn:xmpp:ping\"/>";
			}
		};
		ping.setType(IQ.Type.GET);
		ping.setTo(conn.getServiceName());
		// The id and alarm are set before sending, so an immediate pong already finds them.
		mPingId = ping.getPacketID();
		startPongTimeoutAlarm();
		try {
			conn.sendPacket(ping);
		} catch (Exception e) {
			// If sending fails the alarm stays set, so the timeout path still runs.
			Log.e(TAG, "ping", e);
		}
	}

	/** 服务器对 ping 的应答（result 或 error 都说明连接还活着） */
	private PacketListener mPongListener = new PacketListener() {
		@Override
		public void processPacket(Packet packet) {
			String id = mPingId;
			if (id != null && id.equals(packet.getPacketID())) {
				mPingId = null;
				cancelPongTimeoutAlarm();
				mHandler.removeCallbacks(mPingRunnable);
				// The next ping is scheduled only after a pong, so at most one ping is
				// outstanding.
				mHandler.postDelayed(mPingRunnable, PING_INTERVAL);
			}
		}
	};

	private PendingIntent getPongTimeoutIntent() {
		Intent intent = new Intent(mService, PongTimeoutAlarmReceiver.class);
		// The same target and request code 0 are used each time, so start and cancel refer to the
		// same PendingIntent and a new alarm replaces the old one.
		return PendingIntent.getBroadcast(mService, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	private void startPongTimeoutAlarm() {
		AlarmManager am = (AlarmManager) mService.getSystemService(Context.ALARM_SERVICE);
		// RTC_WAKEUP lets the timeout fire even while the device sleeps.
		am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + PONG_TIMEOUT, getPongTimeoutIntent());
	}

	/**
	 * pong 超时闹钟响了（PongTimeoutAlarmReceiver 调用）：取消闹钟，并记下连接已不可靠，
	 * 接着重启服务时 createConnectAsync 会重新连接
	 */
	public void stopPongTimeoutAlarm() {
		cancelPongTimeoutAlarm();
		// Marks the connection stale so the next createConnectAsync rebuilds it, even if it still
		// reports being connected.
		mPongTimeout = true;
		StudyApplication.mInitSuccessful = false;
	}

	private void cancelPongTimeoutAlarm() {
		AlarmManager am = (AlarmManager) mService.getSystemService(Context.ALARM_SERVICE);
		am.cancel(getPongTimeoutIntent());
	}

	/** 连接意外断开：标记未登录，稍后重连 */
	private ConnectionListener mConnectionListener = new ConnectionListener() {
		@Override
		public void connectionClosed() {
			// A normal close only clears the login flag and schedules no retry.
			StudyApplication.mInitSuccessful = false;
		}

		@Override
		public void connectionClosedOnError(Exception e) {
			Log.e(TAG, "connection closed on error", e);
			StudyApplication.mInitSuccessful = false;
			// Stops pings and the pong alarm, then retries after RETRY_DELAY unless the user has
			// logged out.
			mHandler.removeCallbacks(mPingRunnable);
			cancelPongTimeoutAlarm();
			if (!mStopped) {
				mHandler.postDelayed(mRetryRunnable, RETRY_DELAY);
			}
		}

		// The reconnection callbacks stay empty because smack's own reconnection is turned off in
		// connectAndLogin.
		@Override
		public void reconnectingIn(int seconds) {
		}

		@Override
		public void reconnectionSuccessful() {
		}

		@Override
		public void reconnectionFailed(Exception e) {
		}
	};
}
