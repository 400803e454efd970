/*
 * Builds requests for a remote service and starts them as background tasks, so results come back
 * through callback objects rather than return values. Most methods either wrap a JSON envelope
 * (command, commDesc, sid, timeStamp, encodeStr, sim and a nested data object) into a single form
 * field named "data", or send plain form pairs, or append JSON or query text to a URL. The request
 * is then handed to GetNetData, HttpGetNetData or HttpPostNetData. Many fields come from values
 * stored in shared preferences (DEVICECODE, EncodeStr, USER_NAME, UNITCODE, SCHOOLID, DEVICE_ID,
 * TRUENAME, AREACODE), so those must be saved before the related calls are made. Most methods
 * catch exceptions while building a request, and then no request is started.
 */
package com.campus.conmon;

import android.content.Context;
import android.text.TextUtils;

import com.campus.http.HttpGetJson;
import com.mx.torvazo.utils.MD5Util;
import com.mx.torvazo.utils.PreferencesUtils;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps no per-request state: each request method creates a fresh task object, so one instance can
 * be reused for many calls.
 */
public class GetInterFace {
	/**
	 * Used for every preference read and passed into every network task this class creates.
	 */
	private Context mContext;
	 /**
	  * Only stores the context; nothing is read or sent until a request method runs.
	  */
	 public GetInterFace(Context context){
		 this.mContext=context;
	 }
	 
	 //定义接口
	 public interface HttpInterface{
		 /**
		  * Callers implement this, and the request methods pass it into handler objects such as
		  * GetLoginClass or GetDevicesInfo instead of calling it here, so when and with which
		  * state it fires is decided by those handlers.
		  */
		 public void onResult(GetNetData.GETDATA_STATE state, String code, String desc);
		 /**
		  * Not invoked anywhere in this class; it travels with the interface into the handler
		  * objects.
		  */
		 public void onStart();
	 }
	 
	 //用户登录
	 public void Login(String username,String pwd,HttpInterface modeGet){
		 // UserCredential turns the credentials into the form pairs for the login request.
		 UserCredential mUserCredential=new UserCredential(mContext);
		 // The plain password is upper-cased before it goes into the parameters, so "abc1" is sent
		 // as "ABC1". A null pwd throws NullPointerException here, and this method does not catch
		 // it. The three nulls stand for the type, name and area that this overload does not take.
		 List<NameValuePair> parames = mUserCredential.getLoginParam(username,pwd.toUpperCase(), null, null, null);
		 // The same handler object is passed twice to GetNetData below, filling both handler roles
		 // of that constructor.
		 GetLoginClass moGet=new GetLoginClass(mContext,modeGet);
		 // The last flag is false here, as in getTaskList and the task-control methods, and true
		 // in the device, schedule, password, output and weather methods; what it switches is
		 // decided inside GetNetData.
		 GetNetData mData=new GetNetData(moGet, moGet, parames, mContext, false);
		 // Every GetNetData request in this class goes to this same address, and the posted
		 // parameters tell the requests apart.
		 mData.execute("https://ngt.server.example/HttpIServiceMgr");
	 }
	 
	 //用户登录
	 public void Login(String username,String pwd,String type,String name,String area,HttpInterface modeGet){
		 // Same flow as the two-argument login, with type, name and area added.
		 UserCredential mUserCredential=new UserCredential(mContext);
		 // type, name and area are placed in the login parameters and are also set on the task
		 // below.
		 List<NameValuePair> parames = mUserCredential.getLoginParam(username,pwd.toUpperCase(), type, name, area);
		 GetLoginClass moGet=new GetLoginClass(mContext,modeGet);
		 GetNetData mData=new GetNetData(moGet, moGet, parames, mContext, false);
		 // These setters run before execute so that the task already holds the values when it
		 // starts.
		 mData.setmType(type);
		 mData.setmName(name);
		 mData.setmArea(area);
		 
		 // Sent to the same address as the shorter login overload.
		 mData.execute("https://ngt.server.example/HttpIServiceMgr");
	 }

	 //用户名
	 public String getUserName(){
		 // Empty default that is returned if the preference read throws.
		 String userid="";
		 try
		 {
			// Any exception is swallowed, so the caller gets "" rather than an error.
			userid=PreferencesUtils.getSharePreStr(mContext, "USER_NAME");
		 }catch(Exception e)	 {
			 
		 }
		 // Returns the stored value, or "" when the read failed.
		 return userid;
	 }
	 
	 //菜单信息
	 public String getMenulist(){
		 // Empty default for the failure case, as in getUserName.
		 String menulist="";
		 try
		 {
			 // Reads the menu list stored under MENULIST; an exception leaves menulist as "".
			 menulist=PreferencesUtils.getSharePreStr(mContext, "MENULIST");
		 }catch(Exception e){
			 
		 }
		 // Returns whatever was read, or "" on failure.
		 return menulist;
	 }
	 
	 /**
	  * 从数据库取得日程安排和任务列表
	  * @param listData
	  * @param strDatetime
	  * @param iPos
	  * @param modeGet
	  */
	 public  void getTaskDataFromDb(ArrayList<TaskData> listData, String strDatetime,int iPos,HttpInterface modeGet){
		  
		 // Reads locally stored data instead of the network, using the same helper classes that
		 // the network schedule and task methods use.
		 try{
			 // The schedule helper gets a null callback, so only the task helper built next
			 // carries the caller's modeGet. Both helpers receive the same list, position and date
			 // string.
			 GetScheduleClass modeSchedule=new GetScheduleClass(mContext, null,listData,iPos,strDatetime);
			 // Runs first; if it throws, the task-list step below is skipped and the catch only
			 // prints the trace.
			 modeSchedule.getSechduleFromDb();
			 
			 // Built with the caller's callback and the same listData, iPos and strDatetime as the
			 // schedule helper above.
			 GetTaskListClass modeTask=new GetTaskListClass(mContext, modeGet,listData,iPos,strDatetime);
			 modeTask.getTaskListFromDb();
			 
		 }catch(Exception e){
			 // Errors from either step end here and are only logged; the caller gets no callback
			 // from this method itself.
			 e.printStackTrace();
		 }
	 }
	 
	 
	 
	 //设备类的相关控制
	 
	 //获取设备信息的列表
	 public void  getDevicesInfo(HttpInterface modeGet){
		 // Stays null until the envelope is built, then holds a single pair.
		 List<NameValuePair> parames=null;
		 // The outer JSON envelope; its string form becomes the value of the "data" form field.
		 JSONObject parJson = new JSONObject();
		 try {
			     // command and commDesc carry the same value in this request.
			     parJson.put("command","equipmentInfo");
			     parJson.put("commDesc","equipmentInfo");
				 // The sid comes from the stored DEVICECODE; controlDevcies takes it as an
				 // argument instead.
				 parJson.put("sid",PreferencesUtils.getSharePreStr(mContext, "DEVICECODE"));
				 // An empty timeStamp is sent here, while changePwd and the task methods send
				 // Utils.GetTimeStamp().
				 parJson.put("timeStamp","");
				 // The stored EncodeStr goes with every envelope-style request.
				 parJson.put("encodeStr",PreferencesUtils.getSharePreStr(mContext, "EncodeStr"));
				 // The same fixed sim value appears in every envelope that has a sim key.
				 parJson.put("sim", "13800000000");
				 
				 // The nested data object carries the command-specific fields, here only the
				 // stored DEVICE_ID.
				 JSONObject data=new JSONObject();;
				 data.put("deviceid",PreferencesUtils.getSharePreStr(mContext, "DEVICE_ID"));
				 parJson.put("data",data);
				 
		 	}catch(JSONException e){
		 		e.printStackTrace();
		 	}
		 
		 
		 // Capacity 1 matches the single pair, whose value is the whole envelope as text, for
		 // example {"command":"equipmentInfo",...,"data":{"deviceid":"..."}}.
		 parames = new ArrayList<NameValuePair>(1);
		 parames.add(new BasicNameValuePair("data", parJson.toString()));
		 
		 // GetDevicesInfo also handles the replies to controlDevcies.
		 GetDevicesInfo moGet=new GetDevicesInfo(mContext, modeGet);
		 // Sent with the flag set to true, like the other device requests.
		 GetNetData mData=new GetNetData(moGet, moGet, parames, mContext, true);
		 mData.execute("https://ngt.server.example/HttpIServiceMgr");
		 
	 }
	 //控制设备功能
	 public void controlDevcies(String sid,String cmd,String outputid,HttpInterface modeGet){
          // Same envelope layout as getDevicesInfo, but sid, cmd and outputid come from the
          // caller.
          List<NameValuePair> parames=null;
          JSONObject parJson = new JSONObject();
          try {
				parJson.put("command", "equipmentControl");
				parJson.put("commDesc", "equipmentControl");
				// Uses the caller's sid instead of the stored DEVICECODE, so any device id can be
				// targeted.
				parJson.put("sid",sid);
				parJson.put("timeStamp","");
				// encodeStr is still the stored EncodeStr, whatever sid is passed.
				parJson.put("encodeStr",PreferencesUtils.getSharePreStr(mContext, "EncodeStr"));
				parJson.put("sim", "13800000000");

				// cmd and outputid are sent as given, with no checks on their values.
				JSONObject data = new JSONObject();
				data.put("cmd",cmd);
				data.put("outputid",outputid);
				parJson.put("data", data);

			} catch (JSONException e) { 
				// On a JSONException the partly built envelope is still sent.
				e.printStackTrace();
			}
          // Wrapped as the single "data" form field, as in getDevicesInfo.
          parames = new ArrayList<NameValuePair>(1);
          parames.add(new BasicNameValuePair("data", parJson.toString()));
          
          // Replies to control commands go through the same handler class as device-info queries.
          GetDevicesInfo moGet=new GetDevicesInfo(mContext, modeGet);
 		  // Flag true, the same as getDevicesInfo.
 		  GetNetData mData=new GetNetData(moGet, moGet, parames, mContext, true);
 		  mData.execute("https://ngt.server.example/HttpIServiceMgr");
 		  	 
	 }
	 
	 
	 //日程安排的相关控制
	 
