/*
 * Lists the user's groups of one cluster type from the local database and lets the user create a
 * new group through a dialog. The type comes from the launching Intent, defaulting to "0". The
 * create dialog collects a name, a remark, an optional gallery photo path and members picked from
 * the wdhy contact group, then hands them to a CreateCluster task. Results arrive as IClusterEvent
 * on the EventBus, and a successful creation reloads the list from the database. Dialog state
 * lives in fields because the photo picker answers through onActivityResult.
 */
package com.mx.torvazo.group;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.campus.activity.BaseActivity;
import com.mx.torvazo.Interceptor.IClusterEvent;
import com.mx.torvazo.StudyApplication;
import com.mx.torvazo.asynctask.CreateCluster;
import com.mx.torvazo.db.DBManager;
import com.mx.torvazo.kernel.KernerHouse;
import com.mx.torvazo.model.StudyCluster;
import com.mx.torvazo.model.StudyGroup;
import com.mx.torvazo.model.StudyRouster;
import com.mx.torvazo.ngt.R;
import com.mx.torvazo.utils.PreferencesUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的群组：列出本地群组表中 cluster_type 类的群组，可新建群组（CreateCluster）。
 */
public class ClusterActivity extends BaseActivity {
	/**
	 * Request code checked in onActivityResult to recognise the gallery pick.
	 */
	private static final int REQUEST_PHOTO = 1;

	/**
	 * Used both as the filter for queryClusterList and as the type given to a newly created
	 * cluster.
	 */
	private String mClusterType = "0";
	private List<StudyCluster> mList = new ArrayList<StudyCluster>();
	private ClusterAdapter mAdapter;
	private TextView mEmpty;

