/*
 * Shows the subtitle for the playing time in a TextView: SRT text through setText and a VobSub
 * bitmap drawn in onDraw. Callers tick the time from any thread; tick only stores the latest value
 * and wakes the worker started by startSubThread. The worker looks that time up in the current
 * Subtitle away from the UI thread and posts the result back to it. Ticks that arrive while a
 * lookup runs are merged, so only the newest time is shown.
 */
package org.lannozo.kodi.SubTitle.src.com.ztesubtitleview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import java.io.IOException;

import org.lannozo.kodi.SubTitle.src.com.ztesubtitleparser.MalformedSubException;
import org.lannozo.kodi.SubTitle.src.com.ztesubtitleparser.SubID;
import org.lannozo.kodi.SubTitle.src.com.ztesubtitleparser.Subtitle;

//
// shows the subtitle line or picture of the playing time; its own thread turns the latest tick into the shown line
//
public class SubtitleView extends TextView {
	private static final String FILE = "[SubtitleView]";
	private static final String TAG = "[video]";

	/**
	 * Read by both the worker and the UI thread, hence volatile.
	 */
	private volatile Subtitle mSubtitle = null;
	private Subtitle.Picture mPicture = null;
	/**
	 * Guarded by the view's monitor; it stays -1 until the first tick.
	 */
	private int mTime = -1;
	private Thread mSubThread = null;
	private int mDisplayWidth = 0;
	private int mDisplayHeight = 0;

	public SubtitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setFile(SubID subID, String charset) throws IOException, MalformedSubException {
		mSubtitle = new Subtitle(subID, charset);
	}

	public synchronized void tick(int ms) {
		mTime = ms;
		notifyAll();
	}

	public void clear() {
		mSubtitle = null;
		mPicture = null;
		setText("");
		invalidate();
	}

	public void setDisplayResolution(int width, int height) {
		mDisplayWidth = width;
		mDisplayHeight = height;
	}

	// the picture of the current time, scaled from the .idx frame to the display resolution
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Subtitle.Picture picture = mPicture;
		if (null != picture && mDisplayWidth > 0 && mDisplayHeight > 0) {
			Rect place = picture.place;
			// Frame coordinates are scaled to the display: left 100 on a 720-wide frame, shown
			// 1920 wide, lands at 100 * 1920 / 720 = 266.
			canvas.drawBitmap(picture.bitmap, null, new Rect(place.left * mDisplayWidth / picture.frameWidth,
					place.top * mDisplayHeight / picture.frameHeight, place.right * mDisplayWidth / picture.frameWidth,
					place.bottom * mDisplayHeight / picture.frameHeight), null);
		}
	}

	public synchronized void startSubThread() {
		// Calling this again while a worker runs does nothing.
		if (null != mSubThread) {
			return;
		}
		Log.i(TAG, FILE + "[startSubThread]");
		mSubThread = new Thread(new Runnable() {
			@Override
			public void run() {
				int shown = -1;
				try {
					while (true) {
						synchronized (SubtitleView.this) {
							// Waiting in a loop until the time differs from the one last shown
							// also covers spurious wakeups.
							while (mTime == shown) {
								SubtitleView.this.wait();
							}
							shown = mTime;
						}
						final Subtitle subtitle = mSubtitle;
						final String text = null == subtitle ? null : subtitle.getText(shown);
						final Subtitle.Picture picture = null == subtitle ? null : subtitle.getPicture(shown);
						post(new Runnable() {
							@Override
							public void run() {
								// A result computed for a subtitle that setFile or clear has since
								// replaced is dropped.
								if (subtitle == mSubtitle) {
									setText(null == text ? "" : text);
									mPicture = picture;
									invalidate();
								}
							}
						});
					}
				} catch (InterruptedException e) {
					Log.i(TAG, FILE + "[SubThread]stopped");
				}
			}
		}, "SubtitleView");
		mSubThread.start();
	}

	public synchronized void stopSubThread() {
		if (null != mSubThread) {
			// The interrupt ends the wait with InterruptedException, which ends the worker.
			mSubThread.interrupt();
			mSubThread = null;
		}
	}
}
