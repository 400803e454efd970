/*
 * Background service that keeps the app's connection alive. It creates a StudyConnectionAdapter on
 * creation, starts connecting on each start, and retries the connection when the screen turns on
 * or when the network comes back before initialisation has succeeded. The running instance is
 * exposed through a static field set in onCreate. Receivers for connectivity and screen events are
 * registered ten seconds after creation and unregistered, along with logout, in onDestroy.
 */
package com.mx.torvazo.ngt.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.mx.torvazo.StudyApplication;
import com.mx.torvazo.control.NotifyControl;
import com.mx.torvazo.kernel.RousterAbility;
import com.mx.torvazo.kernel.StudyConnectionAdapter;

public class StudyService extends Service
{
    private RousterAbility         mRosterAbility;

    private long                   curLoginTime;

    private StudyConnectionAdapter mAdapter;

    private static final String    TAG   = "AMISService";

    /**
     * This is set in onCreate and never cleared here, so getInstance returns null before the first
     * creation.
     */
    private static StudyService    mInstance;

    /**
     * It defaults to true, and its value at destroy time is what loginout receives.
     */
    private boolean                loginOut2LoginActivity = true;

    public void setLoginOut2LoginActivity(boolean loginOut2LoginActivity)
    {
        this.loginOut2LoginActivity = loginOut2LoginActivity;
    }

    private NotifyControl mNotifyControl;

    private static final Intent    SERVICE_INTENT = new Intent();

    static
    {
        SERVICE_INTENT.setComponent(new ComponentName("com.mx.torvazo.ngt", "com.mx.torvazo.ngt.service.StudyService"));
    }

    public static StudyService getInstance()
    {
        return mInstance;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // START_STICKY asks the system to recreate the service after it is killed. The connection
        // itself is started in onStart, which super.onStartCommand calls.
        super.onStartCommand(intent, flags, startId);
        return START_STICKY;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        mInstance = this;
        mAdapter = new StudyConnectionAdapter(this);

        mNotifyControl = new NotifyControl(getApplicationContext());

        // The Handler is created on the thread running onCreate, the main thread for a service, so
        // registration happens there 10000 ms later; until then no network or screen events
        // trigger reconnects.
        new Handler().postDelayed(new Runnable()
        {

            @Override
            public void run()
            {
                IntentFilter mFilter = new IntentFilter();
                mFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
                registerReceiver(mReceiver, mFilter);
                
                if (mLockUnlockReceiver == null)
                {
                    mLockUnlockReceiver = new ScreenOnReceiver();
                    IntentFilter lockfilter = new IntentFilter();
                    lockfilter.addAction(Intent.ACTION_SCREEN_OFF); // 屏幕灭屏广播
                    lockfilter.addAction(Intent.ACTION_SCREEN_ON); // 屏幕亮屏广播
                    lockfilter.addAction(Intent.ACTION_USER_PRESENT); // 屏幕解锁广播
                    registerReceiver(mLockUnlockReceiver, lockfilter);
                }
            }
        }, 10000);

    }

    @Override
    public void onStart(Intent intent, int startId)
    {
        super.onStart(intent, startId);
        // Every start request triggers a connection attempt, including the restart after the
        // system recreates the service under START_STICKY.
        mAdapter.createConnectAsync();
    }

    @Override
    public IBinder onBind(Intent intent)
    {

        Log.d(TAG, "ONBIND()");

        // Returning null means clients get no interface when binding; onUnbind returning true asks
        // for onRebind on later binds.
        return null;
    }

    @Override
    public boolean onUnbind(Intent intent)
    {
        return true;
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver()
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            if (intent.getAction().equals(
                    ConnectivityManager.CONNECTIVITY_ACTION))
            {
                ConnectivityManager manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

                NetworkInfo networkInfo = manager.getActiveNetworkInfo();
                // Only an available active network counts; a null or unavailable one marks the app
                // offline. A connectivity broadcast after mInitSuccessful is true does not
                // reconnect.
                if (networkInfo != null && networkInfo.isAvailable())
                {
                    StudyApplication.mIsNetConnect = true;
                    if (!(StudyApplication.mInitSuccessful))
                    {
                        mAdapter.createConnectAsync();
                    }
                }
                else
                {
                    StudyApplication.mIsNetConnect = false;
                }
            }
        }
    };

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // The cleanup steps share one try, so an exception in any step skips the ones after it and
        // is only logged.
        try
        {
            if (mNotifyControl != null)
            {
            	mNotifyControl.clear();
            	mNotifyControl.removeEvent();
            }
            mAdapter.loginout(loginOut2LoginActivity);
            unregisterReceiver(mReceiver);
            unregisterReceiver(mLockUnlockReceiver);
        }
        catch (Exception e)
        {
            Log.d(TAG, e.getMessage());
        }
    }

    private BroadcastReceiver mLockUnlockReceiver;

    public class ScreenOnReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            // ACTION_USER_PRESENT is also in the filter, but like screen off it takes no action
            // here.
            if (Intent.ACTION_SCREEN_ON.equals(action))
            {
                Log.i("ACTION_SCREEN_ON", "屏幕点亮");
                mAdapter.createConnectAsync();
            }
            else if (Intent.ACTION_SCREEN_OFF.equals(action))
            {
            }

        }

    }

}
