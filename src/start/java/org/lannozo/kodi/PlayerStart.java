/*
 * Runs the player activity under Robolectric, started the way the media center starts it, and
 * prints one status line for each simulated second. launch, press, second and text also serve as
 * helpers for PlayerTest and IsoTest. launch sets the rule for which paths the shadow media player
 * will play, builds the intent from the playlist arguments, brings the activity up and reports its
 * surface as created; press and second then drive it. The start test runs until the activity
 * finishes, pressing one listed key per second and reading the screen through screen, which also
 * reports new toasts, an open dialog and new broadcasts.
 */
package org.lannozo.kodi;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import mediacenter.MediaCenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * The start: does the media center's and the box's part for ZTEVideoPlayerActivity under Robolectric
 * and prints once a second what the screen shows.
 * mvn -q test -Dtest=PlayerStart -Dvideos=/a.mp4,/b.mkv [-Dpos=1] [-Dshuffle=true] [-Drepeat=1]
 *     [-Durl=http://host/c.mp4] [-Dduration=30] [-Dkeys=85,85,90,pick1]
 * The media center's stand-in (stubs/java) mounts ISO images. Robolectric's media player stands in for the decoder: a file that exists, or an http(s) URL, plays
 * for the duration in seconds; any other is rejected. Each key code is pressed after a second of
 * playback; pickN picks item N of the open list dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerStart {
	private int toasts = 0;
	private int broadcasts = 0;

	// the intent the media center sends; null url for a playlist of videos
	public static ActivityController<ZTEVideoPlayerActivity> launch(List<String> videos, String pos,
			String shuffle, String repeat, String url, int duration) throws Exception {
		// The shadow's data source keeps its path in a private field, which is read here by
		// reflection.
		Field field = DataSource.class.getDeclaredField("dataSource");
		field.setAccessible(true);
		// HTTP and HTTPS paths and existing files get the given duration in milliseconds with no
		// preparation delay; any other path gets null and is rejected.
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			try {
				String path = (String) field.get(source);
				return path.startsWith("http") || new File(path).isFile()
						? new ShadowMediaPlayer.MediaInfo(duration * 1000, 0) : null;
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		});
		MediaCenter.register(RuntimeEnvironment.getApplication());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ZTEVideoPlayerActivity.class);
		if (null != url) {
			intent.setData(Uri.parse(url));
		}
		// The count and every item are passed as strings, and pos, shuffle and repeat are put even
		// when they are null.
		intent.putExtra("kodiCount", String.valueOf(videos.size()));
		for (int i = 0; i < videos.size(); i++) {
			intent.putExtra("kodiUri" + i, videos.get(i));
		}
		intent.putExtra("kodiPos", pos);
		intent.putExtra("kodiShuffle", shuffle);
		intent.putExtra("kodiRepeat", repeat);
		// setup takes the activity through create, start and resume.
		ActivityController<ZTEVideoPlayerActivity> controller = Robolectric.buildActivity(ZTEVideoPlayerActivity.class, intent).setup();
		SurfaceView surface = (SurfaceView) controller.get().findViewById(R.id.SurfaceView);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
		// The fake holder does not announce a surface on its own, so each registered callback is
		// told here that one was created.
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		// Runs whatever the activity posted during start-up.
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	public static void press(ZTEVideoPlayerActivity activity, int keyCode) {
		// Sends a key down and a key up as a remote would, then lets the main looper run what they
		// posted.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		shadowOf(Looper.getMainLooper()).idle();
	}

	// a second of playback: the player's own timers run in real time, the media player's on the looper's clock
	public static void second() throws InterruptedException {
		Thread.sleep(1000);
		// The sleeps give the player's timers and background threads real time, while idleFor
		// moves the looper clock by the same second. The final idle runs what those threads posted
		// during the 100 ms pause.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static String text(ZTEVideoPlayerActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private String screen(ZTEVideoPlayerActivity activity) {
		StringBuilder line = new StringBuilder();
		// Shows the name, elapsed and total time, bar progress, the speed text only while it is
		// visible, and the subtitle with its line breaks shown as |.
		line.append(text(activity, R.id.videoname)).append(" ").append(text(activity, R.id.thumbtv)).append("/")
				.append(text(activity, R.id.endtime)).append(" bar ")
				.append(((SeekBar) activity.findViewById(R.id.playerbar)).getProgress())
				.append(" speed [").append(activity.findViewById(R.id.velocitytv).getVisibility() == View.VISIBLE ? text(activity, R.id.velocitytv) : "")
				.append("] subtitle [")
				.append(text(activity, R.id.subTitle).replace('\n', '|')).append("]");
		// The toasts and broadcasts counters remember what was already printed, so each toast and
		// each broadcast appears only once.
		if (ShadowToast.shownToastCount() > toasts) {
			toasts = ShadowToast.shownToastCount();
			line.append(" toast [").append(ShadowToast.getTextOfLatestToast()).append("]");
		}
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (null != dialog && dialog.isShowing()) {
			line.append(" dialog ").append(Arrays.toString(shadowOf(dialog).getItems()));
		}
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		for (; broadcasts < sent.size(); broadcasts++) {
			Intent intent = sent.get(broadcasts);
			line.append(" broadcast ").append(intent.getAction()).append(null == intent.getExtras() ? "" : intent.getExtras());
		}
		return line.toString();
	}

	@Test
	public void start() throws Exception {
		String videos = System.getProperty("videos", "");
		ActivityController<ZTEVideoPlayerActivity> controller = launch(
				videos.isEmpty() ? Arrays.asList() : Arrays.asList(videos.split(",")),
				System.getProperty("pos"), System.getProperty("shuffle"), System.getProperty("repeat"),
				System.getProperty("url"), Integer.parseInt(System.getProperty("duration", "10")));
		ZTEVideoPlayerActivity activity = controller.get();
		String keys = System.getProperty("keys", "");
		List<String> pending = keys.isEmpty() ? Arrays.asList() : Arrays.asList(keys.split(","));
		// Each round is one second. With -Dkeys=85,pick1 the first line is followed by key 85 and
		// the second by a click on item 1 of the latest dialog; after that the rounds only print.
		for (int i = 0; !activity.isFinishing(); i++) {
			second();
			System.out.println("[" + (i + 1) + "s] " + screen(activity));
			if (i < pending.size()) {
				String key = pending.get(i).trim();
				System.out.println("press " + key);
				if (key.startsWith("pick")) {
					shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(Integer.parseInt(key.substring(4)));
					shadowOf(Looper.getMainLooper()).idle();
				} else {
					press(activity, Integer.parseInt(key));
				}
			}
		}
		// Takes the activity through pause, stop and destroy before printing the final line.
		controller.pause().stop().destroy();
		System.out.println("finished " + screen(activity));
	}
}
