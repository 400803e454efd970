/*
 * Single-choice account list for login. Each row shows a name, roles and a radio button. A row
 * click stores that account's id, reports it through SetUserId and redraws, so exactly the row
 * whose id matches is checked. Rows are recycled through a ViewHolder kept in the view tag.
 */
package com.campus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.campus.conmon.UserSelData;
import com.mx.torvazo.ngt.R;

import java.util.ArrayList;

/**
 * 登录时选择账号的列表
 */
public class UserSelAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<UserSelData> mList;
	private SetUserId mSetUserId;
	/**
	 * Tracks the chosen account by id rather than position, so the check follows the account
	 * across redraws.
	 */
	private String mSelId = "";

	public interface SetUserId {
		void setUid(String uid);
	}

	public UserSelAdapter(Context context, ArrayList<UserSelData> list,
			SetUserId setUserId) {
		mContext = context;
		mList = list;
		mSetUserId = setUserId;
	}

	@Override
	public int getCount() {
		// A null list is shown as empty.
		return mList == null ? 0 : mList.size();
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
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.core_user_sel_item, parent, false);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.user_sel_name);
			holder.roles = (TextView) convertView.findViewById(R.id.user_sel_roles);
			holder.check = (RadioButton) convertView.findViewById(R.id.user_sel_check);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final UserSelData data = mList.get(position);
		holder.name.setText(data.getName());
		holder.roles.setText(data.getRoles());
		holder.check.setChecked(data.getId().equals(mSelId));
		// The listener is set on every bind because a recycled row may now show a different
		// account.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSelId = data.getId();
				if (mSetUserId != null) {
					mSetUserId.setUid(mSelId);
				}
				// Redraws all rows so the previous radio button clears.
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	static class ViewHolder {
		TextView name;
		TextView roles;
		RadioButton check;
	}
}
