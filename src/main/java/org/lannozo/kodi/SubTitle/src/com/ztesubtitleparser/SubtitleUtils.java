package org.lannozo.kodi.SubTitle.src.com.ztesubtitleparser;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

//
// lists the subtitle files that belong to a video
//
public class SubtitleUtils {
	private static final String FILE = "[SubtitleUtils]";
	private static final String TAG = "[video]";

	static final Pattern IDX_TRACK = Pattern.compile("^\\s*id:.*index:\\s*(\\d+)");

	private List<SubID> mSubList = new ArrayList<SubID>();

	public SubtitleUtils() {
	}

	public SubtitleUtils(String path) {
		setFileNameForAllSubFile(path);
	}

	// the subtitle files in the folder of path whose names start with the name of path less its extension
	public void setFileNameForAllSubFile(String path) {
		mSubList = new ArrayList<SubID>();
		if (null == path) {
			return;
		}
		File file = new File(path);
		String name = file.getName();
		String prefix = name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name;
		File[] files = null == file.getParentFile() ? null : file.getParentFile().listFiles();
		if (null == files) {
			return;
		}
		Arrays.sort(files);
		for (File f : files) {
			if (!f.isFile() || !f.getName().startsWith(prefix)) {
				continue;
			}
			if (f.getName().toLowerCase().endsWith(".srt")) {
				mSubList.add(new SubID(f.getPath(), 0));
			} else if (f.getName().toLowerCase().endsWith(".idx")) {
				// one entry for each track: the "id: xx, index: N" lines of the .idx
				try {
					for (String line : Files.readAllLines(f.toPath(), StandardCharsets.ISO_8859_1)) {
						Matcher m = IDX_TRACK.matcher(line);
						if (m.find()) {
							mSubList.add(new SubID(f.getPath(), Integer.parseInt(m.group(1))));
						}
					}
				} catch (IOException e) {
					Log.i(TAG, FILE + "[setFileNameForAllSubFile]can't read " + f + ": " + e);
				}
			}
		}
		Log.i(TAG, FILE + "[setFileNameForAllSubFile]path = " + path + ", total = " + mSubList.size());
	}

	public List<SubID> getSubList() {
		return mSubList;
	}

	public int getSubTotal() {
		return mSubList.size();
	}

	public SubID getSubID(int i) {
		return (i >= 0 && i < mSubList.size()) ? mSubList.get(i) : null;
	}

	// the subtitle the box's subtitle library holds as current, 255 for none
	public native int getCurrentInSubtitleIndexByJni();
}
