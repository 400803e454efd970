/*
 * Lets the user pick up to "count" images from the device image store in a grid, newest first.
 * Each ItemData in mPhotos holds its own checked flag, so the number selected is found by scanning
 * the list whenever it is needed, and the OK label shows it against the limit. Confirming posts
 * the chosen paths on the default EventBus and closes. The photo button closes with
 * RESULT_TAKE_PHOTO instead, and back closes without setting a result.
 */
package com.mx.torvazo.notify;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.hscroll.ItemData;
import com.mx.torvazo.Interceptor.IPitcureSelEvent;
import com.mx.torvazo.adapter.ImageAdapter;
import com.mx.torvazo.ngt.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * 从相册选图：网格显示手机里的图片，最多选 "count" 张。
 * 确定后以 IPitcureSelEvent(1, 路径用 ";" 连接) 发出并结束，不通过 Intent 返回数据。
 * "album" 为 1 时显示拍照按钮，点它以结果码 1 结束，由调用方去拍照。
 */
public class NotifyPicsAdd extends Activity implements View.OnClickListener {
	/** 选择拍照时的结果码 */
	public static final int RESULT_TAKE_PHOTO = 1;

	private int mCount;
	private GridView mGridView;
	private Button mOkButton;
	private TextView mEmptyText;
	private ImageAdapter mAdapter;
	private final ArrayList<ItemData> mPhotos = new ArrayList<ItemData>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_notify_pics_add);
		// Without "count" the limit is 1. A count of 0 or less blocks every selection, because
		// onItemClick refuses a check whenever the selected count is at least the limit.
		mCount = getIntent().getIntExtra("count", 1);
		int album = getIntent().getIntExtra("album", 0);

		findViewById(R.id.back).setOnClickListener(this);
		mOkButton = (Button) findViewById(R.id.btn_ok);
		mOkButton.setOnClickListener(this);
		View takePhoto = findViewById(R.id.btn_take_photo);
		takePhoto.setOnClickListener(this);
		takePhoto.setVisibility(album == 1 ? View.VISIBLE : View.GONE);
		mEmptyText = (TextView) findViewById(R.id.empty_text);

		mGridView = (GridView) findViewById(R.id.pics_grid);
		mAdapter = new ImageAdapter(this, mPhotos);
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position < 0 || position >= mPhotos.size()) {
					return;
				}
				ItemData item = mPhotos.get(position);
				// Unchecking is always allowed; checking is refused once the limit is reached.
				// With count 3 and three images checked, for example, a fourth tap only shows the
				// toast.
				if (!item.isCheck() && selectedCount() >= mCount) {
					Toast.makeText(NotifyPicsAdd.this, "最多只能选择" + mCount + "张图片",
							Toast.LENGTH_SHORT).show();
					return;
				}
				item.setCheck(!item.isCheck());
				mAdapter.notifyDataSetChanged();
				updateOkButton();
			}
		});
		loadPhotos();
		updateOkButton();
	}

	/** 从媒体库读出图片路径，新的在前 */
	private void loadPhotos() {
		mPhotos.clear();
		Cursor cursor = null;
		try {
			cursor = getContentResolver().query(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Images.Media.DATA }, null, null,
					MediaStore.Images.Media.DATE_ADDED + " DESC");
			if (cursor != null) {
				int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				// A missing DATA column (index -1) skips the loop, which leaves an empty list and
				// shows the empty-state text.
				while (column >= 0 && cursor.moveToNext()) {
					String path = cursor.getString(column);
					if (path != null && path.length() > 0) {
						mPhotos.add(new ItemData(path));
					}
				}
			}
		} catch (Exception e) {
			// A failed query is only logged. The grid then shows whatever was read before the
			// failure, and the cursor is still closed in finally.
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		mAdapter.notifyDataSetChanged();
		mEmptyText.setVisibility(mPhotos.size() == 0 ? View.VISIBLE : View.GONE);
	}

	private int selectedCount() {
		int n = 0;
		for (ItemData item : mPhotos) {
			if (item.isCheck()) {
				n++;
			}
		}
		return n;
	}

	private void updateOkButton() {
		mOkButton.setText("确定(" + selectedCount() + "/" + mCount + ")");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.btn_take_photo:
			setResult(RESULT_TAKE_PHOTO);
			finish();
			break;
		case R.id.btn_ok:
			// Paths are joined in grid order with ";" and no trailing separator, so paths a and b
			// give "a;b".
			StringBuilder paths = new StringBuilder();
			for (ItemData item : mPhotos) {
				if (item.isCheck()) {
					if (paths.length() > 0) {
						paths.append(";");
					}
					paths.append(item.getImgPath());
				}
			}
			if (paths.length() == 0) {
				Toast.makeText(this, "请选择图片", Toast.LENGTH_SHORT).show();
				return;
			}
			// The selection goes out as an IPitcureSelEvent rather than through setResult, so only
			// subscribers of the default EventBus receive it.
			EventBus.getDefault().post(new IPitcureSelEvent(1, paths.toString()));
			finish();
			break;
		default:
			break;
		}
	}
}
