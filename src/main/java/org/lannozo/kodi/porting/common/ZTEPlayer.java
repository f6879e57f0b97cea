/*
 * Extends MediaPlayer with a manually kept play state, an open that retries once with a
 * URL-encoded Uri, and a trick play that steps through the media by seeking while paused. Callers
 * set the context with Init and a Handler with setMsgHandler. They then open a path through
 * OpenVideo or through Play, PlayNext or PlayPrev, which reset the player before reopening.
 * Listener setters keep each listener in a public field and also pass it to MediaPlayer.
 */
package org.lannozo.kodi.porting.common;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;

import java.net.URLEncoder;
import java.util.ArrayList;

public abstract class ZTEPlayer extends MediaPlayer { 

	private static final String FILE = "[ZTEPlayer]";
	private static final String TAG = "[video]";
	
    // 播放状态
    public static final int STATE_ERROR              = -1;
    public static final int STATE_IDLE               = 0;
    public static final int STATE_PREPARED           = 1;
    public static final int STATE_PLAYING            = 2;
    public static final int STATE_PAUSED             = 3;
    public static final int STATE_PLAYBACK_COMPLETED = 4;
    public static final int STATE_FASTFORWORD        = 5;
    public static final int STATE_BACKBEWIND         = 6;

    // 快进后退结果消息
    public static final int MSG_VIDEOPLAYER_TRICKPLAY_RESULT_ID = 10086;
    public static final String MSG_VIDEOPLAYER_TRICKPLAY_RESULT_DATA = "TrickPlayResult";
    public static final String MSG_VIDEOPLAYER_TRICKPLAY_SPEED_DATA = "TrickPlaySpeed";

    // 画面比例模式
    public static final int SCREENMODE_16_9 = 0;
    public static final int SCREENMODE_4_3 = 1;
    public static final int SCREENMODE_FULLSCREEN = 2;
    
    // 原生支持的音频认证格式
    public static final int CERTIFI_Dolby = 1; // 支持Dolby
    public static final int CERTIFI_Dolby_Plus = 2; // 支持Dolby+
    public static final int CERTIFI_DTS = 3; // 支持DTS
    
    /**
     * Holds one of the STATE_ values; it changes only through setState, which Init, pause, Play()
     * and stopPlayback call, and it is never read back from MediaPlayer.
     */
    private int mState;
    
	/**
	 * Millisecond position that the next trick-play step adds to; 0 makes a step start from the
	 * current position if playing, otherwise from the start.
	 */
	private int lastSeekPos = 0;

    public OnPreparedListener onPreparedListener = null;
    public OnCompletionListener onCompleListener = null;
    public OnErrorListener onErrorListener = null;
	public OnSeekCompleteListener onSeekCompleteListener = null;
    
    public Context mContext = null;
    public Handler msgHandler = null;

    /**
     * Static, so the last opened path is shared by every instance and cleared by any instance's
     * stopPlayback.
     */
    public static String curVideoPath = null;
    
   
// 0 Initialization
    public void Init(Context ctx, ArrayList<String> files, int nType) { 
		
    	mContext = ctx;
		setState(STATE_IDLE); // init is succeed
		
    }

// 1 Play a file
    public void OpenVideo(String path) { 
    	
    	SetVideoPath(path); //deal with the video path	
    	
    }

    public void SetVideoPath(String path) {

        // set new video path and call prepare; on failure reset and retry with the encoded path as a Uri

    	curVideoPath = path;
        String encodeurl = curVideoPath;
        // Non-http paths get a percent-encoded copy for the fallback; a space encodes to '+',
        // which the replace turns back into a space, e.g. "/a b.mp4" becomes "%2Fa b.mp4".
        if(curVideoPath!=null && !curVideoPath.startsWith("http://") && !curVideoPath.startsWith("https://")){
            encodeurl = URLEncoder.encode(curVideoPath);
            encodeurl = encodeurl.replace('+', ' ');
        }
        
		try {
			// The raw path is tried first; the encoded Uri is used only if this or prepare throws.
			setDataSource(curVideoPath);
			prepare();
		} catch (Exception ex) {
			Log.i(TAG, FILE + "[SetVideoPath] catch Exception");
			ex.printStackTrace();
			try {
				// reset returns the player to Idle, so setDataSource may be called again after the
				// failed attempt.
				reset();
				setDataSource(mContext, Uri.parse(encodeurl));
				prepare();
			} catch (Exception ex1) {
				 Log.i(TAG, FILE + "[SetVideoPath] try again and catch " + "Exception, send MediaPlayer.MEDIA_ERROR_UNKNOWN");
                 // Both attempts failed, so the error code is posted to msgHandler, which must
                 // already have been set through setMsgHandler.
                 msgHandler.sendEmptyMessage(MediaPlayer.MEDIA_ERROR_UNKNOWN);
				 ex1.printStackTrace();
			}
		}
    }
    

// 2 Stop current operate
    public void stopPlayback() {
  
        stop();
        // After release, this object cannot play again.
        release();
        curVideoPath = null;
        setState(STATE_IDLE);
    }
    
