/*
 * Shows an expert's profile from the StudyRouster passed in the "rouster" extra. When that object
 * has a non-empty jid, OperatorRouster reloads the user info, and the result is redrawn while the
 * earlier follow flag and avatar URL are kept. The message button opens ChatActivity addressed to
 * the agent when an agent user code is present, otherwise to the expert. The follow button's
 * requests report to eventAddFocus, which flips the flag between "1" and "2", posts a
 * MyQuestionNotice on EventBus and updates the label.
 */
package com.mx.torvazo.ngt.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.application.MyApplication;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.mx.torvazo.Interceptor.AsyEvent;
import com.mx.torvazo.Interceptor.MyQuestionNotice;
import com.mx.torvazo.asynctask.OperatorRouster;
import com.mx.torvazo.model.StudyRouster;
import com.mx.torvazo.ngt.R;
import com.mx.torvazo.view.Loading;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import de.greenrobot.event.EventBus;

public class ExpertInfoActivity extends Activity implements View.OnClickListener{
	/**
	 * These views are filled by ViewUtils.inject in onCreate and are null until then.
	 */
	@ViewInject(R.id.back_btn)
	ImageView back_btn;
	@ViewInject(R.id.iv_head)
	ImageView iv_head;
	@ViewInject(R.id.tv_name)
	TextView tv_name;
	@ViewInject(R.id.tv_introduce)
	TextView tv_introduce;
	@ViewInject(R.id.tv_experience)
	TextView tv_experience;
	@ViewInject(R.id.tv_research)
	TextView tv_research;
	@ViewInject(R.id.btn_addfocus)
	Button btn_addFocus;
	@ViewInject(R.id.btn_sendmsg)
	Button btn_sendmsg;
	@ViewInject(R.id.content_info)
	TextView content_info;
	/**
	 * This Handler is created with the activity on the main thread; eventAddFocus posts its label
	 * and toast updates through it.
	 */
	private Handler mHandler = new Handler();
	private Loading mLoading;
	private DisplayImageOptions options;// 配置图片显示选项
	/**
	 * The displayed profile, replaced by the reloaded object in event.onSuccess and mutated by
	 * eventAddFocus.
	 */
	private StudyRouster rouster;//主对象
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.expert_info_activity);
		// Injection must come after setContentView, since it looks the annotated ids up in the
		// inflated layout.
		ViewUtils.inject(this);
		mLoading = new Loading(this, R.style.alertdialog_theme);
		content_info.setText("专家信息");
		back_btn.setOnClickListener(this);
		findViewById(R.id.right_btn).setVisibility(View.GONE);
		options = new DisplayImageOptions.Builder()
	 		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
			.showStubImage(R.drawable.photo_default)
			.showImageForEmptyUri(R.drawable.photo_default)
			.showImageOnFail(R.drawable.photo_default)
			.cacheOnDisc(true).cacheInMemory(true).build();
		rouster = (StudyRouster) getIntent().getSerializableExtra("rouster");
		init(rouster);
		// Only a non-empty jid triggers the reload; otherwise the profile from the extra stays as
		// shown.
		if(rouster!=null && rouster.getJid()!=null && rouster.getJid().length()>0){
			new OperatorRouster(this, event, (MyApplication) getApplication()).loadUserInfo(rouster.getJid());
		}
	}
	
	private void init(StudyRouster rouster){
		ImageLoader.getInstance().displayImage(rouster.getHeadUrl(), iv_head,options);
		tv_name.setText(rouster.getNickName());
		tv_introduce.setText(rouster.getNote());
		tv_experience.setText(rouster.getJob_histor());
		tv_research.setText(rouster.getResearch());
		// A flag of "1" means followed and offers cancel, "2" offers follow, and any other value
		// hides the button.
		if("1".equals(rouster.getFocus())){
			btn_addFocus.setText("取消关注");
		}else if("2".equals(rouster.getFocus())){
			btn_addFocus.setText("+关注");
		}else{
			btn_addFocus.setVisibility(View.GONE);
		}
		//取消关注和“+关注”不显示
		btn_addFocus.setVisibility(View.GONE);
		btn_addFocus.setOnClickListener(this);
		btn_sendmsg.setOnClickListener(this);
	}

	/**
	 * 按钮点击事件监听
	 * 
	 * @param v：按钮所属视图
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:// 后退
			finish();
			break;
		case R.id.btn_addfocus:// 关注/取消关注
			// "1" means the expert is followed, so a tap cancels; any other value sends a follow
			// request.
			if("1".equals(rouster.getFocus())){
				new OperatorRouster(ExpertInfoActivity.this, eventAddFocus, (MyApplication) getApplication()).cancelFocus(rouster.getJid());
			}else{
				new OperatorRouster(ExpertInfoActivity.this, eventAddFocus, (MyApplication) getApplication()).addFocus(rouster.getJid());
			}
			break;
		case R.id.btn_sendmsg:
			//进入聊天界面
			Intent intent = new Intent(ExpertInfoActivity.this,ChatActivity.class);
			// A non-empty agent user code sends the chat to the agent's id, name and avatar
			// instead of the expert's.
			if(rouster.getAgent_usercode()!=null && rouster.getAgent_usercode().length()>0){
				intent.putExtra("ID", rouster.getAgent_usercode());
				intent.putExtra("name", rouster.getAgent_username());
				intent.putExtra("headUrl", rouster.getAgent_userheadurl());
			}else{
				intent.putExtra("ID", rouster.getJid());
				intent.putExtra("name", rouster.getNickName());
				intent.putExtra("headUrl", rouster.getHeadUrl());
			}
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	/**
	 * Callback for the profile reload: the loading dialog opens on start and closes on success or
	 * failure.
	 */
	private AsyEvent event = new AsyEvent() {
		@Override
		public void onSuccess(Object object) {
			mLoading.close(null);
			StudyRouster tmpRouster = (StudyRouster) object;
			if(tmpRouster != null){
				// The follow flag and avatar URL shown before the reload are kept over whatever
				// the loaded object holds, so init redraws with the same state and picture.
				String focus = rouster.getFocus();//先暂存原来的focus
				String headUrl = rouster.getHeadUrl();//先暂存原来的头像地址
				rouster = tmpRouster;
				rouster.setFocus(focus);
				rouster.setHeadUrl(headUrl);
				init(rouster);
			}
		}

		@Override
		public void onStart() {
			mLoading.showTitle("数据加载中……");
		}

		@Override
		public void onFailure(Object object) {
			// On failure the dialog closes with a retry message and the earlier profile stays on
			// screen.
			mLoading.close("数据加载失败，请重试");
		}
	};

	/**
	 * Callback for follow and cancel requests. The button is made unclickable on start and
	 * clickable again on success or failure, so a second tap can't start another request in the
	 * meantime.
	 */
	private AsyEvent eventAddFocus = new AsyEvent() {
		@Override
		public void onSuccess(Object object) {
			btn_addFocus.setClickable(true);
			if ("1".equals(rouster.getFocus())) {
				// The local flag flips to "2" after a successful cancel, so the next tap sends a
				// follow request.
				rouster.setFocus("2");
				EventBus.getDefault().post(new MyQuestionNotice(
						MyQuestionNotice.eFriendCircleStatus.downFailure));
				// The label and toast are posted through mHandler so they run on the main thread
				// whatever thread delivers onSuccess.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						btn_addFocus.setText("+关注");
						Toast.makeText(ExpertInfoActivity.this, "已取消关注",
								Toast.LENGTH_SHORT).show();
					}
				});
			} else {
				rouster.setFocus("1");
				EventBus.getDefault().post(
						new MyQuestionNotice(
								MyQuestionNotice.eFriendCircleStatus.downSuccess));
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						btn_addFocus.setText("取消关注");
						Toast.makeText(ExpertInfoActivity.this, "已关注",
								Toast.LENGTH_SHORT).show();
					}
				});
			}
		}

		@Override
		public void onStart() {
			btn_addFocus.setClickable(false);
		}

		@Override
		public void onFailure(Object object) {
			btn_addFocus.setClickable(true);
		}
	};
}