	 //获取周日程
	 public void getSchedule(ArrayList<TaskData> listData,String strDatetime,int iPos,HttpInterface modeGet){
		 // Requests the schedule from the network for strDatetime; getTaskDataFromDb reads the
		 // same kind of data locally.
		 List<NameValuePair> parames=null;
		 JSONObject parJson = new JSONObject();
		 try {
				// Here command and commDesc differ: the command names the server query and
				// commDesc is "getSchedule".
				parJson.put("command", "schoolScheduleTimeSetQuery");
				parJson.put("commDesc", "getSchedule");
				// sid from the stored DEVICECODE.
				parJson.put("sid",PreferencesUtils.getSharePreStr(mContext, "DEVICECODE"));
				parJson.put("timeStamp","");
				parJson.put("encodeStr",PreferencesUtils.getSharePreStr(mContext, "EncodeStr"));
				parJson.put("sim", "13800000000");

				JSONObject data = new JSONObject();
				// The school id comes from SCHOOLID here, while setMoudle and the resource calls
				// use UNITCODE.
				data.put("schoolid",PreferencesUtils.getSharePreStr(mContext, "SCHOOLID"));
				// strDatetime is passed through unchanged; its format is whatever the caller
				// gives.
				data.put("datetime",strDatetime);
				parJson.put("data", data);

			} catch (JSONException e) {
				
				// A failed put is only logged and the request is still sent.
				e.printStackTrace();
			}
			// One pair, "data", holds the whole envelope.
			parames = new ArrayList<NameValuePair>(1);
			parames.add(new BasicNameValuePair("data", parJson.toString()));
	        // The schedule handler gets the caller's callback, the list, the position and the date
	        // string, the same arguments as in the local-database path.
	        GetScheduleClass moGetSchedule=new GetScheduleClass(mContext,modeGet,listData,iPos,strDatetime);
			// Flag true, unlike the task-list request.
			GetNetData mData=new GetNetData(moGetSchedule, moGetSchedule, parames, mContext, true);
			mData.execute("https://ngt.server.example/HttpIServiceMgr");
			
	 }
	 
	 //修改密码
	 public void changePwd(String userCode,String oldPwd,String newPwd,HttpInterface modeGet){
		  // The outer try swallows anything not caught inside, such as a failure in hashing or
		  // starting the task, with no log and no callback.
		  try {

		  // Envelope for the password update; data.operate marks which user field is being
		  // changed.
		  JSONObject parJson = new JSONObject();
		  List<NameValuePair> parames = null;
		  try {
				parJson.put("command", "userInfoUpdate");
				parJson.put("commDesc", "userInfoUpdate");
				parJson.put("sid",PreferencesUtils.getSharePreStr(mContext, "DEVICECODE"));
				// Unlike the device and schedule envelopes, this one carries a generated timestamp
				// under timeStamp.
				parJson.put("timeStamp", Utils.GetTimeStamp());
				parJson.put("encodeStr",PreferencesUtils.getSharePreStr(mContext, "EncodeStr"));
				parJson.put("sim", "13800000000");

				JSONObject data = new JSONObject();
				data.put("operate","PWD");
				data.put("username",userCode);
				// The old password is sent as the hash exactly as Utils.getMD5 returns it.
				data.put("password", Utils.getMD5(oldPwd));
				// The new password hash is upper-cased after hashing, so if getMD5 returned "a1b2"
				// it would be sent as "A1B2" while the old hash keeps its case. Login, by
				// contrast, upper-cases the plain password.
				data.put("newpassword", Utils.getMD5(newPwd).toUpperCase());
				parJson.put("data", data);


			} catch (JSONException e) {
			
				// A JSONException here is logged and the request continues with the keys added so
				// far.
				e.printStackTrace();
			}
			
			// Built outside the inner try so the request is sent even when a put failed.
			parames = new ArrayList<NameValuePair>(1);
			parames.add(new BasicNameValuePair("data", parJson.toString()));
			// GetChpwdClass receives the callback and handles the reply.
			GetChpwdClass moGet=new GetChpwdClass(mContext, modeGet);
			// Flag true.
			GetNetData mData=new GetNetData(moGet, moGet, parames, mContext, true);
	 	    mData.execute("https://ngt.server.example/HttpIServiceMgr");


	 	    	} catch (Exception e1) {

	 		}

	 }
	 
	 
	//获取任务信息 
	 public void getTaskList(ArrayList<TaskData> listData,String strStart,String strEnd,int iPos,HttpInterface modeGet){
		 // Queries tasks between strStart and strEnd; the handler below fills listData.
		 List<NameValuePair> parames=null;
		 JSONObject parJson = new JSONObject();
		
         try {
				parJson.put("command", "taskQuery");
				parJson.put("commDesc", "taskQuery");
				parJson.put("sid",PreferencesUtils.getSharePreStr(mContext, "DEVICECODE"));
				// This envelope and both task-control envelopes use the key TimeStamp, with a
				// capital T.
				parJson.put("TimeStamp", Utils.GetTimeStamp());
				parJson.put("encodeStr",PreferencesUtils.getSharePreStr(mContext, "EncodeStr"));
				parJson.put("sim", "13800000000");

				JSONObject data = new JSONObject();
				data.put("starttime",strStart);
				data.put("endtime", strEnd);
				// deviceid comes from the stored DEVICE_ID, not from the sid value.
				data.put("deviceid",PreferencesUtils.getSharePreStr(mContext, "DEVICE_ID"));
				// iPos of -1 selects infotype 0; any other value, for example 3, selects infotype
				// 1.
				if(iPos==-1){
					data.put("infotype",0);
				}else {
					data.put("infotype",1);
				}
				// The data object is attached only after infotype is chosen.
				parJson.put("data", data);

			} catch (JSONException e) {
			
				// On failure the partial envelope is still sent.
				e.printStackTrace();
			}
         
         // Single "data" field holding the envelope.
         parames = new ArrayList<NameValuePair>(1);
		 parames.add(new BasicNameValuePair("data", parJson.toString()));
		 // The handler gets strStart as its date argument; strEnd is only sent to the server.
		 GetTaskListClass moGet=new GetTaskListClass(mContext, modeGet,listData,iPos,strStart);
		 // Flag false here, unlike getSchedule.
		 GetNetData mData=new GetNetData(moGet, moGet, parames, mContext, false);
		 mData.execute("https://ngt.server.example/HttpIServiceMgr");
		 
	 }
	 
	 
	 //对任务信息进行类式控制
	 
	 public void controlTask(String strType,String comm,String taskid,String date,HttpInterface modeGet){
		 // Operates on one task; strType becomes the operator field and comm becomes commDesc.
		 List<NameValuePair> parames=null;
		 JSONObject parJson = new JSONObject();
				try {
					parJson.put("command", "taskControl");
					// commDesc comes from the caller here, not from a fixed string.
					parJson.put("commDesc", comm);
					parJson.put("sid",PreferencesUtils.getSharePreStr(mContext, "DEVICECODE"));
					// Timestamp key spelled TimeStamp, as in getTaskList.
					parJson.put("TimeStamp", Utils.GetTimeStamp());
					parJson.put("encodeStr",PreferencesUtils.getSharePreStr(mContext, "EncodeStr"));
					parJson.put("sim", "13800000000");

					JSONObject data = new JSONObject();
					// School id from SCHOOLID.
					data.put("schoolid",PreferencesUtils.getSharePreStr(mContext, "SCHOOLID"));
					data.put("taskid",taskid);
					data.put("operator",strType);
					// Only operators "C" and "R" carry a date. A null strType throws
					// NullPointerException, which the JSONException catch does not handle.
					if(strType.equals("C")||strType.equals("R")){
					 // Expects date as eight digits; a null date throws NullPointerException, and
					 // fewer than six characters makes insert throw
					 // StringIndexOutOfBoundsException.
					 StringBuilder sb=new StringBuilder(date);
					 // The dash at index 6 goes in first so that index 4 below still points into
					 // the untouched prefix: "12345678" becomes "123456-78" here.
					 sb.insert(6, "-");
					 // Then "123456-78" becomes "1234-56-78".
					 sb.insert(4,"-");
					 // The formatted date goes under taskdate; the batch variant uses the key
					 // date.
					 data.put("taskdate",sb.toString());
					}
					// Attached even when no date was added.
					parJson.put("data", data);

				} catch (JSONException e) { 
					
					// Logged only; the request still goes out.
					e.printStackTrace();
				}
				// Single "data" field with the envelope.
				parames = new ArrayList<NameValuePair>(1);
				parames.add(new BasicNameValuePair("data", parJson.toString()));
				// Replies are handled by GetTaskContolClass, which controlBatchTask uses as well.
				GetTaskContolClass moGetControl=new GetTaskContolClass(mContext, modeGet);
				// Flag false, like getTaskList.
				GetNetData mData=new GetNetData(moGetControl, moGetControl, parames, mContext, false);
				mData.execute("https://ngt.server.example/HttpIServiceMgr");
				
	 }
	 
	 //批量恢复和删除
		public void controlBatchTask(String strType,String comm,String taskid,String date,HttpInterface modeGet){
			
			 // Same steps as controlTask except for the command name and the key of the date
			 // field.
			 List<NameValuePair> parames=null;
			 JSONObject parJson = new JSONObject();
					try {
						// The batch command; taskid is sent as given, in whatever form the caller
						// joins several ids.
						parJson.put("command", "taskBatchControl");
						parJson.put("commDesc", comm);
						parJson.put("sid",PreferencesUtils.getSharePreStr(mContext, "DEVICECODE"));
						// Key spelled TimeStamp, like the single-task version.
						parJson.put("TimeStamp", Utils.GetTimeStamp());
						parJson.put("encodeStr",PreferencesUtils.getSharePreStr(mContext, "EncodeStr"));
						parJson.put("sim", "13800000000");

						JSONObject data = new JSONObject();
						// School id from SCHOOLID.
						data.put("schoolid",PreferencesUtils.getSharePreStr(mContext, "SCHOOLID"));
						data.put("taskid",taskid);
						data.put("operator",strType);
						// A date is added only for "C" or "R"; a null strType throws past the
						// JSONException catch.
						if(strType.equals("C")||strType.equals("R")){
						 // Same eight-digit expectation and failure cases as in controlTask.
						 StringBuilder sb=new StringBuilder(date);
						 // Inserting at 6 before 4 keeps the second index valid: "12345678"
						 // becomes "123456-78".
						 sb.insert(6, "-");
						 // And then "1234-56-78".
						 sb.insert(4,"-");
						 // Stored under date, not taskdate.
						 data.put("date",sb.toString());
						}
						parJson.put("data", data);

					} catch (JSONException e) { 
						
						// Logged only; the request is still sent.
						e.printStackTrace();
					}
					// Wrapped as the single "data" field.
					parames = new ArrayList<NameValuePair>(1);
					parames.add(new BasicNameValuePair("data", parJson.toString()));
					// Same handler class as controlTask.
					GetTaskContolClass moGetControl=new GetTaskContolClass(mContext, modeGet);
					// Flag false.
					GetNetData mData=new GetNetData(moGetControl, moGetControl, parames, mContext, false);
					mData.execute("https://ngt.server.example/HttpIServiceMgr");
				
			
		}
		