    @Override
    public void pause() {
    	 
    	super.pause();
    	setState(STATE_PAUSED);
    }

// 3 Establish or get current state
    public void setState(int state) {
    	mState = state;
    	return;
    }
    
    public int getState() {
    	return mState;
    }

// 4 Register listener 
    @Override
    public void setOnCompletionListener(OnCompletionListener OnCompleListener) {
    	
    	this.onCompleListener = OnCompleListener;
        super.setOnCompletionListener(this.onCompleListener);
    
    }
    
    @Override
    public void setOnErrorListener(OnErrorListener OnErrorListener) {
    	
    	this.onErrorListener = OnErrorListener;
        super.setOnErrorListener(this.onErrorListener);
    
    }
    	
    public void setOnPrepareListener(OnPreparedListener OnPrepareListener) {
    	this.onPreparedListener = OnPrepareListener;
        super.setOnPreparedListener(this.onPreparedListener);
    }
    
    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener OnSeekCompleteListener) {
        this.onSeekCompleteListener = OnSeekCompleteListener;
        super.setOnSeekCompleteListener(this.onSeekCompleteListener);
    }
    
   
// 5 handle video when state is STATE_PREPARE 
    
    public void PlayCurrentVideo(String path) { //the first video  
    	// No reset comes first, so this only suits a player still in the Idle state.
    	OpenVideo(path);	
    }
    
    public void Play(String path, SurfaceHolder SurfaceHolder){
    	
        // stop, clearing the display and reset bring a playing or prepared player back to Idle, so
        // a new data source can be set on the given surface.
        stop();
        setDisplay(null);
        reset();

        setDisplay(SurfaceHolder);
    	SetVideoPath(path);
    }
    
    public void Play() {
    	 
    	start();
    	setState(STATE_PLAYING);
    }
    
    public void PlayNext(String path, SurfaceHolder SurfaceHolder) { 
    	
        stop();
        setDisplay(null);
        reset();

        setDisplay(SurfaceHolder);
        SetVideoPath(path);
    }

    public void PlayPrev(String path, SurfaceHolder SurfaceHolder) {

        stop();
        setDisplay(null);
        reset();

        setDisplay(SurfaceHolder);
        SetVideoPath(path);
    }
    
    public abstract void Porting_TrickPlay(int nTimes); // 快进或后退处理函数
    public abstract boolean Porting_SetAudioTrack(int nIndex); // 切换音轨
    public abstract void Porting_SetAudioChannel(int nIndex); // 设置声道模式
    public abstract int Porting_GetAudioTrackCount(); // 获取音轨数量  
    public abstract String Porting_GetAudioTrackLanguage(int nIndex); // 获取语言格式
    
    
// 6 Trick play callback function
    
    public void setMsgHandler(Handler m) {
    
        msgHandler = m;
    }
    
    public void SeekToTrickPlay(int time) { 

       // time是快进或后退的速度
      
       if(time == 0) { 
    	   // Speed 0 ends the stepping by forgetting the position; playback is not resumed here.
    	   lastSeekPos = 0;
           return; 
       }
      
       if(time != 0 && isPlaying()) {
    	   // The position is captured only while playing; after the pause, later steps build on
    	   // lastSeekPos instead.
    	   lastSeekPos = getCurrentPosition();
    	   pause();
       }
       
       int tot_time = getDuration();
       // Each call moves by speed × 300 ms: from 10000, speed 4 targets 11200 and speed -40
       // targets -2000, which the branch below clamps to 0.
       int new_pos = lastSeekPos + time*300; /* 出现实际跳转的时间 */
       Log.d(TAG, FILE + "[SeekToTrickPlay] lastSeekPos = " + lastSeekPos + ", new_pos = " + new_pos);
        
       // Rewinding past the start clears the position and seeks to the start.
       if(new_pos <= 0) {
                    
           lastSeekPos = 0;
           seekTo(0);
           return;

       } else {
                    
           lastSeekPos = new_pos;
           seekTo(new_pos);
           // A step at or past the duration still seeks there but resets lastSeekPos, so the next
           // step counts from 0.
           if(new_pos >= tot_time) {
                lastSeekPos = 0;
           }
           return;
       }
    }
    
	public int getAudioCertificationType() {
		
		// -1 matches none of the CERTIFI_ values, so no certified audio format is reported.
		return -1; // 不支持音频认证
	}

}