	/** 新建对话框的状态 */
	private String mPhotoPath = "";
	/**
	 * Views of the create dialog opened most recently. They are reassigned on each opening and
	 * written by onActivityResult and the member picker.
	 */
	private TextView mPhotoText;
	private TextView mMemberText;
	/**
	 * Chosen members. Cleared whenever the create dialog opens and rebuilt only when the member
	 * picker is confirmed.
	 */
	private List<StudyRouster> mMembers = new ArrayList<StudyRouster>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_cluster);
		// Only a non-null extra overrides the default type.
		if (getIntent().getStringExtra("cluster_type") != null) {
			mClusterType = getIntent().getStringExtra("cluster_type");
		}
		mEmpty = (TextView) findViewById(R.id.cluster_empty);
		ListView listView = (ListView) findViewById(R.id.cluster_list);
		mAdapter = new ClusterAdapter(this);
		listView.setAdapter(mAdapter);

		findViewById(R.id.cluster_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.cluster_create).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showCreateDialog();
			}
		});
		// The list is filled once here. After that it is reloaded only by a successful on_create
		// event.
		loadList();
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the register in onCreate, so the EventBus stops delivering to a destroyed
		// activity.
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Rebuilds mList from the database each time. The empty-state view shows only when no group of
	 * this type was found.
	 */
	private void loadList() {
		mList.clear();
		DBManager.Instance(this).getClusterDb().queryClusterList(mList, mClusterType);
		mEmpty.setVisibility(mList.size() == 0 ? View.VISIBLE : View.GONE);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * EventBus calls this on the main thread for every IClusterEvent. Any status other than
	 * on_create is ignored, so other cluster events do not reload this list.
	 */
	public void onEventMainThread(IClusterEvent event) {
		if (event.getStatus() != IClusterEvent.eClusterStatus.on_create) {
			return;
		}
		if (event.isSuccess()) {
			PreferencesUtils.showMsg(this, "群组创建成功");
			loadList();
		} else {
			PreferencesUtils.showMsg(this, "群组创建失败");
		}
	}

	private void showCreateDialog() {
		// Reset on each opening so a photo or member choice from an earlier dialog does not carry
		// over.
		mPhotoPath = "";
		mMembers.clear();
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_create_cluster, null);
		final EditText name = (EditText) view.findViewById(R.id.cluster_name);
		final EditText remark = (EditText) view.findViewById(R.id.cluster_remark);
		mPhotoText = (TextView) view.findViewById(R.id.cluster_photo_path);
		mMemberText = (TextView) view.findViewById(R.id.cluster_member_count);
		view.findViewById(R.id.cluster_pick_photo).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				intent.setType("image/*");
				// The picked image comes back through onActivityResult under REQUEST_PHOTO.
				startActivityForResult(intent, REQUEST_PHOTO);
			}
		});
		view.findViewById(R.id.cluster_pick_member).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showMemberDialog();
			}
		});

		new AlertDialog.Builder(this).setTitle("创建群组").setView(view)
				.setPositiveButton("创建", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The dialog closes after this click whether or not the checks below pass.
						String n = name.getText().toString().trim();
						if (n.length() == 0) {
							PreferencesUtils.showMsg(ClusterActivity.this, "请输入群组名称");
							return;
						}
						// Connectivity is taken from a static flag in StudyApplication rather than
						// checked here.
						if (!StudyApplication.mIsNetConnect) {
							PreferencesUtils.showMsg(ClusterActivity.this,
									getString(R.string.net_error));
							return;
						}
						StudyCluster cluster = new StudyCluster();
						cluster.setName(n);
						cluster.setRemark(remark.getText().toString().trim());
						cluster.setHeadPhoto(mPhotoPath);
						// The manager is the logged-in account name stored under account_username,
						// trimmed.
						cluster.setManager(PreferencesUtils.getSharePreStr(ClusterActivity.this,
								"account_username").trim());
						cluster.setType(mClusterType);
						// The member list is copied, so later changes to mMembers do not reach the
						// task. The on_create status passed here is the only one onEventMainThread
						// reacts to.
						new CreateCluster(ClusterActivity.this,
								IClusterEvent.eClusterStatus.on_create, cluster,
								new ArrayList<StudyRouster>(mMembers), mClusterType).execute("");
					}
				}).setNegativeButton("取消", null).show();
	}

	/** 从"我的好友"里选成员（不含自己） */
	private void showMemberDialog() {
		// Candidates are the members of the group with id wdhy, minus the logged-in account
		// itself.
		final List<StudyRouster> friends = new ArrayList<StudyRouster>();
		String me = PreferencesUtils.getSharePreStr(this, "account_username").trim();
		List<StudyGroup> groups = KernerHouse.instance().getRousterGroup();
		for (int i = 0; i < groups.size(); i++) {
			if ("wdhy".equals(groups.get(i).getId())) {
				List<StudyRouster> rs = groups.get(i).getRousterList();
				for (int j = 0; j < rs.size(); j++) {
					// Comparing each jid with the account name keeps the user out of their own
					// member list.
					if (!rs.get(j).getJid().equals(me)) {
						friends.add(rs.get(j));
					}
				}
			}
		}
		if (friends.size() == 0) {
			PreferencesUtils.showMsg(this, "没有可选的好友");
			return;
		}
		String[] names = new String[friends.size()];
		final boolean[] checked = new boolean[friends.size()];
		for (int i = 0; i < friends.size(); i++) {
			names[i] = friends.get(i).getNickName();
			// Boxes start ticked for friends already in mMembers, found through
			// StudyRouster.equals.
			checked[i] = mMembers.contains(friends.get(i));
		}
		new AlertDialog.Builder(this).setTitle("选择成员")
				.setMultiChoiceItems(names, checked, new DialogInterface.OnMultiChoiceClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which, boolean isChecked) {
						// Ticks go only into the local array and are copied to mMembers on
						// confirm, so Cancel keeps the previous selection.
						checked[which] = isChecked;
					}
				}).setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Rebuilt from scratch in list order. For example, ticks at positions 0
						// and 2 of three friends give two members, and the label then shows 2.
						mMembers.clear();
						for (int i = 0; i < checked.length; i++) {
							if (checked[i]) {
								mMembers.add(friends.get(i));
							}
						}
						mMemberText.setText("已选 " + mMembers.size() + " 人");
					}
				}).setNegativeButton("取消", null).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Ignores other request codes, cancelled picks and results without a URI.
		if (requestCode != REQUEST_PHOTO || resultCode != RESULT_OK || data == null
				|| data.getData() == null) {
			return;
		}
		Uri uri = data.getData();
		String path = null;
		// A file URI carries its path directly. Other URIs are resolved through MediaStore's DATA
		// column.
		if ("file".equals(uri.getScheme())) {
			path = uri.getPath();
		} else {
			Cursor c = getContentResolver().query(uri,
					new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			// The resolver can return null. Then path stays null and the earlier choice is kept.
			if (c != null) {
				if (c.moveToFirst()) {
					path = c.getString(0);
				}
				c.close();
			}
		}
		// Only a resolved path changes the state. mPhotoText stays null until a create dialog has
		// been shown in this instance.
		if (path != null) {
			mPhotoPath = path;
			if (mPhotoText != null) {
				mPhotoText.setText(path);
			}
		}
	}

	/**
	 * Adapter over mList. The activity refills mList and calls notifyDataSetChanged.
	 */
	private class ClusterAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		ClusterAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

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
			// Position serves as the id, so ids shift whenever the list is reloaded.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused, and every visible field is set below so data from the
			// previous row is overwritten.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.cluster_item, parent, false);
			}
			StudyCluster c = mList.get(position);
			((TextView) convertView.findViewById(R.id.cluster_item_name)).setText(c.getName());
			((TextView) convertView.findViewById(R.id.cluster_item_remark)).setText(c.getRemark());
			((TextView) convertView.findViewById(R.id.cluster_item_count)).setText(c
					.getGroupMemberCount() + "人");
			ImageView head = (ImageView) convertView.findViewById(R.id.cluster_head);
			// The default head is set first so a recycled row never keeps the previous group's
			// picture. It also stays whenever the photo is not an http URL.
			head.setImageResource(R.drawable.head_notify);
			// Local file paths are not loaded here, and getHeadPhoto must return non-null.
			// isInited keeps the loader from being used before it is configured.
			if (c.getHeadPhoto().startsWith("http") && ImageLoader.getInstance().isInited()) {
				ImageLoader.getInstance().displayImage(c.getHeadPhoto(), head);
			}
			return convertView;
		}
	}
}
