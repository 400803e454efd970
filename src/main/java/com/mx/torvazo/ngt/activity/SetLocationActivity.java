/*
 * Lets the user walk a province, city and county tree downloaded at start and returns the chosen
 * path. loadAreas builds a tree of Area nodes with the recursive parseArray. mSelected holds the
 * node chosen at each level, so currentList is either the roots or the last chosen node's
 * children. A tap on a node with children descends, a tap on a leaf finishes with the joined names
 * and the leaf id, and the up button pops one level. showLevel redraws after each of these
 * changes.
 */
package com.mx.torvazo.ngt.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.application.MyApplication;
import com.campus.conmon.HttpGetNetData;
import com.mx.torvazo.ngt.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 地区选择：省、市、县三级，数据来自 getAreaJson.action。
 * 返回的 Intent 总是带 "location"(各级名称用 "." 连接) 和 "areaid"(最后一级的 id)；
 * 用户未选完就返回时两者都是 ""。调用方不检查 resultCode，有 data 时直接读取这两个值。
 *
 * 接口返回: {"ret":"true","data":[{"id":"32","name":"江苏省","children":[{...}]}]}，
 * 叶子节点的 children 为 [] 或没有。
 */
public class SetLocationActivity extends Activity implements View.OnClickListener {

	/** 地区树的一个节点 */
	private static class Area {
		String id;
		String name;
		/**
		 * Starts empty, so a leaf without a children array still reports size 0, which onItemClick
		 * treats as the last level.
		 */
		List<Area> children = new ArrayList<Area>();
	}

	private ListView mListView;
	private TextView mPathText;
	private View mUpButton;
	private ArrayAdapter<String> mAdapter;
	/**
	 * Backing list of the adapter, rebuilt from currentList in showLevel, so row positions equal
	 * indices in currentList.
	 */
	private final List<String> mNames = new ArrayList<String>();

	/** 顶层(省) */
	private List<Area> mRoots = new ArrayList<Area>();
	/** 已选的各级，mSelected.size() 即当前层级 */
	private final List<Area> mSelected = new ArrayList<Area>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_set_location);
		// 先放好空结果，任何方式离开都有 "location" 和 "areaid"
		setLocationResult("", "");

		findViewById(R.id.back).setOnClickListener(this);
		mUpButton = findViewById(R.id.btn_up);
		mUpButton.setOnClickListener(this);
		mPathText = (TextView) findViewById(R.id.location_path);
		mListView = (ListView) findViewById(R.id.area_list);
		mAdapter = new ArrayAdapter<String>(this, R.layout.area_list_item, R.id.area_name, mNames);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				List<Area> current = currentList();
				// A position outside the current level is ignored rather than indexing past the
				// end.
				if (position < 0 || position >= current.size()) {
					return;
				}
				Area area = current.get(position);
				// Pushed before the leaf check so finishWithSelection includes the tapped leaf;
				// choosing A, then B, then leaf C returns "A.B.C" and C's id.
				mSelected.add(area);
				if (area.children.size() == 0) {
					// 最后一级：返回结果
					finishWithSelection();
				} else {
					showLevel();
				}
			}
		});
		// Runs before loading, so the empty root level shows while the request is pending; onStart
		// then overwrites the path text.
		showLevel();
		loadAreas();
	}

	private void loadAreas() {
		((MyApplication) getApplication()).getNetInterFace().getLocation(
				new HttpGetNetData.HttpGetInterFace() {
					@Override
					public void onStart() {
						mPathText.setText("正在获取地区...");
					}

					@Override
					public void onResult(String result) {
						List<Area> roots = parse(result);
						if (roots == null) {
							Toast.makeText(SetLocationActivity.this, "获取地区失败",
									Toast.LENGTH_SHORT).show();
							roots = new ArrayList<Area>();
						}
						// A failed load leaves an empty root list rather than null, so currentList
						// and showLevel keep working.
						mRoots = roots;
						// Earlier picks belong to the old tree, so the selection is reset.
						mSelected.clear();
						showLevel();
					}
				});
	}

	/** 解析地区树；失败返回 null */
	private List<Area> parse(String result) {
		if (result == null || result.length() == 0) {
			return null;
		}
		try {
			JSONObject json = new JSONObject(result);
			// optString returns "" for a missing ret, which fails this check.
			if (!"true".equals(json.optString("ret"))) {
				return null;
			}
			List<Area> list = new ArrayList<Area>();
			// A missing data array yields an empty but non-null list, which counts as success.
			parseArray(json.optJSONArray("data"), list);
			return list;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private void parseArray(JSONArray array, List<Area> out) throws Exception {
		if (array == null) {
			return;
		}
		for (int i = 0; i < array.length(); i++) {
			// getJSONObject throws for a non-object entry at any depth, which aborts the whole
			// parse and makes parse return null.
			JSONObject obj = array.getJSONObject(i);
			Area area = new Area();
			area.id = obj.optString("id");
			area.name = obj.optString("name");
			parseArray(obj.optJSONArray("children"), area.children);
			out.add(area);
		}
	}

	private List<Area> currentList() {
		if (mSelected.size() == 0) {
			return mRoots;
		}
		return mSelected.get(mSelected.size() - 1).children;
	}

	/** 刷新当前层级的列表和已选路径 */
	private void showLevel() {
		mNames.clear();
		for (Area area : currentList()) {
			mNames.add(area.name);
		}
		mAdapter.notifyDataSetChanged();
		// Scrolls back to the top on every level change.
		mListView.setSelection(0);
		if (mSelected.size() == 0) {
			mPathText.setText("请选择省份");
			mUpButton.setVisibility(View.GONE);
		} else {
			mPathText.setText(joinNames());
			mUpButton.setVisibility(View.VISIBLE);
		}
	}

	private String joinNames() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < mSelected.size(); i++) {
			if (i > 0) {
				sb.append(".");
			}
			sb.append(mSelected.get(i).name);
		}
		return sb.toString();
	}

	private void finishWithSelection() {
		// Reached only after a leaf has been added, so mSelected is non-empty here.
		setLocationResult(joinNames(), mSelected.get(mSelected.size() - 1).id);
		finish();
	}

	private void setLocationResult(String location, String areaid) {
		Intent data = new Intent();
		data.putExtra("location", location);
		data.putExtra("areaid", areaid);
		// An empty location means no complete selection: the initial ("", "") gives
		// RESULT_CANCELED, and any joined path gives RESULT_OK.
		setResult(location.length() > 0 ? RESULT_OK : RESULT_CANCELED, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			// 结果在 onCreate 中已置为空
			finish();
			break;
		case R.id.btn_up:
			// The button is hidden at the root, but the size check still keeps remove from going
			// below index 0.
			if (mSelected.size() > 0) {
				mSelected.remove(mSelected.size() - 1);
				showLevel();
			}
			break;
		default:
			break;
		}
	}
}
