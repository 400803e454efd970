/*
 * Searches server users by the typed account or nickname and lists the matches; tapping one opens
 * RousterCardActivity with that StudyRouster. The search button and the keyboard's search action
 * both call search. search checks the input, the network flag and the bSearching guard before it
 * starts a SearchTask. The task fills a fresh list on a background thread. Back on the main thread
 * it copies the results into mList, which ResultAdapter reads directly, and toggles the progress
 * and empty views.
 */
package com.mx.torvazo.ngt.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.campus.activity.BaseActivity;
import com.mx.torvazo.StudyApplication;
import com.mx.torvazo.kernel.StudyConnectionAdapter;
import com.mx.torvazo.model.StudyRouster;
import com.mx.torvazo.ngt.R;
import com.mx.torvazo.utils.PreferencesUtils;
import com.mx.torvazo.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 查找好友：按账号或昵称在服务器上搜索（search_user.action），点选打开名片
 */
public class SearchRousterActivity extends BaseActivity {
	private EditText mSearchText;
	private View mProgress;
	private TextView mEmpty;
	private List<StudyRouster> mList = new ArrayList<StudyRouster>();
	private ResultAdapter mAdapter;
	/**
	 * True from onPreExecute until onPostExecute, so at most one SearchTask runs at a time; it is
	 * read and written only on the main thread.
	 */
	private boolean bSearching;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_search_rouster);

		mSearchText = (EditText) findViewById(R.id.search_text);
		mProgress = findViewById(R.id.search_progress);
		mEmpty = (TextView) findViewById(R.id.search_result_empty);
		ListView listView = (ListView) findViewById(R.id.search_result_list);
		mAdapter = new ResultAdapter(this);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(SearchRousterActivity.this, RousterCardActivity.class);
				// mList changes only in onPostExecute, together with notifyDataSetChanged, so
				// position matches the row shown; the rouster travels as a Serializable extra,
				// which RousterCardActivity reads back.
				intent.putExtra("rouster", mList.get(position));
				startActivity(intent);
			}
		});

		findViewById(R.id.search_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.search_button).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				search();
			}
		});
		mSearchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					search();
					return true;
				}
				return false;
			}
		});
	}

	private void search() {
		// Trimmed first, so whitespace-only input is rejected like empty input.
		String text = mSearchText.getText().toString().trim();
		if (text.length() == 0) {
			PreferencesUtils.showMsg(this, "请输入账号或昵称");
			return;
		}
		if (!StudyApplication.mIsNetConnect) {
			PreferencesUtils.showMsg(this, getString(R.string.net_error));
			return;
		}
		// Checked after the checks that show messages, so a repeat tap during a running search is
		// silently ignored.
		if (bSearching) {
			return;
		}
		new SearchTask(text).execute("");
	}

	private class SearchTask extends AsyncTask<String, Void, List<StudyRouster>> {
		private String mText;

		SearchTask(String text) {
			mText = text;
		}

		@Override
		protected void onPreExecute() {
			bSearching = true;
			mProgress.setVisibility(View.VISIBLE);
			mEmpty.setVisibility(View.GONE);
		}

		@Override
		protected List<StudyRouster> doInBackground(String... params) {
			// Exceptions are swallowed and whatever the list holds at that point is returned, so a
			// failed search shows the empty message instead of an error.
			List<StudyRouster> result = new ArrayList<StudyRouster>();
			try {
				StudyConnectionAdapter.instance().getRosterAbility().searchRouster(mText, result);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(List<StudyRouster> result) {
			bSearching = false;
			mProgress.setVisibility(View.GONE);
			// The same list object is kept and only its contents are replaced, because the adapter
			// reads this field.
			mList.clear();
			mList.addAll(result);
			mAdapter.notifyDataSetChanged();
			// The empty message appears only after a finished search; onPreExecute hid it.
			mEmpty.setVisibility(mList.size() == 0 ? View.VISIBLE : View.GONE);
		}
	}

	private class ResultAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		ResultAdapter(Context context) {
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Row views are reused, so every field below is set on each call, including the head
			// image in both branches.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list_chat_child_item, parent, false);
			}
			StudyRouster r = mList.get(position);
			((TextView) convertView.findViewById(R.id.nick)).setText(r.getNickName());
			// Example: jid "abc" with ORGNAME "Farm" shows "abc  Farm"; a null or empty ORGNAME
			// leaves just the jid.
			String sub = r.getJid();
			if (r.getORGNAME() != null && r.getORGNAME().length() > 0) {
				sub = sub + "  " + r.getORGNAME();
			}
			((TextView) convertView.findViewById(R.id.signature)).setText(sub);
			ImageView head = (ImageView) convertView.findViewById(R.id.head_photo);
			// Bytes that fail to decode also fall back to the sex-based default head.
			Bitmap bmp = r.getHeadImage() == null ? null : Utils.Bytes2Bimap(r.getHeadImage());
			if (bmp != null) {
				head.setImageBitmap(bmp);
			} else {
				head.setImageResource("Y".equals(r.getSex()) ? R.drawable.head_boy
						: R.drawable.head_girl);
			}
			return convertView;
		}
	}
}
