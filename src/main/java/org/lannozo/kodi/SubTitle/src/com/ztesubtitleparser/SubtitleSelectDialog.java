/*
 * Lists the subtitle files found for a video path in a single-choice dialog and broadcasts the one
 * the user picks. Each constructor fills strlist through SubtitleUtils, and show() turns it into
 * display names in the same order. It preselects the entry that matches the current file and
 * index, then opens a separately built AlertDialog rather than this dialog itself. A click stores
 * the position and calls LoadSubtitleFileSelected, which sends the path and index in an intent
 * with action com.video.subtitle.change.
 */
package org.lannozo.kodi.SubTitle.src.com.ztesubtitleparser;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.lannozo.kodi.R;

public class SubtitleSelectDialog  extends AlertDialog {
	private static final String FILE = "[SubtitleSelectDialog]";
	private static final String TAG = "[video]";

	private static String VIDEO_CMD_SUNTITLE_CHANGE = "com.video.subtitle.change";
	private Context mContext = null;
	private List<SubID> strlist = null;
	
	private AlertDialog alert = null;
	/**
	 * -1 means nothing has been chosen yet, so LoadSubtitleFileSelected does nothing until a click
	 * sets a position.
	 */
	private int SubtitleFileIndex = -1;
	private String VideoPath = null;
	
	private SubtitleUtils subtitleUtils = null;
	private String[] fileName = null;
	
	private String curSubFileName = null;
	private int curSubindex = -1;
	
	public SubtitleSelectDialog(Context  context , String path) {
		super(context, R.style.Theme_AlertDialog_Style);
		mContext = context;
		// This empty list is replaced by the one SubtitleFileList takes from SubtitleUtils.
		strlist = new ArrayList<SubID>();
		SubtitleFileList(path);
		VideoPath = path;
	}
	
	public SubtitleSelectDialog(Context  context , String path, String curSubFileName, int curSubindex) {
		super(context, R.style.Theme_AlertDialog_Style);
		mContext = context;
		strlist = new ArrayList<SubID>();
		SubtitleFileList(path);
		VideoPath = path;
		
		this.curSubFileName = curSubFileName;
		this.curSubindex = curSubindex;
	}
	
	public void show() {
		fileName = new String[strlist.size()];
		String curSubtitleName;
		
		int chooseId = 0;
		
		// Takes the text between the last "/" and the last "."; "/sd/movie.mkv" gives "movie", and
		// a name with no "." is taken whole. The value is only logged.
		curSubtitleName = VideoPath.substring(VideoPath.lastIndexOf("/") + 1,
				VideoPath.lastIndexOf(".") > VideoPath.lastIndexOf("/") ? VideoPath.lastIndexOf(".") : VideoPath.length());
		
		Log.i(TAG, FILE+"[show] curSubtitleName = " + curSubtitleName 
				+ ", strlist.size() = " + strlist.size());
		
		for (int i = 0; i < strlist.size(); ++i) {

			String s = strlist.get(i).filename;
			String sOriginame = s.substring(s.lastIndexOf("/") + 1);
			
			// Only .idx entries with a positive index get a suffix: "/sd/a.idx" with index 2 shows
			// "a.idx --- 2", while every other entry shows just the text after the last "/".
			if (s.endsWith(".idx")) {
				if (strlist.get(i).index > 0) {
					
					fileName[i] = sOriginame + " --- " + strlist.get(i).index;

				} else {
					fileName[i] = sOriginame;
				}
			} else {
				fileName[i] = sOriginame;
			}
			
			// Without both a current file name and index, chooseId stays 0 and the first entry is
			// preselected.
			if(null == curSubFileName || -1 == curSubindex){
				continue;
			}
			
			// Preselect the subtitle that is currently in use
			if(0 == curSubFileName.compareToIgnoreCase(strlist.get(i).filename) && curSubindex == strlist.get(i).index){
				chooseId = i;
			}
		}

		Builder builder = new AlertDialog.Builder(mContext);

		// This check comes after the loop, which does nothing for an empty list; a toast is shown
		// instead and no dialog is created.
		if (fileName.length == 0) {
			String str =  mContext.getResources().getString(R.string.havenoSubtitleFile);
			Toast.makeText(mContext, str, Toast.LENGTH_SHORT).show();
			return;
		}

		builder.setTitle(mContext.getResources().getString(R.string.SubtitleSelectList));

		builder.setSingleChoiceItems(fileName, chooseId,onSubtitleFileClickListener);
		alert = builder.create();

		alert.setCanceledOnTouchOutside(false);
		alert.show();

		WindowManager.LayoutParams params;
		params = alert.getWindow().getAttributes();
		// The fixed height of 480 pixels is applied to the window after it is shown.
		params.height = 480;
		alert.getWindow().setAttributes(params);

	}
	
	
	OnClickListener onSubtitleFileClickListener = new OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {

			// which indexes both fileName and strlist, because show() builds fileName position by
			// position from strlist.
			dialog.dismiss();
			String str = mContext.getResources().getString(
					R.string.SubtitleFile)
					+ " "
					+ fileName[which]
					+ " "
					+ mContext.getResources().getString(
							R.string.SubtitleLoadSuccess);

			Toast.makeText(mContext, str, Toast.LENGTH_SHORT).show();

			SubtitleFileIndex = which;
			LoadSubtitleFileSelected();

		}

	};
	
	public void LoadSubtitleFileSelected() {
		if(-1 != SubtitleFileIndex){
			Intent videoSubtitle = new Intent(VIDEO_CMD_SUNTITLE_CHANGE);
			Bundle bd = new Bundle();
			// The receiver gets the full path and the index; the index is sent even when it is 0
			// or negative.
			bd.putString("selectsubtitlepath", strlist.get(SubtitleFileIndex).filename);
			bd.putInt("selectsubtitleIndex", strlist.get(SubtitleFileIndex).index);
			
			Log.i(TAG, FILE + "[LoadSubtitleFileSelected]selectsubtitlepath = " + strlist.get(SubtitleFileIndex).filename
					+ ", selectsubtitleIndex = "  + strlist.get(SubtitleFileIndex).index);
			
			videoSubtitle.putExtras(bd);
			mContext.sendBroadcast(videoSubtitle);
		}
    }
	
	/**
	 * Replaces strlist with the list SubtitleUtils returns after being given the video path.
	 */
	private void SubtitleFileList(String path) {
        subtitleUtils = new SubtitleUtils();
        subtitleUtils.setFileNameForAllSubFile(path);
        strlist = subtitleUtils.getSubList();
    }
	
}
