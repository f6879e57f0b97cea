/*
 * Drives the player activity end to end under Robolectric through PlayerStart.launch. The videos
 * are small files in a temporary folder, which the media player shadow plays for the given
 * duration. Tests press keys, send broadcasts and move time with advance, then read the views, the
 * private media player through reflection, toasts, dialogs, logs and sent broadcasts. SubtitleTest
 * builds VobSub files, and two shadows replace MediaPlayer methods: one fails prepare and one
 * reports fixed tracks and records selections. Every launched activity is torn down after each
 * test because the playlist is shared.
 */
package org.lannozo.kodi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.lannozo.kodi.PlayerStart.press;
import static org.lannozo.kodi.PlayerStart.text;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.lannozo.kodi.porting.ZTEMediaPlayer;
import org.lannozo.kodi.porting.common.ZTEPlayer;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	/**
	 * Two cues, one from 1 to 3 s and one from 4 to 6 s.
	 */
	static final String SRT = "1\n00:00:01,000 --> 00:00:03,000\nHello there\n\n2\n00:00:04,000 --> 00:00:06,000\nSecond line\n";

	List<ActivityController<ZTEVideoPlayerActivity>> launched = new ArrayList<>();

	// activities left running would go on moving the shared playlist from their timers
	@After
	public void close() {
		for (ActivityController<ZTEVideoPlayerActivity> controller : launched) {
			controller.pause().stop().destroy();
		}
	}

	ActivityController<ZTEVideoPlayerActivity> launch(List<String> videos, String pos, String shuffle, String repeat,
			String url, int duration) throws Exception {
		launched.add(PlayerStart.launch(videos, pos, shuffle, repeat, url, duration));
		return launched.get(launched.size() - 1);
	}

	String file(String name, String content) throws Exception {
		File f = new File(dir.getRoot(), name);
		Files.write(f.toPath(), content.getBytes("UTF-8"));
		return f.getPath();
	}

	ZTEVideoPlayerActivity play(String pos, String shuffle, String repeat, String... names) throws Exception {
		// Arrays.asList writes through to names, so each name is replaced in place by the path of
		// a file written for it; because the files exist, they play for 100 s.
		List<String> videos = Arrays.asList(names);
		for (int i = 0; i < names.length; i++) {
			videos.set(i, file(names[i], "video"));
		}
		return launch(videos, pos, shuffle, repeat, null, 100).get();
	}

	static ZTEMediaPlayer player(ZTEVideoPlayerActivity activity) throws Exception {
		// The activity keeps its player in a private field.
		Field field = ZTEVideoPlayerActivity.class.getDeclaredField("mMediaPlayer");
		field.setAccessible(true);
		return (ZTEMediaPlayer) field.get(activity);
	}

	static void advance(ZTEVideoPlayerActivity activity, int ms) {
		// Moves the looper clock by ms, then sends message 0 to the activity's handler and runs
		// it, so the views are read after that message has been handled.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		activity.handler.sendEmptyMessage(0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void broadcast(Intent intent) {
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	// the subtitle thread shows the line a little after the tick
	static String subtitle(ZTEVideoPlayerActivity activity, String expected) throws Exception {
		// Polls for up to about two seconds, in 100 rounds of 20 ms, and returns the text even if
		// it never matched, so a failing assertion shows the actual text.
		for (int i = 0; i < 100 && !expected.equals(text(activity, R.id.subTitle)); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return text(activity, R.id.subTitle);
	}

	static int progress(ZTEVideoPlayerActivity activity) {
		return ((SeekBar) activity.findViewById(R.id.playerbar)).getProgress();
	}

	@Test
	public void playsTheKodiPosItemAndShowsItsNameAndTimes() throws Exception {
		// Position "1" plays the second file; after 3725 ms the elapsed time reads 3 s of 100 s.
		// The expected bar values here and below match 5 ms per step: 3725 / 5 = 745 and 70000 / 5
		// = 14000.
		ZTEVideoPlayerActivity activity = play("1", null, null, "a.mp4", "b.mkv");
		advance(activity, 3725);
		assertTrue(player(activity).isPlaying());
		assertEquals("b.mkv", text(activity, R.id.videoname));
		assertEquals("00:00:03", text(activity, R.id.thumbtv));
		assertEquals("00:01:40", text(activity, R.id.endtime));
		assertEquals(745, progress(activity));
	}

	@Test
	public void playPauseAndOkPauseAndResume() throws Exception {
		ZTEVideoPlayerActivity activity = play(null, null, null, "a.mp4");
		// 85 is the play/pause media key and 23 the D-pad centre, and each of them toggles pause.
		press(activity, 85);
		assertFalse(player(activity).isPlaying());
		press(activity, 85);
		assertTrue(player(activity).isPlaying());
		press(activity, 23);
		assertFalse(player(activity).isPlaying());
		press(activity, 23);
		assertTrue(player(activity).isPlaying());
	}

	@Test
	public void fastForwardCyclesItsSpeedsAndPlayReturnsToPlay() throws Exception {
		ZTEVideoPlayerActivity activity = play(null, null, null, "a.mp4");
		// Fast forward (90) steps from 2X to 32X, then starts again at 2X.
		for (String speed : new String[] {"2X", "4X", "8X", "16X", "32X", "2X"}) {
			press(activity, 90);
			assertEquals(speed, text(activity, R.id.velocitytv));
		}
		press(activity, 85);
		assertEquals(View.GONE, activity.findViewById(R.id.velocitytv).getVisibility());
		assertTrue(player(activity).isPlaying());
	}

	@Test
	public void whilePausedForwardAndRewindStepTheSeekBarAndOkResumesThere() throws Exception {
		ZTEVideoPlayerActivity activity = play(null, null, null, "a.mp4");
		// Paused at 50 s, two forward steps and one rewind (89) leave the seek position at 70 s,
		// which is 10000 + 4000 on the bar. OK (23) then resumes there, within 500 ms.
		advance(activity, 50000);
		press(activity, 85);
		press(activity, 90);
		press(activity, 90);
		press(activity, 89);
		assertEquals(10000 + 4000, progress(activity));
		assertEquals("00:01:10", text(activity, R.id.thumbtv));
		press(activity, 23);
		assertTrue(player(activity).isPlaying());
		assertEquals(70000, player(activity).getCurrentPosition(), 500);
		// a stream of unknown duration
		activity = play(null, null, null, "b.mp4");
		// With the duration set to -1, fast forward while paused leaves playback stopped.
		shadowOf(player(activity)).getMediaInfo().duration = -1;
		advance(activity, 1000);
		press(activity, 85);
		press(activity, 90);
		assertFalse(player(activity).isPlaying());
	}

	@Test
	public void nextAndPreviousMoveThroughTheListAndTheLastItemFinishes() throws Exception {
		// Trace: a, then next to b; previous twice goes b to a to c, so previous wraps from the
		// first item. One more previous gives b without finishing; next goes to c, and key 93 on
		// the last item finishes.
		ZTEVideoPlayerActivity activity = play("0", null, null, "a.mp4", "b.mkv", "c.avi");
		press(activity, 87);
		assertEquals("b.mkv", new File(PlayList.getinstance().getcur()).getName());
		press(activity, 88);
		press(activity, 88);
		assertEquals("c.avi", new File(PlayList.getinstance().getcur()).getName());
		assertTrue(player(activity).isPlaying());
		press(activity, 88);
		assertFalse(activity.isFinishing());
		assertEquals("b.mkv", new File(PlayList.getinstance().getcur()).getName());
		press(activity, 87);
		press(activity, 93);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aSingleItemWithoutRepeatStays() throws Exception {
		ZTEVideoPlayerActivity activity = play(null, null, null, "a.mp4");
		// With one item and no repeat, both next and previous keep playing it.
		press(activity, 87);
		press(activity, 88);
		assertFalse(activity.isFinishing());
		assertTrue(player(activity).isPlaying());
	}

	@Test
	public void repeatWrapsAroundAfterTheLastItem() throws Exception {
		// Repeat "1" starting at the last item: after the full 100 s the list wraps to a.mp4
		// instead of finishing.
		ZTEVideoPlayerActivity activity = play("1", null, "1", "a.mp4", "b.mkv");
		advance(activity, 100000);
		assertFalse(activity.isFinishing());
		assertEquals("a.mp4", text(activity, R.id.videoname));
	}

	@Test
	public void shuffleMovesToAnotherItem() throws Exception {
		ZTEVideoPlayerActivity activity = play("0", "true", "1", "a.mp4", "b.mkv", "c.avi", "d.ts");
		for (int i = 0; i < 10; i++) {
			int before = PlayList.getinstance().getindex();
			press(activity, 87);
			// With shuffle on, every next lands on a different index.
			assertTrue(before != PlayList.getinstance().getindex());
		}
	}

	@Test
	public void afterTheLastItemItFinishesWithTheFinishedList() throws Exception {
		ActivityController<ZTEVideoPlayerActivity> controller = launch(
				Arrays.asList(file("a.mp4", "v"), file("b.mkv", "v")), "0", null, null, null, 5);
		advance(controller.get(), 5000);
		advance(controller.get(), 5000);
		assertTrue(controller.get().isFinishing());
		// Destroyed here so the broadcast can be read, and removed from launched so close does not
		// tear it down a second time.
		launched.remove(controller);
		controller.pause().stop().destroy();
		Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals("kodi.intent.action.has.finish", sent.getAction());
		assertEquals(Arrays.asList(file("a.mp4", "v"), file("b.mkv", "v")), sent.getStringArrayListExtra("finish_list"));
	}

	@Test
	public void stoppedBeforeTheEndItTellsTheMediaCenter() throws Exception {
		ActivityController<ZTEVideoPlayerActivity> controller = launch(Arrays.asList(file("a.mp4", "v")), null, null, null, null, 5);
		// Stop (86) before the end sends the not-finished broadcast.
		press(controller.get(), 86);
		assertTrue(controller.get().isFinishing());
		launched.remove(controller);
		controller.pause().stop().destroy();
		assertEquals("kodi.intent.action.not.finish", shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
	}

	@Test
	public void keyUpKodiScreenOffSystemDialogsAndUnmountFinish() throws Exception {
		ZTEVideoPlayerActivity activity = play(null, null, null, "a.mp4");
		// Only a key-up of 308 is sent.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, 308));
		assertTrue(activity.isFinishing());
		activity = play(null, null, null, "a.mp4");
		broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		assertTrue(activity.isFinishing());
		activity = play(null, null, null, "a.mp4");
		broadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		assertTrue(activity.isFinishing());
		activity = play(null, null, null, "a.mp4");
		// An unmount of another path leaves playback alone; an unmount of the folder that holds
		// the video finishes it.
		broadcast(new Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.parse("file:///other")));
		assertFalse(activity.isFinishing());
		broadcast(new Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.parse("file://" + dir.getRoot())));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void anHttpUrlPlays() throws Exception {
		ZTEVideoPlayerActivity activity = launch(Arrays.asList(), null, null, null, "http://box/films/a%20b.mp4", 100).get();
		advance(activity, 2000);
		assertTrue(player(activity).isPlaying());
		// The shown name is the last segment of the URL, with %20 decoded.
		assertEquals("a b.mp4", text(activity, R.id.videoname));
	}

	@Test
	public void anSrtBesideTheVideoShowsItsLinesAtTheirTimesUntilClosed() throws Exception {
		// a.srt shares the video's base name. The clock reaches 1500 ms (first cue), 3500 ms
		// (between cues, so blank) and 4500 ms (second cue), and the close broadcast then clears
		// the line.
		file("a.srt", SRT);
		ZTEVideoPlayerActivity activity = play(null, null, null, "a.mp4");
		advance(activity, 1500);
		assertEquals("Hello there", subtitle(activity, "Hello there"));
		advance(activity, 2000);
		assertEquals("", subtitle(activity, ""));
		advance(activity, 1000);
		assertEquals("Second line", subtitle(activity, "Second line"));
		broadcast(new Intent("com.video.subtitle.close"));
		advance(activity, 500);
		assertEquals("", subtitle(activity, ""));
	}

	@Test
	public void menuListsTheSubtitleFilesAndPickingOneSwitchesToIt() throws Exception {
		file("a.srt", SRT);
		file("a2.srt", SRT.replace("Hello there", "Other file"));
		ZTEVideoPlayerActivity activity = play(null, null, null, "a.mp4");
		press(activity, KeyEvent.KEYCODE_MENU);
		// The menu lists both files in name order, and item 1 switches to a2.srt.
		assertEquals("[a.srt, a2.srt]", Arrays.toString(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		advance(activity, 1500);
		assertEquals("Other file", subtitle(activity, "Other file"));
	}

	// what the subtitle view draws on a 1920 x 1080 screen, once the subtitle thread has shown the expected picture
	static String drawn(ZTEVideoPlayerActivity activity, String expected) throws Exception {
		String description = "";
		// "none" never appears in a description, so a call with it polls the full two seconds and
		// returns the last drawing.
		for (int i = 0; i < 100 && !description.contains(expected); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
			Canvas canvas = new Canvas(Bitmap.createBitmap(1920, 1080, Bitmap.Config.ARGB_8888));
			// Draws the subtitle view onto a fresh bitmap canvas, whose shadow describes each
			// drawn bitmap with its size, place and scaled dimensions.
			activity.findViewById(R.id.subTitle).draw(canvas);
			description = shadowOf(canvas).getDescription();
		}
		return description;
	}

	static String[] lines(int count) {
		return Collections.nCopies(count, "0001").toArray(new String[0]);
	}

	@Test
	public void idxTracksAreListedAndThePickedTracksPictureIsDrawn() throws Exception {
		// Tracks 0 and 1 sit in separate packets of one .sub.
		SubtitleTest.vobSub(dir.getRoot(), SubtitleTest.packet(0, SubtitleTest.spu(100, 50, 40, 2000, lines(20))),
				SubtitleTest.packet(1, SubtitleTest.spu(200, 300, 60, 2000, lines(10))));
		ZTEVideoPlayerActivity activity = play(null, null, null, "a.mp4");
		press(activity, KeyEvent.KEYCODE_MENU);
		// There is one menu entry for each track line of the .idx.
		assertEquals("[a.idx, a.idx --- 1]", Arrays.toString(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()));
		advance(activity, 1200);
		// The expected rectangles match onDraw scaling 720 x 576 frame coordinates to 1920 x 1080:
		// left 100 gives 266 and top 50 gives 93, while right 140 and bottom 70 give 373 and 131,
		// hence width 107 and height 38.
		String track0 = "Bitmap (40 x 20) at (266,93) with height=38 and width=107";
		assertTrue(drawn(activity, track0).contains(track0));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		advance(activity, 1000);
		String track1 = "Bitmap (60 x 10) at (533,562) with height=19 and width=160";
		assertTrue(drawn(activity, track1).contains(track1));
		assertFalse(drawn(activity, track1).contains(track0));
		advance(activity, 2000);
		// Two seconds later the picture of track 1 is no longer drawn.
		assertFalse(drawn(activity, "none").contains(track1));
	}

	@Test
	public void aSubThatIsNotAProgramStreamShowsNothingAndPlaybackGoesOn() throws Exception {
		SubtitleTest.vobSub(dir.getRoot(), "0011223344556677");
		ZTEVideoPlayerActivity activity = play(null, null, null, "a.mp4");
		advance(activity, 1200);
		// Only the blank 1920 x 1080 canvas appears, with no subtitle bitmap drawn on it.
		assertEquals("Bitmap (1920 x 1080)", drawn(activity, "none").trim());
		assertTrue(player(activity).isPlaying());
	}

	@Implements(MediaPlayer.class)
	public static class FailingPrepareShadow extends ShadowMediaPlayer {
		/**
		 * Static so the test can set it before the activity creates its player.
		 */
		static int failures;

		// a failed prepare leaves the player in its error state, where setDataSource throws
		@Implementation
		protected void prepare() {
			// Fails while failures is above zero and behaves normally after that. EMULATE together
			// with the error state makes later calls act as they would on a player in error.
			if (failures-- > 0) {
				setInvalidStateBehavior(InvalidStateBehavior.EMULATE);
				setState(State.ERROR);
				throw new IllegalStateException("prepare failed");
			}
			super.prepare();
		}
	}

	@Test
	@Config(shadows = FailingPrepareShadow.class)
	public void aStreamWhoseFirstPrepareFailsPlaysOnTheRetry() throws Exception {
		// The first prepare fails, and the activity's retry then plays.
		FailingPrepareShadow.failures = 1;
		ZTEVideoPlayerActivity activity = launch(Arrays.asList(), null, null, null, "http://box/a.mp4", 100).get();
		assertFalse(activity.isFinishing());
		assertTrue(player(activity).isPlaying());
	}

	@Test
	public void menuWithoutSubtitleFilesShowsAToast() throws Exception {
		ZTEVideoPlayerActivity activity = play(null, null, null, "a.mp4");
		press(activity, KeyEvent.KEYCODE_MENU);
		assertEquals("No subtitle file found", ShadowToast.getTextOfLatestToast());
		// A video with no extension, in a folder without subtitles, still gets the toast.
		new File(dir.getRoot(), "v.d").mkdir();
		activity = play(null, null, null, "v.d/film");
		ShadowToast.reset();
		press(activity, KeyEvent.KEYCODE_MENU);
		assertEquals("No subtitle file found", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aRejectedFileShowsItsNameOrUnknownFileAndFinishes() throws Exception {
		ZTEVideoPlayerActivity activity = launch(Arrays.asList(dir.getRoot() + "/gone.MKV"), null, null, null, null, 100).get();
		// A known extension appears in the toast as given (.MKV), while one the player does not
		// know gives "unknown file".
		assertEquals("Cannot play this video: gone.MKV", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
		launch(Arrays.asList(dir.getRoot() + "/gone.xyz"), null, null, null, null, 100);
		assertEquals("Cannot play this video: unknown file", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void timeTextCapsAtTheMaximum() throws Exception {
		ZTEVideoPlayerActivity activity = play(null, null, null, "a.mp4");
		Method secToTime = ZTEVideoPlayerActivity.class.getDeclaredMethod("secToTime", int.class, Boolean.class);
		secToTime.setAccessible(true);
		// 3725 s is 1 h 2 min 5 s. 100 h is capped at 99:59:59, and -1 gives 99:59:59 when the
		// flag is true and 00:00:00 when it is false.
		assertEquals("01:02:05", secToTime.invoke(activity, 3725, false));
		assertEquals("99:59:59", secToTime.invoke(activity, 100 * 3600, false));
		assertEquals("99:59:59", secToTime.invoke(activity, -1, true));
		assertEquals("00:00:00", secToTime.invoke(activity, -1, false));
	}

	@Implements(MediaPlayer.class)
	public static class TrackShadow extends ShadowMediaPlayer {
		static List<Integer> selected = new ArrayList<>();

		@Implementation
		protected MediaPlayer.TrackInfo[] getTrackInfo() {
			// Four tracks, two of them audio at overall indices 1 and 3; an .mkv gets audio at 0
			// and video at 1.
			int[] types = {MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_VIDEO, MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO,
					MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT, MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO};
			if (ZTEPlayer.curVideoPath.endsWith(".mkv")) {
				types = new int[] {MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO, MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_VIDEO};
			}
			MediaPlayer.TrackInfo[] tracks = new MediaPlayer.TrackInfo[types.length];
			for (int i = 0; i < types.length; i++) {
				MediaFormat format = new MediaFormat();
				format.setString(MediaFormat.KEY_LANGUAGE, "lang" + i);
				tracks[i] = ReflectionHelpers.callConstructor(MediaPlayer.TrackInfo.class,
						ClassParameter.from(int.class, types[i]), ClassParameter.from(MediaFormat.class, format));
			}
			return tracks;
		}

		@Implementation
		protected void selectTrack(int index) {
			// Records the index instead of selecting the track.
			selected.add(index);
		}
	}

	@Test
	@Config(shadows = TrackShadow.class)
	public void trackChangeSelectsTheWantedAudioTrack() throws Exception {
		ZTEVideoPlayerActivity activity = play("0", null, null, "a.mp4", "b.mkv");
		broadcast(new Intent("com.video.track.change").putExtra("selecttrackIndex", 1));
		// Audio track 1 of a.mp4 is overall track 3; after next, audio track 0 of b.mkv is overall
		// track 0.
		assertEquals(Arrays.asList(3), TrackShadow.selected);
		assertTrue(player(activity).isPlaying());
		// the next video's own tracks
		press(activity, 87);
		broadcast(new Intent("com.video.track.change").putExtra("selecttrackIndex", 0));
		assertEquals(Arrays.asList(3, 0), TrackShadow.selected);
	}

	@Test
	public void trackChangeWithoutTracksIsRefusedAndPlaybackGoesOn() throws Exception {
		ZTEVideoPlayerActivity activity = play(null, null, null, "a.mp4");
		broadcast(new Intent("com.video.track.change").putExtra("selecttrackIndex", 0));
		// The refusal shows in the [video] log, and playback continues.
		assertTrue(ShadowLog.getLogsForTag("[video]").stream().anyMatch(log -> log.msg.contains("track.change refused")));
		assertTrue(player(activity).isPlaying());
	}
}
