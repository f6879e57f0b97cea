/*
 * Plays a list of video paths full-screen through a ZTEMediaPlayer. The list comes from the
 * launching intent and is stored in the PlayList singleton, and the player is built only once the
 * SurfaceView's surface exists. A one-second Timer posts to handler, which refreshes the seek bar,
 * the time labels and the subtitle tick. Touches and key presses go through onKeyDown and
 * onTouchOrPlayOrPause to play, pause, step the seek bar while paused, or fast forward and rewind;
 * the last of these runs a 300 ms timer (handler2) that calls setRate. Broadcast receivers finish
 * the activity or change subtitles, audio track and saved volume, and onDestroy restores the
 * volume and reports which items finished.
 */
package org.lannozo.kodi;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.lannozo.kodi.SubTitle.src.com.ztesubtitleparser.SubID;
import org.lannozo.kodi.SubTitle.src.com.ztesubtitleparser.SubtitleSelectDialog;
import org.lannozo.kodi.SubTitle.src.com.ztesubtitleparser.SubtitleUtils;
import org.lannozo.kodi.SubTitle.src.com.ztesubtitleview.SubtitleView;
import org.lannozo.kodi.porting.ZTEMediaPlayer;

public class ZTEVideoPlayerActivity extends Activity{
	private static final String FILE = "[ZTEVideoPlayerActivity]";
	private static final String TAG = "[video]";
	/**
	 * Milliseconds per second: converts player positions in ms to the seconds kept in totaltime,
	 * and is the period of the progress timer.
	 */
	private static final int SECOND = 1000;
	private static final int KEYCODE_KODI = 308;
	private static final int TESTAPK_PLAYCMD_TYPE = 2;

    static {
    	// Both native libraries load when the class is first initialized, the first from an
    	// absolute app-private path and then kodisubjni; if either load throws, the activity class
    	// cannot be initialized.
    	System.load("/data/data/org.lannozo.kodi/files/libc++.so");
        System.loadLibrary("kodisubjni");
    }

    private SurfaceView mSurfaceView;
    private View mSurfaceViewRoot;

    private FrameLayout controlpanel = null;
    private ImageView playBtn;
    private SeekBar sb;
    private Handler myHandler;

    private LinearLayout skipView;

    /**
     * Width of the seek bar in dp; onProgressChanged turns it into pixels with dip2px to place the
     * time label above the thumb.
     */
    private int seekBarWidth = 860;
    private boolean isOnDestroy;
    private int keyCount = 0;

	private Handler mPanelHandler = new Handler();
	private ZTEMediaPlayer mMediaPlayer = null;
	private SurfaceHolder mSurfaceHolder = null;

	private TextView videoName = null;
	private TextView startTimeTv;
	private TextView endTv;
	private TextView thumbTv;
	private TextView subtitleBtn = null;
	private TextView trackBtn = null;
	private TextView jumpBtn = null;
	private TextView velocityTv;

	/**
	 * totaltime holds the duration in whole seconds, while curtime holds the position in
	 * milliseconds, and that value is passed to the subtitle view's tick.
	 */
	private int totaltime = 0;
	private int curtime = 0;

	/**
	 * Fast forward and fast rewind flags; the key handlers clear one before setting the other, so
	 * at most one is true, and both false means normal speed.
	 */
	private boolean FF_FLAG = false;
	private boolean FB_FLAG = false;

	/**
	 * Index into FFFB_SPEED; 0 means normal playback, and each repeated fast key steps it 1, 2, 3,
	 * 4, 5, then back to 1 (2x to 32x).
	 */
	private int FFFB_LEVEL = 0;
	private static int[] FFFB_SPEED =  {0, 2, 4, 8, 16, 32};
	private static int[] FFFB_STEP =  {0, 1, 2, 4, 8, 16};
	private static int FFFB_MAX = 5;
	/**
	 * The level last confirmed by a successful trick-play result message in portingMsgHandler.
	 */
	private int FFFN_LEVEL = 0;

	private RemovePanel removeControl = new RemovePanel();

	private boolean mSuspendFlag = false;

	private static int iISPreparedOK = 0;
	private static boolean isStop = false;
	private static String panel_resolution = null;
	private static int panel_width = 0;
	private static int panel_height = 0;
	/**
	 * Index of the last playlist entry (item count minus one); NextVideo compares it with the
	 * current index to decide whether to finish.
	 */
	private static int size = 0;

	private static int flag_mute = 0;

	private final int STB_KEY_OK = KeyEvent.KEYCODE_DPAD_CENTER;
	private final int STB_KEY_VOL_PLUS = KeyEvent.KEYCODE_VOLUME_UP;
	private final int STB_KEY_VOL_MINUS = KeyEvent.KEYCODE_VOLUME_DOWN;
	private final int STB_KEY_PLAY_PAUSE = KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE;
	private final int STB_KEY_FAST_FORWARD = KeyEvent.KEYCODE_MEDIA_FAST_FORWARD;
	private final int STB_KEY_FAST_REWIND= KeyEvent.KEYCODE_MEDIA_REWIND;
	private final int STB_KEY_PRIOR_PAGE = KeyEvent.KEYCODE_PAGE_UP;
	private final int STB_KEY_NEXT_PAGE = KeyEvent.KEYCODE_PAGE_DOWN;
	private final int STB_KEY_STOP = KeyEvent.KEYCODE_MEDIA_STOP;
	private final int STB_KEY_SEEK = 271;
	private final int STB_KEY_AUDIOTRACK = 209;

	private final int STB_KEY_FAST_FORWARD_GDALI = KeyEvent.KEYCODE_FORWARD;
	/**
	 * While true, the progress handler stops overwriting the thumb label and the seek bar, so a
	 * position the user picked stays on screen until play resumes.
	 */
	private boolean bSeek = false;
	/**
	 * Set when arrow keys move the bar while paused; the next play/pause then seeks to the bar
	 * position before playing.
	 */
	private boolean bSeekFromUser = false;
	private int seekCurTime = 0;
	private int seekCurProcess = 0;
    private AudioManager audioMgr = null;
    private int curVol = 0;
    private int maxVol = 0;
	public	Context mContext = null;
	public static final String VOLUME_CHANGED_ACTION = "android.media.VOLUME_CHANGED_ACTION";
	private static String VIDEO_CMD_SUNTITLE_CHANGE = "com.video.subtitle.change";
	private static String VIDEO_CMD_SUNTITLE_CLOSE = "com.video.subtitle.close";
	private static String VIDEO_CMD_TRACK_CHANGE = "com.video.track.change";
	private static final String KODI_URI = "kodiUri";
	private static final String KODI_COUNT = "kodiCount";
	private static final String KODI_POS = "kodiPos";
	private static final String KODI_REPEAT = "kodiRepeat";
	private static final String KODI_SHUFFLE = "kodiShuffle";
	private String mKodiCount;

	private int flag_dmcCmd = 0;

	/**
	 * False while a trick-play command waits for its result message; fast-forward and rewind keys
	 * are ignored until portingMsgHandler sets it back.
	 */
	private boolean is_fastcmd_complete = true;
	/**
	 * Cleared whenever a new item starts and set in onPrepared; the OK key and the fast keys do
	 * nothing until it is set.
	 */
	private boolean is_prepare_complete = false;
	private boolean is_in_speed = false;

	private boolean onStopFlag = false;
	private boolean onPauseFlag = false;
	/**
	 * When set, onPrepared shows the control panel again 500 ms after the next item starts.
	 */
	private boolean preornext = false;
	/**
	 * Set on each fast-forward tick; the next track change turns it into preornext if the panel
	 * was visible.
	 */
	private boolean onconn = false;
	/**
	 * Direction for handler2: true sends negative rates (rewind), false sends positive rates.
	 */
	private boolean left = false;

	/**
	 * Static reference used by the home-key receiver to finish the current instance.
	 */
	private static ZTEVideoPlayerActivity thisActivity = null;

	private SubtitleView subTitleView = null;
	private subview_set sub_para = null;
	private SubtitleUtils subtitleUtils = null;
	
	ArrayList<String> SFileList = new ArrayList<String>();
	ArrayList<Boolean> SPlayStatus = new ArrayList<Boolean>();
	/**
	 * Seek bar units that stand for the full duration, e.g. position 30000 ms of a 120000 ms video
	 * maps to 30000 * 20000 / 120000 = 5000.
	 */
	private final long SEEKBAR_MAX = 20000;
	/**
	 * With 0, NextVideo finishes after the last entry, and for a single entry the previous key
	 * restarts it and the next key is ignored.
	 */
	private int mRepeatMode = 0;
	private boolean mShuffle = false;
	/**
	 * Paths whose playback reached completion, sent in the has.finish broadcast from onDestroy.
	 */
	private ArrayList<String> mFinishList = new ArrayList<String>();

