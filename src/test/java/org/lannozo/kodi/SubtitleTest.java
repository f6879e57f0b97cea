package org.lannozo.kodi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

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

	String file(String name, byte[] content) throws Exception {
		File f = new File(dir.getRoot(), name);
		Files.write(f.toPath(), content);
		return f.getPath();
	}

	@Test
	public void theVideoAndEachOfItsSubtitleFilesListTheSameFiles() throws Exception {
		String video = file("film.mkv", new byte[1]);
		String srt = file("film.en.srt", new byte[1]);
		file("film.srt", new byte[1]);
		file("film.txt", new byte[1]);
		file("other.srt", new byte[1]);
		dir.newFolder("film.srt.d");
		SubtitleUtils utils = new SubtitleUtils(video);
		assertEquals(2, utils.getSubTotal());
		assertEquals(srt, utils.getSubID(0).filename);
		assertNull(utils.getSubID(2));
		SubtitleUtils fromSubtitle = new SubtitleUtils();
		fromSubtitle.setFileNameForAllSubFile(file("film.srt", new byte[1]));
		assertEquals(2, fromSubtitle.getSubList().size());
	}

	@Test
	public void srtCuesGiveTheirTextBetweenTheirTimes() throws Exception {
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
		Subtitle undecided = new Subtitle(new SubID(file("b.srt", gbk), 0), "Big5");
		assertEquals(new String(gbk, "Big5").split("\n")[2], undecided.getText(1000));
	}

	@Test
	public void unreadableOrUnknownFilesAreMalformed() throws Exception {
		assertThrows(MalformedSubException.class,
				() -> new Subtitle(new SubID(file("a.srt", new byte[] {1, 2, 3, (byte) 0xff}), 0), "GBK"));
		assertThrows(MalformedSubException.class, () -> new Subtitle(new SubID(file("a.ass", new byte[1]), 0), "GBK"));
	}
}
