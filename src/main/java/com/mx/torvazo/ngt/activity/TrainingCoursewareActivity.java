/*
 * Lists a class's courseware resources in pages of ten and opens a tapped item in WebviewActivity.
 * onCreate sets up the XListView with gestures off and calls getData. getData's worker thread
 * stores the reply in result and posts message 0. mHandler parses the reply on the main thread,
 * replaces the list for page 1 or appends later pages, and stops the indicators. The parser turns
 * load-more on only after a full page, and onRefresh and onLoadMore move page before they fetch.
 * Each row's click builds the detail address from the item's resource path.
 */
package com.mx.torvazo.ngt.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.campus.activity.BaseActivity;
import com.campus.activity.WebviewActivity;
import com.mx.torvazo.component.XListView;
import com.mx.torvazo.http.SyncHttpUtil;
import com.mx.torvazo.model.TrainingCourseware;
import com.mx.torvazo.ngt.R;
import com.mx.torvazo.utils.PreferencesUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TrainingCoursewareActivity extends BaseActivity implements
        View.OnClickListener, XListView.IXListViewListener {
    private LayoutInflater inflater;
    private String classCode = "";
    private XListView listView;
    private CoursewareAdapter adapter;
    private String JID, TOKEN;
    /**
     * list is shown by the adapter and newList is the last parsed page; a page-1 load makes them
     * the same object.
     */
    private ArrayList<TrainingCourseware> list = new ArrayList<TrainingCourseware>();
    private ArrayList<TrainingCourseware> newList = new ArrayList<TrainingCourseware>();
    private String URL = "https://training.example/interface/queryClassCourse.action";
    private String URL_PARAMS = "";
    private int page = 1;
    /**
     * count is the page size sent to the server and the full-page threshold in the parser.
     */
    private int count = 10;
    /**
     * Shared between the worker thread, which writes it, and the handler, which reads it.
     */
    private String result;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_train_courseware);
        String title = getIntent().getStringExtra("title");
        if (title != null && title.length() > 0) {
            ((TextView) findViewById(R.id.tv_title)).setText(title);
        }
        findViewById(R.id.trainfoclass_backll).setOnClickListener(this);
        JID = PreferencesUtils.getSharePreStr(this, "USER_NAME");
        TOKEN = PreferencesUtils.getSharePreStr(this, "EncodeStr");
        classCode = getIntent().getStringExtra("classCode");
        URL_PARAMS = "class_id=" + classCode + "&jid=" + JID + "&page=" + page
                + "&count=" + count;
        listView = (XListView) findViewById(R.id.lv_courseware);
        listView.setPullRefreshEnable(false);
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(false);
        adapter = new CoursewareAdapter(TrainingCoursewareActivity.this);
        listView.setAdapter(adapter);
        getData();
    }

    /**
     * Rebuilds the parameters from page as it stands when the thread runs.
     */
    private void getData() {
        new Thread() {
            @Override
            public void run() {
                URL_PARAMS = "class_id=" + classCode + "&jid=" + JID
                        + "&page=" + page + "&count=" + count;
                SyncHttpUtil shu = new SyncHttpUtil();
                result = shu.httpGet(URL, URL_PARAMS);
                // A failed request (null) is posted too: it parses to no rows and the indicators stop.
                Message msg = new Message();
                msg.what = 0;
                mHandler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Runs on the main thread, which created it, so it may update the adapter and the list view.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    newList = parseJsonToCoursewareInfo(result);
                    // Example: page 1 gives 10 items, which replace the list and turn load-more
                    // on; page 2 gives 3 items, which are appended for 13 in all, and load-more
                    // turns off.
                    if (page == 1) {
                        list = newList;
                    } else if (newList.isEmpty()) {
                        page--; // nothing came (a failed request too): the next load-more asks for this page again
                    } else {
                        list.addAll(newList);
                    }
                    adapter.notifyDataSetChanged();
                    listView.stopRefresh();
                    listView.stopLoadMore();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Maps each element of "data" to id, name, detail URL and image URL when ret is "true", and
     * returns an empty list for any other ret. Exceptions are caught, returning the rows parsed so
     * far. It changes the list view, so it is called only from the handler.
     */
    public ArrayList<TrainingCourseware> parseJsonToCoursewareInfo(String json) {
        ArrayList<TrainingCourseware> list = new ArrayList<TrainingCourseware>();
        try {
            System.out.println("json:" + json);
            JSONObject jsonObject = new JSONObject(json);
            String ret = PreferencesUtils.isNull(jsonObject, "ret");
            if ("true".equals(ret)) {
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                for (int j = 0; j < jsonArray.length(); j++) {
                    JSONObject coursewareObject = jsonArray.getJSONObject(j);
                    TrainingCourseware courseware = new TrainingCourseware();
                    courseware.setId(PreferencesUtils.isNull(coursewareObject, "id"));
                    courseware.setName(PreferencesUtils.isNull(coursewareObject,
                            "resource_name"));
                    courseware.setDetailUrl(PreferencesUtils.isNull(coursewareObject,
                            "resource_url"));
                    courseware.setImgUrl(PreferencesUtils.isNull(coursewareObject,
                            "resource_img_url"));
                    list.add(courseware);
                }
                // A short page, such as 6 items, marks the end; exactly 10 keeps load-more on.
                if (list.size() < count) {
                    listView.setPullLoadEnable(false);
                } else {
                    listView.setPullLoadEnable(true);
                }
                return list;
            } else {
                return list;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.trainfoclass_backll:
                this.finish();
                break;
            default:
                break;
        }

    }

    @Override
    public void onRefresh() {
        page = 1;
        getData();
    }

    @Override
    public void onLoadMore() {
        page++;
        getData();
    }

    /**
     * Renders the activity's list field directly, so changes reach the screen only after
     * notifyDataSetChanged.
     */
    class CoursewareAdapter extends BaseAdapter {

        public CoursewareAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public TrainingCourseware getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * A new click listener is set on every bind because rows are recycled; each listener
         * captures this position's item, so a reused row opens the item it currently shows.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_traincourseware_item,
                        null);
                holder = new ViewHolder();
                holder.tvName = (TextView) convertView
                        .findViewById(R.id.tv_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Declared final so the anonymous listener can capture it.
            final TrainingCourseware course = getItem(position);
            holder.tvName.setText(course.getName());
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent detailIntent = new Intent(TrainingCoursewareActivity.this, WebviewActivity.class);
                    detailIntent.putExtra("title", "详情");
                    String url = course.getDetailUrl();
                    // relative resource paths are resolved against the resource server
                    if (url.startsWith("http")) {
                        detailIntent.putExtra("url", url + "&messagefrom=rms");
                    } else {
                        detailIntent.putExtra("url", "http://training.example/rms/" + url + "&messagefrom=rms");
                    }
                    startActivity(detailIntent);
                }
            });
            return convertView;
        }

    }

    /**
     * Holds the single name view, stored as the row's tag for reuse.
     */
    class ViewHolder {
        private TextView tvName;
    }
}
