/*
 * Lists things the user can subscribe to and switches each one on or off, in one of two modes
 * chosen by the "type" extra. In mode "1", service accounts come from getServerList and are marked
 * as subscribed when their jid is in the local roster group "psub". A toggle calls addServerNumber
 * or delServerNumber, updates that set locally and asks the roster to update. Any other type value
 * means mode "0": getRmisList fills the grade list, then loadMySub marks the subscribed grades and
 * stores them in preferences, and a grade toggle calls savaMySub or delMySub and then loads my
 * subscriptions again. Both modes share one list view, progress view, empty text and button style.
 */
package com.mx.torvazo.serversubscription;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.campus.activity.BaseActivity;
import com.campus.application.MyApplication;
import com.campus.conmon.GetInterFace;
import com.campus.conmon.HttpGetNetData;
import com.mx.torvazo.Interceptor.IRosterEvent;
import com.mx.torvazo.StudyApplication;
import com.mx.torvazo.db.DBManager;
import com.mx.torvazo.kernel.StudyConnectionAdapter;
import com.mx.torvazo.model.ServerSubscriptionItem;
import com.mx.torvazo.model.StudyRouster;
import com.mx.torvazo.ngt.R;
import com.mx.torvazo.notify.NotifyCardActivity;
import com.mx.torvazo.utils.PreferencesUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 订阅：
 * type "1"（服务号页，带 nongye_type）：列出该类服务号（search_pubsub.action），订阅或取消订阅后刷新通讯录；
 * type "0"（首页订阅模块）：列出可订阅的年级，订阅或取消订阅后重新取我的订阅，保存到 agriculture_business。
 */
public class ServerSubscriptionActivity extends BaseActivity {
	/**
	 * Any value other than "1" selects the grade mode, and so does a missing extra.
	 */
	private String mType = "0";
	/**
	 * Passed as both of the first two arguments of getServerList; it is "0" when the extra is
	 * missing.
	 */
	private String mNongyeType = "0";
	private GetInterFace mNet;
	private View mProgress;
	private TextView mEmpty;
	private ListView mListView;

	/** type 1：服务号 */
	private List<StudyRouster> mServerList = new ArrayList<StudyRouster>();
	/**
	 * Jids of the subscribed service accounts; each row checks this list to decide its button
	 * state.
	 */
	private List<String> mSubscribedJids = new ArrayList<String>();
	/** type 0：年级 */
	private List<ServerSubscriptionItem> mGradeList = new ArrayList<ServerSubscriptionItem>();
	/**
	 * Grade ids returned by getMySub, used to set the subscription flag of each grade.
	 */
	private List<String> mMySubCodes = new ArrayList<String>();