	//查询输出设备
	public  void equipmentOutPutQuery(ArrayList<HanHuaData> listDatas,HttpInterface modeGet){
		 // Queries the outputs of the stored device; the handler fills listDatas.
		 List<NameValuePair> parames=null;
		 JSONObject parJson = new JSONObject();
		 // This envelope has no timeStamp key at all.
		 try {
			 parJson.put("command","equipmentOutPutQuery");
			 parJson.put("commDesc","equipmentOutPutQuery");
			 // sid from DEVICECODE.
			 parJson.put("sid",PreferencesUtils.getSharePreStr(mContext, "DEVICECODE"));
			 parJson.put("encodeStr",PreferencesUtils.getSharePreStr(mContext, "EncodeStr"));
			 parJson.put("sim", "13800000000");
			 
			 JSONObject data=new JSONObject();
			 // Device id from the stored DEVICE_ID.
			 data.put("deviceid",PreferencesUtils.getSharePreStr(mContext, "DEVICE_ID"));
			 parJson.put("data", data);
			 
			 
		 }catch (JSONException e){
			 // Logged only; sending continues.
			 e.printStackTrace();
		 }
		     // Single "data" field.
		     parames = new ArrayList<NameValuePair>(1);
			 parames.add(new BasicNameValuePair("data", parJson.toString()));
				
			 // GetOutputClass receives the caller's list to fill along with the callback.
			 GetOutputClass outputClass=new GetOutputClass(mContext, modeGet, listDatas);
			 // Flag true.
			 GetNetData mData=new GetNetData(outputClass, outputClass, parames, mContext, true);
			 mData.execute("https://ngt.server.example/HttpIServiceMgr");
		}

	
	//切换天气模式
	 public void setMoudle(String date,String modelid,HttpInterface modeGet){
		 // Switches the model for a given date; modelid and date are passed through unchanged.
		 List<NameValuePair> parames=null;
		 JSONObject parJson = new JSONObject();
		 // No timeStamp key in this envelope.
		 try {
			     parJson.put("command","changeWeatherModel");
			     parJson.put("commDesc","changeWeatherModel");
				 parJson.put("sid",PreferencesUtils.getSharePreStr(mContext, "DEVICECODE"));
				 parJson.put("encodeStr",PreferencesUtils.getSharePreStr(mContext, "EncodeStr"));
				 parJson.put("sim", "13800000000");
				 
				 JSONObject data=new JSONObject();;
				 // schoolid is read from UNITCODE here, not from SCHOOLID as in the schedule and
				 // task calls.
				 data.put("schoolid",PreferencesUtils.getSharePreStr(mContext, "UNITCODE"));
				 // userid is the stored USER_NAME.
				 data.put("userid",PreferencesUtils.getSharePreStr(mContext, "USER_NAME"));
				 data.put("date", date);
				 data.put("modelid", modelid);
				 parJson.put("data",data);
				 
		 	}catch(JSONException e){
		 		// Logged only; the request is still sent.
		 		e.printStackTrace();
		 	}
		 
		 
		 // Single "data" field.
		 parames = new ArrayList<NameValuePair>(1);
		 parames.add(new BasicNameValuePair("data", parJson.toString()));
		 
		 // SetMoudle handles the reply.
		 SetMoudle moGet=new SetMoudle(mContext, modeGet);
		 // Flag true.
		 GetNetData mData=new GetNetData(moGet, moGet, parames, mContext, true);
		 mData.execute("https://ngt.server.example/HttpIServiceMgr");
		 
	 }

	 
	 //获取资源目录树
		public void getResDirList(HttpGetNetData.HttpGetInterFace getInterFace) {
			// Builds a GET query string by hand; everything here, including the preference
			// lookups, sits inside one try whose catch does nothing.
			try {
				String urlString = "https://ngt.server.example/rms/ks/getPublicTree.do?";
				// Fixed query values for the tree request, used as they stand.
				urlString += "listvo.bookCode=guangbo&listvo.flag=1&listvo.level=2";
				// Stored values are appended without URL encoding, so characters such as & or
				// spaces reach the URL unchanged.
				urlString += "&listvo.userCode="+PreferencesUtils.getSharePreStr(mContext, "USER_NAME");
				urlString += "&listvo.schoolCode="+PreferencesUtils.getSharePreStr(mContext, "UNITCODE");
				// HttpGetNetData with flag false fetches the URL and reports through getInterFace.
				new HttpGetNetData(getInterFace, mContext,false).execute(new String[]{urlString});
			} catch (Exception e) {
			
			}
		}
		
		//根据ID请求资源信息列表
		public void getResList(int i,String id,HttpGetNetData.HttpGetInterFace getInterFace) {
			// Paged resource list for one id, sent as JSON appended to the URL.
			try {
				String urlString = "https://ngt.server.example/rms/resource/publicResInfoUrl.do?jsonData=";
				JSONObject jObject = new JSONObject();
				jObject.put("rmsKsId", id);
				// page is the caller's page number and the page size is fixed at 10.
				jObject.put("page", i);
				jObject.put("pageCount", 10);
				jObject.put("userCode", PreferencesUtils.getSharePreStr(mContext, "USER_NAME"));
				jObject.put("schoolCode", PreferencesUtils.getSharePreStr(mContext, "UNITCODE"));
				// The JSON text is appended unencoded after jsonData=, for example
				// jsonData={"rmsKsId":"5","page":2,"pageCount":10,...}.
				urlString = urlString+jObject.toString();

				// Any exception while building or starting the request is swallowed.
				new HttpGetNetData(getInterFace, mContext,false).execute(new String[]{urlString});
			} catch (Exception e) {
			
			}
		}
		
		/**
		 * 搜索资源 
		 * @param i  页码
		 * @param title 标题
		 * @param getInterFace
		 */
		public void searchRes(int i,String title,HttpGetNetData.HttpGetInterFace getInterFace) {
			// Same endpoint and layout as getResList, but with a fixed rmsKsId and a title filter.
			try {
				String urlString = "https://ngt.server.example/rms/resource/publicResInfoUrl.do?jsonData=";
				JSONObject jObject = new JSONObject();
				jObject.put("rmsKsId", "guangbo");
				jObject.put("page", i);
				jObject.put("pageCount", 10);
				// The title is URL-encoded twice with the platform default charset, so "a b"
				// becomes "a+b" and then "a%2Bb".
				jObject.put("rmsTitle", URLEncoder.encode(URLEncoder.encode(title)));
				jObject.put("userCode", PreferencesUtils.getSharePreStr(mContext, "USER_NAME"));
				jObject.put("schoolCode", PreferencesUtils.getSharePreStr(mContext, "UNITCODE"));
				// The JSON itself is appended without further encoding.
				urlString = urlString+jObject.toString();
				// A failure anywhere above is swallowed silently.
				new HttpGetNetData(getInterFace, mContext,false).execute(new String[]{urlString});
			} catch (Exception e) {
		
			}
		}
		
		//收藏资源
		public void collectRes(String resId,String shaoCangType,HttpGetNetData.HttpGetInterFace getInterFace) {
			// Saves a resource as a favourite, with the JSON appended after data=.
			try {
				String urlString = "https://ngt.server.example/rms/phoneres/saveShouCangJson.do?data=";
				JSONObject jObject = new JSONObject();
				jObject.put("resId", resId);
				jObject.put("shaoCangType", shaoCangType);
				jObject.put("userCode", PreferencesUtils.getSharePreStr(mContext, "USER_NAME"));
				// The stored TRUENAME is URL-encoded twice, like the search title.
				jObject.put("userName", URLEncoder.encode(URLEncoder.encode(PreferencesUtils.getSharePreStr(mContext, "TRUENAME"))));
				jObject.put("schoolCode", PreferencesUtils.getSharePreStr(mContext, "UNITCODE"));
				// The JSON is appended without encoding.
				urlString = urlString+jObject.toString();
				new HttpGetNetData(getInterFace, mContext,false).execute(new String[]{urlString});
			} catch (Exception e) {
			
			}
		}
		
		//获取播放地址
		public void getPlayUrl(String resid,HttpGetNetData.HttpGetInterFace getIterFace) {
			// This overload reports through a callback and uses a different host from the
			// single-argument version.
			try {
				String urlString = "https://rms.cdn.example/rms/resplay/rmsCdnPlayPath.do?data=";
				JSONObject jObject = new JSONObject();
				jObject.put("schoolId", PreferencesUtils.getSharePreStr(mContext, "UNITCODE"));
				jObject.put("username", PreferencesUtils.getSharePreStr(mContext, "USER_NAME"));
				jObject.put("areaId",PreferencesUtils.getSharePreStr(mContext, "AREACODE"));
				jObject.put("rcode", resid);
				// type is sent as the string "1" here but as the number 1 in the other overload.
				jObject.put("type","1");
				// bodyId and cusip are sent as empty strings.
				jObject.put("bodyId", "");
				jObject.put("cusip", "");
				urlString = urlString+jObject.toString();		
				// GET request with flag false.
				new HttpGetNetData(getIterFace, mContext,false).execute(new String[]{urlString});
			} catch (Exception e) {
			
			}
		}
		
		
		//获取播放地址
		public String getPlayUrl(String resId) {
			// Default result when the request fails.
			String temp = "";
			try {
				// Only rcode and type are sent here; no user or school values.
				String urlString = "https://ngt.server.example/rms/resplay/rmsCdnPlayOnePath.do?data=";
				JSONObject jObject = new JSONObject();
				jObject.put("rcode", resId);
				jObject.put("type", 1);
				urlString = urlString+jObject.toString();
				// Unlike the other request methods, the reply comes back directly: whatever
				// getJson2 returns becomes the result.
				temp = new HttpGetJson().getJson2(urlString,mContext);
				
			} catch (Exception e) {
				// Any exception is logged and the result is reset to "".
				e.printStackTrace();
				temp = "";
			}
			// Returns the reply text, or "" on failure.
			return temp;
		}
		
		//获取行动检查列表
		public void getSafeTrainList(int page,HttpGetNetData.HttpGetInterFace getInterFace) {
			// Uses a smaller envelope (command, timeStamp, data only) sent as a GET query rather
			// than a posted form field.
			try {
				String urlString = "https://ngt.server.example/HttpIServiceMgr?data=";
				JSONObject jObject = new JSONObject();
				// The organisation code is the stored UNITCODE.
				jObject.put("yaOrgCode", PreferencesUtils.getSharePreStr(mContext, "UNITCODE"));
				JSONObject jObject2 = new JSONObject();
				jObject2.put("command","yuanJson");
				jObject2.put("timeStamp","");
				// The inner object is nested as data before the envelope is turned into text.
				jObject2.put("data", jObject);
				// The envelope is appended unencoded after data=.
				urlString = urlString+jObject2.toString();
				// Flag true here, while the other checks below pass false.
				new HttpGetNetData(getInterFace, mContext,true).execute(new String[]{urlString});
			} catch (Exception e) {
			
			}
		}
		
