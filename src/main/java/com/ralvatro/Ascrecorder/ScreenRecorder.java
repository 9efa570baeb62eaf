/*
 * Records the screen on its own thread. run() configures an H.264 encoder that takes its frames
 * from a Surface, and points a virtual display of the projection at that surface. It then drains
 * the encoder's output into an MPEG-4 muxer until the quit flag is set, either by quit() from
 * another thread or by the projection's onStop callback on the main looper. The muxer starts only
 * once the encoder reports its output format. In finally, release() frees the encoder, display and
 * muxer and stops the projection, whether the loop ended normally or by an exception.
 */
package com.ralvatro.Ascrecorder;

import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.projection.MediaProjection;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;

import java.nio.ByteBuffer;

/**
 * Records the screen shown through a MediaProjection: a virtual display draws it onto the input
 * surface of the H.264 encoder, and the encoded stream is written into an MPEG-4 file until quit()
 * is called or the projection stops.
 */
public class ScreenRecorder extends Thread {

	private static final String MIME_TYPE = "video/avc";
	static final int FRAME_RATE = 30;
	// a key frame every second, so that a cut that copies the streams from any second keeps the video
	static final int IFRAME_INTERVAL = 1;
	/**
	 * Microseconds, so each dequeue waits at most 10 ms and the loop rechecks the quit flag at
	 * least that often when no frame is ready.
	 */
	private static final int TIMEOUT_US = 10000;

	final int width;
	final int height;
	final int bitrate;
	final int dpi;
	final MediaProjection projection;
	final String path;

	/**
	 * Volatile because quit() and the projection callback write it from other threads while the
	 * loop in run() reads it.
	 */
	private volatile boolean quit = false;
	private MediaCodec encoder;
	private VirtualDisplay display;
	private MediaMuxer muxer;
	/**
	 * MediaMuxer takes samples and stop() only after start(), so both the writes and release()
	 * check this flag.
	 */
	private boolean muxerStarted = false;
	/**
	 * Stays -1 until the output format arrives and addTrack returns the real index.
	 */
	private int videoTrack = -1;

	public ScreenRecorder(int width, int height, int bitrate, int dpi, MediaProjection projection, String path) {
		this.width = width;
		this.height = height;
		this.bitrate = bitrate;
		this.dpi = dpi;
		this.projection = projection;
		this.path = path;
	}

	public void quit() {
		quit = true;
	}

	@Override
	public void run() {
		try {
			MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, width, height);
			// Surface input makes the encoder read frames from createInputSurface instead of from
			// buffers the code queues.
			format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
			format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
			format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
			format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, IFRAME_INTERVAL);
			encoder = MediaCodec.createEncoderByType(MIME_TYPE);
			encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
			// The input surface has to be created between configure and start.
			Surface surface = encoder.createInputSurface();
			encoder.start();

			projection.registerCallback(new MediaProjection.Callback() {
				@Override
				public void onStop() {
					quit = true;
				}
			}, new Handler(Looper.getMainLooper()));
			display = projection.createVirtualDisplay("Ascrecorder", width, height, dpi,
					DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC, surface, null, null);
			muxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
			Log.d("ScreenRecorder", "Recording " + width + "x" + height + " at " + bitrate + " bps into " + path);

			MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
			while (!quit) {
				int index = encoder.dequeueOutputBuffer(info, TIMEOUT_US);
				if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
					// The encoder reports its format once, before any encoded data; the track must
					// be added before start(), since a started muxer takes no new tracks.
					videoTrack = muxer.addTrack(encoder.getOutputFormat());
					muxer.start();
					muxerStarted = true;
				} else if (index >= 0) {
					ByteBuffer data = encoder.getOutputBuffer(index);
					// The codec's configuration travels in the track format, not as a sample.
					if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0 && muxerStarted) {
						// Narrows the buffer to the valid bytes, e.g. offset 0 and size 4200 give
						// position 0 and limit 4200.
						data.position(info.offset);
						data.limit(info.offset + info.size);
						muxer.writeSampleData(videoTrack, data, info);
					}
					// Every dequeued buffer goes back to the codec, skipped ones included;
					// otherwise the encoder runs out of output buffers.
					encoder.releaseOutputBuffer(index, false);
				}
			}
		} catch (Exception e) {
			Log.e("ScreenRecorder", "Recording failed: " + e.getMessage());
		} finally {
			release();
		}
	}

	private void release() {
		try {
			if (encoder != null) {
				encoder.stop();
				encoder.release();
			}
			if (display != null) {
				display.release();
			}
			if (muxer != null) {
				if (muxerStarted) {
					muxer.stop();
				}
				muxer.release();
			}
		} catch (Exception e) {
			Log.e("ScreenRecorder", "Release failed: " + e.getMessage());
		}
		// Outside the try, so the projection is stopped even when freeing the encoder or muxer
		// throws.
		projection.stop();
	}
}
