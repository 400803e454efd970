/*
 * Server addresses built from one base host, plus one list of HanHuaData shared across the whole
 * process.
 */
package com.campus.conmon;

import java.util.ArrayList;

public class Constants {

    public static final String RES_HOST = "http://service.example/";
    public static final String RES_DIR = "rms/";
    public static final String NONGYEPIC = "upload/nongye/";
    public static final String SAFE_TRAIN_WEB = "http://service.example/yuanWebInterface";// 外网网页地址
    /**
     * FILE_URL and SERVICE_URL are RES_HOST joined with fixed paths, so changing RES_HOST moves
     * both. GetLoginClass posts to SERVICE_URL.
     */
    public static final String FILE_URL = RES_HOST + RES_DIR + "servlet/RrmUploadServlet";//上传文件服务器
    public static final String SAFE_TARIN_HOST = "http://service.example/"; // 公网地址
    public static final String SAFE_TRAIN_URL = RES_HOST + "HttpIServiceMgr?data=";
    public static final String BUSINESS_URL = RES_HOST;
    public static final String SERVICE_URL = BUSINESS_URL + "HttpIServiceMgr";
    public static final String DEVICES_INFO_URL = BUSINESS_URL + "regphone.action?phone.system=android";
    /**
     * This list is static and mutable, so every part of the process reads and changes the same
     * list.
     */
    public static ArrayList<HanHuaData> mListHanHuaDatas = new ArrayList<HanHuaData>();


}
