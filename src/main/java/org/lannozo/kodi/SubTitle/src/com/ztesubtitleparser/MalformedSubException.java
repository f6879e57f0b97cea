/*
 * Checked exception that only carries a message, handed to Exception.
 */
package org.lannozo.kodi.SubTitle.src.com.ztesubtitleparser;

public class MalformedSubException extends Exception {
    public MalformedSubException(String msg) {
        super(msg);
    }
}
