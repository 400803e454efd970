/*
 * Shows a popup that lists course books as name and author rows through a SimpleAdapter. The
 * constructor first turns the book models into string maps, then inflates the popup and binds
 * those maps. The class registers itself as the list's item-click listener but leaves onItemClick
 * to subclasses, which decide what a selection does.
 */
package com.mx.torvazo.ngt.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;

import com.mx.torvazo.model.CourseBookModel;
import com.mx.torvazo.ngt.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class CourseBooksSelPopWin extends PopupWindow implements AdapterView.OnItemClickListener {

	private Context mContext; 
	private SimpleAdapter mAdapter;
	private final String[] mDataFrom = { "name", "author" };
	/**
	 * The keys in mDataFrom map by index onto these view ids: "name" goes to tv_name and "author"
	 * goes to tv_author.
	 */
	private final int[] mDataTo = { R.id.tv_name, R.id.tv_author };
	private List<Map<String, String>> mDataList = new ArrayList<Map<String, String>>();   

	public CourseBooksSelPopWin(Context mContext, List<CourseBookModel> mBooksList,
			int width, int height) {
		super(mContext);
		this.mContext = mContext;
		// initData must fill mDataList before init creates the adapter over that same list; with
		// the order reversed, the popup would open empty.
		initData(mBooksList);    
		init();
		this.setWidth(width);
		this.setHeight(height);
	}

	public CourseBooksSelPopWin(Context mContext, List<CourseBookModel> mBooksList) {
		this(mContext, mBooksList, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
	}

	@SuppressLint("InflateParams")
	private void init() {

		View view = LayoutInflater.from(mContext).inflate(R.layout.course_book_popwin, null);
		ListView poplistview = (ListView) view.findViewById(R.id.poplistview);
		this.setContentView(view);
		poplistview.setOnItemClickListener(this);
		mAdapter = new SimpleAdapter(mContext, mDataList,
				R.layout.course_books_item, mDataFrom, mDataTo);
        poplistview.setAdapter(mAdapter);  
		this.setTouchable(true);
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		// A background drawable is set so that touches outside the popup can dismiss it; the
		// transparent colour keeps it invisible.
		this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); 
		this.setAnimationStyle(R.style.AnimTop2);   
	} 
	
	/**
	 * The display name falls back from full name to name to code. For example, a book with an
	 * empty full name, the name "Soil" and the code "B12" is listed as "Soil". If all three are
	 * empty, the name entry is left empty.
	 */
	private void initData(List<CourseBookModel> mBooksList){
		for(int i=0;i<mBooksList.size();i++){
			Map<String, String> data=new HashMap<String,String>();
			String name=mBooksList.get(i).getFullname();
			if(TextUtils.isEmpty(name)){
				name=mBooksList.get(i).getName();
			}
			if(TextUtils.isEmpty(name)){
				name=mBooksList.get(i).getCode();
			}				 
			data.put(mDataFrom[0], name); 
			data.put(mDataFrom[1],mBooksList.get(i).getAuthor());
			mDataList.add(data); 
		} 
	} 
}
