/*
 * Collects a search string and hands it back through the activity result. onCreate picks the hint
 * from the "class" extra and pre-sets a cancelled result that carries an empty "jid", so leaving
 * by the back area or system back still returns that extra. The search button and the keyboard's
 * search action both go through doSearch, which replaces that result with the trimmed text and
 * RESULT_OK and then finishes.
 */
package com.mx.torvazo.ngt.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mx.torvazo.ngt.R;

/**
 * 搜索框：输入文字，点“搜索”后把文字放在 "jid" 里返回给调用者。
 * 额外参数 "class" 说明是谁打开的（决定提示文字）。
 * 不管怎样离开都会带回 "jid"（没搜索时为空串），调用方直接读取不判空。
 */
public class MyQuestionSearchActivity extends Activity implements View.OnClickListener {
	private EditText searchEdit;
	private Button searchBtn;
	private LinearLayout backll;
	private TextView title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.myquestion_search_activity);
		searchEdit = (EditText) findViewById(R.id.search_edit);
		searchBtn = (Button) findViewById(R.id.search_btn);
		backll = (LinearLayout) findViewById(R.id.search_backll);
		title = (TextView) findViewById(R.id.search_title);

		String from = getIntent().getStringExtra("class");
		// Comparing against the literal means a missing "class" extra (null) does not throw; it
		// just gets the generic hint.
		if ("TeacherLibrary".equals(from)) {
			searchEdit.setHint("请输入名称");
		} else {
			searchEdit.setHint("请输入搜索内容");
		}
		title.setText("搜索");

		// 默认结果：没有搜索内容
		Intent data = new Intent();
		data.putExtra("jid", "");
		// Set before any listener is attached, so every exit path already has a result; doSearch
		// overrides it later.
		setResult(RESULT_CANCELED, data);

		searchBtn.setOnClickListener(this);
		backll.setOnClickListener(this);
		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					doSearch();
					return true;
				}
				// Returning false for other editor actions lets the EditText handle them as usual.
				return false;
			}
		});
	}

	private void doSearch() {
		// Trimmed, so whitespace-only input comes back as "" but still with RESULT_OK.
		String text = searchEdit.getText().toString().trim();
		Intent data = new Intent();
		data.putExtra("jid", text);
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_btn:
			doSearch();
			break;
		case R.id.search_backll:
			// Finishes without a new setResult, so the caller gets the RESULT_CANCELED default
			// with an empty "jid".
			finish();
			break;
		}
	}
}