	/**
	 * Either ServerAdapter or GradeAdapter, set once in onCreate according to mType.
	 */
	private BaseAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_server_subscription);
		Intent intent = getIntent();
		if (intent.getStringExtra("type") != null) {
			mType = intent.getStringExtra("type");
		}
		if (intent.getStringExtra("nongye_type") != null) {
			mNongyeType = intent.getStringExtra("nongye_type");
		}
		mNet = ((MyApplication) getApplication()).getNetInterFace();

		mProgress = findViewById(R.id.sub_progress);
		mEmpty = (TextView) findViewById(R.id.sub_empty);
		mListView = (ListView) findViewById(R.id.sub_list);
		findViewById(R.id.sub_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView title = (TextView) findViewById(R.id.sub_title);

		if (mType.equals("1")) {
			title.setText("添加服务号");
			mAdapter = new ServerAdapter(this);
			mListView.setAdapter(mAdapter);
			// Tapping a row outside its button opens the account's card with the parsed rouster.
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					StudyRouster r = mServerList.get(position);
					Intent i = new Intent(ServerSubscriptionActivity.this, NotifyCardActivity.class);
					i.putExtra("rouster", r);
					startActivity(i);
				}
			});
			// Registration happens only in mode 1, which is why onDestroy checks isRegistered
			// before unregistering.
			EventBus.getDefault().register(this);
			// The local state is read first so that rows drawn when the server list arrives
			// already have the right buttons.
			loadSubscribedJids();
			loadServerList();
		} else {
			title.setText("我的订阅");
			mAdapter = new GradeAdapter(this);
			mListView.setAdapter(mAdapter);
			loadGradeList();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
	}

	private String token() {
		return PreferencesUtils.getSharePreStr(this, "EncodeStr");
	}

	private String myJid() {
		// Trimmed before being sent as the user id in every service-account request.
		return PreferencesUtils.getSharePreStr(this, "account_username").trim();
	}

	/**
	 * Shows the empty text only for size 0; both modes call it after their lists are filled.
	 */
	private void showEmpty(int size) {
		mEmpty.setVisibility(size == 0 ? View.VISIBLE : View.GONE);
	}

	// ---------------------------------------------------------------- type 1：服务号

	/** 本地通讯录里已订阅的服务号 */
	private void loadSubscribedJids() {
		mSubscribedJids.clear();
		List<StudyRouster> list = new ArrayList<StudyRouster>();
		// Reads the local roster entries in group "psub", the same group parseServer gives to
		// accounts from the server.
		DBManager.Instance(this).getRousterDb().queryRousterByGroupId("psub", list, 0);
		for (int i = 0; i < list.size(); i++) {
			mSubscribedJids.add(list.get(i).getJid());
		}
	}

	private void loadServerList() {
		mProgress.setVisibility(View.VISIBLE);
		mNet.getServerList(mNongyeType, mNongyeType, "1", "", myJid(),
				new HttpGetNetData.HttpGetInterFace() {

					@Override
					public void onStart() {
					}

					@Override
					public void onResult(String result) {
						mProgress.setVisibility(View.GONE);
						// On an empty reply the old list stays and only an error toast is shown.
						if (result == null || result.length() == 0) {
							PreferencesUtils.showMsg(ServerSubscriptionActivity.this,
									getString(R.string.net_error));
							showEmpty(mServerList.size());
							return;
						}
						// Cleared before parsing, so a reply without a "list" array leaves the
						// screen empty rather than showing the old list.
						mServerList.clear();
						try {
							JSONObject json = new JSONObject(result);
							JSONArray array = json.getJSONArray("list");
							for (int i = 0; i < array.length(); i++) {
								mServerList.add(parseServer(array.getJSONObject(i)));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						showEmpty(mServerList.size());
						mAdapter.notifyDataSetChanged();
					}
				});
	}

	/**
	 * Builds a rouster from one server item; every result gets group "psub" and type 0.
	 */
	private StudyRouster parseServer(JSONObject o) {
		StudyRouster r = new StudyRouster();
		r.setJid(PreferencesUtils.isNull(o, "jid"));
		r.setNickName(PreferencesUtils.isNull(o, "nickname"));
		r.setHeadUrl(PreferencesUtils.isNull(o, "himg"));
		r.setSignature(PreferencesUtils.isNull(o, "signature"));
		r.setORGNAME(PreferencesUtils.isNull(o, "orgname"));
		r.setROLE(PreferencesUtils.isNull(o, "role"));
		r.setNote(PreferencesUtils.isNull(o, "note"));
		r.setPhone(PreferencesUtils.isNull(o, "phone"));
		r.setPublic_Type(PreferencesUtils.isNull(o, "bday"));
		String level = PreferencesUtils.isNull(o, "level");
		// An empty or non-numeric level leaves the rouster's level as it was.
		if (level.length() > 0) {
			try {
				r.setLevel(Integer.valueOf(level));
			} catch (NumberFormatException e) {
			}
		}
		r.setGroupId("psub");
		r.setType(0);
		return r;
	}

	private void changeServer(final StudyRouster r, final boolean subscribe) {
		// When offline nothing is sent and no state changes.
		if (!StudyApplication.mIsNetConnect) {
			PreferencesUtils.showMsg(this, getString(R.string.net_error));
			return;
		}
		HttpGetNetData.HttpGetInterFace face = new HttpGetNetData.HttpGetInterFace() {

			@Override
			public void onStart() {
				mProgress.setVisibility(View.VISIBLE);
			}

			@Override
			public void onResult(String result) {
				mProgress.setVisibility(View.GONE);
				// Success means a JSON reply whose "ret" is "true". An empty reply shows the
				// network error and any other reply shows the operation-failed message. In both
				// cases the local set is left unchanged.
				if (!isRetTrue(result)) {
					PreferencesUtils.showMsg(ServerSubscriptionActivity.this, result == null
							|| result.length() == 0 ? getString(R.string.net_error) : "操作失败");
					return;
				}
				if (subscribe) {
					// Guarded so that repeated subscribe replies never add the same jid twice.
					if (!mSubscribedJids.contains(r.getJid())) {
						mSubscribedJids.add(r.getJid());
					}
					PreferencesUtils.showMsg(ServerSubscriptionActivity.this, "订阅成功");
				} else {
					mSubscribedJids.remove(r.getJid());
					PreferencesUtils.showMsg(ServerSubscriptionActivity.this, "已取消订阅");
				}
				mAdapter.notifyDataSetChanged();
				// 刷新通讯录里的服务号
				try {
					// A failure here is only logged; the local set already reflects the change.
					StudyConnectionAdapter.instance().getRosterAbility().updateContanct(0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		if (subscribe) {
			mNet.addServerNumber(myJid(), token(), r.getJid(), face);
		} else {
			mNet.delServerNumber(myJid(), token(), r.getJid(), face);
		}
	}

	/** 通讯录刷新完毕：按本地表重算订阅状态 */
	public void onEventMainThread(IRosterEvent event) {
		// Only type 2 causes a reload. The set is rebuilt from the local table, which replaces any
		// changes made in changeServer.
		if (event.getType() == 2) {
			loadSubscribedJids();
			mAdapter.notifyDataSetChanged();
		}
	}

	private static boolean isRetTrue(String result) {
		if (result == null || result.length() == 0) {
			return false;
		}
		try {
			// Malformed JSON counts as failure, and so does any ret other than the string "true".
			return "true".equals(PreferencesUtils.isNull(new JSONObject(result), "ret"));
		} catch (Exception e) {
			return false;
		}
	}

	private class ServerAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		ServerAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mServerList.size();
		}

		@Override
		public Object getItem(int position) {
			return mServerList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.server_subscription_item, parent, false);
			}
			final StudyRouster r = mServerList.get(position);
			((TextView) convertView.findViewById(R.id.sub_name)).setText(r.getNickName());
			((TextView) convertView.findViewById(R.id.sub_desc)).setText(r.getSignature());
			ImageView head = (ImageView) convertView.findViewById(R.id.sub_head);
			head.setImageResource(R.drawable.head_subscribe);
			// The default icon is set first so that a recycled row does not keep the previous
			// account's head when this account has no URL. A remote head is loaded only when there
			// is a URL and the loader is initialised.
			if (r.getHeadUrl().length() > 0 && ImageLoader.getInstance().isInited()) {
				ImageLoader.getInstance().displayImage(r.getHeadUrl(), head);
			}
			// The state is captured at each bind, so a tap asks for the opposite of what the
			// button shows.
			final boolean subscribed = mSubscribedJids.contains(r.getJid());
			Button button = (Button) convertView.findViewById(R.id.sub_button);
			setButton(button, subscribed);
			button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					changeServer(r, !subscribed);
				}
			});
			return convertView;
		}
	}

	/**
	 * Used by both adapters so that the buttons in the two modes look alike.
	 */
	private static void setButton(Button button, boolean subscribed) {
		if (subscribed) {
			button.setText("取消订阅");
			button.setBackgroundColor(0xFFBDBDBD);
			button.setTextColor(0xFF333333);
		} else {
			button.setText("订阅");
			button.setBackgroundColor(0xFF2E7D32);
			button.setTextColor(0xFFFFFFFF);
		}
	}

	// ---------------------------------------------------------------- type 0：年级

	private void loadGradeList() {
		mProgress.setVisibility(View.VISIBLE);
		// The callback always goes on to loadMySub, even after a failure, and that is what finally
		// hides the progress view.
		mNet.getRmisList(token(), PreferencesUtils.getSharePreStr(this, "USER_NAME"),
				PreferencesUtils.getSharePreStr(this, "TRUENAME"),
				PreferencesUtils.getSharePreStr(this, "UNITCODE"),
				new HttpGetNetData.HttpGetInterFace() {

					@Override
					public void onStart() {
					}

					@Override
					public void onResult(String result) {
						// Cleared first, so a failed or empty reply leaves the grade list empty.
						mGradeList.clear();
						try {
							JSONObject json = new JSONObject(result);
							JSONArray array = json.getJSONArray("classifys");
							for (int i = 0; i < array.length(); i++) {
								JSONObject o = array.getJSONObject(i);
								ServerSubscriptionItem item = new ServerSubscriptionItem();
								item.setSubId(PreferencesUtils.isNull(o, "id"));
								item.setSubName(PreferencesUtils.isNull(o, "name"));
								item.setPareId(PreferencesUtils.isNull(o, "parentId"));
								item.setPareName(PreferencesUtils.isNull(o, "parentName"));
								mGradeList.add(item);
							}
						} catch (Exception e) {
							e.printStackTrace();
							// The network toast appears only for an empty reply; other parse
							// errors are silent.
							if (result == null || result.length() == 0) {
								PreferencesUtils.showMsg(ServerSubscriptionActivity.this,
										getString(R.string.net_error));
							}
						}
						loadMySub();
					}
				});
	}

	/** 取我的订阅，更新订阅状态和 agriculture_business（"grade,gradename;…"） */
	private void loadMySub() {
		mProgress.setVisibility(View.VISIBLE);
		mNet.getMySub(PreferencesUtils.getSharePreStr(this, "USER_NAME"), token(),
				new HttpGetNetData.HttpGetInterFace() {

					@Override
					public void onStart() {
					}

					@Override
					public void onResult(String result) {
						mProgress.setVisibility(View.GONE);
						try {
							JSONObject json = new JSONObject(result);
							JSONArray array = json.getJSONArray("jsonData");
							// Built as "grade,gradename;" for each entry, so entries (g1, A) and
							// (g2, B) give "g1,A;g2,B;" with a trailing separator.
							String pref = "";
							mMySubCodes.clear();
							for (int i = 0; i < array.length(); i++) {
								JSONObject o = array.getJSONObject(i);
								String grade = PreferencesUtils.isNull(o, "grade");
								String gradename = PreferencesUtils.isNull(o, "gradename");
								// Entries without a grade are left out of both the code list and
								// the stored string.
								if (grade.length() > 0) {
									mMySubCodes.add(grade);
									pref += grade + "," + gradename + ";";
								}
							}
							// Written only when parsing reaches this point; a failed reply keeps
							// the previous stored value.
							PreferencesUtils.putSharePre(ServerSubscriptionActivity.this,
									StudyApplication.CAMPUS_AGRICULTURE_KEY, pref);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Runs even after a parse error and marks grades from whatever codes were
						// read. With an empty code list every grade shows as not subscribed.
						for (int i = 0; i < mGradeList.size(); i++) {
							ServerSubscriptionItem item = mGradeList.get(i);
							item.setIsSubscription(mMySubCodes.contains(item.getSubId()) ? "1" : "0");
						}
						showEmpty(mGradeList.size());
						mAdapter.notifyDataSetChanged();
					}
				});
	}

	/**
	 * When offline, the request is skipped with a toast. Otherwise a reply leads to a full reload
	 * rather than a local edit.
	 */
	private void changeGrade(ServerSubscriptionItem item, boolean subscribe) {
		if (!StudyApplication.mIsNetConnect) {
			PreferencesUtils.showMsg(this, getString(R.string.net_error));
			return;
		}
		HttpGetNetData.HttpGetInterFace face = new HttpGetNetData.HttpGetInterFace() {

			@Override
			public void onStart() {
				mProgress.setVisibility(View.VISIBLE);
			}

			@Override
			public void onResult(String result) {
				// Only an empty reply is treated as failure here. Any other reply, success or not,
				// is settled by loading my subscriptions again, which also hides the progress
				// view.
				if (result == null || result.length() == 0) {
					mProgress.setVisibility(View.GONE);
					PreferencesUtils.showMsg(ServerSubscriptionActivity.this,
							getString(R.string.net_error));
					return;
				}
				// 以服务器上的我的订阅为准
				loadMySub();
			}
		};
		if (subscribe) {
			mNet.savaMySub(item.getSubId(), item.getSubName(), item.getPareId(),
					item.getPareName(), "", PreferencesUtils.getSharePreStr(this, "UNITCODE"),
					token(), face);
		} else {
			// Unsubscribing sends only the grade id and the user name, without the token.
			mNet.delMySub(item.getSubId(), PreferencesUtils.getSharePreStr(this, "USER_NAME"),
					face);
		}
	}

	private class GradeAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		GradeAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mGradeList.size();
		}

		@Override
		public Object getItem(int position) {
			return mGradeList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.server_subscription_item, parent, false);
			}
			final ServerSubscriptionItem item = mGradeList.get(position);
			((TextView) convertView.findViewById(R.id.sub_name)).setText(item.getSubName());
			((TextView) convertView.findViewById(R.id.sub_desc)).setText(item.getPareName());
			((ImageView) convertView.findViewById(R.id.sub_head))
					.setImageResource(R.drawable.nx_icons00);
			// Any flag other than "1", null included before loadMySub has run, shows the subscribe
			// state.
			final boolean subscribed = "1".equals(item.getIsSubscription());
			Button button = (Button) convertView.findViewById(R.id.sub_button);
			setButton(button, subscribed);
			button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					changeGrade(item, !subscribed);
				}
			});
			return convertView;
		}
	}
}