		//获取行动检查 状态(检查任务进度)
		public void getSafeStauts(String safeTrainId,HttpGetNetData.HttpGetInterFace getInterFace) {
			// Same small envelope as getSafeTrainList, asking for the status of one check id.
			try {
				String urlString = "https://ngt.server.example/HttpIServiceMgr?data=";
				JSONObject jObject = new JSONObject();
				jObject.put("yaCode", safeTrainId);
				// Adds the current user so the status is for this account.
				jObject.put("userCode", PreferencesUtils.getSharePreStr(mContext,"USER_NAME"));
				JSONObject jObject2 = new JSONObject();
				jObject2.put("command","yuanFlagJson");
				jObject2.put("timeStamp","");
				jObject2.put("data", jObject);
				// Appended raw to the URL.
				urlString = urlString+jObject2.toString();
				// Flag false.
				new HttpGetNetData(getInterFace, mContext,false).execute(new String[]{urlString});
			} catch (Exception e) {
			
			}
		}
		
		
		/**
		 * 获取行动检查的人员
		 * @param safeTrainId 行动检查ID
		 * @param getInterFace
		 */
		public void getContacts(String safeTrainId,HttpGetNetData.HttpGetInterFace getInterFace) { 
			// Lists the people for one check id; only yaCode is sent.
			try {
				String urlString = "https://ngt.server.example/HttpIServiceMgr?data=";
				JSONObject jObject = new JSONObject();
				jObject.put("yaCode", safeTrainId);
				JSONObject jObject2 = new JSONObject();
				// Command for the people list, inside the same small envelope.
				jObject2.put("command","yuanUserJson");
				jObject2.put("timeStamp","");
				jObject2.put("data", jObject);
				// Raw JSON appended to the query.
				urlString = urlString+jObject2.toString();
				// Flag false; errors are swallowed.
				new HttpGetNetData(getInterFace, mContext,false).execute(new String[]{urlString});
			} catch (Exception e) {
			
			}
		}
		
		/**
		 * 向服务器提交行动检查状态
		 * @param safeTarinId 行动检查ID
		 * @param exeId  人员ID
		 * @param command  状态  
		 * @param getInterFace
		 */
		public void safeTarinContrl(String safeTarinId,String exeId,String command,HttpGetNetData.HttpGetInterFace getInterFace){
			// Here the envelope is jObject and the payload jObject2, the reverse naming of the
			// methods above.
			try {
				String urlString = "https://ngt.server.example/HttpIServiceMgr?data=";
				JSONObject jObject = new JSONObject();
				jObject.put("command", "yuanRunJson");
				jObject.put("timeStamp","");
				JSONObject jObject2 = new JSONObject();
				jObject2.put("yaCode", safeTarinId);
				// exeId and command are passed through unchanged as yaExeCode and yaFlag.
				jObject2.put("yaExeCode",exeId);
				jObject2.put("yaFlag",command);
				// TRUENAME is URL-encoded once here, while collectRes encodes it twice.
				jObject2.put("userName",URLEncoder.encode(PreferencesUtils.getSharePreStr(mContext, "TRUENAME")));
				jObject2.put("userCode", PreferencesUtils.getSharePreStr(mContext, "USER_NAME"));
				// Organisation code from UNITCODE.
				jObject2.put("yaOrgCode", PreferencesUtils.getSharePreStr(mContext, "UNITCODE"));
				jObject.put("data",jObject2);
				// Envelope appended raw after data=.
				urlString = urlString+jObject.toString();
				// Flag false.
				new HttpGetNetData(getInterFace, mContext,false).execute(new String[]{urlString});
			} catch (Exception e) {
			
			}
		}
		
		/**
		 * 获取检查任务 过程
		 * @param safeId 某条行动检查id
		 * @param exeId
		 * @param getInterFace
		 * @param isSafe 为true时查询全部过程，否则查询当前用户的过程
		 */
		public void getSafeTask(String safeId,String exeId,HttpGetNetData.HttpGetInterFace getInterFace,boolean isSafe) {
			// isSafe picks between two commands with different payloads.
			try {
				String urlString = "https://ngt.server.example/HttpIServiceMgr?data=";
				JSONObject jObject = new JSONObject();
				JSONObject jObject2 = new JSONObject();
				
				// true sends only the check id under listGuoChengJson.
				if (isSafe) {
					jObject.put("yaCode", safeId);
					jObject2.put("command","listGuoChengJson");
					jObject2.put("timeStamp","");
					jObject2.put("data", jObject);
				} else {
					// false narrows to one executor and the current user, under
					// listUserGuoChengJson.
					jObject.put("yaCode", safeId);
					jObject.put("yazxCode", exeId);
					// The user comes from the stored USER_NAME, not from a parameter.
					jObject.put("yazxmxUserCode",PreferencesUtils.getSharePreStr(mContext, "USER_NAME"));
					jObject2.put("command","listUserGuoChengJson");
					jObject2.put("timeStamp","");
					jObject2.put("data", jObject);
				}
				// The envelope is built the same way in both branches and appended raw.
				urlString = urlString+jObject2.toString();
				// Flag false.
				new HttpGetNetData(getInterFace, mContext,false).execute(new String[]{urlString});
			} catch (Exception e) {
			
			}
		}
		/**
		 * 我的任务 
		 * @param userId
		 * @param contrlFlag
		 * @param getInterFace
		 */
		public void saveMyTask(String userId,String contrlFlag,HttpGetNetData.HttpGetInterFace getInterFace) {
			// Sends contrlFlag as yazxmxType and userId as yazxmxCode, with nothing read from
			// preferences.
			try {
				String urlString = "https://ngt.server.example/HttpIServiceMgr?data=";
				JSONObject jObject = new JSONObject();
				JSONObject jObject2 = new JSONObject();
				jObject.put("yazxmxType", contrlFlag);
				jObject.put("yazxmxCode",userId);
				// Command for saving one user process record.
				jObject2.put("command","saveUserGuoChengJson");
				jObject2.put("timeStamp","");
				jObject2.put("data", jObject);
				// Raw JSON appended to the query.
				urlString = urlString+jObject2.toString();
				// Flag false; exceptions are swallowed.
				new HttpGetNetData(getInterFace, mContext,false).execute(new String[]{urlString});
			} catch (Exception e) {
			
			}
		}
		
		/**
		 * 向服务器登记提交 检查过程中的一条数据
		 * @param safeTrainId 检查ID
		 * @param exeid 
		 * @param taskId 任务id
		 * @param flag 标志
		 * @param getInterFace
		 */
		public void saveSafeTask(String safeTrainId,String exeid,String taskId,String flag,HttpGetNetData.HttpGetInterFace getInterFace) {
			// Records one step of a check, with ids from the caller and user details from
			// preferences.
			try {
				String urlString = "https://ngt.server.example/HttpIServiceMgr?data=";
				JSONObject jObject = new JSONObject();
				JSONObject jObject2 = new JSONObject();
				jObject.put("yaCode", safeTrainId);
				jObject.put("yazxCode", exeid);// 执行人
				jObject.put("yagcCode", taskId);// 任务id
				jObject.put("yazxmxType", flag);
				// The executor's user code is the stored USER_NAME.
				jObject.put("yazxmxUserCode",PreferencesUtils.getSharePreStr(mContext, "USER_NAME")); // 执行人的userCode
				// TRUENAME is URL-encoded once, as in safeTarinContrl.
				jObject.put("yazxmxUserName",URLEncoder.encode(PreferencesUtils.getSharePreStr(mContext, "TRUENAME")));// userName
				// Organisation from UNITCODE.
				jObject.put("yaOrgCode", PreferencesUtils.getSharePreStr(mContext, "UNITCODE"));

				// Envelope with an empty timeStamp.
				jObject2.put("command", "saveGuoChengJson");
				jObject2.put("timeStamp", "");
				jObject2.put("data", jObject);
				// Appended raw after data=.
				urlString = urlString + jObject2.toString();
				// Flag false.
				new HttpGetNetData(getInterFace, mContext,false).execute(new String[] {urlString });
			} catch (Exception e) {
			
			}
		}
		
		
		
		//农业知识获取农业资源信息
		public void getNongYeZiYuan(String token,String page,String classifyid,String typeid,String usercode,String username,String schoolid,HttpGetNetData.HttpGetInterFace getInterFace) {
			// POST variant: the JSON goes into a "data" form field rather than into the URL.
			try {
				String urlString = "https://ngt.server.example/rms/iphoneInterface/iphoneServlet.do";
				JSONObject jObject = new JSONObject();
				// serviceCode selects the operation on this shared servlet address.
				jObject.put("serviceCode", "resSearch_nongye");
				jObject.put("token", token);
				// page and pageCount are sent as strings, unlike the numeric values in getResList.
				jObject.put("page", page);
				jObject.put("pageCount", "10");
				jObject.put("bookCode", "nyzy");
				jObject.put("classifyId", classifyid);
				jObject.put("subId", typeid);
				jObject.put("userCode", usercode);
				// username is URL-encoded twice with explicit UTF-8, so "a b" becomes "a+b" and
				// then "a%2Bb".
				jObject.put("userName", URLEncoder.encode(URLEncoder.encode(username,"UTF-8"),"UTF-8"));
				jObject.put("schoolId", schoolid);
				
				// One form pair holding the JSON text.
				List<NameValuePair> parames = new ArrayList<NameValuePair>(1);
				parames.add(new BasicNameValuePair("data", jObject.toString()));
				// HttpPostNetData takes the same callback type as the GET task, with flag false.
				HttpPostNetData mData=new HttpPostNetData(getInterFace, mContext,false,parames);
				mData.execute(new String[]{urlString});
			} catch (Exception e) {
			
			}
		}
		
		//农业知识获取农业资源左侧栏目信息
		public void getNongYeZiYuanZhouQi(String token,String subid,HttpGetNetData.HttpGetInterFace getInterFace) {
			// Same servlet; only token and classifyId go with the service code.
			try {
				String urlString = "https://ngt.server.example/rms/iphoneInterface/iphoneServlet.do";
				JSONObject jObject = new JSONObject();
				jObject.put("serviceCode", "resClassify_zhouqi");
				jObject.put("token", token);
				// The subid parameter is sent under the key classifyId.
				jObject.put("classifyId", subid);

				List<NameValuePair> parames = new ArrayList<NameValuePair>(1);
				parames.add(new BasicNameValuePair("data", jObject.toString()));
				// POST with flag false; errors are swallowed.
				HttpPostNetData mData=new HttpPostNetData(getInterFace, mContext,false,parames);
				mData.execute(new String[]{urlString});
			} catch (Exception e) {
			
			}
		}
		
		//获取我的订阅分类
		public void getMySub(String usercode,String token,HttpGetNetData.HttpGetInterFace getInterFace) {
			// Plain form pairs with no JSON wrapper.
			try {
				String urlString = "https://ngt.server.example/getMySubList.action";
				List<NameValuePair> parames = new ArrayList<NameValuePair>(1);
				parames.add(new BasicNameValuePair("usercode",usercode));
				parames.add(new BasicNameValuePair("token",token));
				// POST with flag false.
				HttpPostNetData mData=new HttpPostNetData(getInterFace, mContext,false,parames);
				mData.execute(new String[]{urlString});
			} catch (Exception e) {
			
			}
		}
		
