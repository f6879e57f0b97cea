/*
 * Parses one subtitle file into what a player can look up by playing time: an SRT file becomes
 * timed text lines, and a VobSub .idx file, read together with the .sub file of the same base
 * name, becomes timed bitmaps. The constructor picks the parser by extension after readText
 * decodes the text. For .idx input, parseIdx first takes the frame size, palette and the chosen
 * track's entries; then, for each entry, assemble gathers the subpicture bytes from the .sub
 * packets and decode turns them into an ARGB bitmap. decode reads the palette and frame size that
 * parseIdx stored, so it depends on that order. getText and getPicture scan in order and return
 * the first item whose interval holds the time.
 */
package org.lannozo.kodi.SubTitle.src.com.ztesubtitleparser;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

//
// one subtitle file parsed into timed lines (SRT) or timed pictures (VobSub .idx/.sub)
//
public class Subtitle {
	private static final String FILE = "[Subtitle]";
	private static final String TAG = "[video]";
	/**
	 * Start and end of an SRT cue. Either a comma or a dot may come before the milliseconds, and
	 * find() lets other text surround the times. Groups 1 to 4 hold the start and groups 5 to 8
	 * the end.
	 */
	private static final Pattern SRT_TIME = Pattern.compile(
			"(\\d+):(\\d+):(\\d+)[,.](\\d+)\\s*-->\\s*(\\d+):(\\d+):(\\d+)[,.](\\d+)");

	/**
	 * A .idx entry: the time as hours:minutes:seconds:milliseconds, and the hexadecimal byte
	 * offset of its subpicture in the .sub file.
	 */
	private static final Pattern IDX_ENTRY = Pattern.compile(
			"timestamp:\\s*(\\d+):(\\d+):(\\d+):(\\d+),\\s*filepos:\\s*([0-9a-fA-F]+)");

	// a VobSub picture: its place on the .idx frame, and when it shows
	public static class Picture {
		public int start;
		/**
		 * Stays shown until a stop command sets the end or the next picture of the track cuts it
		 * short.
		 */
		public int end = Integer.MAX_VALUE;
		/**
		 * Given in .idx frame coordinates, with right and bottom exclusive; onDraw scales it with
		 * frameWidth and frameHeight.
		 */
		public Rect place;
		public Bitmap bitmap;
		public int frameWidth;
		public int frameHeight;
	}

	/**
	 * Kept index-aligned with mTexts: each entry holds the start and end in milliseconds of the
	 * text at the same index.
	 */
	private ArrayList<int[]> mTimes = new ArrayList<int[]>();
	private ArrayList<String> mTexts = new ArrayList<String>();
	private ArrayList<Picture> mPictures = new ArrayList<Picture>();
	private int mFrameWidth = 720;
	private int mFrameHeight = 576;
	/**
	 * Sixteen 0xRRGGBB colours from the .idx palette line; any entry the line does not give stays
	 * 0.
	 */
	private int[] mPalette = new int[16];

	public Subtitle(SubID subID, String charset) throws IOException, MalformedSubException {
		File file = new File(subID.filename);
		String name = subID.filename.toLowerCase();
		if (name.endsWith(".srt")) {
			parseSrt(readText(file, charset));
		} else if (name.endsWith(".idx")) {
			// The .sub path is the .idx path with its last four characters replaced, so "/v/a.IDX"
			// reads "/v/a.sub".
			parseIdx(readText(file, charset), subID.index,
					new File(subID.filename.substring(0, subID.filename.length() - 4) + ".sub"));
		} else {
			throw new MalformedSubException("unknown subtitle type: " + subID.filename);
		}
		Log.i(TAG, FILE + "[Subtitle]" + subID.filename + ", lines = " + mTexts.size()
				+ ", pictures = " + mPictures.size());
	}

	// the file's text in the encoding the detector finds, or in charset when it can't decide
	static String readText(File file, String charset) throws IOException {
		String encoding = new FileCharsetDetector().guessFileEncoding(file);
		// A null result, one containing a comma, or a name this runtime does not support all fall
		// back to the caller's charset.
		if (null == encoding || encoding.contains(",") || !Charset.isSupported(encoding)) {
			encoding = charset;
		}
		Log.i(TAG, FILE + "[readText]encoding = " + encoding);
		// Every U+FEFF byte order mark is removed, so the first line of a marked file still
		// matches the patterns.
		return new String(Files.readAllBytes(file.toPath()), encoding).replace("\uFEFF", "");
	}

	/**
	 * Each time line closes the previous cue and opens a builder for the next one, and a blank
	 * line closes the current cue. Text outside a cue, such as the cue number, is dropped because
	 * lines is null at that point. Each builder reaches addLine exactly once, which keeps mTexts
	 * aligned with mTimes. For "1", "00:00:01,000 --> 00:00:03,000", "Hello there", "" the result
	 * is [1000, 3000] with "Hello there".
	 */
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
				// The lines of one cue are trimmed and joined with a newline.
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