	private final BroadcastReceiver diskRemoveReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String diskPath = intent.getData().toString().substring(7);
			String videoPath = PlayList.getinstance().getcur();
			Log.i(TAG, FILE + "[diskRemoveReceiver]receive " + intent.getAction()+"["+diskPath+"]");
			Log.i(TAG, FILE + "[diskRemoveReceiver]videoPath = " + videoPath);
			// Finishes only when the current video lives on the removed mount; isOnDestroy keeps
			// several removal actions for the same mount from calling finish again.
			if(videoPath.startsWith(diskPath) && !isOnDestroy)
			{
				Log.i(TAG, FILE + "[diskRemoveReceiver]now used disk is unmout, finish this activity.");
				ZTEVideoPlayerActivity.this.finish();
				isOnDestroy = true;
			}
		}
	};

	private final BroadcastReceiver powerOffReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i(TAG, FILE + "[powerOffReceiver]now get system Action = " + intent.getAction() + ", will finish this activity.");
			// Any screen-off broadcast ends playback by finishing the activity.
			ZTEVideoPlayerActivity.this.finish();
		}
	};

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, FILE + "[onCreate]enter");
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The layout must be set before setupView and VideoViewInit look up their views.
		InitContentView(R.layout.videoplaymain_1080);
		mContext = this;
		thisActivity = this;
		int mPos = 0;
		Intent intent = getIntent();
		String isCalledVidename = null;
		Bundle bundle = intent.getExtras();
		// Two launch forms: an http data URI becomes a one-item list, and otherwise the extras
		// carry a count plus kodiUri0, kodiUri1 and so on.
		if(null != bundle) {
			if (getIntent().getDataString() != null && getIntent().getDataString().startsWith("http")) {
				isCalledVidename = Uri.decode(getIntent().getDataString());
				SFileList.add(isCalledVidename);
			} else {
				mKodiCount = bundle.getString(KODI_COUNT);
				// kodiCount must be present and numeric; Integer.parseInt throws
				// NumberFormatException on null or bad text and onCreate fails.
				int count = Integer.parseInt(mKodiCount);
				Log.i(TAG, FILE + "[jdoe]kodiCount = " + count);
				for (int i = 0; i < count; i++) {
					isCalledVidename = bundle.getString(KODI_URI + i);
					Log.i(TAG, FILE + "[jdoe]isCalledVidename = " + isCalledVidename);
					SFileList.add(isCalledVidename);
					// One false completion flag per item, filled only in the extras form; the http
					// form leaves SPlayStatus empty, so onDestroy sends no broadcasts for it.
					SPlayStatus.add(false);
				}
				String pos = bundle.getString(KODI_POS);
				if (null != pos) {
					mPos = Integer.parseInt(pos);
					Log.i(TAG, FILE + "[jdoe]pos --- " + pos);
				}
				String shuffle = bundle.getString(KODI_SHUFFLE);
				if (null != shuffle) {
					mShuffle = Boolean.valueOf(shuffle);
					Log.i(TAG, FILE + "[jdoe]mShuffle ---- " + mShuffle);
				}
				String repeat = bundle.getString(KODI_REPEAT);
				if (null != repeat) {
					mRepeatMode = Integer.parseInt(repeat);
					Log.i(TAG, FILE + "[jdoe]mRepeatMode ---- " + repeat);
				}
				PlayList.getinstance().setStatusList(SPlayStatus);
			}
		}
		// Clamps the start position to the last index, e.g. three items and kodiPos 7 give size 2
		// and start at 2.
		size = SFileList.size() - 1;
		if (mPos > size) {
			mPos = size;
		}
		// The PlayList must hold the list before subinit, because subinit reads the current path
		// from it.
		PlayList.getinstance().setlist(SFileList, mPos);
		PlayList.getinstance().setShuffle(mShuffle);
		FrameLayout frameLayout = findViewById(android.R.id.content);
		frameLayout.setForeground(null);
		// subinit must run before setupView, which reads sub_para.color and sub_para.font;
		// VideoViewInit then registers the surface callback that creates the player.
		subinit();
		setupView();
		VideoViewInit(SFileList, mPos);
		IntentFilter diskRemoveFilter = new IntentFilter();
		diskRemoveFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		diskRemoveFilter.addAction(Intent.ACTION_MEDIA_EJECT);
		diskRemoveFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
		diskRemoveFilter.addAction(Intent.ACTION_MEDIA_SHARED);
		diskRemoveFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
		// Media mount broadcasts carry file-scheme data, and an IntentFilter with actions but no
		// scheme does not match intents that have data.
		diskRemoveFilter.addDataScheme("file");
		registerReceiver(diskRemoveReceiver, diskRemoveFilter);

		IntentFilter powerOffFilter = new IntentFilter();
		powerOffFilter.addAction(Intent.ACTION_SCREEN_OFF);
		registerReceiver(powerOffReceiver, powerOffFilter);

		IntentFilter VideoPlayerFilter = new IntentFilter();
        VideoPlayerFilter.addAction(VIDEO_CMD_SUNTITLE_CHANGE);
        VideoPlayerFilter.addAction(VIDEO_CMD_SUNTITLE_CLOSE);
		VideoPlayerFilter.addAction(VIDEO_CMD_TRACK_CHANGE);
		VideoPlayerFilter.addAction(VOLUME_CHANGED_ACTION);
        registerReceiver(VideoPlayerReceiver,VideoPlayerFilter);
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		Log.i(TAG, FILE + "[onDestroy]enter");
		// Restores the music volume saved in curVol, which fffb sets to 0 during trick play.
		adjustVolume(curVol);
		flag_mute = 0;
		isOnDestroy = false;
		unregisterReceiver(diskRemoveReceiver);
		unregisterReceiver(powerOffReceiver);
		unregisterReceiver(VideoPlayerReceiver);
		// Only in the extras launch form: it reports not.finish when the current item never
		// completed, and lists every completed path.
		if (SPlayStatus.size() > 0) {
			Log.i(TAG, FILE + "[onDestroy]cur:" + PlayList.getinstance().getcur());
			boolean hasComplete = PlayList.getinstance().getCurStatus();
			Log.i(TAG, FILE + "[onDestroy]hasComplete:" + hasComplete);
			if (!hasComplete) {
				Intent backNFIntent = new Intent("kodi.intent.action.not.finish");
				sendBroadcast(backNFIntent);
			}
			if (mFinishList.size() > 0) {
				Intent intent = new Intent("kodi.intent.action.has.finish");
				intent.putStringArrayListExtra("finish_list", mFinishList);
				sendBroadcast(intent);
			}
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Log.i(TAG, FILE + "[onPause]enter");
		// Pairs with the registration in onResume, so the home receiver is live only while the
		// activity is in the foreground.
		unregisterReceiver(mHomeKeyEventReceiver);
		// Leaves trick play first, so its timer stops and the volume comes back before the player
		// is paused.
		if (FF_FLAG || FB_FLAG) {
			FF_FLAG = false;
			FB_FLAG = false;
			FFFB_LEVEL = 0;
			fffb();
		}
		if(null != mMediaPlayer) {
			mMediaPlayer.pause();
			mMediaPlayer.setScreenOnWhilePlaying(false);
		}
		onPauseFlag = true;
		Log.i(TAG, FILE + "[onPause]onPauseFlag = " + onPauseFlag);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i(TAG, FILE + "[onResume]");
        registerReceiver(mHomeKeyEventReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		if(null != mMediaPlayer) {
            mMediaPlayer.setScreenOnWhilePlaying(true);
		}
		// Resumes only a pause that onPause caused, not one the user chose before leaving.
		if(onPauseFlag == true && null != mMediaPlayer) {
			if (FF_FLAG || FB_FLAG) {
				FF_FLAG = false;
				FB_FLAG = false;
				FFFB_LEVEL = 0;
				fffb();
			}
			mMediaPlayer.start();
			onPauseFlag = false;
		}
	}

	@Override
	protected void onStop() {
		// Set before teardown so onCompleListener drops completion events raised while playback
		// stops.
		onStopFlag = true;
		super.onStop();
		Log.i(TAG, FILE + "[onStop]");
		if(null != time) {
			time.cancel();
			time = null;
		}
		if(null != task){
			task.cancel();
			task = null;
		}
		// Drops trick-play ticks already queued, so none runs against the player released below.
		handler2.removeCallbacksAndMessages(null);
		if (null != fffb_task) {
			fffb_task.cancel();
		}
		if (null != fffb_time) {
			fffb_time.cancel();
		}
		if (null != mPanelHandler) {
			mPanelHandler.removeCallbacks(removeControl);
			// mPanelHandler is nulled here and rebuilt in onStart, so hidePanel must not run
			// between these two callbacks.
			mPanelHandler = null;
		}
		if(null != mMediaPlayer ) {
			Log.i(TAG, FILE + "[onStop] this is stop");	
			onStopFlag = true;
			Log.i(TAG, FILE + "[onStop] stopPlayback begin");
			// stopPlayback nulls mMediaPlayer; a new player is built by initPlayer when the
			// surface is created again.
			stopPlayback();
			Log.i(TAG, FILE + "[onStop] stopPlayback end");
			if (FF_FLAG || FB_FLAG) {
				FF_FLAG = false;
				FB_FLAG = false;
				FFFB_LEVEL = 0;
				fffb();
			}
		}
	}
	
	@Override
	protected void onStart() {
		Log.i(TAG, FILE + "[onStart] enter");
		super.onStart();
		// On the first start VideoViewInit already scheduled the timer, so these null checks avoid
		// a second schedule; after onStop they rebuild what it cancelled.
		if(task == null) {
			task = new TaskProgress();
		}
		if(time == null) {
			time = new Timer();
			time.schedule(task, SECOND, SECOND);
		}
		if(null == mPanelHandler) {
			mPanelHandler = new Handler();
		}
		playBtn.setImageResource(R.drawable.flip_bar_pause);
		hidePanel(5000);
		// After a stop, the subtitle state is reloaded for the current item.
		if (true == onStopFlag) {
			resetSub();
			onStopFlag = false;
		}
		Log.i(TAG, FILE + "[onStart] end");
	}

	private String unitFormat(int value) {
		// Pads 0 to 9 with one leading zero, e.g. 5 gives "05" and 12 gives "12".
		return (value >= 0 && value < 10) ? "0" + Integer.toString(value) : Integer.toString(value);
	}

	/**
	 * Formats seconds as HH:MM:SS, e.g. 125 gives "00:02:05" and 3725 (62 minutes) gives
	 * "01:02:05"; more than 99 hours is shown as "99:59:59".
	 */
	private String secToTime(int time, Boolean isTotal) {
		String timeStr;
		if (time <= 0) {
			// a negative total time is shown as the maximum
			timeStr = (isTotal && time < 0) ? "99:59:59" : "00:00:00";
		} else {
			int minute = time / 60;
			if (minute < 60) {
				int second = time % 60;
				timeStr = "00:" + unitFormat(minute) + ":" + unitFormat(second);
			} else {
				int hour = minute / 60;
				if (hour > 99) {
					timeStr = "99:59:59";
				} else {
					minute = minute % 60;
					int second = time % 60;
					timeStr = unitFormat(hour) + ":" + unitFormat(minute) + ":" + unitFormat(second);
				}
			}
		}
		return timeStr;
	}

	public int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adds 0.5 before truncating to round, e.g. density 1.5 and 860 dp give 1290 px.
		return (int) (scale * dpValue + 0.5f);
	}

	private void setupView() {
		velocityTv = findViewById(R.id.velocitytv);
		endTv = findViewById(R.id.endtime);
		thumbTv = findViewById(R.id.thumbtv);
		skipView = findViewById(R.id.skipview);
		controlpanel = findViewById(R.id.controlpanel);
		playBtn = findViewById(R.id.playbtn);
		videoName = findViewById(R.id.videoname);
		subtitleBtn = findViewById(R.id.subtitle);
		trackBtn = findViewById(R.id.track);
		jumpBtn = findViewById(R.id.jumpto);
		sb = findViewById(R.id.playerbar);
		sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				Log.i(TAG, FILE + "[onProgressChanged]progress = " + progress + ", fromUser = " + fromUser);
				if (fromUser) {
					// Turns bar units into ms; 1000L keeps the product in long, e.g. progress
					// 10000 with totaltime 120 gives 10000 * 120000 / 20000 = 60000 ms.
					int dest = (int) (sb.getProgress() * (totaltime * 1000L) / SEEKBAR_MAX);
					try {
						if (mMediaPlayer != null) {
							bSeek = true;
							seekCurTime = curtime;
							// Seeks, plays for 500 ms on the calling thread, then pauses, leaving
							// playback paused at the new position with bSeek still set.
							seekTo(dest);
							play();
							SystemClock.sleep(500);
							pause();
						}
					} catch (Exception e) {
						bSeek = false;
						seekCurTime = 0;
						e.printStackTrace();
					}
				}
				int max = seekBar.getMax();
				// Thumb x in pixels as a share of the bar width, e.g. half of max on an 860 px bar
				// gives 430, and scrolling the skip view to -430 moves its content right.
				int thumbX = (int) (progress * 1.0f / max * dip2px(mContext, seekBarWidth));
				Log.i(TAG, FILE + "[onProgressChanged]thumbX = " + thumbX);
				skipView.scrollTo(-thumbX, 0);
				Log.i(TAG, FILE + "[onProgressChanged]max = " + max + ", totaltime = " + totaltime);
				if (bSeek) {
					// Rounds to whole seconds for the thumb label, e.g. 120 s and progress 5000 of
					// 20000 give 30.
					int newTime = (int) ((double) (totaltime * progress) / max + 0.5);
					Log.i(TAG, FILE + "[onProgressChanged]progress = " + progress + ", new time = " + newTime);
					thumbTv.setText(secToTime(newTime, false));
				}
			}
		});
		audioMgr = (AudioManager) getSystemService(AUDIO_SERVICE);
		// The starting volume is the value restored when trick play ends and in onDestroy.
		curVol = audioMgr.getStreamVolume(AudioManager.STREAM_MUSIC);
		if (true == isMasterMute()) {
			flag_mute = 1;
		}
		maxVol = audioMgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		Log.i(TAG, FILE + "[setupView]curVol = " + curVol + ", maxVol = " + maxVol + ", flag_mute = " + flag_mute);
		subTitleView = findViewById(R.id.subTitle);
		subTitleView.clear();
		subTitleView.setGravity(Gravity.CENTER);
		subTitleView.setTextColor(sub_para.color);
		subTitleView.setTextSize(sub_para.font);
		// Preference value 1 or 0 picks one of two bundled asset fonts; any other value keeps the
		// view's default typeface.
		if (ZTEMediaPlayer.IsSupportSetTypeface()) {
			int font = mContext.getSharedPreferences("SubtitileFont", MODE_PRIVATE).getInt("font", 0);
			Log.i(TAG, FILE + "[setupView]SubtitileFont = " + font);
			if (1 == font) {
				try {
					subTitleView.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "fonts/hifont_song_gb18030_w135_s108112_zte_a3_6.ttf"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (0 == font) {
				try {
					subTitleView.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "fonts/hifont_zhihei_gbk_WA_zte_a1_3_3.ttf"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		CertificationDobly = findViewById(R.id.CertificationDobly);
		CertificationDoblyPlus = findViewById(R.id.CertificationDoblyPlus);
	}
	
	/**
	 * Runs on the Timer thread and only posts a message, so the UI work happens in handler on the
	 * main thread.
	 */
	class TaskProgress extends TimerTask {
		@Override
		public void run() {
			handler.sendEmptyMessage(0);
		}
	}

	Timer time = null;
	TimerTask task = null;

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// When paused the duration comes from the cached totaltime; only while playing is it
			// read from the player and cached again.
			if(isPlaying() || isPaused()) {
				int pos = curtime = ZTEVideoPlayerActivity.this.mMediaPlayer.getCurrentPosition();
				int duration = totaltime * SECOND;
				if (isPlaying()) {
					pos = ZTEVideoPlayerActivity.this.mMediaPlayer.getCurrentPosition();
					duration = ZTEVideoPlayerActivity.this.mMediaPlayer.getDuration();
					totaltime = duration / SECOND;
					curtime = pos;
				}
				Log.i(TAG, FILE + "[handler]pos = " + pos + ", totaltime = " + duration + ", bSeek = " + bSeek);
				if (!bSeek) {
					thumbTv.setText(secToTime(pos/SECOND, false));
				}
				endTv.setText(secToTime(duration/SECOND, true));
				// A zero duration would divide by zero below, so the bar is just reset.
				if (0 == duration) {
					sb.setProgress(0);
				} else {
					// While the user holds a pending seek, the bar, the name and the resets below
					// are skipped, but the subtitle tick still runs.
					if (bSeek) return;
                	bSeek = false;
                	seekCurTime = 0;
					// Bar position from ms, computed in long because SEEKBAR_MAX is long, e.g.
					// 30000 of 120000 ms gives 5000.
					int dest = (int) (pos * SEEKBAR_MAX / duration);
					Log.i(TAG, FILE + "[handler]progress = " + dest);
					sb.setProgress(dest);
				}
				String strVideoName = PlayList.getinstance().getcur();
				if (null != strVideoName) {
					strVideoName = strVideoName.substring(strVideoName.lastIndexOf('/')+1);
				}
				videoName.setText(strVideoName);
			}
    		// Subtitles advance only while a subtitle stream is selected; a close command nulls
    		// sub_id and stops the ticks.
    		if(subTitleView != null && sub_para.sub_id != null){
    			subTitleView.tick(curtime);
    		}
		};
	};

    Handler portingMsgHandler = new Handler () {
        @Override
        public void handleMessage(Message msg) {
        	Log.i(TAG, FILE + "[portingMsgHandler]msg.what = " + msg.what);
            switch (msg.what) {
                 // Result of a trick-play command: 1 is success, -2 is failure, and any other
                 // value just clears the pending flag.
                 case ZTEMediaPlayer.MSG_VIDEOPLAYER_TRICKPLAY_RESULT_ID: {
                	Bundle b = msg.getData();
                	int trickPlayResult = b.getInt(ZTEMediaPlayer.MSG_VIDEOPLAYER_TRICKPLAY_RESULT_DATA);
                	int trickPlaySpeed = b.getInt(ZTEMediaPlayer.MSG_VIDEOPLAYER_TRICKPLAY_SPEED_DATA);
                	switch (trickPlayResult) {
                		case 1: {
                			is_fastcmd_complete = true;
                			Log.d(TAG, FILE + "[portingMsgHandler]onTrickPlay completely is_fastcmd_complete = "+is_fastcmd_complete+ ", speed= " + trickPlaySpeed+ ", FFFB_LEVEL= "+FFFB_LEVEL);
							// A nonzero confirmed speed means the player really runs at a trick
							// rate; handler2 uses this to detect reaching the start while
							// rewinding.
							if(trickPlaySpeed != 0) {
								is_in_speed = true;
							} else {
								is_in_speed = false;
							}
                			if (FF_FLAG) {
                				playBtn.setImageResource(R.drawable.flip_bar_forward);
                				velocityTv.setVisibility(View.VISIBLE);
                				velocityTv.setText(FFFB_SPEED[FFFB_LEVEL] + getResources().getString(R.string.multiple));
                			} else if (FB_FLAG) {
                				playBtn.setImageResource(R.drawable.flip_bar_backward);
                				velocityTv.setVisibility(View.VISIBLE);
                				velocityTv.setText(FFFB_SPEED[FFFB_LEVEL] + getResources().getString(R.string.multiple));
                			}
                			FFFN_LEVEL = FFFB_LEVEL;
                			break;
                		}
                		case -2: {
                			is_fastcmd_complete = true;
                			Log.d(TAG, FILE + "[portingMsgHandler]onTrickPlay fail, FFFN_LEVEL=" + FFFN_LEVEL+",trickPlaySpeed=" + trickPlaySpeed);
                			if (FF_FLAG) {
                				// A failure at speed 0 leaves trick play fully and resets the
                				// rate; otherwise the label shows the speed the player reports.
                				if (trickPlaySpeed == 0) {
                					FB_FLAG = false;
        							FFFB_LEVEL = 0;
    								fffb();
    								speedshang = 0;
    								setRate(speedshang);
    								hidePanel(3000);
                				} else {
                					playBtn.setImageResource(R.drawable.flip_bar_forward);
                					velocityTv.setVisibility(View.VISIBLE);
                					velocityTv.setText(trickPlaySpeed + getResources().getString(R.string.multiple));
                				}
        						String text = mContext.getString(R.string.ErrorNoIndexInfo);
        						Toast.makeText(mContext,  text , Toast.LENGTH_SHORT).show();
                			} else if (FB_FLAG) {
                				if (trickPlaySpeed == 0) {
                					FF_FLAG = false;
                					FB_FLAG = false;
        							FFFB_LEVEL = 0;
    								fffb();
    								speedshang = 0;
    								setRate(speedshang);
    								hidePanel(3000);
                				}
        						String text = mContext.getString(R.string.ErrorNoIndexInfo);
        						Toast.makeText(mContext,  text , Toast.LENGTH_SHORT).show();
                			}
                			break;
                		}
                		default: {
                			is_fastcmd_complete = true;
                			Log.d(TAG, FILE + "[portingMsgHandler]unknown trickPlayResult.");
                			break;
                		}
                	}
                    break;
                } //case MSG_VIDEOPLAYER_TRICKPLAY_RESULT_ID
                // A message whose what equals MediaPlayer.MEDIA_ERROR_UNKNOWN shows the error
                // toast and ends the activity.
                case MediaPlayer.MEDIA_ERROR_UNKNOWN: {
                	Log.d(TAG, FILE + "[portingMsgHandler] MediaPlayer setDataSource exception, finish player");
					VideoErrorInfo(MediaPlayer.MEDIA_ERROR_UNKNOWN, -1);
                	ZTEVideoPlayerActivity.this.finish();
                	isOnDestroy = true;
                	break;
                }//case MEDIA_ERROR_UNKNOWN
                default: {
                	is_fastcmd_complete = true;
                	Log.d(TAG, FILE + "[portingMsgHandler]unknown msg");           
                    break;
                }//default
            }
        }
      };

	MediaPlayer.OnPreparedListener  onPreparedListener = new MediaPlayer.OnPreparedListener(){
		@Override
		public void onPrepared(MediaPlayer mp) {
			Log.i(TAG, FILE + "[onPreparedListener]onPrepared enter");
			// Subtitles are set up for the new item before playback starts.
			initSubtitle();
			mMediaPlayer.Play();			
			if(preornext){
				myHandler = new showDelayHandler();
				Log.i("ff","--------------------delay-----0-----");
				myHandler.sendEmptyMessageDelayed(0, 500);
				Log.i("ff","--------------------delay-----1-----");
				preornext = false;
			}
			// Resets the per-item state: duration in seconds, position 0, no cached trick rate,
			// and keys enabled.
			totaltime = mp.getDuration()/SECOND;
			curtime = 0;
			speedshang = 0;
			is_prepare_complete = true;
			int nAudioCertificationType = mMediaPlayer.getAudioCertificationType();
			Log.i(TAG, FILE + "[onPreparedListener] audioCertificationType = " + nAudioCertificationType);
			// A type of -1 leaves both certification icons as they were; otherwise at most one is
			// shown.
			if(-1 != nAudioCertificationType){
				if(ZTEMediaPlayer.CERTIFI_Dolby ==nAudioCertificationType){
					CertificationDobly.setVisibility(View.VISIBLE);
					CertificationDoblyPlus.setVisibility(View.GONE);
				}else if(ZTEMediaPlayer.CERTIFI_Dolby_Plus ==nAudioCertificationType){
					CertificationDobly.setVisibility(View.GONE);
					CertificationDoblyPlus.setVisibility(View.VISIBLE);
				}else{
					CertificationDobly.setVisibility(View.GONE);
					CertificationDoblyPlus.setVisibility(View.GONE);
				}
			}
		}// onPrepared
	};

	MediaPlayer.OnCompletionListener onCompleListener = new MediaPlayer.OnCompletionListener(){
		@Override
		public void onCompletion(MediaPlayer mp) {
			Log.i(TAG, FILE + "[onCompleListener]enter");
			// Completion during onStop teardown is ignored, so stopping does not advance the
			// playlist.
			if(ZTEVideoPlayerActivity.this.onStopFlag) {
				Log.i(TAG, FILE + "[onCompleListener]now onStop, drop complete event.");
			} else {
				mFinishList.add(PlayList.getinstance().getcur());
				PlayList.getinstance().setCurStatus(true);
				InitMenubar();
				NextVideo();
			}
		}//onCompletion
	};

	MediaPlayer.OnErrorListener onErrorListener = new MediaPlayer.OnErrorListener(){
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			// isOnDestroy keeps repeated errors from showing more toasts and finishing twice;
			// returning true reports the error as handled.
			if (!isOnDestroy) {
				Log.i(TAG, FILE + "[onErrorListener]size = " + size);
				VideoErrorInfo(what, extra);
				ZTEVideoPlayerActivity.this.finish();
				isOnDestroy = true;
			}
			return true;
		}//onError
	};

	View.OnTouchListener videoTouchListener = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			// Only touches on the video surface toggle play/pause; returning false lets the view
			// handle the event too.
			switch(view.getId()) {
				case R.id.SurfaceView:
					Log.i(TAG, FILE + "[videoTouchListener]R.id.videoview onTouch");
					showPanel(KeyEvent.KEYCODE_DPAD_CENTER);
					onTouchOrPlayOrPause();
					if (isPlaying()) {
						Log.i(TAG, FILE + "[videoTouchListener]hidePanel");
						hidePanel(5000);
					}
					break;
				default:
					Log.i(TAG, FILE + "[videoTouchListener]arg0.getId() = " + view.getId());
					break;
			}
			return false;
		}
	};

	SurfaceHolder.Callback mSHCallback = new SurfaceHolder.Callback()
	{
		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int w,
				int h) {
			Log.i(TAG, FILE + "[surfaceChanged]format:" + format + ",w:" + w + ",h:" + h );
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			Log.i(TAG, FILE + "[surfaceCreated]");
			// The player is built only here, once a surface exists to draw on.
			mSurfaceHolder  = holder;
			initPlayer();
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			Log.i(TAG, FILE + "[surfaceDestroyed]");
			mSurfaceHolder = null;
		}
	};

    private MediaPlayer.OnVideoSizeChangedListener onVideoSizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener()
    {
		@Override
		public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
			Log.i(TAG, FILE + "[onVideoSizeChangedListener]setVideoHW");
			setProperty("H264_4K_MEDIA", "0"); 
			if ((null != mSurfaceView) && ZTEMediaPlayer.IsSupportSetVideoHW())
			{
				// The ratio is fixed to 16:9, so the 16:9 case below sizes the surface.
				int displayRatio = ZTEMediaPlayer.SCREENMODE_16_9;
				Log.d(TAG, FILE + "[onVideoSizeChangedListener] displayRatio = " + displayRatio + "(0 -- 16:9, 1 -- 4:3, 2 -- fullscreen)");
				if ( null != mMediaPlayer)
				{
					int dispWidth = 0, dispHeight = 0;
					int videoWidth = 0, videoHeight = 0;
					DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
					dispWidth = metrics.widthPixels;
					dispHeight = metrics.heightPixels;
					videoWidth = mMediaPlayer.getVideoWidth();
					videoHeight = mMediaPlayer.getVideoHeight();
					Log.i(TAG, FILE + "[onVideoSizeChangedListener]dispWidth = " + dispWidth + ", dispHeight = " + dispHeight);
					Log.i(TAG, FILE + "[onVideoSizeChangedListener]videoWidth = " + videoWidth + ", videoHeight = " + videoHeight);
					switch(displayRatio)
					{
						case ZTEMediaPlayer.SCREENMODE_16_9:
						{
							int newDispWidth = 0;
							int newDispHeigth = 0;
							// Compares aspect ratios by cross-multiplying, without division: wider
							// than 16:9 fills the width, e.g. a 1920x800 video on 1920x1080 gets
							// 1920x800.
							if (videoWidth * 9 > videoHeight * 16)
							{
								newDispWidth =  dispWidth;
								newDispHeigth = dispWidth * videoHeight / videoWidth;
								
							}
							else if (videoWidth * 9 < videoHeight * 16)
							{
								// Narrower than 16:9 fills the height, e.g. a 1440x1080 video on
								// 1920x1080 gets 1440x1080.
								newDispWidth =  dispHeight * videoWidth / videoHeight;
								newDispHeigth = dispHeight;
							}
							else 
							{
								newDispWidth = dispWidth;
								newDispHeigth = dispHeight;
							}
							// Width never drops below three quarters of the display, e.g. a
							// 720x1280 video computes 607 wide and becomes 1440x1080.
							if (newDispWidth < dispWidth * 3/ 4)
							{
								newDispWidth = dispWidth * 3/ 4;
								newDispHeigth = dispHeight;
							}
							dispWidth = newDispWidth;
							dispHeight = newDispHeigth;
							break;
						}
						case ZTEMediaPlayer.SCREENMODE_4_3:
						{
							if (videoWidth * 3 > videoHeight * 4) 
							{
								dispHeight = dispHeight * (dispWidth * videoHeight / videoWidth) / (dispWidth * 3/ 4);
							}
							break;
						}	
					}
					Log.i(TAG, FILE + "[onVideoSizeChangedListener]new dispWidth = " + dispWidth + ", new dispHeight = " + dispHeight);
					// Non-positive sizes keep the previous layout.
					if(dispWidth > 0 && dispHeight > 0)
					{
						FrameLayout.LayoutParams params  = new FrameLayout.LayoutParams(dispWidth, dispHeight);
						params.gravity = Gravity.CENTER;
						mSurfaceViewRoot.setLayoutParams(params);
					}
				}
			}
		}
	};

	MediaPlayer.OnSeekCompleteListener onSeekCompleteListener = new MediaPlayer.OnSeekCompleteListener() {
		@Override
		public void onSeekComplete(MediaPlayer mp) {
			// Refreshes the progress display at once instead of waiting for the next one-second
			// tick.
			handler.sendEmptyMessage(0);
		}
    };
	private final class RemovePanel implements Runnable {
		@Override
		public void run() {
			// Certification icons always hide with the panel timeout; the panel itself stays while
			// paused or during trick play.
			CertificationDobly.setVisibility(View.GONE);
			CertificationDoblyPlus.setVisibility(View.GONE);
			if (isPlaying() && !FF_FLAG && !FB_FLAG) {
				controlpanel.setVisibility(View.GONE);
			}
		}
    };	
	
	Timer fffb_time = null;
	MyTimerTask fffb_task = null;
	
    /**
     * Runs on the fffb Timer thread and posts to handler2, so the trick-play logic runs on the
     * main thread.
     */
    class MyTimerTask extends TimerTask {
    	@Override
    	public void run(){
    		handler2.sendEmptyMessage(0);
    	}
    }	

    /**
     * The last rate sent to a player that uses the chip trick-play interface, so the same rate is
     * not sent again on every tick.
     */
    private int speedshang = 0;
    Handler handler2 = new Handler() {
        public void handleMessage(Message msg) {
            Log.d(TAG, FILE + "[handler2]recv msg");

			int pos = curtime = ZTEVideoPlayerActivity.this.mMediaPlayer.getCurrentPosition();
			int total = totaltime * SECOND;
			if (isPlaying()) {
				pos = ZTEVideoPlayerActivity.this.mMediaPlayer.getCurrentPosition();
				total = ZTEVideoPlayerActivity.this.mMediaPlayer.getDuration();
			}

			int new_pos = 0;
			// Predicts how far playback moves per 300 ms tick, e.g. level 3 (8x) gives 2400 ms;
			// new_pos only detects reaching the start or the end and is never used to seek.
			int step = FFFB_SPEED[FFFB_LEVEL] * 300;

			if (FF_FLAG) {
				new_pos = pos + step;
			} else {
				new_pos = pos - step;
			}

			if (new_pos >= total) {
				hidePanel(5000);
				new_pos = total;
			}
            
			Log.d(TAG, FILE + "[handler2]is_in_speed = "+is_in_speed+", new_pos = "+new_pos+", totaltime = "+total);
  			
			// A rewind reaching the start returns to normal speed and resumes play.
			if (new_pos <= 0 && is_in_speed) {
				Log.i(TAG, FILE + "[handler2]new_pos = " + new_pos + ", change to play");
				if (FB_FLAG || FF_FLAG) {
					setRate(0);
					FF_FLAG = false;
					FB_FLAG = false;
					Log.i(TAG, FILE + "[handler2]FF_FLAG = " + FF_FLAG + ", FB_FLAG = " + FB_FLAG);
					FFFB_LEVEL = 0;
					fffb();
					hidePanel(5000);
					play();
				} else {
					setRate(0);
					FFFB_LEVEL = 0;
					fffb();
					hidePanel(5000);
					Log.i(TAG, FILE + "[handler2]set speed=0");
				}
				speedshang = 0;
			} else {
				// Fast forward past the end moves to the next item instead of setting a rate.
				if (new_pos >= totaltime * SECOND) {
					NextVideo();
					FF_FLAG = false;
					FB_FLAG = false;
					FFFB_LEVEL = 0;
					speedshang = 0;
				} else if (left) {
				    int speed = -FFFB_SPEED[FFFB_LEVEL];
					Log.i(TAG, FILE + "[handler2]FR, before TrickPlay, speedshang = " + speedshang + ", speed = " + speed);
					// With the chip interface the rate is sent only when it changes; otherwise it
					// is sent again on each tick.
					if(mMediaPlayer.isUseChipTrickPlayInterface()) {
						if (speedshang != speed) {
							setRate(speed);
							speedshang = speed;
							Log.i(TAG, FILE + "[handler2]FR, UseMTKTrickPlayInterface, change speed to : " + speed);
						}
					} else {
			    		setRate(speed);
					}
					Log.i(TAG, FILE + "[handler2]FR, after TrickPlay, speedshang = " + speedshang);
				} else {
					int speed = FFFB_SPEED[FFFB_LEVEL];
					Log.i(TAG, FILE + "[handler2]FF, before TrickPlay, speedshang = " + speedshang + ", speed = " + speed);
					if (mMediaPlayer.isUseChipTrickPlayInterface()) {
						if (speedshang != speed) {
							setRate(speed);
							speedshang = speed;
							Log.i(TAG, FILE + "[handler2]FF, UseMTKTrickPlayInterface, change speed to : " + speed);
						}
					} else {
						setRate(speed);
					}
					Log.i(TAG, FILE + "[handler2]FF, after TrickPlay, speedshang = " + speedshang);
					onconn = true;
				}
				if (new_pos >= total) {
					Log.d(TAG, FILE + "[handler2]NEW_POS >= totaltime");
					FF_FLAG = false;
					FB_FLAG = false;
					FFFB_LEVEL = 0;
					fffb();
					speedshang = 0;
				}
			}
		}
    };

    private BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver() {
		@Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The system sends ACTION_CLOSE_SYSTEM_DIALOGS when system dialogs close, such as on
            // the home key, and playback ends then.
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                Log.i(TAG, FILE + "mHomeKeyEventReceiver: " + action);
                thisActivity.finish();
            }
        }
	};

	private void hidePanel(long ms) {
		// Cancels any pending hide first, so only the last requested delay applies; repeated calls
		// keep pushing the hide back.
		mPanelHandler.removeCallbacks(removeControl);
		mPanelHandler.postDelayed(removeControl, ms);
	}
	
	public void showPanel(int keyCode) {
		Log.i(TAG, FILE + "hidePanel---showPanel");
		// Play/pause shows the panel only if it is hidden; fast, arrow, centre and seek keys
		// always show it.
		if((controlpanel.getVisibility() != View.VISIBLE&&keyCode==STB_KEY_PLAY_PAUSE) 
		||keyCode==STB_KEY_FAST_FORWARD||keyCode==STB_KEY_FAST_FORWARD_GDALI
		||keyCode==STB_KEY_FAST_REWIND
		||keyCode==KeyEvent.KEYCODE_DPAD_LEFT ||keyCode==KeyEvent.KEYCODE_DPAD_RIGHT 
		||keyCode==KeyEvent.KEYCODE_DPAD_CENTER || keyCode == STB_KEY_SEEK) {
			controlpanel.setVisibility(View.VISIBLE);
		} else if (controlpanel.getVisibility() != View.VISIBLE&&(keyCode==KeyEvent.KEYCODE_MEDIA_PREVIOUS||keyCode==STB_KEY_PRIOR_PAGE
				||keyCode==KeyEvent.KEYCODE_MEDIA_NEXT||keyCode==STB_KEY_NEXT_PAGE)){
			preornext = true;
		} else if (controlpanel.getVisibility() == View.VISIBLE
				&& (keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS || keyCode == STB_KEY_PRIOR_PAGE
						|| keyCode == KeyEvent.KEYCODE_MEDIA_NEXT || keyCode == STB_KEY_NEXT_PAGE)) {
			controlpanel.setVisibility(View.GONE);
			preornext = true;
		}
	}
	
	/**
	 * Three-way toggle: trick play returns to normal speed, playing pauses, and paused plays
	 * again, first seeking to the bar if arrow keys moved it.
	 */
	private void onTouchOrPlayOrPause(){
		left = false;
		if (FF_FLAG || FB_FLAG) {
			FB_FLAG = false;
			FF_FLAG = false;
			FFFB_LEVEL = 0;
			is_in_speed = false;
			fffb();
			setRate(0);
			play();
		} else if (isPlaying()) {
			try {
				pause();
				playBtn.setImageResource(R.drawable.flip_bar_play);
			} catch (Exception e) {
				e.printStackTrace();
			}
			mSuspendFlag = true;
		} else {
			// Only a player in STATE_PAUSED resumes; in any other state this press changes nothing
			// but the cached rate.
			if (mMediaPlayer.getState() == ZTEMediaPlayer.STATE_PAUSED) {
				if (bSeekFromUser) {
					 try {				
						int dest = sb.getProgress();
						// Bar units back to ms, e.g. bar 5000 with totaltime 120 gives 30000 ms.
						int time = (int)(totaltime * 1000L *dest / SEEKBAR_MAX);
						Log.i(TAG, FILE + "[onTouchOrPlayOrPause] dest = " + dest + ", totaltime = " + totaltime + ", new pos = " + time);
						seekTo(time); 
						SystemClock.sleep(500);	
						play();
						playBtn.setImageResource(R.drawable.flip_bar_pause);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					try {
						play();
						playBtn.setImageResource(R.drawable.flip_bar_pause);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				mSuspendFlag = false;
				bSeek = false;
				bSeekFromUser = false;
			}
		}
		speedshang = 0;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		int OperatorsCode = -1;
		int MarketCode = -1;
		Log.i(TAG, FILE + "[onKeyDown]keyCode = "+keyCode+", is_fastcmd_complete = " + is_fastcmd_complete + ", is_prepare_complete = " + is_prepare_complete + ", FF_FLAG = " + FF_FLAG + ", FB_FLAG = " + FB_FLAG);
		// Every key press first updates panel visibility, including keys handled by the default
		// handler.
		showPanel(keyCode);
		Log.i(TAG, FILE + "[onKeyDown]OperatorsCode = " + OperatorsCode + ", MarketCode = " + MarketCode);

		switch(keyCode) {
		case STB_KEY_PLAY_PAUSE:{
			// play or pause
			onTouchOrPlayOrPause();
			handled = true;
			break;
    									}
		case STB_KEY_OK:{
			// play or pause
			if(!is_prepare_complete)
				break;
			onTouchOrPlayOrPause();
			handled = true;
			break;
		}
		case STB_KEY_FAST_FORWARD:
		case STB_KEY_FAST_FORWARD_GDALI:
		case KeyEvent.KEYCODE_DPAD_RIGHT:{
			if (!is_prepare_complete || !is_fastcmd_complete)
				break;
			left = false;
			// When paused and not in trick play, the key only moves the bar; playback seeks when
			// play resumes.
			if(mMediaPlayer.getState() == ZTEMediaPlayer.STATE_PAUSED && !FF_FLAG && !FB_FLAG){
				// paused: only move the seek bar
				bSeek = true;
				bSeekFromUser = true;
				int dest = sb.getProgress();
				try {
					Log.i(TAG, FILE + "[onKeyDown]now pause, just seek, ori dest = "+dest +", "
							        + "new dest = " + (dest+1200000/totaltime));
					// 1200000 / totaltime bar units are 60 s (60 * 20000 / totaltime), and 400000
					// / totaltime are 20 s, e.g. a 600 s video steps 2000 units; SeekBar clamps at
					// max, and a totaltime of 0 throws ArithmeticException, which the catch turns
					// into clearing both seek flags.
					if (totaltime > 2 * 60 ) {						
						sb.setProgress(dest + 1200000/totaltime);
					} else {
						sb.setProgress(dest + 400000/totaltime);
					}					
				} catch (Exception e) {
					bSeek = false;
					bSeekFromUser = false;
					e.printStackTrace();
				}
			} else {
				Log.d(TAG, FILE + "[onKeyDown]enter fast_forward");
				is_in_speed = true;
				// Only players that report results block further fast keys until portingMsgHandler
				// gets the result.
				if (mMediaPlayer.isSupportTrickPlayListener()) {
					is_fastcmd_complete = false;
				}
				if (FB_FLAG)
					FB_FLAG = false;
				// Repeated presses raise the level up to FFFB_MAX and then wrap to 1; a first
				// press or a change of direction starts at 1.
				if (FF_FLAG) {
					if (FFFB_LEVEL < FFFB_MAX)
						FFFB_LEVEL++;
					else
						FFFB_LEVEL = 1;
				} else {
					FF_FLAG = true;
					FFFB_LEVEL = 1;
				}
				fffb();
			}
			break;									
    									}
		case STB_KEY_FAST_REWIND:
		case KeyEvent.KEYCODE_DPAD_LEFT:{
			if (!is_prepare_complete || !is_fastcmd_complete)
				break;
			left = true;
			if(mMediaPlayer.getState() == ZTEMediaPlayer.STATE_PAUSED && !FF_FLAG && !FB_FLAG) {
				// paused: only move the seek bar
				bSeek = true;
				bSeekFromUser = true;
				int dest = sb.getProgress();
				// Bar position in seconds, used only to clamp at 0, e.g. 600 s and bar 1000 give
				// 30 s, minus 60 is negative, so the bar goes to 0.
				int seconds = (int)((long)totaltime * dest / SEEKBAR_MAX);
				try {
					if (totaltime > 2 * 60 ) {
						seconds -= 60;
						if (seconds < 0) {
							sb.setProgress(0);
						} else {
							sb.setProgress(dest - (1200000/totaltime));
						}
					} else {
						seconds -= 20;
						if (seconds < 0) {
							sb.setProgress(0);
						} else {
							sb.setProgress(dest - (400000/totaltime));
						}
					}
				} catch (Exception e) {
					bSeek = false;
					bSeekFromUser = false;
					e.printStackTrace();
				}
			} else {
				Log.d(TAG, FILE + "[onKeyDown]enter fast_rewind");
				is_in_speed = true;
				if (mMediaPlayer.isSupportTrickPlayListener()) {
					is_fastcmd_complete = false;
				}
				if (FF_FLAG)
					FF_FLAG = false;
				if (FB_FLAG) {
					if (FFFB_LEVEL < FFFB_MAX)
						FFFB_LEVEL++;
					else
						FFFB_LEVEL = 1;
				} else {
					FB_FLAG = true;
					FFFB_LEVEL = 1;
				}
				fffb();
			}
			break;						
		}
		case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
		case STB_KEY_PRIOR_PAGE:{
			// A single item without repeat restarts from 0 and consumes the key.
			if (1 == PlayList.getinstance().getSize() && 0 == mRepeatMode) {
				seekTo(0);
				controlpanel.setVisibility(View.VISIBLE);
				return true;
			}
			PrevVideo();
			break;
		}
		case KeyEvent.KEYCODE_MEDIA_NEXT:
		case STB_KEY_NEXT_PAGE:{
			if (1 == PlayList.getinstance().getSize() && 0 == mRepeatMode) {
				return true;
			}
			NextVideo();
			break;
		}
		case STB_KEY_VOL_PLUS:
			// During trick play the volume keys are consumed, because fffb forced the volume to 0
			// and curVol holds the level to restore.
			if (FF_FLAG || FB_FLAG) {
				Log.i(TAG, FILE + "[onKeyDown] video in FF or FB, drop volume plus key");
				return true;
			}
        	break;
		case STB_KEY_VOL_MINUS:
			if (FF_FLAG || FB_FLAG) {
				Log.i(TAG, FILE + "[onKeyDown] video in FF or FB, drop volume minus key");
				return true;
			}
        	break;    
		case KeyEvent.KEYCODE_MUTE:
		case KeyEvent.KEYCODE_VOLUME_MUTE: {
			if (FF_FLAG || FB_FLAG) {
				Log.i(TAG, FILE + "[onKeyDown] video in FF or FB, drop mute key");
				return true;
			}
			break;
		}		
 		case STB_KEY_STOP:{	
			Log.i(TAG, FILE + "[onKeyDown]STB_KEY_STOP, this.finish");
			// handled stays false, so the default key handling also runs after finish.
			finish();
			break;
		}
		case STB_KEY_SEEK: {
			// Leaves trick play and pauses, so the arrow keys then step the bar.
			if (is_prepare_complete) {
				if (isPlaying()) {
					if (FF_FLAG || FB_FLAG) {
						FF_FLAG = false;
						FB_FLAG = false;
						FFFB_LEVEL = 0;
						fffb();
					}
					pause();
					playBtn.setImageResource(R.drawable.flip_bar_play);
				}
			}
			break;
		}
          case KeyEvent.KEYCODE_MENU: {
			  Log.i(TAG, FILE + "[onKeyDown]KEYCODE_MENU, display subtitilelist select dlg");
			  String nowPlayVideo = PlayList.getinstance().getcur();
			  SubtitleSelectDialog subDialog = null;
			  // With subtitles present, the dialog opens with the current file and index selected.
			  if(sub_para.totalnum > 0) {
				  subDialog =new SubtitleSelectDialog(mContext,nowPlayVideo,sub_para.sub_id.filename,sub_para.sub_id.index);
			  } else {
				  subDialog =new SubtitleSelectDialog(mContext,nowPlayVideo);
			  }
			  subDialog.show();
			  handled = true;
			  break;
		  }
		default:
			handled = false;
			break;
		}
		// Keys not marked handled fall back to the default Activity handling.
		if(false == handled)
			handled = super.onKeyDown(keyCode, event);
		return handled;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		Log.i(TAG, FILE + "[onKeyUp]keyCode = " + keyCode + ", isPlaying() = " + isPlaying()
				+ ", isPaused() = " + isPaused());
		// Schedules a hide on release only when not paused, and not for fast or arrow keys while
		// playing; play/pause and OK while playing always schedule it.
		if ((!(isPlaying() && (keyCode == STB_KEY_FAST_FORWARD
							  || keyCode == STB_KEY_FAST_FORWARD_GDALI
							  || keyCode == STB_KEY_FAST_REWIND
							  || keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT))
				&& !isPaused())
			|| (isPlaying() && (keyCode == STB_KEY_PLAY_PAUSE || keyCode == STB_KEY_OK))) {
			Log.i(TAG, FILE + "hidePanel---------");
			hidePanel(5000);
		}

		boolean handled = false;

		switch (keyCode) {
			case KEYCODE_KODI: {
				Log.i(TAG, FILE + "KeyEvent.KEYCODE_KODI");
				finish();
				break;
			}
			default:
				handled = super.onKeyUp(keyCode, event);
		}
		return handled;
	}
	
	public void InitContentView(int resourceID) {
		// Fixed 1920x1080 values, later passed to the subtitle view as its display resolution.
		seekBarWidth = 860;
		panel_resolution = "1920x1080";
		panel_width = 1920;
		panel_height = 1080;
        setContentView(resourceID);
        setTitle(null);
	}
	
	private void adjustVolume(int curVolume) {
		Log.i(TAG, FILE + "[adjustVolume]curVolume = " + curVolume);
		audioMgr.setStreamVolume(AudioManager.STREAM_MUSIC, curVolume,
				AudioManager.FLAG_VIBRATE);
	}

	private void Play(String videopath) {
		// Resets all trick-play and readiness state before starting a path; a null path or missing
		// player finishes the activity.
		FFFN_LEVEL = 0;
		speedshang = 0;
		is_in_speed = false;
		is_fastcmd_complete = true;
		is_prepare_complete = false;
		if (FF_FLAG || FB_FLAG) {
			FF_FLAG = false;
			FB_FLAG = false;
			FFFB_LEVEL = 0;
			fffb();
			hidePanel(5000);
		}

		if (null != videopath && mMediaPlayer != null) {
			Log.i(TAG, FILE + "[Play] play videopath = " + videopath);

			mMediaPlayer.Play(videopath, mSurfaceHolder);
			resetSub();
			if(onconn) {
				if (controlpanel.getVisibility() == View.VISIBLE) {
					controlpanel.setVisibility(View.GONE);
					preornext = true;
				}
				onconn = false;
			} else {
				if (controlpanel.getVisibility() == View.VISIBLE) {
					controlpanel.setVisibility(View.GONE);
				}
			}
		} else {
			Log.i(TAG, FILE + "[Play] play videopath error, finish!");
			finish();
		}
	}
	
	private void NextVideo(){
		Log.d(TAG, FILE + "[NextVideo]enter");
		FFFN_LEVEL = 0;
		// Leaves trick play first so its timer stops and the volume is restored before switching
		// items.
		if (FF_FLAG || FB_FLAG) {
			FF_FLAG = false;
			FB_FLAG = false;
			FFFB_LEVEL = 0;
			fffb();
		}
		speedshang = 0;
		// A zero delay hides the panel on the next handler pass, as long as playback is normal.
		hidePanel(0);
		is_in_speed = false;
		is_fastcmd_complete = true;
		is_prepare_complete = false;
		Log.d(TAG, FILE + "[NextVideo]size = " + size + ", index = " +  PlayList.getinstance().getindex());
		// At the last index without repeat the activity ends, e.g. three items give size 2, so
		// index 2 finishes.
		if(size == PlayList.getinstance().getindex()&&0==mRepeatMode)
		{			
			Log.d(TAG, FILE + "[NextVideo]  finish");
    		finish();
			return;
		}
		PlayList.getinstance().movenext();
		// An .iso entry is expanded into play URLs and only the first is played; an empty or null
		// result shows a toast and ends the activity.
		if(PlayList.getinstance().getcur().toLowerCase().endsWith(".iso")){
			ArrayList<String> PlayUrls = ISOFileParers.ISOFileParersPlayList(PlayList.getinstance().getcur());
			if(null != PlayUrls && PlayUrls.size() > 0)
			{
				mMediaPlayer.PlayNext(PlayUrls.get(0), mSurfaceHolder);
			}else{
				String text = mContext.getString(R.string.str_no_file);
				Toast.makeText(mContext,  text, Toast.LENGTH_SHORT).show();
				finish();
				return;
			}
		}else{
		mMediaPlayer.PlayNext(PlayList.getinstance().getcur(), mSurfaceHolder);
		}
		// Subtitles are reloaded for the new current path.
		resetSub();
		// A pending fast-forward flag makes a visible panel come back after the next onPrepared
		// through preornext.
		if(onconn){
			if(controlpanel.getVisibility() == View.VISIBLE){
				controlpanel.setVisibility(View.GONE);
				preornext = true;
			}
			onconn = false;
		}else{
			if(controlpanel.getVisibility() == View.VISIBLE){
				controlpanel.setVisibility(View.GONE);				
			}
		}
	}
	
	private void PrevVideo(){
		Log.d(TAG, FILE + "[PrevVideo]enter");
		String curVideoPath = PlayList.getinstance().getcur();
		Log.d(TAG, FILE + "[PrevVideo]curVideoPath = " + curVideoPath);
		FFFN_LEVEL = 0;
		speedshang = 0;
		hidePanel(5000);
		is_in_speed = false;
		is_fastcmd_complete = true;
		is_prepare_complete = false;
		if (FF_FLAG || FB_FLAG) {
			FF_FLAG = false;
			FB_FLAG = false;
			FFFB_LEVEL = 0;
			fffb();
		}
		// Unlike NextVideo there is no end check here; what moveprev does at the first entry is up
		// to PlayList.
		PlayList.getinstance().moveprev();
		if(PlayList.getinstance().getcur().toLowerCase().endsWith(".iso")){
			ArrayList<String> PlayUrls = ISOFileParers.ISOFileParersPlayList(PlayList.getinstance().getcur());
			if(null != PlayUrls && PlayUrls.size() > 0)
			{
				mMediaPlayer.PlayPrev(PlayUrls.get(0), mSurfaceHolder);
			}else{
				String text = mContext.getString(R.string.str_no_file);
				Toast.makeText(mContext,  text, Toast.LENGTH_SHORT).show();
				finish();
				return;
			}
		}else{
		mMediaPlayer.PlayPrev(PlayList.getinstance().getcur(), mSurfaceHolder);
		}
		resetSub();		
		if(onconn){
			if(controlpanel.getVisibility() == View.VISIBLE){
				controlpanel.setVisibility(View.GONE);
				preornext = true;
			}
			onconn = false;
		}else{
			if(controlpanel.getVisibility() == View.VISIBLE){
				controlpanel.setVisibility(View.GONE);				
			}
		}	
	}

	private void VideoViewInit(ArrayList<String> SFileList, int mPos) {
		Log.i(TAG, FILE + "[VideoViewInit]SFileList = " + SFileList + ", pos = " + mPos);
        // The first progress tick fires one second after creation and then once a second.
        time = new Timer();
        task = new TaskProgress();
        time.schedule(task, SECOND, SECOND);	
		mSurfaceViewRoot = findViewById(R.id.SurfaceViewRoot);
		mSurfaceView = mSurfaceViewRoot.findViewById(R.id.SurfaceView);
		if (null != mSurfaceView) {
			// initPlayer runs from this callback once the surface is ready.
			mSurfaceView.getHolder().addCallback(mSHCallback);
			mSurfaceView.getHolder().setType(
					SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			// The surface takes focus so key events reach onKeyDown.
			mSurfaceView.setFocusable(true);
	        mSurfaceView.setFocusableInTouchMode(true);  
	        mSurfaceView.requestFocus();
	        mSurfaceView.setOnTouchListener(videoTouchListener);
		}
	}

	private void initPlayer() {
		Log.i(TAG, FILE + "[initPlayer]");
		if (mSurfaceHolder != null) {
			try {
				// Releases any earlier player before building one; failures are only logged so a
				// new player is still built.
				if (null != mMediaPlayer) {
					mMediaPlayer.reset();
					mMediaPlayer.release();
					mMediaPlayer = null;
				}
			} catch (Exception ex) {
				Log.i(TAG, FILE + "[initPlayer] reset player catch Exception");
			}
			try {
				mMediaPlayer = new ZTEMediaPlayer();
				mMediaPlayer.setScreenOnWhilePlaying(true);
				// The new player gets the whole list and the current index, the listeners and the
				// message handler before playback starts.
				mMediaPlayer.Init(mContext, SFileList, PlayList.getinstance().getindex());
				mMediaPlayer.setOnCompletionListener(onCompleListener);
				mMediaPlayer.setOnErrorListener(onErrorListener);
				mMediaPlayer.setOnPrepareListener(onPreparedListener);
				mMediaPlayer.setOnVideoSizeChangedListener(onVideoSizeChangedListener);
				mMediaPlayer.setOnSeekCompleteListener(onSeekCompleteListener);
				mMediaPlayer.setMsgHandler(portingMsgHandler);			
				mMediaPlayer.setDisplay(mSurfaceHolder);
                mMediaPlayer.PlayCurrentVideo(PlayList.getinstance().getcur());
			} catch (Exception ex) {
				Log.i(TAG, FILE + "[initPlayer] catch Exception");
			}
		}
	}

	private void stopPlayback() {
		try {
			Log.i(TAG, FILE + "[stopPlayback]enter");
			mMediaPlayer.stopPlayback();
			// Nulling the reference makes isPlaying and isPaused return false until initPlayer
			// runs again.
			mMediaPlayer = null;
		} catch (Exception ex) {
			Log.i(TAG, FILE + "[stopPlayback]catch exception");
		}
	}

	/**
	 * The two state checks tolerate a null player; pause, play and seekTo below do not.
	 */
	private boolean isPlaying() {
		return mMediaPlayer != null && mMediaPlayer.isPlaying();
	}
	
	private boolean isPaused() {
		return mMediaPlayer != null && mMediaPlayer.getState() == ZTEMediaPlayer.STATE_PAUSED;
	}

	private void pause() {
		mMediaPlayer.pause();
	}

	private void play() {
		mMediaPlayer.Play();
	}

	private void seekTo(int msec) {
		mMediaPlayer.seekTo(msec);
	}

	private void InitMenubar() {
		// Clears the bar and shows the file name of the current entry after a completion.
		sb.setProgress(0);
		String strVideoName = PlayList.getinstance().getcur();
		if(null != strVideoName){
			strVideoName = strVideoName.substring(strVideoName.lastIndexOf('/')+1);
		}
		videoName.setText(strVideoName);
	}

	private void VideoErrorInfo(int what, int extra) {
		String title = mContext.getString(R.string.video_error);
		String text = title;
		
		String strVideoName = PlayList.getinstance().getcur();
		Log.d(TAG, FILE + "[VideoErrorInfo]strVideoName = " + strVideoName + ", Error = " + what + ", extra = " + extra);

		if(null != strVideoName)
		{
			// The extension check is a prefix match on the lower-cased suffix, e.g. "/a/movie.MKV"
			// gives suffix ".mkv" and the toast shows "movie.MKV"; names without a dot or with
			// another extension get the unknown-file text.
			String [] lsMediaTypeString = { "avi", "mkv", "mp4", "mpeg", "mpg", "rmvb", "rm" , "ts",
					"tp", "vob", "wmv", "mov", "flv", "f4v", "dat", "asf", "3gp", "m2ts", "mts", 
					"m4v", "asx", "m2p"};
			int indexSym = strVideoName.lastIndexOf('/');
			if(-1 != indexSym)
			{
				strVideoName = strVideoName.substring(indexSym+1);
			}
			String strSuffix = strVideoName;
			indexSym = strVideoName.lastIndexOf(".");
			if(-1 != indexSym)
			{
				strSuffix = strVideoName.substring(strVideoName.lastIndexOf("."));
			}
			
			for(int i = 0; i < lsMediaTypeString.length; i++)
			{
				if(strSuffix.toLowerCase().startsWith("."+lsMediaTypeString[i]))
				{
					text = title+strVideoName;
					break;
				}
				else if(i == lsMediaTypeString.length - 1)
				{
					text = title +  mContext.getString(R.string.media_error_unknown_file);
				}
			}
		}
		else
		{
			text = title +  mContext.getString(R.string.media_error_unknown_file);
		}
		Log.d(TAG, FILE + "[VideoErrorInfo]text = " + text);
		Toast.makeText(mContext,  text, Toast.LENGTH_SHORT).show();
	}

	private void fffb() {
		Log.i(TAG, FILE + "[fffb]FFFB_LEVEL = " + FFFB_LEVEL);
		// Level 0 leaves trick play: volume back to curVol, label hidden, timers cancelled.
		if (FFFB_LEVEL == 0) {
			adjustVolume(curVol);
			velocityTv.setVisibility(View.GONE);
			playBtn.setImageResource(R.drawable.flip_bar_pause);
			if (null != fffb_task) {
				fffb_task.cancel();
			}
			if (null != fffb_time) {
				fffb_time.cancel();
			}
		} else {
			// Players that report results update the icon in portingMsgHandler; others update it
			// here at once.
			if (!mMediaPlayer.isSupportTrickPlayListener()) {
				if (FF_FLAG) {
					playBtn.setImageResource(R.drawable.flip_bar_forward);
				} else if (FB_FLAG) {
					playBtn.setImageResource(R.drawable.flip_bar_backward);
				}
				velocityTv.setVisibility(View.VISIBLE);
				velocityTv.setText(FFFB_SPEED[FFFB_LEVEL] + getResources().getString(R.string.multiple));
			}
			// A cancelled java.util.Timer cannot be scheduled again, so a new Timer and task are
			// made for every level change.
			if (null != fffb_time) {
				fffb_time.cancel();
			}
			fffb_time = new Timer();
			if (null != fffb_task) {
				fffb_task.cancel();
			}
			fffb_task = new MyTimerTask();
			// First tick after 100 ms, then every 300 ms, the period handler2's step size assumes.
			fffb_time.schedule(fffb_task, 100, 300 );
			adjustVolume(0); 
		}
	}
	
	/**
	 * Looks up a public method by the exact runtime classes of the arguments, so a method with
	 * primitive parameters is not found from boxed arguments; a null argument throws
	 * NullPointerException.
	 */
	public Object invokeMethod(Object target, String method_name, Object[] args) throws Exception
    {
        Method method;
        Class<?> target_class;
        Class<?>[] arg_classes;

        target_class = target.getClass ();
        arg_classes = new Class<?> [args.length];
        for (int i = 0; i < args.length; ++i)
        {
            arg_classes[i] = args[i].getClass ();
        }
        method = target_class.getMethod (method_name, arg_classes);
        return method.invoke (target, args);
    }
	
	/**
	 * Found by reflection; a missing method, a failing call or a non-Boolean result all give
	 * false.
	 */
	public boolean isMasterMute() {
		if (audioMgr != null) {
			Object object = null;
			try {
				Method method = AudioManager.class.getMethod("isMasterMute");
				try {
					object = method.invoke(audioMgr);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
			if (object instanceof Boolean) {
				Log.i(TAG, FILE + "result: " + Boolean.parseBoolean(object.toString()));
				return Boolean.parseBoolean(object.toString());
			}
		}
		return false;
	}

	public void setMasterMute(boolean state, int flags) {
		if (audioMgr != null) {
			try {
				Method method = AudioManager.class.getMethod("setMasterMute", Boolean.TYPE, Integer.TYPE);
				try {
					method.invoke(audioMgr, state, flags);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Calls setRate(int) through reflection on the MediaPlayer class; if it is missing the call
	 * only logs. Callers send 0 for normal speed and negative rates for rewind.
	 */
	public void setRate(int rate) {
		if (mMediaPlayer != null) {
			try {
				Method method = MediaPlayer.class.getMethod("setRate", Integer.TYPE);
				try {
					method.invoke(mMediaPlayer, rate);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
		}
	}
	
    /**
     * SystemProperties.set is static, so the class object passed as invoke target is ignored; any
     * failure is only logged.
     */
    public static void setProperty(String key,String value) {
		 try {
			Class<?> c = Class.forName("android.os.SystemProperties");
			Method post = c.getMethod("set", new Class[]{String.class,String.class});
			post.invoke(c, new Object[]{key,value});
			} catch (Exception e) {
			e.printStackTrace();
		 }
	 }

    /**
     * Shows the control panel when its delayed message arrives, used by onPrepared when preornext
     * is set.
     */
    private class showDelayHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Log.i("ff","--------------------delay-----2-----");
			controlpanel.setVisibility(View.VISIBLE);
		}	
	}
	/**
	 * Subtitle state for the current item: text size and color, number of streams, selected index
	 * and selected stream.
	 */
	class subview_set {
		public int font;
		public int color;
		public int totalnum;
		public int curid;
		public SubID sub_id;
	}
	
	private void initSubtitle() {
        Log.i(TAG, FILE + "[initSubtitle]enter");
		if (subTitleView != null){
			subTitleView.setDisplayResolution(panel_width, panel_height);
		}
		sub_para.totalnum = subtitleUtils.getSubTotal();
		Log.i(TAG, FILE + "[initSubtitle]sub_para.totalnum = " + sub_para.totalnum);
		if(sub_para.totalnum > 0){
			sub_para.curid = subtitleUtils.getCurrentInSubtitleIndexByJni();
			// A native index of 255 is replaced by totalnum before the stream is looked up.
			if(sub_para.curid == 255){
				sub_para.curid = sub_para.totalnum;
			}
			if(sub_para.totalnum > 0) {
		 		sub_para.sub_id = subtitleUtils.getSubID(sub_para.curid);
			}else{
				sub_para.sub_id = null;
			}
			Log.i(TAG, FILE + "[initSubtitle]sub_para.sub_id = " + sub_para.sub_id);
            // The subtitle thread starts only when the item has subtitle streams.
            subTitleView.startSubThread();
			openFile(sub_para.sub_id);
		}else {
			sub_para.sub_id = null;
		}		
        Log.i(TAG, FILE + "[initSubtitle]leave");
	}
	
	private void initSubtitle(String selectpath, int index) {
        Log.i(TAG, FILE + "[initSubtitle]path = " + selectpath + ", index = " + index);
       	if (subTitleView != null){
			subTitleView.setDisplayResolution(panel_width, panel_height);
		}
		sub_para.totalnum = subtitleUtils.getSubTotal();
        for (int i = 0; i < sub_para.totalnum; i++) {
			Log.i(TAG, FILE + "[initSubtitle]sub_para.sub_id.filename = " + subtitleUtils.getSubID(i).filename + ", index = " + subtitleUtils.getSubID(i).index);
			// Picks the stream whose file name matches case-insensitively and whose index matches;
			// with no match sub_id keeps the null from subinit and openFile does nothing.
			if(selectpath.compareToIgnoreCase(subtitleUtils.getSubID(i).filename) == 0
                && index == subtitleUtils.getSubID(i).index) {
        		sub_para.sub_id = subtitleUtils.getSubID(i);
        		break;
            }
        }
		openFile(sub_para.sub_id);
        Log.i(TAG, FILE + "[initSubtitle]leave");
	}
	
	private void resetSub() {
        Log.i(TAG, FILE + "[resetSub]enter");
        // Stops the subtitle thread and clears the view before the new item's subtitles are
        // loaded.
        subTitleView.stopSubThread();
		subTitleView.clear();
		subinit();
		subTitleView.setTextColor(sub_para.color);
		subTitleView.setTextSize(sub_para.font);
		initSubtitle();
        Log.i(TAG, FILE + "[resetSub]leave");
	}
	
	private void resetSub(String selectpath, int index) {
		subTitleView.clear();
		// Unlike the no-argument form, the utilities are bound to the chosen subtitle file name
		// rather than the current video path.
		subinit(selectpath);
		subTitleView.setTextColor(sub_para.color);
		subTitleView.setTextSize(sub_para.font);
		initSubtitle(selectpath, index);
	}
	
	protected void subinit() {
        Log.i(TAG, FILE + "[subinit]enter");
		// Binds the utilities to the current playlist path, so PlayList must already be set; style
		// defaults are white at size 40.
		subtitleUtils = new SubtitleUtils(PlayList.getinstance().getcur());
		sub_para = new subview_set();
		sub_para.totalnum = 0;
		sub_para.curid = 0;
		sub_para.color = Color.WHITE;
		sub_para.font = 40;
		sub_para.sub_id = null;
        Log.i(TAG, FILE + "[subinit]leave");
	}
	
	protected void subinit(String selectNowPlayingVideo) {
        Log.i(TAG, FILE + "[subinit]enter, path = " + selectNowPlayingVideo);
		subtitleUtils = new SubtitleUtils();
		subtitleUtils.setFileNameForAllSubFile(selectNowPlayingVideo);
		sub_para = new subview_set();
		sub_para.totalnum = 0;
		sub_para.curid = 0;
		sub_para.color = Color.WHITE;
		sub_para.font = 40;
		sub_para.sub_id = null;
        Log.i(TAG, FILE + "[subinit]leave");
	}
	protected BroadcastReceiver VideoPlayerReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(VIDEO_CMD_SUNTITLE_CHANGE)){
				Log.d(TAG,FILE + "[VideoPlayerReceiver]VideoPlayer receive :"+VIDEO_CMD_SUNTITLE_CHANGE);
				Bundle bundle = intent.getExtras();
				String selectpath = bundle.getString("selectsubtitlepath");
				int subtitleFileIndex = bundle.getInt("selectsubtitleIndex");
				Log.d(TAG,FILE + "[VideoPlayerReceiver]selectsubtitlepath" + selectpath + ", subtitleFileIndex = " + subtitleFileIndex);
				// Reloads only when nothing is loaded, or when the chosen file (ignoring case) or
				// index differs from the current one.
				if(sub_para.sub_id == null || sub_para.sub_id.filename == null ||
				  (sub_para.sub_id != null && sub_para.sub_id.filename !=null && selectpath != null &&
				   (0 != selectpath.compareToIgnoreCase(sub_para.sub_id.filename) || subtitleFileIndex != sub_para.sub_id.index))) {
					resetSub(selectpath, subtitleFileIndex);
				}
			} else if(intent.getAction().equals(VIDEO_CMD_SUNTITLE_CLOSE)) {
				Log.d(TAG,FILE + "[VideoPlayerReceiver]VideoPlayer receive :"+VIDEO_CMD_SUNTITLE_CLOSE);
				// Nulling sub_id stops the subtitle ticks in handler until a new selection
				// arrives.
				subTitleView.clear();
				sub_para.totalnum = 0;
				sub_para.curid = 0;
				sub_para.color = Color.WHITE;
				sub_para.font = 40;
				sub_para.sub_id = null;
			} else if(intent.getAction().equals(VIDEO_CMD_TRACK_CHANGE)) {
				int trackIndex = intent.getIntExtra("selecttrackIndex", 0);
				Log.d(TAG,FILE + "[VideoPlayerReceiver]VideoPlayer receive :"+VIDEO_CMD_TRACK_CHANGE + ", selecttrackIndex = " + trackIndex);
				// The track index must be below the player's track count and the player must
				// support track changes; otherwise the request is only logged.
				if(null != mMediaPlayer && ZTEMediaPlayer.isSupportSetAudioTrack() && trackIndex < mMediaPlayer.Porting_GetAudioTrackCount()) {
					Log.i(TAG, FILE + "[VideoPlayerReceiver]language = " + mMediaPlayer.Porting_GetAudioTrackLanguage(trackIndex) + ", result = " + mMediaPlayer.Porting_SetAudioTrack(trackIndex));
				} else {
					Log.i(TAG, FILE + "[VideoPlayerReceiver] " + VIDEO_CMD_TRACK_CHANGE + " refused, selecttrackIndex = " + trackIndex);
				}
			} else if(intent.getAction().equals(VOLUME_CHANGED_ACTION)) {
				// During trick play fffb has forced the volume to 0, so that change must not
				// overwrite curVol, the level to restore.
				if(FF_FLAG || FB_FLAG) {
					Log.i(TAG, FILE + "[VideoPlayerReceiver] " + VOLUME_CHANGED_ACTION + ", in FF or FB, drop it");
				} else {
					curVol = audioMgr.getStreamVolume(AudioManager.STREAM_MUSIC);
					Log.i(TAG, FILE + "[VideoPlayerReceiver] " + VOLUME_CHANGED_ACTION +", curVol = " + curVol);
				}
			}
		}
	};
	

	private String setSublanguage(){
		String subLanguage = "GBK";
		// Maps the locale country to a subtitle charset name; countries not listed fall back to
		// GBK.
		String country = getResources().getConfiguration().locale.getCountry();
		if (country.equals("CN")) {
			subLanguage = "GBK";
		}
		else if (country.equals("TW")) {
			subLanguage = "BIG5";
		}
		else if (country.equals("JP")) {
			subLanguage = "cp932";
		}
		else if (country.equals("KR")) {
			subLanguage = "cp949";
		}
		else if (country.equals("IT") ||country.equals("FR") || country.equals("DE")) {
			subLanguage = "iso88591";
		}
		else{
			subLanguage = "GBK";	
		}
		return subLanguage;
	}

	
	private void openFile(SubID subID) {
		Log.i(TAG, FILE + "[openFile]filepath = " + subID);
		String subLanguage = setSublanguage();
		// A null stream is skipped; open failures are logged and leave the view without a file.
		if(subID != null){
			try {
				subTitleView.setFile(subID, subLanguage);
			} catch (Exception e) {
				Log.d(TAG, FILE + "[openFile]open:error");
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Certification icons chosen in onPrepared and hidden again by RemovePanel.
	 */
	private ImageView CertificationDobly;
	private ImageView CertificationDoblyPlus;
}
