/*
 * Shows four grids of image thumbnails, one for each string list passed in the starting intent
 * under the keys list0 to list3, and opens a full-screen pager on a tapped image. onCreate reads
 * the lists into fields and copies each into an array for its GridViewAdapter. It then wires each
 * grid's item click to start ImagePagerActivity with that grid's own list and the tapped position.
 * A tap on the back layout finishes the activity.
 */
package com.mx.torvazo.ngt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.campus.activity.BaseActivity;
import com.campus.activity.ImagePagerActivity;
import com.mx.torvazo.adapter.GridViewAdapter;
import com.mx.torvazo.ngt.R;

import java.util.ArrayList;

public class TrainingPicActivity extends BaseActivity implements View.OnClickListener {
/**
 * The fields are offset by one from the extra keys: list1 holds list0 and list4 holds list3. They
 * are kept as fields because the click listeners pass the whole list, not the array, to the pager.
 */
ArrayList<String> list1 = null;
ArrayList<String> list2 = null;
ArrayList<String> list3 = null;
ArrayList<String> list4 = null;
private LinearLayout backll;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before setContentView, because Android rejects a window feature request
		// once content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_trainpic);

		// All four extras must be present, since a missing key yields null and the size() calls
		// below would then throw.
		list1 = getIntent().getStringArrayListExtra("list0");
		list2 = getIntent().getStringArrayListExtra("list1");
		list3 = getIntent().getStringArrayListExtra("list2");
		list4 = getIntent().getStringArrayListExtra("list3");

		// The array keeps list order, so grid cell i shows element i of the list.
		String[] imgs = new String[list1.size()];
			for (int i = 0; i < list1.size(); i++)
				imgs[i] = list1.get(i);
		String[] imgs2 = new String[list2.size()];
			for (int i = 0; i < list2.size(); i++)
				imgs2[i] = list2.get(i);
		String[] imgs3 = new String[list3.size()];
			for (int i = 0; i < list3.size(); i++)
				imgs3[i] = list3.get(i);
		String[] imgs4 = new String[list4.size()];
			for (int i = 0; i < list4.size(); i++)
				imgs4[i] = list4.get(i);

        backll = (LinearLayout) findViewById(R.id.trainpic_backll);
        backll.setOnClickListener(this);
		
		final GridView gviewone = (GridView) findViewById(R.id.gviewone);
			GridViewAdapter gviewadapter = new GridViewAdapter(this,0,imgs,gviewone);
			gviewone.setAdapter(gviewadapter);

        	// The position arg2 indexes the same list the grid was built from, so the pager opens
        	// on the tapped image; tapping the third cell sends img_position 2 with list1 under
        	// imgs.
        	gviewone.setOnItemClickListener(new AdapterView.OnItemClickListener(){
	        	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
				{
					Intent intent = new Intent(TrainingPicActivity.this,ImagePagerActivity.class);
					Bundle b = new Bundle();
					b.putInt("img_position", arg2);
					b.putStringArrayList("imgs", list1);
					b.putInt("type", 0);
					intent.putExtras(b);
					startActivity(intent);
				}
	        });

		final GridView gviewtwo = (GridView) findViewById(R.id.gviewtwo);
			GridViewAdapter gviewadapter2 = new GridViewAdapter(this,0,imgs2,gviewtwo);
			gviewtwo.setAdapter(gviewadapter2);

			// This works the same as the first grid, but hands list2 to the pager.
			gviewtwo.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
				{
					Intent intent = new Intent(TrainingPicActivity.this,ImagePagerActivity.class);
					Bundle b = new Bundle();
					b.putInt("img_position", arg2);
					b.putStringArrayList("imgs", list2);
					b.putInt("type", 0);
					intent.putExtras(b);
					startActivity(intent);
				}
			});

		final GridView gviewthree = (GridView) findViewById(R.id.gviewthree);
			GridViewAdapter gviewadapter3 = new GridViewAdapter(this,0,imgs3,gviewthree);
			gviewthree.setAdapter(gviewadapter3);

			gviewthree.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
				{
					Intent intent = new Intent(TrainingPicActivity.this,ImagePagerActivity.class);
					Bundle b = new Bundle();
					b.putInt("img_position", arg2);
					b.putStringArrayList("imgs", list3);
					b.putInt("type", 0);
					intent.putExtras(b);
					startActivity(intent);
				}
			});

		final GridView gviewfour = (GridView) findViewById(R.id.gviewfour);
			GridViewAdapter gviewadapter4 = new GridViewAdapter(this,0,imgs4,gviewfour);
			gviewfour.setAdapter(gviewadapter4);

			gviewfour.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
				{
					Intent intent = new Intent(TrainingPicActivity.this,ImagePagerActivity.class);
					Bundle b = new Bundle();
					b.putInt("img_position", arg2);
					b.putStringArrayList("imgs", list4);
					b.putInt("type", 0);
					intent.putExtras(b);
					startActivity(intent);
				}
			});



	}

	@Override
	public void onClick(View arg0) {
		// Only the back layout registers this listener, so any other id falls to the empty
		// default.
		int id = arg0.getId();
		switch (id) {
			case R.id.trainpic_backll:
			finish();
			break;

			default:
		}
	}

}
