/*
 * Shows a satisfaction survey for one class: existing ratings for the class's teachers and its
 * logistics service are loaded, the user rates each with one of three radio buttons and fills two
 * text fields, and everything is posted back. initView starts a background GET, and its raw
 * response is kept in result. mHandler brings control back to the main thread, where parseResult
 * fills members and evaLogistics and enables only the entries the server marks with readonly 0.
 * The text fields are edited in ChangeTextViewContents and come back through onActivityResult.
 * saveEva runs isCompleted first, then posts members and evaLogistics as JSON strings and finishes
 * on a "true" ret.
 */
package com.mx.torvazo.ngt.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.BaseActivity;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mx.torvazo.http.SyncHttpUtil;
import com.mx.torvazo.ngt.R;
import com.mx.torvazo.utils.PreferencesUtils;
import com.mx.torvazo.view.ListViewInScrollView;
import com.mx.torvazo.view.Loading;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 【满意度评价】
 */
@SuppressLint("HandlerLeak")
public class SatisfactionEvaluationActivity extends BaseActivity implements OnClickListener {
	/**
	 * Read from preferences under "USER_NAME" and sent as jid in both the query and the save
	 * request.
	 */
	private String JID;
	private String TOKEN;
	private String URL="https://api.example/interface/queryPingjia.action";
	private String URL_PARAMS="";

	private String SaveURL="https://api.example/interface/savePingjia.action";
	
