/*
 * Shows a class's day-by-day schedule from one request. onCreate builds query parameters for page
 * 1 with a very large count, so one reply holds every row. It then starts a thread that fetches
 * the reply and posts message 0 only when the reply is non-null. The handler parses the reply on
 * the main thread, replaces the list field that myAdapter reads, and notifies the adapter. There
 * is no refresh or paging.
 */
package com.mx.torvazo.ngt.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.campus.activity.BaseActivity;
import com.mx.torvazo.http.SyncHttpUtil;
import com.mx.torvazo.model.TrainArrange;
import com.mx.torvazo.ngt.R;
import com.mx.torvazo.utils.PreferencesUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TrainingClassInfoActivity extends BaseActivity implements
        View.OnClickListener {
    private ListView listView;
    private LinearLayout back;
    private myAdapter adapter;
    private String URL = "https://training.example/interface/querySchedule.action";
    private String URL_PARAMS = "";
    private String JID, TOKEN;
    private LayoutInflater inflater;
    /**
     * Set by the worker thread before it posts, and read by the handler.
     */
    private String result;
    static class ViewCache {
        private TextView date;
        private TextView day;
        private TextView teacher;
        private TextView anpai;
        private TextView content;
    }

    /**
     * Starts empty; myAdapter reads this field on every call, so the handler's reassignment shows
     * up on notify.
     */
    private List<TrainArrange> list = new ArrayList<TrainArrange>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_traningclassinfo);
        JID = PreferencesUtils.getSharePreStr(
                TrainingClassInfoActivity.this, "USER_NAME");
        TOKEN = PreferencesUtils.getSharePreStr(
                TrainingClassInfoActivity.this, "EncodeStr");
        String classCode = getIntent().getStringExtra("classCode");
        // The large count makes a single page cover the whole schedule.
        URL_PARAMS = "class_id=" + classCode + "&jid=" + JID + "&page=1"
                + "&count=100000000";
        back = (LinearLayout) findViewById(R.id.trainfoclass_backll);
        back.setOnClickListener(this);
        listView = (ListView) findViewById(R.id.classinfo_list);
        adapter = new myAdapter(TrainingClassInfoActivity.this);
        listView.setAdapter(adapter);
        if (list.size() <= 0) {
            new Thread() {
                @Override
                public void run() {
                    SyncHttpUtil shu = new SyncHttpUtil();
                    result = shu.httpGet(URL, URL_PARAMS);
                    // A failed request posts nothing, so the list stays empty and no error is
                    // shown.
                    if (result != null) {
                        Message msg = new Message();
                        msg.what = 0;
                        mHandler.sendMessage(msg);
                    }
                }
            }.start();
        }
    }

    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Replaces the list rather than appending, since each reply holds the full
                    // schedule.
                    list = parseJsonToLookInfo(result);
                    adapter.notifyDataSetChanged();
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View arg0) {
        int id = arg0.getId();
        switch (id) {
            case R.id.trainfoclass_backll:
                this.finish();
                break;
            default:
                break;
        }
    }

    /**
     * With ret "true" it returns a new list of all rows. With any other ret it returns an empty
     * list, which clears the display. Any exception, including a null or malformed reply or a bad
     * row, drops the whole reply and returns the current field list, so the screen keeps what it
     * showed.
     */
    public List<TrainArrange> parseJsonToLookInfo(String json) {
        List<TrainArrange> list;
        try {
            System.out.println("json:" + json);
            JSONObject jsonObject = new JSONObject(json);
            String ret = PreferencesUtils.isNull(jsonObject, "ret");
            // Created before the ret check, so a non-"true" reply returns this empty list rather
            // than the current one.
            list = new ArrayList<TrainArrange>();
            if ("true".equals(ret)) {
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                for (int j = 0; j < jsonArray.length(); j++) {
                    TrainArrange ta = new TrainArrange();
                    // parseInt throws on a non-numeric date_num, and the catch then keeps the old
                    // list.
                    ta.setNum(Integer.parseInt(PreferencesUtils.isNull(
                            jsonArray.getJSONObject(j), "date_num")));
                    ta.setDate(PreferencesUtils.isNull(jsonArray.getJSONObject(j),
                            "date_time"));
                    ta.setTeacherName(PreferencesUtils.isNull(
                            jsonArray.getJSONObject(j), "teach_username"));
                    ta.setLesson(PreferencesUtils.isNull(jsonArray.getJSONObject(j),
                            "lesson_time"));
                    ta.setContent(PreferencesUtils.isNull(jsonArray.getJSONObject(j),
                            "teach_content"));
                    list.add(ta);
                }
                return list;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // keep the current list when the response can't be parsed
            list = this.list;
        }
        return list;
    }

    /**
     * Uses the activity's shared inflater, which its constructor sets, and reads rows straight
     * from the list field.
     */
    class myAdapter extends BaseAdapter {

        public myAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewCache vc = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_trainclass_item, null);
                vc = new ViewCache();
                // Setting the tag before the views are found works because the tag holds the same
                // ViewCache object that is filled next.
                convertView.setTag(vc);
                vc.date = (TextView) convertView.findViewById(R.id.classdate_text);
                vc.day = (TextView) convertView.findViewById(R.id.classday_text);
                vc.teacher = (TextView) convertView
                        .findViewById(R.id.classteacher_text);
                vc.anpai = (TextView) convertView
                        .findViewById(R.id.classanpai_text);
                vc.content = (TextView) convertView
                        .findViewById(R.id.classcontent_text);
            } else {
                vc = (ViewCache) convertView.getTag();
            }
            TrainArrange ta = list.get(position);
            vc.date.setText(ta.getDate());
            // The day number is placed inside the label; for example, num 3 gives "第3天".
            vc.day.setText("第" + ta.getNum() + "天");
            vc.teacher.setText("授课老师:" + ta.getTeacherName());
            vc.anpai.setText("课程安排:" + ta.getLesson());
            vc.content.setText("内容:" + ta.getContent());
            return convertView;
        }

    }

}
