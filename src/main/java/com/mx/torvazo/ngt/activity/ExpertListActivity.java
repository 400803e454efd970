/*
 * Paged list of agricultural experts. loadExperts asks the user-list service for the expert role,
 * ten per page, with the stored user code and token. parseExperts turns the JSON reply into
 * StudyRouster objects. Page 1 replaces the list and later pages append; page records the last
 * page that loaded. XListView's load-more calls onLoadMore to fetch the next page, and tapping a
 * row opens ExpertInfoActivity with that StudyRouster.
 */
package com.mx.torvazo.ngt.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.application.MyApplication;
import com.campus.conmon.HttpGetNetData;
import com.mx.torvazo.component.XListView;
import com.mx.torvazo.model.StudyRouster;
import com.mx.torvazo.ngt.R;
import com.mx.torvazo.utils.PreferencesUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 农业专家列表：search_user.action（专家角色），每页 10 条，上拉加载更多；
 * 点一位专家打开 ExpertInfoActivity（extra "rouster"）。
 */
public class ExpertListActivity extends Activity implements View.OnClickListener, XListView.IXListViewListener {
	/** 专家的用户角色 */
	public static final String EXPERT_ROLE = "3";
	/**
	 * Page size sent with each request.
	 */
	private static final int COUNT = 10;
	private XListView mListView;
	private LinearLayout backll;
	private TextView title;
	private ExpertAdapter mAdapter;
	private List<StudyRouster> list = new ArrayList<StudyRouster>();
	/**
	 * Last page loaded successfully. After pages 1 and 2 it holds 2, so load-more asks for 3; a
	 * failed load leaves it unchanged, and the next attempt asks for the same page again.
	 */
	private int page = 1;
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.expert_list_activity);
		title = (TextView) findViewById(R.id.expert_title);
		title.setText("农业专家");
		backll = (LinearLayout) findViewById(R.id.expert_backll);
		backll.setOnClickListener(this);
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.photo_default)
				.showImageForEmptyUri(R.drawable.photo_default)
				.showImageOnFail(R.drawable.photo_default)
				.cacheInMemory(true).cacheOnDisc(true).build();

		mListView = (XListView) findViewById(R.id.expert_list);
		mListView.setPullRefreshEnable(false);
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		mAdapter = new ExpertAdapter(this);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 列表有下拉刷新头，按 position 取出的才是真正的条目
				Object item = parent.getItemAtPosition(position);
				// Rows added by XListView itself yield no StudyRouster, so the type check skips
				// them.
				if (item instanceof StudyRouster) {
					Intent intent = new Intent(ExpertListActivity.this, ExpertInfoActivity.class);
					intent.putExtra("rouster", (StudyRouster) item);
					startActivity(intent);
				}
			}
		});
		loadExperts(1);
	}

	private void loadExperts(final int curPage) {
		// User code and token come from preferences and are sent with every request.
		String usercode = PreferencesUtils.getSharePreStr(this, "USER_NAME");
		String token = PreferencesUtils.getSharePreStr(this, "EncodeStr");
		((MyApplication) getApplication()).getNetInterFace().getUserList("", curPage + "", COUNT + "", EXPERT_ROLE, "", "1", "",
				usercode, token, new HttpGetNetData.HttpGetInterFace() {
					@Override
					public void onStart() {
					}

					@Override
					public void onResult(String result) {
						List<StudyRouster> newList = parseExperts(result);
						// null means failure: a toast is shown and the current list stays as it
						// was.
						if (newList == null) {
							Toast.makeText(ExpertListActivity.this, "数据加载失败，请重试", Toast.LENGTH_SHORT).show();
						} else {
							// Page 1 replaces the list; any other page appends to it.
							if (curPage == 1) {
								list.clear();
							}
							list.addAll(newList);
							page = curPage;
							mAdapter.notifyDataSetChanged();
						}
						// Called on both outcomes so the list's loading footer always ends.
						mListView.stopLoadMore();
					}
				});
	}

	/**
	 * {"ret":"true","list":[{jid,nickname,himg,note,job_history,research,focus,agent_usercode,agent_username,agent_userheadurl}]}
	 * 失败返回 null
	 */
	private List<StudyRouster> parseExperts(String result) {
		try {
			if (result == null || result.length() == 0) {
				return null;
			}
			JSONObject jsonObject = new JSONObject(result);
			// ret must be the string "true"; any other value fails the whole page.
			if (!"true".equals(PreferencesUtils.isNull(jsonObject, "ret"))) {
				return null;
			}
			List<StudyRouster> experts = new ArrayList<StudyRouster>();
			// A missing "list" throws, and the catch turns that into a failed page.
			JSONArray array = jsonObject.getJSONArray("list");
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				StudyRouster r = new StudyRouster();
				r.setJid(PreferencesUtils.isNull(obj, "jid"));
				r.setNickName(PreferencesUtils.isNull(obj, "nickname"));
				r.setHeadUrl(PreferencesUtils.isNull(obj, "himg"));
				r.setNote(PreferencesUtils.isNull(obj, "note"));
				r.setJob_histor(PreferencesUtils.isNull(obj, "job_history"));
				r.setResearch(PreferencesUtils.isNull(obj, "research"));
				r.setROLE(PreferencesUtils.isNull(obj, "role"));
				// An empty focus is skipped, so StudyRouster keeps whatever value it had.
				String focus = PreferencesUtils.isNull(obj, "focus");
				if (focus.length() > 0) {
					r.setFocus(focus);
				}
				r.setAgent_usercode(PreferencesUtils.isNull(obj, "agent_usercode"));
				r.setAgent_username(PreferencesUtils.isNull(obj, "agent_username"));
				r.setAgent_userheadurl(PreferencesUtils.isNull(obj, "agent_userheadurl"));
				experts.add(r);
			}
			return experts;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public void onRefresh() {
		// Reloads page 1, replacing the list.
		loadExperts(1);
	}

	@Override
	public void onLoadMore() {
		loadExperts(page + 1);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.expert_backll) {
			finish();
		}
	}

	class ExpertAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public ExpertAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				// Inflation happens once per new row; the ViewHolder saves the lookups when a row
				// view is reused.
				convertView = inflater.inflate(R.layout.list_expert_item, null);
				holder = new ViewHolder();
				holder.head = (ImageView) convertView.findViewById(R.id.expert_head);
				holder.name = (TextView) convertView.findViewById(R.id.expert_name);
				holder.note = (TextView) convertView.findViewById(R.id.expert_note);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			StudyRouster r = list.get(position);
			holder.name.setText(r.getNickName());
			holder.note.setText(r.getNote());
			// The options built in onCreate show photo_default while loading, for an empty address
			// and on failure.
			ImageLoader.getInstance().displayImage(r.getHeadUrl(), holder.head, options);
			return convertView;
		}
	}

	static class ViewHolder {
		ImageView head;
		TextView name;
		TextView note;
	}
}
