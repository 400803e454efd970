/*
 * Shows a tappable list of category names fetched from the server and returns the chosen one's
 * code. onCreate binds an ArrayAdapter directly to names. loadTypes then asks
 * GetInterFace.getNewsCategory for the children of the "ngttypecode" parent, passing the stored
 * user name and token. The callback's parseTypes refills names and codes in step, so a tapped row
 * position indexes the same entry in codes. Back finishes without setting a result.
 */
package com.mx.torvazo.ngt.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.conmon.GetInterFace;
import com.campus.conmon.HttpGetNetData;
import com.mx.torvazo.ngt.R;
import com.mx.torvazo.utils.PreferencesUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 分类选择：从 get_dictlist.action 取分类列表，点一项后把分类编码放在 "subid" 返回。
 * 额外参数 subType 目前只有 "1"（按农业分类 ngttypecode 选择）。
 * 不选直接返回时不设结果（调用方收到的 Intent 为 null）。
 */
public class MyQuestionTypeSearchActivity extends Activity implements View.OnClickListener {
	/**
	 * Parent dictionary code passed as the first argument of getNewsCategory.
	 */
	private static final String PARENT_CODE = "ngttypecode";
	private ListView typeList;
	private LinearLayout backll;
	private TextView title;
	/**
	 * names and codes are parallel lists: index i in one matches index i in the other, because
	 * parseTypes clears and appends to both together.
	 */
	private List<String> names = new ArrayList<String>();
	private List<String> codes = new ArrayList<String>();
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.myquestion_type_search_activity);
		typeList = (ListView) findViewById(R.id.type_list);
		backll = (LinearLayout) findViewById(R.id.type_backll);
		title = (TextView) findViewById(R.id.type_title);
		title.setText("选择分类");
		backll.setOnClickListener(this);

		// The adapter wraps the names list itself, so later changes to names appear only after
		// notifyDataSetChanged.
		adapter = new ArrayAdapter<String>(this, R.layout.list_type_item, R.id.type_name, names);
		typeList.setAdapter(adapter);
		typeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				// position comes from the adapter over names, and codes has the same length, so
				// get(position) stays in range.
				data.putExtra("subid", codes.get(position));
				setResult(RESULT_OK, data);
				finish();
			}
		});
		loadTypes();
	}

	private void loadTypes() {
		String usercode = PreferencesUtils.getSharePreStr(this, "USER_NAME");
		String token = PreferencesUtils.getSharePreStr(this, "EncodeStr");
		new GetInterFace(this).getNewsCategory(PARENT_CODE, usercode, token, "", new HttpGetNetData.HttpGetInterFace() {
			@Override
			public void onStart() {
			}

			@Override
			public void onResult(String result) {
				if (!parseTypes(result)) {
					Toast.makeText(MyQuestionTypeSearchActivity.this, "分类加载失败", Toast.LENGTH_SHORT).show();
				}
				// Runs on success and failure alike; a failure before the clears leaves the
				// previous entries on screen.
				adapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * {"ret":"true","list":[{"id","name","code"}]}
	 */
	private boolean parseTypes(String result) {
		try {
			// A null or empty response counts as failure and leaves both lists untouched.
			if (result == null || result.length() == 0) {
				return false;
			}
			JSONObject jsonObject = new JSONObject(result);
			// Only a "ret" value equal to "true" is accepted; any other value keeps the old lists.
			if (!"true".equals(PreferencesUtils.isNull(jsonObject, "ret"))) {
				return false;
			}
			// getJSONArray throws when "list" is absent, and the catch turns that into false
			// before the lists are cleared.
			JSONArray array = jsonObject.getJSONArray("list");
			names.clear();
			codes.clear();
			for (int i = 0; i < array.length(); i++) {
				names.add(PreferencesUtils.isNull(array.getJSONObject(i), "name"));
				codes.add(PreferencesUtils.isNull(array.getJSONObject(i), "code"));
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.type_backll) {
			finish();
		}
	}
}
