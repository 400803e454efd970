/*
 * Receives an image shared from another app through ACTION_SEND, resolves it to a file path, and
 * then lists contacts and groups so the user can pick a recipient. onCreate calls
 * shareFormOtherProg first, which stores the resolved path in the path field. The child-click
 * listener later reads that field to build a StudyMessage. Depending on the recipient's type and
 * level, it either sends the message at once and opens a chat screen, or hands the message to
 * MoreFormatActivity.
 */
package com.mx.torvazo.ngt.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ExpandableListView.OnGroupCollapseListener;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.mx.torvazo.adapter.MyExpandableAdapter;
import com.mx.torvazo.asynctask.SendMessageAsynEx;
import com.mx.torvazo.asynctask.SendNotifyMessageAsyn;
import com.mx.torvazo.db.DBManager;
import com.mx.torvazo.kernel.KernerHouse;
import com.mx.torvazo.model.StudyMessage;
import com.mx.torvazo.model.StudyRouster;
import com.mx.torvazo.ngt.R;
import com.mx.torvazo.notify.MoreFormatActivity;
import com.mx.torvazo.notify.NotificationChatActivity;
import com.mx.torvazo.utils.PreferencesUtils;
import com.mx.torvazo.view.MyPopUpWindow;

public class SystemShareingActivity extends Activity implements
		OnClickListener {
	private ExpandableListView eListView;
	private MyExpandableAdapter adapter;
	private ProgressDialog mProgressDialog;
	private MyPopUpWindow mPopupWindow;
	private RelativeLayout title;
	private ImageView search;
	private Uri imgUri;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to run before setContentView, or Android throws when the window
		// is configured.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.activity_systemshareing);
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		imgUri=bundle.getParcelable(Intent.EXTRA_STREAM);
		shareFormOtherProg() ;

		
		eListView = (ExpandableListView) findViewById(R.id.expand);
		adapter = new MyExpandableAdapter(this);
		eListView.setAdapter(adapter);
		eListView.setOnChildClickListener(new onChildClickListenerImpl());
		eListView.setOnGroupClickListener(new onGroupClickListenerImpl());
		eListView.setOnGroupExpandListener(new onGroupExpandListenerImpl());
		eListView.setOnGroupCollapseListener(new onGroupCollapseListenerImpl());
		eListView.setGroupIndicator(null);

		findViewById(R.id.back).setOnClickListener(this);
		title = (RelativeLayout) findViewById(R.id.title);
		search = (ImageView) findViewById(R.id.search);
		search.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				mPopupWindow = new MyPopUpWindow(
						SystemShareingActivity.this, 1);
				mPopupWindow.showAsDropDown(title, 0, -title.getHeight());
			}
		});
	}

	/**
	 * Filesystem path of the shared image, set by shareFormOtherProg; it stays empty for any share
	 * without EXTRA_STREAM and is copied into every message built on a child click.
	 */
	private String path = "";

	private void shareFormOtherProg() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		String action = intent.getAction();

		// Only an ACTION_SEND with EXTRA_STREAM assigns path; a text share goes through the second
		// branch and leaves path empty.
		if (Intent.ACTION_SEND.equals(action)) {
			if (bundle.containsKey(Intent.EXTRA_STREAM)) {
				try {
					// 图片
					// 图片的路径Uri
					Uri uri = (Uri) bundle.getParcelable(Intent.EXTRA_STREAM);
					// 图片的路径String
					path = getRealPathFromURI(uri);
					System.out.println("path-->" + path);
				} catch (Exception e) {
					// On failure the error is logged, a short toast is shown and the activity
					// finishes, so no recipient can be picked without an image.
					Log.e(this.getClass().getName(), e.toString());
					Toast.makeText(this, "图片读取失败", Toast.LENGTH_SHORT).show();
					finish();
				}
			} else if (bundle.containsKey(Intent.EXTRA_TEXT)) {

			}
		}
	}

	// ---取得分享图片的路径---
	public String getRealPathFromURI(Uri contentUri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		// managedQuery ties the cursor's lifecycle to this activity; it asks only for the
		// MediaStore DATA column of the URI.
		Cursor cursor = managedQuery(contentUri, proj, null, null, null);
		if (cursor == null) {
			String imgpathString = contentUri.toString();
			String subusePath = imgpathString.substring(
					imgpathString.indexOf(":") + 3, imgpathString.length());
			Uri uri = Uri.parse(subusePath);
			return uri.toString();
		} else {
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			// The first row's DATA value is taken as the path.
			cursor.moveToFirst();
			return cursor.getString(column_index);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			finish();
			break;
		}
	}

	private class onGroupClickListenerImpl implements OnGroupClickListener {
		public boolean onGroupClick(ExpandableListView parent, View v,
				int groupPosition, long id) {
			// Returning false lets the list expand or collapse the group itself.
			return false;
		}
	}

	/**
	 * 单击了好友列表，启动聊天界面
	 * 
	 */
	private class onChildClickListenerImpl implements OnChildClickListener {
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			try {
				// The indices go straight into KernerHouse's roster groups, so they point at the
				// tapped contact only while the list shows those groups in that same order.
				StudyRouster studyRouster = KernerHouse.instance()
						.getRousterGroup().get(groupPosition).getRousterList().get(childPosition);
				String mJid = studyRouster.getJid();
				Intent intent = null;
				String myJid = PreferencesUtils.getSharePreStr(
						SystemShareingActivity.this,
						"account_username");

				StudyMessage notifyMessage = new StudyMessage();
				notifyMessage.setImgContent(path);
				notifyMessage.setFromJID(myJid);
				notifyMessage.setToJid(mJid);
				StudyRouster meStudyRouster = KernerHouse.instance()
						.getMyInfo(SystemShareingActivity.this);
				// Sender avatar and name are filled only when the user's own profile is available.
				if (meStudyRouster != null) {
					notifyMessage.setFromImageURL(meStudyRouster.getHeadUrl());
					notifyMessage.setFromName(meStudyRouster.getNickName());
				}
				intent = new Intent();
				// Type 0 rosters are treated as groups and everything else as a one-to-one chat;
				// level 1 groups get message type 8 and are passed unsent to MoreFormatActivity,
				// while other groups get type 2, level 3, are sent now and open
				// NotificationChatActivity.
				if (studyRouster.getType() == 0) {
					StudyRouster classRouster = DBManager
							.Instance(SystemShareingActivity.this)
							.getRousterDb()
							.queryByJid("psub", mJid);// 群信息
					if (null != classRouster) {
						notifyMessage.setToImageURL(classRouster.getHeadUrl());
						notifyMessage.setToName(classRouster.getNickName());
					}
					if (studyRouster.getLevel() == 1) {
						notifyMessage
								.setMessageType(8);
						notifyMessage
								.setLevel(1);
						intent.putExtra("type",
								1);
						intent.putExtra("level",
								1);
						intent.putExtra("notifymessage", notifyMessage);
						intent.setClass(SystemShareingActivity.this,
								MoreFormatActivity.class);

					} else {
						notifyMessage
								.setMessageType(2);
						notifyMessage
								.setLevel(3);
						intent.setClass(SystemShareingActivity.this,
								NotificationChatActivity.class);
						SendNotifyMessageAsyn sendMessage = new SendNotifyMessageAsyn(
								SystemShareingActivity.this, notifyMessage);
						sendMessage.execute("");
					}
					intent.putExtra("NAME",
							studyRouster.getNickName());
					intent.putExtra("ID",
							studyRouster.getJid());
					startActivity(intent);
				} else {// 启动单个聊天
					// One-to-one shares use level 2 and type 2, are sent through
					// SendMessageAsynEx, and open ChatActivity with the contact's jid.
					notifyMessage
							.setLevel(2);
					notifyMessage
							.setMessageType(2);
					SendMessageAsynEx sendMessage = new SendMessageAsynEx(
							SystemShareingActivity.this, notifyMessage);
					sendMessage.execute("");
					intent.setClass(SystemShareingActivity.this,
							ChatActivity.class);
					intent.putExtra("ID", studyRouster.getJid());
					startActivity(intent);
				}
				// Finishing here keeps back navigation from returning to this picker after the
				// chat opens.
				finish();
			} catch (Exception e) {
				// Any failure, such as an index outside the roster lists, is only printed and the
				// activity stays open.
				e.printStackTrace();
			}
			// Returning false leaves the click unconsumed.
			return false;
		}
	}

	private class onGroupExpandListenerImpl implements OnGroupExpandListener {

		@Override
		public void onGroupExpand(int groupPosition) {

		}

	}

	private class onGroupCollapseListenerImpl implements
			OnGroupCollapseListener {
		@Override
		public void onGroupCollapse(int groupPosition) {

		}

	}
}
