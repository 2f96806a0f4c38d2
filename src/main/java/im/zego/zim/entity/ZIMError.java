/*
 * Error passed to the callbacks: a ZIMErrorCode and a message, writable as fields or through
 * setters.
 */
package im.zego.zim.entity;

import im.zego.zim.enums.ZIMErrorCode;

public class ZIMError {
    public ZIMErrorCode code;
    public String message;

    public void setCode(ZIMErrorCode code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
