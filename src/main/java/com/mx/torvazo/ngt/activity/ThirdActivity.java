/*
 * Builds the contact-roster screen as a plain object: it extends View, but it inflates
 * activity_third and hands that tree out through getView. Groups and contacts come from
 * KernerHouse's roster groups and are shown in an expandable list inside a pull-to-refresh
 * wrapper. onUiChange switches between the loading and loaded states and refreshes the adapter. A
 * long press offers add or delete dialogs that start AddRousterAsyn or DelRousterAsyn, and tapping
 * a contact opens its card activity. ThirdActivityControl is built with this instance, and
 * removeEvent forwards to it.
 */
package com.mx.torvazo.ngt.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mx.torvazo.Interceptor.IRosterEvent;
import com.mx.torvazo.StudyApplication;
import com.mx.torvazo.adapter.MyExpandableAdapter;
import com.mx.torvazo.asynctask.AddRousterAsyn;
import com.mx.torvazo.asynctask.DelRousterAsyn;
import com.mx.torvazo.control.ThirdActivityControl;
import com.mx.torvazo.kernel.KernerHouse;
import com.mx.torvazo.kernel.StudyConnectionAdapter;
import com.mx.torvazo.model.StudyGroup;
import com.mx.torvazo.model.StudyRouster;
import com.mx.torvazo.ngt.R;
import com.mx.torvazo.notify.NotifyCardActivity;
import com.mx.torvazo.utils.PreferencesUtils;
import com.mx.torvazo.view.IphoneTreeView;
import com.mx.torvazo.view.MyPopUpWindow;
import com.mx.torvazo.view.RTPullListView;

public class ThirdActivity extends View implements View.OnClickListener {

	private Context mContext;
	private LayoutInflater mInflater;
	private View mView;
	private RTPullListView mRefreshableView;
	private IphoneTreeView eListView;
	private MyExpandableAdapter adapter;
	private ThirdActivityControl mActivityControl;
	private ImageView mAddRousterButton;
	private RelativeLayout title;

	private MyPopUpWindow mPopupWindow;

	private ImageView search;