	/**
	 * Milliseconds from the four numeric groups that start at group: "00:01:02,500" gives ((0 * 60
	 * + 1) * 60 + 2) * 1000 + 500 = 62500. The .idx timestamp uses groups 1 to 4 the same way.
	 */
	private static int time(Matcher m, int group) {
		return ((Integer.parseInt(m.group(group)) * 60 + Integer.parseInt(m.group(group + 1))) * 60
				+ Integer.parseInt(m.group(group + 2))) * 1000 + Integer.parseInt(m.group(group + 3));
	}

	// size, palette and the chosen track's timestamp/filepos lines of the .idx; each picture from the .sub
	private void parseIdx(String text, int track, File subFile) throws IOException {
		// Track of the lines being read; it is -1 until the first track line, so entries before
		// any track line are never taken.
		int current = -1;
		ArrayList<int[]> entries = new ArrayList<int[]>();
		for (String line : text.split("\\r?\\n")) {
			line = line.trim();
			Matcher m = SubtitleUtils.IDX_TRACK.matcher(line);
			if (m.find()) {
				current = Integer.parseInt(m.group(1));
			} else if (line.startsWith("size:")) {
				String[] size = line.substring(5).trim().split("x");
				mFrameWidth = Integer.parseInt(size[0].trim());
				mFrameHeight = Integer.parseInt(size[1].trim());
			} else if (line.startsWith("palette:")) {
				// "palette: 000000, ffffff" sets mPalette[0] = 0 and mPalette[1] = 0xFFFFFF; any
				// values after the sixteenth are ignored.
				String[] colours = line.substring(8).split(",");
				for (int i = 0; i < colours.length && i < 16; i++) {
					mPalette[i] = Integer.parseInt(colours[i].trim(), 16);
				}
			} else if (current == track && (m = IDX_ENTRY.matcher(line)).find()) {
				entries.add(new int[] {time(m, 1), Integer.parseInt(m.group(5), 16)});
			}
		}
		byte[] sub = Files.readAllBytes(subFile.toPath());
		for (int[] entry : entries) {
			try {
				// A picture that fails to assemble or decode, an index past the array included, is
				// logged and skipped, so the other pictures still show.
				Picture picture = decode(assemble(sub, entry[1]), entry[0]);
				// The previous picture ends where this one starts: one shown from 1000 ms with the
				// default end, followed by one at 3000 ms, ends at 3000.
				if (!mPictures.isEmpty() && mPictures.get(mPictures.size() - 1).end > picture.start) {
					mPictures.get(mPictures.size() - 1).end = picture.start;
				}
				mPictures.add(picture);
			} catch (MalformedSubException | RuntimeException e) {
				Log.i(TAG, FILE + "[parseIdx]no picture at filepos " + entry[1] + ": " + e);
			}
		}
	}

	private static int u16(byte[] b, int pos) {
		return (b[pos] & 0xff) << 8 | (b[pos + 1] & 0xff);
	}

	// the subpicture unit at pos: the payloads of the private stream 1 packets of one substream, after the pack headers
	static byte[] assemble(byte[] sub, int pos) throws MalformedSubException {
		// Reads MPEG packets from pos until the gathered bytes reach the size in the first two
		// bytes of the subpicture unit. Those two size bytes belong to the result and count toward
		// that size.
		ByteArrayOutputStream spu = new ByteArrayOutputStream();
		int size = -1;
		int stream = -1;
		while (size < 0 || spu.size() < size) {
			// Each packet must start with 00 00 01 and hold at least the six bytes of start code,
			// stream code and length.
			if (pos + 6 > sub.length || sub[pos] != 0 || sub[pos + 1] != 0 || sub[pos + 2] != 1) {
				throw new MalformedSubException("no MPEG start code at " + pos);
			}
			int code = sub[pos + 3] & 0xff;
			if (code == 0xBA) {
				// A pack header (0xBA) carries no payload and is 14 bytes long plus the stuffing
				// length held in the low three bits of its byte 13.
				pos += 14 + (sub[pos + 13] & 7);
				continue;
			}
			// Any other packet is its six header bytes plus the 16-bit length that follows the
			// stream code.
			int end = pos + 6 + u16(sub, pos + 4);
			if (end > sub.length) {
				throw new MalformedSubException("packet cut short at " + pos);
			}
			// The payload comes after the nine fixed PES header bytes and the header data length
			// given in byte 8.
			int payload = pos + 9 + (sub[pos + 8] & 0xff);
			// Only private stream 1 (0xBD) packets are taken, and only those whose first payload
			// byte matches the substream of the first one taken; all other packets are stepped
			// over.
			if (code == 0xBD && (stream < 0 || stream == sub[payload])) {
				stream = sub[payload];
				if (size < 0) {
					size = u16(sub, payload + 1);
				}
				spu.write(sub, payload + 1, end - payload - 1);
			}
			pos = end;
		}
		return spu.toByteArray();
	}

