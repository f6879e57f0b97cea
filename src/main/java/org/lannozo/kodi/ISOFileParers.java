/*
 * Asks another component to mount an ISO image by broadcast, waits for it to report the mount
 * through a system property, then picks the media stream file from the mounted tree.
 * ISOFileParersPlayList drives the whole path: it resets the flag, calls SendISOMountMsgToMC,
 * polls the flag, then hands the first existing stream directory to MountISOToMediaFileList. That
 * method drops subdirectories and uses SortListForFileSize to keep only the largest file. The
 * mount flag property is the only state shared with the mounting side, and it is reset before the
 * request goes out so a value left from an earlier mount is not read as success. execCmd is a
 * separate helper that runs a command and reports whether it printed nothing.
 */
package org.lannozo.kodi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

//
// iso file parser class!
//
public class ISOFileParers {

    private static final String TAG = "[video]";
    private static final String FILE = "[ISOFileParers]";
    private static final String ISOFILE_MOUNT_MSG = "Common.MC.MountISO";
    private static final String ISOFilePath_Extras = "ISOFilePath";
    private static final String ISOMountPath_Extras = "ISOMountPath";
    private static final String extensions = "m2ts,vob";
    /**
     * Read through SystemProperties by reflection; only the exact string "1" counts as mounted.
     */
    private static final String ISOFileMountFlag = "sys.ISOFileMountFlag";

