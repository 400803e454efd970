/*
 * Plain stand-in for the audio-recorder library (com.buihha.audiorecorder), written from the calls
 * in com.campus.audiorecoder.AudioBeat: new Mp3Recorder(sampleRate, channelConfig, PCMFormat),
 * setBeateNum(BeatNum), startRecording(path), stopRecording().
 * It has NO MP3 encoder: it records from the microphone with android.media.AudioRecord and writes
 * the raw PCM samples (little-endian, as read) to the given path. After each buffer the peak
 * amplitude (0..32767) goes to BeatNum.getBeatNum on the recording thread.
 */
package com.buihha.audiorecorder;

import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Mp3Recorder {

	/** 录音音量回调 */
	public interface BeatNum {
		int getBeatNum(int ibeat);
	}

	private final int mSampleRate;
	private final int mChannelConfig;
	private final PCMFormat mFormat;
	private BeatNum mBeatNum;

	private AudioRecord mAudioRecord;
	private volatile boolean mIsRecording = false;
	private Thread mThread;

	public Mp3Recorder(int sampleRate, int channelConfig, PCMFormat format) {
		mSampleRate = sampleRate;
		mChannelConfig = channelConfig;
		mFormat = format;
	}

	public void setBeateNum(BeatNum beatNum) {
		mBeatNum = beatNum;
	}

	/**
	 * 开始录音，写入 filePath（PCM）；正在录音时不做任何事
	 */
	public void startRecording(String filePath) throws IOException {
		if (mIsRecording) {
			return;
		}
		int minSize = AudioRecord.getMinBufferSize(mSampleRate, mChannelConfig, mFormat.getAudioFormat());
		// 每块约 0.1 秒的采样
		int frames = Math.max(mSampleRate / 10, minSize / mFormat.getBytesPerFrame());
		final short[] buffer = new short[frames];
		mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, mSampleRate, mChannelConfig,
				mFormat.getAudioFormat(), Math.max(minSize, frames * mFormat.getBytesPerFrame()) * 2);
		if (mAudioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
			mAudioRecord.release();
			mAudioRecord = null;
			throw new IOException("AudioRecord init failed");
		}
		File file = new File(filePath);
		File dir = file.getParentFile();
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		final OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
		final AudioRecord record = mAudioRecord;
		record.startRecording();
		mIsRecording = true;
		mThread = new Thread("Mp3Recorder") {
			@Override
			public void run() {
				long started = System.nanoTime() / 1000000L;
				long frameCount = 0;
				byte[] bytes = new byte[buffer.length * 2];
				try {
					while (mIsRecording) {
						int n = record.read(buffer, 0, buffer.length);
						if (n <= 0) {
							continue;
						}
						int peak = 0;
						for (int i = 0; i < n; i++) {
							int v = Math.abs((int) buffer[i]);
							if (v > peak) {
								peak = v;
							}
							bytes[i * 2] = (byte) (buffer[i] & 0xff);
							bytes[i * 2 + 1] = (byte) ((buffer[i] >> 8) & 0xff);
						}
						out.write(bytes, 0, n * 2);
						if (mBeatNum != null) {
							mBeatNum.getBeatNum(Math.min(peak, 32767));
						}
						// 按采样率的节奏走：真机 read 本身会等，这里只在 read 立即返回时补上时间
						frameCount += n;
						long due = started + frameCount * 1000L / mSampleRate;
						long wait = due - System.nanoTime() / 1000000L;
						if (wait > 0) {
							Thread.sleep(wait);
						}
					}
				} catch (InterruptedException e) {
					// stopRecording
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					try {
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		};
		mThread.start();
	}

	/**
	 * 停止录音：等录音线程把文件写完再返回
	 */
	public void stopRecording() throws IOException {
		if (!mIsRecording) {
			return;
		}
		mIsRecording = false;
		mThread.interrupt();
		try {
			mThread.join(2000);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		mAudioRecord.stop();
		mAudioRecord.release();
		mAudioRecord = null;
		mThread = null;
	}
}
