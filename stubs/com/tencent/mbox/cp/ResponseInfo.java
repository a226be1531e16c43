// Plain stand-in for the QQ community box SDK's answer record: code 0 = success, -1 = failure.
package com.tencent.mbox.cp;

public class ResponseInfo {

    private int code;
    private String message;

    public ResponseInfo(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
