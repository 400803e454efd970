/*
 * Expandable list adapter for contact groups and their contacts, backed by a private copy of
 * KernerHouse's group list taken at construction and on each notifyDataSetChanged. Group rows and
 * child rows are bound from that copy. The same group binding fills the pinned header that
 * IphoneTreeView draws over the list, and getTreeHeaderState decides whether that header shows,
 * hides or is pushed up. Expansion state clicked in the header is kept separately in
 * groupStatusMap.
 */
package com.mx.torvazo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mx.torvazo.kernel.KernerHouse;
import com.mx.torvazo.model.StudyGroup;
import com.mx.torvazo.model.StudyRouster;
import com.mx.torvazo.ngt.R;
import com.mx.torvazo.utils.ImageTools;
import com.mx.torvazo.view.IphoneTreeView;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录分组列表：数据是 KernerHouse.getRousterGroup() 的一份拷贝，在 notifyDataSetChanged 时重新取，
 * 所以后台线程重建通讯录期间，列表显示的仍是上一份完整的通讯录。
 * 每一行都带标签 R.id.nick = 分组位置、R.id.signature = 联系人位置（分组行为 -1）。
 */
public class MyExpandableAdapter extends BaseExpandableListAdapter implements
		IphoneTreeView.IphoneTreeHeaderAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private IphoneTreeView mTreeView;
	/** 分组展开状态：1 展开，0 收起 */
	private SparseIntArray groupStatusMap = new SparseIntArray();
	/**
	 * Field initialisers run before the constructor body, so the first snapshot exists before any
	 * rows are requested. Only the list is copied; the group objects and their contact lists are
	 * still shared.
	 */
	private List<StudyGroup> mGroups = new ArrayList<StudyGroup>(KernerHouse.instance().getRousterGroup());

	public MyExpandableAdapter(Context context) {
		this(context, null);
	}

	public MyExpandableAdapter(Context context, IphoneTreeView treeView) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mTreeView = treeView;
	}

	private List<StudyGroup> groups() {
		return mGroups;
	}

	@Override
	public void notifyDataSetChanged() {
		// Taking the new snapshot before notifying makes the counts the list then asks for match
		// the rows it binds.
		mGroups = new ArrayList<StudyGroup>(KernerHouse.instance().getRousterGroup());
		super.notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		return groups().size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Out-of-range positions report zero children instead of throwing.
		if (groupPosition < 0 || groupPosition >= getGroupCount()) {
			return 0;
		}
		return groups().get(groupPosition).getRousterList().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups().get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return groups().get(groupPosition).getRousterList().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are plain positions, which change whenever the snapshot changes, so they are not
		// stable.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_chat_group_director, parent, false);
		}
		bindGroup(convertView, groupPosition, isExpanded);
		convertView.setTag(R.id.nick, Integer.valueOf(groupPosition));
		convertView.setTag(R.id.signature, Integer.valueOf(-1));
		return convertView;
	}

	private void bindGroup(View view, int groupPosition, boolean isExpanded) {
		StudyGroup g = groups().get(groupPosition);
		((TextView) view.findViewById(R.id.group_name)).setText(g.getName());
		((TextView) view.findViewById(R.id.group_count)).setText(String.valueOf(g
				.getRousterList().size()));
		((ImageView) view.findViewById(R.id.group_indicator))
				.setImageResource(isExpanded ? R.drawable.group_expanded
						: R.drawable.group_collapsed);
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_chat_child_item, parent, false);
		}
		StudyRouster item = groups().get(groupPosition).getRousterList().get(childPosition);
		((TextView) convertView.findViewById(R.id.nick)).setText(item.getNickName());
		((TextView) convertView.findViewById(R.id.signature)).setText(item.getSignature());
		ImageView head = (ImageView) convertView.findViewById(R.id.head_photo);
		ImageView canEdit = (ImageView) convertView.findViewById(R.id.can_edit);

		Bitmap bmp = null;
		byte[] imgByte = item.getHeadImage();
		if (imgByte != null && imgByte.length > 0) {
			// decodeByteArray gives null for bytes that are not an image, and that case also falls
			// through to the default avatar.
			bmp = BitmapFactory.decodeByteArray(imgByte, 0, imgByte.length);
		}
		if (bmp == null) {
			int res;
			// Default avatar: a type 0 entry with role "2" gets one icon and other type 0 entries
			// another. Other types choose by sex, with "Y" giving the boy icon and anything else
			// the girl icon.
			if (item.getType() == 0) {
				res = "2".equals(item.getROLE()) ? R.drawable.head_notify : R.drawable.head_subscribe;
			} else {
				res = "Y".equals(item.getSex()) ? R.drawable.head_boy : R.drawable.head_girl;
			}
			bmp = BitmapFactory.decodeResource(mContext.getResources(), res);
		}
		if (bmp != null) {
			head.setImageBitmap(ImageTools.toRoundCorner(bmp, 8, 0));
		}
		// The edit marker shows for every type 0 entry with role "2", whether or not it has its
		// own avatar.
		canEdit.setVisibility(item.getType() == 0 && "2".equals(item.getROLE()) ? View.VISIBLE
				: View.GONE);

		convertView.setTag(R.id.nick, Integer.valueOf(groupPosition));
		convertView.setTag(R.id.signature, Integer.valueOf(childPosition));
		return convertView;
	}

	@Override
	public int getTreeHeaderState(int groupPosition, int childPosition) {
		if (groupPosition < 0 || groupPosition >= getGroupCount()) {
			return PINNED_HEADER_GONE;
		}
		final int childCount = getChildrenCount(groupPosition);
		// With 3 children, child 2 pushes the header up, the group row (-1) of a collapsed group
		// hides it, and anything else keeps it visible. For a group with no children, childCount -
		// 1 is -1, so its group row returns pushed up before the collapsed check.
		if (childPosition == childCount - 1) {
			return PINNED_HEADER_PUSHED_UP;
		} else if (childPosition == -1 && mTreeView != null
				&& !mTreeView.isGroupExpanded(groupPosition)) {
			return PINNED_HEADER_GONE;
		} else {
			return PINNED_HEADER_VISIBLE;
		}
	}

	@Override
	public void configureTreeHeader(View header, int groupPosition, int childPosition, int alpha) {
		// The header is always bound with the expanded indicator, whatever the group's real state.
		bindGroup(header, groupPosition, true);
	}

	@Override
	public void onHeadViewClick(int groupPosition, int state) {
		// Stores whatever state the header click reports, keyed by group position.
		groupStatusMap.put(groupPosition, state);
	}

	@Override
	public int getHeadViewClickStatus(int groupPosition) {
		// Groups that were never clicked report 0, which reads as collapsed.
		return groupStatusMap.get(groupPosition, 0);
	}
}