	// the control sequences and the run-length coded fields of a subpicture unit shown from time
	Picture decode(byte[] spu, int time) throws MalformedSubException {
		Picture picture = new Picture();
		// Palette index and 4-bit alpha for each of the pixel codes 0 to 3, set by commands 0x03
		// and 0x04.
		int[] colour = new int[4];
		int[] alpha = new int[4];
		int[] field = new int[2];
		int stop = -1;
		// each sequence names the next one; the last names itself
		for (int pos = u16(spu, 2), last = -1; pos > last; last = pos, pos = u16(spu, pos + 2)) {
			// The delay counts units of 1024 ticks of a 90 kHz clock: 88 gives 88 * 1024 / 90 =
			// 1001 ms.
			int delay = u16(spu, pos) * 1024 / 90;
			for (int p = pos + 4, command; (command = spu[p++] & 0xff) != 0xFF; ) {
				if (command <= 0x01) {
					picture.start = time + delay;
				} else if (command == 0x02) {
					stop = time + delay;
				} else if (command == 0x03 || command == 0x04) {
					// The two bytes hold four nibbles, and the first nibble goes to code 3: bytes
					// 0x32 0x10 give entries [0, 1, 2, 3] for codes 0 to 3.
					for (int i = 0; i < 4; i++) {
						(command == 0x03 ? colour : alpha)[3 - i] = spu[p + i / 2] >> (i % 2 == 0 ? 4 : 0) & 15;
					}
					p += 2;
				} else if (command == 0x05) {
					// The six bytes hold 12-bit x1, x2, y1 and y2. The inclusive x2 and y2 become
					// the exclusive right and bottom, so x from 100 to 139 is 40 pixels wide.
					picture.place = new Rect((spu[p] & 0xff) << 4 | (spu[p + 1] & 0xff) >> 4,
							(spu[p + 3] & 0xff) << 4 | (spu[p + 4] & 0xff) >> 4,
							((spu[p + 1] & 15) << 8 | (spu[p + 2] & 0xff)) + 1,
							((spu[p + 4] & 15) << 8 | (spu[p + 5] & 0xff)) + 1);
					p += 6;
				} else if (command == 0x06) {
					// Offsets in spu of the run-length data for the even lines and for the odd
					// lines.
					field[0] = u16(spu, p);
					field[1] = u16(spu, p + 2);
					p += 4;
				} else {
					throw new MalformedSubException("unknown control command " + command);
				}
			}
		}
		if (null == picture.place || picture.place.isEmpty()) {
			throw new MalformedSubException("no display area");
		}
		if (stop >= 0) {
			picture.end = stop;
		}
		int[] argb = new int[4];
		for (int i = 0; i < 4; i++) {
			// An alpha of 0 to 15 times 17 spans 0 to 255 in the top byte, and the palette gives
			// the RGB.
			argb[i] = alpha[i] * 17 << 24 | (mPalette[colour[i]] & 0xFFFFFF);
		}
		int width = picture.place.width();
		int[] pixels = new int[width * picture.place.height()];
		for (int f = 0; f < 2; f++) {
			// Counted in half-bytes, so a field at byte offset 4 starts at nibble 8.
			int nibble = field[f] * 2;
			for (int y = f; y < picture.place.height(); y += 2) {
				for (int x = 0; x < width; ) {
					int code = 0;
					// 1 to 4 nibbles: 2 bits of colour under a run length that is 0 for the rest of the line
					for (int n = 0; n < 4 && code < 1 << (2 * n); n++) {
						code = code << 4 | (spu[nibble / 2] >> (nibble % 2 == 0 ? 4 : 0) & 15);
						nibble++;
					}
					int run = code >> 2 == 0 ? width - x : Math.min(code >> 2, width - x);
					Arrays.fill(pixels, y * width + x, y * width + x + run, argb[code & 3]);
					x += run;
				}
				// Each line's data starts on a whole byte, so after an odd nibble count the unused
				// half byte is skipped.
				nibble += nibble % 2;
			}
		}
		picture.bitmap = Bitmap.createBitmap(pixels, width, picture.place.height(), Bitmap.Config.ARGB_8888);
		picture.frameWidth = mFrameWidth;
		picture.frameHeight = mFrameHeight;
		return picture;
	}

	// the picture shown at ms, or null
	public Picture getPicture(int ms) {
		for (Picture picture : mPictures) {
			if (picture.start <= ms && ms < picture.end) {
				return picture;
			}
		}
		return null;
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
