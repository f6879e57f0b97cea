package mediacenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemProperties;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * Stand-in for the box's media center, the host program that mounts ISO images for the player. It takes
 * Common.MC.MountISO (extras ISOFilePath, quoted, and ISOMountPath) on its own thread, puts the image's
 * files under the mount path with Debian's bsdtar (libarchive-tools), which reads ISO 9660, and then
 * reports the mount by setting sys.ISOFileMountFlag to 1.
 */
public class MediaCenter extends BroadcastReceiver {
	private static final String TAG = "[video]";
	private static final String FILE = "[MediaCenter]";

	public static void register(Context context) {
		HandlerThread thread = new HandlerThread("MediaCenter");
		thread.start();
		context.registerReceiver(new MediaCenter(), new IntentFilter("Common.MC.MountISO"), null,
				new Handler(thread.getLooper()));
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String iso = intent.getStringExtra("ISOFilePath").replace("\"", "");
		File mount = new File(intent.getStringExtra("ISOMountPath"));
		Log.i(TAG, FILE + "[onReceive]mount " + iso + " on " + mount);
		try {
			// what an earlier mount left goes first
			if (new ProcessBuilder("rm", "-rf", mount.getPath()).start().waitFor() == 0 && mount.mkdirs()
					&& new ProcessBuilder("bsdtar", "-xf", iso, "-C", mount.getPath()).inheritIO().start().waitFor() == 0) {
				SystemProperties.set("sys.ISOFileMountFlag", "1");
			}
		} catch (IOException | InterruptedException e) {
			Log.i(TAG, FILE + "[onReceive]mount failed: " + e);
		}
	}
}
