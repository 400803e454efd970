/*
 * Full-screen popup for contact search. Each text change rebuilds mResult from the rouster groups
 * held by KernerHouse.instance(), and the inner adapter shows that list with avatars decoded from
 * stored bytes. Tapping a row opens a card screen chosen by the contact's type and then closes the
 * popup.
 */
package com.mx.torvazo.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mx.torvazo.kernel.KernerHouse;
import com.mx.torvazo.model.StudyGroup;
import com.mx.torvazo.model.StudyRouster;
import com.mx.torvazo.ngt.R;
import com.mx.torvazo.ngt.activity.RousterCardActivity;
import com.mx.torvazo.notify.NotifyCardActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 盖在标题栏上的搜索框（type 1：搜索已加载的联系人）。输入即按昵称或账号过滤，点选打开名片。
 */
public class MyPopUpWindow extends PopupWindow {
	private Context mContext;
	private EditText mEdit;
	private TextView mEmpty;
	/**
	 * Shared by filter, the row click handler and ResultAdapter; it is cleared and refilled in
	 * place, so the adapter always sees the same list.
	 */
	private List<StudyRouster> mResult = new ArrayList<StudyRouster>();
	private ResultAdapter mAdapter;

	public MyPopUpWindow(Context context, int type) {
		super(context);
		mContext = context;
		View view = LayoutInflater.from(context).inflate(R.layout.popup_search_rouster, null);
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		// Focusable so the EditText can receive keyboard input.
		setFocusable(true);
		setOutsideTouchable(true);
		// Opaque white, so the screen underneath is hidden.
		setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
		// ADJUST_RESIZE shrinks the window for the keyboard, keeping the result list reachable.
		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		mEdit = (EditText) view.findViewById(R.id.search_edit);
		mEmpty = (TextView) view.findViewById(R.id.search_empty);
		ListView list = (ListView) view.findViewById(R.id.search_list);
		mAdapter = new ResultAdapter();
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// position indexes mResult directly, because the list has no header rows.
				openCard(mResult.get(position));
			}
		});
		view.findViewById(R.id.search_cancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		mEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Filtering runs after each edit, on the final text.
				filter(s.toString());
			}
		});
	}

	/** 按输入过滤已加载的联系人（同一账号只列一次） */
	private void filter(String text) {
		mResult.clear();
		// Whitespace-only input gives an empty key, which clears the results and hides the empty
		// label.
		String key = text.trim().toLowerCase();
		if (key.length() > 0) {
			List<StudyGroup> groups = KernerHouse.instance().getRousterGroup();
			List<String> jids = new ArrayList<String>();
			for (int i = 0; i < groups.size(); i++) {
				List<StudyRouster> rs = groups.get(i).getRousterList();
				for (int j = 0; j < rs.size(); j++) {
					StudyRouster r = rs.get(j);
					String nick = r.getNickName() == null ? "" : r.getNickName().toLowerCase();
					String jid = r.getJid() == null ? "" : r.getJid().toLowerCase();
					// Case-insensitive substring match: "li" matches nickname "Lily" or account
					// "li@host". Accounts already in jids are skipped, so a contact in two groups
					// appears once. Contacts with a null account all share "", so only the first
					// of them is kept.
					if ((nick.contains(key) || jid.contains(key)) && !jids.contains(jid)) {
						jids.add(jid);
						mResult.add(r);
					}
				}
			}
		}
		// The empty label shows only for a non-empty query with no matches.
		mEmpty.setVisibility(key.length() > 0 && mResult.size() == 0 ? View.VISIBLE : View.GONE);
		mAdapter.notifyDataSetChanged();
	}

	/** 服务号（type 0）打开 NotifyCardActivity，其余打开 RousterCardActivity */
	private void openCard(StudyRouster rouster) {
		Intent intent = new Intent();
		if (rouster.getType() == 0) {
			intent.setClass(mContext, NotifyCardActivity.class);
		} else {
			intent.setClass(mContext, RousterCardActivity.class);
		}
		// The contact is passed as extra "rouster", so StudyRouster has to be Serializable or
		// Parcelable for this putExtra to compile.
		intent.putExtra("rouster", rouster);
		mContext.startActivity(intent);
		// The popup closes once the card screen has been started.
		dismiss();
	}

	private class ResultAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mResult.size();
		}

		@Override
		public Object getItem(int position) {
			return mResult.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the id, so ids change whenever the results are filtered.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled: a view is inflated once and later rebinds overwrite its text and
			// image, which is why every branch below sets the image.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.list_chat_child_item,
						parent, false);
			}
			StudyRouster r = mResult.get(position);
			((TextView) convertView.findViewById(R.id.nick)).setText(r.getNickName());
			((TextView) convertView.findViewById(R.id.signature)).setText(r.getSignature());
			ImageView head = (ImageView) convertView.findViewById(R.id.head_photo);
			Bitmap bmp = null;
			byte[] b = r.getHeadImage();
			if (b != null && b.length > 0) {
				// Stored avatar bytes are decoded each time the row is bound; a failed decode
				// gives null and falls through to a default image.
				bmp = BitmapFactory.decodeByteArray(b, 0, b.length);
			}
			if (bmp != null) {
				head.setImageBitmap(bmp);
			} else if (r.getType() == 0) {
				head.setImageResource(R.drawable.head_subscribe);
			} else {
				// Sex "Y" gets the boy image and anything else the girl image; type 0 contacts
				// without an avatar take the subscription icon instead.
				head.setImageResource("Y".equals(r.getSex()) ? R.drawable.head_boy
						: R.drawable.head_girl);
			}
			return convertView;
		}
	}
}
