/*
 * Robolectric tests of the subtitle package: SubtitleUtils finding the subtitle files beside a
 * video, Subtitle reading SRT cues with charset detection and fallback, rejection of malformed
 * files, and decoding VobSub idx/sub pictures. The helpers write inputs into the rule's temporary
 * folder. spu, packet and bytes build subpicture units and MPEG program-stream packets as hex
 * text, vobSub writes them out as an idx/sub pair, and picture writes a two-track pair and asks
 * one track for its picture at a given millisecond.
 */
package org.lannozo.kodi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.graphics.Rect;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.lannozo.kodi.SubTitle.src.com.ztesubtitleparser.MalformedSubException;
import org.lannozo.kodi.SubTitle.src.com.ztesubtitleparser.SubID;
import org.lannozo.kodi.SubTitle.src.com.ztesubtitleparser.Subtitle;
import org.lannozo.kodi.SubTitle.src.com.ztesubtitleparser.SubtitleUtils;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SubtitleTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	/**
	 * Writes the bytes under the temporary root and returns the full path, the form SubtitleUtils
	 * and SubID take.
	 */
	String file(String name, byte[] content) throws Exception {
		File f = new File(dir.getRoot(), name);
		Files.write(f.toPath(), content);
		return f.getPath();
	}

	@Test
	public void theVideoAndEachOfItsSubtitleFilesListTheSameFiles() throws Exception {
		String video = file("film.mkv", new byte[1]);
		String srt = file("film.en.srt", new byte[1]);
		// Only film.en.srt and film.srt are expected to count, so a .txt, another base name and a
		// folder named like a subtitle must all be skipped.
		file("film.srt", new byte[1]);
		file("film.txt", new byte[1]);
		file("other.srt", new byte[1]);
		dir.newFolder("film.srt.d");
		SubtitleUtils utils = new SubtitleUtils(video);
		assertEquals(2, utils.getSubTotal());
		assertEquals(srt, utils.getSubID(0).filename);
		// An index past the last file gives null rather than throwing.
		assertNull(utils.getSubID(2));
		SubtitleUtils fromSubtitle = new SubtitleUtils();
		// Starting from one subtitle file must find the same two siblings as starting from the
		// video.
		fromSubtitle.setFileNameForAllSubFile(file("film.srt", new byte[1]));
		assertEquals(2, fromSubtitle.getSubList().size());
	}

	@Test
	public void srtCuesGiveTheirTextBetweenTheirTimes() throws Exception {
		// Covers a BOM, CRLF breaks, kept tags, trimmed lines, a '.' millisecond separator and a
		// last cue with no line end. The start is inclusive and the end exclusive: 1500 shows and
		// 2000 does not, and 01:00:00.000 is 3600000 ms, so 3600500 falls in the last cue.
		String srt = "\uFEFF1\r\n00:00:01,500 --> 00:00:02,000\r\n<i>one</i>\r\n two \r\n\r\n2\r\n01:00:00.000 --> 01:00:01.000\r\nlast";
		Subtitle subtitle = new Subtitle(new SubID(file("a.srt", srt.getBytes("UTF-8")), 0), "GBK");
		assertNull(subtitle.getText(1499));
		assertEquals("<i>one</i>\ntwo", subtitle.getText(1500));
		assertNull(subtitle.getText(2000));
		assertEquals("last", subtitle.getText(3600500));
	}

	@Test
	public void theDetectedEncodingWinsAndAnUndecidedOneFallsBackToTheGivenCharset() throws Exception {
		String line = "1\n00:00:01,000 --> 00:00:02,000\n\u4f60\u597d\u4e16\u754c\uff0c\u8fd9\u662f\u5b57\u5e55\n";
		Subtitle utf8 = new Subtitle(new SubID(file("a.srt", line.getBytes("UTF-8")), 0), "GBK");
		assertEquals("\u4f60\u597d\u4e16\u754c\uff0c\u8fd9\u662f\u5b57\u5e55", utf8.getText(1000));
		byte[] gbk = "1\n00:00:01,000 --> 00:00:02,000\n\u4f60\u597d\n".getBytes("GBK");
		// Two GBK characters leave detection undecided, so the given Big5 decodes them, and the
		// expectation is the same bytes read as Big5.
		Subtitle undecided = new Subtitle(new SubID(file("b.srt", gbk), 0), "Big5");
		assertEquals(new String(gbk, "Big5").split("\n")[2], undecided.getText(1000));
		// ASCII cues after the first block of the file
		String ascii = "\n2\n00:00:03,000 --> 00:00:04,000\n" + "x".repeat(2000) + "\n";
		// The 2000 ASCII characters must not override the GBK already seen, so the first cue still
		// decodes to the original two characters.
		Subtitle later = new Subtitle(new SubID(file("c.srt", (new String(gbk, "GBK") + ascii).getBytes("GBK")), 0), "GBK");
		assertEquals("\u4f60\u597d", later.getText(1000));
	}

	@Test
	public void unreadableOrUnknownFilesAreMalformed() throws Exception {
		assertThrows(MalformedSubException.class,
				() -> new Subtitle(new SubID(file("a.srt", new byte[] {1, 2, 3, (byte) 0xff}), 0), "GBK"));
		assertThrows(MalformedSubException.class, () -> new Subtitle(new SubID(file("a.ass", new byte[1]), 0), "GBK"));
	}

	static String hex(int value, int digits) {
		// Zero-padded lowercase hex, for example hex(9, 4) gives "0009".
		return String.format("%0" + digits + "x", value);
	}

	// a subpicture unit from hex run-length lines (even lines the top field), at x, y, shown from 102 ms to about stop ms
	static String spu(int x, int y, int width, int stop, String... lines) {
		StringBuilder[] fields = {new StringBuilder(), new StringBuilder()};
		for (int i = 0; i < lines.length; i++) {
			// Even lines go to the top field and odd lines to the bottom. An odd nibble count is
			// padded with 0 so each line ends on a byte.
			fields[i % 2].append(lines[i]).append(lines[i].length() % 2 == 0 ? "" : "0");
		}
		// The offset of the first control sequence is the 4-byte header plus the pixel bytes, so
		// "0000" and "0001" give 4 + 4 = 8.
		int dcsq = 4 + (fields[0].length() + fields[1].length()) / 2;
		// The first sequence is 24 bytes: a delay of 9 ticks, a link to the second, then start
		// display (01), palette 3250, alpha fff0, the coordinates, the field offsets and the end
		// (ff). The second links to itself and stops display (02) after stop*90/1024 ticks.
		String control = hex(9, 4) + hex(dcsq + 24, 4) + "01" + "033250" + "04fff0" + "05"
				+ hex(x, 3) + hex(x + width - 1, 3) + hex(y, 3) + hex(y + lines.length - 1, 3)
				+ "06" + hex(4, 4) + hex(4 + fields[0].length() / 2, 4) + "ff" + hex(stop * 90 / 1024, 4) + hex(dcsq + 24, 4) + "02ff";
		String unit = fields[0] + "" + fields[1] + control;
		// A 2-byte unit size counting these 4 header bytes, then the 2-byte control offset.
		return hex(4 + unit.length() / 2, 4) + hex(dcsq, 4) + unit;
	}

	// a pack header and a private stream 1 packet of the track
	static String packet(int track, String payload) {
		// A fixed pack header, then a private stream 1 packet. Its length is the payload plus 9
		// bytes: the 8 flag and PTS bytes and the substream id 0x20 + track.
		return "000001ba4400040004010189c3f8" + "000001bd" + hex(9 + payload.length() / 2, 4) + "8180052100010001"
				+ hex(0x20 + track, 2) + payload;
	}

	static byte[] bytes(String hex) {
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}

	// a.idx/a.sub in folder: one picture a track, each from its pack at the filepos, the shown at second 1 + track
	static void vobSub(File folder, String... subs) throws Exception {
		StringBuilder idx = new StringBuilder("# VobSub index file, v7\nsize: 720x576\npalette: 000000, 111111, 222222, 333333, 444444, ff0000, 666666, 777777\n");
		StringBuilder sub = new StringBuilder();
		for (int track = 0; track < subs.length; track++) {
			idx.append("id: t").append(track).append(", index: ").append(track).append("\ntimestamp: 00:00:0")
					.append(1 + track).append(":000, filepos: ").append(hex(sub.length() / 2, 9)).append("\n");
			sub.append(subs[track]);
		}
		Files.write(new File(folder, "a.idx").toPath(), idx.toString().getBytes("UTF-8"));
		Files.write(new File(folder, "a.sub").toPath(), bytes(sub.toString()));
	}

	Subtitle.Picture picture(String sub, int track, int ms) throws Exception {
		// The same data goes in twice, so track 1 starts at the second copy with timestamp 2 s.
		vobSub(dir.getRoot(), sub, sub);
		return new Subtitle(new SubID(dir.getRoot() + "/a.idx", track), "GBK").getPicture(ms);
	}

	@Test
	public void idxTracksAreListedInFileOrderBesideTheOtherFiles() throws Exception {
		vobSub(dir.getRoot(), "", "", "");
		file("a.srt", new byte[1]);
		SubtitleUtils utils = new SubtitleUtils(dir.getRoot() + "/a.mp4");
		// The three idx tracks come first with indexes 0 to 2, and a.srt comes fourth.
		assertEquals(4, utils.getSubTotal());
		for (int track = 0; track < 3; track++) {
			assertEquals(dir.getRoot() + "/a.idx", utils.getSubID(track).filename);
			assertEquals(track, utils.getSubID(track).index);
		}
	}

	@Test
	public void controlSequencesGiveTheTimesPlaceAndColours() throws Exception {
		Subtitle.Picture picture = picture(packet(0, spu(100, 50, 4, 2000, "0000", "0001")), 1, 2200);
		// Worked example: track 1 is at 2000 ms, the start delay is 9 ticks of 1024/90 ms, and the
		// stop is 2000*90/1024 = 175 ticks.
		assertEquals(2000 + 9 * 1024 / 90, picture.start);
		assertEquals(2000 + 175 * 1024 / 90, picture.end);
		// Columns 100 to 103 and two lines give an exclusive right edge of 104 and a bottom of 52.
		assertEquals(new Rect(100, 50, 104, 52), picture.place);
		assertEquals(720, picture.frameWidth);
		// Code 0 maps to palette entry 0 with alpha 0, so it is transparent, while code 1 maps to
		// entry 5, ff0000, fully opaque.
		assertEquals(0x00000000, picture.bitmap.getPixel(0, 0));
		assertEquals(0xffff0000, picture.bitmap.getPixel(3, 1));
	}

	@Test
	public void runLengthsOfOneToFourNibblesAndToTheEndOfTheLine() throws Exception {
		// The nibbles decode as d (3 pixels of code 1), 16 (5 of code 2), 053 (20 of code 3), 0119
		// (70 of code 1) and 0002 (code 2 to the end of the line, the last 2 pixels).
		Subtitle.Picture picture = picture(packet(0, spu(0, 0, 100, 2000, "d1605301190002", "0001")), 0, 1500);
		int[] colours = new int[100];
		picture.bitmap.getPixels(colours, 0, 100, 0, 0, 100, 1);
		int[] runs = {3, 5, 20, 70, 2};
		int[] expected = {0xffff0000, 0xff222222, 0xff333333, 0xffff0000, 0xff222222};
		for (int i = 0, x = 0; i < runs.length; x += runs[i++]) {
			assertEquals(expected[i], colours[x]);
			assertEquals(expected[i], colours[x + runs[i] - 1]);
		}
		assertEquals(0xffff0000, picture.bitmap.getPixel(99, 1));
	}

	@Test
	public void aUnitSplitOverPacketsIsJoinedWithoutOtherStreams() throws Exception {
		String unit = spu(10, 20, 8, 2000, "0001", "0001", "0001");
		// A padding stream and a packet of track 1 sit between the two halves of track 0's unit,
		// and both must be skipped.
		String split = "000001ba4400040004010189c3f8" + "000001be0002ffff" + packet(0, unit.substring(0, 10))
				+ packet(1, "ffffffff") + packet(0, unit.substring(10));
		Subtitle.Picture picture = picture(split, 0, 1500);
		// Three lines from y 20 give a bottom of 23.
		assertEquals(new Rect(10, 20, 18, 23), picture.place);
		assertEquals(0xffff0000, picture.bitmap.getPixel(7, 2));
	}

	@Test
	public void aSubCutShortOrNotAProgramStreamHasNoPictures() throws Exception {
		String whole = packet(0, spu(10, 20, 8, 2000, "0001"));
		// Cutting the last 4 bytes leaves the unit incomplete.
		assertNull(picture(whole.substring(0, whole.length() - 8), 1, 2200));
		// The first 4 bytes no longer hold a pack start code.
		assertNull(picture("47400010" + whole.substring(8), 0, 1500));
	}
}
