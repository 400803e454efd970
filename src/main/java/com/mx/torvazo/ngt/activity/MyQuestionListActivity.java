/*
 * "My reservations" list for online consultation. loadList fetches ten at a time, from the newest
 * or after the last listed id, using either the search or the full-list service depending on
 * searchText. Both use one callback that parses the JSON into MyQuestionModel rows. A fresh load
 * replaces the list and load-more appends. The search screen's result sets searchText and reloads
 * from the start. MyQuestionEvent from the detail screen removes or replaces the row with the same
 * id.
 */
package com.mx.torvazo.ngt.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.application.MyApplication;
import com.campus.conmon.HttpGetNetData;
import com.mx.torvazo.Interceptor.MyQuestionEvent;
import com.mx.torvazo.component.XListView;
import com.mx.torvazo.model.MyQuestionModel;
import com.mx.torvazo.ngt.R;
import com.mx.torvazo.utils.PreferencesUtils;
import com.mx.torvazo.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 在线咨询：我的预约列表（appointList.action），每次 10 条，上拉加载更多，
 * 可按内容搜索；点一条打开预约详情（extra "friend"）。
 * 详情页发来的 MyQuestionEvent："3333" 删除该条，"6666" 刷新该条。
 */
public class MyQuestionListActivity extends Activity implements View.OnClickListener, XListView.IXListViewListener {
	/**
	 * Batch size sent as a string with each request.
	 */
	private static final String NUM = "10";
	/**
	 * onActivityResult accepts this request code only with RESULT_OK and non-null data.
	 */
	private static final int REQUEST_SEARCH = 300;
	private XListView mListView;
	private LinearLayout backll;
	private TextView title;
	private Button searchBtn;
	private QuestionAdapter mAdapter;
	private List<MyQuestionModel> list = new ArrayList<MyQuestionModel>();
	/** 搜索内容，空串表示不在搜索 */
	private String searchText = "";
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.myquestion_list_activity);
		// Registered before any load; unregistered in onDestroy.
		EventBus.getDefault().register(this);
		title = (TextView) findViewById(R.id.question_title);
		title.setText("我的预约");
		backll = (LinearLayout) findViewById(R.id.question_backll);
		searchBtn = (Button) findViewById(R.id.question_search);
		backll.setOnClickListener(this);
		searchBtn.setOnClickListener(this);
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.head_boy)
				.showImageForEmptyUri(R.drawable.head_boy)
				.showImageOnFail(R.drawable.head_boy)
				.cacheInMemory(true).cacheOnDisc(true).build();

		mListView = (XListView) findViewById(R.id.question_list);
		mListView.setPullRefreshEnable(false);
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		mAdapter = new QuestionAdapter(this);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object item = parent.getItemAtPosition(position);
				if (item instanceof MyQuestionModel) {
					Intent intent = new Intent(MyQuestionListActivity.this, ReservationExpertDetailsActivity.class);
					intent.putExtra("friend", (MyQuestionModel) item);
					startActivity(intent);
				}
			}
		});
		loadList(true);
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * @param fromStart true 从头加载（最新），false 从最后一条往后加载
	 */
	private void loadList(final boolean fromStart) {
		String usercode = PreferencesUtils.getSharePreStr(this, "USER_NAME");
		String token = PreferencesUtils.getSharePreStr(this, "EncodeStr");
		// The first request flag is "1" for a fresh load and "0" for load-more.
		String newstr = fromStart ? "1" : "0";
		// Load-more pages by cursor. If the last row's prob_id is "57", the next batch is asked
		// for after "57". An empty list sends "" while keeping the flag "0".
		String startid = (fromStart || list.size() == 0) ? "" : list.get(list.size() - 1).getProb_id();
		HttpGetNetData.HttpGetInterFace callback = new HttpGetNetData.HttpGetInterFace() {
			@Override
			public void onStart() {
			}

			@Override
			public void onResult(String result) {
				List<MyQuestionModel> newList = parseList(result);
				if (newList == null) {
					Toast.makeText(MyQuestionListActivity.this, "数据加载失败，请重试", Toast.LENGTH_SHORT).show();
				} else {
					// Only a fresh load clears the list; load-more appends.
					if (fromStart) {
						list.clear();
					}
					list.addAll(newList);
					mAdapter.notifyDataSetChanged();
				}
				// Called on both outcomes so the loading footer ends.
				mListView.stopLoadMore();
			}
		};
		// Both branches share one callback, so parsing and merging are the same for search and the
		// full list.
		if (searchText.length() > 0) {
			((MyApplication) getApplication()).getNetInterFace().searchMyReservationList(searchText, newstr, NUM, startid,
					usercode, token, callback);
		} else {
			// apptype 1：我的全部预约
			((MyApplication) getApplication()).getNetInterFace().getMyReservationList(newstr, startid, NUM, "", "1",
					usercode, token, callback);
		}
	}

	/**
	 * {"ret":"true","list":[{"id","headphoto","create_user_name","create_user_account","status","typename",
	 * "expert_name","content","create_time","cur_time","resource_type","imgcontent"}]}
	 * 失败返回 null
	 */
	private List<MyQuestionModel> parseList(String result) {
		try {
			if (result == null || result.length() == 0) {
				return null;
			}
			JSONObject jsonObject = new JSONObject(result);
			if (!"true".equals(PreferencesUtils.isNull(jsonObject, "ret"))) {
				return null;
			}
			List<MyQuestionModel> models = new ArrayList<MyQuestionModel>();
			JSONArray array = jsonObject.getJSONArray("list");
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				MyQuestionModel m = new MyQuestionModel();
				m.setProb_id(PreferencesUtils.isNull(obj, "id"));
				m.setHeadphotoUrl(PreferencesUtils.isNull(obj, "headphoto"));
				m.setCreateUserName(PreferencesUtils.isNull(obj, "create_user_name"));
				m.setCreateUserAccount(PreferencesUtils.isNull(obj, "create_user_account"));
				m.setReservationState(PreferencesUtils.isNull(obj, "status"));
				m.setProb_type(PreferencesUtils.isNull(obj, "typename"));
				m.setExpert_name(PreferencesUtils.isNull(obj, "expert_name"));
				m.setContent(PreferencesUtils.isNull(obj, "content"));
				// create_time defaults to 0. cur_time defaults to the device clock, so the
				// server's time is used for the interval when it is sent.
				m.setCreateTimeLong(obj.optLong("create_time", 0));
				m.setCur_time_long(obj.optLong("cur_time", System.currentTimeMillis()));
				ArrayList<String> imgs = new ArrayList<String>();
				// The comma list is trimmed and empty pieces dropped: "a.jpg, ,b.jpg" gives
				// [a.jpg, b.jpg], and an empty field gives an empty list.
				String[] urls = PreferencesUtils.isNull(obj, "imgcontent").split(",");
				for (int j = 0; j < urls.length; j++) {
					if (urls[j].trim().length() > 0) {
						imgs.add(urls[j].trim());
					}
				}
				m.setImgcontentList(imgs);
				// 1 只有文字，2 带图片
				m.setResourceType(obj.optInt("resource_type", imgs.size() > 0 ? 2 : 1));
				models.add(m);
			}
			return models;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 预约详情页返回或删除后的通知
	 */
	public void onEventMainThread(MyQuestionEvent event) {
		// Events without a model cannot be matched, so they are ignored.
		if (event == null || event.getModel() == null) {
			return;
		}
		String id = event.getModel().getProb_id();
		// Only the first row with the same prob_id is touched. Other codes still refresh the
		// adapter but change nothing.
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getProb_id().equals(id)) {
				if ("3333".equals(event.getCode())) {
					list.remove(i);
				} else if ("6666".equals(event.getCode())) {
					list.set(i, event.getModel());
				}
				mAdapter.notifyDataSetChanged();
				break;
			}
		}
	}

	@Override
	public void onRefresh() {
		loadList(true);
	}

	@Override
	public void onLoadMore() {
		loadList(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.question_backll:
			finish();
			break;
		case R.id.question_search:
			Intent intent = new Intent(this, MyQuestionSearchActivity.class);
			intent.putExtra("class", "MyQuestionListActivity");
			startActivityForResult(intent, REQUEST_SEARCH);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The search text comes back under "jid"; null becomes "" and returns to the full list,
		// and either way the list reloads from the start.
		if (requestCode == REQUEST_SEARCH && resultCode == RESULT_OK && data != null) {
			// 搜索空内容时回到全部预约
			String text = data.getStringExtra("jid");
			searchText = text == null ? "" : text;
			loadList(true);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	class QuestionAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public QuestionAdapter(Context context) {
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
			// Row ids are list positions.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_myquestion_item, null);
				holder = new ViewHolder();
				holder.avatar = (ImageView) convertView.findViewById(R.id.question_avatar);
				holder.name = (TextView) convertView.findViewById(R.id.question_name);
				holder.state = (TextView) convertView.findViewById(R.id.question_state);
				holder.content = (TextView) convertView.findViewById(R.id.question_content);
				holder.time = (TextView) convertView.findViewById(R.id.question_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			MyQuestionModel m = list.get(position);
			ImageLoader.getInstance().displayImage(m.getHeadphotoUrl(), holder.avatar, options);
			// An empty creator name is shown as 匿名.
			holder.name.setText(m.getCreateUserName().length() == 0 ? "匿名" : m.getCreateUserName());
			// Status "0", "1" and "2" map to pending, success and failure labels; any other value
			// shows no label.
			if ("0".equals(m.getReservationState())) {
				holder.state.setText("【预约中】");
				holder.state.setTextColor(Color.rgb(0xff, 0xa5, 0x00));
			} else if ("1".equals(m.getReservationState())) {
				holder.state.setText("【预约成功】");
				holder.state.setTextColor(Color.BLUE);
			} else if ("2".equals(m.getReservationState())) {
				holder.state.setText("【预约失败】");
				holder.state.setTextColor(Color.RED);
			} else {
				holder.state.setText("");
			}
			// Content reads as "【type】--expert" followed by a newline and the question text.
			holder.content.setText("【" + m.getProb_type() + "】--" + m.getExpert_name() + "\n" + m.getContent());
			// Shows the time between creation and the server's current time.
			holder.time.setText(Utils.getInterval(m.getCreateTimeLong(), m.getCur_time_long()));
			return convertView;
		}
	}

	static class ViewHolder {
		ImageView avatar;
		TextView name;
		TextView state;
		TextView content;
		TextView time;
	}
}
