/*
 * Shows how loud the microphone is while recording to MP3 by switching a view's background among
 * three images. The recorder's beat callback wraps each level in a message with what 1, and the
 * handler picks an image by threshold. startRecorder and stopRecorder flip a flag that lets
 * background changes through or blocks them.
 */
package com.campus.audiorecoder;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.buihha.audiorecorder.Mp3Recorder;
import com.buihha.audiorecorder.PCMFormat;
import com.mx.torvazo.ngt.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：录音波动效果实现类 构造函数传入一个要处理的View
 * 如果没有传入图片列表，设置默认图片：R.drawable.sf_task_audio_strength1，sf_task_audio_strength2，sf_task_audio_strength3
 */
@SuppressLint("HandlerLeak")
public class AudioBeat {

    /**
     * Set to true by stopRecorder so that messages still queued after stopping no longer change
     * the background, and cleared again by startRecorder.
     */
    private boolean     mIsDestroy                  = false;

    private Mp3Recorder recorder;
    private View        mView;
    private List<Integer> list = new ArrayList<Integer>();//图片地址列表

    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * constructs AudioBeat. The callbacks below post to it rather than touching the view directly.
     */
    private Handler mMsgHandler  = new Handler(){
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (!mIsDestroy) {
                        // Levels below 2000 pick list[0], 2000 to 9999 pick list[1], and 10000 or
                        // more pick list[2]. For example, 5000 picks list[1], so the list needs at
                        // least three entries.
                        if (msg.arg1 < 2000) {
                            // 声音太小
                            mView.setBackgroundResource(list.get(0));
                        } else if (msg.arg1 < 10000) {
                            // 中波音量效果
                            mView.setBackgroundResource(list.get(1));
                        } else {
                            // 高音量效果
                            mView.setBackgroundResource(list.get(2));
                        }
                    }
                    break;
            }
        }
    };
    public AudioBeat(View view) {
        mView = view;
        // Build.VERSION.SDK is the API level as a string. From API 17 the recorder samples at
        // 44100 Hz, mono, 16-bit, and below that at 8000 Hz.
        if (Integer.valueOf(Build.VERSION.SDK) >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            recorder = new Mp3Recorder(44100, AudioFormat.CHANNEL_IN_MONO,
                    PCMFormat.PCM_16BIT);
        } else {
            recorder = new Mp3Recorder(8000, AudioFormat.CHANNEL_IN_MONO,
                    PCMFormat.PCM_16BIT);
        }
        list.add(R.drawable.sf_task_audio_strength1);
        list.add(R.drawable.sf_task_audio_strength2);
        list.add(R.drawable.sf_task_audio_strength3);
        recorder.setBeateNum(new Mp3Recorder.BeatNum() {

            /**
             * 回调传来的声音值
             */
            @Override
            public int getBeatNum(int ibeat) {
                Message msg = new Message();
                msg.what = 1;
                msg.arg1 = ibeat;
                mMsgHandler.sendMessage(msg);
                return 0;
            }
        });
    }

    /**
     * @param view 要处理的View
     * @param alist 图片地址列表
     */
    public AudioBeat(View view, List<Integer> alist) {
        // This constructor switches to 44100 Hz from API 14, whereas the one-view constructor
        // switches from API 17.
        if (Integer.valueOf(Build.VERSION.SDK) >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            recorder = new Mp3Recorder(44100, AudioFormat.CHANNEL_IN_MONO,
                    PCMFormat.PCM_16BIT);
        } else {
            recorder = new Mp3Recorder(8000, AudioFormat.CHANNEL_IN_MONO,
                    PCMFormat.PCM_16BIT);
        }
        mView = view;
        // The caller's list is used as given, so it must hold at least three drawable ids, ordered
        // from quiet to loud.
        this.list = alist;
        recorder.setBeateNum(new Mp3Recorder.BeatNum() {

            @Override
            public int getBeatNum(int ibeat) {
                Message msg = new Message();
                msg.what = 1;
                msg.arg1 = ibeat;
                mMsgHandler.sendMessage(msg);
                return 0;
            }
        });
    }

    /***
     * 开始录音
     * @param fileName
     */
    public void startRecorder(String fileName) {
        try {
            // The flag is cleared before starting so that beat updates show again after an earlier
            // stop. A failure to start is only printed.
            mIsDestroy = false;
            recorder.startRecording(fileName);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /***
     * 停止录音
     */
    public void stopRecorder() {
        try {
            // The flag is set before stopping so that late beat messages are ignored. Any
            // exception from stopping is discarded.
            mIsDestroy = true;
            recorder.stopRecording();
        }catch (Exception e){
        }
    }
}
