/*
 * Shows a full-screen popup list of news categories and reports the chosen one back to the News
 * activity. The constructor inflates the layout, binds an adapter that reads straight from the
 * given list, and then configures the window. The adapter highlights the row whose id equals
 * schoolcode. A click calls News.initList with the chosen id and position, moves schoolcode to
 * that id, redraws the list and closes the window. Callers that change the code from outside call
 * setSchoolCode and then setChangNotify so the highlight follows.
 */
package com.mx.torvazo.news;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mx.torvazo.ngt.R;

import java.util.ArrayList;
import java.util.List;

public class SchoolListPopUpWindow extends PopupWindow implements View.OnClickListener{

	private News mActivity;
	private ListView mListViewPubSubItem;
	private MyItemAdapter mItemAdapter;
	private LayoutInflater mInflater;
	private List<News.NewsCategory> mSchoolList = new ArrayList<News.NewsCategory>();
	private String schoolcode;
	
	public SchoolListPopUpWindow(News activity, List<News.NewsCategory> list,String schoolcode) {
		super(activity);
		this.mActivity = activity;
		// Keeps the caller's list object rather than a copy, so changes to that list appear once
		// the adapter is notified.
		this.mSchoolList = list;
		mItemAdapter = new MyItemAdapter(mActivity);
		mInflater =LayoutInflater.from(mActivity);
		this.popupWindowView = mInflater.inflate(R.layout.news_school_list_popupwindow, null);
		
		//popupWindow界面上选择界面
		mListViewPubSubItem = (ListView) popupWindowView.findViewById(R.id.sel_on_list);
		mListViewPubSubItem.setAdapter(mItemAdapter);
		// itemClicklistener is a field initializer, so it already exists by the time the
		// constructor body reaches this line.
		mListViewPubSubItem.setOnItemClickListener(itemClicklistener);
		this.schoolcode = schoolcode;

		//初始化popupWindow
		initPopUpWindow();
	}
	View popupWindowView;
	/**
	 * Must run after popupWindowView is inflated, because that view becomes the window's content.
	 */
	private void initPopUpWindow() {
		this.setContentView(popupWindowView);
        //实例化一个白色的ColorDrawable
        ColorDrawable dw = new ColorDrawable(Color.WHITE);
        //设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        //设置弹出窗体可点击
        this.setFocusable(true);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        //设置弹出窗体动画效果
        this.setAnimationStyle(R.style.AnimTop2);
	}
	
	  private AdapterView.OnItemClickListener itemClicklistener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try{
					// Any exception, such as a position outside the list, is caught and printed.
					// The dismiss step is then skipped, so the popup stays open instead of
					// crashing.
					News.NewsCategory item = mSchoolList.get(position);
					mActivity.initList(item.id,position);
					// Updating schoolcode before notifying makes getView paint the new choice red
					// and the old one gray.
					schoolcode = item.id;
					mItemAdapter.notifyDataSetChanged();
					if(SchoolListPopUpWindow.this.isShowing())
						SchoolListPopUpWindow.this.dismiss();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
	  };
	  
	private class MyItemAdapter extends BaseAdapter
	{
		private LayoutInflater mInflater;
		public MyItemAdapter(Context context)
		{
			mInflater =LayoutInflater.from(context);
		}
		
		public int getCount(){
			return mSchoolList.size();
		};

		public Object getItem(int position){
			return mSchoolList.get(position);	
		};

		public long getItemId(int position){
			return 0;
		};

		@Override
		public View getView(int position, View convertView,
				ViewGroup parent) {
			ViewHolderItem holder = new ViewHolderItem();
			if(convertView == null)
			{
			   convertView = mInflater.inflate(R.layout.news_school_list_item, null);
			   holder.class_name = (TextView)convertView.findViewById(R.id.class_name);
			   holder.select_image = (ImageView)convertView.findViewById(R.id.select_image);
			   holder.select = (RelativeLayout)convertView.findViewById(R.id.select);
			   convertView.setTag(holder);
			}else{
				holder = (ViewHolderItem)convertView.getTag();
			}
			
			News.NewsCategory sps = mSchoolList.get(position);
			// Red text marks the row whose id equals schoolcode and every other row is gray. The
			// colour is set on every bind because a reused row may still carry the previous
			// colour.
			if(schoolcode.equals(sps.id)){
				holder.class_name.setTextColor(new Color().parseColor("#E6433C"));
			}else{
				holder.class_name.setTextColor(new Color().parseColor("#666666"));
			}
			holder.class_name.setText(sps.name);
			return convertView;
		}
	}
	
	public final class ViewHolderItem{
			public TextView class_name;
            public ImageView select_image;
            public RelativeLayout select;
	}
	
	public void setChangNotify(){
		mItemAdapter.notifyDataSetChanged();
	}
	
	public void setSchoolCode(String code){
		this.schoolcode = code;
	}

	@Override
	public void onClick(View v) {
		dismiss();
	}

}