    /**
     * Returns the absolute path of the largest file in the mounted stream directory as a
     * one-element list. It returns null when the path is null or empty, the ISO file is missing,
     * the mount is not reported within the polls, or the chosen directory holds no file.
     */
    public static ArrayList<String> ISOFileParersPlayList(String isoFilePath){

        if(null == isoFilePath || isoFilePath.length() == 0)
        {
            Log.i(TAG, FILE+"[ISOFileParersPlayList] isoFilePath error!");
            return null;
        }

        File isoFile = new File(isoFilePath);
        if( !isoFile.exists())
        {
            Log.i(TAG, FILE+"[ISOFileParersPlayList] isoFile not exists!");
            return null;
        }

        // The quotes become part of the extra, so /mnt/a b.iso is sent as "/mnt/a b.iso" with both
        // quote marks included.
        String ISOFilePathExtras = "\""+isoFilePath+"\"";
        Log.i(TAG, FILE+"[ISOFileParersPlayList] send mount path = ["+ISOFilePathExtras+"] to MC-Java!");
        //to tell MC-Java, mount it! MC-Java sets ISOFileMountFlag to 1 once it has mounted
        ZTEVideoPlayerActivity.setProperty(ISOFileMountFlag, "0");
        SendISOMountMsgToMC(ISOFilePathExtras);
        //wait until MC-Java reports the mount, giving up after 20 tries
        for(int j=0;j<20;j++)
        {
            Log.i(TAG, FILE+"[ISOFileParersPlayList] wait for MC mount ISOFile, try times = "+j);
            try {
                // Each try sleeps 300 ms before reading, so 20 tries wait about 6 seconds in all.
                // The result is compared by "1".equals, so a null result counts as not mounted,
                // and any reflection failure is printed before the loop moves on to the next try.
                Thread.sleep(300);
                if("1".equals(Class.forName("android.os.SystemProperties").getMethod("get", String.class).invoke(null, ISOFileMountFlag)))
                    break;
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            // This runs after the poll, so a flag seen on the last try still breaks out of the
            // loop before this give-up test.
            if(19 == j)
            {
                Log.i(TAG, FILE+"[ISOFileParersPlayList] wait for MC mount ISOFile for 20 times, break");

                return null;
            }
        }

        //check mounted file !
        String isoMediaFileDir = Environment.getExternalStorageDirectory()
                .getPath()+"/iso/BDMV/STREAM/";
        String isoMediaFileDir1 = Environment.getExternalStorageDirectory()
                .getPath()+"/iso/bdmv/stream/";
        String isoMediaFileDir2 = Environment.getExternalStorageDirectory()
                .getPath()+"/iso/video_ts/";
        String productModel = "";
        Log.i(TAG, FILE+"[ISOFileParersPlayList] ro.product.model = "+productModel);
        if(productModel != null
                && (productModel.compareToIgnoreCase("B860A")==0
                ||productModel.compareToIgnoreCase("B860AV1.1")==0
                ||productModel.compareToIgnoreCase("B860AV2")==0
                ||productModel.compareToIgnoreCase("B860AV2_KK")==0
                ||productModel.compareToIgnoreCase("ZTE_B860A")==0
                ||productModel.compareToIgnoreCase("ZTE_B860AV1")==0
                ||productModel.compareToIgnoreCase("B860AV2.1")==0))
        {
            isoMediaFileDir = "/storage/sdcard0/iso/BDMV/STREAM/";
            isoMediaFileDir1 = "/storage/sdcard0/iso/bdmv/stream/";
            isoMediaFileDir2 = "/storage/sdcard0/iso/video_ts/";
        }

        Log.i(TAG, FILE+"[ISOFileParersPlayList] isoMediaFileDir = "
                +isoMediaFileDir
                +",isoMediaFileDir1 = "+isoMediaFileDir1);

        File mountFile = new File(isoMediaFileDir);
        File mountFile1 = new File(isoMediaFileDir1);
        File mountFile2 = new File(isoMediaFileDir2);

        Log.d(TAG,FILE+"[ISOFileParersPlayList] mountFile.exists()="+mountFile.exists());
        Log.d(TAG,FILE+"[ISOFileParersPlayList] mountFile1.exists()="+mountFile1.exists());
        Log.d(TAG,FILE+"[ISOFileParersPlayList] mountFile2.exists()="+mountFile2.exists());

        // The candidates are tried in a fixed order: BDMV/STREAM in upper case, then in lower
        // case, then video_ts. The first one that exists is used even if it holds no files, and in
        // that case null comes back without trying the rest.
        boolean isMount = mountFile.exists();
        boolean isMount1 = mountFile1.exists();
        boolean isMount2 = mountFile2.exists();
        if(isMount)
        {
            return MountISOToMediaFileList(mountFile);

        }
        if(isMount1)
        {
            return MountISOToMediaFileList(mountFile1);
        }
        if(isMount2)
        {
            Log.d(TAG,FILE+"[ISOFileParersPlayList] mountFile2 exists!");
            return MountISOToMediaFileList(mountFile2);
        }

        Log.i(TAG, FILE+"[ISOFileParersPlayList] mount isoFile error!");
        return null;

    }

    /**
     * Builds the mount request and sends it through the application. It carries the quoted ISO path
     * and the mount root under the extras keys, with ISOFILE_MOUNT_MSG as its action.
     */
    public static void SendISOMountMsgToMC(String isoFilePath)
    {
        Intent i = new Intent();

        Bundle bundle=new Bundle();
        bundle.putString(ISOFilePath_Extras, isoFilePath);
        // The mount root is external storage plus /iso, the same root that ISOFileParersPlayList
        // later searches for stream folders.
        String ISOMountPathExtras = Environment.getExternalStorageDirectory()
                .getPath()+"/iso";
        String productModel = "";
        Log.i(TAG, FILE+"[SendISOMountMsgToMC] ro.product.model = "+productModel);
        if(productModel != null
                && (productModel.compareToIgnoreCase("B860A")==0
                ||productModel.compareToIgnoreCase("B860AV1.1")==0
                ||productModel.compareToIgnoreCase("B860AV2")==0
                ||productModel.compareToIgnoreCase("B860AV2_KK")==0
                ||productModel.compareToIgnoreCase("ZTE_B860A")==0
                ||productModel.compareToIgnoreCase("ZTE_B860AV1")==0
                ||productModel.compareToIgnoreCase("B860AV2.1")==0))
        {
            ISOMountPathExtras = "/storage/sdcard0/iso";
        }

        Log.i(TAG, FILE+"[SendISOMountMsgToMC] mount path = "+ISOMountPathExtras);
        bundle.putString(ISOMountPath_Extras, ISOMountPathExtras);
        i.putExtras(bundle);
        i.setAction(ISOFILE_MOUNT_MSG);
        // The sending Context comes from ActivityThread.currentApplication by reflection. If this
        // fails, the stack trace is printed and nothing is sent, so the caller only times out
        // after its polls.
        try {
            ((Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null)).sendBroadcast(i);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns a one-element list with the absolute path of the largest regular file directly
     * inside the directory, since SortListForFileSize keeps one file. It returns null when
     * listFiles gives null or an empty array, or when the directory holds only subdirectories.
     */
    public static ArrayList<String> MountISOToMediaFileList(File isoMediaFileDir)
    {
        ArrayList<String> mediaPathList = null;

        File[] mFileList = isoMediaFileDir.listFiles();
        if(null != mFileList && mFileList.length != 0)
        {
            ArrayList<File> mediaFilesList = new ArrayList<File>();
            for (int i = 0; i < mFileList.length; i++ )
            {
                // Only files directly in the folder are considered; nested folders are never
                // searched.
                if( mFileList[i].isDirectory() ) continue;
                try
                {
                    mediaFilesList.add(mFileList[i]);
                } catch(Exception e)
                {
                    return null;
                }

            }

            if(mediaFilesList.size() > 0)
            {

                Log.i(TAG, FILE+"[MountISOToMediaFileList] mFileList.size = "
                        +mediaFilesList.size());

                ArrayList<File> newList = SortListForFileSize(mediaFilesList);

                mediaPathList = new ArrayList<String>();
                for(int i=0;i<newList.size();i++)
                {
                    Log.i(TAG, FILE+"[MountISOToMediaFileList] newList.get(i).getAbsolutePath() = "
                            +newList.get(i).getAbsolutePath());
                    mediaPathList.add(newList.get(i).getAbsolutePath());
                }

                if(mediaPathList.size() > 0)
                {
                    return mediaPathList;
                }
                else
                {
                    return null;
                }
            }
            else
            {
                return null;
            }
        }
        else
        {
            Log.i(TAG,FILE+"[MountISOToMediaFileList] return null,extensions="+extensions);
            return null;
        }
    }


    /**
     * Despite the name, this does not sort: it returns a new list holding only the largest file by
     * length. A null list, or one with at most one entry, is returned unchanged as the same
     * object.
     */
    public static ArrayList<File> SortListForFileSize(ArrayList<File> mFileList)
    {
        if(mFileList == null || mFileList.size() <= 1)
        {
            return mFileList;
        }
        File[] newList = new File[mFileList.size()];
        for(int i=0;i<newList.length;i++)
        {
            newList[i] = mFileList.get(i);
        }
        long max = 0;
        int index = -1;
        for(int i=0;i<newList.length;i++)
        {
            // With <=, a later file of equal size wins, and since max starts at 0 the first file
            // always sets index, so index never stays -1 here. Example: lengths 5, 9, 9 move index
            // to 0, then 1, then 2, keeping the third file.
            if(max <= newList[i].length())
            {
                max = newList[i].length();
                Log.i(TAG, FILE+"[SortListForFileSize] newList.name = "
                        +newList[i].getName()
                        +", max = " +max
                        +", index = " +i);
                index = i;
            }
        }
        Log.i(TAG, FILE+"[SortListForFileSize] index = "
                +index
                +", indexFile = " +newList[index].getName());

        mFileList = new ArrayList<File>();
        mFileList.add(newList[index]);

        return mFileList;
    }

    /**
     * Splits the command on whitespace and starts it without a shell, so quotes and pipes are not
     * interpreted. It returns true only when the process starts and prints nothing. Any output or
     * an IOException gives false, and the exit code is never read. Example: "ls /x" printing an
     * error returns false.
     */
    public static boolean execCmd(String cmd)
    {
        Log.d(TAG,FILE+"[execCmd] exec command: " + cmd);
        Process proc = null;
        try
        {
            proc = new ProcessBuilder(cmd.trim().split("\\s+")).redirectErrorStream(true).start();
            InputStream inputstream = proc.getInputStream();
            StringBuffer sb = new StringBuffer(512);
            int ch;
            // Stderr is merged into stdout, so one read takes both and a full stderr pipe can't
            // block the command.
            while ((ch = inputstream.read()) != -1)
                sb.append((char) ch);
            if( sb.length() != 0)
                Log.d(TAG,FILE+"[execCmd] exec out:" + sb.toString());
            // Any output, on either stream, makes the "error" check non-empty.
            if( sb.length() != 0)
                Log.d(TAG,FILE+"[execCmd] exec error:" + sb.toString());
            else
                return true;
        } catch (IOException e)
        {
            Log.d(TAG,FILE+"[execCmd] IOException: " + e.toString());
        } finally {
            // Destroying the process happens in every case, after its output has been read to end
            // of stream or an IOException was thrown.
            if (null != proc) proc.destroy();
        }

        return false;
    }

}
