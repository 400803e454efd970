/*
 * Shows a paged list of the books for one training class. onCreate reads the stored user name and
 * the intent's class code, sets up the XListView with both pull gestures off, and calls getData.
 * getData fetches one page of ten on a background thread and posts message 0 to mHandler. The
 * handler runs on the main thread: it parses the reply, replaces the shown list for page 1 or
 * appends later pages, and stops the list's indicators. BookAdapter reads the list field on every
 * call, so the list may change only on the main thread, and each change must be followed by
 * notifyDataSetChanged.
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
import android.widget.TextView;

import com.campus.activity.BaseActivity;
import com.mx.torvazo.component.XListView;
import com.mx.torvazo.http.SyncHttpUtil;
import com.mx.torvazo.model.TrainBook;
import com.mx.torvazo.ngt.R;
import com.mx.torvazo.utils.PreferencesUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TrainingBookListActivity extends BaseActivity implements
        View.OnClickListener, XListView.IXListViewListener {
    private LayoutInflater inflater;
    private String classCode = "";
    private XListView listView;
    private BookAdapter adapter;
    private String JID, TOKEN;
    /**
     * list is what the adapter shows and newList is the last parsed page; after a page-1 load both
     * fields refer to the same object.
     */
    private ArrayList<TrainBook> list = new ArrayList<TrainBook>();
    private ArrayList<TrainBook> newList = new ArrayList<TrainBook>();
    private String URL = "https://training.example/interface/queryClassBook.action";
    private String URL_PARAMS = "";
    /**
     * page is 1-based, and count is both the page size sent to the server and the full-page
     * threshold the parser uses to turn load-more on.
     */
    private int page = 1;
    private int count = 10;
    /**
     * Written by the worker thread and read by the handler; every request shares this one field.
     */
    private String result;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_train_book);
        String title = getIntent().getStringExtra("title");
        if (title != null && title.length() > 0) {
            ((TextView) findViewById(R.id.tv_title)).setText(title);
        }
        findViewById(R.id.trainfoclass_backll).setOnClickListener(this);
        JID = PreferencesUtils.getSharePreStr(this, "USER_NAME");
        TOKEN = PreferencesUtils.getSharePreStr(this, "EncodeStr");
        classCode = getIntent().getStringExtra("classCode");
        // getData rebuilds these parameters before each request, so this value is only a starting
        // point.
        URL_PARAMS = "class_id=" + classCode + "&jid=" + JID + "&page=" + page
                + "&count=" + count;
        listView = (XListView) findViewById(R.id.train_list);
        listView.setPullRefreshEnable(false);
        listView.setXListViewListener(this);
        // Load-more stays off until the parser sees a full page.
        listView.setPullLoadEnable(false);
        adapter = new BookAdapter(TrainingBookListActivity.this);
        listView.setAdapter(adapter);
        getData();
    }

    /**
     * Reads page when the thread runs, so onRefresh and onLoadMore set page before calling it.
     */
    private void getData() {
        new Thread() {
            @Override
            public void run() {
                URL_PARAMS = "class_id=" + classCode + "&jid=" + JID
                        + "&page=" + page + "&count=" + count;
                SyncHttpUtil shu = new SyncHttpUtil();
                result = shu.httpGet(URL, URL_PARAMS);
                // A null response (a failed request) is posted too: it parses to no rows, so the
                // refresh and load-more indicators stop.
                Message msg = new Message();
                msg.what = 0;
                mHandler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Created during construction on the main thread, so handleMessage runs there and may touch
     * the views.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    newList = parseJsonToBookInfo(result);
                    // Example: page 1 returns 10 rows, so list is replaced and load-more is turned
                    // on; onLoadMore asks for page 2, which returns 4 rows; they are appended for
                    // 14 in all, and load-more is turned off.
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
     * Expects an object whose "ret" is the string "true" and whose "data" is an array of book
     * objects. Any other ret gives an empty list. A null or malformed reply is caught, and so is a
     * bad element, which returns the rows parsed before it. It sets load-more on the list view, so
     * it must be called on the main thread, as the handler does.
     */
    public ArrayList<TrainBook> parseJsonToBookInfo(String json) {
        // This local list shadows the field, so parsing never changes what the adapter shows.
        ArrayList<TrainBook> list = new ArrayList<TrainBook>();
        try {
            System.out.println("json:" + json);
            JSONObject jsonObject = new JSONObject(json);
            String ret = PreferencesUtils.isNull(jsonObject, "ret");
            if ("true".equals(ret)) {
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                for (int j = 0; j < jsonArray.length(); j++) {
                    JSONObject bookObject = jsonArray.getJSONObject(j);
                    TrainBook book = new TrainBook();
                    book.setId(PreferencesUtils.isNull(bookObject, "id"));
                    book.setName(PreferencesUtils.isNull(bookObject, "tb_name"));
                    book.setPressName(PreferencesUtils.isNull(bookObject,
                            "press"));
                    book.setPressDate(PreferencesUtils.isNull(bookObject,
                            "pub_date"));
                    book.setBuyNum(PreferencesUtils.isInt(bookObject, "buy_num"));
                    book.setUnitPrice(PreferencesUtils.isNull(bookObject,
                            "price"));
                    list.add(book);
                }
                // A full page means more may follow. Example: 10 rows turn load-more on, 7 rows
                // turn it off; an error or a non-"true" ret leaves the setting as it was.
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
     * Every method reads the activity's list field, so a reassignment in the handler is picked up
     * on the next notify. The constructor sets the activity's shared inflater.
     */
    class BookAdapter extends BaseAdapter {

        public BookAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public TrainBook getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Only new rows are inflated and looked up; recycled rows take their holder from the
            // tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_trainbook_item,
                        null);
                holder = new ViewHolder();
                holder.tvName = (TextView) convertView
                        .findViewById(R.id.tv_name);
                holder.tvIndex = (TextView) convertView
                        .findViewById(R.id.tv_index);
                holder.tvPressName = (TextView) convertView
                        .findViewById(R.id.tv_pressname);
                holder.tvPressDate = (TextView) convertView
                        .findViewById(R.id.tv_pressdate);
                holder.tvBuyNum = (TextView) convertView
                        .findViewById(R.id.tv_buynum);
                holder.tvUnitPrice = (TextView) convertView
                        .findViewById(R.id.tv_unitprice);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            TrainBook book = getItem(position);
            holder.tvName.setText(book.getName());
            // The index shown is 1-based: position 0 displays "1".
            holder.tvIndex.setText(position + 1 + "");
            holder.tvPressName.setText("出版社:" + book.getPressName());
            holder.tvPressDate.setText("出版日期:" + book.getPressDate());
            holder.tvBuyNum.setText("购买数量:" + book.getBuyNum());
            holder.tvUnitPrice.setText("单价:" + book.getUnitPrice() + "元");
            return convertView;
        }

    }

    /**
     * Caches one row's text views so that findViewById runs once per inflated row.
     */
    class ViewHolder {
        private TextView tvName;
        private TextView tvIndex;
        private TextView tvPressName;
        private TextView tvPressDate;
        private TextView tvBuyNum;
        private TextView tvUnitPrice;
    }
}