		//删除订阅分类
		public void delMySub(String subid,String usercode,HttpGetNetData.HttpGetInterFace getInterFace) {
			// Two plain form pairs identifying the subscription and the user.
			try {
				String urlString = "https://ngt.server.example/deleteMySub.action";
				List<NameValuePair> parames = new ArrayList<NameValuePair>(1);
				parames.add(new BasicNameValuePair("subid",subid));
				parames.add(new BasicNameValuePair("usercode",usercode));

				HttpPostNetData mData=new HttpPostNetData(getInterFace, mContext,false,parames);
				// POST; exceptions are swallowed.
				mData.execute(new String[]{urlString});
			} catch (Exception e) {
			
			}
		}
		
		//订阅分类
		public void savaMySub(String grade,String gradename,String team,String teamname,String course,String orgid,String token,HttpGetNetData.HttpGetInterFace getInterFace) {
			// Sends one subscription wrapped in a JSON array with exactly one element.
			try {
				String urlString = "https://ngt.server.example/saveOrUpdateMySub.action";
				JSONArray jsonArray =new JSONArray();
				JSONObject object = new JSONObject();
				object.put("grade", grade);
				object.put("token", token);
				object.put("gradename", gradename);
				object.put("team", team);
				object.put("teamname", teamname);
				object.put("course", course);
				object.put("orgid", orgid);
				// The array always holds just this object.
				jsonArray.put(object);
				
				List<NameValuePair> parames = new ArrayList<NameValuePair>(1);
				// The array text is posted under courseset.coursename, not under data.
				parames.add(new BasicNameValuePair("courseset.coursename",jsonArray.toString()));

				HttpPostNetData mData=new HttpPostNetData(getInterFace, mContext,false,parames);
				// POST with flag false.
				mData.execute(new String[]{urlString});
			} catch (Exception e) {
			
			}
		}
		
		
		//取消资源订阅
		public void delServerNumber(String jid,String token,String node,HttpGetNetData.HttpGetInterFace getInterFace) {
			// Plain form pairs; jid is sent both as jid and as from.
			try {
				String urlString = "https://ngt.server.example/del_memberfrompubsub.action";
				List<NameValuePair> parames = new ArrayList<NameValuePair>(1);
				parames.add(new BasicNameValuePair("jid", jid));
				parames.add(new BasicNameValuePair("token", token));
				parames.add(new BasicNameValuePair("node", node));
				// from repeats the jid argument.
				parames.add(new BasicNameValuePair("from", jid));

				HttpPostNetData mData=new HttpPostNetData(getInterFace, mContext,false,parames);
				// POST; exceptions are swallowed.
				mData.execute(new String[]{urlString});
			} catch (Exception e) {
			
			}
		}
		
		//资源订阅
		public void addServerNumber(String jid,String token,String node,HttpGetNetData.HttpGetInterFace getInterFace) {
			// Same form layout as delServerNumber, with type fixed to "1" in place of from.
			try {
				String urlString = "https://ngt.server.example/add_membertopubsub.action";
				List<NameValuePair> parames = new ArrayList<NameValuePair>(1);
				parames.add(new BasicNameValuePair("jid", jid));
				parames.add(new BasicNameValuePair("token", token));
				parames.add(new BasicNameValuePair("node", node));
				parames.add(new BasicNameValuePair("type", "1"));

				HttpPostNetData mData=new HttpPostNetData(getInterFace, mContext,false,parames);
				// POST with flag false.
				mData.execute(new String[]{urlString});
			} catch (Exception e) {
			
			}
		}

		//订阅列表
		public void getServerList(String publictype,String channelid,String page,String textword,String jid,HttpGetNetData.HttpGetInterFace getInterFace) {
			// Search parameters posted as plain form pairs; textword is sent as title and page as
			// pageIndex.
			try {
				String urlString = "https://ngt.server.example/search_pubsub.action";
				List<NameValuePair> parames = new ArrayList<NameValuePair>(1);
				parames.add(new BasicNameValuePair("channelid", channelid));
				parames.add(new BasicNameValuePair("jid", jid));
				parames.add(new BasicNameValuePair("title", textword));
				parames.add(new BasicNameValuePair("pageIndex", page));
				
				HttpPostNetData mData=new HttpPostNetData(getInterFace, mContext,false,parames);
				// POST; exceptions are swallowed.
				mData.execute(new String[]{urlString});
			} catch (Exception e) {
			
			}
		}
	
		//农业知识获取农业知识列表
		public void getRmisList(String token,String usercode,String username,String schoolid,HttpGetNetData.HttpGetInterFace getInterFace) {
			// Servlet request for the category list with fixed bookCode and level values.
			try {
				String urlString = "https://ngt.server.example/rms/iphoneInterface/iphoneServlet.do";
				JSONObject jObject = new JSONObject();
				jObject.put("serviceCode", "resClassify_nongyetype");
				jObject.put("token", token);
				jObject.put("userCode", usercode);
				// username is double-encoded with UTF-8 before it goes into the JSON.
				jObject.put("userName",URLEncoder.encode(URLEncoder.encode(username,"UTF-8"),"UTF-8"));
				jObject.put("schoolId", schoolid);
				jObject.put("bookCode", "nyfl");
				// The level key is spelled lever and valued "2" here; getResClassify sends "1".
				jObject.put("lever", "2");

				List<NameValuePair> parames = new ArrayList<NameValuePair>(1);
				parames.add(new BasicNameValuePair("data", jObject.toString()));
				// POST with flag false.
				HttpPostNetData mData=new HttpPostNetData(getInterFace, mContext,false,parames);
				mData.execute(new String[]{urlString});
			} catch (Exception e) {
			
			}
		}

		//农业知识根据科目ID获取信息
		public void getKsImageById(String id,String token,String usercode,String username,String schoolid,HttpGetNetData.HttpGetInterFace getInterFace) {
			// Same fixed bookCode and lever as getRmisList, plus the ksId being asked about.
			try {
				String urlString = "https://ngt.server.example/rms/iphoneInterface/iphoneServlet.do";
				JSONObject jObject = new JSONObject();
				jObject.put("ksId", id);
				jObject.put("serviceCode", "resClassify_one");
				jObject.put("token", token);
				jObject.put("userCode", usercode);
				// Double UTF-8 encoding of the user name, as in the other servlet calls.
				jObject.put("userName",URLEncoder.encode(URLEncoder.encode(username,"UTF-8"),"UTF-8"));
				jObject.put("schoolId", schoolid);
				jObject.put("bookCode", "nyfl");
				jObject.put("lever", "2");

				List<NameValuePair> parames = new ArrayList<NameValuePair>(1);
				parames.add(new BasicNameValuePair("data", jObject.toString()));
				HttpPostNetData mData=new HttpPostNetData(getInterFace, mContext,false,parames);
				// POST; errors are swallowed.
				mData.execute(new String[]{urlString});
			} catch (Exception e) {
			
			}
		}

		
		//提交资源推荐记录
		public void getResShareHistory(String resid,String usercode,String username,String groupid,String groupname,HttpGetNetData.HttpGetInterFace getInterFace) {
			// Records a share: resource, sender and target group go into one JSON payload.
			try {
				String urlString = "https://ngt.server.example/rms/phoneres/saveTuiJianJson.do";
				JSONObject jObject = new JSONObject();
				jObject.put("resId", resid);
				jObject.put("userCode", usercode);
				// Both names are double-encoded with UTF-8.
				jObject.put("userName",URLEncoder.encode(URLEncoder.encode(username,"UTF-8"),"UTF-8"));
				jObject.put("groupId", groupid);
				// The group name key is spelled goroupName and is sent as it stands.
				jObject.put("goroupName",URLEncoder.encode(URLEncoder.encode(groupname,"UTF-8"),"UTF-8"));

				List<NameValuePair> parames = new ArrayList<NameValuePair>(1);
				parames.add(new BasicNameValuePair("data", jObject.toString()));
				HttpPostNetData mData=new HttpPostNetData(getInterFace, mContext,false,parames);
				// POST with flag false.
				mData.execute(new String[]{urlString});
			}
			catch (Exception e) {
			
			}
		}

		/**
		 * Sends a share message to a node as plain form pairs, with the text assembled here.
		 */
		public void getShareRes(String usercode,String node,String title,String url,String username,String pic,HttpGetNetData.HttpGetInterFace getInterFace) {
			try {
				String urlString = "https://ngt.server.example/get_messagesend.action";
				// Formats the current time in the device's default time zone, for example 2-digit
				// month and day with a 24-hour clock.
				SimpleDateFormat dfs=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

				List<NameValuePair> parames = new ArrayList<NameValuePair>(1);
				// type is fixed to "22" and jid is sent empty, while from carries usercode.
				parames.add(new BasicNameValuePair("type", "22"));
				parames.add(new BasicNameValuePair("from", usercode));
				parames.add(new BasicNameValuePair("jid", ""));
				parames.add(new BasicNameValuePair("node", node));
				// The message joins username, the formatted time and the title in 《》 marks, then
				// double-encodes the whole text with UTF-8.
				parames.add(new BasicNameValuePair("content",  URLEncoder.encode(URLEncoder.encode(username+"于"+dfs.format(new   Date())+"向您推荐了《"+title+"》资源","UTF-8"),"UTF-8")));
				// The title alone, in the same marks, also double-encoded.
				parames.add(new BasicNameValuePair("title", URLEncoder.encode(URLEncoder.encode("《"+title+"》","UTF-8"),"UTF-8")));
				// url is sent as given, without encoding.
				parames.add(new BasicNameValuePair("url", url));
				// Pic is double-encoded; a null pic throws inside encode and the catch drops the
				// request.
				parames.add(new BasicNameValuePair("Pic", URLEncoder.encode(URLEncoder.encode(pic,"UTF-8"),"UTF-8")));

				HttpPostNetData mData=new HttpPostNetData(getInterFace, mContext,false,parames);
				// POST with flag false.
				mData.execute(new String[]{urlString});
			}
			catch (Exception e) {
			
			}
		}

		//删除收藏资源
		public void getDeletRestoreRes(String token,String shoucangid,HttpGetNetData.HttpGetInterFace getInterFace) {
			// Servlet call that deletes a favourite by its id.
			try {
				String urlString = "https://ngt.server.example/rms/iphoneInterface/iphoneServlet.do";
				JSONObject jObject = new JSONObject();
				jObject.put("token", token);
				jObject.put("shouCangId", shoucangid);
				jObject.put("serviceCode", "resCollection_delete");

				List<NameValuePair> parames = new ArrayList<NameValuePair>(1);
				parames.add(new BasicNameValuePair("data", jObject.toString()));
				HttpPostNetData mData=new HttpPostNetData(getInterFace, mContext,false,parames);
				// POST; exceptions are swallowed.
				mData.execute(new String[]{urlString});
			}
			catch (Exception e) {
			
			}
		}
		
