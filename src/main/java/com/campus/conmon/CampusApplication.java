/*
 * Holds the string keys for stored values such as the login results GetLoginClass saves through
 * PreferencesUtils, along with device, location, message, lock and upgrade settings.
 */
package com.campus.conmon;

public class CampusApplication {
    /**
     * The stored key is each constant's value, not its name, so changing a value leaves entries
     * saved earlier under the old key unreadable.
     */
    public static final String APP_VERSION = "APP_VERSION";
    public static final String APP_UP_URL = "APP_UP_URL";// 升级包地址
    /**
     * The value is spelled differently from the constant name, so lookups must go through the
     * constant to reach the same key.
     */
    public static final String SYSTEM_PLANT_TIMER = "SYSTEM_PLANT_TIMTER";// 系统轮训时间
    public static final String DEVICE_SID = "DEVICE_SID";
    public static final String DEVICE_ID = "DEVICE_ID";
    public static final String DEVICE_STATE = "DEVICE_STATE";
    /**
     * The value begins with a space, and that space is part of the key.
     */
    public static final String DEVICES_RUNSTATUS = " Deivces_Runstatus";
    public static final String DEVICES_SIM_CARD = "Simcard";
    public static final String DEVICES_SIM_SINGNAL_STRENGTH = "sim_gingnal_strength";
    public static final String FILE_S = "amis";
    public static final String FILE_INFO = "CAMPUS_INFO";
    public static final String FILE_USER_AUTO = "USER_AUTO_LOGIN";
    public static final String FILE_USER_NAME = "USER_NAME_KEY";
    public static final String FILE_USER_PWD = "USER_PWD_KEY";
    public static final String FILE_USER_PWD_CHECK = "USER_PWD__CECHK_KEY";
    public static final String MODIFY_LIMITED = "modify_limited";
    public final static String DEVICENAME = "DEVICENAME";
    public final static String DEVICECODE = "DEVICECODE";
    public final static String SCHOOLID = "SCHOOLID";
    public final static String AREACODE = "AREACODE";
    public final static String UNITCODE = "UNITCODE";
    public final static String HVERSION = "HVERSION";
    public final static String MOBILE_NUM = "MOBILE_NUM";
    public final static String USER_NAME = "USER_NAME";
    public final static String TRUENAME = "TRUENAME";
    public final static String ROLE_NAME = "ROLE_NAME";
    public final static String SVERSION = "SVERSION";
    public final static String MENULIST = "MENULIST";
    /**
     * Saved from the top-level encodeStr of a successful login response and sent back as encodeStr
     * in later requests.
     */
    public static final String ENCODESTR = "EncodeStr";
    public static final String UPGRADEDESC = "upgradedesc";
    public static final String ZGZ_IMGURL = "zgz_imgurl";
    public static final String IDCARD_IMGURL = "idcard_imgurl";
    // 定位获取到的位置参数
    public static final String latitude = "latitude";
    public static final String longitude = "longitude";
    //　新消息通用设置
    public static final String MSG_SWITCH = "MSG_SWITCH";
    //　锁屏开关
    public static final String LOCK_SWITCH = "LOCK_SWITCH";
    public static final String BMSG_CHANGE = "BMSG_CHANGE";
    public static final String LOCK = "LOCK";
    /**
     * 版本更新标志
     */
    public final static String Upgradeflag = "Upgradeflag";
    /**
     * The value reads SETTING_TASK_TIMER, which differs from the constant's name.
     */
    public final static String SETTING_START_TIMER = "SETTING_TASK_TIMER";
    public final static String SETTING_END_TIMER = "SETTING_END_TIMER";
    /**
     * USERTYPE, MODIFY_LIMITED, UPGRADEDESC, Upgradeflag and APP_UP_URL are all written from the
     * login response in GetLoginClass.processLogin.
     */
    public final static String USERTYPE = "usertype";
}
