/*
 * Loads image bytes on a worker thread and decodes them as an animated Movie, or as a single
 * Bitmap when that fails. The result is handed to the UI thread with post. onDraw then either
 * draws the movie frame for the elapsed time and schedules the next redraw, or draws the still
 * bitmap scaled to fit and centered. mPath links the two threads: a result is applied only if it
 * was loaded for the path that is still set.
 */
package com.obteria.macyandlarry.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.Rect;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.obteria.macyandlarry.util.ImageUtil;
import com.obteria.macyandlarry.util.LogUtil;

/**
 * 播放 GIF 动图：setResource 在后台读入本地文件或网络地址，读完后按比例居中循环播放；
 * 不能按动图解码时显示第一帧
 */
@SuppressWarnings("deprecation")
public class GifView extends View {

	/** 没有帧时长信息的动图按 1 秒一轮播放 */
	private static final int DEFAULT_DURATION = 1000;
	/** 两帧间隔(毫秒) */
	private static final long FRAME_DELAY = 40;

	private Movie mMovie;
	private Bitmap mFrame;
	/**
	 * 0 means the clock starts at the next draw, so playback begins at the first frame after each
	 * load.
	 */
	private long mMovieStart;
	private String mPath;

	public GifView(Context context) {
		super(context);
	}

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GifView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 显示 path 指向的动图(本地路径或 http 地址)
	 */
	public void setResource(final String path) {
		// The fields are cleared and the view redrawn at once, so the old image disappears while
		// the new one loads; a null or empty path stops here and leaves the view blank.
		mPath = path;
		mMovie = null;
		mFrame = null;
		invalidate();
		if (TextUtils.isEmpty(path)) {
			return;
		}
		new Thread() {
			public void run() {
				byte[] bytes = null;
				try {
					bytes = ImageUtil.readBytes(path);
				} catch (Exception e) {
					LogUtil.e("gif load failed: " + path + " " + e);
				}
				Movie movie = null;
				Bitmap frame = null;
				if (bytes != null) {
					try {
						movie = Movie.decodeByteArray(bytes, 0, bytes.length);
					} catch (Throwable e) {
						LogUtil.e("gif decode failed: " + e);
					}
					// When no movie is decoded, or it has zero width, the bytes are decoded as a
					// plain bitmap; if that fails too, both stay null and nothing is drawn.
					if (movie == null || movie.width() <= 0) {
						movie = null;
						frame = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
					}
				}
				final Movie m = movie;
				final Bitmap f = frame;
				// The fields are written only on the UI thread through post, so onDraw never sees
				// half-set state.
				post(new Runnable() {
					public void run() {
						// 期间换了资源则丢弃
						if (path.equals(mPath)) {
							mMovie = m;
							mFrame = f;
							mMovieStart = 0;
							invalidate();
						}
					}
				});
			}
		}.start();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int vw = getWidth();
		int vh = getHeight();
		if (mMovie != null) {
			long now = SystemClock.uptimeMillis();
			if (mMovieStart == 0) {
				mMovieStart = now;
			}
			int duration = mMovie.duration() > 0 ? mMovie.duration() : DEFAULT_DURATION;
			// Elapsed time wraps at the duration so playback loops: with an 800 ms duration and
			// 2000 ms elapsed, the movie is set to 400 ms.
			mMovie.setTime((int) ((now - mMovieStart) % duration));
			// The fit scale keeps the aspect ratio: a 100x100 movie in a 200x100 view gets scale 1
			// and a 50px left offset from the translate below.
			float scale = Math.min((float) vw / mMovie.width(), (float) vh / mMovie.height());
			canvas.save();
			canvas.translate((vw - mMovie.width() * scale) / 2f, (vh - mMovie.height() * scale) / 2f);
			canvas.scale(scale, scale);
			mMovie.draw(canvas, 0, 0);
			canvas.restore();
			// Asks for the next frame roughly 25 times a second; this repeats as long as a movie
			// is set and the view keeps drawing.
			postInvalidateDelayed(FRAME_DELAY);
		} else if (mFrame != null) {
			// Uses the same fit-and-center math as the movie branch, applied through a destination
			// rectangle.
			float scale = Math.min((float) vw / mFrame.getWidth(), (float) vh / mFrame.getHeight());
			int w = (int) (mFrame.getWidth() * scale);
			int h = (int) (mFrame.getHeight() * scale);
			int left = (vw - w) / 2;
			int top = (vh - h) / 2;
			canvas.drawBitmap(mFrame, null, new Rect(left, top, left + w, top + h), null);
		}
	}
}
