package org.lannozo.kodi.SubTitle.src.com.ztesubtitleparser;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

//
// one subtitle file parsed into timed lines
//
public class Subtitle {
	private static final String FILE = "[Subtitle]";
	private static final String TAG = "[video]";
	private static final Pattern SRT_TIME = Pattern.compile(
			"(\\d+):(\\d+):(\\d+)[,.](\\d+)\\s*-->\\s*(\\d+):(\\d+):(\\d+)[,.](\\d+)");

	public enum SUBTYPE {
		SUB_INVALID, SUB_SRT
	}

	private SUBTYPE mType = SUBTYPE.SUB_INVALID;
	private ArrayList<int[]> mTimes = new ArrayList<int[]>();
	private ArrayList<String> mTexts = new ArrayList<String>();

	public Subtitle(SubID subID, String charset) throws IOException, MalformedSubException {
		File file = new File(subID.filename);
		if (!subID.filename.toLowerCase().endsWith(".srt")) {
			throw new MalformedSubException("unknown subtitle type: " + subID.filename);
		}
		mType = SUBTYPE.SUB_SRT;
		parseSrt(readText(file, charset));
		Log.i(TAG, FILE + "[Subtitle]" + subID.filename + ", type = " + mType + ", lines = " + mTexts.size());
	}

	// the file's text in the encoding the detector finds, or in charset when it can't decide
	static String readText(File file, String charset) throws IOException {
		String encoding = new FileCharsetDetector().guessFileEncoding(file);
		if (null == encoding || encoding.contains(",") || !Charset.isSupported(encoding)) {
			encoding = charset;
		}
		Log.i(TAG, FILE + "[readText]encoding = " + encoding);
		return new String(Files.readAllBytes(file.toPath()), encoding).replace("\uFEFF", "");
	}

	private void parseSrt(String text) throws MalformedSubException {
		StringBuilder lines = null;
		for (String line : text.split("\\r?\\n")) {
			Matcher m = SRT_TIME.matcher(line);
			if (m.find()) {
				addLine(lines);
				mTimes.add(new int[] {time(m, 1), time(m, 5)});
				lines = new StringBuilder();
			} else if (line.trim().isEmpty()) {
				addLine(lines);
				lines = null;
			} else if (null != lines) {
				lines.append(lines.length() > 0 ? "\n" : "").append(line.trim());
			}
		}
		addLine(lines);
		if (mTexts.isEmpty()) {
			throw new MalformedSubException("no timed subtitle lines");
		}
	}

	private void addLine(StringBuilder lines) {
		if (null != lines) {
			mTexts.add(lines.toString());
		}
	}

	private static int time(Matcher m, int group) {
		return ((Integer.parseInt(m.group(group)) * 60 + Integer.parseInt(m.group(group + 1))) * 60
				+ Integer.parseInt(m.group(group + 2))) * 1000 + Integer.parseInt(m.group(group + 3));
	}

	// the line shown at ms, or null
	public String getText(int ms) {
		for (int i = 0; i < mTexts.size(); i++) {
			if (mTimes.get(i)[0] <= ms && ms < mTimes.get(i)[1]) {
				return mTexts.get(i);
			}
		}
		return null;
	}
}
