/*
 * Plain stand-in for the audio-recorder library (com.buihha.audiorecorder), written from the calls
 * in com.campus.audiorecoder.AudioBeat: only PCMFormat.PCM_16BIT is named there.
 */
package com.buihha.audiorecorder;

import android.media.AudioFormat;

public enum PCMFormat {
	PCM_16BIT(2, AudioFormat.ENCODING_PCM_16BIT);

	private final int bytesPerFrame;
	private final int audioFormat;

	PCMFormat(int bytesPerFrame, int audioFormat) {
		this.bytesPerFrame = bytesPerFrame;
		this.audioFormat = audioFormat;
	}

	public int getBytesPerFrame() {
		return bytesPerFrame;
	}

	public int getAudioFormat() {
		return audioFormat;
	}
}