	private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {

			return false;
		}
	};

	/**
	 * When online, asks the roster ability to update. If that call returns false, or if there is
	 * no network, message 1 is posted after 2000 ms so the handler stops the spinner. If the call
	 * returns true, the spinner stays until a type 1 event reaches onUiChange.
	 */
	private RTPullListView.RefreshListener refreshLister = new RTPullListView.RefreshListener() {

		@Override
		public void onRefresh(RTPullListView view) {
			if (StudyApplication.mIsNetConnect) {
				if (!StudyConnectionAdapter
						.instance().getRosterAbility().updateContanct(2)) {
					handler.sendEmptyMessageDelayed(1, 2000);
				}
			} else {
				handler.sendEmptyMessageDelayed(1, 2000);
			}
		}
	};

	/**
	 * Ignores the message content; any message ends the pull-to-refresh animation.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mRefreshableView.finishRefresh();
		};
	};

	public ThirdActivity(Context context) {
		super(context);
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mView = mInflater.inflate(R.layout.activity_third, null);

		mRefreshableView = (RTPullListView) mView
				.findViewById(R.id.refresh_contact);
		mRefreshableView.setRefreshListener(refreshLister);

		// The list stays hidden until at least one roster group exists; a type 1 event in
		// onUiChange makes it visible again.
		if (KernerHouse.instance().getRousterGroup().size() == 0) {
			mRefreshableView.setVisibility(View.GONE);
		} else {
			mRefreshableView.setVisibility(View.VISIBLE);
		}

		eListView = (IphoneTreeView) mView.findViewById(R.id.expand_listview);
		// The header is inflated with the list as parent only for layout params and is not
		// attached to it.
		eListView.setHeaderView(mInflater.inflate(
				R.layout.list_chat_group_director, eListView, false));
		adapter = new MyExpandableAdapter(mView.getContext(), eListView);// 初始化适配器
		eListView.setAdapter(adapter);
		eListView.setOnChildClickListener(new onChildClickListenerImpl());
		eListView.setOnGroupClickListener(new onGroupClickListenerImpl());
		eListView.setOnGroupExpandListener(new onGroupExpandListenerImpl());
		eListView.setOnGroupCollapseListener(new onGroupCollapseListenerImpl());

		eListView.setOnItemLongClickListener(new QuickWayListener());
		// A null indicator removes the default expand arrow from group rows.
		this.eListView.setGroupIndicator(null);

		mAddRousterButton = (ImageView) mView.findViewById(R.id.button_add);
		mView.findViewById(R.id.button_update).setOnClickListener(this);
		mAddRousterButton.setOnClickListener(this);
		mActivityControl = new ThirdActivityControl(this);

		title = (RelativeLayout) mView.findViewById(R.id.title);

		// 搜索
		search = (ImageView) mView.findViewById(R.id.search);
		search.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A new popup is made on each tap. The offset of minus the title height moves the
				// drop-down up from below the title bar so that it covers the bar.
				mPopupWindow = new MyPopUpWindow(mContext, 1);
				mPopupWindow.showAsDropDown(title, 0, -title.getHeight());
			}
		});
	}

	public View getView() {
		return mView;
	}

	public void removeEvent() {
		mActivityControl.removeEvent();
	}

	/**
	 * Type 0 means loading: the spinner shows and the list hides. Type 1 means loaded: the wrapper
	 * shows, refresh ends, the spinner hides and the list data reloads. Any other type only
	 * reloads the data.
	 */
	public void onUiChange(IRosterEvent event) {
		if (event.getType() == 0) {
			mView.findViewById(R.id.progress).setVisibility(View.VISIBLE);
			eListView.setVisibility(View.GONE);
		} else if (event.getType() == 1) {
			mRefreshableView.setVisibility(View.VISIBLE);
			mRefreshableView.finishRefresh();
			mView.findViewById(R.id.progress).setVisibility(View.GONE);
			eListView.setVisibility(View.VISIBLE);
			adapter.notifyDataSetChanged();
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Reads the group and child positions stored as Integer tags on the row under R.id.nick and
	 * R.id.signature. A child position of -1 is a group row, which is consumed without a dialog.
	 * Returning false lets the press fall through to normal handling.
	 */
	private class QuickWayListener implements AdapterView.OnItemLongClickListener {

		@Override
		public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
				int arg2, long arg3) {
			int groupPos = ((Integer) arg1.getTag(R.id.nick)).intValue();
			int childPos = ((Integer) arg1.getTag(R.id.signature)).intValue();
			if (childPos != -1) {
				StudyRouster rouster = KernerHouse.instance().getRousterGroup()
						.get(groupPos).getRousterList().get(childPos);
				StudyGroup group = KernerHouse.instance().getRousterGroup()
						.get(groupPos);
				// In the "wdhy" group every contact is offered deletion except the logged-in
				// account, matched against the trimmed saved "account_username". In other groups
				// only contacts whose type is not 0 are offered adding.
				if (group.getId().equals("wdhy")) {
					String login = PreferencesUtils.getSharePreStr(mContext,
							"account_username").trim();
					if (rouster.getJid().equals(login)) {
						return false;
					} else {
						showDialog(rouster, 0);
					}
				} else {
					if (rouster.getType() == 0) {
						return false;
					} else {
						showDialog(rouster, 1);
					}
				}
			}
			return true;
		}
	};

	/**
	 * Type 0 labels the action as delete, and any other value labels it as add. The final copies
	 * exist so the click listeners can read them.
	 */
	public void showDialog(final StudyRouster rouster, int type) {
		final int typet = type;
		String menuString = "";
		if (type == 0) {
			menuString = getResources().getString(R.string.delete_rouster);
		} else {
			menuString = getResources().getString(R.string.add_rouster);
		}
		String[] ss = { menuString, "取消" };

		View view = mInflater.inflate(R.layout.item_long_click, null);
		final Dialog dlg = new Dialog(mContext, R.style.alertdialog_theme);
		dlg.setContentView(view);
		dlg.setCancelable(true);
		dlg.setCanceledOnTouchOutside(true);

		TextView textViewTitle = (TextView) view.findViewById(R.id.title);
		TextView textView1 = (TextView) view.findViewById(R.id.textView1);
		TextView textView2 = (TextView) view.findViewById(R.id.textView2);
		textViewTitle.setText(rouster.getNickName());
		textView1.setText(menuString);
		textView2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		textView1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Deletion starts without a network check. Adding needs a connection; when offline
				// it shows an error and returns before the dismiss, so the dialog stays open.
				if (typet == 0) {
					new DelRousterAsyn(rouster, mContext).execute("");
				} else {
					if (StudyApplication.mIsNetConnect) {
						new AddRousterAsyn(rouster, mContext).execute("");
					} else {
						PreferencesUtils.showMsg(mContext, getResources().getString(R.string.net_error));
						return;
					}
				}
				dlg.dismiss();
			}
		});
		Window w = dlg.getWindow();
		// Width is set on the window attributes before show so the dialog spans the screen.
		w.getAttributes().width = android.view.WindowManager.LayoutParams.FILL_PARENT;
		dlg.show();
	}

	private class onChildClickListenerImpl implements ExpandableListView.OnChildClickListener {

		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			StudyRouster rouster = KernerHouse.instance().getRousterGroup()
					.get(groupPosition).getRousterList().get(childPosition);
			Intent intent = new Intent();
			// Type 0 contacts open NotifyCardActivity and others open RousterCardActivity. The
			// cast requires mContext to be an Activity.
			if (rouster.getType() == 0) {
				intent.setClass((Activity) mContext,
						NotifyCardActivity.class);
				intent.putExtra("rouster", rouster);
				mContext.startActivity(intent);
			} else {
				intent.setClass((Activity) mContext, RousterCardActivity.class);
				intent.putExtra("rouster", rouster);
				mContext.startActivity(intent);
			}
			return false;
		}
	}

	private class onGroupCollapseListenerImpl implements
			ExpandableListView.OnGroupCollapseListener {

		@Override
		public void onGroupCollapse(int groupPosition) {
			// Collapse passes 0 and expand passes 1, keeping the adapter's pinned header state in
			// step with the group.
			adapter.onHeadViewClick(groupPosition, 0);
		}

	}

	private class onGroupExpandListenerImpl implements ExpandableListView.OnGroupExpandListener {

		@Override
		public void onGroupExpand(int groupPosition) {
			adapter.onHeadViewClick(groupPosition, 1);

		}

	}

	private class onGroupClickListenerImpl implements ExpandableListView.OnGroupClickListener {

		@Override
		public boolean onGroupClick(ExpandableListView parent, View v,
				int groupPosition, long id) {
			// False leaves group expand and collapse to the list's default handling.
			return false;
		}

	}



	@Override
	public void onClick(View v) {
		// Only the add button opens a screen: the search for new contacts.
		if (v == mAddRousterButton) {
			Intent intent = new Intent();
			intent.setClass(mContext, SearchRousterActivity.class);
			mContext.startActivity(intent);
		} else {
			int id = v.getId();
		}

	}
}
