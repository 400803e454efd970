/*
 * Uploads locally stored play-time logs on a background thread and removes them from the database
 * once the server accepts them. onHandleIntent acts only on flagTask PlayLog, then reports
 * resource logs (flagFrom 0), news logs (1), or both. Each report queries rows of its kind into
 * the list and uploads only when any were found. MyAsyEvent deletes the sent rows on success and
 * records a failure otherwise.
 */
package com.mx.torvazo.ngt.service;

import android.app.IntentService;
import android.content.Intent;

import com.mx.torvazo.Interceptor.AsyEvent;
import com.mx.torvazo.asynctask.RmsPlayLog;
import com.mx.torvazo.db.DBManager;
import com.mx.torvazo.model.PlayLogModel;

import java.util.ArrayList;
import java.util.List;

public class MyIntentService extends IntentService {
	private boolean mUploadFailed;

	public MyIntentService() {
		super("MyIntentService");
	}

	protected void onHandleIntent(Intent intent) {
		String flag = intent.getStringExtra("flagTask");
		if("PlayLog".equals(flag)){
			List<PlayLogModel> list = new ArrayList<PlayLogModel>();
			String flagFrom = intent.getStringExtra("flagFrom");
			if("0".equals(flagFrom)){//资源圈
				reportRms(list);
			}else if("1".equals(flagFrom)){//资讯类
				reportNews(list);
			}else{
				// The flag is reset before the combined upload so it reflects only this run; the
				// whole video play-time table is cleared only if no failure was recorded by the
				// time both reports return.
				mUploadFailed = false;
				reportRms(list);
				reportNews(list);
				//清空日志记录表
				if (!mUploadFailed)
					DBManager.Instance(getApplicationContext()).getTbPlayLog().delVideoPlayTimeLog();
			}
		}
		
	}

	/**
	 * 提交视频时长
	 * @param list
	 */
	private void reportNews(List<PlayLogModel> list) { 
		DBManager.Instance(getApplicationContext()).getTbPlayLog().queryPlayLogs(list,"1");
		if(list.size() != 0){
			new RmsPlayLog(getApplicationContext()).updateBrowsingTime(list, new MyAsyEvent());
		}
	}

	/**
	 * 提交视频时长
	 * @param list
	 */
	private void reportRms(List<PlayLogModel> list) { 
		DBManager.Instance(getApplicationContext()).getTbPlayLog().queryPlayLogs(list,"0");
		if(list.size() != 0){
			new RmsPlayLog(getApplicationContext()).rmsBrowsingTime(list, new MyAsyEvent());
		}
	}
	
	private class MyAsyEvent implements AsyEvent
	{

		@Override
		public void onStart()
		{
		}

		@Override
		public void onSuccess(Object object)
		{
			try
			{
				List<PlayLogModel> list = (List<PlayLogModel>)object;
				DBManager.Instance(getApplicationContext()).getTbPlayLog().delPlayLogs(list);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(Object object)
		{
			mUploadFailed = true;
		}
		
	}
}