		//查询是否是收藏的资源
		public void getIsRestoreRes(String token,String resid,String usercode,HttpGetNetData.HttpGetInterFace getInterFace) {
			// Asks whether this user has saved resid as a favourite.
			try {
				String urlString = "https://ngt.server.example/rms/iphoneInterface/iphoneServlet.do";
				JSONObject jObject = new JSONObject();
				jObject.put("token", token);
				jObject.put("userCode", usercode);
				
				jObject.put("serviceCode", "resCollection_user");
				jObject.put("resId", resid);
				
				List<NameValuePair> parames = new ArrayList<NameValuePair>(1);
				parames.add(new BasicNameValuePair("data", jObject.toString()));
				HttpPostNetData mData=new HttpPostNetData(getInterFace, mContext,false,parames);
				// POST with flag false.
				mData.execute(new String[]{urlString});
			}
			catch (Exception e) {
			
			}
		}
		
		//按服务码对资源执行操作
		public void getResourceRestore(String servicecode,String token,String resid,String usercode,String username,String schoolid,HttpGetNetData.HttpGetInterFace getInterFace) {
			// The caller chooses the serviceCode, so one payload shape serves several resource
			// operations.
			try {
				String urlString = "https://ngt.server.example/rms/iphoneInterface/iphoneServlet.do";
				JSONObject jObject = new JSONObject();
				jObject.put("token", token);
				jObject.put("userCode", usercode);
				jObject.put("serviceCode", servicecode);
				jObject.put("resId", resid);
				// User name double-encoded with UTF-8.
				jObject.put("userName",URLEncoder.encode(URLEncoder.encode(username,"UTF-8"),"UTF-8"));
				jObject.put("schoolId", schoolid);

				List<NameValuePair> parames = new ArrayList<NameValuePair>(1);
				parames.add(new BasicNameValuePair("data", jObject.toString()));
				HttpPostNetData mData=new HttpPostNetData(getInterFace, mContext,false,parames);
				// POST; exceptions are swallowed.
				mData.execute(new String[]{urlString});
			}
			catch (Exception e) {
			
			}
		}
		/**
		 * Fetches a dictionary list whose parent is texttype, sent under the key parentcode.
		 */
		public void getNewsCategory(String texttype,String usercode,String token,String schoolcode,HttpGetNetData.HttpGetInterFace getInterFace) {
			try {
				String urlString = "https://ngt.server.example/interface/get_dictlist.action";
				List<NameValuePair> parames = new ArrayList<NameValuePair>(1);
				parames.add(new BasicNameValuePair("usercode", usercode));
				parames.add(new BasicNameValuePair("token", token));
				parames.add(new BasicNameValuePair("schoolcode", schoolcode));
				parames.add(new BasicNameValuePair("parentcode", texttype));

				HttpPostNetData mData=new HttpPostNetData(getInterFace, mContext,false,parames);
				// POST with flag false.
				mData.execute(new String[]{urlString});
			}
			catch (Exception e) {
			
			}
		}
		
		//添加评论
		public void getResourceAddDesc(String token,String resid,String usercode,String username,String schoolid,String resdesc,HttpGetNetData.HttpGetInterFace getInterFace) {
			// Posts a comment on a resource through the servlet.
			try {
				String urlString = "https://ngt.server.example/rms/iphoneInterface/iphoneServlet.do";
				JSONObject jObject = new JSONObject();
				jObject.put("token", token);
				jObject.put("userCode", usercode);
				jObject.put("resId", resid);
				jObject.put("serviceCode", "resPingJia_add");
				// The user name is encoded once here, unlike the double encoding in the
				// neighbouring servlet calls.
				jObject.put("userName",URLEncoder.encode(username,"UTF-8"));
				jObject.put("schoolId", schoolid);
				// The comment text is double-encoded with UTF-8.
				jObject.put("resDesc",URLEncoder.encode(URLEncoder.encode(resdesc,"UTF-8"),"UTF-8"));

				List<NameValuePair> parames = new ArrayList<NameValuePair>(1);
				parames.add(new BasicNameValuePair("data", jObject.toString()));
				HttpPostNetData mData=new HttpPostNetData(getInterFace, mContext,false,parames);
				// POST; errors are swallowed.
				mData.execute(new String[]{urlString});
			}
			catch (Exception e) {
			
			}
		}
		
		//获取评论列表
		public void getResourceDescList(String token,String resid,String page,String usercode,String username,String pagecount,String schoolid,HttpGetNetData.HttpGetInterFace getInterFace) {
			// Paged comment list; page and pagecount are passed as strings.
			try {
				String urlString = "https://ngt.server.example/rms/iphoneInterface/iphoneServlet.do";
				JSONObject jObject = new JSONObject();
				jObject.put("token", token);
				jObject.put("page", page);
				jObject.put("resId", resid);
				jObject.put("schoolId", schoolid);
				jObject.put("serviceCode", "resPingJia_list");
				jObject.put("pageCount", pagecount);
				jObject.put("userCode", usercode);
				// User name double-encoded with UTF-8.
				jObject.put("userName",URLEncoder.encode(URLEncoder.encode(username,"UTF-8"),"UTF-8"));

				List<NameValuePair> parames = new ArrayList<NameValuePair>(1);
				parames.add(new BasicNameValuePair("data", jObject.toString()));
				HttpPostNetData mData=new HttpPostNetData(getInterFace, mContext,false,parames);
				// POST with flag false.
				mData.execute(new String[]{urlString});
			}
			catch (Exception e) {
			
			}
		}
		
		//获取通知已读列表
		public void getNotifyReadedList(String url,String messageid,String page,String token,String toread,HttpGetNetData.HttpGetInterFace getInterFace) {
			// The caller supplies the full URL, so one method can target different endpoints.
			try {
				String urlString = url;
				List<NameValuePair> parames = new ArrayList<NameValuePair>(1);
				// The message id goes under the nested key boxmessage.messageid.
				parames.add(new BasicNameValuePair("boxmessage.messageid", messageid));
				parames.add(new BasicNameValuePair("pageIndex", page));
				parames.add(new BasicNameValuePair("toread", toread));
				parames.add(new BasicNameValuePair("token", token));

				// POST with flag false; no URL check is made.
				new HttpPostNetData(getInterFace, mContext,false,parames).execute(new String[]{urlString});
			}
			catch (Exception e) {
			
			}
		}
		
		//获取通知已回复人列表
		public void getNotifyReplayList(String url,String messageid,String page,String token,HttpGetNetData.HttpGetInterFace getInterFace) {
			// Like getNotifyReadedList but without the toread pair.
			try {
				String urlString = url;
				List<NameValuePair> parames = new ArrayList<NameValuePair>(1);
				parames.add(new BasicNameValuePair("boxmessage.messageid", messageid));
				parames.add(new BasicNameValuePair("pageIndex", page));
				parames.add(new BasicNameValuePair("token", token));
				// POST to the caller's URL.
				new HttpPostNetData(getInterFace, mContext,false,parames).execute(new String[]{urlString});
			}
			catch (Exception e) {
			
			}
		}
		
		//获取通知回复消息所有人数
		public void getNotifyReplayCount(String url,String messageid,String readjid,String token,HttpGetNetData.HttpGetInterFace getInterFace) {
			// Sends the message id and readjid to the caller's URL.
			try {
				String urlString = url;
				List<NameValuePair> parames = new ArrayList<NameValuePair>(1);
				parames.add(new BasicNameValuePair("boxmessage.messageid", messageid));
				parames.add(new BasicNameValuePair("readjid", readjid));
				parames.add(new BasicNameValuePair("token", token));
				// POST; exceptions are swallowed.
				new HttpPostNetData(getInterFace, mContext,false,parames).execute(new String[]{urlString});
			}
			catch (Exception e) {
			
			}
		}
		
		//向通知回复消息
		public void getNotifyReplay(String url,String messageid,String sendid,String readjid,String content,String token,HttpGetNetData.HttpGetInterFace getInterFace) {
			// Posts a reply under smsback.* keys to the caller's URL.
			try {
				String urlString = url;
				List<NameValuePair> parames = new ArrayList<NameValuePair>(1);
				parames.add(new BasicNameValuePair("smsback.messageid", messageid));
				parames.add(new BasicNameValuePair("smsback.sendid", sendid));
				// content is sent as given, without the URL encoding used for other free text.
				parames.add(new BasicNameValuePair("smsback.content", content));
				// readjid is sent under the key smsback.usercode.
				parames.add(new BasicNameValuePair("smsback.usercode", readjid));
				parames.add(new BasicNameValuePair("token", token));
				// POST with flag false.
				new HttpPostNetData(getInterFace, mContext,false,parames).execute(new String[]{urlString});
			}
			catch (Exception e) {
			
			}
		}
		 //获取资源分类
		public void getResClassify(String bookcode,String ksid,String token,HttpGetNetData.HttpGetInterFace getInterFace) {
			// Same servlet and service code as getRmisList, but level "1" and a caller-chosen
			// bookCode and ksId.
			try {
				String urlString = "https://ngt.server.example/rms/iphoneInterface/iphoneServlet.do";
				JSONObject jObject = new JSONObject();
				jObject.put("lever", "1");
				jObject.put("bookCode", bookcode);
				jObject.put("ksId", ksid);
				jObject.put("token", token);
				jObject.put("serviceCode", "resClassify_nongyetype");

				List<NameValuePair> parames = new ArrayList<NameValuePair>(1);
				parames.add(new BasicNameValuePair("data", jObject.toString()));
				HttpPostNetData mData=new HttpPostNetData(getInterFace, mContext,false,parames);
				// POST with flag false.
				mData.execute(new String[]{urlString});
			} catch (Exception e) {
				// Unlike most servlet calls, this one logs the exception.
				e.printStackTrace();
			
			}
		}
	 
