/*
 * Shows paged lists of supply, purchase and self-published posts from a remote service, with a
 * category filter, and opens a second screen for publishing or for a tapped row. Each request runs
 * on a new background thread. The thread rebuilds the shared URL_PARAMS, stores the response text
 * in result (or flInfo for categories), then posts a numbered message. mHandler parses that text
 * on the main thread, keeps it in the matching tab list and points list at it so myAdapter
 * redraws. Tab clicks and the category dialog set type and curTypeCode, which decide the page
 * counter addData advances and the message code the reply carries. Row images come from two
 * in-memory caches, a local file or an asynchronous loader.
 */
package com.mx.torvazo.ngt.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.campus.activity.BaseActivity;
import com.mx.torvazo.component.AsyncImageLoader;
import com.mx.torvazo.component.XListView;
import com.mx.torvazo.http.SyncHttpUtil;
import com.mx.torvazo.model.SupplyFenleiModel;
import com.mx.torvazo.model.SupplyModel;
import com.mx.torvazo.ngt.R;
import com.mx.torvazo.utils.PreferencesUtils;

import java.io.File;
import java.io.Serializable;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SupplyPublish extends BaseActivity implements XListView.IXListViewListener,
		View.OnClickListener {
	private LayoutInflater inflater;
	private final String URL = "https://supply.example/getDemandList.action";
	private final String FLURL = "https://supply.example/amis/interface/get_dictlist.action?parentcode=ngttypecode";
	/**
	 * Query string rebuilt by each request thread just before its httpGet call: user code, token,
	 * page, page size and sdflag (the value of type), plus typecode when a category is chosen.
	 */
	private String URL_PARAMS = "";
	private String TOKEN = "";
	private String CODE = "";
	/**
	 * Page size, sent as pageNum in every list request.
	 */
	private int count = 10;
	/**
	 * Set by onRefresh and onLoadMore and read by mHandler cases 3 and 4 to choose between putting
	 * a page in front of the shown rows and appending it.
	 */
	private boolean addDataFromTop;
	/**
	 * Raw text of the last list response; written on a worker thread and parsed by mHandler only
	 * when the matching message arrives, which is why each thread sends its message after the
	 * assignment.
	 */
	private String result = "";
	private String flInfo = "";
	private ImageView backImg;
	private TextView back;
	/**
	 * Category code picked in the dialog; empty means the plain tab lists are shown, non-empty
	 * sends addData to page4 and message 4.
	 */
	private String curTypeCode = "";
	/**
	 * 供应-求购-我发布 0表示求购 1表示供应 2表示我发布
	 */
	private int type;

	private XListView mlv;
	private myAdapter madp;
	private LinearLayout gongyingLiner;
	private LinearLayout qiugouLiner;
	private LinearLayout mineLiner;
	private TextView gouyingText;
	private TextView qiugongText;
	private TextView mineText;
	/**
	 * Rows per view: goList for type 1, qiuList for type 0, mineList for type 2, otherList for the
	 * category filter; list is the one the adapter shows and is switched by reassigning the
	 * reference.
	 */
	List<SupplyModel> goList = new ArrayList<SupplyModel>();
	List<SupplyModel> qiuList = new ArrayList<SupplyModel>();
	List<SupplyModel> mineList = new ArrayList<SupplyModel>();
	List<SupplyModel> otherList = new ArrayList<SupplyModel>();// 从分类中选择的
	List<SupplyModel> list = new ArrayList<SupplyModel>();
	List<SupplyModel> newlist = new ArrayList<SupplyModel>();
	List<SupplyFenleiModel> listfl = new ArrayList<SupplyFenleiModel>();
	private Context mContext;
	/**
	 * Last requested page per view: page1 for type 1, page2 for type 2, page3 for type 0, page4
	 * for the category filter; addData increments before building its request, so after the first
	 * page 1 the next load asks for page 2.
	 */
	private int page1;
	private int page2;
	private int page3;
	private int page4;
	private Bitmap defaultPic;

	private Button publish;
	private Button fenlei;
	private ImageView gouyingLine;
	private ImageView qiugouLine;
	private ImageView mineLine;

	private LinearLayout backll;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_supplypublish);
		this.mContext = this;

		// page4 stays 0 here and is set to 1 whenever a category is chosen or a tab is clicked.
		page1 = 1;
		page2 = 1;
		page3 = 1;

		TOKEN = PreferencesUtils.getSharePreStr(mContext, "EncodeStr");
		CODE = PreferencesUtils.getSharePreStr(mContext, "USER_NAME");
		// First request: page 1 of supply posts (sdflag 1), matching the type = 1 set below.
		URL_PARAMS = "usercode=" + CODE + "&token=" + TOKEN + "&curPage=" + 1
				+ "&pageNum=" + count + "&sdflag=" + 1;

		mlv = (XListView) findViewById(R.id.supply_list);
		// Pull refresh is off and load-more is on, so paging here is driven through onLoadMore.
		mlv.setPullRefreshEnable(false);
		mlv.setXListViewListener(this);
		mlv.setPullLoadEnable(true);
		mlv.setDividerHeight(0);
		madp = new myAdapter(this);
		mlv.setAdapter(madp);
		mlv.setOnItemClickListener(new mlvOnItemClickListener());

		BitmapDrawable bmpDraw = (BitmapDrawable) getResources().getDrawable(
				R.drawable.nx_icons00);
		defaultPic = bmpDraw.getBitmap();

		publish = (Button) findViewById(R.id.supply_publish);

		fenlei = (Button) findViewById(R.id.supply_fenlei);

		gongyingLiner = (LinearLayout) findViewById(R.id.supply_gliner);
		qiugouLiner = (LinearLayout) findViewById(R.id.supply_qLiner);
		mineLiner = (LinearLayout) findViewById(R.id.supply_mineLiner);

		gouyingText = (TextView) findViewById(R.id.supply_g);
		qiugongText = (TextView) findViewById(R.id.supply_q);
		mineText = (TextView) findViewById(R.id.supply_mine);

		gouyingLine = (ImageView) findViewById(R.id.supplyg_redLine);
		qiugouLine = (ImageView) findViewById(R.id.supplyq_redLine);
		mineLine = (ImageView) findViewById(R.id.supplymine_redLine);

		backImg = (ImageView) findViewById(R.id.supply_back);

		back = (TextView) findViewById(R.id.supply_backText);
		String title = getIntent().getStringExtra("moduleName");
		back.setText(title);

		backll = (LinearLayout) findViewById(R.id.supply_backll);

		// 设置监听事件
		publish.setOnClickListener(this);
		fenlei.setOnClickListener(this);
		gongyingLiner.setOnClickListener(this);
		qiugouLiner.setOnClickListener(this);
		mineLiner.setOnClickListener(this);

		back.setOnClickListener(this);
		backImg.setOnClickListener(this);
		backll.setOnClickListener(this);

		// The supply tab starts highlighted, matching the initial type of 1.
		gouyingLine.setVisibility(View.VISIBLE);
		qiugouLine.setVisibility(View.INVISIBLE);
		mineLine.setVisibility(View.INVISIBLE);

		gouyingText.setTextColor(mContext.getResources().getColor(
				R.color.train_red));

		secondCache = new HashMap<String, SoftReference<Bitmap>>();
		// The third constructor argument true makes this map access-ordered, so get() moves an
		// entry to the end and the eldest entry is the least recently used one.
		firstLevelCache = new LinkedHashMap<String, Bitmap>(10, 0.75f, true) {
			private static final long serialVersionUID = 1L;

			@Override
			protected boolean removeEldestEntry(
					Map.Entry<String, Bitmap> eldest) {
				// When a put makes the size 21, the least recently used bitmap moves to
				// secondCache as a soft reference and is dropped here, keeping at most 20 strong
				// entries.
				if (size() > 20) { // 当缓存中的bitmap大于20条的时候，将最近最少使用到的Bitmap放入二级缓存中
					secondCache.put(eldest.getKey(),
							new SoftReference<Bitmap>(eldest.getValue()));
					return true;
				}

				return false;
			}
		};

		if (goList.size() <= 0) {
			type = 1;

			// Message 10 is sent only when httpGet returned non-null, so if this request fails the
			// supply list stays empty.
			new Thread() {
				@Override
				public void run() {
					SyncHttpUtil shu = new SyncHttpUtil();
					result = shu.httpGet(URL, URL_PARAMS);
					if (result != null) {
						Message msg = new Message();
						msg.what = 10;
						mHandler.sendMessage(msg);
					}
				}

			}.start();
		}

		// Categories load in parallel; until message 100 is handled listfl is empty and the
		// category dialog has no items.
		new Thread() {
			@Override
			public void run() {
				SyncHttpUtil shu = new SyncHttpUtil();
				flInfo = shu.httpGet(FLURL, "");
				if (flInfo != null) {
					Message msg = new Message();
					msg.what = 100;
					mHandler.sendMessage(msg);
				}
			}
		}.start();

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onLoadMore() {
		addDataFromTop = false;
		addData();
	}

	@Override
	public void onRefresh() {
		addDataFromTop = true;// 在数据头部添加
		addData();
	}

	/**
	 * Requests the next page of whatever is shown. With no category, type picks the counter (1 to
	 * page1, 2 to page2, 0 to page3) and the reply goes out as message 3; with a category, page4
	 * and typecode are used and the message becomes 4. Example: after the first supply page, the
	 * first load-more sends curPage=2 with sdflag=1.
	 */
	public void addData() {
		new Thread() {
			@Override
			public void run() {
				SyncHttpUtil shu = new SyncHttpUtil();

				if (curTypeCode.equals("") && type == 1) {
					page1++;
					URL_PARAMS = "usercode=" + CODE + "&token=" + TOKEN
							+ "&curPage=" + page1 + "&pageNum=" + count
							+ "&sdflag=" + type;
				} else if (curTypeCode.equals("") && type == 2) {
					page2++;
					URL_PARAMS = "usercode=" + CODE + "&token=" + TOKEN
							+ "&curPage=" + page2 + "&pageNum=" + count
							+ "&sdflag=" + type;
				} else if (curTypeCode.equals("") && type == 0) {
					page3++;
					URL_PARAMS = "usercode=" + CODE + "&token=" + TOKEN
							+ "&curPage=" + page3 + "&pageNum=" + count
							+ "&sdflag=" + type;
				}

				Message msg = new Message();
				msg.what = 3;
				
				//若type code 不为空，证明是从分类里筛选的数据
				if (!curTypeCode.equals("")) {
					page4++;
					URL_PARAMS = "usercode=" + CODE + "&token=" + TOKEN
							+ "&curPage=" + page4 + "&pageNum=" + count
							+ "&sdflag=" + type + "&typecode=" + curTypeCode;
					msg.what = 4;
				}
				
				// The message is sent whether or not result is null; a reply that does not parse
				// gives an empty page, and in the load-more path only the footer indicator is
				// stopped.
				result = shu.httpGet(URL, URL_PARAMS);

				mHandler.sendMessage(msg);
			}

		}.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// All three back controls close the screen.
		case R.id.supply_backll:
		case R.id.supply_back:
		case R.id.supply_backText:
			finish();
			break;
		case R.id.supply_fenlei:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(R.drawable.ic_launcher);
			builder.setTitle("选择查询的分类：");
			// Items are the category names in listfl order, so the clicked index `which` maps
			// straight back to a listfl entry and its code.
			String[] fenleiNames = new String[listfl.size()];
			for (int i = 0; i < listfl.size(); i++) {
				fenleiNames[i] = listfl.get(i).getName();
				System.out.println(">>>>>>>>>> " + i + " >>" + fenleiNames[i]);
			}
			builder.setItems(fenleiNames, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							

							// Choosing a category starts it at page 1: page4 is reset, otherList
							// replaced and curTypeCode stored so later addData calls stay
							// filtered; the current type is still sent as sdflag and the reply
							// arrives as message 13.
							new Thread() {
								@Override
								public void run() {
									page4 = 1;
									otherList = new ArrayList<SupplyModel>();
									curTypeCode = listfl.get(which).getCode();
									URL_PARAMS = "usercode=" + CODE + "&token="
											+ TOKEN + "&curPage=" + page4 + "&pageNum="
											+ count + "&sdflag=" + type
											+ "&typecode=" + curTypeCode;
									
									SyncHttpUtil shu = new SyncHttpUtil();
									result = shu.httpGet(URL, URL_PARAMS);

									Message msg = new Message();
									msg.what = 13;
									mHandler.sendMessage(msg);
								}

							}.start();
						}
					});
			builder.show();
			break;
		case R.id.supply_publish:
			Intent intent = new Intent(SupplyPublish.this,
					SupplyPublishInfo.class);
			// The publish button sends type "1", while row clicks send "2" or "3"; this screen
			// finishes after starting the next one.
			intent.putExtra("type", "1");
			Bundle bundle = new Bundle();  		
			// The categories travel as a Serializable extra; the cast holds because listfl is
			// created as an ArrayList in the field and in parseJsonToFenlei.
			bundle.putSerializable("listfl", (Serializable)listfl);
			intent.putExtras(bundle); 
			startActivity(intent);

			finish();
			break;
		case R.id.supply_gliner:
			gouyingLine.setVisibility(View.VISIBLE);
			qiugouLine.setVisibility(View.INVISIBLE);
			mineLine.setVisibility(View.INVISIBLE);

			gouyingText.setTextColor(mContext.getResources().getColor(
					R.color.train_red));
			qiugongText.setTextColor(mContext.getResources().getColor(
					R.color.train_black));
			mineText.setTextColor(mContext.getResources().getColor(
					R.color.train_black));

			// Going back to supply clears any category filter and shows goList (filled by the
			// first load in onCreate) through message 1, without a new request.
			type = 1;
			page4 = 1;
			curTypeCode = "";
			otherList = new ArrayList<SupplyModel>();
			Message msg = new Message();
			msg.what = 1;
			mHandler.sendMessage(msg);

			break;
		case R.id.supply_qLiner:

			gouyingLine.setVisibility(View.INVISIBLE);
			qiugouLine.setVisibility(View.VISIBLE);
			mineLine.setVisibility(View.INVISIBLE);

			gouyingText.setTextColor(mContext.getResources().getColor(
					R.color.train_black));
			qiugongText.setTextColor(mContext.getResources().getColor(
					R.color.train_red));
			mineText.setTextColor(mContext.getResources().getColor(
					R.color.train_black));

			type = 0;

			page4 = 1;
			curTypeCode = "";
			otherList = new ArrayList<SupplyModel>();
			// Purchase posts are fetched once: if qiuList already has rows, message 0 just shows
			// them; otherwise page 1 with sdflag 0 is requested and arrives as message 11.
			if (qiuList.size() > 0) {
				Message msg2 = new Message();
				msg2.what = 0;
				mHandler.sendMessage(msg2);
			} else {
				new Thread() {
					@Override
					public void run() {
						SyncHttpUtil shu = new SyncHttpUtil();
						URL_PARAMS = "usercode=" + CODE + "&token=" + TOKEN
								+ "&curPage=" + 1 + "&pageNum=" + count
								+ "&sdflag=0";
						result = shu.httpGet(URL, URL_PARAMS);
						if (result != null) {
							Message msg = new Message();
							msg.what = 11;
							mHandler.sendMessage(msg);
						}
					}

				}.start();
			}

			break;
		case R.id.supply_mineLiner:
			gouyingLine.setVisibility(View.INVISIBLE);
			qiugouLine.setVisibility(View.INVISIBLE);
			mineLine.setVisibility(View.VISIBLE);

			gouyingText.setTextColor(mContext.getResources().getColor(
					R.color.train_black));
			qiugongText.setTextColor(mContext.getResources().getColor(
					R.color.train_black));
			mineText.setTextColor(mContext.getResources().getColor(
					R.color.train_red));

			type = 2;

			page4 = 1;
			curTypeCode = "";
			otherList = new ArrayList<SupplyModel>();
			// Same pattern for the user's own posts: cached rows via message 2, otherwise page 1
			// with sdflag 2 and message 12.
			if (mineList.size() > 0) {
				Message msg2 = new Message();
				msg2.what = 2;
				mHandler.sendMessage(msg2);
			} else {
				new Thread() {
					@Override
					public void run() {
						SyncHttpUtil shu = new SyncHttpUtil();
						URL_PARAMS = "usercode=" + CODE + "&token=" + TOKEN
								+ "&curPage=" + 1 + "&pageNum=" + count
								+ "&sdflag=2";
						result = shu.httpGet(URL, URL_PARAMS);
						if (result != null) {
							Message msg = new Message();
							msg.what = 12;
							mHandler.sendMessage(msg);
						}
					}

				}.start();
			}
			break;
		}
	}

	/**
	 * Created with the activity, so its messages are handled on the main thread, where the adapter
	 * may be notified. Codes: 0, 1 and 2 show a cached tab; 10, 11, 12 and 13 show a first page;
	 * 100 stores categories; 3 and 4 merge a further page.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				list = qiuList;
				madp.notifyDataSetChanged();
				break;
			case 1:
				list = goList;
				madp.notifyDataSetChanged();
				break;
			case 2:
				list = mineList;
				madp.notifyDataSetChanged();
				break;
			case 10:// 第一次加载供应数据
				goList = parseJsonToSupplyModel(result);
				list = goList;
				madp.notifyDataSetChanged();
				break;
			case 11:// 第一次加载求购数据
				qiuList = parseJsonToSupplyModel(result);
				list = qiuList;
				madp.notifyDataSetChanged();
				break;
			case 100:// 第一次加载分类数据
				listfl = parseJsonToFenlei(flInfo);
				break;
			case 12:// 第一次 加载我发布的
				mineList = parseJsonToSupplyModel(result);
				list = mineList;
				madp.notifyDataSetChanged();
				break;
			case 13:// 第一次 根据分类加载 数据
				otherList = parseJsonToSupplyModel(result);
				list = otherList;
				madp.notifyDataSetChanged();
				break;
			case 3:// 更新供应或求购 或我发布 数据
				if (addDataFromTop) {// 刷新 最新的数据
					newlist = parseJsonToSupplyModel(result);

					// Refresh path: the new page goes first and the current tab's existing rows,
					// counted from list, follow it. Example: 3 new rows and 10 shown rows give a
					// 13-row list with the new rows on top.
					for (int i = 0; i < list.size(); i++) {
						if (type == 1) {
							newlist.add(goList.get(i));
						} else if (type == 0) {
							newlist.add(qiuList.get(i));
						} else if (type == 2) {
							newlist.add(mineList.get(i));
						}
					}

					if (type == 1) {
						goList = newlist;
						list = goList;
					} else if (type == 0) {

						qiuList = newlist;
						list = qiuList;
					} else if (type == 2) {
						mineList = newlist;
						list = mineList;
					}

					madp.notifyDataSetChanged();
					mlv.stopRefresh();
				} else {// 加载更多 由下往上刷 加载旧数据
					// Load-more appends the page to the current tab's list; an empty page leaves
					// the data as it was, but the footer indicator is still stopped.
					newlist = parseJsonToSupplyModel(result);

					if (newlist != null && newlist.size() > 0) {

						for (int i = 0; i < newlist.size(); i++) {
							if (type == 1) {
								goList.add(newlist.get(i));
							} else if (type == 0) {
								qiuList.add(newlist.get(i));
							} else if (type == 2) {
								mineList.add(newlist.get(i));
							}
						}

						if (type == 1) {// 如果加载的数据不为空
							list = goList;
						} else if (type == 0) {

							list = qiuList;
						} else if (type == 2) {
							list = mineList;
						}
						madp.notifyDataSetChanged();
					}
					mlv.stopLoadMore();
				}
				break;
			case 4:// 更新按分类筛选的数据
				if (addDataFromTop) {// 刷新 最新的数据
					newlist = parseJsonToSupplyModel(result);

					// Same merge for the category view, with otherList supplying the existing
					// rows.
					for (int i = 0; i < list.size(); i++) {
						newlist.add(otherList.get(i));
					}

					otherList = newlist;
					list = otherList;
					madp.notifyDataSetChanged();
					mlv.stopRefresh();
				} else {// 加载更多 由下往上刷 加载旧数据
					newlist = parseJsonToSupplyModel(result);

					if (newlist != null && newlist.size() > 0) {

						for (int i = 0; i < newlist.size(); i++) {
							otherList.add(newlist.get(i));
						}
						list = otherList;
						madp.notifyDataSetChanged();
					}

					mlv.stopLoadMore();
				}
				break;
			}
		}
	};

	/** 解析供应数据 */
	public List<SupplyModel> parseJsonToSupplyModel(String json) {
		// Returns an empty list unless the top-level ret field equals "true"; rows come from the
		// data array.
		List<SupplyModel> list = new ArrayList<SupplyModel>();
		// areaname 地区名称 area_id 地区编码 linkman 联系人
		// id id sd_flag 供需标志 price1 最小价格 price2 最大价格
		// price 价格 description 内容 type_code 分类编号
		// phone 电话 ret 操作结果标识
		try {
			System.out.println("json:" + json);
			JSONObject jsonObject = new JSONObject(json);
			String ret = PreferencesUtils.isNull(jsonObject, "ret");
			if ("true".equals(ret)) {
				JSONArray jsonArray = jsonObject.getJSONArray("data");
				for (int j = 0; j < jsonArray.length(); j++) {
					SupplyModel sm = new SupplyModel();
					sm.setId(PreferencesUtils.isNull(jsonArray.getJSONObject(j),
							"id"));
					// sd_flag, price1, price2 and view_num are parsed as numbers; a value that
					// fails to parse throws, the catch ends the loop, and the caller gets only the
					// rows added before it. Example: a bad price1 in the third row returns two
					// rows.
					sm.setSdflag(Integer.parseInt(PreferencesUtils.isNull(
							jsonArray.getJSONObject(j), "sd_flag")));
					sm.setTitle(PreferencesUtils.isNull(
							jsonArray.getJSONObject(j), "title"));
					sm.setPrice1(Double.parseDouble(PreferencesUtils.isNull(
							jsonArray.getJSONObject(j), "price1")));
					sm.setPrice2(Double.parseDouble(PreferencesUtils.isNull(
							jsonArray.getJSONObject(j), "price2")));
					sm.setPrice(PreferencesUtils.isNull(
							jsonArray.getJSONObject(j), "price"));

					sm.setArea(PreferencesUtils.isNull(
							jsonArray.getJSONObject(j), "areaname"));
					sm.setAreaId(PreferencesUtils.isNull(
							jsonArray.getJSONObject(j), "area_id"));
					sm.setContract(PreferencesUtils.isNull(
							jsonArray.getJSONObject(j), "linkman"));
					sm.setDesc(PreferencesUtils.isNull(
							jsonArray.getJSONObject(j), "description"));
					sm.setFenleiId(PreferencesUtils.isNull(
							jsonArray.getJSONObject(j), "type_code"));
					sm.setPhone(PreferencesUtils.isNull(
							jsonArray.getJSONObject(j), "phone"));
					sm.setViewNum(Integer.parseInt(PreferencesUtils.isNull(
							jsonArray.getJSONObject(j), "view_num")));

					// picurls is a comma-separated list of image URLs; a value with no comma
					// becomes a one-element array, and the adapter uses only the first element.
					sm.setImgs(PreferencesUtils.isNull(
							jsonArray.getJSONObject(j), "picurls").split(","));

					list.add(sm);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/** 解析供应分类数据 */
	public List<SupplyFenleiModel> parseJsonToFenlei(String json) {
		// Categories are read from the list array (not data) and kept in server order, which the
		// dialog relies on to map a clicked index back to a code.
		List<SupplyFenleiModel> list = new ArrayList<SupplyFenleiModel>();
		try {
			System.out.println("json:" + json);
			JSONObject jsonObject = new JSONObject(json);
			String ret = PreferencesUtils.isNull(jsonObject, "ret");
			if ("true".equals(ret)) {
				JSONArray jsonArray = jsonObject.getJSONArray("list");
				for (int j = 0; j < jsonArray.length(); j++) {
					SupplyFenleiModel sfm = new SupplyFenleiModel();
					sfm.setId(PreferencesUtils.isNull(
							jsonArray.getJSONObject(j), "id"));
					sfm.setName(PreferencesUtils.isNull(
							jsonArray.getJSONObject(j), "name"));
					sfm.setCode(PreferencesUtils.isNull(
							jsonArray.getJSONObject(j), "code"));
					list.add(sfm);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Bitmap caches keyed by the image file name: firstLevelCache holds up to 20 strong
	 * references, and entries it drops move to secondCache as soft references the garbage
	 * collector may clear.
	 */
	private LinkedHashMap<String, Bitmap> firstLevelCache;
	private Map<String, SoftReference<Bitmap>> secondCache;

	/**
	 * Reads straight from the activity's list field, so reassigning list and calling
	 * notifyDataSetChanged is enough to change what is shown.
	 */
	class myAdapter extends BaseAdapter {
		private AsyncImageLoader asyncImageLoader;

		public myAdapter(Context context) {
			// Fills the activity's inflater field, which getView uses for new rows.
			inflater = LayoutInflater.from(context);
			asyncImageLoader = new AsyncImageLoader();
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
			final ViewCache viewCache;
			// Rows are recycled: a new row stores its looked-up text views in a ViewCache tag, and
			// a reused row reads them back from the tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_sm_item, null);
				viewCache = new ViewCache();
				convertView.setTag(viewCache);
				viewCache.title = (TextView) convertView
						.findViewById(R.id.smtitle_text);
				viewCache.price = (TextView) convertView
						.findViewById(R.id.smprice_text);
				viewCache.phone = (TextView) convertView
						.findViewById(R.id.smphone_text);
			} else {
				viewCache = (ViewCache) convertView.getTag();
			}

			final SupplyModel sm = list.get(position);

			viewCache.title.setText(" " + sm.getTitle());
			viewCache.price.setText(" " + sm.getPrice());
			viewCache.phone.setText(" " + sm.getPhone());

			if (sm.getImgs().length >= 1) {
				String strImage = sm.getImgs()[0];
				final ImageView img = (ImageView) convertView
						.findViewById(R.id.sm_photo);

				// Tagging the view with its URL lets the async callback find the row that still
				// shows that URL; a recycled row re-tagged for another item no longer matches.
				img.setTag(strImage);

				// The cache key and file name is the last path segment, so ".../pics/a.jpg" gives
				// "a.jpg".
				String[] sts = strImage.split("/");
				String iconname = "";
				if (sts.length >= 1) {
					iconname = sts[sts.length - 1];
				}

				System.out.println(">>IMG name:" + iconname);
				final File file = new File(SchoolField.PATH, iconname);
				System.out.println("File:" + file.getAbsolutePath());
				// Lookup order: strong cache, then a soft reference not yet cleared, then a file
				// on disk, and only then the async loader.
				if (firstLevelCache != null && firstLevelCache.get(iconname) != null) {
					img.setImageBitmap(firstLevelCache.get(iconname));
				} else if (firstLevelCache.get(iconname) == null
						&& secondCache.get(iconname) != null
						&& secondCache.get(iconname).get() != null) {
					img.setImageBitmap(secondCache.get(iconname).get());
				} else if (file.exists()) {
					try {
						img.setImageURI(Uri.fromFile(file));
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {

					// A non-null return is shown at once; a null return shows the placeholder
					// icon, and the callback later sets the image on whichever list row still
					// carries the URL as its tag.
					Drawable cachedImage = asyncImageLoader.loadDrawable(
							sm.getImgs()[0],
							new AsyncImageLoader.ImageCallback() {
								@Override
								public void imageLoaded(Drawable imageDrawable,
										String imageUrl) {

									ImageView imageViewByTag = (ImageView) mlv
											.findViewWithTag(imageUrl);
									if (imageViewByTag != null) {
										imageViewByTag
												.setImageDrawable(imageDrawable);
									}
								}
							});

					if (cachedImage == null) {
						img.setImageResource(R.drawable.nx_icons00);
					} else {
						img.setImageDrawable(cachedImage);
					}
				}
			}

			return convertView;
		}

	}

	/**
	 * Holds the row's looked-up views, stored as the row's tag.
	 */
	static class ViewCache {
		private ImageView img;
		private TextView price;
		private TextView phone;
		private TextView title;
	}

	class mlvOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			Intent in = new Intent(SupplyPublish.this, SupplyPublishInfo.class);

			// Positions are shifted down by one before indexing, so position 1 opens list.get(0);
			// a position past the last row is ignored.
			int newposition = position - 1;
			if (newposition < list.size()) {
				SupplyModel sm = list.get(newposition);

				// Rows in the user's own list send type "3", supply and purchase rows send "2";
				// the row goes along as the "sm" extra together with the categories.
				if (type == 2) {// 我发布的
					in.putExtra("type", "3");
				} else {
					in.putExtra("type", "2");
				}
				Bundle bundle = new Bundle();  		
				bundle.putSerializable("listfl", (Serializable)listfl);
				in.putExtras(bundle); 
				in.putExtra("sm", sm);
				startActivity(in);
			}
		}
	}

}
