package org.lannozo.kodi;

import android.util.Log;

import java.util.ArrayList;
import java.util.Random;

//
// the playlist the media center starts the player with, and the completed flag of each item
//
public class PlayList {
	private static final String FILE = "[PlayList]";
	private static final String TAG = "[video]";

	private static PlayList instance = null;

	private ArrayList<String> mList = new ArrayList<String>();
	private ArrayList<Boolean> mStatusList = new ArrayList<Boolean>();
	private int mIndex = 0;
	private boolean mShuffle = false;
	private Random mRandom = new Random();

	public static synchronized PlayList getinstance() {
		if (null == instance) {
			instance = new PlayList();
		}
		return instance;
	}

	public void setlist(ArrayList<String> list, int pos) {
		mList = list;
		mIndex = pos;
		Log.i(TAG, FILE + "[setlist]size = " + list.size() + ", pos = " + pos);
	}

	public void setStatusList(ArrayList<Boolean> statuses) {
		mStatusList = statuses;
	}

	public void setShuffle(boolean b) {
		mShuffle = b;
	}

	public String getcur() {
		return (mIndex >= 0 && mIndex < mList.size()) ? mList.get(mIndex) : null;
	}

	public int getindex() {
		return mIndex;
	}

	public int getSize() {
		return mList.size();
	}

	// one step forward, wrapping to the first item; with shuffle on, any other item
	public void movenext() {
		move(1);
	}

	// one step back, wrapping to the last item; with shuffle on, any other item
	public void moveprev() {
		move(-1);
	}

	private void move(int step) {
		int size = mList.size();
		if (size == 0) {
			return;
		}
		if (mShuffle && size > 1) {
			step = 1 + mRandom.nextInt(size - 1);
		}
		mIndex = ((mIndex + step) % size + size) % size;
		Log.i(TAG, FILE + "[move]index = " + mIndex + ", shuffle = " + mShuffle);
	}

	public boolean getCurStatus() {
		return mIndex >= 0 && mIndex < mStatusList.size() && mStatusList.get(mIndex);
	}

	public void setCurStatus(boolean b) {
		if (mIndex >= 0 && mIndex < mStatusList.size()) {
			mStatusList.set(mIndex, b);
		}
	}
}