    /**
     * Generic POST of caller-built pairs; the school list, school search and school video requests
     * go through here.
     */
    public   void getResListForData(String url,List<NameValuePair> parames,HttpGetNetData.HttpGetInterFace gif){
    	try {
			// Flag false; the callback receives the reply.
			new HttpPostNetData(gif,mContext,false,parames).execute(new String[]{url});
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Same body as getResListForData.
     */
    public   void getNewsListForData(String url,List<NameValuePair> parames,HttpGetNetData.HttpGetInterFace gif){
    	try {
			// POST with flag false.
			new HttpPostNetData(gif,mContext,false,parames).execute(new String[]{url});
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
	 /**
	  * 获取学校列表
	  * @param gif
	  * @param nowpage 第几页
	  */
	 public void getSchoolList(HttpGetNetData.HttpGetInterFace gif,int nowpage)
		{
			// Envelope-style request sent as a POST through getResListForData instead of
			// GetNetData.
			try{
				String url="https://ngt.server.example/HttpIServiceMgr";  
				JSONObject parJson = new JSONObject();
				// No sid or sim keys in this envelope.
				parJson.put("command", "schoolList");
				parJson.put("commDesc", "schoolList");
				parJson.put("timeStamp", "");
				parJson.put("encodeStr", PreferencesUtils.getSharePreStr(mContext, "EncodeStr"));
				JSONObject data = new JSONObject();
				data.put("username", PreferencesUtils.getSharePreStr(mContext, "USER_NAME"));
				// nowpage is the page number and the page size is fixed at 100.
				data.put("page", nowpage);
				data.put("pagecount", 100);
				parJson.put("data", data);
				List<NameValuePair> parames = new ArrayList<NameValuePair>(1);
				// The envelope becomes the single "data" field.
				parames.add(new BasicNameValuePair("data", parJson.toString()));

				
				// The callback here is the generic HTTP interface, not HttpInterface.
				getResListForData(url, parames, gif);
			}catch (Exception e) {
				
			}
		}
	 //查找学校
	 public void searchSchool(HttpGetNetData.HttpGetInterFace gif,String schoolname,int nowpage)
		{
			// Same as getSchoolList with a name filter, and without a timeStamp key.
			try{
				String url="https://ngt.server.example/HttpIServiceMgr";  
				JSONObject parJson = new JSONObject();
				parJson.put("command", "schoolSearch");
				parJson.put("commDesc", "schoolSearch");
				parJson.put("encodeStr", PreferencesUtils.getSharePreStr(mContext, "EncodeStr"));
				JSONObject data = new JSONObject();
				data.put("username", PreferencesUtils.getSharePreStr(mContext, "USER_NAME"));
				// schoolname is sent unencoded inside the JSON.
				data.put("schoolname", schoolname);
				data.put("page", nowpage);
				data.put("pagecount", 100);
				parJson.put("data", data);
				List<NameValuePair> parames = new ArrayList<NameValuePair>(1);
				parames.add(new BasicNameValuePair("data", parJson.toString()));

				
				// Sent through the same generic POST helper.
				getResListForData(url, parames, gif);
			}catch (Exception e) {
				
			}
		}

	 
	 //获取学校视频列表
	 public void getSchoolVideoList(HttpGetNetData.HttpGetInterFace gif,String schoolid)
		{
			// Video list for the given school id; the rest matches getSchoolList.
			try{
				String url="https://ngt.server.example/HttpIServiceMgr"; 
				JSONObject parJson = new JSONObject();
				parJson.put("command", "schoolVideoList");
				parJson.put("commDesc", "schoolVideoList");
				parJson.put("timeStamp", "");
				parJson.put("encodeStr", PreferencesUtils.getSharePreStr(mContext, "EncodeStr"));
				JSONObject data = new JSONObject();
				// The school id comes from the argument, not from preferences.
				data.put("schoolid", schoolid);
				parJson.put("data", data);
				List<NameValuePair> parames = new ArrayList<NameValuePair>(1);
				parames.add(new BasicNameValuePair("data", parJson.toString()));

				
				// Generic POST with flag false.
				getResListForData(url, parames, gif);
			}catch (Exception e) {
				
			}
		}
	 
	 
	 /**
	  * 当前平台的设备信息上报到服务
	  * @param phoneInfo 设备参数信息
	  */
	 public void reportSeverDevicesInfo(PhoneInfo phoneInfo){
		 // Reports device details as a GET query; any exception, including a null getter result,
		 // is only logged.
		 try{
			 String updateUrl="https://ngt.server.example/regphone.action";
			 updateUrl+="?phone.system=android";
			 // trim on a null user code throws, and the catch below drops the report.
			 updateUrl+="&phone.usercode="+phoneInfo.getUsercode().trim();
			 // Only systemversion and the system value are URL-encoded; the other fields are
			 // appended raw.
			 updateUrl+="&phone.systemversion="+URLEncoder.encode(phoneInfo.getSystemversion());
			 // The query now holds phone.system twice: the literal first, then this encoded value.
			 updateUrl+="&phone.system="+URLEncoder.encode(phoneInfo.getSystem());
			 updateUrl+="&phone.softvesion="+phoneInfo.getSoftvesion();
			 updateUrl+="&phone.network="+phoneInfo.getNetwork();
			 updateUrl+="&phone.uuid="+phoneInfo.getUuid();
			 updateUrl+="&phone.machinecode="+phoneInfo.getMachinecode();
			 updateUrl+="&phone.resolution="+phoneInfo.getResolution();
			 // A null callback is passed, so no caller is told about the reply.
			 new HttpGetNetData(null, mContext, false).execute(updateUrl);
		 }catch (Exception e) {
			 e.printStackTrace();
		}
		 
	 }
	 
	 /**
	  * Registration data posted as one JSON "data" field.
	  */
	 public void registerAccord(String area,String phone, String username, String password,
			 			String industryName, String industryScale, String industryUnit, String idCardPic,HttpGetNetData.HttpGetInterFace getInterFace) {
		try{
		 String url="https://ngt.server.example/registUser.action";
		 JSONObject parJson = new JSONObject();
		 
		 parJson.put("phone", phone);
		 parJson.put("username", username);
		 parJson.put("area", area);
		 // Only the MD5 hash of the password is sent.
		 parJson.put("password", MD5Util.MD5(password));
		 // TextUtils.isEmpty treats null and "" alike, so each optional field is left out in both
		 // cases; an industryName of "" adds no vchar7 key.
		 if (!TextUtils.isEmpty(industryName)) {
			 parJson.put("vchar7", industryName);
		}
		 if (!TextUtils.isEmpty(industryScale)) {
			 parJson.put("vchar8", industryScale);  
		}
		 if (!TextUtils.isEmpty(industryUnit)) {
			 parJson.put("vchar3", industryUnit);
		}
		 if (!TextUtils.isEmpty(idCardPic)) {
			 parJson.put("idcard_pic", idCardPic);
		}
		 // Single "data" pair holding the JSON.
		 List<NameValuePair> parames = new ArrayList<NameValuePair>(1);
		 parames.add(new BasicNameValuePair("data", parJson.toString()));
		 // POST with flag false; failures are logged.
		 new HttpPostNetData(getInterFace, mContext,false,parames).execute(url);
		}catch (Exception e) {
			e.printStackTrace();
		}
		
	 }
	
	
	 /**
	  * 获取省、市、区
	  * @param getInterFace
	  */
	 public void getLocation(HttpGetNetData.HttpGetInterFace getInterFace){
		// Fixed URL with no parameters.
		String url = "https://ngt.server.example/amis/getAreaJson.action";
		// Unlike its neighbours this call has no try block, so any exception reaches the caller.
		new HttpGetNetData(getInterFace, mContext,false).execute(new String[]{url});
	 }
	  
	 //获取某个帖子下面的回复列表
	 public void getMyQuestionDiscussList(String newstr,String startId,String num,String probid,String userCode,String token,HttpGetNetData.HttpGetInterFace getInterFace){
		 // Paged reply list for one post; probid identifies the post.
		 try {
		     String getUrl = "https://ngt.server.example/problemReplayList.action";
		     List<NameValuePair> parames = new ArrayList<NameValuePair>(1);
		     parames.add(new BasicNameValuePair("probid", probid));
		     parames.add(new BasicNameValuePair("newstr", newstr));
		     // startId is sent as startid even when null or empty.
		     parames.add(new BasicNameValuePair("startid", startId));
		     parames.add(new BasicNameValuePair("num", num));
		     parames.add(new BasicNameValuePair("usercode", userCode));
		     parames.add(new BasicNameValuePair("token", token));
		     // POST with flag false.
		     new HttpPostNetData(getInterFace, mContext,false,parames).execute(new String[]{getUrl});
		 } catch (Exception e) {
		     e.printStackTrace();
		 }
	}
	 
	 /**
	  * 好问列表
	  * @param newstr
	  * @param startId
	  * @param num
	  * @param type: 1 我的全部帖子   2 我的未回复的帖子  3 我的未采纳  6 我的已采纳
	  * @param QuestionTypeId 帖子的分类
	  * @param userCode
	  * @param token
	  * @param getInterFace
	  */
	 public void getMyQuestionList(String newstr,String startId,String num,String type,String QuestionTypeId,String userCode,String token,HttpGetNetData.HttpGetInterFace getInterFace){
		 // Post list filtered by type and category; QuestionTypeId is sent as probtype.
		 try {
		     String getUrl = "https://ngt.server.example/problemList.action";
		     List<NameValuePair> parames = new ArrayList<NameValuePair>(1);
		     parames.add(new BasicNameValuePair("newstr", newstr));
		     parames.add(new BasicNameValuePair("startid", startId));
		     parames.add(new BasicNameValuePair("num", num));
		     parames.add(new BasicNameValuePair("type", type));
		     parames.add(new BasicNameValuePair("probtype", QuestionTypeId));
		     parames.add(new BasicNameValuePair("usercode", userCode));
		     parames.add(new BasicNameValuePair("token", token));
		     // POST; exceptions are logged.
		     new HttpPostNetData(getInterFace, mContext,false,parames).execute(new String[]{getUrl});
		 } catch (Exception e) {
		     e.printStackTrace();
		 }
	}
	 
	 /**
	  * 帖子搜索
	  * @param content 搜索内容
	  * @param startId 开始id
	  * @param userCode
	  * @param token
	  * @param getInterFace
	  */
	public void searchMyQuestionList(String content,String startId,String userCode,String token,HttpGetNetData.HttpGetInterFace getInterFace){
		 // Search by content; startid is optional.
		 try {
		     String getUrl = "https://ngt.server.example/problemSearchList.action";
		     List<NameValuePair> parames = new ArrayList<NameValuePair>(1);
		     parames.add(new BasicNameValuePair("probcontent", content));
		     // "".equals(null) is false, so a null startId reaches the null test and is skipped
		     // without throwing; "" is skipped too.
		     if(!"".equals(startId) && startId != null){
		    	 parames.add(new BasicNameValuePair("startid", startId));
		     }
		     parames.add(new BasicNameValuePair("usercode", userCode));
		     parames.add(new BasicNameValuePair("token", token));
		     // POST with flag false.
		     new HttpPostNetData(getInterFace, mContext,false,parames).execute(new String[]{getUrl});
		 } catch (Exception e) {
		     e.printStackTrace();
		 }
	}
	
	  /**
	   * 预约列表
	   * @param appcontent 预约标题
	   * @param newstr 最新标识 0 否，1是
	   * @param num  获取的数量（不能超过20）
	   * @param startid 开始id
	   * @param userCode
	   * @param token
	   * @param getInterFace
	   */
	 public void searchMyReservationList(String appcontent,String newstr,String num ,String startid,String userCode,String token,HttpGetNetData.HttpGetInterFace getInterFace){
		 // Title search over the booking list, with the same optional startid handling as post
		 // search.
		 try {
		     String getUrl = "https://ngt.server.example/appointList.action";
		     // The 6 is only the list's starting capacity; more pairs may be added.
		     List<NameValuePair> parames = new ArrayList<NameValuePair>(6);
		     parames.add(new BasicNameValuePair("appcontent", appcontent));
		     parames.add(new BasicNameValuePair("newstr", newstr));
		     parames.add(new BasicNameValuePair("num", num));
		     // Null and empty startid are both skipped.
		     if(!"".equals(startid) && startid != null){
		    	 parames.add(new BasicNameValuePair("startid", startid));
		     }
		     parames.add(new BasicNameValuePair("usercode", userCode));
		     parames.add(new BasicNameValuePair("token", token));
		     // POST; exceptions are logged.
		     new HttpPostNetData(getInterFace, mContext,false,parames).execute(new String[]{getUrl});
		 } catch (Exception e) {
		     e.printStackTrace();
		 }
		 
		 
	 }
	 
	 /**
	  * 预约列表
	  * @param newstr 最新标识 0 否，1是
	  * @param startid 开始id
	  * @param num  获取的数量（不能超过20）
	  * @param status 预约状态
	  * @param apptype 预约类型  1 我的全部预约    2 我的未回复的预约    3 我的已回复预约
	  * @param userCode
	  * @param token
	  * @param getInterFace
	  */
	 public void getMyReservationList(String newstr,String startid,String num,String status,String apptype,String userCode,String token,HttpGetNetData.HttpGetInterFace getInterFace){
		 
		 // Same booking endpoint as the title search, filtered by status and type instead of
		 // title.
		 try {
		     String getUrl = "https://ngt.server.example/appointList.action";
		     List<NameValuePair> parames = new ArrayList<NameValuePair>(1);
		     parames.add(new BasicNameValuePair("newstr", newstr));
		     // startid is always sent here, even when null.
		     parames.add(new BasicNameValuePair("startid", startid));
		     parames.add(new BasicNameValuePair("num", num));
		     // status is added only when it is non-null and non-empty.
		     if(status != null && !"".equals(status)){
		    	 parames.add(new BasicNameValuePair("status", status));
		     }
		     // apptype uses a length check; a null or empty value is left out.
		     if(apptype != null && apptype.length() > 0){
		    	 parames.add(new BasicNameValuePair("apptype", apptype));
		     }
		     parames.add(new BasicNameValuePair("usercode", userCode));
		     parames.add(new BasicNameValuePair("token", token));
		     // POST with flag false.
		     new HttpPostNetData(getInterFace, mContext,false,parames).execute(new String[]{getUrl});
		 } catch (Exception e) {
		     e.printStackTrace();
		 }
	 }
	 
	 /**
	     * 获取用户列表
	     * @param jid
	     * @param page
	     * @param count
	     * @param role:      要查询的用户类型
	     * @param fenleicode:    用户分类
	     * @param isAll
	     * @param areaId
	     * @param userCode
	     * @param token
	     * @param httpGetInterFace:    获取服务器返回的数据
	     */
	public void getUserList(String jid,String page,String count,String role,String fenleicode,String isAll,String areaId,String userCode,String token,HttpGetNetData.HttpGetInterFace httpGetInterFace){
		// Sends the search filters as plain form pairs; the two optional filters are left out when
		// null or empty.
		try {
		     String getUrl = "https://ngt.server.example/search_user.action";
		     List<NameValuePair> parames = new ArrayList<NameValuePair>(7);
		     parames.add(new BasicNameValuePair("jid", jid));
		     parames.add(new BasicNameValuePair("page", page));
		     parames.add(new BasicNameValuePair("count", count));
		     parames.add(new BasicNameValuePair("role", role));
		     parames.add(new BasicNameValuePair("isAll", isAll));
		     // The caller's code goes under loginUsercode.
		     parames.add(new BasicNameValuePair("loginUsercode", userCode));
		     // The null and empty tests keep a missing fenleicode out of the request.
		     if(!"".equals(fenleicode) && fenleicode != null){
		    	 parames.add(new BasicNameValuePair("fenleicode", fenleicode));
		     }
		     // areaId is sent under the lower-case key areaid.
		     if(!"".equals(areaId) && areaId != null){
		    	 parames.add(new BasicNameValuePair("areaid", areaId));
		     }
		     parames.add(new BasicNameValuePair("token", token));
		     // POST with flag false.
		     new HttpPostNetData(httpGetInterFace, mContext,false,parames).execute(new String[]{getUrl});
		 } catch (Exception e) {
		     e.printStackTrace();
		 }
	 }
	
	/**
	 * Posts jid and token to fetch one user's details.
	 */
	public void getUserInfo(String jid,String token,HttpGetNetData.HttpGetInterFace gif){
		try {
		     String UrlStr = "https://ngt.server.example/get_userinfo.action";
		     List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(5);
		     nameValuePairs.add(new BasicNameValuePair("jid", jid));
		     nameValuePairs.add(new BasicNameValuePair("token", token));
		     // POST; failures are logged.
		     new HttpPostNetData(gif, mContext,false,nameValuePairs).execute(new String[]{UrlStr});
		 } catch (Exception e) {
			 e.printStackTrace();
			 
		 }
	}
	
	 /**
	  * Paged replies within a circle; circleId is sent as circleReply.circle_id.
	  */
	 public void loadCircleDiscussList(String newstr,String startid,String num,String circleId,String usercode,String token,HttpGetNetData.HttpGetInterFace getInterFace) {
			try {
				String urlString = "https://ngt.server.example/circleReplayList.action";
				List<NameValuePair> parames = new ArrayList<NameValuePair>(1);
				parames.add(new BasicNameValuePair("newstr", newstr));
				parames.add(new BasicNameValuePair("startid", startid));
				parames.add(new BasicNameValuePair("num", num));
				parames.add(new BasicNameValuePair("circleReply.circle_id", circleId));
				parames.add(new BasicNameValuePair("usercode", usercode));
				parames.add(new BasicNameValuePair("token", token));

				// POST with flag false.
				new HttpPostNetData(getInterFace, mContext, false, parames).execute(new String[]{urlString});
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	 /**
	  * 获取圈子列表
	  */
	 public void loadCircleList(String newstr,String startid,String num,String type,String createUserAccount,String usercode,String token,HttpGetNetData.HttpGetInterFace getInterFace) {
			// Circle list; the creator filter is optional.
			try {
				String urlString = "https://ngt.server.example/circleList.action";
				List<NameValuePair> parames = new ArrayList<NameValuePair>(1);
				parames.add(new BasicNameValuePair("newstr", newstr));
				parames.add(new BasicNameValuePair("startid", startid));
				parames.add(new BasicNameValuePair("token", token));
				parames.add(new BasicNameValuePair("num", num));
				parames.add(new BasicNameValuePair("type", type));
				parames.add(new BasicNameValuePair("usercode", usercode));
				// The creator filter is added only when non-null and non-empty.
				if(createUserAccount != null && !"".equals(createUserAccount)){
					parames.add(new BasicNameValuePair("circle.create_user_account", createUserAccount));
				}
				
				// POST; exceptions are logged.
				new HttpPostNetData(getInterFace, mContext,false,parames).execute(new String[]{urlString});
				
			}catch (Exception e) {
				e.printStackTrace();
			}
		}

	 /**
	  * Only usercode and token are sent.
	  */
	 public void getMyClassList(String usercode,String token,HttpGetNetData.HttpGetInterFace getInterFace) {
			try {
				String urlString = "https://ngt.server.example/getMyClassList.action";
				List<NameValuePair> parames = new ArrayList<NameValuePair>(1);
				parames.add(new BasicNameValuePair("usercode", usercode));
				parames.add(new BasicNameValuePair("token", token));

				// POST with flag false.
				new HttpPostNetData(getInterFace, mContext,false,parames).execute(new String[]{urlString});
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	 
	 //////////////////////////////////////////////活动////////////////////////////////////////////
	 
	 /**
	  * 活动列表
	  * limit    获取的数量
	  * start    开始id
	  * readjid
	  * token
	  * getInterFace
	  */
	public void loadActivityList(String limit,String start,String readjid,String token,HttpGetNetData.HttpGetInterFace getInterFace) {
		// Paged activity list with limit and start.
		try {
			String urlString = "https://ngt.server.example//activity/client/activity/activityList.action";
			List<NameValuePair> parames = new ArrayList<NameValuePair>(1);
			parames.add(new BasicNameValuePair("limit", limit));
			parames.add(new BasicNameValuePair("readjid", readjid));
			parames.add(new BasicNameValuePair("token", token));
			parames.add(new BasicNameValuePair("start", start));

			// POST; exceptions are logged.
			new HttpPostNetData(getInterFace, mContext, false, parames).execute(new String[] { urlString });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	 
	 /**
	  * 活动回复列表
	  * activity_id 活动id
	  * type
	  * limit：获取数量
	  * start：从某个id开始
	  * readjid
	  * token
	  * getInterFace 获取服务器返回的数据
	  */
	public void loadEventReplyList(String activity_id,String type,String limit,String start,String readjid,String token,HttpGetNetData.HttpGetInterFace getInterFace) {
		// Replies for one activity, paged by limit and start.
		try {
			String urlString = "https://ngt.server.example/activity/client/reply/replyList.action";
			List<NameValuePair> parames = new ArrayList<NameValuePair>(1);
			parames.add(new BasicNameValuePair("activity_id", activity_id));
			parames.add(new BasicNameValuePair("type", type));
			parames.add(new BasicNameValuePair("limit", limit));
			parames.add(new BasicNameValuePair("readjid", readjid));
			parames.add(new BasicNameValuePair("token", token));
			parames.add(new BasicNameValuePair("start", start));

			// POST with flag false.
			new HttpPostNetData(getInterFace, mContext, false, parames).execute(new String[] { urlString });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 获取回复下面的回复列表 
	 * startId 某个id开始
	 * limit 每次获取的数量
	 * reply_id 回复某个具体id
	 * token
	 */
	public void loadReplyDiscuss(String startId,String limit,String reply_id,String userCode,String token,HttpGetNetData.HttpGetInterFace getInterFace){
		// Comments under one reply; userCode goes as readjid and startId as startid.
		try{
			
			String urlString = "https://ngt.server.example/activity/client/reply/commentList.action";
			List<NameValuePair> parames = new ArrayList<NameValuePair>(1);
			parames.add(new BasicNameValuePair("reply_id", reply_id));
			parames.add(new BasicNameValuePair("limit", limit));
			parames.add(new BasicNameValuePair("readjid", userCode));
			parames.add(new BasicNameValuePair("token", token));
			parames.add(new BasicNameValuePair("startid", startId));

			// POST; exceptions are logged.
			new HttpPostNetData(getInterFace, mContext, false, parames).execute(new String[] { urlString });
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Details of one activity; the id goes under activityBaseinfo.activity_id.
	 */
	public void getActivityInfo(String activityId,String userCode,String token,HttpGetNetData.HttpGetInterFace httpGetInterFace){
		try {
			String urlString = "https://ngt.server.example/activity/client/activity/activityDetail.action";
			List<NameValuePair> parames = new ArrayList<NameValuePair>(1);
			parames.add(new BasicNameValuePair("activityBaseinfo.activity_id", activityId));
			parames.add(new BasicNameValuePair("readjid", userCode));
			parames.add(new BasicNameValuePair("token", token));

			// POST with flag false; failures are logged.
			new HttpPostNetData(httpGetInterFace, mContext, false, parames).execute(new String[] { urlString });
		}catch(Exception e){
			e.printStackTrace();
		}
	} 
}
