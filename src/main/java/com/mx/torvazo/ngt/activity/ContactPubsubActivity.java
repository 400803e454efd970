/*
 * Lists the roster entries in the "psub" group, optionally filtered by a public-type code from the
 * launching intent, and lets the user open or add entries. The entries are loaded from the local
 * database into mList, which PubsubListAdapter renders. Pull-to-refresh asks the roster ability to
 * update contacts. When an IRosterEvent of type 2 arrives through EventBus, the list is cleared
 * and loaded again with the same query, so both queries must stay in step. Tapping a row opens
 * NotifyCardActivity for that entry, and the add button opens ServerSubscriptionActivity with the
 * same type code.
 */
package com.mx.torvazo.ngt.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.campus.activity.BaseActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.mx.torvazo.Interceptor.IRosterEvent;
import com.mx.torvazo.StudyApplication;
import com.mx.torvazo.db.DBManager;
import com.mx.torvazo.kernel.StudyConnectionAdapter;
import com.mx.torvazo.model.StudyRouster;
import com.mx.torvazo.ngt.R;
import com.mx.torvazo.notify.NotifyCardActivity;
import com.mx.torvazo.serversubscription.ServerSubscriptionActivity;
import com.mx.torvazo.utils.ImageTools;
import com.mx.torvazo.utils.Utils;
import com.mx.torvazo.view.RTPullListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ContactPubsubActivity extends BaseActivity{
	@ViewInject(R.id.refresh_contact) RTPullListView mRefreshableView;	
	@ViewInject(R.id.listview) ListView listview;
	private List<StudyRouster> mList = new ArrayList<StudyRouster>();
    public PubsubListAdapter mAdapter; 
    /**
     * The initial value is always replaced in onCreate, and the intent fallback "0001" matches
     * none of the title branches, so the layout's own title text stays.
     */
    private String Nongye_Type ="001";
    
    @Override
    @SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_rouster_pubsub);
        ViewUtils.inject(this);
        Nongye_Type = this.getIntent().getExtras().getString("nongye_type", "0001");
        
        TextView titleTextView=(TextView) findViewById(R.id.title);
        
        // The codes "001", "002" and "003" each pick their own title and "0" picks a generic one;
        // any other code leaves the title unchanged.
        if (Nongye_Type.equals("001"))
        {
        	titleTextView.setText("农技服务号");
        }else if(Nongye_Type.equals("002"))
        {
        	titleTextView.setText("农资服务号");
        }else if(Nongye_Type.equals("003"))
        {
        	titleTextView.setText("农贸服务号");
        }else if(Nongye_Type.equals("0"))
        {
        	titleTextView.setText("服务号");
        }
        
        mRefreshableView.setRefreshListener(refreshLister);
        listview.setOnItemClickListener(itemClicklistener);
        mAdapter = new PubsubListAdapter(this);
        listview.setAdapter(mAdapter);
        
        findViewById(R.id.button_add).setOnClickListener(new View.OnClickListener()
 		{

 			@Override
 			public void onClick(View arg0) {
 				Intent intent = new Intent();
 				intent.setClass(ContactPubsubActivity.this, ServerSubscriptionActivity.class);
 				intent.putExtra("type","1");
 				// The type code is passed on so the subscription screen works on the same category
 				// as this list.
 				intent.putExtra("nongye_type", Nongye_Type);
 				startActivity(intent);
 			}
 	    });
        
        // Code "0" loads every psub entry whatever its public type; any other code also filters by
        // that type. The same branch is repeated in onEventMainThread.
        if (Nongye_Type.equals("0"))
        {
        DBManager.Instance(this).getRousterDb().queryRousterByGroupId("psub", mList, 0);     	
        }else
        {
        	DBManager.Instance(this).getRousterDb().queryRousterByGroupIdAndPublictype(Nongye_Type, "psub", mList, 0);
        }
        
        // Registration happens after the first load, and onDestroy unregisters it so the bus drops
        // its reference to this activity.
        EventBus.getDefault().register(this);
	}
        
 @Override
 protected void onDestroy()
        {
	      super.onDestroy();
	      EventBus.getDefault().unregister(this);  
        };
    
    
	@OnClick(R.id.button_back)
	public void testButtonClick(View v){
		finish();
	}
	
	public class PubsubListAdapter extends BaseAdapter {
        private Context context;                        //运行上下文  
        private LayoutInflater mInflater; 

        public PubsubListAdapter(Context context) {
            //根据context上下文加载布局
            this.mInflater = LayoutInflater.from(context);  
            this.context = context;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }
        @Override
        public View getView(int position, View view, ViewGroup parent) {
        	ViewHolder holder;
            // A recycled row already carries its ViewHolder as a tag, so only new rows are
            // inflated and looked up.
            if(view!=null) {            	
            	holder = (ViewHolder) view.getTag();
            } else {
            	holder=new ViewHolder();
            	view = mInflater.inflate(R.layout.list_chat_child_item, null);	
            	holder.name=(TextView)view.findViewById(R.id.nick);
            	holder.signture=(TextView)view.findViewById(R.id.signature);            	
            	holder.headImg=(ImageView)view.findViewById(R.id.head_photo);
            	holder.canEdit = (ImageView)view.findViewById(R.id.can_edit);  
            	view.setTag(holder);
            }
            StudyRouster item = mList.get(position);
            if (item != null){
            	holder.name.setText(item.getNickName());
            	holder.signture.setText(item.getSignature());
            	
					byte[]imgByte = item.getHeadImage();
                
                // A stored head image is shown only when it decodes to a bitmap. Otherwise a
                // default icon is chosen: type 0 rows get the notify icon when ROLE is "2" and the
                // subscribe icon otherwise, and other types get the boy icon when sex is "Y" and
                // the girl icon otherwise.
                if (imgByte != null && imgByte.length > 0 && Utils.Bytes2Bimap(imgByte) != null)
                {
                	holder.headImg.setImageBitmap(ImageTools.toRoundCorner(Utils.Bytes2Bimap(imgByte), 8, 0));               	
                	// Every branch sets canEdit's visibility, because a recycled row may still
                	// show the marker from an earlier entry. The marker appears only for ROLE "2",
                	// and never for non-zero types that have no image.
                	if (item.getROLE().equals("2"))
                	{
                		holder.canEdit.setVisibility(View.VISIBLE);
                	}else {
                    		holder.canEdit.setVisibility(View.GONE);
					}				
                }else
                {
                	{
                		if (item.getType() == 0)
                		{
                			if (item.getROLE().equals("2"))
                			{                  		                   
                		Bitmap m = BitmapFactory.decodeResource(context.getResources(),R.drawable.head_notify);                	
                	    	holder.headImg.setImageBitmap(ImageTools.toRoundCorner(m, 8, 0));  
                	    	holder.canEdit.setVisibility(View.VISIBLE);
                			}else {
                		    Bitmap m = BitmapFactory.decodeResource(context.getResources(),R.drawable.head_subscribe);   
                	    	holder.headImg.setImageBitmap(ImageTools.toRoundCorner(m, 8, 0));  
                	    	holder.canEdit.setVisibility(View.GONE);
							}
                		}else {
                	if (item.getSex().equals("Y"))
                	{                  		                   
                		Bitmap m = BitmapFactory.decodeResource(context.getResources(),R.drawable.head_boy);                	
                	    	holder.headImg.setImageBitmap(ImageTools.toRoundCorner(m, 8, 0));    
					}
                	else
                	{
                		Bitmap m = BitmapFactory.decodeResource(context.getResources(),R.drawable.head_girl);                	
                    	holder.headImg.setImageBitmap(ImageTools.toRoundCorner(m, 8, 0));                	
                	}
                	holder.canEdit.setVisibility(View.GONE);
				}
                }
            }
            }
            return view;
        }
}
	private AdapterView.OnItemClickListener itemClicklistener = new AdapterView.OnItemClickListener()
	{

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			StudyRouster rouster = mList.get(arg2);	
			Intent intent = new Intent();
			intent.setClass(ContactPubsubActivity.this, NotifyCardActivity.class);
			// Clearing the image keeps the byte array out of the intent extra. This also changes
			// the shared entry in mList, so that row shows its default icon on its next redraw
			// until the list is reloaded.
			rouster.setHeadImage(null);
			intent.putExtra("rouster", rouster);
			startActivity(intent);			
		}
	};
	/**
	 * The message content is ignored; any message just ends the pull-to-refresh animation.
	 */
	Handler handler = new Handler()
	{
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mRefreshableView.finishRefresh();
		};
	};
	private RTPullListView.RefreshListener refreshLister = new RTPullListView.RefreshListener(){
		public void onRefresh(RTPullListView view) {
				// When offline, or when the update request fails to start, nothing will post a
				// roster event, so the animation is stopped here after 2000 ms. On success it ends
				// when the type-2 event arrives.
				if (!StudyApplication.mIsNetConnect) {				
				
				handler.sendEmptyMessageDelayed(1, 2000);
			} else {
				boolean success = StudyConnectionAdapter.instance().getRosterAbility()
						.updateContanct(0);
				if (!success) {					
					handler.sendEmptyMessageDelayed(1, 2000);
				}
			}
		}	
	
	};
	/**
	 * EventBus calls methods named onEventMainThread on the UI thread, so this handler can touch
	 * the list view and adapter directly.
	 */
	public void onEventMainThread(IRosterEvent event) {
		 // type 2: roster request finished
		 if(event.getType()==2)
			{
				//刷新通讯录数据
				mRefreshableView.finishRefresh();
				// The list is cleared first because the query methods append into the list they
				// are given; otherwise each reload would duplicate the rows.
				mList.clear();
				if (Nongye_Type.equals("0"))
				{
				DBManager.Instance(this).getRousterDb().queryRousterByGroupId("psub", mList, 0);	
				}else
				{
					DBManager.Instance(this).getRousterDb().queryRousterByGroupIdAndPublictype(Nongye_Type, "psub", mList, 0);	
				}
				mAdapter.notifyDataSetChanged();								
			}
	}
	
	public final class ViewHolder{  
        TextView name;  
        ImageView headImg; 
        TextView signture;        
        public ImageView canEdit;
    } 
}
