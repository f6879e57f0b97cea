package org.lannozo.kodi.SubTitle.src.com.ztesubtitleview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import java.io.IOException;

import org.lannozo.kodi.SubTitle.src.com.ztesubtitleparser.MalformedSubException;
import org.lannozo.kodi.SubTitle.src.com.ztesubtitleparser.SubID;
import org.lannozo.kodi.SubTitle.src.com.ztesubtitleparser.Subtitle;

//
// shows the subtitle line of the playing time; its own thread turns the latest tick into the shown line
//
public class SubtitleView extends TextView {
	private static final String FILE = "[SubtitleView]";
	private static final String TAG = "[video]";

	private volatile Subtitle mSubtitle = null;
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
		setText("");
	}

	public void setDisplayResolution(int width, int height) {
		mDisplayWidth = width;
		mDisplayHeight = height;
	}

	public synchronized void startSubThread() {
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
							while (mTime == shown) {
								SubtitleView.this.wait();
							}
							shown = mTime;
						}
						final Subtitle subtitle = mSubtitle;
						final String text = null == subtitle ? null : subtitle.getText(shown);
						post(new Runnable() {
							@Override
							public void run() {
								if (subtitle == mSubtitle) {
									setText(null == text ? "" : text);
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
			mSubThread.interrupt();
			mSubThread = null;
		}
	}
}
