package com.ralvatro.Ascrecorder;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ImageDecoder;
import android.graphics.Movie;
import android.graphics.drawable.AnimatedImageDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Shows the GIF read from a stream, animated and looping, through the platform's decoder. A null
 * stream, as when the asset is missing, leaves the view empty. Android 9 and later decode it into an
 * AnimatedImageDrawable; older versions play it as a Movie drawn frame by frame.
 */
public class GifDecoderView extends ImageView {

	private Movie movie;
	private long movieStart = 0;

	public GifDecoderView(Context context, InputStream stream) {
		super(context);
		if (stream == null) {
			return;
		}
		try {
			ByteArrayOutputStream gif = new ByteArrayOutputStream();
			// Both decoders take bytes, not a stream, so the whole GIF is read into memory first.
			Utils.copyFile(stream, gif);
			stream.close();
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
				// A Movie does not animate itself; onDraw picks the frame for the current time and
				// draws it.
				movie = Movie.decodeByteArray(gif.toByteArray(), 0, gif.size());
				return;
			}
			Drawable drawable = ImageDecoder.decodeDrawable(ImageDecoder.createSource(ByteBuffer.wrap(gif.toByteArray())));
			setImageDrawable(drawable);
			if (drawable instanceof AnimatedImageDrawable) {
				((AnimatedImageDrawable) drawable).setRepeatCount(AnimatedImageDrawable.REPEAT_INFINITE);
				((AnimatedImageDrawable) drawable).start();
			}
		} catch (Exception e) {
			// A GIF that can't be decoded leaves the view empty, as a null stream does.
			Log.e("GifDecoderView", "Cannot show the gif: " + e.getMessage());
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The duration check also keeps the modulo below from dividing by zero.
		if (movie != null && movie.duration() > 0) {
			long now = SystemClock.uptimeMillis();
			// The clock starts at the first drawn frame, so playback begins at frame zero whenever
			// the view first shows.
			if (movieStart == 0) {
				movieStart = now;
			}
			// Example: with an 800 ms GIF, 2000 ms after the start this draws the frame at 400 ms.
			movie.setTime((int) ((now - movieStart) % movie.duration()));
			movie.draw(canvas, getPaddingLeft(), getPaddingTop());
			// Asking for the next draw at once is what keeps the Movie playing.
			invalidate();
		}
	}
}
