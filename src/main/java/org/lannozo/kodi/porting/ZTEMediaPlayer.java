/*
 * Adapts the base player for this device by mapping its track table onto audio-only indexes and by
 * turning channel choices into left/right volume. Porting_GetAudioTrackCount rebuilds two parallel
 * lists from getTrackInfo, and Porting_SetAudioTrack and Porting_GetAudioTrackLanguage read those
 * lists by audio-only index. The count must therefore be fetched after the media is prepared and
 * before either lookup. The static isSupport methods give fixed answers about which features this
 * player offers.
 */
package org.lannozo.kodi.porting;

import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.lannozo.kodi.porting.common.ZTEPlayer;

public class ZTEMediaPlayer extends ZTEPlayer {

	private static final String FILE = "[ZTEMediaPlayer]";
	private static final String TAG = "[video]";
	
    private List<String> mTrackLanguageList = new ArrayList<String>();
    /**
     * Holds each audio track's position in the full getTrackInfo array, which is what selectTrack
     * expects; e.g. tracks [video, audio, text, audio] give [1, 3].
     */
    private List<Integer> mTrackInfoIndexList = new ArrayList<Integer>();

    private static final int KEY_PARAMETER_FAST_RATE = 2400; 
	
	@Override
    public void Porting_TrickPlay(int nTimes) {
        
		// Only the requested speed is logged; no seek or rate change happens here.
		Log.d(TAG, FILE + "[Porting_TrickPlay] " + "set value = " + nTimes);
		
	}

	@Override
    public boolean Porting_SetAudioTrack(int nIndex) {
        
        try {
            Log.d(TAG, FILE + "[Porting_SetAudioTrack] " + "selectTrack, index = " + nIndex);
            // nIndex counts audio tracks only, so it is translated to the full track index; an
            // index outside the list throws IndexOutOfBoundsException, which the generic catch
            // turns into a false result.
            selectTrack(mTrackInfoIndexList.get(nIndex));
            return true;
        }
        catch(IllegalStateException ex) {
            Log.w(TAG, FILE + "[Porting_SetAudioTrack] selectTrack IllegalStateException: index = " + nIndex, ex);
        }
        catch(Exception e) {
            Log.w(TAG, FILE + "[Porting_SetAudioTrack] selectTrack Exception: index = " + nIndex, e);
        }
        
        return false;
		
	}

    @Override
    public void Porting_SetAudioChannel(int nIndex) {
        
        Log.i(TAG, FILE + "[Porting_SetAudioChannel] index=" + nIndex);
        try {
            // Index 1 mutes the right channel and 2 mutes the left; any other value, including 0
            // or a negative one, restores both at full volume.
            if(1 == nIndex) {
                setVolume(1.0f, 0.0f);
            }
            else if(2 == nIndex) {
                setVolume(0.0f, 1.0f);
            }
            else {
                setVolume(1.0f, 1.0f);
            }
        }
        catch(IllegalStateException ex) {
            Log.w(TAG, FILE + "[Porting_SetAudioChannel] setChannal IllegalStateException: index = " + nIndex, ex);
        }
        catch(Exception e) {
            Log.w(TAG, FILE + "[Porting_SetAudioChannel] setChannal Exception: index  = " + nIndex, e);
        }
        
    }

    @Override
    public int Porting_GetAudioTrackCount() {
        
        MediaPlayer.TrackInfo[] trackInfos = getTrackInfo();
        
        // -1 tells the caller the track table could not be read, and both lists keep whatever the
        // previous call left in them.
        if(trackInfos == null) { return -1; }
        
        mTrackLanguageList.clear();
        mTrackInfoIndexList.clear();
        int audioTrackNumber = 0;
        for(int nIndex = 0; nIndex < trackInfos.length; nIndex++) {
            
            final MediaPlayer.TrackInfo trackInfo = trackInfos[nIndex];
            Log.i(TAG, FILE + "[Porting_GetAudioTrackCount] TrackIndex = " + nIndex + ", TrackType = " + trackInfo.getTrackType());
            if(trackInfo.getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
                // The two lists grow in step, so position i in each describes the same audio
                // track; every call fills them anew from the current track table.
                mTrackLanguageList.add(trackInfo.getLanguage());
                mTrackInfoIndexList.add(nIndex);
                audioTrackNumber++;
            }
        }
        Log.i(TAG, FILE + "[Porting_GetAudioTrackCount] audioTrackNumber = " + audioTrackNumber);
        return audioTrackNumber;
	}

    @Override
    public String Porting_GetAudioTrackLanguage(int nIndex) {
        // Reads the list filled by the last Porting_GetAudioTrackCount call, so an index at or
        // beyond that count throws IndexOutOfBoundsException.
        return mTrackLanguageList == null ? "" : mTrackLanguageList.get(nIndex);
    }
    
    // 判断是否支持监听ZTEPlayer接口（供框架判断是否存在此类成员函数）
    public static boolean isSupportTrickPlayListener() {
        return false; // 不支持此功能
    }
    
    // 判断快进后退是否使用芯片提供的接口
    public static boolean isUseChipTrickPlayInterface() {
    	return true;
    }
  
    // 判断ZTEPlayer是否支持切换音轨
    public static boolean isSupportSetAudioTrack() {
        return true; 
    }
    
    // 是否支持设置声道模式
    public static boolean isSupportSetAudioChannel() {
        return true;
    }
    
    // 判断是否支持设置字体
    public static boolean IsSupportSetTypeface() {
    	return false;
    }
    
    @SuppressWarnings("unused")
	public static Typeface Porting_GetSupportTypeface(int nType) {
		return null;
    }
    
    public static boolean IsSupportSetVideoHW() {
    	return false;
    }
    
    public static boolean IsSupportBlueLightPlay() {
        return false; // 不支持此功能
    }
    
}
