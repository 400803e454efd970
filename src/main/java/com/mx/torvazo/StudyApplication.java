/*
 * Holds the app's process-wide configuration: server host names and ports, HTTP endpoint URLs
 * built from HTTP_HOST, key strings, and three mutable static flags. The URL fields are
 * compile-time constants, so Java inlines them into each class that reads them, and a change to
 * HTTP_HOST reaches callers only after they are recompiled. The Application subclass adds no
 * startup work of its own.
 */
package com.mx.torvazo;

import android.app.Application;

public class StudyApplication extends Application {

	/**
	 * Base for the .action endpoints below, which use the host's default HTTPS port.
	 */
	public static final String HTTP_HOST = "https://ngt.app.example";
	/**
	 * Holds the same value as HTTP_HOST but builds none of the URLs here.
	 */
	public static final String HTTP_HOST_BS = "https://ngt.app.example"; 
	public static final String HOST = "ngt.app.example";
	public static final String HOST_PORT = "";
	public static final int PORT = 5222;
	
	/**
	 * Plain mutable statics shared by every component in the process; they start as false, true
	 * and false until other code assigns them.
	 */
	public static boolean mIsUiShow = false;
	public static boolean mIsNetConnect = true;
	public static boolean mInitSuccessful = false;

	/**
	 * The /api/message endpoints put an explicit :5236 after the host, so they use that port
	 * instead of the HTTPS default; GET_IM_MESSAGE_STRING, for example, is HTTP_HOST followed by
	 * :5236/api/message?q=get, and the q value picks the operation.
	 */
	public static final String GET_GROUP_MESSAGE_STRING = HTTP_HOST + ":5236"
			+ "/api/message" + "?q=getpa";
	public static final String POST_GROUP_MESSAGE_STRING = HTTP_HOST+  ":5236"
			+ "/api/message" + "?q=addpa";
	public static final String GET_IM_MESSAGE_STRING = HTTP_HOST + ":5236"
			+ "/api/message" + "?q=get";
	public static final String POST_IM_MESSAGE_STRING = HTTP_HOST + ":5236"
			+ "/api/message" + "?q=add";
	public static final String UPLOAD_FILE_STRING = HTTP_HOST + ":5236"
			+ "/api/message" + "?q=addfile";
	
	
	/**
	 * The .action endpoints append only a path to HTTP_HOST, so they use its default HTTPS port.
	 */
	public static final String GET_NOTIFY_URL = HTTP_HOST
			+ "/get_messageadd.action";
	// 获取好友列表
	public static final String GET_ROUSTER_STRING = HTTP_HOST
			+ "/user_friends_ngt.action";
	// 获取订阅和公众列表
	public static final String PUBLIC_USER_STRING = HTTP_HOST
			+ "/get_pubsub.action";

	// 获取订阅列表
	public static final String GET_PUSUB_STRING = HTTP_HOST
			+ "/get_new_pubsub.action";
	// 获取公众列表
	public static final String GET_PUBLIC_STRING = HTTP_HOST
			+ "/get_public_roster.action";
	// 获取订阅成员
	public static final String GET_PUBSUB_MEMBER = HTTP_HOST
			+ "/get_new_pubsub_member.action";
	// 获取用户信息
	public static final String GET_USER_INFO = HTTP_HOST
			+ "/get_userinfo.action";
	// 修改用户信息
	public static final String MODIFY_PERSON_STRING = HTTP_HOST
			+ "/modify_userinfo.action";
	// 添加好友
	public static final String ADD_USER_STRING = HTTP_HOST
			+ "/add_user_friends.action";
	// 删除好友
	public static final String DELETE_USER_STRING = HTTP_HOST
			+ "/del_user_friends.action";
	// 搜索用户
	public static final String SEARCH_USER_STRING = HTTP_HOST
			+ "/search_user.action";
	// 获取订阅信息
	public static final String GET_PUBSUB_INFO = HTTP_HOST
			+ "/get_pubsubinfo.action";
	// 修改订阅信息
	public static final String MODIFY_PUBSUB_STRING = HTTP_HOST
			+ "/modify_pubsubinfo.action";
	public static final String UPDATE_BROWSING_TIME = HTTP_HOST
			+ "/updateBrowsingTime.action";

	// get常量
	public static final String ROUSTER_ID = "wdhy";
	public static final String PUBSUB_ID = "psub";
	/**
	 * A bare path with no host, unlike the URL constants around it.
	 */
	public static final String SUB_PIC = "/amisNgt/subpic";
	
	public static final String GET_NEWS_PIC = HTTP_HOST + "/main.action";
	// 关于
	public static final String ABOUT_APP = HTTP_HOST + "/amis/about.action";
	
	 //点击关注
	public static final String FOCUS_USER= HTTP_HOST + "/focusByUser.action";
	 //取消关注
	public static final String CANCEL_FOCUS_USER= HTTP_HOST + "/cancelFocusByUser.action";
	
	public static final String CHAGE_PASSWORD = HTTP_HOST + "/web/getPassword.action";
	
	/**
	 * Problem endpoints for list, save, search, delete, reply list and reply save; the appointment
	 * group below uses the same host-plus-path form.
	 */
	public static final String PHOTOGRAPH_LIST = HTTP_HOST + "/problemList.action";
	public static final String PHOTOGRAPH_SAVE = HTTP_HOST + "/saveProblem.action";
	public static final String PHOTOGRAPH_SEARCH = HTTP_HOST + "/problemSearchList.action";
	public static final String PHOTOGRAPH_DELETE = HTTP_HOST + "/delProblem.action";
	public static final String PHOTOGRAPH_REPLAYLIST = HTTP_HOST + "/problemReplayList.action";
	public static final String PHOTOGRAPH_REPLAYSAVE = HTTP_HOST + "/replyProblem.action";
	
	public static final String RESERVATION_EXPERT_LIST = HTTP_HOST + "/appointList.action";
	public static final String APPOINT_DELETE = HTTP_HOST + "/delAppoint.action";
	public static final String APPOINT_SAVE = HTTP_HOST + "/saveAppoint.action";
	public static final String APPOINT_SEARCH = HTTP_HOST + "/appointSearchList.action";
	
	
	/**
	 * Key names only; nothing in this class reads or writes values under them.
	 */
	public static final String ACCOUNT_LOGIN_KEY = "account_login";  //登录方式
	public static final String ACCOUNT_USERNAME_KEY = "account_username";
	public static final String ACCOUNT_PASSWORD_KEY = "account_password";
	public static final String CAMPUS_BUSINESS_KEY = "campus_business";//校园事务
	public static final String CAMPUS_AGRICULTURE_KEY = "agriculture_business";//农事服务
	/**
	 * Only delegates to the framework, so the static flags keep their declared defaults until set
	 * elsewhere.
	 */
	@Override
	public void onCreate() {
		super.onCreate();

	}
}
