/*
 * Shows the details of one reservation, which the launching intent carries under "friend": the
 * author's avatar and name, a status label, the elapsed time, an HTML-formatted text block and
 * zero, one or several images. onCreate calls init, which binds the views and computes the grid
 * cell width before initData fills them from the model. When the stored account matches the
 * creator, a delete link opens a confirmation dialog that starts a ReservationExpert deletion. The
 * result comes back through delEvent, which posts to the Handler for a toast and, on success,
 * sends a MyQuestionEvent over EventBus and closes. The back button also sends a MyQuestionEvent
 * before closing.
 */
package com.mx.torvazo.ngt.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.ImagePagerActivity;
import com.mx.torvazo.Interceptor.AsyEvent;
import com.mx.torvazo.Interceptor.MyQuestionEvent;
import com.mx.torvazo.adapter.MyGridViewAdapter;
import com.mx.torvazo.asynctask.ReservationExpert;
import com.mx.torvazo.model.MyQuestionModel;
import com.mx.torvazo.ngt.R;
import com.mx.torvazo.utils.PreferencesUtils;
import com.mx.torvazo.utils.Utils;
import com.mx.torvazo.view.MyGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * 预约-问题专家详情
 */
public class ReservationExpertDetailsActivity extends Activity implements View.OnClickListener {

	/**
	 * Model of the reservation being shown, read from the intent extras in init. Every rendering
	 * step and the delete request read from it.
	 */
	private MyQuestionModel friend;
	private TextView mTitleTextView, delete;
	private TextView name, time, content,tv_reservation_state;
	private String userAccount = "";
	private LinearLayout back;
	// 用户头像
	private ImageView headImg;
	// 只有一张图的大图
	private ImageView ivOneImg;
	// 显示图片的九宫格
	private MyGridView gvImgs;
	public DisplayImageOptions options;
	/**
	 * Width in pixels of one image grid cell. init sets it before initData runs, and it also sets
	 * the size limit for a single image.
	 */
	private int mGridViewItemWidth = 0;
	/**
	 * Created with no looper argument, so it is bound to the thread that builds the activity. It
	 * receives 211 from delEvent.onSuccess and 212 from onFailure. On failure it makes the delete
	 * link clickable again, undoing the lock set when OK was pressed.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 211:// 删除成功
				Toast.makeText(ReservationExpertDetailsActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
				break;
			case 212:// 删除失败
				delete.setClickable(true);
				Toast.makeText(ReservationExpertDetailsActivity.this, "删除失败，请重试", Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.reservation_expert_info_activity);
		init();
	}

	/**
	 * 
	 * @Title: init
	 * @Description: 初始化界面
	 */
	private void init() {
		mTitleTextView = (TextView) findViewById(R.id.content_info);
		mTitleTextView.setText("预约详情");
		findViewById(R.id.right_btn).setVisibility(View.GONE);
		back = (LinearLayout) findViewById(R.id.back);
		back.setOnClickListener(this);
		findViewById(R.id.iv_divider).setVisibility(View.GONE);

		name = (TextView) findViewById(R.id.tv_name);
		headImg = (ImageView) findViewById(R.id.iv_avatar);
		time = (TextView) findViewById(R.id.tv_time);
		content = (TextView) findViewById(R.id.tv_content);
		// A very large line limit lets the whole text show instead of being cut off.
		content.setMaxLines(100000);
		ivOneImg = (ImageView) findViewById(R.id.iv_oneimg);
		gvImgs = (MyGridView) findViewById(R.id.gv_img);
		delete = (TextView) findViewById(R.id.tv_delete);
		tv_reservation_state = (TextView) findViewById(R.id.tv_reservation_state);
		tv_reservation_state.setVisibility(View.VISIBLE);
		tv_reservation_state.setTextColor(Color.rgb(0x7e, 0x7e, 0x7e));
		findViewById(R.id.tv_center).setVisibility(View.GONE);
		findViewById(R.id.tv_praise_num).setVisibility(View.GONE);
		findViewById(R.id.btn_Praise).setVisibility(View.GONE);
		findViewById(R.id.centerline).setVisibility(View.GONE);
		findViewById(R.id.btn_discuss).setVisibility(View.GONE);
		findViewById(R.id.tv_discuss_num).setVisibility(View.GONE);
		// Avatar options: the head_boy drawable is shown while loading, for an empty URI and on
		// failure. Loaded images are cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
		.showStubImage(R.drawable.head_boy)
		.showImageForEmptyUri(R.drawable.head_boy)
		.showImageOnFail(R.drawable.head_boy)
		.cacheInMemory()
		.cacheOnDisc().build();

		Intent intent = getIntent();
		// The launching intent must carry extras holding a MyQuestionModel under "friend", because
		// every later step reads from it.
		friend = (MyQuestionModel) (intent.getExtras().get("friend"));
		
		
		WindowManager wm = this.getWindowManager();  
		int width = wm.getDefaultDisplay().getWidth();
		// Three columns share the screen width after 92dp is subtracted. If dip2px turns 92dp into
		// 276px, a 1080px screen gives (1080 - 276) / 3 = 268px per cell.
		mGridViewItemWidth =  (width - Utils.dip2px(this, 92))/3; //每个GridViewItem的真实宽度
		initData();
	}

