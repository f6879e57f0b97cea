/*
 * Checks how the player handles ISO images. iso builds a real ISO 9660 image with the bsdtar
 * command from a temporary tree of zero-filled files, so bsdtar must be on the path. playThenNext
 * launches a two-item list of a plain video followed by the image, then presses next (87) so the
 * image is opened. The remaining tests call ISOFileParers directly with MediaCenter registered.
 */
package org.lannozo.kodi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import mediacenter.MediaCenter;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.lannozo.kodi.porting.common.ZTEPlayer;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Each test works in its own temporary folder, and close destroys the last launched activity so
 * its timers stop.
 */
@RunWith(RobolectricTestRunner.class)
public class IsoTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	ActivityController<ZTEVideoPlayerActivity> controller;

	@After
	public void close() {
		if (null != controller) {
			controller.pause().stop().destroy();
		}
	}

	// files of the given sizes under the given relative paths
	File tree(String root, Object... pathsAndSizes) throws Exception {
		// The arguments alternate path and size: tree("s", "1.m2ts", 5) makes s/1.m2ts of five
		// zero bytes.
		File top = new File(dir.getRoot(), root);
		for (int i = 0; i < pathsAndSizes.length; i += 2) {
			File f = new File(top, (String) pathsAndSizes[i]);
			f.getParentFile().mkdirs();
			Files.write(f.toPath(), new byte[(Integer) pathsAndSizes[i + 1]]);
		}
		return top;
	}

	String iso(String name, Object... pathsAndSizes) throws Exception {
		File image = new File(dir.getRoot(), name);
		// -C with "." puts the tree's content at the root of the image, and a non-zero exit fails
		// the test.
		Process bsdtar = new ProcessBuilder("bsdtar", "-cf", image.getPath(), "--format", "iso9660", "-C",
				tree(name + ".d", pathsAndSizes).getPath(), ".").inheritIO().start();
		assertEquals(0, bsdtar.waitFor());
		return image.getPath();
	}

	ZTEVideoPlayerActivity playThenNext(String iso) throws Exception {
		controller = PlayerStart.launch(Arrays.asList(tree("v", "a.mp4", 1).getPath() + "/a.mp4", iso), "0", null, null, null, 100);
		PlayerStart.press(controller.get(), 87);
		return controller.get();
	}

	@Test
	public void nextToAnIsoPlaysItsLargestStream() throws Exception {
		// 00002.m2ts (9000 bytes) is taken over 00001.m2ts (3000 bytes).
		ZTEVideoPlayerActivity activity = playThenNext(iso("film.iso", "BDMV/STREAM/00001.m2ts", 3000, "BDMV/STREAM/00002.m2ts", 9000));
		assertTrue(ZTEPlayer.curVideoPath.endsWith("/iso/BDMV/STREAM/00002.m2ts"));
		assertTrue(PlayerTest.player(activity).isPlaying());
	}

	@Test
	public void aMissingIsoOrOneWithoutStreamsFinishes() throws Exception {
		ZTEVideoPlayerActivity activity = playThenNext(dir.getRoot() + "/gone.iso");
		assertEquals("No playable file found", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
		// The first activity is destroyed and the toasts are reset before the second launch, so
		// the assertions that follow see only the second run.
		controller.pause().stop().destroy();
		ShadowToast.reset();
		activity = playThenNext(iso("docs.iso", "docs/readme.txt", 10));
		assertEquals("No playable file found", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void lowerCaseBdmvComesBeforeVideoTs() throws Exception {
		MediaCenter.register(RuntimeEnvironment.getApplication());
		String iso = iso("b.iso", "bdmv/stream/1.m2ts", 10, "video_ts/VTS_01_1.VOB", 99);
		assertTrue(ISOFileParers.ISOFileParersPlayList(iso).get(0).endsWith("/iso/bdmv/stream/1.m2ts"));
		iso = iso("d.iso", "video_ts/VTS_01_1.VOB", 99);
		assertTrue(ISOFileParers.ISOFileParersPlayList(iso).get(0).endsWith("/iso/video_ts/VTS_01_1.VOB"));
	}

	@Test
	public void aFlagLeftFromAnEarlierMountDoesNotEndTheWait() throws Exception {
		// A flag already at "1" and an old stream left under iso/ must not be taken as the new
		// image's mount, so the call gives null.
		ZTEVideoPlayerActivity.setProperty("sys.ISOFileMountFlag", "1");
		File old = new File(Environment.getExternalStorageDirectory(), "iso/BDMV/STREAM/old.m2ts");
		old.getParentFile().mkdirs();
		old.createNewFile();
		assertNull(ISOFileParers.ISOFileParersPlayList(iso("new.iso", "BDMV/STREAM/new.m2ts", 1)));
	}

	@Test
	public void theLargestPlainFileOfTheFolderIsTakenAndAnEmptyFolderGivesNone() throws Exception {
		// Only direct files count: 2.m2ts (7 bytes) beats 1.m2ts and 3.m2ts, and sub/big.m2ts is
		// not taken even though it is larger.
		File stream = tree("s", "1.m2ts", 5, "2.m2ts", 7, "3.m2ts", 6, "sub/big.m2ts", 50);
		assertEquals(Arrays.asList(stream + "/2.m2ts"), ISOFileParers.MountISOToMediaFileList(stream));
		assertNull(ISOFileParers.MountISOToMediaFileList(dir.newFolder("empty")));
	}
}
