package org.lannozo.kodi.SubTitle.src.com.ztesubtitleparser;

//
// one selectable subtitle: a file, and its track in that file (0 for files with one track)
//
public class SubID {
	public String filename;
	public int index;

	public SubID(String filename, int index) {
		this.filename = filename;
		this.index = index;
	}
}