	private TextView tvSave;
	private String classCode;
	/**
	 * The array index is also the rating value stored in evaLogistics.state: 0, 1 and 2 are bound
	 * in initView in the order great, good, bad.
	 */
	private RadioButton[] rbtnEvaLogistics = new RadioButton[3];
	private TextView tvLearningGains; // 学习收获
	private TextView tvSuggestion; // 建议
	private ListViewInScrollView lvEvaMember; // 班级教师列表
	private EvaMemberAdapter adapter;
	private ArrayList<EvaMember> members = new ArrayList<EvaMember>();
	private EvaMember evaLogistics = new EvaMember(); // 班级后勤服务
	private boolean canEditMemberData=false;
	/**
	 * Set to true when class_data has readonly 0, and it decides in setEvaLogListener whether the
	 * logistics buttons accept clicks.
	 */
	private boolean canEditClassData=false;
	private Loading mLoading;
	/**
	 * Written by the worker thread in initView and read by parseResult only after message 0
	 * reaches the main thread.
	 */
	private String result;
	/**
	 * Created as a field on the main thread, so handleMessage runs there. Codes: 0 parses result,
	 * 1 shows the load-failure toast, 2 shows the loading dialog if hidden, 3 closes it if shown.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				parseResult();
				break;
			case 1: {
				Toast.makeText(SatisfactionEvaluationActivity.this,"\u83b7\u53d6\u6570\u636e\u5931\u8d25",Toast.LENGTH_SHORT).show();
				break;
			}
			case 2: {
				if (mLoading != null && !mLoading.isShowing()) {
					mLoading.showTitle("\u6b63\u5728\u63d0\u4ea4...");
				}
				break;
			}
			case 3: {
				if (mLoading != null && mLoading.isShowing()) {
					mLoading.close(null);
				}
				break;
			}

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_satisfaction_evaluation);

		JID = PreferencesUtils.getSharePreStr(this, "USER_NAME");
		
		TOKEN = PreferencesUtils.getSharePreStr(this, "EncodeStr");
		classCode = getIntent().getStringExtra("classCode");
		// For example, classCode "C1" and JID "u1" give "class_id=C1&jid=u1". A missing extra is
		// concatenated as the text "null".
		URL_PARAMS="class_id="+classCode +"&jid="+JID;
		String title = getIntent().getStringExtra("title");
		if (title != null && title.length() > 0) {
			((TextView) 
					findViewById(R.id.train_backText)).setText(title);
		}
		mLoading = new Loading(this, R.style.alertdialog_theme);
		initView();
	}

	private void initView() {
		lvEvaMember = (ListViewInScrollView) findViewById(R.id.lv_eva_member);
		adapter = new EvaMemberAdapter();
		lvEvaMember.setAdapter(adapter);
		rbtnEvaLogistics[0] = (RadioButton) findViewById(R.id.rbtn_great);
		rbtnEvaLogistics[1] = (RadioButton) findViewById(R.id.rbtn_good);
		rbtnEvaLogistics[2] = (RadioButton) findViewById(R.id.rbtn_bad);
		tvLearningGains =  (TextView) findViewById(R.id.tv_learning_gains);
		tvSuggestion =  (TextView) findViewById(R.id.tv_suggestion);
		
		tvSave =  (TextView) findViewById(R.id.tv_save);
		
		findViewById(R.id.train_backll).setOnClickListener(this);
		findViewById(R.id.train_back).setOnClickListener(this);
		findViewById(R.id.train_backText).setOnClickListener(this);

		// The request runs off the main thread because Android rejects network calls there. A null
		// from httpGet is reported as message 1 instead of being parsed.
		new Thread(){
			@Override
			public void run() {
				SyncHttpUtil shu = new SyncHttpUtil();
				result = shu.httpGet(URL, URL_PARAMS);
				if (result != null) {
					mHandler.sendEmptyMessage(0);
				} else {
					mHandler.sendEmptyMessage(1);
				}
			}
		}.start();
		tvLearningGains.setOnClickListener(this);
		tvSuggestion.setOnClickListener(this);
	}

	/**
	 * When clickable, each button's listener writes its own index into evaLogistics.state; the
	 * final copy index is what the anonymous class captures. Otherwise the buttons are disabled
	 * and their listeners removed, so the server's value stays as loaded.
	 */
	private void setEvaLogListener(boolean clickable) {
		if (clickable) {
			for (int i = 0; i < rbtnEvaLogistics.length; i++) {
				final int index = i;
				rbtnEvaLogistics[i].setEnabled(true);
				rbtnEvaLogistics[i].setClickable(true);
				rbtnEvaLogistics[i].setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						evaLogistics.state = index;
					}
				});
			}
		}else {
			for (int i = 0; i < rbtnEvaLogistics.length; i++) {
				rbtnEvaLogistics[i].setClickable(false);
				rbtnEvaLogistics[i].setEnabled(false);
				rbtnEvaLogistics[i].setOnClickListener(null);
			}
		}
	}

	/**
	 * 解析返回结果
	 */
	private void parseResult() {
		try {
			JSONObject jsonObject = new JSONObject(result);
			
			String ret = PreferencesUtils.isNull(jsonObject, "ret");
			// ret is compared as a string; any other value shows the server's msg field instead of
			// filling the screen.
			if ("true".equals(ret)) {
				JSONObject dataObject=jsonObject.getJSONObject("data");
				JSONArray memberArray=dataObject.getJSONArray("teacher_data");
				// Cleared before refilling so a repeated parse does not duplicate teachers.
				members.clear();
				for (int i = 0; i < memberArray.length(); i++) {
					JSONObject memberObject=memberArray.getJSONObject(i);
					EvaMember member=new EvaMember();
					member.name=PreferencesUtils.isNull(memberObject, "username");
					member.id=PreferencesUtils.isNull(memberObject, "usercode");
					member.state=PreferencesUtils.isIntReturnNegative(memberObject, "excellent");
					// The readonly value is kept as canModify; only the value 0 makes a row
					// editable, both in getView and below for the class.
					member.canModify=PreferencesUtils.isInt(memberObject, "readonly");
					if (member.canModify==0) {
						canEditMemberData =true;
					}

					members.add(member);
				}
				adapter.notifyDataSetChanged();
				JSONObject classObject=dataObject.getJSONObject("class_data");
				evaLogistics.name=PreferencesUtils.isNull(classObject, "name");
				evaLogistics.state=PreferencesUtils.isIntReturnNegative(classObject, "excellent");
				evaLogistics.canModify=PreferencesUtils.isInt(classObject, "readonly");
				if (evaLogistics.canModify==0) {
					canEditClassData =true;
				}
				// The range check keeps the array index valid: state 1 checks the good button,
				// while -1 or any other out-of-range value clears all three.
				if (evaLogistics.state>-1 && evaLogistics.state<3) {
					rbtnEvaLogistics[evaLogistics.state].setChecked(true);
				}else {
					rbtnEvaLogistics[0].setChecked(false);
					rbtnEvaLogistics[1].setChecked(false);
					rbtnEvaLogistics[2].setChecked(false);
				}
				tvLearningGains.setText(PreferencesUtils.isNull(classObject, "harvest"));
				tvSuggestion.setText(PreferencesUtils.isNull(classObject, "suggest"));
				
				// Called after the stored rating is shown, so the listeners only react to later
				// clicks.
				setEvaLogListener(canEditClassData);
				
				// The save button and content appear, and tvSave gets its listener, only after a
				// successful parse, so saving cannot start before data is loaded.
				tvSave.setVisibility(View.VISIBLE);
				tvSave.setOnClickListener(this);
				findViewById(R.id.ll_content).setVisibility(View.VISIBLE);
			}else {
				Toast.makeText(SatisfactionEvaluationActivity.this,  PreferencesUtils.isNull(jsonObject, "msg") , Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			// Malformed JSON or a missing data, teacher_data or class_data key lands here and
			// shows the same failure toast as a failed download.
			mHandler.sendEmptyMessage(1);
		}
	}
	
	/**
	 * Defaults mean unrated (state -1) and not editable (canModify 1) until parseResult overwrites
	 * them.
	 */
	public class EvaMember {
		String name = "";
		String id = "";
		int state = -1; // -1:未评价,0:优秀,1:良好,2:需改进
		int canModify = 1;
	}

	class EvaMemberAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return members.size();
		}

		@Override
		public EvaMember getItem(int position) {
			return members.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows are recycled, with the ViewHolder kept in the view's tag so the lookups happen only
		 * when a row is first inflated.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(SatisfactionEvaluationActivity.this,
						R.layout.list_eva_member_item, null);
				holder.tvName = (TextView) convertView
						.findViewById(R.id.tv_member_name);
				holder.rbtnEvas[0] = (RadioButton) convertView
						.findViewById(R.id.rbtn_great);
				holder.rbtnEvas[1] = (RadioButton) convertView
						.findViewById(R.id.rbtn_good);
				holder.rbtnEvas[2] = (RadioButton) convertView
						.findViewById(R.id.rbtn_bad);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final EvaMember member = getItem(position);
			holder.tvName.setText("\u6388\u8bfe\u8001\u5e08:" + member.name);
			// The else branch clears all three buttons so a recycled row does not keep the
			// previous member's selection.
			if (member.state>-1 && member.state<3) {
				holder.rbtnEvas[member.state].setChecked(true);
			}else {
				holder.rbtnEvas[0].setChecked(false);
				holder.rbtnEvas[1].setChecked(false);
				holder.rbtnEvas[2].setChecked(false);
			}
			// Listeners are rebound on every call so a recycled row updates the member now at this
			// position; read-only rows get null listeners so they cannot change an earlier member.
			if (member.canModify == 0) {
				for (int i = 0; i < holder.rbtnEvas.length; i++) {
					final int index = i;
					holder.rbtnEvas[i].setEnabled(true);
					holder.rbtnEvas[i].setClickable(true);
					final ViewHolder holder1=holder;
					holder.rbtnEvas[i]
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									
									holder1.rbtnEvas[index].setChecked(true);
									// This is the value isCompleted checks and saveEva sends as
									// excellent.
									member.state = index;
								}
							});
				}
			} else {
				for (int i = 0; i < holder.rbtnEvas.length; i++) {
					holder.rbtnEvas[i].setClickable(false);
					holder.rbtnEvas[i].setEnabled(false);
					holder.rbtnEvas[i].setOnClickListener(null);
				}
			}
			return convertView;
		}

	}

	class ViewHolder {
		private TextView tvName;
		/**
		 * Index order matches the rating values 0 to 2, as in rbtnEvaLogistics.
		 */
		private RadioButton[] rbtnEvas = new RadioButton[3];
	}

	/**
	 * The three back views close the screen. The text fields open the editor with request codes 3
	 * and 4, which onActivityResult uses to route the returned text.
	 */
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.train_backll:
		case R.id.train_back:
		case R.id.train_backText:
			finish();
			break;
		case R.id.tv_save:
			saveEva();
			break;
		case R.id.tv_learning_gains:
			intent = new Intent(SatisfactionEvaluationActivity.this,
					ChangeTextViewContents.class);
			intent.putExtra("type",3);
			intent.putExtra("contents", tvLearningGains.getText().toString());
			startActivityForResult(intent, 3);
			break;
		case R.id.tv_suggestion:
			intent = new Intent(SatisfactionEvaluationActivity.this,
					ChangeTextViewContents.class);
			intent.putExtra("type", 4);
			intent.putExtra("contents", tvSuggestion.getText().toString());
			startActivityForResult(intent, 4);
			break;
		default:
			break;
		}
	}

	/**
	 * 保存数据
	 */
	private void saveEva() {
		// Nothing is sent when isCompleted fails; it has already shown the reason.
		boolean complete=isCompleted();
		if (complete) {
			// Message 2 opens the loading dialog, and message 3 in both callbacks closes it.
			mHandler.sendEmptyMessage(2);
			String harvest = tvLearningGains.getText().toString();
			String suggest = tvSuggestion.getText().toString();
			
			HttpUtils http = new HttpUtils();
			RequestParams params = new RequestParams();
			
			
			params.addBodyParameter("class_id", classCode);
			params.addBodyParameter("jid", JID);
			// Teachers and class data travel as JSON text in form fields. For example, two
			// teachers rated 0 and 2 give an array of two objects with usercode, excellent 0 or 2,
			// and readonly.
			JSONArray teacherArray=new JSONArray();
			JSONObject classObject=new JSONObject();
			try {
				for (int i = 0; i < members.size(); i++) {
					JSONObject teacherObject=new JSONObject();
					EvaMember member = members.get(i);
					teacherObject.put("usercode", member.id);
					teacherObject.put("excellent", member.state);
					teacherObject.put("readonly", member.canModify);
					teacherArray.put(teacherObject);
				}
				classObject.put("excellent", evaLogistics.state);
				classObject.put("readonly", evaLogistics.canModify);
				classObject.put("harvest", harvest);
				classObject.put("suggest", suggest);
			} catch (Exception e) {
			}
			params.addBodyParameter("teacher_data", teacherArray.toString());
			params.addBodyParameter("class_data", classObject.toString());
			
			http.send(HttpRequest.HttpMethod.POST, SaveURL, params,
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException exception, String message) {
							mHandler.sendEmptyMessage(3);
							Toast.makeText(SatisfactionEvaluationActivity.this, "\u63d0\u4ea4\u5931\u8d25", Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							mHandler.sendEmptyMessage(3);
							try {
								// A null or empty body counts as failure; only ret "true" shows
								// success and closes the screen.
								if (responseInfo != null && responseInfo.result != null
								        && responseInfo.result.length() != 0) {
									JSONObject jsonObject = new JSONObject(responseInfo.result);
									String ret = jsonObject.getString("ret");
									
									if (!"true".equals(ret)) {
										Toast.makeText(SatisfactionEvaluationActivity.this,"\u63d0\u4ea4\u5931\u8d25",Toast.LENGTH_SHORT).show();
									} else {
										Toast.makeText(SatisfactionEvaluationActivity.this,"\u63d0\u4ea4\u6210\u529f",Toast.LENGTH_SHORT).show();
										finish();
									}
								}else{
									Toast.makeText(SatisfactionEvaluationActivity.this,"\u63d0\u4ea4\u5931\u8d25",Toast.LENGTH_SHORT).show();
								}
							} catch (Exception e) {
								Toast.makeText(SatisfactionEvaluationActivity.this,"\u63d0\u4ea4\u5931\u8d25",Toast.LENGTH_SHORT).show();
							}
						}
					});
		}
	}

	/**
	 * Checks stop at the first problem, showing one toast and returning false: every teacher
	 * first, returning at the first unrated one, then logistics, learning gains, then suggestion.
	 * For example, with all teachers rated but logistics at -1, only the logistics toast shows and
	 * the text fields are not checked. An empty members list passes the teacher check.
	 */
	private boolean isCompleted() {
		boolean complete = true;

		for (EvaMember member : members) {
			if (member.state == -1) {
				complete = false;
				Toast.makeText(this, "\u6709\u672a\u5b8c\u6210\u7684\u8bc4\u4ef7", Toast.LENGTH_SHORT).show();
				return complete;
			}
		}
		if (evaLogistics.state == -1) {
			complete = false;
			Toast.makeText(this, "\u672a\u5bf9\u540e\u52e4\u8bc4\u4ef7", Toast.LENGTH_SHORT).show();
		} else if (tvLearningGains.getText().toString().length() == 0) {
			complete = false;
			Toast.makeText(this, "\u5b66\u4e60\u6536\u83b7\u672a\u586b\u5199", Toast.LENGTH_SHORT).show();
		} else if (tvSuggestion.getText().toString().length() == 0) {
			complete = false;
			Toast.makeText(this, "\u8bf7\u7ed9\u51fa\u60a8\u7684\u5b9d\u8d35\u5efa\u8bae", Toast.LENGTH_SHORT).show();
		}
		return complete;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		String content;
		// Request code 3 pairs with result code 104 and 4 with 105; any other result code leaves
		// the text unchanged.
		switch (requestCode) {
		case 3:
			if (resultCode == 104) {
				// 接收返回的文本内容
				content = data.getStringExtra("content");
				tvLearningGains.setText(content);
			}
			break;
		case 4:
			if (resultCode == 105) {
				// 接收返回的文本内容
				content = data.getStringExtra("content");
				tvSuggestion.setText(content);
			}
			break;
		default:
			break;
		}
	}
}
