/*
 * Guesses the character encoding of a text file with the Mozilla chardet detector, optionally
 * given a language hint. Both public methods build a detector and pass it to the private worker.
 * The worker feeds the file in 1024-byte chunks and takes the result through an observer callback
 * that writes the found and encoding fields. Those fields are reset at the start of each run, so
 * an instance can be reused file after file.
 */
package org.lannozo.kodi.SubTitle.src.com.ztesubtitleparser;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.mozilla.intl.chardet.nsDetector;
import org.mozilla.intl.chardet.nsICharsetDetectionObserver;

//
// 字幕文本文件编码类型识别类
//
public class FileCharsetDetector {
    /**
     * Set by the observer callback and read once reading has ended.
     */
    private boolean found = false;
    private String encoding = null;

    /**
     * 猜测文件编码类型
     * 
     * @param file
     * @throws FileNotFoundException
     * @throws IOException
     */
    public String guessFileEncoding(File file) throws FileNotFoundException, IOException {
        nsDetector det = new nsDetector();
        return guessFileEncoding(file, det);
    }

    /**
     * 在自动检测时，选择可能的语言，以获取更高的准确度
     * 
     * @param language Integer
     */
    public String guessFileEncoding(File file, int language) throws FileNotFoundException, IOException {
        nsDetector det = new nsDetector(language);
        return guessFileEncoding(file, det);
    }

    /**
     * Returns the charset the detector reports, or "ASCII" when every byte read was ASCII.
     * Otherwise it returns the detector's probable charsets joined by commas, or null if it offers
     * none.
     */
    private String guessFileEncoding(File file, nsDetector det) throws FileNotFoundException, IOException {
        found = false;
        encoding = null;
        // Set an observer
        det.Init(new nsICharsetDetectionObserver() {
            public void Notify(String charset) {
                encoding = charset;
                found = true;
            }
        });

        BufferedInputStream imp = new BufferedInputStream(new FileInputStream(file));

        byte[] buf = new byte[1024];
        int len;
        boolean isAscii = true;
        //
        // 一直持续到文件尾或者探测到了一个字符集
        //
        while ((len = imp.read(buf, 0, buf.length)) != -1 ) {
            // Check if the stream so far is only ascii.
            isAscii = isAscii && det.isAscii(buf, len);
            // Chunks are skipped only while all data so far is ASCII. After the first non-ASCII
            // chunk, isAscii stays false and that chunk and every later one go to DoIt.
            if (isAscii) {
                continue;
            }

            // DoIt if non-ascii and not done yet.
            if (det.DoIt(buf, len, false)) {
                break;
            }
        }

        imp.close();
        det.DataEnd();
        // This is reached only if every chunk read was pure ASCII, so no charset was reported.
        if (isAscii) {
            // An empty file also ends up here, since the loop never runs and isAscii stays true.
            encoding = "ASCII";
            found = true;
        }
        if (!found) {
            String prob[] = det.getProbableCharsets();
            // Example: probable charsets GB2312 and Big5 give the string "GB2312,Big5".
            for (int i = 0; i < prob.length; i++) {
                if (i == 0) {
                    encoding = prob[i];
                } else {
                    encoding += "," + prob[i];
                }
            }

            if (prob.length > 0) {
                return encoding;
            } else {
                return null;
            }
        }

        return encoding;
    }

}
