/*
 * Captures mono 16-bit microphone audio on its own thread and passes it to the video side through
 * a queue supplied by the constructor. The run loop reads samples into one reusable array and,
 * while the global recording flag is set, copies each read into a new ShortBuffer and offers it to
 * that queue for a consumer to drain. Setting runAudioThread to false ends the loop, after which
 * the AudioRecord is stopped and released.
 */
package com.cynora.core.app.component.camera;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.googlecode.javacv.FFmpegFrameRecorder;
import com.cynora.core.app.CynoraApplication;

import java.nio.ShortBuffer;
import java.util.concurrent.LinkedBlockingQueue;

public class AudioRecordRunnable implements Runnable {
	private static final String LOG_TAG="AudioRecord Thread";
	private AudioRecord audioRecord;
	/**
	 * The queue created here is replaced by the constructor argument, so producer and consumer
	 * share the caller's queue.
	 */
	private LinkedBlockingQueue<ShortBuffer> audioBuffer = new LinkedBlockingQueue<ShortBuffer>();
	/**
	 * Checked once per read; volatile so a write from another thread is seen and stops the loop
	 * after the current read.
	 */
	public volatile boolean runAudioThread = true;
	private volatile FFmpegFrameRecorder recorder;
	
	public AudioRecordRunnable(FFmpegFrameRecorder recorder,LinkedBlockingQueue<ShortBuffer> audioBuffer){
		this.recorder = recorder;
		this.audioBuffer = audioBuffer;
	}

    @Override
    public void run() {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

        // Audio
        int bufferSize;
        short[] audioData;
        int bufferReadResult;

        bufferSize = AudioRecord.getMinBufferSize(CynoraApplication.sampleAudioRateInHz, 
        		AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, CynoraApplication.sampleAudioRateInHz, 
        		AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);

        // getMinBufferSize returns bytes, so a short array of that length holds twice the minimum
        // buffer.
        audioData = new short[bufferSize];

        audioRecord.startRecording();

        /* read loop: queue the captured samples while recording */
        while (runAudioThread) {
        	bufferReadResult = audioRecord.read(audioData, 0, audioData.length);
            // Zero or negative results, which AudioRecord uses for error codes, are dropped.
            if (bufferReadResult > 0) {
                if (CynoraApplication.recording) {
                    try {
                    	// A copy is needed because audioData is overwritten by the next read; the
                    	// queue is unbounded, so offer does not block.
                    	ShortBuffer temp = ShortBuffer.allocate(bufferReadResult);
                    	temp.put(audioData, 0, bufferReadResult);
                    	temp.rewind();
                    	audioBuffer.offer(temp);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        /* loop finished, release audioRecord */
        if (audioRecord != null) {
            audioRecord.stop();
            audioRecord.release();
            audioRecord = null;
        }
    }
}