	/**
	 * 
	 * @Title: initData
	 * @Description: 初始化界面数据
	 */
	private void initData() {
		ImageLoader.getInstance().displayImage(friend.getHeadphotoUrl(), headImg, options);
		// An empty creator name is shown as the anonymous label instead.
		if (friend.getCreateUserName().length() == 0)
			name.setText("匿名");
		else
			name.setText(friend.getCreateUserName());
		// State codes "0", "1" and "2" each pick a label text and colour; any other value hides
		// the label. Calling equals on the literal means a null state simply falls through to the
		// hidden case.
		if("0".equals(friend.getReservationState()))
		{
			tv_reservation_state.setText("  【预约中】");
			tv_reservation_state.setTextColor(Color.rgb(0xff, 0xa5, 0x00));
		}else if("1".equals(friend.getReservationState()))
		{
			tv_reservation_state.setText("  【预约成功】");
			tv_reservation_state.setTextColor(Color.BLUE);
		}else if("2".equals(friend.getReservationState()))
		{
			tv_reservation_state.setText("  【预约失败】");
			tv_reservation_state.setTextColor(Color.RED);
		}else
		{
			tv_reservation_state.setVisibility(View.GONE);
		}
		// Passes the model's creation time together with the current time stored in the model, so
		// the device clock is not read here.
		time.setText(Utils.getInterval(friend.getCreateTimeLong(), friend.getCur_time_long()));
		setMsgs2Show();
		userAccount = PreferencesUtils.getSharePreStr( ReservationExpertDetailsActivity.this, "account_username");
		// Delete is offered only when the logged-in account from preferences equals the creator's
		// account.
		if (!userAccount.equals(friend.getCreateUserAccount()))
			delete.setVisibility(View.GONE);
		else {
			delete.setVisibility(View.VISIBLE);
			delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					delDialog();
				}
			});
		}
	}

	/**
	 * Builds one HTML string from the problem type, the expert name and the content, then picks
	 * the layout by resource type. Type 1 shows text only; types 2 and 4 show the text plus
	 * images. A single image goes to the large ImageView and is scaled; several images go to the
	 * grid; an empty list hides both. Any other type leaves visibility unchanged.
	 */
	private void setMsgs2Show() {
		String html = "<html><body><font color=\"#7e7e7e\">【" + friend.getProb_type() + "】--" + friend.getExpert_name()+"</font><font><br>" + friend.getContent() + "</font></p></body></html>";
		switch (friend.getResourceType()) {
		case 1: 
			content.setVisibility(View.VISIBLE);
			gvImgs.setVisibility(View.GONE);
			ivOneImg.setVisibility(View.GONE);
			content.setText(Html.fromHtml(html));
			break;
		case 2: 
			content.setText(Html.fromHtml(html));
			// A single image opens the preview at index 0. It loads through imageLoadingListener,
			// so an oversized bitmap is scaled down.
			if (friend.getImgcontentList().size() == 1) {
				ivOneImg.setVisibility(View.VISIBLE);

				ivOneImg.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The cast requires getImgcontentList to return an ArrayList, because the
						// preview bundle stores an ArrayList.
						picPriview((ArrayList<String>) friend.getImgcontentList(), 0);
					}
				});
				gvImgs.setVisibility(View.GONE);
				ImageLoader.getInstance().displayImage(friend.getImgcontentList().get(0), ivOneImg,imageLoadingListener);
			}else if(friend.getImgcontentList().size() > 1) {
				ivOneImg.setVisibility(View.GONE);
				gvImgs.setVisibility(View.VISIBLE);
				MyGridViewAdapter gridViewAdapter = new MyGridViewAdapter(ReservationExpertDetailsActivity.this, friend.getImgcontentList(),mGridViewItemWidth);
				gvImgs.setAdapter(gridViewAdapter);
				gvImgs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
						picPriview((ArrayList<String>) friend.getImgcontentList(), i);
					}
				});
				// Resizes the grid layout to three columns of mGridViewItemWidth so all the cells
				// fit.
				Utils.updateGridViewLayoutParams(gvImgs, 3, mGridViewItemWidth, "1");
			} else {
				ivOneImg.setVisibility(View.GONE);
				gvImgs.setVisibility(View.GONE);
			}
			break;
		case 4: 
			content.setVisibility(View.VISIBLE);
			content.setText(Html.fromHtml(html));
			
			if (gvImgs != null) {
				if (friend.getImgcontentList().size() == 1) {
					ivOneImg.setVisibility(View.VISIBLE);
					ivOneImg.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							picPriview((ArrayList<String>) friend.getImgcontentList(), 0);
						}
					});
					gvImgs.setVisibility(View.GONE);
					ImageLoader.getInstance().displayImage(friend.getImgcontentList().get(0), ivOneImg,imageLoadingListener);
				}else if(friend.getImgcontentList().size() > 1) {
					ivOneImg.setVisibility(View.GONE);
					gvImgs.setVisibility(View.VISIBLE);
					MyGridViewAdapter gridViewAdapter = new MyGridViewAdapter(ReservationExpertDetailsActivity.this, friend.getImgcontentList(),mGridViewItemWidth);
					
					gvImgs.setAdapter(gridViewAdapter);
					gvImgs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
							picPriview((ArrayList<String>) friend.getImgcontentList(), i);
						}
					});
					Utils.updateGridViewLayoutParams(gvImgs, 3, mGridViewItemWidth, "1");
				} else {
					ivOneImg.setVisibility(View.GONE);
					gvImgs.setVisibility(View.GONE);
				}
			}
			break;
		}

	}
	/**
	 * 加载图片，过大时按九宫格宽度缩放
	 */
	private ImageLoadingListener imageLoadingListener = new ImageLoadingListener() { 
	
	@Override
	public void onLoadingStarted(String imageUri, View view) {
		
	}	
	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		
	}	
	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		int width = loadedImage.getWidth();
		int height = loadedImage.getHeight();
		if (width >= height && width >= mGridViewItemWidth * 2) {
			loadedImage = Utils.scalePic(loadedImage, mGridViewItemWidth * 2 / (float)width);
		}else if(width < height && height >= mGridViewItemWidth * 2) {
			loadedImage = Utils.scalePic(loadedImage, mGridViewItemWidth * 2 / (float)height);
		}
		((ImageView) view).setImageBitmap(loadedImage);
	}	
	@Override
	public void onLoadingCancelled(String imageUri, View view) {
		
	}
};
	/**
	 * 
	 * @Title: picPriview
	 * @Description: 图片预览
	 */
	private void picPriview(ArrayList<String> urlsList, int position) {
		
		// Hands the full URL list and the tapped index to ImagePagerActivity; type is always 0
		// here.
		Intent intent = new Intent(ReservationExpertDetailsActivity.this, ImagePagerActivity.class);
		Bundle b = new Bundle();
		b.putInt("img_position", position);
		b.putStringArrayList("imgs", urlsList);
		b.putInt("type", 0);
		intent.putExtras(b);
		startActivity(intent);
	}

	/**
	 * Stops confirmation dialogs from stacking. It is set true after show and reset by the dismiss
	 * listener, however the dialog is closed.
	 */
	private boolean dialogIsShow = false;

	/**
	 * 
	 * @Title: delDialog
	 * @Description: 确认删除的对话框
	 */
	private void delDialog() {
		if (!dialogIsShow) {
			AlertDialog.Builder builder = new AlertDialog.Builder(ReservationExpertDetailsActivity.this);
			final AlertDialog dialog = builder.create();
			View view = View.inflate(ReservationExpertDetailsActivity.this, R.layout.dialog_confirm_cancel,
					null);
			Button btn_ok = (Button) view.findViewById(R.id.btn_ok);
			Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
			btn_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			btn_ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Disables the delete link until a failure message re-enables it, so a second
					// request cannot start while one is pending.
					delete.setClickable(false);
					dialog.dismiss();
					// Deletes by problem id, with the result reported to delEvent.
					new ReservationExpert(ReservationExpertDetailsActivity.this, delEvent).asyExcueDel(friend.getProb_id());
				}
			});
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialogInterface) {
					dialogIsShow = false;
				}
			});

			// Zero spacing lets the custom layout fill the dialog.
			dialog.setView(view, 0, 0, 0, 0);
			dialog.show();
			dialogIsShow = true;
		}
	}

	private AsyEvent delEvent = new AsyEvent() {
		@Override
		public void onStart() {

		}

		@Override
		public void onSuccess(Object object) {
			handler.sendEmptyMessage(211);
			// Sends the deleted model to EventBus subscribers with the tag "3333", then closes the
			// screen.
			EventBus.getDefault().post(new MyQuestionEvent(friend, "3333"));
			finish();
		}

		@Override
		public void onFailure(Object object) {
			handler.sendEmptyMessage(212);
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			// Back also notifies subscribers, with the tag "6666", before finishing.
			EventBus.getDefault().post(new MyQuestionEvent(friend, "6666"));
			finish();
			break;
		}
	}
}
